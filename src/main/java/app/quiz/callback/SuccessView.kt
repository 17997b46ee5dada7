package app.quiz.callback

import app.ui.base.mvp.StringCallback2

/**
 * Callback telling a view whether a save succeeded.
 */
interface SuccessView : StringCallback2 {

    fun onSaveResult(success: Boolean)
}
