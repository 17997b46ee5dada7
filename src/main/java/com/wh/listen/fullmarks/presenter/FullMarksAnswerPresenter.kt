/*
 * Runs the answering flows of a question-list screen. It submits homework or single answer records
 * through CourseApi, counts unanswered blanks, and turns a finished QuestionPagerModel into the
 * answer JSON that the screen and the local store use. Network replies arrive through OkGo
 * StringCallback objects, and parsing or building work goes through ObservableTask with a
 * BaseObserver whose onNext and onError forward to the attached QuestionListView.
 * submitHomeworkResult passes a successful server reply on to parseHomeworkData. Both submission
 * paths end by handing answer codes to TeacherRecordUpdater.processAnswerErrors.
 * organizationResultData saves an AnswerRecord through LocalRecordStore before the built JSON
 * reaches showQuestions.
 */
package com.wh.listen.fullmarks.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.listen.fullmarks.R
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.util.RequestErrorException
import app.answer.db.LocalRecordStore
import app.answer.db.TeacherRecordUpdater
import app.db.update.model.AnswerRecord
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.JsonUtils
import app.util.NetworkUtils
import app.util.NumberFormatter
import app.util.TextFormatUtil
import app.answer.remote.CourseApi
import app.listen.view.QuestionListView
import app.util2.AnswerChecker
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver

/**
 * Tied to an AppCompatActivity through BaseActivityPresenter. The members view, activity, token
 * and successCode are used below but are not declared in this class.
 */
class FullMarksAnswerPresenter(context: AppCompatActivity) :
    BaseActivityPresenter<QuestionListView>(context) {
    /**
     * Nullable and mutable, so both submit methods go through model?.run. If it is set to null,
     * they do nothing after the network check.
     */
    var model: CourseApi? = CourseApi()

    /**
     * Takes the data string of an accepted homework reply. That string is a flat string map
     * holding AnswerCode, UserRank and a URL-encoded AnswerInfo JSON. AnswerInfo is decoded into
     * ResultData, given the rank, serialized again, and its answer code is recorded as a success
     * before the JSON goes to showData.
     */
    private fun parseHomeworkData(msg: String, data: String) {

        ObservableTask.execute(
            {
                val map: Map<String, String> = JsonUtils.parseStringMap(data)
                val answerCode = map["AnswerCode"]
                val userRank = map["UserRank"]

                val resultData =
                    JsonUtils.fromJson(TextFormatUtil.urlDecode(map["AnswerInfo"]), ResultData::class.java)
                // userRank!! and answerCode!! throw NullPointerException when the matching key is
                // absent from the map.
                resultData.userRank = userRank!!
                val resultAnswer = JsonUtils.toJson(resultData)
                // Only the success list gets an entry. The error list is passed empty, so this one
                // code goes to the updater as succeeded.
                val successCode = java.util.ArrayList<String>()
                val errorCode = java.util.ArrayList<String>()

                successCode.add(answerCode!!)
                TeacherRecordUpdater(AppUtils.getAppContext()).processAnswerErrors(successCode, errorCode)
                // The last expression of the block is the value that onNext receives.
                resultAnswer
            },
            object : BaseObserver<String>() {
                override fun onNext(t: String) {
                    super.onNext(t)
                    view?.showData(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Throughout this presenter, type 0 is used for network problems and type 1
                    // for data or processing failures.
                    view?.showErrorMessage(1, "数据库操作失败！")
                }
            }
        )
    }

    /**
     * Checks connectivity, then posts the homework answers. The reply body is parsed into BaseInfo
     * inside an ObservableTask. A code equal to successCode continues into parseHomeworkData, and
     * any other code shows info.msg.
     */
    fun submitHomeworkResult(ucode: String, workId: String, data: String, deviceToken: String) {
        // With no network, the view gets both an onResult text and a type 0 error message, and no
        // request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.onResult("请检查网络！")
            view?.showErrorMessage(0, "网络异常，请稍后重试！")
            return
        }
        model?.run {
            // The argument order here is token, workId, ucode, deviceToken, data. saveAnswerData
            // below takes ucode before the paper code and puts deviceToken before the callback.
            saveHomeworkAnswer(
                token,
                workId,
                ucode,
                deviceToken,
                data,
                object : StringCallback() {
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        view?.showErrorMessage(0, "网络异常，请稍后重试！")
                    }

                    override fun onSuccess(response: Response<String>?) {
                        // A null response or a null body stops here, and the view receives no
                        // callback.
                        response?.body()?.let { body ->
                            ObservableTask.create(
                                { emitter ->
                                    val info = JsonUtils.fromJson(body, BaseInfo::class.java) as BaseInfo
                                    emitter.onNext(info)
                                    emitter.onComplete()
                                },
                                object : BaseObserver<BaseInfo>() {
                                    override fun onComplete() {
                                        super.onComplete()

                                    }

                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        // Only a RequestErrorException with a non-null message
                                        // shows its own text. Every other failure shows the
                                        // generic data error.
                                        if (e is RequestErrorException) {
                                            view?.showErrorMessage(1, e.message ?: "数据错误")
                                        } else {
                                            view?.showErrorMessage(1, "数据错误")
                                        }

                                    }

                                    override fun onNext(info: BaseInfo) {
                                        super.onNext(info)
                                        // info.code is compared with the presenter's successCode.
                                        // Only a match sends info.data on to parseHomeworkData,
                                        // which starts a second task.
                                        if (info.code == successCode) {
                                            // Success
                                            parseHomeworkData(info.msg, info.data)
                                        } else {
                                            view?.showErrorMessage(1, info.msg)
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            )
        }
    }

    /**
     * Uploads one answer record. The same answerJson is also parsed locally as ResultData to
     * recover its answerCode. Every reply path refreshes the list. On a success reply, the server
     * code decides whether answerCode goes into the success list or the error list, and
     * TeacherRecordUpdater receives both lists.
     */
    fun submitAnswerRecord(
        ucode: String?,
        qpCode: String?,
        answerJson: String?,
        deviceToken: String?
    ) {
        if (!NetworkUtils.isNetworkAvailable()) {
            // This path uses string resources and showError, while the homework path uses literal
            // texts and showErrorMessage.
            view?.onResult(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
            view?.showError(0)
            return
        }
        model?.run {
            saveAnswerData(
                token,
                ucode,
                qpCode,
                answerJson,
                deviceToken,
                object : StringCallback() {
                    // A transport failure refreshes the list and reports a network problem. It
                    // does not call TeacherRecordUpdater, so the code is put in neither list.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        view?.refreshList()
                        view?.onResult(AppUtils.getString(R.string.NoNetWorkPrompt))
                        view?.showError(0)
                    }

                    override fun onSuccess(response: Response<String>?) {
                        // Both the reply and the submitted answerJson are parsed directly in the
                        // callback, not through ObservableTask.
                        val info: BaseInfo = JsonUtils.fromJson(response?.body(), BaseInfo::class.java)
                        val code: String? = info.code
                        val msg: String? = info.msg
                        val successCode = java.util.ArrayList<String>()
                        val errorCode = java.util.ArrayList<String>()
                        // answerCode comes from the submitted payload, not from the reply. It
                        // therefore names the local record even when the server rejects it.
                        val resultData = JsonUtils.fromJson(answerJson, ResultData::class.java)
                        val answerCode = resultData.answerCode

                        view?.refreshList()
                        // The qualified this is needed because the local list named successCode
                        // shadows the presenter's successCode. Without it, the comparison would be
                        // made against the list.
                        if (this@FullMarksAnswerPresenter.successCode == code) {
                            successCode.add(answerCode)
                            view?.showContent()
                        } else {
                            errorCode.add(answerCode)
                            view?.onResult(msg)
                            view?.showError(1)
                        }
                        // At this point exactly one of the two lists holds answerCode.
                        TeacherRecordUpdater(AppUtils.getAppContext()).processAnswerErrors(
                            successCode,
                            errorCode
                        )
                    }
                })
        }
    }

    /**
     * Counts answer blanks whose userContent is null or empty. It walks sections, slides, groups,
     * topics, questions and answers, and any null list along the way is skipped. A null model or
     * null sections throws NullPointerException instead of giving 0. For example, two questions
     * with answers ["a", ""] and [null] give 2.
     */
    fun getNoAnswerQuestionCount(questionPagerModel: QuestionPagerModel?) {
        ObservableTask.execute(
            {
                val sections = questionPagerModel?.sections ?: throw NullPointerException()
                var noQuestionCount = 0
                sections.forEach { section ->
                    section.slides?.forEach { slides ->
                        slides.groupList?.forEach { group ->
                            group.topicList?.forEach { topic ->
                                topic.questionList?.forEach { question ->
                                    question.answers?.forEach { answer ->
                                        if (answer.userContent == null || answer.userContent!!.isEmpty()) {
                                            noQuestionCount++
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                noQuestionCount
            },
            object : BaseObserver<Int>() {
                override fun onNext(t: Int) {
                    super.onNext(t)
                    view?.showQuestionCount(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.onResult("试题数据错误！")
                }
            },
            activity
        )
    }

    /**
     * Grades a finished paper and packages the result. The nested AnswerInfo JSON of groups,
     * topics, questions and answers is built by hand, and each answer is checked with
     * AnswerChecker. That JSON is URL-encoded and embedded as a string in an outer answer object.
     * An AnswerRecord is stored locally, and the outer JSON is returned to showQuestions.
     */
    fun organizationResultData(
        questionPagerModel: QuestionPagerModel?,
        ucode: String?,
        answerCode: String?,
        bookCode: String?,
        partID: Int?,
        specialID: String?,
        level: Int?,
        questionType: String?,
        workID: String?,
        workType: String?,
        answerType: Int?,
        durationTime: Long?
    ) {
        // showEmptyState is called before the task starts.
        view?.showEmptyState()
        ObservableTask.execute(
            {
                val qCode: String? = questionPagerModel?.qPCode
                val qTitle: String? = questionPagerModel?.title
                // userMark sums the scores of answers judged correct. totalCount and rightCount
                // count answer blanks, not questions.
                var userMark = 0.0f
                val answerDate = TextFormatUtil.nowDateTime()
                val answerInfoJson = StringBuilder()

                // The JSON is built by string concatenation. Only Content and UserContent pass
                // through JsonUtils.escape, other fields are inserted as they are, and a null
                // field becomes the text null inside quotes.
                answerInfoJson.append("{" + "\"QPCode\":\"" + qCode + "\",")
                answerInfoJson.append("\"GroupList\":[")

                var totalCount = 0
                var rightCount = 0
                // sections!! throws if the model or its sections are null. Nested lists that are
                // null are skipped by ?.forEach.
                questionPagerModel?.sections!!.forEach { section ->
                    section.slides?.forEach { slides ->
                        slides.groupList?.forEach { group ->
                            group.titleInfo
                            // Every object is closed with "}," and the comma after the last one is
                            // deleted when its list is closed.
                            answerInfoJson.append("{")
                            answerInfoJson.append("\"GroupCode\":\"" + group.groupCode + "\",")
                            answerInfoJson.append("\"GroupType\":\"" + group.groupType + "\",")
                            answerInfoJson.append("\"SpecialItemID\":\"" + group.specialItemID + "\",")
                            answerInfoJson.append("\"SpecialItemName\":\"" + group.specialItemName + "\",")
                            answerInfoJson.append("\"TopicList\":[")
                            group.topicList?.forEach { topic ->
                                answerInfoJson.append("{")
                                answerInfoJson.append("\"TopicCode\":\"" + topic.topicCode + "\",")
                                answerInfoJson.append("\"Type\":\"" + topic.type + "\",")
                                answerInfoJson.append("\"SpecialCateID\":\"" + topic.specialCateID + "\",")
                                answerInfoJson.append("\"SpecialItemID\":\"" + topic.specialItemID + "\",")
                                answerInfoJson.append("\"SortNum\":\"" + topic.sortNum + "\",")
                                answerInfoJson.append("\"QuestionList\":[")
                                topic.questionList?.forEach { question ->
                                    question.questionType
                                    answerInfoJson.append("{")
                                    answerInfoJson.append("\"QuestionCode\":\"" + question.questionCode + "\",")
                                    answerInfoJson.append("\"QuestionType\":\"" + question.questionType + "\",")
                                    answerInfoJson.append("\"SpecialCateID\":\"" + question.specialCateID + "\",")
                                    answerInfoJson.append("\"SpecialCateName\":\"" + question.specialCateName + "\",")
                                    answerInfoJson.append("\"SpecialItemID\":\"" + question.specialItemID + "\",")
                                    answerInfoJson.append("\"SpecialItemName\":\"" + question.specialItemName + "\",")
                                    answerInfoJson.append("\"SortNum\":\"" + question.sortNum + "\",")
                                    answerInfoJson.append("\"Score\":\"" + question.score + "\",")
                                    val questionScore: Float? = question.score?.toFloat()
                                    val questionDes = "sortNum：" + question.sortNum + ",Score:" + questionScore
                                    // A question without a score makes questionScore null, and the
                                    // !! throws NullPointerException, which ends the whole build.
                                    questionScore!!
                                    answerInfoJson.append("\"Answers\":[")
                                    question.answers?.forEach { answer ->
                                        val content = answer.content
                                        val userContent = answer.userContent
                                        val scoreDetail = answer.scoreDetail
                                        val fCode = answer.fCode
                                        val referenceAnswer = answer.referenceAnswer
                                        // Each answer must carry a score, or answer.score!!
                                        // throws. totalCount counts every blank reached, whether
                                        // answered or not.
                                        val answerScore = answer.score!!.toFloat()
                                        totalCount++
                                        answerInfoJson.append("{")
                                        answerInfoJson.append("\"Type\":\"" + answer.type + "\",")
                                        answerInfoJson.append("\"Sort\":\"" + answer.sort + "\",")
                                        answerInfoJson.append("\"Score\":\"" + answer.score + "\",")
                                        answerInfoJson.append("\"Optsort\":\"" + answer.optSort + "\",")
                                        answerInfoJson.append("\"Content\":\"" + JsonUtils.escape(content) + "\",")
                                        answerInfoJson.append("\"Analysis\":\"" + answer.analysis + "\",")
                                        answerInfoJson.append("\"Keyword\":\"" + answer.keyWord + "\",")
                                        answerInfoJson.append("\"UserContent\":\"" + JsonUtils.escape(userContent) + "\",")
                                        answerInfoJson.append("\"ScoreDetail\":\"" +  scoreDetail + "\",")
                                        answerInfoJson.append("\"FCode\":\"" +  fCode + "\",")
                                        // ReferenceAnswer is written only for a non-empty list.
                                        // Otherwise the comma after FCode is deleted so the answer
                                        // object closes cleanly. OriginalText is URL-encoded
                                        // rather than JSON-escaped.
                                        if (referenceAnswer != null && referenceAnswer.size > 0) {
                                            answerInfoJson.append("\"ReferenceAnswer\":[")
                                            referenceAnswer.forEach { r ->
                                                answerInfoJson.append("{")
                                                answerInfoJson.append("\"Url\":\"" + r.url + "\",")
                                                answerInfoJson.append("\"OriginalText\":\"" + TextFormatUtil.urlEncode(r.originalText) + "\"")
                                                answerInfoJson.append("},")
                                            }
                                            // Removes the comma after the last reference object
                                            // before the array is closed.
                                            answerInfoJson.deleteCharAt(answerInfoJson.length - 1)
                                            answerInfoJson.append("]")
                                        } else {
                                            answerInfoJson.deleteCharAt(answerInfoJson.length - 1)
                                        }
                                        answerInfoJson.append("},")
                                        val answerDes = "sortNum：" + answer.optSort + ",Score:" + answerScore +
                                                "，content:" + content + ",userContent:" + userContent
                                        // Only a result whose type equals ResultType.correct
                                        // counts: the blank's score is added and rightCount rises.
                                        // For example, blanks scored 2, 2 and 1 with the first and
                                        // last correct give userMark 3.0 and rightCount 2.
                                        if (AnswerChecker.checkAnswer(content, userContent)
                                                .type == ResultType.correct.type
                                        ) {
                                            userMark += answerScore
                                            rightCount++
                                            val markDes = "sortNum：" + answer.optSort + ",Score:" + answerScore +
                                                    ",mark:" + userMark
                                        }
                                    }
                                    // This guard covers a question with no answers, where the last
                                    // character is the opening bracket rather than a comma.
                                    if (answerInfoJson[answerInfoJson.length - 1] == ',') {
                                        answerInfoJson.deleteCharAt(answerInfoJson.length - 1)
                                    }
                                    answerInfoJson.append("]")
                                    answerInfoJson.append("},")
                                }
                                // Removes the comma after this topic's last question object and
                                // closes QuestionList and the topic.
                                answerInfoJson.deleteCharAt(answerInfoJson.length - 1)
                                answerInfoJson.append("]")
                                answerInfoJson.append("},")
                            }
                            // Removes the comma after the group's last topic and closes TopicList
                            // and the group.
                            answerInfoJson.deleteCharAt(answerInfoJson.length - 1)
                            answerInfoJson.append("]")
                            answerInfoJson.append("},")
                        }
                    }
                }
                // Drops the comma after the final group and closes GroupList and the root object.
                answerInfoJson.deleteCharAt(answerInfoJson.length - 1)
                answerInfoJson.append("]}")
                // The inner JSON is URL-encoded as a whole, so its quotes cannot break the quoted
                // AnswerInfo string in the outer object.
                val answerInfo: String? = TextFormatUtil.urlEncode(answerInfoJson.toString())
                // temp is the percentage of correct blanks. For example, 2 of 3 gives about 66.67.
                // It is formatted by NumberFormatter and parsed back into a Float.
                val temp = rightCount * 1.0f / totalCount * 100f
                val rightRate = NumberFormatter.formatTwoDecimals(temp.toDouble()).toFloat()
                val sb = StringBuilder()
                sb.append("{")
                sb.append("\"AnswerCode\":\"" + answerCode + "\",")
                sb.append("\"QuestionCode\":\"" + qCode + "\",")
                sb.append("\"QuestionTitle\":\"" + qTitle + "\",")
                sb.append("\"BookCode\":\"" + bookCode + "\",")
                sb.append("\"PartID\":\"" + partID + "\",")
                // A null or empty SpecialID or QuestionType is written as an empty string, not as
                // null.
                if (!specialID.isNullOrEmpty()) {
                    sb.append("\"SpecialID\":\"$specialID\",")
                } else {
                    sb.append("\"SpecialID\":\"\",")
                }
                sb.append("\"Level\":\"" + level + "\",")
                sb.append("\"AnswerType\":\"" + answerType + "\",")
                if (!questionType.isNullOrEmpty()) {
                    sb.append("\"QuestionType\":\"" + questionType + "\",")
                } else {
                    sb.append("\"QuestionType\":\"\",")
                }
                // UserMark, DurationTime, Star and RightRate are written as unquoted numbers,
                // unlike the quoted fields before them.
                sb.append("\"UserMark\":" + userMark + ",")
                // durationTime is divided by 1000 with Long division, so 95800 gives 95. A null
                // value throws.
                sb.append("\"DurationTime\":" + ((durationTime ?: throw NullPointerException()) / 1000) + ",")
                sb.append("\"Star\":" + 0 + ",")
                sb.append("\"RightRate\":" + rightRate + ",")
                sb.append("\"AnswerInfo\":\"" + answerInfo + "\",")
                sb.append("\"AnswerDate\":\"" + answerDate + "\",")
                sb.append("\"Version\":\"4\"")
                sb.append("}")
                // Quoted nulls in the outer object, such as "BookCode":"null", become JSON null.
                // Nulls inside AnswerInfo are not touched, because URL-encoding has already turned
                // their quotes into escapes.
                val answerData = sb.toString().replace("\"null\"", "null")
                // A null or empty workID becomes an empty string, so the isEmpty check further
                // down leaves record.workId unset.
                var workID = if (workID.isNullOrEmpty()) "" else workID
                // The record stores the whole question model, serialized and URL-encoded,
                // separately from answerData.
                val strQuestion = TextFormatUtil.urlEncode(JsonUtils.toJson(questionPagerModel))
                val store = LocalRecordStore(AppUtils.getAppContext())
                val record = AnswerRecord()
                record.answerCode = answerCode
                record.userCode = ucode
                record.qCode = qCode
                record.answerSource = questionPagerModel?.title
                // Optional fields are copied only when present: bookCode when non-empty, and
                // partID and level when non-negative. partID goes into classCode, specialID into
                // schoolCode and level into unitName.
                if (!TextUtils.isEmpty(bookCode)) {
                    record.bookCode = bookCode
                }
                if (partID != null && partID >= 0) {
                    record.classCode = partID.toString()
                }
                if (!TextUtils.isEmpty(specialID)) {
                    record.schoolCode = specialID
                }
                if (level != null && level >= 0) {
                    record.unitName = level.toString()
                }
                record.answerInfo = strQuestion
                record.answerDate = answerDate
                record.timestamp = (durationTime ?: throw NullPointerException()) / 1000
                record.answerData = answerData
                record.mark = userMark.toString()
                // answerType and workType call toString on nullable values, so a null is stored as
                // the text null.
                record.answerType = answerType.toString()
                record.extraInfo = workType.toString()
                if (!TextUtils.isEmpty(questionType)) {
                    record.sourceName = questionType
                }
                record.rightRate = rightRate.toString()
                record.star = "0"
                // The record always gets errorCount 1 and star "0", which matches the Star value
                // of 0 in answerData.
                record.errorCount = 1
                if (!TextUtils.isEmpty(workID)) {
                    record.workId = workID
                }
                // The local save runs before answerData is returned, so showQuestions receives the
                // JSON only after the record is stored.
                store.saveAnswerDetail(record)
                answerData
            },
            object : BaseObserver<String>() {
                override fun onNext(t: String) {
                    super.onNext(t)
                    view?.showQuestions(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A failure reaching this observer produces a generic data error and a list
                    // refresh.
                    view?.onResult("数据错误")
                    view?.refreshList()
                }
            }
        )
    }
}
