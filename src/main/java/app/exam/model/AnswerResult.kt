/*
 * Holds one answered question's result as Gson reads it from capitalized JSON keys, pairing the
 * user's answer with the question content, analysis, score and reference answers.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * Score, sort and type stay strings as received; only keyWord and scoreDetail are declared
 * nullable, the rest are non-null types.
 */
data class AnswerResult (
        @SerializedName("FCode")
        val fCode: String,

        @SerializedName("Type")
        val type: String,

        @SerializedName("Sort")
        val sort: String,

        @SerializedName("Score")
        val score: String,

        @SerializedName("Optsort")
        val optSort: String,

        @SerializedName("Content")
        val content: String,

        @SerializedName("Analysis")
        val analysis: String,

        @SerializedName("UserContent")
        val userContent: String,

        @SerializedName("ReferenceAnswer")
        val referenceAnswers: List<ReferenceAnswer>,

        @SerializedName("KeyWord")
        val keyWord: String?,

        @SerializedName("ScoreDetail")
        val scoreDetail: ScoreDetail?
)
