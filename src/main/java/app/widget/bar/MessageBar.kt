package app.widget.bar

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * A short message shown in a bar over the activity's content.
 */
class MessageBar(private val activity: Activity?) {
    private var message: String? = null

    fun setMessage(message: String?): MessageBar {
        this.message = message
        return this
    }

    fun show() {
        val content = activity?.findViewById<View>(android.R.id.content) ?: return
        Snackbar.make(content, message ?: "", Snackbar.LENGTH_SHORT).show()
    }
}
