/*
 * Fills one ListenQuestionSectionAdapter row once its answer record arrives. It writes the
 * formatted answer date, hides the score, shows the date block and hides the prompt.
 */
package com.wh.listen.fullmarks.adapter

import android.view.View
import app.db.update.model.AnswerRecord
import app.util.DateUtil
import app.common.util.rx.BaseObserver

class AnswerTimeObserver constructor(
    private var holder:ListenQuestionSectionAdapter.ViewHolder
):BaseObserver<AnswerRecord>() {
    override fun onNext(t: AnswerRecord) {
        super.onNext(t)
        holder.answeredDateView?.text = DateUtil.formatIsoDate(t.answerDate)

        holder.scoreView?.visibility=View.GONE

        holder.sampleDateLayout?.visibility = View.VISIBLE
        holder.samplePromptView?.visibility = View.GONE
        // answerType "1" gets the practice-time label and "2" the exam-time label; any other value
        // keeps the current title.
        if("1"==t.answerType){
            holder.answeredDateTitleView?.text = "练习时间:"
        }else if("2"==t.answerType){
            holder.answeredDateTitleView?.text = "考试时间:"
        }
    }
}
