/*
 * Turns an answered QuestionPagerModel into a summary answer JSON, saves it as a local
 * AnswerRecord and hands that JSON to the view. The submit methods later take that same JSON back,
 * collect the user's recordings and upload everything through OralApi. organizationResultData
 * builds the JSON on an ObservableTask and delivers it through BaseObserver.onNext to
 * view.onLoadData. Both submit methods read the shared token field, so setToken must run before
 * them. After a server reply they report to the view, start ListenSpeakService on success and pass
 * the answer code to TeacherRecordUpdater.processAnswerErrors.
 */
package com.wh.listen.speak.test.presenter

import android.content.Context
import android.content.Intent
import app.answer.db.LocalRecordStore
import app.answer.db.TeacherRecordUpdater
import app.db.update.model.AnswerRecord
import app.network.OralApi
import app.config.speaktest.view.SpeakAnswerView
import app.util2.AnswerChecker
import app.exam.model.Section
import app.exam.model.AnswerInfo
import app.exam.model.Group
import app.exam.model.Question
import app.exam.model.QuestionPagerModel
import app.exam.model.QuestionResult
import app.exam.model.ReferenceAnswer
import app.exam.model.ResultData
import app.exam.model.Slide
import app.exam.model.Topic
import app.exam.model.TopicResult
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.mvp.presenter.base.AbstractPresenter
import app.util.AppUtils
import app.util.JsonUtils
import app.util.TextFormatUtil
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.listen.speak.test.ListenSpeakService

/**
 * Builds, stores and uploads the answers for the speaking test screen, and reports results to
 * SpeakAnswerView. The screens and the background scoring service (ListenSpeakService) each own one.
 */
class ListenSpeakAnswerPresenter(private val context: Context) : AbstractPresenter<SpeakAnswerView>() {
    /**
     * Compared with the code parsed from the server reply in both submit methods; only an exact
     * string match counts as a successful upload.
     */
    val successCode = "0000"
    /**
     * Passed as the first argument to every OralApi call; it stays empty until setToken is called.
     */
    private var token = ""

    fun getToken() = token

    /**
     * A null token is stored as an empty string, so getToken never returns null.
     */
    fun setToken(token: String?) {
        this.token = token ?: ""
    }
    /**
     * Nullable and public: if it is set to null, the submit methods skip the upload through ?. and
     * no view callback fires.
     */
    var model: OralApi? = OralApi()

    /**
     * Builds the JSON by string concatenation while walking sections, slides, groups, topics,
     * questions and answers in that order. Every object is appended with a trailing comma, and
     * that comma is removed just before its enclosing array is closed. Null slides, groups,
     * topics, questions or answers are skipped, which leaves an empty array.
     */
    fun organizationResultData(
        questionPagerModel: QuestionPagerModel?,
        ucode: String?,
        deviceToken: String?,
        answerCode: String?,
        bookCode: String?,
        bookCate: Int?,
        bookType: Int?,
        workID: String?,
        answerType: Int?,
        version: String?
    ) {
        // The lambda's last expression, the summary JSON string, becomes the task result.
        ObservableTask.execute({ //订正逻辑
            val qPCode = questionPagerModel?.qPCode
            val title = questionPagerModel?.title
            val answerDate: String = TextFormatUtil.nowDateTime()
            val correctB = StringBuilder()
            // Only Content, Analysis, Keyword and UserContent go through JsonUtils.escape, and
            // only ScoreDetail and OriginalText are URL-encoded; every other value is inserted
            // raw, and a null value prints as the text null.
            correctB.append("{\"QPCode\":\"" + qPCode + "\",")
            correctB.append("\"TopicList\":[")
            var inspectNum = 0
            var correctNum = 0

            // The !! throws if the model or its sections are null; the task then stops before
            // saving, so onLoadData is not called.
            for (eS: Section in questionPagerModel?.sections!!) {
                val slides = eS.slides
                if (slides != null) {
                    for (eSlide: Slide in slides) {
                        val groups = eSlide.groupList
                        if (groups != null) {
                            for (eGroup: Group in groups) {
                                val topics = eGroup.topicList
                                if (topics != null) {
                                    for (eTopic: Topic in topics) {
                                        correctB.append("{")
                                        correctB.append("\"TopicCode\":\"" + eTopic.topicCode + "\",")
                                        correctB.append("\"Type\":\"" + eTopic.type + "\",")
                                        correctB.append("\"SpecialCateID\":\"" + eTopic.specialCateID + "\",")
                                        correctB.append("\"SpecialItemID\":\"" + eTopic.specialItemID + "\",")
                                        correctB.append("\"SortNum\":\"" + eTopic.sortNum + "\",")
                                        correctB.append("\"QuestionList\":[")
                                        val questions = eTopic.questionList
                                        if (questions != null) {
                                            for (eQ: Question in questions) {
                                                val resultQScore = eQ.questionType
                                                //准备判卷
                                                correctB.append("{")
                                                correctB.append("\"QuestionCode\":\"" + eQ.questionCode + "\",")
                                                correctB.append("\"QuestionType\":\"" + eQ.questionType + "\",")
                                                correctB.append("\"SpecialCateID\":\"" + eQ.specialCateID + "\",")
                                                correctB.append("\"SpecialCateName\":\"" + eQ.specialCateName + "\",")
                                                correctB.append("\"SpecialItemID\":\"" + eQ.specialItemID + "\",")
                                                correctB.append("\"SpecialItemName\":\"" + eQ.specialItemName + "\",")
                                                correctB.append("\"SortNum\":\"" + eQ.sortNum + "\",")
                                                correctB.append("\"Score\":\"" + eQ.score + "\",")
                                                val answers = eQ.answers
                                                val qScoreStr = eQ.score
                                                // A score string such as "2.5" becomes 2.5f. A null
                                                // score stays null and the !! on the next lines
                                                // throws, and a non-numeric score throws from
                                                // toFloat; either way the whole task stops.
                                                val qSores = if (qScoreStr != null) qScoreStr.toFloat() else null
                                                val SQScoreStr = "sortNum：" + eQ.sortNum + ",Score:" + qSores
                                                val questionScore: Float = qSores!!
                                                correctB.append("\"Answers\":[")
                                                if (answers != null) {
                                                    for (eA in answers) {
                                                        val answerScore = 0f
                                                        val answerContent = eA.content
                                                        val userContent = eA.userContent
                                                        val scoreDetail = eA.scoreDetail
                                                        val fCode = eA.fCode
                                                        val referenceList = eA.referenceAnswer
                                                        // Counts answers, not questions: three questions
                                                        // with two answers each give inspectNum 6.
                                                        inspectNum = inspectNum + 1
                                                        correctB.append("{")
                                                        correctB.append("\"Type\":\"" + eA.type + "\",")
                                                        correctB.append("\"Sort\":\"" + eA.sort + "\",")
                                                        correctB.append("\"Score\":\"" + eA.score + "\",")
                                                        correctB.append("\"Optsort\":\"" + eA.optSort + "\",")
                                                        correctB.append("\"Content\":\"" + JsonUtils.escape(answerContent) + "\",")
                                                        correctB.append("\"Analysis\":\"" + JsonUtils.escape(eA.analysis) + "\",")
                                                        correctB.append("\"Keyword\":\"" + JsonUtils.escape(eA.keyWord) + "\",")
                                                        correctB.append("\"UserContent\":\"" + JsonUtils.escape(userContent) + "\",")
                                                        correctB.append("\"ScoreDetail\":\"" + scoreDetail?.let { TextFormatUtil.urlEncode(JsonUtils.toJson(it)) } + "\",")
                                                        correctB.append("\"FCode\":\"" + fCode + "\",")
                                                        // Each reference is appended as "{...},", so the
                                                        // comma after the last one is removed before "]"
                                                        // closes the array.
                                                        if (referenceList != null && referenceList.size > 0) {
                                                            correctB.append("\"ReferenceAnswer\":[")
                                                            for (eRe: ReferenceAnswer in referenceList) {
                                                                correctB.append("{")
                                                                correctB.append("\"Url\":\"" + eRe.url + "\",")
                                                                correctB.append(
                                                                    "\"OriginalText\":\"" + TextFormatUtil.urlEncode(
                                                                        eRe.originalText
                                                                    ) + "\""
                                                                )
                                                                correctB.append("},")
                                                            }
                                                            correctB.deleteCharAt(correctB.length - 1)
                                                            correctB.append("]")
                                                        } else {
                                                            // With no references, this removes the comma after
                                                            // the FCode field, so the answer object ends with
                                                            // "FCode":"x" before its "}".
                                                            correctB.deleteCharAt(correctB.length - 1)
                                                        }
                                                        correctB.append("},")
                                                        val sp = "sortNum：" + eA.optSort + ",Score:" + answerScore +
                                                                "，content:" + answerContent + ",userContent:" + userContent
                                                        // The result only affects correctNum, and only when
                                                        // its type equals ResultType.correct; score, rate
                                                        // and star in the record stay zero.
                                                        val userResault = AnswerChecker.checkAnswer(
                                                            answerContent,
                                                            userContent
                                                        )
                                                        if (userResault.type == ResultType.correct.type) {
                                                            correctNum = correctNum + 1
                                                            val smark = "sortNum：" + eA.optSort + ",Score:" + answerScore +
                                                                    ",mark:" + answerScore
                                                        }
                                                    }
                                                }
                                                // An empty answer list leaves "Answers":[ ending in
                                                // "[", so nothing is removed; otherwise the comma
                                                // after the last answer goes. For example
                                                // "[{a},{b}," becomes "[{a},{b}" before "]" is
                                                // appended.
                                                if (correctB.endsWith(",")) correctB.deleteCharAt(correctB.length - 1)
                                                correctB.append("]")
                                                correctB.append("},")
                                            }
                                        }
                                        // The same trailing-comma rule, applied here to the
                                        // QuestionList of the current topic.
                                        if (correctB.endsWith(",")) correctB.deleteCharAt(correctB.length - 1)
                                        correctB.append("]")
                                        correctB.append("},")
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Score, rate and star are fixed at zero here; the recordings are scored later by
            // ListenSpeakService.
            val answerScore = 0f
            val answerRate = 0f
            val recordStar = 0
            val smark = "questionCount:$inspectNum,rightCount:$correctNum"

            // Removes the comma after the last topic before TopicList and the root object are
            // closed.
            correctB.deleteCharAt(correctB.length - 1)
            // The topic tree is URL-encoded as a whole so it can sit inside the quoted AnswerInfo
            // string value of the summary JSON.
            val answerInfo = TextFormatUtil.urlEncode(correctB.append("]}").toString())
            val answerCodeB = "\"AnswerCode\":\"$answerCode\","
            val qPCodeB = "\"QuestionCode\":\"$qPCode\","
            val titleB = "\"QuestionTitle\":\"$title\","
            val bookCodeB = "\"BookCode\":\"$bookCode\","
            val bookTypeB = "\"BookType\":\"$bookType\","
            val bookCateB = "\"BookCate\":\"$bookCate\","
            val answerTypeB = "\"AnswerType\":\"$answerType\","
            // UserMark, Star and RightRate are written as bare numbers; all other fields are
            // quoted strings.
            val answerScoreB = "\"UserMark\":$answerScore,"
            val recordStarB = "\"Star\":$recordStar,"
            val answerRateB = "\"RightRate\":$answerRate,"
            val answerInfoB = "\"AnswerInfo\":\"$answerInfo\","
            val answerDateB = "\"AnswerDate\":\"$answerDate\","
            val versionB = "\"Version\":\"$version\""
            val str =
                "{" + answerCodeB + qPCodeB + titleB + bookCodeB + bookTypeB + bookCateB + answerTypeB + answerScoreB + recordStarB + answerRateB + answerInfoB + answerDateB + versionB + "}"
            // Turns every quoted "null" value into a JSON null literal; for example
            // "BookCode":"null" becomes "BookCode":null.
            val emptyStr = str.replace("\"null\"", "null")
            AppUtils.logToFile("logResult.txt", emptyStr)
            // answerInfo stores the whole serialized model, URL-encoded, while answerData stores
            // the summary JSON that is returned and later passed to the submit methods.
            val answerJson = TextFormatUtil.urlEncode(JsonUtils.toJson(questionPagerModel))
            val recordStore: LocalRecordStore = LocalRecordStore(AppUtils.getAppContext())
            val record: AnswerRecord = AnswerRecord()
            record.answerCode = answerCode
            record.userCode = ucode
            record.qCode = qPCode
            record.answerSource = questionPagerModel?.title
            record.bookCode = bookCode
            // A null bookType or answerType is stored as the text "null" through toString.
            record.bookType = bookType.toString()
            record.answerInfo = answerJson
            record.answerDate = answerDate
            record.answerData = emptyStr
            record.mark = answerScore.toString()
            record.answerType = answerType.toString()
            record.rightRate = answerRate.toString()
            record.star = recordStar.toString()
            record.version = version
            // Fixed counts: every record saved here gets 1 and 100, no matter what was answered.
            record.errorCount = 1
            record.wrongCount = 100
            record.workId = workID
            // Saving happens before the string is returned, so the local record exists before the
            // view receives the data.
            recordStore.saveAnswer(record)
            // This string is the task result, and it reaches onNext and then the view's
            // onLoadData.
            emptyStr
        }, object : BaseObserver<String>() {
            // Runs only after the task has saved the record and returned its JSON.
            override fun onNext(t: String) {
                super.onNext(t)
                view?.onLoadData(t)
            }
        })
    }

    /**
     * data must be the summary JSON from organizationResultData: AnswerInfo is URL-decoded and
     * parsed back into topic results. Only oralexpression and readingaloud topics contribute
     * recordings, keyed by fCode in a LinkedHashMap that keeps upload order. A repeated fCode
     * overwrites the earlier entry.
     */
    fun submitListenAnswer(
        ucode: String?, answerType: String?, deviceToken: String?,
        data: String?
    ) {
        val resultData = JsonUtils.fromJson(data, ResultData::class.java)
        val answerInfo = TextFormatUtil.urlDecode(resultData?.answerInfo)
        val answerWrapper = JsonUtils.fromJson(answerInfo, AnswerInfo::class.java)
        val namedAudios: MutableMap<String, String> = LinkedHashMap()
        val topicList = answerWrapper.topicList
        if (topicList != null) {
            for (tr: TopicResult in topicList) {
                val type = tr.type
                if (type != TTypeEntry.oralexpression.name && type != TTypeEntry.readingaloud.name
                ) continue  //只考虑口语表达和读单词等的录音

                val list = tr.questionList
                if (list != null) {
                    //遍历题目
                    for (qr: QuestionResult in list) {
                        val answers = qr.answers
                        answers.forEachIndexed { _, ar ->
                            val userContent = ar.userContent
                            // A null fCode becomes the key "null" through toString.
                            namedAudios[ar?.fCode.toString()] = userContent
                        }
                    }
                }
            }
        }
        val answerCode = resultData.answerCode
        // The !! on ucode, deviceToken, answerType and data throws before any request is sent if
        // one of them is null.
        model?.saveAnswer(
            token,
            ucode!!,
            deviceToken!!,
            answerType!!,
            data!!,
            namedAudios, (object : StringCallback() {
                // The view gets 0 when the request itself fails and 1 when the server replies with
                // another code.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.onSubmitError(0)
                }

                override fun onSuccess(response: Response<String>?) {
                    val resp: BaseInfo = JsonUtils.fromJson(
                        response?.body(),
                        BaseInfo::class.java
                    )
                    val code = resp.code
                    val msg = resp.msg
                    // Each list holds at most this one answer code. processAnswerErrors runs after
                    // any server reply, success or rejection, but not from onError.
                    val successCodes: MutableList<String> = ArrayList()
                    val errorCodes: MutableList<String> = ArrayList()
                    if (successCode == code) {
                        successCodes.add(answerCode)
                        view?.onSubmitSuccess()
                        // The recordings are scored in the background ("scores within 24 h").
                        context.startService(Intent(context, ListenSpeakService::class.java).putExtra("userId", ucode).putExtra("deviceToken", deviceToken))
                    } else {
                        errorCodes.add(answerCode)
                        view?.onSubmitError(1)
                    }
                    val updater: TeacherRecordUpdater = TeacherRecordUpdater(
                        AppUtils.getAppContext()
                    )
                    updater.processAnswerErrors(successCodes, errorCodes)
                }
            })
        )
    }

    /**
     * Works like submitListenAnswer, including the recording collection and the reply handling,
     * but uploads through submitHomework with workID instead of answerType.
     */
    fun submitWorkAnswer(ucode: String?, workID: String?, deviceToken: String?, data: String?) {
        val resultData = JsonUtils.fromJson(data, ResultData::class.java)
        val answerInfo = TextFormatUtil.urlDecode(resultData?.answerInfo)
        val answerWrapper = JsonUtils.fromJson(answerInfo, AnswerInfo::class.java)
        val namedAudios: MutableMap<String, String> = LinkedHashMap()
        val topicList = answerWrapper.topicList
        if (topicList != null) {
            for (tr: TopicResult in topicList) {
                val type = tr.type
                if (type != TTypeEntry.oralexpression.name && type != TTypeEntry.readingaloud.name
                ) continue  //只考虑口语表达和读单词等的录音

                val list = tr.questionList
                if (list != null) {
                    //遍历题目
                    for (qr: QuestionResult in list) {
                        val answers = qr.answers
                        answers.forEachIndexed { _, ar ->
                            val userContent = ar.userContent
                            namedAudios[ar?.fCode.toString()] = userContent
                        }
                    }
                }
            }
        }
        val answerCode = resultData.answerCode
        // Any null among ucode, workID, deviceToken and data makes the !! throw before the request
        // is sent.
        model?.submitHomework(
            token,
            ucode!!,
            workID!!,
            deviceToken!!,
            data!!,
            namedAudios, (object : StringCallback() {
                // The 0 here means a failed request, as in submitListenAnswer.
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    view?.onSubmitError(0)
                }

                override fun onSuccess(response: Response<String>?) {
                    val resp: BaseInfo = JsonUtils.fromJson(
                        response?.body(),
                        BaseInfo::class.java
                    )
                    val code = resp.code
                    val successCodes: MutableList<String> = ArrayList()
                    val errorCodes: MutableList<String> = ArrayList()
                    // Success reports to the view, starts background scoring and passes the answer
                    // code to the success list; any other code goes to the error list.
                    if (successCode == code) {
                        successCodes.add(answerCode)
                        view?.onSubmitSuccess()
                        // The recordings are scored in the background ("scores within 24 h").
                        context.startService(Intent(context, ListenSpeakService::class.java).putExtra("userId", ucode).putExtra("deviceToken", deviceToken))
                    } else {
                        errorCodes.add(answerCode)
                        view?.onSubmitError(1)
                    }
                    val updater: TeacherRecordUpdater = TeacherRecordUpdater(
                        AppUtils.getAppContext()
                    )
                    updater.processAnswerErrors(successCodes, errorCodes)
                }
            })
        )
    }
}
