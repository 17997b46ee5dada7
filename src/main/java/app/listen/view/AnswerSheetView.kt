/*
 * Callbacks for an answer sheet screen: raw answer text, the pager model, the question entries,
 * and a reset of the answers.
 */
package app.listen.view

import app.exam.model.QuestionPagerModel
import app.exam.model.QuestionViewEntry
import app.ui.base.mvp.StringCallback2

interface AnswerSheetView : StringCallback2 {

    fun showAnswers(dataJson: String?)

    fun showSheet(t: QuestionPagerModel)

    fun showEntries(questionViewEntryList: List<QuestionViewEntry>)

    fun clearAnswers()
}
