package app.quiz.callback

import app.ui.base.mvp.StringCallback2

/**
 * Callback passing a view result strings, error messages and toast text.
 */
interface MessageView : StringCallback2 {

    fun showResultData(resultData: String)

    fun showError(message: String)

    fun showToast(message: String)

}
