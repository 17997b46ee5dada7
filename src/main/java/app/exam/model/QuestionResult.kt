/*
 * Holds one question's result as read by Gson, with its category and item identifiers and the list
 * of per-answer results.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * Sort order and score arrive as strings, and only userMark and score are nullable.
 */
data class QuestionResult(
    @SerializedName("QuestionCode") val questionCode: String,
    @SerializedName("QuestionType") val questionType: String,
    @SerializedName("SpecialCateID") val specialCateID: String,
    @SerializedName("SpecialCateName") val specialCateName: String,
    @SerializedName("SpecialItemID") val specialItemID: String,
    @SerializedName("SpecialItemName") val specialItemName: String,
    @SerializedName("SortNum") val sortNum: String,
    @SerializedName("Answers") val answers: List<AnswerResult>,
    @SerializedName("UserMark") val userMark: String?,
    @SerializedName("Score") val score: String?
)
