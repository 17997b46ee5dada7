/*
 * Holds a Gson-decoded JSON object: a list of Doubles under fea and four single Double values.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Lexicon(
    @SerializedName("fea") val fea: List<Double>,
    @SerializedName("lamda") val lamda: Double,
    @SerializedName("oov") val oov: Double,
    @SerializedName("score") val score: Double,
    @SerializedName("ttr") val ttr: Double
)
