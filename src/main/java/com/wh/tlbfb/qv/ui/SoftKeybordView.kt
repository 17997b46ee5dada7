/*
 * Builds an answer-entry component from an option label, an input field and a KeyboardView that
 * KeyboardHelper drives for that field, with its decimal key shown. initContext inflates and
 * attaches the layout, sets up the keyboard and hides the system soft input, so only the keyboard
 * in the layout is offered. setOption later fills the label.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import com.wh.tlbfb.qv.utils.KeyboardHelper
import app.util2.setOnClick
import com.wh.tlbfb.qv.utils.ViewAnimHelper
class SoftKeybordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseComponentLayout(context, attrs, defStyleAttr) {

    private var tvOptionOrder: RoundTextView? = null
    private var rootView: View? = null

    private var editInputAnswer: EditText? = null
    /**
     * 帮助类
     */
    private var keyboardHelper:KeyboardHelper? = null
    private var btnResult: Button? = null

    override fun initAttributes(attrs: AttributeSet) {

    }

    override fun initContext(context: Context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_keyboard_root, this, false)
        addView(rootView)
        tvOptionOrder = rootView?.findViewById(R.id.tvOptionOrder)
        editInputAnswer = rootView?.findViewById(R.id.editInputAnswer)
        btnResult = rootView?.findViewById(R.id.btnResult)
        var keyboardView = rootView?.findViewById<KeyboardView>(R.id.keyboardView)
        // The helper is tied to this keyboard view and to editInputAnswer, and is kept in a field
        // for the life of the view.
        keyboardHelper = KeyboardHelper(keyboardView, context, editInputAnswer)
        keyboardHelper?.showDecimal  = true
        keyboardHelper?.showKeyboard()
        ViewAnimHelper.hideSoftInput(context, editInputAnswer)
        btnResult?.let {
            it.setOnClick {

            }
        }
    }

    override fun initView() {

    }

    override fun setViewEnabled(viewEnable: Boolean) {
    }

    fun setOption(option: String) {
        // An empty option leaves the current label unchanged.
        if (option.isNotEmpty()) {
            tvOptionOrder?.setText(option)
        }
    }
    public interface   OnResultListener{
        fun onResult(result :String)
    }
}
