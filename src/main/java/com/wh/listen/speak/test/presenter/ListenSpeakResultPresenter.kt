/*
 * Loads, reshapes and summarizes a student's listening-and-speaking answer results for a
 * ResultView. The three request methods first check connectivity. They then parse the raw response
 * body into a BaseInfo inside an ObservableTask, and on the success code they unwrap the
 * URL-encoded "AnswerInfo" entry of its data. The remaining methods run local computations on the
 * same task helper: mapping a section and blank index to a pager position, building per-section
 * answer sheets from the paper model plus the answer record, rounding a stored result, and
 * counting result types for a pie chart. Every outcome reaches the screen only through getView()?,
 * so a missing view silently drops it.
 */
package com.wh.listen.speak.test.presenter

import androidx.appcompat.app.AppCompatActivity
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.util.RequestErrorException
import app.ui.dialog.BaseActivityPresenter
import app.util.FileUtils
import app.util.JsonUtils
import app.util.NetworkUtils
import app.util.TextFormatUtil
import app.network.HomeworkApi
import app.util2.AnswerChecker
import app.exam.model.AnswerInfo
import app.exam.model.ChartPieData
import app.exam.model.QuestionBlank
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.exam.model.SheetSection
import app.quiz.callback.ResultView
import app.util.NumberFormatter
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver

/**
 * Bound to an activity through the base presenter; all view calls use safe calls, so results
 * arriving after the view is gone are ignored.
 */
class ListenSpeakResultPresenter(context: AppCompatActivity) :
    BaseActivityPresenter<ResultView>(context) {

    /**
     * Nullable and mutable: every request goes through client?., so if this is set to null, the
     * request methods do nothing after the network check passes.
     */
    var client: HomeworkApi? = HomeworkApi()

    /**
     * Fetches answer info for a homework and, on the success code, hands the decoded ResultData
     * and its raw JSON text to the view.
     */
    fun getHomeworkAnswerInfo(ucode: String?, answerCode: String?, deviceToken: String?) {
        // The connectivity check short-circuits before any request is made, so the view gets the
        // check-network message and no callback ever runs.
        if (!NetworkUtils.isNetworkAvailable()) {
            getView()?.onResult("请检查网络！")
            return
        }
        client?.fetchHomeworkAnswerInfo(
            token, answerCode, ucode, deviceToken,
            object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // The !! throws if either the response or its body is null.
                    val res = response?.body()!!
                    // Parsing happens inside the task's emitter block, and the single emitted
                    // BaseInfo is delivered to the observer below, followed by completion.
                    ObservableTask.create<BaseInfo>(
                        { emitter ->
                            val baseInfo = JsonUtils.fromJson(res, BaseInfo::class.java) as BaseInfo
                            emitter.onNext(baseInfo)
                            emitter.onComplete()
                        },
                        object : BaseObserver<BaseInfo>() {
                            override fun onComplete() {
                                super.onComplete()
                            }

                            override fun onError(throwable: Throwable) {
                                super.onError(throwable)
                                // Only RequestErrorException messages are shown; any other
                                // throwable is handled by the base observer alone.
                                if (throwable is RequestErrorException) {
                                    throwable.message?.let { getView()?.onResult(it) }
                                }
                            }

                            override fun onNext(o: BaseInfo) {
                                super.onNext(o)
                                if (successCode == o.code) {
                                    // The data field is read as a string map whose "AnswerInfo"
                                    // value is URL-encoded JSON; a missing key gives null before
                                    // decoding.
                                    val answerInfo = TextFormatUtil.urlDecode(
                                        JsonUtils.parseStringMap(o.data)["AnswerInfo"] as String?
                                    )
                                    val answerInfoBean =
                                        JsonUtils.fromJson(answerInfo, ResultData::class.java)
                                    // Both the parsed bean and the decoded string are passed, so
                                    // the view keeps the exact JSON that produced the bean.
                                    getView()?.showResult(
                                        answerInfoBean,
                                        answerInfo
                                    )
                                }
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Same request-and-unwrap flow as getHomeworkAnswerInfo against the oral answer endpoint. It
     * additionally reports transport errors and non-success codes, and stores the decoded JSON
     * locally.
     */
    fun getNetResultData(answerCode: String?, userCode: String?, deviceToken: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            getView()?.onResult("请检查网络！")
            return
        }
        client?.fetchOralAnswerData(
            token, answerCode, userCode, deviceToken,
            object : StringCallback() {
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // A transport-level failure shows a fixed network message; it does not go
                    // through the observer below.
                    getView()?.onResult("网络不在状态！")
                }

                override fun onSuccess(response: Response<String>?) {
                    val res = response?.body()!!
                    ObservableTask.create<BaseInfo>(
                        { emitter ->
                            val baseInfo = JsonUtils.fromJson(res, BaseInfo::class.java) as BaseInfo
                            emitter.onNext(baseInfo)
                            emitter.onComplete()
                        },
                        object : BaseObserver<BaseInfo>() {
                            override fun onComplete() {
                                super.onComplete()
                            }

                            override fun onError(throwable: Throwable) {
                                super.onError(throwable)
                                if (throwable is RequestErrorException) {
                                    throwable.message?.let { getView()?.onResult(it) }
                                }
                            }

                            override fun onNext(o: BaseInfo) {
                                super.onNext(o)
                                if (successCode == o.code) {
                                    val answerInfo = TextFormatUtil.urlDecode(
                                        JsonUtils.parseStringMap(o.data)["AnswerInfo"] as String?
                                    )
                                    // The decoded JSON is written to a local text file before
                                    // ResultData parsing, so the file exists even when that parse
                                    // then fails.
                                    FileUtils.saveTextFile("答题卡记录.txt", answerInfo)
                                    val answerInfoBean =
                                        JsonUtils.fromJson(answerInfo, ResultData::class.java)
                                    getView()?.showResult(
                                        answerInfoBean,
                                        answerInfo
                                    )
                                } else {
                                    // When the code is not the success code, the server-supplied
                                    // message is shown as is.
                                    getView()?.onResult(o.msg)
                                }
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Computes a pager position for the blank at questionIndex, counted across all answers in the
     * section at sectionIndex. Every other section contributes one page fewer than its slide
     * count, and the final value is reduced by one more. Example: section 0 has 3 slides; target
     * section 1 has slide 0 with 2 answers and slide 1 with 1 answer; questionIndex 2. The index
     * goes 0 → 2 → 3, the break fires in slide 1, and the method returns 2.
     */
    fun getSheetPager(questionPagerModel: QuestionPagerModel?, sectionIndex: Int, questionIndex: Int) {
        ObservableTask.execute<Int>(
            {
                // With null sections nothing is added, so the result is -1.
                var index = 0
                val sections = questionPagerModel?.sections
                if (sections != null) {
                    findRight@ for ((position, section) in sections.withIndex()) {
                        val slides = section.slides
                        // Sections after the target are also counted whenever questionIndex is
                        // never reached, because the labeled break is the only early exit.
                        if (position != sectionIndex) {
                            if (slides != null) {
                                index += slides.size - 1
                            }
                        } else if (slides != null) {
                            // questionLoop counts individual answers (blanks), not questions; a
                            // question with three answers advances it by three.
                            var questionLoop = 0
                            //获取当前页面应该定位题目的位置
                            for (slide in slides) {
                                val groups = slide.groupList
                                if (groups != null) {
                                    for (group in groups) {
                                        // Null lists at any level are skipped with continue, so
                                        // they contribute no blanks but the slide is still
                                        // counted.
                                        val topics = group.topicList ?: continue
                                        for (topic in topics) {
                                            val questions = topic.questionList ?: continue
                                            for (question in questions) {
                                                val answers = question.answers ?: continue
                                                for (answer in answers) {
                                                    if (questionIndex == questionLoop) {
                                                        // The break fires before this slide's index += 1, so
                                                        // the slide holding the match is not added.
                                                        break@findRight
                                                    }
                                                    questionLoop++
                                                }
                                            }
                                        }
                                    }
                                }
                                // Runs once for each fully scanned slide of the target section;
                                // only the slide containing the match is left out.
                                index += 1
                            }
                        }
                    }
                }
                index - 1
            },
            object : BaseObserver<Int>() {
                override fun onNext(o: Int) {
                    super.onNext(o)
                    getView()?.onPagerChanged(o)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    getView()?.onResult("数据错误！")
                }
            }
        )
    }

    /**
     * Same search as getSheetPager, but every other section adds its full slide count and nothing
     * is subtracted at the end. The result is therefore the zero-based position of the matching
     * slide across all sections. With the example from getSheetPager, the index goes 0 → 3 → 4,
     * and the method returns 4 (three slides before, plus slide 0 of the target).
     */
    fun getListenSpeakSheetPager(
        questionPagerModel: QuestionPagerModel?,
        sectionIndex: Int,
        questionIndex: Int
    ) {
        ObservableTask.execute<Int>(
            {
                // With null sections the result is 0.
                var index = 0
                val sections = questionPagerModel?.sections
                if (sections != null) {
                    findRight@ for ((position, section) in sections.withIndex()) {
                        val slides = section.slides
                        if (position != sectionIndex) {
                            if (slides != null) {
                                index += slides.size
                            }
                        } else if (slides != null) {
                            var questionLoop = 0
                            //定位题目所在的页面
                            for (slide in slides) {
                                val groups = slide.groupList
                                if (groups != null) {
                                    for (group in groups) {
                                        val topics = group.topicList ?: continue
                                        for (topic in topics) {
                                            val questions = topic.questionList ?: continue
                                            for (question in questions) {
                                                val answers = question.answers ?: continue
                                                for (answer in answers) {
                                                    if (questionIndex == questionLoop) {
                                                        break@findRight
                                                    }
                                                    questionLoop++
                                                }
                                            }
                                        }
                                    }
                                }
                                index += 1
                            }
                        }
                    }
                }
                index
            },
            object : BaseObserver<Int>() {
                override fun onNext(o: Int) {
                    super.onNext(o)
                    getView()?.onPagerChanged(o)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    getView()?.onResult("数据错误！")
                }
            }
        )
    }

    /**
     * Builds one SheetSection for each paper section by walking the paper model's topics and
     * pairing each, by position, with the answer record's topics. Each answer of a matching
     * question becomes a QuestionBlank with its display number, score, user mark and result type.
     */
    fun organizationSheetData(questionPagerModel: QuestionPagerModel?, answerInfo: String?) {
        ObservableTask.execute<List<SheetSection>>(
            {
                // answerInfo is URL-decoded before parsing, the same encoding as the "AnswerInfo"
                // value in the request methods.
                val answerInfoBean =
                    JsonUtils.fromJson(TextFormatUtil.urlDecode(answerInfo), AnswerInfo::class.java)
                //结果
                val result = ArrayList<SheetSection>()
                val topics = answerInfoBean?.topicList
                // sectionIndex is incremented before use, so section numbers in the output start
                // at 1.
                var sectionIndex = 0
                // topicIndex is never reset between sections, so the N-th paper topic in document
                // order is paired with the N-th answer-record topic. topics?.get throws if the
                // record has fewer topics.
                var topicIndex = 0
                questionPagerModel?.sections?.forEach { section ->
                    sectionIndex += 1
                    //统计分数
                    var scoreLoop = 0.0F
                    val questionList = ArrayList<QuestionBlank>()
                    //题型名称，用顿号连接
                    val wrongList = buildString {
                        section.slides?.forEach { slide ->
                            slide.groupList?.forEach {
                                it.topicList?.forEach { question0 ->
                                    val topic = topics?.get(topicIndex)
                                    val questionList0 = topic?.questionList
                                    val sort = question0.type
                                    val topicCode = question0.topicCode
                                    AnswerChecker.getTypeName(sort)?.let {
                                        if (it.isNotEmpty()) {
                                            // The contains check works on the whole joined text,
                                            // so a name that appears as a substring of one already
                                            // added is also skipped.
                                            if (!this.contains(it)) {
                                                if (isEmpty()) {
                                                    append(it)
                                                } else {
                                                    append("、${it}")
                                                }
                                            }
                                        }
                                    }
                                    //小题
                                    question0.questionList?.forEachIndexed { index1, question1 ->
                                        val questionCode = question1.questionCode
                                        // Sub-questions are paired by index with the record
                                        // topic's question list; a mismatch is caught only by the
                                        // questionCode comparison below.
                                        val questionCode0 = questionList0?.get(index1)
                                            ?.questionCode
                                        val sortNum =
                                            questionList0?.get(index1)?.sortNum

                                        val answers = question1.signs
                                        // userMark is taken from the record question; the !! below
                                        // throws when it is missing.
                                        val userMark =
                                            questionList0?.get(index1)?.userMark?.toFloat()
                                        // The mark is added to the section total before the code
                                        // check, so it counts even when the codes differ and no
                                        // blanks are emitted.
                                        scoreLoop += userMark!!

                                        // Only when the paper and record codes agree are the
                                        // record's answers turned into blanks.
                                        if (questionCode == questionCode0) {
                                            questionList0?.get(index1)?.answers?.forEachIndexed { index2, answer ->
                                                //答案
                                                val actAnswerStr = TextFormatUtil.urlDecode(answer.content)
                                                //保存的答案
                                                val userAnswerStr = answer.userContent
                                                //分数
                                                val score = answer.score?.toFloat()
                                                //答对答错
                                                val resultType =
                                                    AnswerChecker.getResultType(
                                                        sort!!,
                                                        actAnswerStr,
                                                        userAnswerStr
                                                    )

                                                // The display number is chosen in this order: the
                                                // paper question's own sortNum if it has no signs;
                                                // otherwise the sign at the same position, taking
                                                // its flag; otherwise the record question's sortNum.
                                                // Example: with two signs and index2 = 2, the record
                                                // sortNum is used.
                                                val showindex =
                                                    if (answers.isNullOrEmpty()) question1.sortNum else {
                                                        if (answers.size > index2) answers.getOrNull(
                                                            index2
                                                        )?.flag
                                                        else sortNum
                                                    }

                                                // The return value of checkAnswer is not used here;
                                                // resultType above is what gets stored.
                                                AnswerChecker.checkAnswer(
                                                    actAnswerStr,
                                                    userAnswerStr
                                                )

                                                // Every blank of a question carries that question's
                                                // whole userMark, not a per-blank share.
                                                questionList.add(
                                                    QuestionBlank(
                                                        questionCode,
                                                        showindex,
                                                        score,
                                                        userMark,
                                                        resultType
                                                    )
                                                )
                                            }
                                        }
                                    }
                                    // Advances once per paper topic, whether or not its
                                    // sub-questions matched.
                                    topicIndex += 1
                                }
                            }
                        }
                    }
                    //每个section的结果
                    result.add(
                        SheetSection(
                            sectionIndex,
                            section.score,
                            NumberFormatter.format(scoreLoop.toDouble(), "#.##").toFloat(),
                            questionList.size,
                            wrongList,
                            questionList
                        )
                    )
                }
                // The list holds one entry for each paper section, in model order, and is empty
                // when the model or its sections are null.
                return@execute result
            },
            object : BaseObserver<List<SheetSection>>() {
                override fun onNext(o: List<SheetSection>) {
                    super.onNext(o)
                    getView()?.showSectionResults(o)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    getView()?.onResult("数据处理错误！")
                }
            }
        )
    }

    /**
     * Asks the server to reset the answers for workID; on the success code the view is told to
     * reset, otherwise the server message is shown.
     */
    fun resetAnswer(userCode: String?, workID: String?, deviceToken: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            getView()?.onResult("请检查网络！")
            return
        }
        client?.resetAnswer(
            token, workID, userCode, deviceToken,
            object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val res = response?.body()!!
                    ObservableTask.create<BaseInfo>(
                        { emitter ->
                            val baseInfo = JsonUtils.fromJson(res, BaseInfo::class.java) as BaseInfo
                            emitter.onNext(baseInfo)
                            emitter.onComplete()
                        },
                        object : BaseObserver<BaseInfo>() {
                            override fun onComplete() {
                                super.onComplete()
                            }

                            override fun onError(throwable: Throwable) {
                                super.onError(throwable)
                                // As in the other requests, only RequestErrorException messages
                                // reach the view.
                                if (throwable is RequestErrorException) {
                                    throwable.message?.let { getView()?.onResult(it) }
                                }
                            }

                            override fun onNext(o: BaseInfo) {
                                super.onNext(o)
                                if (successCode == o.code) {
                                    getView()?.onResultReset()
                                } else {
                                    getView()?.onResult(o.msg)
                                }
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Parses a locally held ResultData JSON string and rounds its rate and mark before display,
     * without a network call.
     */
    fun getLocalResultData(resultData: String?) {
        ObservableTask.execute<ResultData>(
            {
                val resultDataBean = JsonUtils.fromJson(resultData, ResultData::class.java)
                //准确率
                val _rate = resultDataBean.rightRate
                val _score = resultDataBean.userMark
                // Each value is formatted with pattern "#.##" and parsed back to Float, leaving at
                // most two decimal places.
                val rate = NumberFormatter.format(_rate.toDouble(), "#.##").toFloat()
                val score = NumberFormatter.format(_score.toDouble(), "#.##").toFloat()
                // The rounded values overwrite the fields on the parsed bean, which is what the
                // view receives.
                resultDataBean.rightRate = rate
                resultDataBean.userMark = score
                return@execute resultDataBean
            },
            object : BaseObserver<ResultData>() {
                override fun onNext(o: ResultData) {
                    super.onNext(o)
                    // The original string, not a re-serialized bean, is passed along; the !!
                    // throws if it was null, although parsing would usually have failed earlier.
                    getView()?.showResult(o, resultData!!)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    getView()?.onResult("解析数据失败！")
                }
            }
        )
    }

    //按结果类型统计正确、错误、未答的数量
    fun getChartPieData(sheetSectionList: List<SheetSection>) {
        // Sums over every blank of every section; a single pass with three counters.
        ObservableTask.execute<ChartPieData>(
            {
                var rightLoop = 0
                var wrongLoop = 0
                var blankLoop = 0
                sheetSectionList.forEach {
                    it.questionList?.forEach {
                        // resultType is compared with the type values of the three ResultType
                        // entries; any other value is counted nowhere, so the three totals can add
                        // up to less than the number of blanks.
                        when (it.resultType) {
                            ResultType.correct.type -> {
                                rightLoop += 1
                            }
                            ResultType.wrong.type -> {
                                wrongLoop += 1
                            }
                            ResultType.blank.type -> {
                                blankLoop += 1
                            }
                        }
                    }
                }
                // The chart data is always marked NONULL, even when all three counts are zero.
                return@execute ChartPieData(ValueState.NONULL, rightLoop, wrongLoop, blankLoop)
            },
            object : BaseObserver<ChartPieData>() {
                override fun onNext(o: ChartPieData) {
                    super.onNext(o)
                    getView()?.showChartPie(o)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    getView()?.onResult("图表数据处理错误！")
                }
            }
        )
    }
}
