package app.quiz.callback

import app.exam.model.QuestionViewEntry
import app.exam.model.Slide
import app.ui.base.mvp.StringCallback2

/**
 * Callback delivering a Slide and a list of QuestionViewEntry items to a view.
 */
interface SlideView : StringCallback2 {

    fun showSlide(slide: Slide)

    fun showQuestionEntries(questionViewEntries: List<QuestionViewEntry>)
}
