/*
 * Fetches data for the given answer and type through SimilarQuestionRequest and shows it in the
 * view. The raw HTTP body is parsed in an ObservableTask. It is first read as a BaseInfo envelope,
 * and only code "0000" unwraps its data into CommonData for showCommonData. Any other code is
 * emitted as a RequestErrorException. Being offline, an HTTP error, and a request error with a
 * message all call showLoading on the view.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util.JsonUtils
import app.util.NetworkUtils
import app.exam.model.CommonData
import homework.network.SimilarQuestionRequest
import app.quiz.callback.CommonDataView
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.tlbfb.qv.util.RequestErrorException
import io.reactivex.ObservableEmitter

class CommonQuestionPresenter(context: AppCompatActivity) : BaseActivityPresenter<CommonDataView>(context) {
    /**
     * If this is set to null, the request call below is skipped without any callback.
     */
    var model: SimilarQuestionRequest? = SimilarQuestionRequest()

    fun getCommonQuestionMessage(answerWorkType: Int?, ucode: String?, answerCode: String?, commonType: String?, deviceToken: String?) {
        // Returns before any request when offline.
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.showLoading()
            return
        }
        // token is not declared in this class, so it comes from the base presenter.
        model?.requestSpecialItem(token, answerWorkType, ucode, answerCode, commonType, deviceToken,
                object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // The !! throws inside the callback when the response or its body is null.
                        val body = response?.body()!!
                        ObservableTask.create(
                                { e: ObservableEmitter<CommonData> ->
                                    val baseInfo = JsonUtils.fromJson(body, BaseInfo::class.java)
                                    val data = baseInfo.data
                                    val code = baseInfo.code
                                    val msg = baseInfo.msg
                                    // "0000" is the only code treated as success.
                                    if (code == "0000") {
                                        e.onNext(JsonUtils.fromJson(data, CommonData::class.java))
                                    } else {
                                        e.onError(RequestErrorException(msg))
                                    }
                                    // When onError has already been called, this completion signal
                                    // is ignored by RxJava.
                                    e.onComplete()
                                },
                                object : BaseObserver<Any>() {
                                    override fun onComplete() {
                                        super.onComplete()
                                    }

                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        // Only RequestErrorException with a message reaches the
                                        // view. Parsing errors end at super.onError.
                                        if (e is RequestErrorException) {
                                            if (e.message != null) {
                                                view?.showLoading()
                                            }
                                        }
                                    }

                                    override fun onNext(obj: Any) {
                                        super.onNext(obj)
                                        // The cast holds because the emitter only emits
                                        // CommonData.
                                        val commonData: CommonData = obj as CommonData

                                        view?.showCommonData(commonData)
                                    }
                                }
                        )
                    }

                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // An HTTP failure gives the same view call as being offline.
                        view?.showLoading()
                    }
                }
        )
    }
}
