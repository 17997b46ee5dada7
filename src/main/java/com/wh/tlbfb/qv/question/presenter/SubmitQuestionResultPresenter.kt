/*
 * Gathers stored answer records, posts them to the server and applies the server's verdict back to
 * the local records before notifying the view. submitAllAnswerRecords joins every stored record
 * into one JSON array inside an ObservableTask and hands it to submitQuestionResult, while
 * submitHomeworkResult posts a single homework payload tied to a work id. Both network paths parse
 * the response body into BaseInfo in a second task and, on a success code, pass the data string to
 * parseData or parseHomeworkData. Those update records through TeacherRecordUpdater and then
 * report to the view. Every request goes through the shared dataSource with the same tag.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.db.AnswerRecordDao
import app.answer.db.TeacherRecordUpdater
import app.ui.dialog.BaseActivityPresenter
import app.util.JsonUtils
import app.util.NetworkUtils
import app.util.TextFormatUtil
import app.quiz.callback.MessageView
import homework.network.AnswerSaveRequest
import app.exam.model.ResultData
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.util.AppUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.tlbfb.qv.util.RequestErrorException

/**
 * 题目结果提交
 */
class SubmitQuestionResultPresenter(context: AppCompatActivity) : BaseActivityPresenter<MessageView>(context) {

    /**
     * Passed as the request tag to every dataSource call made here.
     */
    var tag = "SubmitQuestionResultPresenter"
    /**
     * Nullable, and every call goes through ?., so if this is set to null submissions are silently
     * skipped and the view hears nothing.
     */
    var dataSource: AnswerSaveRequest? = AnswerSaveRequest()

    /**
     * 提交所有结果
     */
    fun submitAllAnswerRecords(ucode: String, deviceToken: String, version: String) {
        ObservableTask.execute({
            val jsonAllList = AnswerRecordDao(AppUtils.getAppContext()).listAnswerJson(ucode, version)
            // Each record returned by listAnswerJson is appended as-is, so each is expected to
            // already be JSON text.
            val sb = StringBuilder("[")
            for (data in jsonAllList) {
                sb.append("$data,")
            }
            //去掉最后一个","
            sb.deleteCharAt(sb.length - 1).append("]")
            // With records "{a}" and "{b}" the builder holds "[{a},{b}," and becomes "[{a},{b}]".
            // With no records the opening "[" is the character deleted, so the result is just "]".
            sb.toString()
        }, object : BaseObserver<String>() {
            override fun onNext(s: String) {
                super.onNext(s)
                // Filters out the "]" produced by an empty record list. Any non-empty record gives
                // at least "[x]", which has length 3.
                if (s.length > 2) {
                    submitQuestionResult(ucode, deviceToken, s)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Any failure while reading or joining the records ends here, and no request is
                // sent.
                view?.showToast("查询数据出错！")
            }
        })
    }

    /**
     * 提交题目结果
     */
    fun submitQuestionResult(ucode: String, deviceToken: String, data: String) {
        // Checked before the request is built. The offline case is reported through onResult, not
        // a toast.
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.onResult("请检查网络！")
            return
        }
        dataSource?.saveAnswer(tag, ucode, deviceToken, data, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response?.body()
                // A null body reports nothing to the view.
                if (body != null) {
                    ObservableTask.create({
                        // A body that cannot be parsed into BaseInfo ends in onError below.
                        val baseInfo = JsonUtils.fromJson(body, BaseInfo::class.java) as BaseInfo
                        it.onNext(baseInfo)
                        it.onComplete()
                    }, object : BaseObserver<Any>() {
                        override fun onNext(obj: Any) {
                            super.onNext(obj)
                            val info = obj as BaseInfo
                            var msg = info.msg
                            // A null or empty server message becomes "", so parseData and
                            // showToast always get a non-null string.
                            if (msg == null || msg.isEmpty()) {
                                msg = ""
                            }
                            // Only a matching code leads to the data payload being parsed and the
                            // local records being updated. Any other code just shows the server
                            // message.
                            if (info.code == successCode) {
                                var data = info.data
                                parseData(msg, data)
                            } else {
                                view?.showToast(msg)
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            // A RequestErrorException's own message is preferred, falling back to
                            // the generic text when that message is null.
                            if (e is RequestErrorException) {
                                val errorMsg = e.message
                                view?.onResult(errorMsg ?: "提交失败！")
                            } else {
                                view?.onResult("提交失败！")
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
                // A transport-level failure, reported through onResult like the offline case.
                view?.onResult("网络不在状态！")
            }

            override fun onFinish() {
                super.onFinish()
            }
        })
    }

    /**
     * 提交作业结果
     */
    fun submitHomeworkResult(ucode: String, workId: String, data: String, deviceToken: String) {
        // Follows submitQuestionResult, but after the request is sent, failures are reported with
        // showToast instead of onResult.
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.onResult("请检查网络！")
            return
        }
        dataSource?.saveAnswerWithMarks(tag, workId, ucode, deviceToken, data, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response?.body()
                if (body != null) {
                    ObservableTask.create({
                        val baseInfo = JsonUtils.fromJson(body, BaseInfo::class.java) as BaseInfo
                        it.onNext(baseInfo)
                        it.onComplete()
                    }, object : BaseObserver<Any>() {
                        override fun onNext(obj: Any) {
                            super.onNext(obj)
                            val info = obj as BaseInfo
                            if (info.code == successCode) {
                                var data = info.data
                                // Unlike submitQuestionResult, info.msg is passed without
                                // replacing null or empty values.
                                parseHomeworkData(info.msg, data)
                            } else {
                                view?.showToast(info.msg)
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            if (e is RequestErrorException) {
                                val errorMsg = e.message
                                view?.showToast(errorMsg ?: "提交失败！")
                            } else {
                                view?.showToast("提交失败！")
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
                view?.showToast("网络异常，请稍后重试！")
            }
        })
    }

    /**
     * 解析作业数据
     */
    private fun parseHomeworkData(msg: String, data: String) {
        ObservableTask.execute({
            // The data string is read as a flat map. AnswerCode, UserRank and AnswerInfo are read
            // from it, and AnswerInfo is URL-decoded before it is parsed as ResultData JSON.
            val map = JsonUtils.parseStringMap(data)
            val code = map["AnswerCode"]
            val userRank = map["UserRank"]
            var resultData = JsonUtils.fromJson(TextFormatUtil.urlDecode(map["AnswerInfo"]), ResultData::class.java)
            // A missing UserRank throws inside the task, so the observer's onError shows the
            // database toast.
            resultData.userRank = userRank!!
            val json = JsonUtils.toJson(resultData)
            val successList = ArrayList<String>()
            val errorList = ArrayList<String>()
            // The single submitted answer code is recorded as succeeded, with an empty error list.
            successList.add(code!!)
            TeacherRecordUpdater(AppUtils.getAppContext()).processAnswerErrors(successList, errorList)
            // The ResultData, re-serialized with the rank filled in, is what reaches
            // showResultData.
            json
        }, object : BaseObserver<String>() {
            override fun onNext(json: String) {
                super.onNext(json)
                view?.showResultData(json)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据库操作失败！")
            }
        })
    }

    /**
     * 解析数据
     */
    private fun parseData(msg: String, data: String) {
        ObservableTask.execute({
            val jsonParser = JsonParser()
            // The data must be a JSON object holding SuccessList and ErrorList arrays of strings.
            // Any other shape throws, which leads to the database toast.
            val element = jsonParser.parse(data)
            val jObj = element as JsonObject
            //答题成功或者失败的答题记录
            val successArray = jObj.getAsJsonArray("SuccessList")
            val faileArray = jObj.getAsJsonArray("ErrorList")
            val dataSuccessFullList = ArrayList<String>()
            val dataFaileList = ArrayList<String>()

            for (element in successArray) {
                dataSuccessFullList.add(element.asString)
            }
            for (element in faileArray) {
                dataFaileList.add(element.asString)
            }
            // The updater gets the server's split of answer codes into succeeded and failed.
            TeacherRecordUpdater(AppUtils.getAppContext()).processAnswerErrors(dataSuccessFullList, dataFaileList)
            // The server message is passed through unchanged, so the view receives it once the
            // update finishes.
            msg
        }, object : BaseObserver<String>() {
            override fun onNext(msg: String) {
                super.onNext(msg)
                // Even on a success code the message is delivered through showError.
                view?.showError(msg)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("数据库操作失败！")
            }
        })
    }
}
