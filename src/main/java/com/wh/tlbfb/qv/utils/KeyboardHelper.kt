package com.wh.tlbfb.qv.utils

import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.widget.EditText
import com.wh.tlbfb.qv.R

/**
 * The in-app answer keyboard of the answering screens: a KeyboardView that types into one answer
 * field instead of the system soft keyboard.
 */
class KeyboardHelper(private val keyboardView: KeyboardView?, context: Context, private val editText: EditText?) :
    KeyboardView.OnKeyboardActionListener {

    /** Whether the "." key types; when false it is ignored. */
    var showDecimal = false

    /** Opens the keyboard whenever the answer field gains focus. */
    var showKeyboardOnFocus = false

    /** Keeps the keyboard open when "完成" is tapped. */
    var keepOpen = false

    private var keyboardEnabled = true

    init {
        keyboardView?.keyboard = Keyboard(context, R.xml.keyboard_answer_qv)
        keyboardView?.isPreviewEnabled = false
        keyboardView?.setOnKeyboardActionListener(this)
        editText?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && showKeyboardOnFocus) showKeyboard()
        }
    }

    fun showKeyboard() {
        if (keyboardEnabled) keyboardView?.visibility = View.VISIBLE
    }

    fun openKeyboard() = showKeyboard()

    fun hideKeyboard() {
        keyboardView?.visibility = View.GONE
    }

    fun closeKeyboard() = hideKeyboard()

    fun isKeyboardShown(): Boolean = keyboardView?.visibility == View.VISIBLE

    fun isKeyboardOpen(): Boolean = isKeyboardShown()

    fun isShowing(): Boolean = isKeyboardShown()

    /** A disabled keyboard closes and stays closed until enabled again. */
    fun setKeyboardEnabled(enabled: Boolean) {
        keyboardEnabled = enabled
        keyboardView?.isEnabled = enabled
        if (!enabled) hideKeyboard()
    }

    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        val input = editText ?: return
        val text = input.text ?: return
        val start = input.selectionStart.coerceAtLeast(0)
        when (primaryCode) {
            Keyboard.KEYCODE_DELETE -> if (start > 0) text.delete(start - 1, start)
            Keyboard.KEYCODE_DONE -> if (!keepOpen) hideKeyboard()
            Keyboard.KEYCODE_CANCEL -> hideKeyboard()
            else -> {
                if (primaryCode == '.'.code && !showDecimal) return
                text.insert(start, primaryCode.toChar().toString())
            }
        }
    }

    override fun onPress(primaryCode: Int) {}

    override fun onRelease(primaryCode: Int) {}

    override fun onText(text: CharSequence?) {
        val input = editText ?: return
        input.text?.insert(input.selectionStart.coerceAtLeast(0), text)
    }

    override fun swipeLeft() {}

    override fun swipeRight() {}

    override fun swipeDown() {}

    override fun swipeUp() {}
}
