/*
 * Groups the state, type, texts and child question and option lists that a view shows; it has no
 * SerializedName keys, and bookCode alone can be reassigned.
 */
package app.exam.model

import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.ValueState

data class QuestionViewEntry(
    val state: ValueState,
    var bookCode: String?,
    val type: TTypeEntry,
    val topicTitle: String?,
    val overall: String,
    val score: String,
    val questionEntries: List<QuestionEntry>?,
    val optionEntries: List<OptionEntry>?
)
