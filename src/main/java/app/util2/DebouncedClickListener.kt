/*
 * Runs block at most once per time milliseconds, timing against the view's tag-stored
 * lastClickTime; clicks on Checkable views always run it.
 */
package app.util2

import android.view.View
import android.widget.Checkable

class DebouncedClickListener<T : View>(
    val view: T,
    val time: Long,
    val block: (T) -> Unit,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if ((currentTime - view.lastClickTime > time)||(view is Checkable)) {
            view.lastClickTime = currentTime
            block(view)
        }
    }
}
