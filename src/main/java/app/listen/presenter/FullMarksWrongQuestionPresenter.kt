/*
 * Fetches a wrong question for a book and user over the network and hands it to a
 * WrongQuestionView. loadWrongQuestion sends the token from the base presenter with the user code,
 * book code and device token through ErrorWorkApi. The callback shows loading when the request
 * starts and hides it when the request finishes. Fresh and cached bodies both go through
 * parseResponse, and any error shows a fixed network prompt.
 */
package app.listen.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.remote.ErrorWorkApi
import app.listen.view.WrongQuestionView
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.JsonUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.WrongQuestion

class FullMarksWrongQuestionPresenter constructor(context: AppCompatActivity) : BaseActivityPresenter<WrongQuestionView>(context) {

    private var model: ErrorWorkApi? = ErrorWorkApi()

    fun loadWrongQuestion(bookCode: String?, uCode: String?, deviceToken: String?) {
        if (this.model == null) {
            return
        }
        // The argument order here is token, user code, book code, then device token, which is not
        // the order of this method's own parameters.
        this.model!!.fetchUserData(token, uCode, bookCode, deviceToken, object : StringCallback() {
            override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                view?.showLoading()
            }

            override fun onFinish() {
                super.onFinish()
                view?.hideLoading()
            }

            override fun onSuccess(response: Response<String>?) {
                parseResponse(response?.body())
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                // Every failure shows this same prompt, whatever the response holds.
                view?.onResult(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
            }

            // Cached bodies take the same path as fresh ones, so if both arrive the view gets the
            // question twice.
            override fun onCacheSuccess(response: Response<String>?) {
                super.onCacheSuccess(response)
                parseResponse(response?.body())
            }
        })
    }

    /**
     * Shows the wrong question on success, otherwise the message returned by the server.
     */
    private fun parseResponse(body: String?) {
        val info = JsonUtils.fromJson(body, BaseInfo::class.java)
        if (info.code == successCode) {
            val question = JsonUtils.fromJson(info.data, WrongQuestion::class.java)
            view?.showWrongQuestion(question)
        } else {
            view?.onResult(info.msg)
        }
    }
}
