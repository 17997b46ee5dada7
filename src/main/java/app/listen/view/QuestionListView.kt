/*
 * Callbacks for a question list screen: data as strings, a question count, and empty, error,
 * error-with-message and content states.
 */
package app.listen.view

import app.ui.base.mvp.StringCallback2

interface QuestionListView : StringCallback2 {
    fun showData(data: String)

    fun showQuestions(data: String)

    fun showQuestionCount(qCount: Int?)

    fun showEmptyState()

    fun showError(errorType: Int)

    fun showErrorMessage(errorType: Int, msg: String)

    fun showContent()

    fun refreshList()
}
