/*
 * Holds a topic object Gson reads from capitalised JSON keys, nesting a Source plus lists of Audio
 * and Question; all fields except source are nullable.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Topic(
    @SerializedName("QPCode") val qPCode: String?,
    @SerializedName("TopicCode") val topicCode: String?,
    @SerializedName("Type") val type: String?,
    @SerializedName("TypeName") val typeName: String?,
    @SerializedName("SpecialCateID") val specialCateID: String?,
    @SerializedName("SpecialItemID") val specialItemID: String?,
    @SerializedName("SpecialItemName") val specialItemName: String?,
    @SerializedName("SortNum") val sortNum: String?,
    @SerializedName("Source") val source: Source,
    @SerializedName("Difficulty") val difficulty: String?,
    @SerializedName("Analysis") val analysis: String?,
    @SerializedName("Audios") val audios: List<Audio>?,
    @SerializedName("QuestionList") val questionList: List<Question>?
)
