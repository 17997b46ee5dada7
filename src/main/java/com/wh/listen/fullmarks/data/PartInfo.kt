package com.wh.listen.fullmarks.data

import com.google.gson.annotations.SerializedName

/**
 * Part信息实体
 * @param answerType 作答类型
 * @param partID 小节ID
 * @param lastData 上次数据
 * @param level 题目区段
 * @param partName 小节名称
 * @param partSign 小节标志
 * @param questionType 题目类型列表
 * **/
data class PartInfo(
    @SerializedName("AnswerType") val answerType: Int?,
    @SerializedName("PartID") val partID: Int?,
    @SerializedName("LastData") var lastData: String?,
    @SerializedName("Level") val level: List<Level>?,
    @SerializedName("PartName") val partName: String?,
    @SerializedName("PartSign") val partSign: Int?,
    @SerializedName("QuestionType") val questionType: List<QuestionType>?
)
