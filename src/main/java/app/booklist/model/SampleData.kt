/*
 * Holds one record that Gson builds from JSON. Each @SerializedName maps a capitalized JSON key
 * onto a Kotlin property. Every field is a String, so marks, sort numbers and flags such as
 * IsAnswered arrive as text and must be converted by the caller.
 */
package app.booklist.model

import com.google.gson.annotations.SerializedName

/**
 * bookCode and bookType are var while the rest are val, so only these two can be reassigned after
 * parsing.
 */
data class SampleData(
    @field:SerializedName("AnswerCode")
    val answerCode: String, @field:SerializedName("AnswerDate")
    val answerDate: String, @field:SerializedName("AnswerType")
    val answerType: String, @field:SerializedName("BookCode")
    var bookCode: String, @field:SerializedName("BookType")
    var bookType: String, @field:SerializedName("DataStatus")
    val dataStatus: String, @field:SerializedName("FileHash")
    val fileHash: String, @field:SerializedName("FilePath")
    val filePath: String, @field:SerializedName("FullMark")
    val fullMark: String, @field:SerializedName("IsAnswered")
    val isAnswered: String, @field:SerializedName("IsCharge")
    val isCharge: String, @field:SerializedName("QCode")
    val qCode: String, @field:SerializedName("SortNum")
    val sortNum: String, @field:SerializedName("TitleText")
    val titleText: String, @field:SerializedName("UserMark")
    val userMark: String, @field:SerializedName("UserSLevel")
    val userSLevel: String, @field:SerializedName("Version")
    val version: String
)
