package app.quiz.callback

import app.exam.model.QuestionExecuteOrder
import app.ui.base.mvp.StringCallback2

/**
 * Review callback carrying a URL, QuestionExecuteOrder items and messages, plus onResult for a
 * caller-chosen type T.
 */
interface ReviewView<T> : StringCallback2 {

    fun showReviewUrl(reviewUrl: String)

    fun showExecuteItems(executeList: List<QuestionExecuteOrder>)

    fun showMessage(msg: String)

    fun onResult(t: T)
}
