/*
 * Bundles the scoring results: fluency, keywords, lexicon and multi-dimension objects, plus two
 * numeric scores, semcmp and semsim.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the snake_case key "multi_dim" onto multiDim; every other key matches its property
 * name.
 */
data class Details(
    @SerializedName("fluency") val fluency: Fluency,
    @SerializedName("keywords") val keywords: Keywords,
    @SerializedName("lexicon") val lexicon: Lexicon,
    @SerializedName("multi_dim") val multiDim: MultiDim,
    @SerializedName("semcmp") val semcmp: Double,
    @SerializedName("semsim") val semsim: Double
)
