/*
 * Carries one answer result record as Gson parses it, each property bound to its capitalized JSON
 * key through SerializedName.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * Only userMark, rightRate and userRank are var, so these three can be updated after parsing; the
 * rest stay fixed.
 */
data class ResultData(
    @SerializedName("AnswerCode") val answerCode: String,
    @SerializedName("QuestionCode") val questionCode: String,
    @SerializedName("QuestionTitle") val questionTitle: String,
    @SerializedName("BookCode") val bookCode: String,
    @SerializedName("BookType") val bookType: String,
    @SerializedName("BookCate") val bookCate: String,
    @SerializedName("AnswerType") val answerType: String,
    @SerializedName("UserMark") var userMark: Float,
    @SerializedName("Star") val star: Int,
    @SerializedName("RightRate") var rightRate: Float,
    @SerializedName("AnswerInfo") val answerInfo: String,
    @SerializedName("AnswerDate") val answerDate: String,
    @SerializedName("Version") val version: String,
    @SerializedName("UserRank") var userRank: String
)
