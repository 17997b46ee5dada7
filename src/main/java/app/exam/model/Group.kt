/*
 * Describes one question group read from JSON with capitalised keys, where every field is
 * nullable, so absent keys stay null.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * A group can hold topics, options and title info at once, so callers must null-check each list
 * before iterating.
 */
data class Group(
    @SerializedName("GroupCode") val groupCode: String?,
    @SerializedName("GroupType") val groupType: String?,
    @SerializedName("SpecialItemID") val specialItemID: String?,
    @SerializedName("SpecialItemName") val specialItemName: String?,
    @SerializedName("TopicList") val topicList: List<Topic>?,
    @SerializedName("Options") val options: List<Option>?,
    @SerializedName("TitleInfo") val titleInfo: TitleInfo?
)
