/*
 * Carries one exam question as Gson reads it, with nested options, answers and signs lists.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName
import com.wh.tlbfb.qv.data.CommonDataBean

/**
 * Every property is nullable, so a JSON key that is absent leaves null rather than failing the
 * parse. userMark is the only annotated var and can change after parsing. commonDataBean has no
 * SerializedName, so with default Gson settings it reads the JSON key commonDataBean and otherwise
 * stays null.
 */
data class Question(
    @SerializedName("QuestionCode") val questionCode: String?,
    @SerializedName("QuestionText") val questionText: String?,
    @SerializedName("QuestionImage") val questionImage: String?,
    @SerializedName("QuestionType") val questionType: String?,
    @SerializedName("TopicCode") val topicCode: String?,
    @SerializedName("SpecialCateID") val specialCateID: String?,
    @SerializedName("SpecialCateName") val specialCateName: String?,
    @SerializedName("SpecialItemID") val specialItemID: String?,
    @SerializedName("SpecialItemName") val specialItemName: String?,
    @SerializedName("Analysis") val analysis: String?,
    @SerializedName("Difficulty") val difficulty: String?,
    @SerializedName("UserMark") var userMark: String?,
    @SerializedName("SortNum") val sortNum: String?,
    @SerializedName("Score") val score: String?,
    @SerializedName("Options") val options: List<Option>?,
    @SerializedName("Answers") val answers: List<Answer>?,
    @SerializedName("Signs") val signs: List<Sign>?,
    var commonDataBean: CommonDataBean?=null
)
