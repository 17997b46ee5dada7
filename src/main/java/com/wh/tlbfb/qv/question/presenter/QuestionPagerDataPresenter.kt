/*
 * Turns a QuestionPagerModel into what a SlideView shows. getPagerSlide picks one slide by its
 * flat position across all sections, and toQuestionViewEntry uses SectionConverter to turn a slide
 * into QuestionViewEntry items. Each method passes its work as a block to ObservableTask.execute
 * and hands the block's result to the view in the observer's onNext. When view is null, the result
 * is dropped.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.paper.convert.SectionConverter
import app.exam.model.QuestionPagerModel
import app.exam.model.QuestionViewEntry
import app.exam.model.Slide
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.quiz.callback.SlideView

class QuestionPagerDataPresenter(context: AppCompatActivity?) : BaseActivityPresenter<SlideView>(context) {

    // Finds the slide at position [pager], counting slides across all sections
    fun getPagerSlide(questionPagerModel: QuestionPagerModel, pager : Int){
        // index counts the slides already passed. For example, with sections of 3 and 2 slides and
        // pager 4, index reaches 4 at the second slide of the second section.
        var index = 0
        var slide : Slide? = null
        ObservableTask.execute({
            questionPagerModel.sections?.let {list->
                run loop@{
                    list.forEach { module ->
                        module.slides?.let {
                            it.forEach{ slideItem ->
                                if (index == pager) {
                                    slide = slideItem
                                    return@loop
                                }
                                index ++
                            }
                        }
                    }
                }
            }
            // slide stays null when pager is negative, at least the total slide count, or sections
            // is null, so this throws. No onError is overridden here.
            slide!!
        }, object : BaseObserver<Slide>(){
            override fun onNext(t: Slide) {
                super.onNext(t)
                view?.showSlide(t)
            }
        })
    }

    fun toQuestionViewEntry(slide: Slide){
        ObservableTask.execute({
            val list = mutableListOf<QuestionViewEntry>()
            // convert fills the given list in place, and that list is the value of the block.
            SectionConverter().convert(slide, list)
            list
        }, object : BaseObserver<MutableList<QuestionViewEntry>>(){
            override fun onNext(t: MutableList<QuestionViewEntry>) {
                super.onNext(t)
                view?.showQuestionEntries(t)
            }
        })
    }

}
