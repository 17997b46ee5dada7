/*
 * Implements SortListener so that any sort change, whatever its value, forwards the stored common
 * entry to the layout's listener with code 0.
 */
package com.wh.tlbfb.qv.ui

import app.exam.model.CommonEntry
import app.ui.listener2.SortListener

class AnswerResultClickListener(val commonEntry: CommonEntry?, val layout: TrueFalseLayout) : SortListener {
    override fun onSortChanged(sort: Int) {
        layout.listener?.onEntryResult(0, commonEntry)
    }
}
