/*
 * Callback delivering answer records and the count of unanswered questions to a view.
 */
package app.quiz.callback

import app.db.update.model.AnswerRecord
import app.ui.base.mvp.StringCallback2

interface AnswerDataView : StringCallback2 {

    fun showAnswerData(data: AnswerRecord)

    fun showNoAnswerCount(noAnswerQuestionCount: Int)
}
