/*
 * Takes each stored answer record emitted by the query that ListenSpeakSampleAdapter.loadRecord
 * starts and rewrites that sample row's status views. The row then shows the not-submitted prompt
 * (未提交) and the record's date, and its score is hidden.
 */
package com.wh.listen.speak.test.adapter

import android.view.View
import app.booklist.model.SampleData
import app.db.update.model.AnswerRecord
import app.util.DateUtil
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import app.common.util.rx.BaseObserver

class SampleRecordCallback(
    private val holder: ListenSpeakSampleAdapter.SampleViewHolder,
    private val data: SampleData?,
) : BaseObserver<AnswerRecord>() {

    override fun onNext(answerRecord: AnswerRecord) {
        super.onNext(answerRecord)
        val answerType = answerRecord.answerType
        holder.samplePrompt?.visibility = View.VISIBLE
        holder.samplePrompt?.text = "未提交"
        holder.score?.visibility = View.GONE
        holder.scoreTitle?.visibility = View.GONE
        holder.answeredDateTitle?.visibility = View.VISIBLE
        holder.answeredDate?.visibility = View.VISIBLE
        holder.dateLayout?.visibility = View.VISIBLE
        // TEST labels the date as exam time and PRACTICE as practice time; any other answerType
        // keeps the label set during the adapter bind.
        if (AnswerTypeEntry.TEST.type.toString() == answerType) {
            holder.answeredDateTitle?.text = "考试时间:"
        } else if (AnswerTypeEntry.PRACTICE.type.toString() == answerType) {
            holder.answeredDateTitle?.text = "练习时间:"
        }
        holder.answeredDate?.text = DateUtil.formatChineseDate(answerRecord.answerDate)
    }
}
