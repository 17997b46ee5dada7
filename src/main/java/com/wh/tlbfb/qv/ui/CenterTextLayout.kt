/*
 * Shows a question's topic title as one line of text. initContext inflates the title layout, keeps
 * its TextView and adds the layout to this view. initView then copies questionViewEntry.topicTitle
 * into that TextView, so it changes nothing until initContext has stored the view.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.ui.base.BaseQuestionView

class CenterTextLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {
    var tvUI: TextView? = null

    override fun initAttributes(attrs: AttributeSet) {

    }

    override fun initContext(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_title, this, false)
        tvUI = view.findViewById(R.id.tvUI)
        addView(view)
    }

    override fun initView() {
        tvUI?.text = questionViewEntry.topicTitle
    }

    override fun onShowAnswersChanged(isShowAnswers: Boolean) {

    }

    override fun setViewEnabled(viewEnable: Boolean) {

    }

    private var viewCache: HashMap<Int, View>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // The first lookup for an id stores the found view. Later lookups return the stored view
        // until clearViewCache empties the map.
        return viewCache!!.getOrPut(id) { findViewById(id) }
    }
}
