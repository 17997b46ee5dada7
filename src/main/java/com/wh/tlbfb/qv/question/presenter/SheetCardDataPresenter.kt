/*
 * Builds the entries of an answer sheet card and maps a card position back to a pager page. All
 * three methods walk the same nesting: sections, slides, groupList, topicList, questionList,
 * answers. Each answer becomes one card, so position i in getSheetCardData's list matches the i-th
 * answer counted by the two index methods. Results go to the DataListView through showDataList or
 * onPagerSelected, and failures go to onResult with a fixed message. A null list at any level is
 * skipped, not treated as an error.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util2.AnswerChecker
import app.exam.model.QuestionBlank
import app.exam.model.QuestionPagerModel
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.quiz.callback.DataListView
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
class SheetCardDataPresenter(context: AppCompatActivity) :
    BaseActivityPresenter<DataListView>(context) {

    fun getSheetCardData(questionPagerModel: QuestionPagerModel) {
        ObservableTask.execute({
            val list = mutableListOf<QuestionBlank>()
            questionPagerModel.sections?.forEach { module ->
                module.slides?.forEachIndexed { _, slideItem ->
                    slideItem.groupList?.forEach { group ->
                        group.topicList?.forEach { item ->
                            item.questionList?.forEach {
                                // Read once per question and shared by all its answers.
                                val type = it.questionType
                                val signs = it.signs
                                val answers = it.answers
                                answers?.forEachIndexed { answerIndex, answer ->
                                    val userContent = answer.userContent
                                    val content = answer.content
                                    // type!! throws when a question has no questionType, which
                                    // ends the whole task instead of skipping that answer.
                                    val result = AnswerChecker.getResultType(type!!, content, userContent)
                                    // One card entry per answer: numbered by its sign, or by the question's sort number
                                    val number = if (signs.isNullOrEmpty() || signs.size == 0){
                                        it.sortNum
                                    }else{
                                        // When there are fewer signs than answers, the extra
                                        // answers get a null number. For example, with 2 signs and
                                        // 3 answers, the third card has no number.
                                        if (signs.size > answerIndex) {
                                            signs[answerIndex].flag
                                        } else {
                                            null
                                        }
                                    }
                                    // Every card gets the same fixed 0f values for the two float
                                    // arguments. Only its code, number and checked result differ.
                                    val questionBlank = QuestionBlank(it.questionCode, number, 0f, 0f, result)
                                    list.add(questionBlank)
                                }
                            }
                        }
                    }
                }
            }
            list
        }, object : BaseObserver<MutableList<QuestionBlank>>() {
            override fun onNext(t: MutableList<QuestionBlank>) {
                super.onNext(t)
                view?.showDataList(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("组织答题卡数据失败！")
            }
        })
    }

    // Maps an answer card index to the index of the slide that holds that answer
    fun getListenSpeakPagerIndex(questionPagerModel: QuestionPagerModel, cardIndex: Int) {
        ObservableTask.execute({
            var pagerIndex = 0
            var questionIndex = 0
            questionPagerModel.sections?.forEach { module ->
                module.slides?.forEach { slideItem ->
                    slideItem.groupList?.forEach { group ->
                        group.topicList?.forEach { item ->
                            item.questionList?.forEach {
                                // The count follows the same answer order as getSheetCardData, so
                                // cardIndex points at the same answer that the card list shows at
                                // that position.
                                it.answers?.forEach {
                                    if (cardIndex == questionIndex) {
                                        // return@execute leaves every loop at once and makes the
                                        // current slide count the block's result. For example, if
                                        // slide 0 has 2 answers and slide 1 has 3, cardIndex 3
                                        // matches the second answer of slide 1 and returns 1.
                                        return@execute pagerIndex
                                    }
                                    questionIndex++
                                }
                            }
                        }
                    }
                    // Runs once per slide, even when the slide has no answers, so slides without
                    // answers still take up a page.
                    pagerIndex++
                }
            }
            // Reached only when cardIndex is at least the total answer count. The result is then
            // the number of slides.
            pagerIndex
        }, object : BaseObserver<Int>() {
            override fun onNext(t: Int) {
                super.onNext(t)
                view?.onPagerSelected(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("数据错误！")
            }
        })
    }

    // Maps an answer card index to its page; in TEST mode each section counts one extra page
    // and slides without groups count no page
    fun getPagerIndex(questionPagerModel: QuestionPagerModel, answerType : Int, cardIndex: Int) {
        ObservableTask.execute({
            var pagerIndex = 0
            var questionIndex = 0
            questionPagerModel.sections?.forEach { module ->
                if (answerType == AnswerTypeEntry.TEST.type) {
                    // Adds the extra TEST-mode page before the section's slides. For example, with
                    // one section whose first slide has 2 answers, cardIndex 0 returns 1 in TEST
                    // mode and 0 otherwise.
                    pagerIndex ++
                }
                module.slides?.forEach { slideItem ->
                    val groupList = slideItem.groupList
                    groupList?.forEach { group ->
                        group.topicList?.forEach { item ->
                            item.questionList?.forEach {
                                it.answers?.forEach {
                                    if (cardIndex == questionIndex) {
                                        return@execute pagerIndex
                                    }
                                    questionIndex++
                                }
                            }
                        }
                    }
                    // A slide whose groupList is null or empty adds no page, so later answers map
                    // to lower page numbers.
                    if (groupList != null && groupList.size > 0){
                        pagerIndex++
                    }
                }
            }
            // Reached only when cardIndex is past the last answer.
            pagerIndex
        }, object : BaseObserver<Int>() {
            override fun onNext(t: Int) {
                super.onNext(t)
                view?.onPagerSelected(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("数据错误！")
            }
        })
    }

}
