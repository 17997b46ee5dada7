package com.wh.tlbfb.qv.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import org.greenrobot.eventbus.EventBus
import kotlin.math.roundToInt

/**
 * Small view helpers of the answering screens: fading views in and out, keeping the system soft
 * keyboard away from answer fields (the in-app keyboard types into them), star levels and events.
 */
object ViewAnimHelper {

    /** Fades a view in (visible) or out (gone). */
    @JvmStatic
    fun animateVisible(view: View?, visible: Boolean) {
        view ?: return
        view.animate().cancel()
        if (visible) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(200).start()
        } else {
            view.animate().alpha(0f).setDuration(200).withEndAction { view.visibility = View.GONE }.start()
        }
    }

    /** Fades a view's alpha in or out without changing its visibility. */
    @JvmStatic
    fun animateAlpha(view: View?, show: Boolean) {
        view?.animate()?.alpha(if (show) 1f else 0f)?.setDuration(200)?.start()
    }

    /** Hides the system soft keyboard from the given field. */
    @JvmStatic
    fun hideSoftInput(context: Context?, editText: EditText?) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (editText != null) {
            imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        }
    }

    /** Keeps the system soft keyboard from opening for the field; the cursor still shows. */
    @JvmStatic
    fun disableSoftInput(context: Context?, editText: EditText?) {
        editText ?: return
        editText.showSoftInputOnFocus = false
        hideSoftInput(context, editText)
    }

    /** Posts an event on the default EventBus. */
    @JvmStatic
    fun sendEvent(event: Any) {
        EventBus.getDefault().post(event)
    }

    /** A score percentage (0..100) as a level of 0..5 stars. */
    @JvmStatic
    fun toStar(percent: Float): Int {
        if (percent.isNaN() || percent <= 0f) return 0
        return (percent / 20f).roundToInt().coerceIn(0, 5)
    }

    @JvmStatic
    fun roundToInt(value: Float): Int {
        return if (value.isNaN()) 0 else value.roundToInt()
    }
}
