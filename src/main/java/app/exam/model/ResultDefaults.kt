package app.exam.model

import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.ValueState

// Builds an entry with a null state, blank texts and empty lists
fun emptyQuestionViewEntry(): QuestionViewEntry {
    // New lists are created on each call, so changes to one entry's lists never reach another's.
    return QuestionViewEntry(
        ValueState.NULL,
        "",
        TTypeEntry.none,
        "",
        "",
        "",
        arrayListOf(),
        arrayListOf()
    )
}
