/*
 * Loads a user's answer results, either from the course API or from a JSON string, and reshapes
 * them for a result screen that implements ResultView. The two network methods check connectivity
 * first and call CourseApi with the presenter's token. They then unwrap the response as BaseInfo,
 * take the URL-encoded "AnswerInfo" entry from its data, and hand both the parsed ResultData and
 * the decoded JSON to showResult. organizationSheetData walks a QuestionPagerModel beside a parsed
 * AnswerInfo to build per-section answer sheets, and getChartPieData counts outcomes in such a
 * list. The two pager methods turn a section index and an answer index into a page position, and
 * failures reach the view as short text through onResult.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.JsonUtils
import app.util.NetworkUtils
import app.util.TextFormatUtil
import app.answer.remote.CourseApi
import app.util2.AnswerChecker
import app.exam.model.AnswerInfo
import app.exam.model.QuestionResult
import app.exam.model.ChartPieData
import app.exam.model.QuestionBlank
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.exam.model.SheetSection
import app.exam.model.TopicResult
import app.quiz.callback.ResultView
import app.util.NumberFormatter
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.util.RequestErrorException

/**
 * Every result goes to the attached view through view?, so a call made while no view is attached
 * shows nothing.
 */
class FullMarksResultPresenter(context: AppCompatActivity) : BaseActivityPresenter<ResultView>(context) {
    /**
     * Shared by both network methods; because each call goes through answerModel?, a null value
     * turns those requests into no-ops after the connectivity check.
     */
    var answerModel: CourseApi? = CourseApi()


    /**
     * Fetches a homework answer record by answer code, user code and device token. Only a response
     * whose code equals successCode reaches showResult, and among observer errors only a
     * RequestErrorException carrying a message is shown.
     */
    fun getHomeworkAnswerInfo(ucode: String?, answerCode: String?, deviceToken: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.onResult("请检查网络！")
            return
        }
        answerModel?.fetchHomeworkAnswer(token, answerCode, ucode, deviceToken, object : StringCallback() {
            override fun onSuccess(response: Response<String?>?) {
                val body = response?.body()!!
                // The emitter sends one BaseInfo and then completes, so onNext runs at most once
                // per response.
                ObservableTask.create({ e ->
                    val info = JsonUtils.fromJson(body, BaseInfo::class.java) as BaseInfo
                    e.onNext(info)
                    e.onComplete()
                }, object : BaseObserver<Any>() {
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is RequestErrorException) {
                            e.message?.let { view?.onResult(it) }
                        }
                    }

                    override fun onNext(obj: Any) {
                        super.onNext(obj)
                        val info = obj as BaseInfo
                        if (successCode == info.code) {
                            // data is read as a string map; its "AnswerInfo" value is URL-decoded,
                            // and that same decoded JSON is passed to the view alongside the
                            // parsed ResultData.
                            val data = TextFormatUtil.urlDecode(JsonUtils.parseStringMap(info.data)["AnswerInfo"])
                            val resultData = JsonUtils.fromJson(data, ResultData::class.java)
                            view?.showResult(resultData, data)
                        }
                    }
                })
            }
        })
    }

    /**
     * Same flow as getHomeworkAnswerInfo against the answer-info endpoint, with the user code
     * placed before the answer code. Here, however, non-success codes show the server msg, the
     * decoded JSON is written to a log file, and request failures show a fixed message.
     */
    fun getNetResultData(answerCode: String?, userCode: String?, deviceToken: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.onResult("请检查网络！")
            return
        }
        answerModel?.fetchAnswerInfo(token, userCode, answerCode, deviceToken, object : StringCallback() {
            override fun onSuccess(response: Response<String?>?) {
                val body = response?.body()!!
                ObservableTask.create({ e ->
                    val info = JsonUtils.fromJson(body, BaseInfo::class.java) as BaseInfo
                    e.onNext(info)
                    e.onComplete()
                }, object : BaseObserver<Any>() {
                    override fun onComplete() {
                        super.onComplete()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (e is RequestErrorException) {
                            val message = e.message
                            if (message != null) {
                                view?.onResult(message)
                            }
                        }
                    }

                    override fun onNext(ms: Any) {
                        super.onNext(ms)
                        val info = ms as BaseInfo
                        // This parses AnswerInfo only when info.code equals successCode. Any
                        // other code shows the server's msg.
                        if (successCode != info.code) {
                            view?.onResult(info.msg)
                            return
                        }
                        val data = TextFormatUtil.urlDecode(JsonUtils.parseStringMap(info.data)["AnswerInfo"])

                        // The decoded answer-sheet JSON is logged before parsing, so the raw
                        // payload is kept even when the parse that follows fails.
                        AppUtils.logToFile("答题卡记录.txt", data)

                        val resultData = JsonUtils.fromJson(data, ResultData::class.java)
                        view?.showResult(resultData, data)
                    }
                })
            }

            // Handles request-level failures from the HTTP callback, a path separate from the
            // observer's error handling above.
            override fun onError(response: Response<String?>?) {
                super.onError(response)
                view?.onResult("网络不在状态！")
            }
        })
    }

    /**
     * Turns a section index and an answer index within that section into a page position for
     * onPagerChanged. i counts slides: each other section adds its slide count minus one, and
     * within the target section each slide that doesn't hold the wanted answer adds one.
     * answerIndex runs across all slides of the section. Example: sections with 3 and 2 slides,
     * sectionIndex 1, questionIndex 0 in its first slide: i is 2 after section 0, the break leaves
     * it at 2, and 1 is returned.
     */
    fun getSheetPager(questionPagerModel: QuestionPagerModel?, sectionIndex: Int, questionIndex: Int) {
        ObservableTask.execute({
            var i = 0
            val sections = questionPagerModel?.sections
            if (sections != null) {
                // 遍历
                sectionLoop@ for ((index, section) in sections.withIndex()) {
                    val groupList = section.slides
                    if (index != sectionIndex) {
                        if (groupList != null) i += groupList.size - 1
                        continue  // 过滤不需要查询的子项
                    }
                    if (groupList == null) continue
                    var answerIndex = 0
                    for (containerList in groupList) {
                        for (pagerList2 in containerList.groupList.orEmpty()) {
                            for (pagerList3 in pagerList2.topicList.orEmpty()) {
                                for (pagerList4 in pagerList3.questionList.orEmpty()) {
                                    for (ignored in pagerList4.answers.orEmpty()) {
                                        // The labelled break leaves every loop at once, so the
                                        // slide holding the wanted answer is not counted by the
                                        // i++ below.
                                        if (questionIndex == answerIndex) break@sectionLoop
                                        answerIndex++
                                    }
                                }
                            }
                        }
                        i++
                    }
                }
            }
            // One is subtracted after the loop; with no sections this gives -1, and if the index
            // is never found every slide visited has already been counted.
            i - 1
        }, object : BaseObserver<Int>() {
            // onNext forwards here, which runs the base onNext and then moves the view's pager.
            fun showPager(t: Int) {
                super.onNext(t)
                view?.onPagerChanged(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("数据错误！")
            }

            override fun onNext(obj: Int) {
                showPager(obj)
            }
        })
    }

    /**
     * Builds one SheetSection per pager section by pairing the pager's topics, in order, with the
     * result topics parsed from the URL-encoded answerInfo. Each answer of a matched question
     * becomes a QuestionBlank with a result type, and correct answers add their score to the
     * section total.
     */
    fun organizationSheetData(questionPagerModel: QuestionPagerModel?, answerInfo: String?) {
        ObservableTask.execute({
            val ansInfo = JsonUtils.fromJson(TextFormatUtil.urlDecode(answerInfo), AnswerInfo::class.java)
            val sheetSections: MutableList<SheetSection> = ArrayList()
            val topicList: MutableList<TopicResult> = ArrayList()
            val list = ansInfo?.topicList
            // Result topics come from the top-level topicList when it has entries; otherwise every
            // group's topicList is joined in order, and each group's list is required to be
            // non-null.
            if (list != null && list.size != 0) {
                topicList.addAll(list)
            } else {
                for (groupResult in ansInfo.groupList) {
                    topicList.addAll(groupResult.topicList!!)
                }
            }
            // sectionI is raised before use, so section numbers start at 1. topicI is never reset,
            // so the n-th topic of the whole pager, across sections, reads the n-th result topic.
            var sectionI = 0
            var topicI = 0
            // 遍历
            for (mSection in questionPagerModel?.sections ?: return@execute sheetSections) {
                sectionI++
                val mSlides = mSection.slides
                val mQuestionBlanks: MutableList<QuestionBlank> = ArrayList()
                var qTypeName = ""
                var mSectionScore = 0f
                if (mSlides != null) {
                    for (mSlide in mSlides) {
                        for (mGroup in mSlide.groupList ?: continue) {
                            for (mTopic in mGroup.topicList ?: continue) {
                                val topicResult = topicList[topicI]
                                val mQuestionResultList = topicResult.questionList

                                val qType = mTopic.type
                                val qSubType = mTopic.topicCode

                                // Type names are joined with 、 and skipped when already contained
                                // as text, so names A, B, A in turn give "A、B".
                                val normalize = AnswerChecker.getTypeName(qType)
                                if (!normalize.isNullOrEmpty() && !qTypeName.contains(normalize)) {
                                    qTypeName = if (qTypeName.isEmpty()) normalize else "${qTypeName}、${normalize}"
                                }

                                var questionI = 0
                                for (mQuestion in mTopic.questionList.orEmpty()) {
                                    // 子题 上下题顺序查找
                                    val questionCode = mQuestion.questionCode
                                    // Questions are paired with result questions by position
                                    // inside the topic, and questionI advances whether or not the
                                    // codes match.
                                    val mQuestionResult = mQuestionResultList?.get(questionI++)
                                    val correctCode2 = mQuestionResult?.questionCode
                                    val sortNum2 = mQuestionResult?.sortNum

                                    var answerResult: QuestionResult? = null
                                    val signs = mQuestion.signs

                                    // A positional pair is used only when the question codes
                                    // agree; otherwise answerResult stays null and the question
                                    // adds no blanks.
                                    if (questionCode == correctCode2) {
                                        answerResult = mQuestionResult
                                    }

                                    answerResult?.answers?.forEachIndexed { answerI, answerItem ->
                                        val correctAns = TextFormatUtil.urlDecode(answerItem.content)
                                        val ansResult = answerItem.userContent
                                        val score = answerItem.score.toFloat()
                                        AnswerChecker.getResultType(qType!!, correctAns, ansResult)
                                        val resultType: Int
                                        // For this type nothing is scored: an empty user answer is
                                        // blank and anything else is unjudgeable.
                                        if (qType == TTypeEntry.longtopic_askanswer_blank.name) { // 问答题【问答题特殊，只判空，不判对错】
                                            resultType =
                                                if (ansResult.isNullOrEmpty()) ResultType.blank.type // [未作答]
                                                else ResultType.unjudgeable.type
                                        } else {    // 其他类型
                                            resultType = AnswerChecker.checkAnswer(correctAns, ansResult).type
                                            if (resultType == ResultType.correct.type) mSectionScore += score
                                        }
                                        // With signs, a blank takes the flag at the same answer
                                        // index, or the result question's sortNum once answerI
                                        // passes the end of signs (signs of size 2, answerI 2
                                        // gives sortNum2). Without signs, it takes the pager
                                        // question's own sortNum.
                                        val sortNum = if (!signs.isNullOrEmpty()) {
                                            if (signs.size > answerI) signs[answerI].flag else sortNum2
                                        } else {
                                            mQuestion.sortNum
                                        }
                                        mQuestionBlanks.add(QuestionBlank(questionCode, sortNum, score, 0f, resultType))
                                    }

                                }
                                topicI++
                            }
                        }
                    }
                }

                // The earned score is formatted with the pattern "#.##" and read back as a float,
                // and the count passed is the number of answers added, not of questions.
                sheetSections.add(SheetSection(
                    sectionI,
                    mSection.score,
                    NumberFormatter.format(mSectionScore.toDouble(), "#.##").toFloat(), // 答对得分汇总
                    mQuestionBlanks.size,   // 子题目数量
                    qTypeName,
                    mQuestionBlanks
                ))
            }
            sheetSections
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
     * 界面进入此页 选中指定页面
     * @param questionPagerModel
     * @param sectionIndex
     * @param questionIndex
     */
    fun getListenSpeakSheetPager(questionPagerModel: QuestionPagerModel?, sectionIndex: Int, questionIndex: Int) {
        // Counts like getSheetPager, but each other section adds its full slide count and i is
        // returned unchanged as soon as the answer is found. With the same example (3 and 2
        // slides, section 1, first answer in its first slide), i is 3 and 3 is returned; with no
        // sections the result is 0.
        ObservableTask.execute({
            var i = 0
            val sections = questionPagerModel?.sections
            if (sections != null) {
                // 遍历
                for ((index, section) in sections.withIndex()) {
                    val groupList = section.slides
                    if (index != sectionIndex) {
                        if (groupList != null) i += groupList.size
                        continue  // 过滤不需要查询的子项
                    }
                    if (groupList == null) continue
                    var answerIndex = 0
                    for (containerList in groupList) {
                        for (pagerList2 in containerList.groupList.orEmpty()) {
                            for (pagerList3 in pagerList2.topicList.orEmpty()) {
                                for (pagerList4 in pagerList3.questionList.orEmpty()) {
                                    for (ignored in pagerList4.answers.orEmpty()) {
                                        if (questionIndex == answerIndex) return@execute i
                                        answerIndex++
                                    }
                                }
                            }
                        }
                        i++
                    }
                }
            }
            // Reached only when the answer isn't found, after the target section's slides and any
            // later sections have been counted.
            i
        }, object : BaseObserver<Int>() {
            fun showPager(t: Int) {
                super.onNext(t)
                view?.onPagerChanged(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("数据错误！")
            }

            override fun onNext(obj: Int) {
                showPager(obj)
            }
        })
    }

    /**
     * Parses locally stored result JSON, formats rightRate and userMark with "#.##", reads them
     * back as floats, and stores them on the parsed object before it goes to the view.
     */
    fun getLocalResultData(json: String?) {
        ObservableTask.execute({
            val resultData = JsonUtils.fromJson(json, ResultData::class.java)
            val rightRate = NumberFormatter.format(resultData.rightRate.toDouble(), "#.##").toFloat()
            val userMark = NumberFormatter.format(resultData.userMark.toDouble(), "#.##").toFloat()
            resultData.rightRate = rightRate
            resultData.userMark = userMark
            resultData
        }, object : BaseObserver<ResultData>() {
            override fun onNext(t: ResultData) {
                super.onNext(t)
                // The view receives the original string, not one rebuilt from the formatted
                // values.
                view?.showResult(t, json!!)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("解析数据失败！")
            }
        })
    }

    /**
     * Tallies the blanks of all sections into correct, wrong and blank counts; unjudgeable and any
     * other result type land in none of them, and sections with a null questionList are skipped.
     * Example: correct, wrong, unjudgeable, blank gives 1, 1 and 1.
     */
    fun getChartPieData(sheetSectionList: List<SheetSection>) {
        ObservableTask.execute({
            var correctCount = 0
            var incorrectCount = 0
            var blankCount = 0
            for (mSection in sheetSectionList) {
                for (mBlank in mSection.questionList ?: continue) {
                    val resultType = mBlank.resultType
                    if (resultType == ResultType.correct.type) correctCount++
                    else if (resultType == ResultType.wrong.type) incorrectCount++
                    else if (resultType == ResultType.blank.type) blankCount++
                }
            }
            // The state is NONULL here even when every count is zero.
            ChartPieData(ValueState.NONULL, correctCount, incorrectCount, blankCount)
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
