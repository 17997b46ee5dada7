/*
 * Loads the wrong-question detail for a homework and submits answers, both through ErrorWorkApi
 * with StringCallbacks. requestWrongQuestion shows loading when the request starts and hides it in
 * onFinish. Both cached and network bodies go through parseResponse, so showWrongQuestion runs
 * once for each when a cache hit is followed by a network reply. submitHomeworkResult checks
 * connectivity first, then parses the reply inside an ObservableTask and reports the outcome by
 * comparing the reply code with successCode.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.remote.ErrorWorkApi
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.listen.view.WrongQuestionDetailView
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.JsonUtils
import app.util.NetworkUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.WrongQuestion
import com.wh.tlbfb.qv.util.RequestErrorException
import io.reactivex.ObservableEmitter

class HomeworkFullMarkWrongQuestionPresenter(context: AppCompatActivity) :
    BaseActivityPresenter<WrongQuestionDetailView>(context) {

    private var wrongQuestionModel: ErrorWorkApi? = ErrorWorkApi()

    /**
     * A code equal to successCode has its data parsed into a WrongQuestion for the view; any other
     * code sends the server message to onResult.
     */
    private fun parseResponse(body: String?) {
        val baseInfo = JsonUtils.fromJson(body, BaseInfo::class.java)
        if (baseInfo.code == successCode) {
            val data = baseInfo.data
            val result = JsonUtils.fromJson(data, WrongQuestion::class.java)
            view?.showWrongQuestion(result)
        } else {
            view?.onResult(baseInfo.msg)
        }
    }

    fun requestWrongQuestion(uCode: String?, workID: String?, deviceToken: String?) {
        wrongQuestionModel?.fetchErrorWorkInfo(
            token,
            uCode,
            workID,
            deviceToken,
            object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    parseResponse(response?.body())
                }

                // Cached bodies take the same path as network bodies, so the view can be updated
                // before the live reply arrives.
                override fun onCacheSuccess(response: Response<String>?) {
                    super.onCacheSuccess(response)
                    parseResponse(response?.body())
                }

                // Any request error shows a fixed prompt; loading is still cleared by onFinish.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.onResult(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
                }

                override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    view?.showLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view?.hideLoading()
                }
            })
    }

    fun submitHomeworkResult(ucode: String, workId: String, data: String, deviceToken: String) {
        // Returns before any request is made when offline, so no loading state is shown on this
        // path.
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.onResult("请检查网络！")
            return
        }
        wrongQuestionModel?.saveWorkAnswer(token, workId, data, ucode, deviceToken, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response?.body()
                // A null body produces no callback to the view.
                if (body != null) {
                    ObservableTask.create({ e: ObservableEmitter<BaseInfo> ->
                        val baseInfo = JsonUtils.fromJson(body, BaseInfo::class.java)
                        // Every parsed reply is emitted as it is, so the success and failure
                        // choice is made in onNext and not in the emitter.
                        e.onNext(baseInfo as BaseInfo)
                        e.onComplete()
                    }, object : BaseObserver<Any>() {
                        override fun onNext(t: Any) {
                            super.onNext(t)
                            val baseInfo = t as BaseInfo
                            // The server message goes to showWarning when the code matches
                            // successCode, and to showFailure for any other code.
                            if (baseInfo.code == successCode) {
                                view?.showWarning(baseInfo.msg)
                            } else {
                                view?.showFailure(baseInfo.msg)
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            if (e is RequestErrorException) {
                                e.message
                            }
                        }

                        override fun onComplete() {
                            super.onComplete()
                        }
                    })
                }
            }

            override fun onError(response: Response<String>?) {
                super.onError(response)
                // A transport failure shows a fixed retry-later message instead of the server's
                // message.
                view?.showFailure("网络异常，请稍后重试！")
            }
        })
    }
}
