/*
 * Handles a choice in one true/false question's radio group. It records the chosen option's flag
 * as the user's answer and compares it with the stored correct answer to pick correct or wrong. It
 * then reports the question type, the result, the row index and the answer to the layout's
 * listener.
 */
package com.wh.tlbfb.qv.ui

import android.widget.RadioGroup

import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.data.ResultType

import app.exam.model.AnswerEntry
import app.exam.model.OptionEntry

class OptionCheckedChangeListener(val answerEntry: AnswerEntry, val optionEntries: List<OptionEntry>?,
                                  val index: Int, val layout: TrueFalseLayout) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // content holds the correct flag; resultType starts as wrong and only a matching flag
        // turns it correct, so a checkedId matching neither button reports wrong and leaves
        // userContent unchanged.
        val result = answerEntry?.content
        var resultType = ResultType.wrong.type
        when(checkedId) {
            R.id.rbOptionT -> {
                // Option 0 backs the true button and option 1 the false one, as in initView; for
                // example, if content equals option 1's flag, checking the false button reports
                // correct.
                var optionT = optionEntries?.get(0)
                val itemOption = optionT?.flag
                answerEntry.userContent = itemOption
                if(itemOption == result) {
                    resultType = ResultType.correct.type
                }
            }
            R.id.rbOptionF -> {
                // get(1) throws on a list with fewer than two options; a null list gives a null
                // flag, which matches only a null content.
                var optionF = optionEntries?.get(1)
                val itemOption = optionF?.flag
                answerEntry.userContent = itemOption
                if(itemOption == result) {
                    resultType = ResultType.correct.type
                }
            }
        }
        // questionViewEntry must be set. Its type is passed through with the result type.
        layout.listener?.onUserAnswer(layout.questionViewEntry!!.type,
                resultType, index ,answerEntry.userContent)
    }
}
