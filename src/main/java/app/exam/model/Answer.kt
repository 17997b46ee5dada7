/*
 * Carries one answer entry as Gson parses it, with JSON keys bound through SerializedName.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * Score and sort arrive as strings, not numbers; only userContent and scoreDetail are var, so they
 * can be changed after parsing.
 */
data class Answer(
    @SerializedName("FCode") val fCode: String?,
    @SerializedName("Sort") val sort: String?,
    @SerializedName("Optsort") val optSort: String?,
    @SerializedName("Score") val score: String?,
    @SerializedName("Type") val type: String?,
    @SerializedName("Content") val content: String?,
    @SerializedName("ReferenceAnswer") val referenceAnswer: List<ReferenceAnswer>?,
    @SerializedName("Analysis") val analysis: String?,
    @SerializedName("UserContent") var userContent: String?,
    @SerializedName("ScoreDetail") var scoreDetail: ScoreDetail?,
    @SerializedName("KeyWord") val keyWord: String?
)
