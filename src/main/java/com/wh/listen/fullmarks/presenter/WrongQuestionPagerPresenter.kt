/*
 * Builds, on a background task, the list of page fragments for a wrong-question pager from a
 * question model and hands it to the section view. Each slide of each section can yield one
 * AudioControllerFragment carrying its slide position, the page listener, the play listener, the
 * answer type and the review flag. Which slides yield a page depends on the answer type and the
 * review flag. Outside review a QuestionLastPager closes the list, and an error while building
 * shows a message instead.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.config.fullmarks.AudioControllerFragment
import app.listen.view.SectionView
import app.data.page.PagerDataView
import app.exam.model.QuestionPagerModel
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.ui.base.BaseFragment
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.question.QuestionLastPager

class WrongQuestionPagerPresenter(context: AppCompatActivity) : BaseActivityPresenter<SectionView>(context) {

    fun getQuestionPagers(questionPagerModel: QuestionPagerModel, answerType: Int, isTestReview: Boolean, listener: PagerDataView, onActionPlayListener: AudioControllerFragment.PlayListener?) {
        ObservableTask.execute({
            val pagers = mutableListOf<BaseFragment>()
            // Counts every slide visited across all sections, skipped ones included, so
            // currentPosition is the slide's overall index rather than its page index; if the
            // second slide gets no page, the third slide's page still gets position 2.
            var mCount = 0
            questionPagerModel.sections?.forEach { section ->
                section.slides?.forEach { slide ->
                    mCount += 1
                    // Outside review and practice, only the TEST answer type adds pages, one for
                    // each slide whatever its type; any other answer type here adds no slide
                    // pages.
                    if (!isTestReview && answerType != AnswerTypeEntry.PRACTICE.type) {
                        if (answerType == AnswerTypeEntry.TEST.type) {
                            val sectionFragment = AudioControllerFragment()
                            sectionFragment.currentPosition = mCount - 1
                            sectionFragment.onQuestionCallbackListener = listener
                            sectionFragment.setOnActionPlayListener(onActionPlayListener)
                            sectionFragment.answerType = answerType
                            sectionFragment.reviewMode = isTestReview
                            pagers.add(sectionFragment)
                        }
                    } else {
                        // In review or practice, only slides of the question slide type get a
                        // page.
                        if (slide.slideType == SlideType.question.name) {
                            val sectionFragment = AudioControllerFragment()
                            sectionFragment.currentPosition = mCount - 1
                            sectionFragment.onQuestionCallbackListener = listener
                            sectionFragment.answerType = answerType
                            sectionFragment.reviewMode = isTestReview
                            sectionFragment.setOnActionPlayListener(onActionPlayListener)
                            pagers.add(sectionFragment)
                        }
                    }
                }
            }
            if (!isTestReview) {
                pagers.add(QuestionLastPager())
            }
            pagers
        }, object : BaseObserver<MutableList<BaseFragment>>() {
            override fun onNext(t: MutableList<BaseFragment>) {
                super.onNext(t)
                // The view is nullable, so a result that arrives when no view is attached is
                // dropped.
                view?.showSections(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onResult("页面数据组织错误！")
            }
        })
    }
}
