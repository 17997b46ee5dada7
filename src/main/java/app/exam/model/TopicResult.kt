/*
 * Holds string fields such as TopicCode and SortNum plus a list of QuestionResult entries, all
 * declared non-null, whereas Topic declares all fields except source nullable.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class TopicResult(
    @SerializedName("TopicCode") val topicCode: String,
    @SerializedName("Type") val type: String,
    @SerializedName("SpecialCateID") val specialCateID: String,
    @SerializedName("SpecialCateName") val specialCateName: String,
    @SerializedName("SpecialItemID") val specialItemID: String,
    @SerializedName("SpecialItemName") val specialItemName: String,
    @SerializedName("SortNum") val sortNum: String,
    @SerializedName("QuestionList") val questionList: List<QuestionResult>
)
