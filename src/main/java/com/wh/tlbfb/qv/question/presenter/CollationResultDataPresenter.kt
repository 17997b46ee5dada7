/*
 * Scores a finished question paper and saves the result as a local answer record that is then
 * handed to the view. All the work runs in the first lambda given to ObservableTask.execute, and
 * the record it returns is delivered to the observer's onNext. One walk over sections, slides,
 * groups, topics, questions and answers does two jobs at once. It hand-builds a TopicList JSON
 * string, and it adds to four counters. Those counters then give the mark, the right rate and the
 * star level in a second summary JSON, which is stored on the record together with the URL-encoded
 * paper.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.db.LocalRecordStore
import app.db.update.model.AnswerRecord
import app.ui.dialog.BaseActivityPresenter
import app.util.JsonUtils
import app.util.NumberFormatter
import app.util.TextFormatUtil
import app.util2.AnswerChecker
import app.exam.model.QuestionPagerModel
import app.quiz.callback.AnswerDataView
import app.common.util.rx.ObservableTask
import com.wh.tlbfb.qv.utils.ViewAnimHelper
import app.common.util.rx.BaseObserver
import app.util.AppUtils
import com.wh.tlbfb.qv.data.ResultType

class CollationResultDataPresenter(context: AppCompatActivity) : BaseActivityPresenter<AnswerDataView>(context) {
    /**
     * Every parameter is copied as given into the summary JSON and the record; a null one is
     * written as the text null.
     */
    fun organizationResultData(questionPagerModel: QuestionPagerModel?, ucode: String?, answerCode: String?, bookCode: String?,
                               bookCate: Int?, answerType: Int?, bookType: Int?, version: String?, workID: String?) {
        ObservableTask.execute(
                {
                    val qPCode = questionPagerModel?.qPCode
                    val title = questionPagerModel?.title
                    // Read once and reused as addtime, so the summary JSON and the record carry
                    // the same timestamp.
                    val answerDate = TextFormatUtil.nowDateTime()
                    val jsonData = StringBuilder()

                    // Values are interpolated without escaping unless they go through
                    // JsonUtils.escape, and a null becomes "null" in quotes. The replace further
                    // down never touches this string.
                    jsonData.append("{\"QPCode\":\"$qPCode\",")
                    jsonData.append("\"TopicList\":[")
                    // questionSize counts answer entries rather than questions, and hasRight
                    // counts the entries judged correct.
                    var hasRight = 0//回答正确数
                    var questionSize = 0//总题数
                    var mark = 0F//得分
                    var totalScore = 0F//总分

                    // The !! throws if the model or its sections are null. The other levels are
                    // skipped when null.
                    questionPagerModel?.sections!!.forEach { section ->
                        section.slides?.forEach { slide ->
                            slide.groupList?.forEach { group ->
                                group.topicList?.forEach { topic ->
                                    jsonData.append("{")
                                    // Numeric fields such as Type and SortNum are written as
                                    // quoted strings.
                                    jsonData.append("\"TopicCode\":\"${topic.topicCode}\",")
                                    jsonData.append("\"Type\":\"${topic.type}\",")
                                    jsonData.append("\"SpecialCateID\":\"${topic.specialCateID}\",")
                                    jsonData.append("\"SpecialItemID\":\"${topic.specialItemID}\",")
                                    jsonData.append("\"SortNum\":\"${topic.sortNum}\",")
                                    jsonData.append("\"QuestionList\":[")

                                    topic.questionList?.forEach { question ->
                                        jsonData.append("{")
                                        jsonData.append("\"QuestionCode\":\"${question.questionCode}\",")
                                        jsonData.append("\"QuestionType\":\"${question.questionType}\",")
                                        jsonData.append("\"SpecialCateID\":\"${question.specialCateID}\",")
                                        jsonData.append("\"SpecialCateName\":\"${question.specialCateName}\",")
                                        jsonData.append("\"SpecialItemID\":\"${question.specialItemID}\",")
                                        jsonData.append("\"SpecialItemName\":\"${question.specialItemName}\",")
                                        jsonData.append("\"SortNum\":\"${question.sortNum}\",")
                                        val answersValue = question.answers
                                        // totalScore adds the question-level score, while mark
                                        // adds the answer-level scores of correct answers. For a
                                        // 10-point question with two 5-point answers, both right,
                                        // the result is mark 10 and totalScore 10.
                                        val specialItemIDValue = question.score
                                        val score = specialItemIDValue?.toFloat()
                                        totalScore += score!!
                                        jsonData.append("\"Answers\":[")
                                        answersValue?.forEach { answer ->
                                            val thisCode = answer.content
                                            val userData = answer.userContent
                                            val answerScore = answer.score!!.toFloat()
                                            val optsort = answer.optSort!!.toFloat()
                                            questionSize++
                                            jsonData.append("{")
                                            jsonData.append("\"Type\":\"${answer.type}\",")
                                            jsonData.append("\"Sort\":\"${answer.sort}\",")
                                            jsonData.append("\"Score\":\"${answer.score}\",")
                                            jsonData.append("\"Optsort\":\"${answer.optSort}\",")
                                            // Only these three free-text fields are escaped,
                                            // because they can hold quotes or backslashes.
                                            jsonData.append("\"Content\":\"${JsonUtils.escape(thisCode)}\",")
                                            jsonData.append("\"Analysis\":\"${JsonUtils.escape(answer.analysis)}\",")
                                            jsonData.append("\"UserContent\":\"${JsonUtils.escape(userData)}\"")
                                            // Each element ends with a comma, and the last one is
                                            // trimmed after the loop.
                                            jsonData.append("},")
                                            // An answer adds to mark and hasRight only when the
                                            // checker's result type equals
                                            // ResultType.correct.type.
                                            val data = AnswerChecker.checkAnswer(thisCode, userData)
                                            if (data.type == ResultType.correct.type) {
                                                mark += answerScore
                                                hasRight++
                                            }
                                        }
                                        // Drops the trailing comma left by the last answer. If the
                                        // list was empty, the last character is '[', nothing is
                                        // removed, and the output is "Answers":[].
                                        if (jsonData.endsWith(",")) jsonData.deleteCharAt(jsonData.length - 1)
                                        jsonData.append("]")
                                        jsonData.append("},")
                                    }
                                    // Same trimming for the question list of this topic.
                                    if (jsonData.endsWith(",")) jsonData.deleteCharAt(jsonData.length - 1)
                                    jsonData.append("]")
                                    jsonData.append("},")
                                }
                            }
                        }
                    }
                    // Same trimming for the whole topic list before the object is closed.
                    if (jsonData.endsWith(",")) jsonData.deleteCharAt(jsonData.length - 1)
                    jsonData.append("]}")
                    val str = jsonData.toString()

                    // URL-encoding lets the nested JSON sit inside a quoted string value of
                    // AnswerInfo without breaking the outer object.
                    val encode = TextFormatUtil.urlEncode(str)
                    val addtime = answerDate
                    // Uses float division, so 3 right out of 4 gives 75.0. With no answers this is
                    // counted as 0.
                    var correctRate: Float = if (questionSize == 0) 0F else (hasRight * 1.0F / questionSize * 100F)
                    // Rounded to two decimals, for example 66.666… becomes 66.67.
                    correctRate = NumberFormatter.formatTwoDecimals(correctRate.toDouble()).toFloat()
                    // The star level comes from the score percentage. For example, 15 of 20 gives
                    // 75.0, which is passed to toStar. A totalScore of 0 gives 0 instead of
                    // dividing.
                    val startLevel = ViewAnimHelper.toStar(NumberFormatter.formatTwoDecimals((if (totalScore == 0F) 0F else 1.0F * mark / totalScore * 100).toDouble()).toFloat())
                    val jsonResult = StringBuilder()

                    jsonResult.append("{")
                    jsonResult.append("\"AnswerCode\":\"$answerCode\",")
                    jsonResult.append("\"QuestionCode\":\"$qPCode\",")
                    jsonResult.append("\"QuestionTitle\":\"${JsonUtils.escape(title)}\",")
                    jsonResult.append("\"BookCode\":\"$bookCode\",")
                    jsonResult.append("\"BookType\":\"$bookType\",")
                    jsonResult.append("\"BookCate\":\"$bookCate\",")
                    jsonResult.append("\"AnswerType\":\"$answerType\",")
                    // UserMark, Star and RightRate are written unquoted, as JSON numbers.
                    jsonResult.append("\"UserMark\":$mark,")
                    jsonResult.append("\"Star\":$startLevel,")
                    jsonResult.append("\"RightRate\":$correctRate,")
                    jsonResult.append("\"AnswerInfo\":\"$encode\",")
                    jsonResult.append("\"AnswerDate\":\"$addtime\",")
                    jsonResult.append("\"Version\":\"$version\"")
                    jsonResult.append("}")

                    val result = jsonResult.toString()
                    // Turns the quoted "null" produced by null parameters into JSON null, for
                    // example "BookCode":"null" becomes "BookCode":null.
                    val toString = result.replace("\"null\"", "null")
                    val questionPagerJson = JsonUtils.toJson(questionPagerModel)
                    // The record's answerInfo holds the whole serialized paper, not the TopicList
                    // string placed in the summary's AnswerInfo.
                    val questionPagerModelEncode = TextFormatUtil.urlEncode(questionPagerJson)
                    val built = LocalRecordStore(AppUtils.getAppContext())
                    val build = AnswerRecord()
                    build.answerCode = answerCode
                    build.userCode = ucode
                    build.qCode = qPCode
                    build.answerSource = questionPagerModel?.title
                    build.bookCode = bookCode
                    // String templates turn a null bookType or answerType into the text null.
                    build.bookType = "${bookType}"
                    build.answerInfo = questionPagerModelEncode
                    build.answerDate = addtime
                    build.answerData = toString
                    build.mark = "$mark"
                    build.answerType = "$answerType"
                    build.rightRate = "$correctRate"
                    build.star = "$startLevel"
                    build.version = version
                    build.errorCount = 1
                    build.workId = workID
                    // Saved synchronously inside the task, so the record is stored before it is
                    // emitted to onNext.
                    built.saveAnswer(build)
                    // The lambda's last expression is the value emitted to the observer.
                    build
                },
                object : BaseObserver<AnswerRecord>() {
                    override fun onNext(o: AnswerRecord) {
                        super.onNext(o)
                        view?.showAnswerData(o)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Any failure in the task reaches the view as a single fixed message.
                        view.onResult("组织数据错误！")
                    }
                }
        )
    }
}
