/*
 * Callbacks for a wrong question detail screen: the question, showing and hiding loading, and
 * separate warning and failure messages.
 */
package app.listen.view

import app.ui.base.mvp.StringCallback2
import com.wh.listen.fullmarks.data.WrongQuestion

interface WrongQuestionDetailView : StringCallback2 {
    fun showWrongQuestion(wrongQuestion: WrongQuestion)

    fun showWarning(msg: String)

    fun showLoading()

    fun hideLoading()

    fun showFailure(msg: String)
}
