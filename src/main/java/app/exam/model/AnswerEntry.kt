/*
 * Holds one answer record deserialized by Gson; every field is nullable, so a JSON key that is
 * absent becomes null.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * Only userContent can be reassigned after parsing.
 */
data class AnswerEntry(
    val score: String?,
    val optSort: String?,
    val questionSortNum: String?,
    val type: String?,
    val content: String?,
    val analysis: String?,
    var userContent: String?,
    @SerializedName("ReferenceAnswer") val referenceAnswers: MutableList<ReferenceAnswer>?,
    @SerializedName("FCode") val FCode: String?,
    @SerializedName("KeyWord") val keyWord: String?,
    @SerializedName("ScoreDetail") val scoreDetail: ScoreDetail?
)
