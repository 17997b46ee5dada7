package app.listen.view

import app.ui.base.mvp.StringCallback2
import com.wh.listen.fullmarks.data.WrongQuestion

/**
 * FullMarksWrongQuestionPresenter calls showLoading and hideLoading around each request.
 */
interface WrongQuestionView : StringCallback2 {
    fun showWrongQuestion(wrongQuestion: WrongQuestion)

    fun showLoading()

    fun hideLoading()
}
