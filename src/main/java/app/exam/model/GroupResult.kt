package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * @property groupCode             分组编号
 * @property groupType             分组类型
 * @property specialItemID         特殊项目号
 * @property specialItemName       特殊项目名
 * @property topicList             题目列表
 * @property titleInfo             分组标题信息
 */
data class GroupResult(
    @SerializedName("GroupCode")       val groupCode: String?,
    @SerializedName("GroupType")       val groupType: String?,
    @SerializedName("SpecialItemID")   val specialItemID: String?,
    @SerializedName("SpecialItemName") val specialItemName: String?,
    @SerializedName("TopicList")       val topicList: List<TopicResult>?,
    @SerializedName("TitleInfo")       val titleInfo: TitleInfo?
)
