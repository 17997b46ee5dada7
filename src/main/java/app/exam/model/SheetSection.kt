package app.exam.model

/**
 * @param sort 顺序号
 * @param score 分数
 * @param mark 得分
 * @param questionCount 题目数量
 * @param qTypeName 题型名
 * @param questionList 题目列表
 */

data class SheetSection(
    val sort: Int?,
    val score: String?,
    val mark: Float?,
    val questionCount: Int?,
    val qTypeName: String,
    val questionList: List<QuestionBlank>?
)
