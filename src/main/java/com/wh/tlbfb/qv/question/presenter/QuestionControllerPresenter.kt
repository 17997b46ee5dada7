/*
 * Turns a QuestionPagerModel into the fragments of a question pager and maps between slide
 * positions and running question counts. Each of the two page builders walks every slide of every
 * section on a background task and creates a SecondaryFragment for each slide it keeps. It then
 * sends the list to the attached PagerListView, or sends an error message. The four counting
 * methods walk the slides in the same section-then-slide order but run synchronously, so a
 * position in them is a slide's index across the whole model, matching the currentPosition given
 * to fragments.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.data.page.PagerDataView
import app.exam.model.QuestionPagerModel
import app.ui.base.BaseFragment
import app.ui.base.QuestionPagerFragment
import app.common.util.rx.ObservableTask.execute
import app.common.util.rx.BaseObserver
import app.paper.ui.SecondaryFragment
import app.quiz.callback.PagerListView
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.question.QuestionLastPager

class QuestionControllerPresenter(context: AppCompatActivity) : BaseActivityPresenter<PagerListView>(context){

    /**
     * Practice and test-review modes keep only question-type slides, test mode keeps every slide,
     * and any other answer type yields no question pages. Because the review check comes first,
     * test review also filters to question slides. A closing QuestionLastPager is added unless
     * reviewing a test.
     */
    fun getQuestionPagers(
        questionPagerModel: QuestionPagerModel,
        answerType: Int,
        isTestReview: Boolean,
        listener: PagerDataView
    ){
        execute(
            function = {
                val sections = questionPagerModel.sections
                val pageList : MutableList<BaseFragment> = mutableListOf()
                var position = 0
                if (sections != null){
                    // Sections or slide lists that are null are skipped and take up no positions.
                    for (slide in sections){
                        val slides = slide.slides
                        if (slides != null){
                            for (singleSlide in slides){
                                when{
                                    isTestReview || answerType == AnswerTypeEntry.PRACTICE.type -> {
                                        // 练习模式、测试回顾模式，只保留题目页
                                        if (singleSlide.slideType == SlideType.question.name){
                                            val fragment: QuestionPagerFragment = SecondaryFragment()
                                            fragment.currentPosition = position
                                            fragment.onQuestionCallbackListener = listener
                                            fragment.answerType = answerType
                                            fragment.reviewMode = isTestReview
                                            pageList.add(fragment)
                                        }
                                    }
                                    answerType == AnswerTypeEntry.TEST.type -> {
                                        // 测试模式
                                        val fragment: QuestionPagerFragment = SecondaryFragment()
                                        fragment.currentPosition = position
                                        fragment.onQuestionCallbackListener = listener
                                        fragment.answerType = answerType
                                        fragment.reviewMode = isTestReview
                                        pageList.add(fragment)
                                    }
                                }
                                // position advances for every slide, kept or not, so a fragment's
                                // currentPosition is its slide's index in the model, not its index
                                // in pageList. With slides [question, other, question] the pages
                                // get 0 and 2.
                                position++
                            }
                        }
                    }
                }
                if (!isTestReview) pageList.add(QuestionLastPager())
                pageList
            },
            observable = object : BaseObserver<MutableList<BaseFragment>>(){
                override fun onNext(t: MutableList<BaseFragment>) {
                    super.onNext(t)
                    view?.showPagers(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.onResult("页面数据组织错误！")
                }
            }
        )
    }

    /**
     * Differs from getQuestionPagers in keeping every slide in practice, review and test-review
     * modes and in handing each fragment its slide. Since each mode here keeps either all slides
     * or none, currentPosition always equals the page's index when pages are built.
     */
    fun getQuestionListenPagers(
        questionPagerModel: QuestionPagerModel,
        answerType: Int,
        isTestReview: Boolean,
        listener: PagerDataView
    ){
        execute(
            function = {
                val sections = questionPagerModel.sections
                val pageList : MutableList<BaseFragment> = mutableListOf()
                var position = 0
                if (sections != null){
                    for (slide in sections){
                        val slides = slide.slides
                        if (slides != null){
                            for (singleSlide in slides){
                                when{
                                    isTestReview || answerType == AnswerTypeEntry.PRACTICE.type || answerType == AnswerTypeEntry.REVIEW.type -> {
                                        // 练习模式、回顾模式、测试回顾模式
                                        val fragment: QuestionPagerFragment = SecondaryFragment()
                                        fragment.currentPosition = position
                                        fragment.onQuestionCallbackListener = listener
                                        fragment.answerType = answerType
                                        fragment.slide = singleSlide
                                        fragment.reviewMode = isTestReview
                                        pageList.add(fragment)
                                    }
                                    answerType == AnswerTypeEntry.TEST.type -> {
                                        // 测试模式
                                        val fragment: QuestionPagerFragment = SecondaryFragment()
                                        fragment.currentPosition = position
                                        fragment.onQuestionCallbackListener = listener
                                        fragment.answerType = answerType
                                        fragment.slide = singleSlide
                                        fragment.reviewMode = isTestReview
                                        pageList.add(fragment)
                                    }
                                }
                                position++
                            }
                        }
                    }
                }
                if (!isTestReview) pageList.add(QuestionLastPager())
                pageList
            },
            observable = object : BaseObserver<MutableList<BaseFragment>>(){
                override fun onNext(t: MutableList<BaseFragment>) {
                    super.onNext(t)
                    view?.showPagers(t)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.onResult("页面数据组织错误！")
                }
            }
        )
    }

    /**
     * Sums the topic counts of the slides up to and including slide pager, because each slide's
     * topics are added before the position check. For slides holding 2, 3 and 1 topics, pager 1
     * gives 5, and a pager past the last slide returns the total. The return inside the inline
     * forEachIndexed lambdas leaves the whole method.
     */
    fun getQuestionCountBeforePager(
        questionPagerModel: QuestionPagerModel,
        pager: Int
    ): Int{
        var numberCount = 0
        var position = 0
        // Null sections, slides, groups or topic lists count as empty and add nothing.
        questionPagerModel.sections?.forEachIndexed { _, section ->
            section.slides?.forEachIndexed { _, slide ->
                slide.groupList?.forEachIndexed { _, group ->
                    group?.topicList?.let { numberCount += it.size }
                }
                if (position == pager) return numberCount
                position++
            }
        }
        return numberCount
    }

    /**
     * Same walk as getQuestionCountBeforePager, but it counts the questions inside each topic
     * instead of the topics.
     */
    fun getItemCountBeforePager(
        questionPagerModel: QuestionPagerModel,
        pager: Int
    ): Int{
        var numberCount = 0
        var position = 0
        questionPagerModel.sections?.forEachIndexed { _, section ->
            section.slides?.forEachIndexed { _, slide ->
                slide.groupList?.forEachIndexed { _, group ->
                    group?.topicList?.forEachIndexed { _, topic ->
                        topic.questionList?.let { numberCount += it.size }
                    }
                }
                if (position == pager) return numberCount
                position++
            }
        }
        return numberCount
    }

    /**
     * Returns the index of the first slide at which the running topic count equals questionCount
     * exactly, or the total slide count if none does. With slides of 2, 3 and 1 topics, a count of
     * 5 gives 1 while 4 gives 3. A count of 0 matches a leading slide with no topics.
     */
    fun getPagerIndexForQuestionCount(
        questionPagerModel: QuestionPagerModel,
        questionCount: Int
    ): Int{
        var index = 0
        var numberCount = 0
        questionPagerModel.sections?.forEachIndexed { _, section ->
            section.slides?.forEachIndexed { _, slide ->
                slide.groupList?.forEachIndexed { _, group ->
                    group?.topicList?.let { numberCount += it.size }
                }
                if (numberCount == questionCount) return index
                index++
            }
        }
        return index
    }

    /**
     * Same search as getPagerIndexForQuestionCount, but it matches the running count of questions
     * inside topics instead of topics.
     */
    fun getPagerIndexForItemCount(
        questionPagerModel: QuestionPagerModel,
        questionCount: Int
    ): Int{
        var index = 0
        var numberCount = 0
        questionPagerModel.sections?.forEachIndexed { _, section ->
            section.slides?.forEachIndexed { _, slide ->
                slide.groupList?.forEachIndexed { _, group ->
                    group?.topicList?.forEachIndexed { _, topic ->
                        topic.questionList?.let { numberCount += it.size }
                    }
                }
                if (numberCount == questionCount) return index
                index++
            }
        }
        return index
    }

}
