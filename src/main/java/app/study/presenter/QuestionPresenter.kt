/*
 * Fetches a book's question paper and one question's answer status through OralApi and hands the
 * results to QuestionView. loadQuestions follows the same pattern as the book list. Loading is
 * shown and hidden around one request, and fresh (0) or cached (1) bodies go to
 * parseQuestionResponse, which wraps the questions with the payment and teacher flags into a
 * ListenSpeakSample. submitAnswer reads back the answer record for one question and reports it
 * against a list index, or reports the action type and index when the server code is not the
 * success code.
 */
package app.study.presenter

import androidx.appcompat.app.AppCompatActivity
import app.booklist.model.ListenSpeakSample
import app.booklist.model.SampleData
import app.network.OralApi
import app.ui.callback.QuestionView
import app.ui.dialog.BaseActivityPresenter
import app.util.JsonUtils
import app.util.NetworkUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.gardavio.eng100.base.bean.BaseInfo

class QuestionPresenter(context: AppCompatActivity) :
    BaseActivityPresenter<QuestionView>(context) {
    /**
     * Replaceable through setModel; a null model turns both request methods into no-ops.
     */
    private var questionModel: OralApi?

    fun getModel(): OralApi? {
        return questionModel
    }

    fun setModel(questionModel: OralApi?) {
        this.questionModel = questionModel
    }

    /**
     * Requests the stored answer info for qCode and answerType. All four string arguments are
     * forced with !!, so a null one throws before any request is sent.
     */
    fun submitAnswer(
        type: Int,
        index: Int,
        ucode: String?,
        deviceToken: String?,
        qCode: String?,
        answerType: String?
    ) {
        if (questionModel != null) {
            questionModel?.fetchAnswerInfo(
                token,
                ucode!!,
                deviceToken!!,
                qCode!!,
                answerType!!,
                object : StringCallback() {
                    public override fun onSuccess(response: Response<String>?) {
                        val info = JsonUtils.fromJson(
                            response?.body(),
                            BaseInfo::class.java
                        )
                        val code = info.code
                        val msg = info.msg
                        val data = info.data
                        // The map values are passed by position to onAnswerUpdated, with
                        // DataStatus given as the status argument ahead of UserMark; missing keys
                        // arrive as null.
                        if (successCode == code) {
                            val map = JsonUtils.parseStringMap(data)
                            val isAnswered = map["IsAnswered"]
                            // This local answerType hides the parameter, so the view receives the
                            // server's value, not the one requested.
                            val answerType = map["AnswerType"]
                            val answerCode =
                                map["AnswerCode"]
                            val answerDate =
                                map["AnswerDate"]
                            val userMark = map["UserMark"]
                            val answerStatus =
                                map["DataStatus"]
                            if (view != null) {
                                view.onAnswerUpdated(
                                    index,
                                    isAnswered,
                                    answerType,
                                    answerCode,
                                    answerDate,
                                    answerStatus,
                                    userMark
                                )
                            }
                        } else {
                            // Any non-success code reports only the type and index back, so the
                            // view can act on the item without answer data.
                            if (view != null) {
                                view.onActionPerformed(type, index)
                            }
                        }
                    }

                    // Network failures reach only the base callback; the view gets no error call
                    // from this request.
                    public override fun onError(response: Response<String>?) {
                        super.onError(response)
                    }
                })
        }
    }

    fun loadQuestions(bookCode: String?, ucode: String?, deviceToken: String?) {
        if (questionModel != null) {
            questionModel?.fetchQuestionPaper(
                token, bookCode, ucode, deviceToken, object : StringCallback() {
                    public override fun onStart(request: Request<String, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        if (view != null) {
                            view.showLoading()
                        }
                    }

                    public override fun onSuccess(response: Response<String>?) {
                        val s: String? = response?.body()
                        parseQuestionResponse(0, s!!)
                    }

                    public override fun onCacheSuccess(response: Response<String>?) {
                        super.onCacheSuccess(response)
                        val s: String? = response?.body()
                        parseQuestionResponse(1, s!!)
                    }

                    public override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // Same codes as the book list: 0 when a network is available, 1 when it is
                        // not.
                        if (NetworkUtils.isNetworkAvailable()) {
                            if (view != null) {
                                view.onAnswerError(0, "服务器异常")
                            }
                        } else {
                            if (view != null) {
                                view.onAnswerError(1, "请检查网络")
                            }
                        }
                    }

                    public override fun onFinish() {
                        super.onFinish()
                        if (view != null) {
                            view.hideLoading()
                        }
                    }
                })
        }
    }

    /**
     * A success code with a null or empty question array shows the retry view, and any other code
     * forwards the server's own message. Example: a cached body (type 1) with the success code and
     * three questions produces onAnswerLoaded(1, sample) holding those three entries.
     */
    private fun parseQuestionResponse(type: Int, body: String) {
        try {
            val info = JsonUtils.fromJson(body, BaseInfo::class.java)
            val code = info.code
            val data = info.dataArr
            if (successCode == code) {
                val questions: List<SampleData>? =
                    JsonUtils.fromJsonArray(data, SampleData::class.java)
                if (questions != null && questions!!.size > 0) {
                    // isPay and isTeacher come from the top-level envelope, not from the question
                    // entries.
                    val sample = ListenSpeakSample(
                        info.isPay,
                        info.isTeacher,
                        questions
                    )
                    if (view != null) {
                        view.onAnswerLoaded(type, sample)
                    }
                } else {
                    if (view != null) {
                        view.showRetryView()
                    }
                }
            } else {
                if (view != null) {
                    view.onAnswerError(type, info.getMsg())
                }
            }
        } catch (e: Exception) {
            // Any parse failure is reported with code 1 and a fixed message, whatever type was
            // passed.
            e.printStackTrace()
            if (view != null) {
                view.onAnswerError(1, "解析数据异常")
            }
        }
    }

    init {
        questionModel = OralApi()
    }
}
