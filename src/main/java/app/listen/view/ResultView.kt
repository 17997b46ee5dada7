/*
 * Callbacks for a result screen: result and detail as strings, a nullable question count, and a
 * status message.
 */
package app.listen.view

import app.ui.base.mvp.StringCallback2

interface ResultView : StringCallback2 {

    fun showResult(result: String)
    fun showResultDetail(result: String)
    fun showQuestionCount(qCount: Int?)
    fun showStatus(msg: String?)
}
