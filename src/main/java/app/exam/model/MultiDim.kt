/*
 * Holds four Int values Gson reads from JSON keys cnt, flu, grammar and pron.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class MultiDim(
    @SerializedName("cnt") val cnt: Int,
    @SerializedName("flu") val flu: Int,
    @SerializedName("grammar") val grammar: Int,
    @SerializedName("pron") val pron: Int
)
