/*
 * Copies a user's saved answers from a serialized result back onto a question pager model so a
 * finished paper can be reviewed, then hands the model to the view. Both methods parse the result
 * JSON, URL-decode and parse its answer info, and walk the model's sections, slides, groups,
 * topics, questions and answers in nested order. They match result entries purely by position, not
 * by code. The model is changed in place inside an ObservableTask, and the Boolean the task
 * returns only triggers onNext, which shows that same model.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util.JsonUtils
import app.util.TextFormatUtil
import app.quiz.callback.QuestionPagerView
import app.exam.model.AnswerInfo
import app.exam.model.AnswerResult
import app.exam.model.GroupResult
import app.exam.model.QuestionPagerModel
import app.exam.model.QuestionResult
import app.exam.model.ResultData
import app.exam.model.TopicResult
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.wh.tlbfb.qv.data.CommonDataBean

class OrganizingResultDataPresenter(context: AppCompatActivity) : BaseActivityPresenter<QuestionPagerView>(context) {

    /**
     * Result lists must line up in order and count with the model: a topic, question or answer
     * with no entry at the same position in the result makes the indexed get calls throw.
     */
    fun getReviewCommonQuestionData(questionPagerModel: QuestionPagerModel?,
                                    commonDataBeanList: List<CommonDataBean>?, resultData: String?) {
        ObservableTask.execute({
            val resultData = JsonUtils.fromJson(resultData, ResultData::class.java)
            // 单元列表
            val sections = questionPagerModel?.sections
            val answerInfo = JsonUtils.fromJson(TextFormatUtil.urlDecode(resultData?.answerInfo), AnswerInfo::class.java)
            // 组合列表
            val groupResultList = answerInfo.groupList
            // 考题列表
            val topicList = answerInfo.topicList
            // Indexes the beans by question code; with duplicate codes the later bean wins, and a
            // bean with a null code throws at the !! before any answers are copied.
            val dataMap = HashMap<String, CommonDataBean>()
            commonDataBeanList?.forEach { dataMap[it.questionCode!!] = it }
            if (sections != null) {
                // groupIndex counts groups across all sections and slides, and topicIndex counts
                // topics across all groups, so both are flat positions into the result's own
                // lists. With two groups of three topics, the fifth topic is topicList[4], or else
                // the second entry of groupList[1].topicList.
                var groupIndex = 0
                var topicIndex = 0
                for (section in sections) {
                    section.slides?.forEach { slide ->
                        slide.groupList?.forEach { group ->
                            var groupResult: GroupResult? = null
                            if (groupResultList != null) {
                                groupResult = groupResultList[groupIndex]
                            }
                            var topicResult: TopicResult? = null
                            var topicResultList: List<QuestionResult>? = null
                            group.topicList?.forEachIndexed { index, topic ->
                                topicResult = null
                                // A non-empty flat topic list takes priority; only otherwise is
                                // the topic looked up inside its group result by its position
                                // within that group.
                                if (topicList != null && topicList.isNotEmpty()) {
                                    topicResult = topicList[topicIndex]
                                } else if (groupResult != null) {
                                    topicResult = groupResult.topicList?.get(index)
                                }
                                // With no topic result this is null, so every answer in the topic
                                // gets a null answer result and its userContent is set to null.
                                topicResultList = topicResult?.questionList
                                var questionResult: QuestionResult? = null
                                topic.questionList?.forEachIndexed { index, question ->
                                    // 设置选项内容
                                    questionResult = topicResultList?.get(index)
                                    var answerResultList: List<AnswerResult>? = null
                                    if (questionResult != null) {
                                        answerResultList = questionResult!!.answers
                                    }
                                    // Set whether or not a result was found; a question whose code
                                    // has no bean gets null.
                                    question.commonDataBean = dataMap[question.questionCode]
                                    question.answers?.forEachIndexed { index, answer ->
                                        var answerResult: AnswerResult? = null
                                        if (answerResultList != null) {
                                            answerResult = answerResultList[index]
                                        }
                                        answer.userContent = answerResult?.userContent
                                    }
                                }
                                // Advanced even when the flat list is unused, so it always equals
                                // the number of topics already visited.
                                topicIndex++
                            }

                            groupIndex++
                        }
                    }
                }
            }

            // Only a completion signal; the results live in the mutated model.
            true
        }, object : BaseObserver<Boolean>() {
            override fun onNext(t: Boolean) {
                super.onNext(t)
                view?.showQuestionPager(questionPagerModel!!)
            }
        })
    }

    fun getReviewQuestionData(questionPagerModel: QuestionPagerModel?, resultData: String?) {
        ObservableTask.execute({
            // Unlike the common variant, the lookups below are unguarded: the topic, question and
            // answer result lists must all be present and at least as long as the model's.
            val resultData = JsonUtils.fromJson(resultData, ResultData::class.java)
            // 单元列表
            val sections = questionPagerModel?.sections
            val answerInfo = JsonUtils.fromJson(TextFormatUtil.urlDecode(resultData.answerInfo), AnswerInfo::class.java)
            // 题型列表
            val allTopicResults = ArrayList<TopicResult>()
            // 考题列表
            val topicList = answerInfo.topicList
            // Builds one flat topic list, so pTopicIndex can address both result shapes the same
            // way. It uses the result's own topic list when non-empty, otherwise every group
            // result's topics joined in group order; for groups A with 2 topics and B with 3, B's
            // first topic lands at index 2.
            if (topicList == null || topicList.size == 0) {
                // 组合列表
                val groupList = answerInfo.groupList
                for (groupResult in groupList) {
                    allTopicResults.addAll(groupResult.topicList!!)
                }
            } else {
                allTopicResults.addAll(topicList)
            }
            if (sections != null) {
                var pTopicIndex = 0
                for (section in sections) {
                    section.slides?.forEach { slide ->
                        slide.groupList?.forEach { group ->
                            group.topicList?.forEachIndexed { index, topic ->
                                val topicResult = allTopicResults[pTopicIndex]

                                val questionResultList = topicResult.questionList
                                topic.questionList?.forEachIndexed { index, question ->
                                    val questionResult = questionResultList[index]

                                    val answerResultList = questionResult.answers
                                    // Copies the mark onto the question, then the user content and
                                    // score detail onto each answer by matching position.
                                    question.userMark = questionResult.userMark
                                    question.answers?.forEachIndexed { index, answer ->
                                        val answerResult = answerResultList[index]
                                        answer.userContent = answerResult.userContent
                                        answer.scoreDetail = answerResult.scoreDetail
                                    }
                                }
                                // Counts topics across every section, slide and group in the same
                                // order the flattened list was built.
                                pTopicIndex++
                            }
                        }
                    }
                }
            }

            true
        }, object : BaseObserver<Boolean>() {
            override fun onNext(t: Boolean) {
                super.onNext(t)
                view?.showQuestionPager(questionPagerModel!!)
            }
        })
    }
}
