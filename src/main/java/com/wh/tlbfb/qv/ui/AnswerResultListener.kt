/*
 * Implements SortListener for a shown answer result: any sort change, whatever its value, passes
 * the stored common entry to the layout's listener with code 0, and nothing happens if no listener
 * is set.
 */
package com.wh.tlbfb.qv.ui

import app.exam.model.CommonEntry
import app.exam.model.OptionEntry
import app.exam.model.QuestionEntry
import app.ui.listener2.SortListener

class AnswerResultListener(val optionEntries: List<OptionEntry>?, val userAnswer: String?,
                           val correctAnswer: String?, val questionEntry: QuestionEntry,
                           val commonEntry: CommonEntry?, val layout: TrueFalseLayout,
                           val questionEntries: List<QuestionEntry>?, val showAnswers: Boolean) : SortListener {
    override fun onSortChanged(sort: Int) {
        layout.listener?.onEntryResult(0, commonEntry)
    }
}
