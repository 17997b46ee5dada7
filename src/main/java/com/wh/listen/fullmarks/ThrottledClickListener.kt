/*
 * Calls toggleOriginal on the answer controller, timing clicks against target rather than the
 * clicked view, and drops clicks closer than interval unless target is Checkable.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import app.util2.lastClickTime
class ThrottledClickListener(
    private val target: View,
    private val interval: Long,
    private val controller: FullMarksAnswerController
) : View.OnClickListener {
    override fun onClick(view: View) {
        val currentTime = System.currentTimeMillis()
        // With interval 800, a last click at 1000 and a new click at 1500, 500 is not over 800, so
        // the click is dropped.
        if (currentTime - target.lastClickTime > interval || target is Checkable) {
            //保存单击事件的时间
            target.lastClickTime = currentTime
            target as LinearLayout
            controller.toggleOriginal()
        }
    }
}
