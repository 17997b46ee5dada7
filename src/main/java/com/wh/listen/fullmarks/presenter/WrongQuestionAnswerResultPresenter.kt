/*
 * Builds an answer-result JSON for a question paper, counts unanswered parts, and sends homework
 * or wrong-question-book submissions, reporting each outcome to the ResultView.
 * organizationResultData runs on an ObservableTask and walks the QuestionPagerModel tree:
 * sections, slides, groups, topics, questions, then answer parts. It grades each part with
 * AnswerChecker, writes the nested JSON by hand, and wraps it URL-encoded inside a summary object.
 * getNoAnswerQuestionCount walks the same tree. The two submit methods check the network first and
 * share one ErrorWorkApi; a homework success goes on to parseHomeworkData, which rebuilds the
 * report and passes the answer code to TeacherRecordUpdater.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.db.TeacherRecordUpdater
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.JsonUtils
import app.util.NetworkUtils
import app.util.NumberFormatter
import app.util.TextFormatUtil
import app.answer.remote.ErrorWorkApi
import app.listen.view.ResultView
import app.util2.AnswerChecker
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.listen.fullmarks.R
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.util.RequestErrorException

/**
 * Results and errors reach the screen only through view, which is used null-safely in all but one
 * place.
 */
class WrongQuestionAnswerResultPresenter(context: AppCompatActivity) :
    BaseActivityPresenter<ResultView>(context) {
    /**
     * Both submitHomeworkResult and submitBookResult send their requests through this one client.
     */
    private var requestModel = ErrorWorkApi()

    /**
     * 得到答题结果
     */
    fun organizationResultData(
        questionPagerModel: QuestionPagerModel?,
        answerCode: String?,
        bookCode: String?,
        questionType: String?,
        questionTypeName: String?,
        specialItemID: String?,
        durationTime: Long?
    ) {
        // The lambda returns the finished summary JSON, and the BaseObserver<String> below
        // receives it in onNext.
        ObservableTask.execute({
            val qPCode=questionPagerModel?.qPCode
            val qPTitle=questionPagerModel?.title
            // Ends up holding the URL-encoded JSON of the whole paper tree, not a per-question
            // value.
            var answerInfo = ""
            val time=TextFormatUtil.nowDateTime()
            val sb = StringBuilder()
            // Sums the scores of correct parts only; perCorrect and perTotal below are counted
            // over every answer part in the paper.
            var grade = 0.0f
            // Values are inserted without escaping, so a null qPCode is written as the quoted text
            // null.
            sb.append("{\"QPCode\":\"${qPCode}\",")
            sb.append("\"GroupList\":[")
            var perCorrect =0 //单题正确个数
            var perTotal = 0 //单题题目总数
            // The !! throws when the model or its sections are null. A null slides, group, topic,
            // question or answers list is skipped by ?.forEach. Each level opens an object and an
            // array, and the comma after its last child is trimmed once its loop ends.
            questionPagerModel?.sections!!.forEach{ section -> section.slides?.forEach {slides -> slides.groupList?.forEach{groupInfo ->
                //题组内容
                val groupTitleInfo=groupInfo.titleInfo
                with(sb) {
                    append("{")
                    append("\"GroupCode\":\"${groupInfo.groupCode}\",")
                    append("\"GroupType\":\"${groupInfo.groupType}\",")
                    append("\"SpecialItemID\":\"${groupInfo.specialItemID}\",")
                    append("\"SpecialItemName\":\"${groupInfo.specialItemName}\",")
                    append("\"TopicList\":[")
                }
                groupInfo.topicList?.forEach {topicInfo ->
                    topicInfo.run {
                        //题型
                        with(sb) {
                            append("{")
                            append("\"TopicCode\":\"${topicCode}\",")
                            append("\"Type\":\"${type}\",")
                            append("\"SpecialCateID\":\"${specialCateID}\",")
                            append("\"SpecialItemID\":\"${topicInfo.specialItemID}\",")
                            append("\"SortNum\":\"${sortNum}\",")
                            append("\"QuestionList\":[")
                        }
                        // This questionType shadows the method parameter of the same name only
                        // inside this loop; the summary further down still uses the parameter.
                        questionList?.forEach {questionInfo ->
                            val questionType = questionInfo.questionType
                            questionInfo.run {
                                //题目
                                with(sb) {
                                    append("{")
                                    append("\"QuestionCode\":\"${questionCode}\",")
                                    append("\"QuestionType\":\"${questionType}\",")
                                    append("\"SpecialCateID\":\"${specialCateID}\",")
                                    append("\"SpecialCateName\":\"${specialCateName}\",")
                                    append("\"SpecialItemID\":\"${questionInfo.specialItemID}\",")
                                    append("\"SpecialItemName\":\"${specialItemName}\",")
                                    append("\"SortNum\":\"${sortNum}\",")
                                    append("\"Score\":\"${score}\",")
                                }
                                val partList=answers
                                sb.append("\"Answers\":[")
                                partList?.forEach { partInfo ->
                                    val content = partInfo.content
                                    val userContent = partInfo.userContent
                                    val rd = partInfo.scoreDetail
                                    val fCode = partInfo.fCode
                                    val referenceAnswerList = partInfo.referenceAnswer
                                    // Counted for every part, whether answered or not, so blank
                                    // parts lower the right rate.
                                    perTotal++
                                    //part信息
                                    with(sb) {
                                        append("{")
                                        append("\"Type\":\"${partInfo.type}\",")
                                        append("\"Sort\":\"${partInfo.sort}\",")
                                        append("\"Score\":\"${partInfo.score}\",")
                                        append("\"Optsort\":\"${partInfo.optSort}\",")
                                        // Content, Analysis, Keyword and UserContent go through
                                        // JsonUtils.escape; the other part fields are written as
                                        // they are.
                                        append("\"Content\":\"${JsonUtils.escape(content)}\",")
                                        append("\"Analysis\":\"${JsonUtils.escape(partInfo.analysis)}\",")
                                        append("\"Keyword\":\"${JsonUtils.escape(partInfo.keyWord)}\",")
                                        append("\"UserContent\":\"${JsonUtils.escape(userContent)}\",")
                                        append("\"ScoreDetail\":\"$rd\",")
                                        append("\"FCode\":\"$fCode\",")
                                        // With references, the loop leaves a trailing "}," whose
                                        // comma is removed before "]". Without them, the comma
                                        // after FCode is removed so the part closes as
                                        // "...,"FCode":"x"}". Two references give [{...},{...}].
                                        if (referenceAnswerList != null && referenceAnswerList.size > 0) {

                                            append("\"ReferenceAnswer\":[")
                                            referenceAnswerList.forEach { item ->
                                                append("{")
                                                append("\"Url\":\"${item.url}\",")
                                                // OriginalText is URL-encoded rather than
                                                // JSON-escaped.
                                                append("\"OriginalText\":\"${TextFormatUtil.urlEncode(item.originalText)}\"")
                                                append("},")
                                            }
                                            deleteCharAt(this.length - 1)
                                            append("]")
                                        } else {
                                            deleteCharAt(this.length - 1)
                                        }
                                        // Every part ends with "},", and the comma after the last
                                        // one is trimmed after the loop.
                                        append("},")
                                    }

                                    //判断答案是否正确
                                    val checkValue=AnswerChecker.checkAnswer(content,userContent)
                                    // Only a check result of ResultType.correct adds to
                                    // perCorrect and the part's score to grade. Every other
                                    // result type counts as wrong.
                                    val mark = if(checkValue.type == ResultType.correct.type){
                                        ++perCorrect
                                        // A null part score adds nothing to grade.
                                        grade += partInfo.score?.toFloat() ?: 0f
                                        1f
                                    }else{
                                        0f
                                    }
                                }
                                // With no parts the builder ends with "[" rather than ",", so
                                // nothing is removed and the array stays empty. The same rule
                                // applies at the topic, group and root levels.
                                if (sb.endsWith(",")) sb.deleteCharAt(sb.length - 1)
                                sb.append("]")

                                //题目结束
                                sb.append("},")
                            }
                        }
                        if (sb.endsWith(",")) sb.deleteCharAt(sb.length - 1)
                        sb.append("]")

                        //题型结束
                        sb.append("},")
                    }
                }
                if (sb.endsWith(",")) sb.deleteCharAt(sb.length - 1)
                sb.append("]")

                //题组结束
                sb.append("},")
            }}}

            // After this trim the tree reads {"QPCode":"...","GroupList":[...]}.
            if (sb.endsWith(",")) sb.deleteCharAt(sb.length - 1)

            sb.append("]}")
            // Encoding the whole tree lets it sit in the outer JSON as one plain string value.
            answerInfo=TextFormatUtil.urlEncode(sb.toString())

            // 3 correct parts out of 4 gives 3 / 4 * 100 = 75.0, which NumberFormatter formats and
            // toFloat parses back.
            val rightRate = perCorrect * 1.0f / perTotal * 100
            val rightScale =
                NumberFormatter.formatDecimalString(rightRate.toDouble())
            val rightRateValue = rightScale.toFloat()
            // Fields such as QuestionCode, PartID and Level are always sent as empty strings.
            // UserMark, DurationTime, Star and RightRate are unquoted numbers.
            var result = "{"

            result += "\"AnswerCode\":\"$answerCode\","
            result += "\"QuestionCode\":\"\","
            result += "\"QuestionTitle\":\"\","
            result += "\"BookCode\":\"$bookCode\","
            result += "\"PartID\":\"\","
            result += "\"SpecialID\":\"\","
            result += "\"Level\":\"\","
            result += "\"AnswerType\":\"\","
            result += "\"QuestionType\":\"$questionType\","
            result += "\"QuestionTypeName\":\"$questionTypeName\","
            result += "\"SpecialItemID\":\"$specialItemID\","
            result += "\"UserMark\":${grade},"
            // The !! throws on a null durationTime. Long division drops the remainder, so 65400
            // becomes 65.
            result += "\"DurationTime\":${durationTime!! / 1000},"
            result += "\"Star\":${0},"
            result += "\"RightRate\":$rightRateValue,"
            result += "\"AnswerInfo\":\"${answerInfo}\","
            result += "\"AnswerDate\":\"$time\","
            result += "\"Version\":\"4\""
            result += "}"
            // A null parameter such as bookCode first appears as "BookCode":"null" and here
            // becomes "BookCode":null. AnswerInfo is not affected, because its quotes were
            // URL-encoded.
            result = result.replace("\"null\"", "null")
            result
        }, object : BaseObserver<String>() {
            override fun onNext(t: String) {
                super.onNext(t)
                // The view gets the complete summary string built above.
                view?.showResult(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showStatus("数据错误")
            }
        })
    }

    /**
     * 获取未作答的小题个数
     */
    fun getNoAnswerQuestionCount(questionPagerModel: QuestionPagerModel?) {
        ObservableTask
            .execute({
                // Counts answer parts, not questions: a question with three blank parts adds 3.
                var noQuestionCount=0
                questionPagerModel?.sections!!.forEach{ section -> section.slides?.forEach {slides -> slides.groupList?.forEach{groupInfo ->
                    groupInfo.topicList?.forEach {topicInfo ->
                        topicInfo.questionList?.forEach {questionInfo ->
                            questionInfo.answers?.forEach {partInfo ->
                                if (partInfo.userContent.isNullOrEmpty()) {
                                    noQuestionCount++
                                }
                            }
                        }
                    }
                }}}
                noQuestionCount
            }, object : BaseObserver<Int>() {
                // Unlike the other tasks in this class, this observer is given activity as a third
                // argument.
                override fun onNext(noQuestionCount: Int) {
                    super.onNext(noQuestionCount)
                    view?.showQuestionCount(noQuestionCount)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view.showStatus("试题数据错误！")
                }
            }, activity)
    }

    /**
     * 提交作业报告
     */
    fun submitHomeworkResult(workID: String?, data: String?, uCode: String?, deviceToken: String?) {
        // Without a network, the method shows a prompt and sends nothing.
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.showStatus(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
            return
        }

        // The HTTP callback only hands the raw body on; parsing happens inside
        // ObservableTask.create.
        requestModel?.saveWorkAnswer(token, workID, data, uCode, deviceToken, object : StringCallback() {
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.showStatus(AppUtils.getString(R.string.NoNetWorkPrompt))
            }

            override fun onSuccess(response: Response<String>?) {
                // A null response or body returns here with no status shown.
                val responseStr = response?.body() ?: return

                ObservableTask.create({
                    val baseInfo: BaseInfo? = JsonUtils.fromJson<BaseInfo>(responseStr, BaseInfo::class.java)

                    // If fromJson yields null, the cast to BaseInfo fails here instead of emitting
                    // a value.
                    it.onNext(baseInfo as BaseInfo)
                    it.onComplete()
                }, object : BaseObserver<BaseInfo>() {
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The exception's own message is shown only for a RequestErrorException;
                        // every other error shows the fixed text.
                        view?.showStatus((e as? RequestErrorException)?.message ?: "数据错误")

                    }

                    override fun onNext(baseInfo: BaseInfo) {
                        super.onNext(baseInfo)

                        // Only a code equal to successCode goes on to parseHomeworkData; any other
                        // code shows the server's msg.
                        if (successCode == baseInfo.code) {
                            val data = baseInfo.data
                            val msg = baseInfo.msg
                            parseHomeworkData(msg, data)
                        } else {
                            view?.showStatus(baseInfo.msg)
                        }
                    }
                })

            }
        })
    }

    /**
     * 错题本交卷
     */
    fun submitBookResult(bookCode: String?, data: String?, uCode: String?, deviceToken: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.showStatus(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
            return
        }

        // Unlike the homework path, this response is parsed directly in the callback, with no
        // ObservableTask.
        requestModel?.saveErrorAnswer(token, bookCode, data, uCode, deviceToken, object : StringCallback() {
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.showStatus(AppUtils.getString(R.string.NoNetWorkPrompt))
            }

            override fun onSuccess(response: Response<String>?) {
                val json = response?.body()
                val baseInfo = JsonUtils.fromJson<BaseInfo>(json, BaseInfo::class.java)

                if (successCode == baseInfo?.code) {
                    // A successful book submission passes an empty detail string, while the
                    // homework path passes the rebuilt report.
                    view?.showResultDetail("")
                } else {
                    view?.showStatus(baseInfo?.msg)
                }
            }
        })
    }

    /**
     * data must be a JSON object string. Its AnswerInfo is URL-decoded and parsed into ResultData,
     * given the user rank, and serialized again for the view.
     */
    private fun parseHomeworkData(msg: String, data: String) {
        ObservableTask.execute({
            val dataMap = JsonUtils.parseStringMap(data)
            val answerCode = dataMap["AnswerCode"] as String?
            val userRank = dataMap["UserRank"] as String?
            val realData = JsonUtils.fromJson<ResultData>(
                TextFormatUtil.urlDecode(dataMap["AnswerInfo"] as String?),
                ResultData::class.java
            )

            // The !! here and on answerCode throw when UserRank or AnswerCode is missing from the
            // response.
            realData.userRank = userRank!!
            val resultAnswer = JsonUtils.toJson(realData)

            // The success list holds only this answer code, and failAnswer stays empty.
            val successAnswer = ArrayList<String>()
            val failAnswer = ArrayList<String>()
            successAnswer.add(answerCode!!)
            // Runs on the same task as the parsing, so the view gets the report only after
            // processAnswerErrors returns.
            TeacherRecordUpdater(AppUtils.getAppContext()).processAnswerErrors(
                successAnswer, failAnswer
            )

            resultAnswer
        }, object : BaseObserver<String>() {
            override fun onNext(t: String) {
                super.onNext(t)
                view?.showResultDetail(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showStatus("数据库操作失败！")
            }
        })
    }
}
