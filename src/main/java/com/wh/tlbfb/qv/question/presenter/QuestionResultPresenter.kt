/*
 * Fetches a user's answer results from the server, turns them into a ResultData for a ResultView,
 * and builds answer-sheet summaries, pie-chart counts and a page position from a
 * QuestionPagerModel. Each network method checks connectivity, sends a request through service,
 * and parses the reply inside ObservableTask.create. The parsed BaseInfo then reaches a
 * BaseObserver, whose onNext URL-decodes the "AnswerInfo" field and hands it to the view.
 * organizationSheetData stores a result type on each QuestionBlank, and getChartPieData counts
 * those stored values. All methods share the presenter's view, service, token and successCode, and
 * every outcome reaches the view through a null-safe call.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.JsonUtils
import app.util.NetworkUtils
import app.util.TextFormatUtil
import app.util2.AnswerChecker
import app.exam.model.AnswerInfo
import app.exam.model.ChartPieData
import app.exam.model.QuestionBlank
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.exam.model.SheetSection
import homework.network.AnswerInfoRequest
import app.quiz.callback.ResultView
import app.util.NumberFormatter
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.tlbfb.qv.data.QTypeEntry
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.util.RequestErrorException

/**
 * Every result goes out through view?., so a result that arrives while no view is attached is
 * dropped with no error.
 */
class QuestionResultPresenter(context: AppCompatActivity) : BaseActivityPresenter<ResultView>(context) {

    /**
     * Nullable and mutable: if it is set to null, each request method passes its network check and
     * then sends nothing and calls back nothing.
     */
    var service: AnswerInfoRequest? = AnswerInfoRequest()

    // 后台获取答案信息
    fun getHomeworkAnswerInfo(ucode: String?, answerCode: String?, deviceToken: String?) {
        // The request is skipped offline, and the view gets this error text in its place.
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.onResult("请检查网络！")
            return
        }
        // Arguments go in the order token, answerCode, ucode, deviceToken, whatever the parameter
        // order of this method.
        service?.requestHomeWorkAnswerInfo(token, answerCode, ucode, deviceToken,
                object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // Only the raw string is read here; JSON parsing is done in the
                        // ObservableTask.create emitter just below, not inline in the HTTP
                        // callback.
                        val s = response?.body()!!
                        // The emitter sends exactly one parsed BaseInfo and then completes, so
                        // onNext runs at most once per response.
                        ObservableTask.create({ e ->
                            val info = JsonUtils.fromJson(s, BaseInfo::class.java) as BaseInfo
                            e.onNext(info)
                            e.onComplete()
                        }, object : BaseObserver<BaseInfo>() {
                            override fun onComplete() {
                                super.onComplete()
                            }

                            // Only a RequestErrorException with a non-null message is shown to the
                            // view; any other error goes no further than the base observer.
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                if (e is RequestErrorException){
                                    val message = e.message
                                    if (message != null){
                                        view?.onResult(message)
                                    }
                                }
                            }

                            override fun onNext(baseInfo: BaseInfo) {
                                super.onNext(baseInfo)
                                // A response whose code differs from successCode ends here with no
                                // call to the view at all.
                                if (successCode == baseInfo.code) {
                                    // The payload holds the results as a URL-encoded JSON string
                                    // under "AnswerInfo". It is decoded before being parsed as
                                    // ResultData.
                                    val stringMap = JsonUtils.parseStringMap(baseInfo.data)
                                    var data = stringMap["AnswerInfo"] as String?
                                    data = TextFormatUtil.urlDecode(data)
                                    val answerInfoData = JsonUtils.fromJson(data, ResultData::class.java)
                                    // The view gets both the parsed ResultData and the decoded
                                    // JSON text it came from.
                                    view?.showResult(answerInfoData, data)
                                }
                            }
                        })
                    }
                })
    }

    /**
     * Same request flow as getHomeworkAnswerInfo, but it calls requestAnswerInfo, adds a transport
     * error message, skips the successCode check and writes the decoded JSON to a log file.
     */
    fun getNetResultData(answerCode: String?, userCode: String?, deviceToken: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.onResult("请检查网络！")
            return
        }
        service?.requestAnswerInfo(token, answerCode, userCode, deviceToken, object : StringCallback() {
            // Reports a transport failure of the request itself, separate from the parsing errors
            // handled in the observer below.
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.onResult("网络不在状态！")
            }

            override fun onSuccess(response: Response<String>?) {
                val s = response?.body()!!
                ObservableTask.create({ e ->
                    val info = JsonUtils.fromJson(s, BaseInfo::class.java) as BaseInfo
                    e.onNext(info)
                    e.onComplete()
                }, object : BaseObserver<BaseInfo>() {
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is RequestErrorException){
                            val message = e.message
                            if (message != null){
                                view?.onResult(message)
                            }
                        }

                    }

                    override fun onNext(baseInfo: BaseInfo) {
                        super.onNext(baseInfo)
                        // No response code is checked here, so any BaseInfo whose data holds an
                        // "AnswerInfo" entry is shown.
                        var data = JsonUtils.parseStringMap(baseInfo.data)["AnswerInfo"] as String?
                        data = TextFormatUtil.urlDecode(data)
                        // Writes the decoded JSON before parsing, so the text is logged even if it
                        // then fails to parse as ResultData.
                        AppUtils.logToFile("newAnswerInfo.txt", data)
                        val answerInfoData = JsonUtils.fromJson(data, ResultData::class.java)
                        view?.showResult(answerInfoData, data)
                    }
                })
            }
        })
    }

    /**
     * Finds the page to show for the questionIndex-th blank of section sectionIndex, where blanks
     * are counted across that section's answers in slide, group, topic and question order.
     */
    fun getSheetPager(questionPagerModel: QuestionPagerModel?, sectionIndex: Int, questionIndex: Int) {
        ObservableTask.execute({
            // Pages are counted as they are passed. The value emitted is one less than the final
            // count.
            var pager = 0
            val sections = questionPagerModel?.sections
            if (sections != null) {
                sectionLoop@for ((sectionPosition, section) in sections.withIndex()) {
                    val slides = section.slides
                    // Each section other than the target adds its slide count minus one. Sections
                    // after the target count too, but only when the blank is never found.
                    if (sectionPosition != sectionIndex) {
                        if (slides != null) {
                            pager += slides.size - 1
                        }
                        continue
                    }
                    if (slides != null) {
                        // index counts answer blanks, not questions. It runs on across the slides
                        // of the target section and is never reset per slide.
                        var index = 0
                        for (slide in slides) {
                            val groupList = slide.groupList
                            if (groupList != null) {
                                for (group in groupList) {
                                    val topicList = group.topicList
                                    if (topicList != null) {
                                        for (topic in topicList) {
                                            val questionList = topic.questionList
                                            if (questionList != null) {
                                                for (questionBlank in questionList) {
                                                    val blankList = questionBlank.answers
                                                    if (blankList != null) {
                                                        for (blank in blankList) {
                                                            // Leaves every loop as soon as the wanted blank is
                                                            // reached, so the slide holding it does not get its
                                                            // pager++.
                                                            if (questionIndex == index) {
                                                                break@sectionLoop
                                                            }
                                                            index++
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Counted only for slides scanned in full. For example, with 3 slides
                            // before the target section and the blank second in its second slide,
                            // pager is 2+1=3 and the emitted page is 2.
                            pager++
                        }
                    }
                }
            }
            // This last expression is the emitted result. With no sections it is -1.
            pager - 1
        }, object : BaseObserver<Int>() {
            override fun onNext(t: Int) {
                super.onNext(t)
                view?.onPagerChanged(t)
            }

            // Any failure in the counting above reaches the view as this single generic error
            // text.
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("数据错误！")
            }
        })
    }

    /**
     * Pairs each topic of the paper with the answer topic at the same position, and each question
     * with the answer question at the same position. It yields one SheetSection per section,
     * holding one QuestionBlank per answer.
     */
    fun organizationSheetData(questionPagerModel: QuestionPagerModel?, answerInfo: String?) {
        ObservableTask.execute({
            // answerInfo arrives URL-encoded and is decoded before it is parsed as AnswerInfo.
            val answerInfoData = JsonUtils.fromJson(TextFormatUtil.urlDecode(answerInfo), AnswerInfo::class.java)
            val sectionResultsList = ArrayList<SheetSection>()
            val answerTopicList = answerInfoData?.topicList
            val sections = questionPagerModel?.sections
            // topicPos runs across all sections, not per section, so the answer topics must list
            // the paper's topics in the same overall order. An index past the end of that list
            // throws.
            var topicPos = 0
            // Incremented before use, so sections are numbered from 1 in the SheetSection.
            var sectionPos = 0
            sections?.forEach { section ->
                sectionPos++
                val slides = section.slides
                val questionBlankList = ArrayList<QuestionBlank>()
                // Collects the section's distinct type names joined with "、". For example, topics
                // of types A, B, A give "A、B", because a name already in the string is not added
                // again.
                var type = ""
                var rightScore = 0f
                slides?.forEach { slide ->
                    val groupList = slide.groupList
                    groupList?.forEach { group ->
                        val topicList = group.topicList
                        topicList?.forEach { topic ->
                            val answerTopic = answerTopicList?.get(topicPos)
                            val resultList = answerTopic?.questionList
                            topicPos++
                            val topicType = topic.type
                            val topicCode = topic.topicCode
                            val finalType = AnswerChecker.getTypeName(topicType)
                            if (finalType != null && finalType.isNotEmpty()) {
                                if (!type.contains(finalType)) {
                                    if (type.isEmpty()) {
                                        type = finalType!!
                                    } else {
                                        type += "、" + finalType
                                    }
                                }
                            }
                            val questionList = topic.questionList
                            if (questionList != null) {
                                // Pairs questions with answer questions by position inside the
                                // topic. It restarts at 0 for each topic.
                                var blankIndex = 0
                                for (questionBlank in questionList) {
                                    val questionCode = questionBlank.questionCode
                                    val answerBlank = resultList?.get(blankIndex)
                                    val resultCode = answerBlank?.questionCode
                                    val sortNum = answerBlank?.sortNum
                                    val signs = questionBlank.signs
                                    //填充具体的答案题目
                                    if (questionCode == resultCode) {
                                        // Reached only when the paper and answer question codes
                                        // match. A mismatched question adds no blanks but still
                                        // advances blankIndex, so later questions keep their
                                        // pairing.
                                        val answers = answerBlank?.answers
                                        if (answers != null){
                                            for ((index, e) in answers.withIndex()) {
                                                val answer = TextFormatUtil.urlDecode(e.content)
                                                val result = e.userContent
                                                // Full score of this answer blank, read from its
                                                // score field.
                                                val totalScore = e.score!!.toFloat()
                                                // Score earned on this blank: the full totalScore
                                                // when judged correct, otherwise 0.
                                                var rightS = 0f
                                                val checkResult = AnswerChecker.checkAnswer(answer, result)
                                                // A typed blank's card shows the judgement its score
                                                // is counted by; question-and-answer, read-aloud and
                                                // oral expression stay unjudged.
                                                val decimal = if (TTypeEntry.valueOf(topicType!!).qTypeEntry == QTypeEntry.blank) checkResult.type
                                                        else AnswerChecker.getResultType(topicType, answer, result)
                                                if (checkResult == ResultType.correct) {//如果答案正确
                                                    // Only answers judged correct add their full score.
                                                    rightScore += totalScore
                                                    rightS = totalScore
                                                }
                                                // The label is signs[index].flag when the question
                                                // has signs. It is "" when signs are fewer than the
                                                // answers (for example, a third answer with two
                                                // signs), and the question's sortNum when it has no
                                                // signs.
                                                var flag = if (signs != null && signs.isNotEmpty() && signs.size != 0) {
                                                    if (signs.size > index) {
                                                        val s = signs[index]
                                                        s.flag
                                                    } else ""
                                                } else questionBlank.sortNum

                                                // One card per answer blank, carrying its full
                                                // score, earned score and the judged type from
                                                // decimal that getChartPieData later counts.
                                                val questionBlank = QuestionBlank(
                                                        questionCode,
                                                        flag,
                                                        totalScore,
                                                        rightS,
                                                        decimal
                                                )
                                                questionBlankList.add(questionBlank)
                                            }
                                        }

                                    }
                                    // Advances for every paper question, matched or not, to keep
                                    // the positional pairing with resultList.
                                    blankIndex++
                                }
                            }

                        }
                    }
                }
                // rightScore is formatted with the "#.##" pattern and parsed back. For example,
                // 2.3333 becomes 2.33.
                val sectionResults = SheetSection(
                        sectionPos,
                        section.score,
                        NumberFormatter.format(rightScore.toDouble(), "#.##").toFloat(),
                        questionBlankList.size,
                        type,
                        questionBlankList)
                sectionResultsList.add(sectionResults)
            }
            // Holds one entry per section, in order. A section with no slides still appears, with
            // an empty list and a score of 0.
            sectionResultsList
        }, object : BaseObserver<List<SheetSection>>() {
            override fun onNext(t: List<SheetSection>) {
                super.onNext(t)
                view?.showSectionResults(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("数据处理错误！")
            }
        })
    }

    /**
     * 重做
     */
    fun resetAnswer(userCode: String?, workID: String?, deviceToken: String?) {
        // Asks the server to clear the user's answers for workID so the work can be done again.
        // The flow is the same as the other requests.
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.onResult("请检查网络！")
            return
        }
        service?.resetAnswer(token, workID, userCode, deviceToken, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                // A null body makes this !! throw inside the HTTP callback, before any observer is
                // set up.
                val s = response?.body()!!
                ObservableTask.create({ e ->
                    val info = JsonUtils.fromJson(s, BaseInfo::class.java) as BaseInfo
                    e.onNext(info)
                    e.onComplete()
                }, object : BaseObserver<BaseInfo>() {
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is RequestErrorException){
                            val message = e.message
                            if (message != null){
                                view?.onResult(message)
                            }
                        }

                    }

                    override fun onNext(baseInfo: BaseInfo) {
                        super.onNext(baseInfo)
                        // The reset is reported only for a response whose code equals successCode.
                        if (successCode == baseInfo.code) {
                            view?.onResultReset()
                        }
                    }
                })
            }
        })
    }

    /**
     * Rebuilds a ResultData from JSON text held by the caller instead of the server, so no network
     * check is made.
     */
    fun getLocalResultData(resultData: String?) {
        ObservableTask.execute({
            // The input is plain JSON and is parsed without the URL decoding used on server
            // replies.
            val data = JsonUtils.fromJson(resultData, ResultData::class.java)
            val rightRate = data.rightRate
            val userMark = data.userMark
            // Both rates are cut to at most two fraction digits by formatting and reparsing. For
            // example, 83.456 becomes 83.46.
            val rightRateF = NumberFormatter.format(rightRate.toDouble(), "#.##").toFloat()
            val userMarkF = NumberFormatter.format(userMark.toDouble(), "#.##").toFloat()
            data.rightRate = rightRateF
            data.userMark = userMarkF
            data
        }, object : BaseObserver<ResultData>() {
            override fun onNext(t: ResultData) {
                super.onNext(t)
                // The view gets the rounded object together with the original unrounded text.
                view?.showResult(t, resultData!!)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("解析数据失败！")
            }
        })
    }

    /**
     * Tallies every QuestionBlank built by organizationSheetData into correct, wrong and blank
     * counts for the pie chart.
     */
    fun getChartPieData(sheetSectionList: List<SheetSection>) {
        ObservableTask.execute({
            var resultRight = 0
            var resultWrong = 0
            var resultBlank = 0
            // Counts run over all sections together, so the chart covers the whole paper, not one
            // section.
            sheetSectionList.forEach { sectionResults ->
                val questionList = sectionResults.questionList
                questionList?.forEach {
                    val type = it.resultType
                    // Compares the stored type value against each ResultType's type. A blank whose
                    // value matches none of the three is not counted, so the totals can be fewer
                    // than the cards.
                    when (type) {
                        ResultType.correct.type -> resultRight++
                        ResultType.wrong.type -> resultWrong++
                        ResultType.blank.type -> resultBlank++
                    }
                }
            }
            // For example, blanks typed correct, wrong and correct give counts of 2, 1 and 0.
            ChartPieData(ValueState.NONULL, resultRight, resultWrong, resultBlank)
        }, object : BaseObserver<ChartPieData>() {
            override fun onNext(t: ChartPieData) {
                super.onNext(t)
                view?.showChartPie(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("图表数据处理错误！")
            }
        })
    }
}
