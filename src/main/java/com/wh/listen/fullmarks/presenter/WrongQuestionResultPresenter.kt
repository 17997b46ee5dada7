/*
 * Turns submitted exam data into what a ReportView shows: a parsed result with its rate and mark
 * rounded to two decimals, per-section answer sheet entries, pie chart counts, and a pager
 * position. Each method does its work in the first lambda of ObservableTask.execute and hands the
 * value to a BaseObserver. The observer's onNext forwards the value to the view, and its onError
 * shows a fixed message. getChartPieData counts the resultType values held in SheetSection lists
 * like the ones organizationSheetData builds. The sheet and pager methods walk the same section,
 * slide, group, topic and question tree of QuestionPagerModel.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util.JsonUtils
import app.util.TextFormatUtil
import app.util2.AnswerChecker
import app.exam.model.AnswerInfo
import app.exam.model.ChartPieData
import app.exam.model.QuestionBlank
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.exam.model.SheetSection
import app.util.NumberFormatter
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.listen.view.ReportView
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.ValueState

/**
 * Keeps no fields of its own, so each public method stands alone. Results reach the view only
 * through safe calls, so nothing is delivered while view is null.
 */
class WrongQuestionResultPresenter(context: AppCompatActivity) : BaseActivityPresenter<ReportView>(
    context
) {

    /**
     * 本地数据试题中解析提交试卷的返回结果
     *
     * @param resultData json字符串的结果
     */
    fun getLocalResultData(resultData: String?) {
        // If an exception thrown in this lambda reaches onError, the view shows the parse-failure
        // message.
        ObservableTask.execute({
            val resultDataBean = JsonUtils.fromJson(resultData, ResultData::class.java)
            val rightRate = resultDataBean.rightRate
            val userMark = resultDataBean.userMark
            // Rounds by formatting and parsing back, e.g. 0.8333 formats as "0.83" and becomes
            // 0.83f, while 2.0 formats as "2" and becomes 2.0f.
            val newRightRate = NumberFormatter.format(rightRate.toDouble(), "#.##").toFloat()
            val newUserMark = NumberFormatter.format(userMark.toDouble(), "#.##").toFloat()
            resultDataBean.rightRate = newRightRate
            resultDataBean.userMark = newUserMark
            resultDataBean
        }, object : BaseObserver<ResultData>() {
            override fun onNext(data: ResultData) {
                super.onNext(data)
                // The view gets both the rounded bean and the raw JSON string it was parsed from.
                view?.showResultReport(data, resultData!!)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("解析数据失败！")
            }
        })
    }

    /**
     * 整理答题卡数据
     *
     *
     * @param questionPagerModel 题用来遍历数据
     * @param answerInfo         做题结果用来查找数据
     */
    fun organizationSheetData(
        questionPagerModel: QuestionPagerModel?,
        answerInfo: String?
    ) {
        ObservableTask.execute({
            // The answer info arrives URL-encoded, so it is decoded before JSON parsing.
            val answerInfoBean =
                JsonUtils.fromJson(TextFormatUtil.urlDecode(answerInfo), AnswerInfo::class.java)
            val sheetSectionList = ArrayList<SheetSection>()

            // 试卷结果
            var resultList = answerInfoBean?.topicList?.toMutableList()
            // Results come from the top-level topicList, or, when that is empty, from every
            // group's topicList flattened in group order. The order matters because k below reads
            // this list by position.
            if (resultList == null || resultList.size == 0) {
                resultList = ArrayList()
                val groupTopicList = answerInfoBean.groupList
                for (groupTopic in groupTopicList) {
                    val topicList = groupTopic.topicList
                    resultList.addAll(topicList!!)
                }
            }
            resultList?.let {
                // serial is the 1-based section number. k is one running index over resultList
                // shared by all sections, so the n-th topic in the paper is paired with the n-th
                // result topic.
                var serial = 0
                var k = 0
                for (section in questionPagerModel?.sections ?: emptyList()) {
                    serial += 1

                    val slides = section.slides
                    val blankList = ArrayList<QuestionBlank>()

                    // 所有类型
                    var type = ""
                    slides?.forEach {
                        val groupTopics = it.groupList
                        groupTopics?.forEach {
                            val topics = it.topicList
                            topics?.forEach {
                                // resultList must hold at least as many topics as the paper walks.
                                // Otherwise get throws and the error ends in onError.
                                val topicResult = resultList?.get(k++)
                                val resultBlankList = topicResult?.questionList
                                val topicCode = it.type
                                it.topicCode
                                val normalize = AnswerChecker.getTypeName(topicCode)
                                // type collects the type names seen in this section, joined by
                                // '、'. For example, topics of types A, B, A give "A、B".
                                if (normalize != null && normalize.isNotEmpty() && !type.contains(
                                        normalize
                                    )
                                ) {
                                    type = if (type.isEmpty()) normalize else type + '、' + normalize
                                }
                                // i pairs each paper question with the result question at the same
                                // position. Entries are added only when their question codes
                                // match.
                                var i = 0
                                for (questionCode in it.questionList ?: emptyList()) {
                                    val topicResultCode = questionCode.questionCode
                                    val resultBlank = resultBlankList?.get(i)
                                    val resultBlankCode = resultBlank?.questionCode
                                    val resultBlankFlag = resultBlank?.sortNum
                                    val statuses = questionCode.signs
                                    if (topicResultCode == resultBlankCode) {
                                        // Each answer of a matched question adds one
                                        // QuestionBlank, so a question with three blanks adds
                                        // three entries.
                                        resultBlank?.answers?.forEachIndexed { index, userAnswer ->
                                            val urlAnswer = userAnswer.content
                                            val answer = TextFormatUtil.urlDecode(urlAnswer)
                                            val data = userAnswer.userContent
                                            val score = userAnswer.score?.toFloat()
                                            // The decoded correct answer and the user's content
                                            // decide the result type, which getChartPieData later
                                            // counts.
                                            val resultType = AnswerChecker.getResultType(topicCode!!, answer, data)
                                            AnswerChecker.checkAnswer(answer, data)
                                            // The flag is the status at this answer's index. If
                                            // the statuses are shorter, the result's sortNum is
                                            // used instead. If there are no statuses at all, the
                                            // question's own sortNum is used.
                                            val flag = if (!statuses.isNullOrEmpty()) {
                                                if (statuses.size > index) {
                                                    statuses[index].flag
                                                } else {
                                                    resultBlankFlag
                                                }
                                            } else {
                                                questionCode.sortNum
                                            }
                                            blankList.add(QuestionBlank(topicResultCode, flag,score,0f,resultType))
                                        }
                                    }
                                    i += 1
                                }
                            }
                        }
                    }

                    // The sheet score is 0 for every section. The section's own score is passed
                    // separately.
                    val sheetScore = NumberFormatter.format(0.0, "#.##").toFloat()

                    // The count passed is the number of answer entries, not the number of
                    // questions.
                    sheetSectionList.add(
                        SheetSection(
                            serial,
                            section.score,
                            sheetScore,
                            blankList.size,
                            type,
                            blankList
                        )
                    )
                }
            }
            // The list is empty when the model or its sections are null.
            sheetSectionList
        }, object : BaseObserver<List<SheetSection>>() {
            override fun onNext(data: List<SheetSection>) {
                super.onNext(data)
                view?.showSectionResults(data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("数据处理错误！")
            }
        })
    }

    /**
     * Counts entries across all sections by resultType. Types that match none of the three are
     * ignored. For example, correct, wrong, wrong and an unknown type give 1 right, 2 wrong and 0
     * blank.
     */
    fun getChartPieData(sheetSectionList: List<SheetSection>) {
        //统计正确的数量
        ObservableTask.execute({
            var rightCount = 0
            var wrongCount = 0
            var blankCount = 0
            for (sheetSection in sheetSectionList) {
                val questionList = sheetSection.questionList
                for (question in questionList ?: emptyList()) {
                    val resultType = question.resultType
                    if (resultType == ResultType.correct.type) {
                        rightCount += 1
                    } else if (resultType == ResultType.wrong.type) {
                        wrongCount += 1
                    } else if (resultType == ResultType.blank.type) {
                        blankCount += 1
                    }
                }
            }
            ChartPieData(ValueState.NONULL, rightCount, wrongCount, blankCount)
        }, object : BaseObserver<ChartPieData>() {
            override fun onNext(data: ChartPieData) {
                super.onNext(data)
                view?.showChart(data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("图表数据处理错误！")
            }
        })
    }

    // 根据数据计算位置
    fun getListenSpeakSheetPager(questionPagerModel: QuestionPagerModel?, sectionIndex: Int, questionIndex: Int) {

        // Finds a slide-level pager position. Each section before the target adds its slide count.
        // Inside the target section, each slide passed adds 1, and the walk stops at the slide
        // holding the answer whose running index equals questionIndex. Example: section 0 has 3
        // slides and sectionIndex is 1. In section 1, slide 0 has 3 answers and slide 1 has 2.
        // With questionIndex 4, answers 0 to 2 pass slide 0 and index 4 falls in slide 1, so the
        // result is 3 + 1 = 4.
        ObservableTask.execute({
            var uniquePosition = 0

            var sectionPos = 0
            var questionPos = 0
            val sections = questionPagerModel?.sections
            if (sections != null) {
                for (item in sections) {
                    sectionPos += 1

                    val slides = item.slides
                    // sectionIndex is 0-based while sectionPos is 1-based, hence the +1.
                    if (sectionPos != sectionIndex + 1) {
                        uniquePosition += slides?.size ?: 0
                        continue
                    }

                    for (slide in slides ?: emptyList()) {
                        val groupTopics = slide.groupList
                        groupTopics?.forEach {
                            val topics = it.topicList
                            topics?.forEach {
                                it.questionList?.forEach {
                                    val answers = it.answers
                                    answers?.forEach { answer ->
                                        if (questionIndex == questionPos) {
                                            // The labelled return leaves the whole execute lambda
                                            // from inside the inline forEach calls, so no further
                                            // counting happens.
                                            return@execute uniquePosition
                                        } else {
                                            // questionPos counts answers, not questions, across
                                            // the target section's slides.
                                            questionPos += 1
                                        }
                                    }
                                }
                            }
                        }

                        uniquePosition += 1
                    }
                }
            }
            // If questionIndex is never reached, this is the total slide count of all sections. It
            // is 0 when there are no sections.
            uniquePosition
        }, object : BaseObserver<Int>() {
            override fun onNext(data: Int) {
                super.onNext(data)
                // The position is passed unchanged to the view's pager.
                view?.showPager(data)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("数据错误！")
            }
        })
    }
}
