/*
 * Holds one scored span of text with two pairs of bounds, start/end and beginindex/endindex, read
 * by Gson from JSON.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Detail(
    @SerializedName("beginindex") val beginindex: Int,
    @SerializedName("end") val end: Int,
    @SerializedName("endindex") val endindex: Int,
    @SerializedName("score") val score: Double,
    @SerializedName("start") val start: Int,
    @SerializedName("text") val text: String
)
