package app.quiz.callback

import app.exam.model.QuestionPagerModel
import app.ui.base.mvp.StringCallback2

/**
 * Callback delivering a QuestionPagerModel to the view that displays it.
 */
interface QuestionPagerView : StringCallback2 {

    fun showQuestionPager(questionPagerModel: QuestionPagerModel)
}
