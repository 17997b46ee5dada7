/*
 * Carries the settings of one question execution step, such as audio URL, texts, time, repeat
 * count and pager index, each optional.
 */
package app.exam.model

/**
 * Only rootPath, repeatNum, isEndSkip, originalText and keyWords are var and can change after
 * construction; qCode defaults to empty.
 */
data class QuestionExecuteOrder(
        var rootPath: String?,
        val audioUrl: String?,
        val type: Int?,
        val pagerIndex: Int?,
        val text: String?,
        val playText: String?,
        val pauseText: String?,
        val time: Int?,
        var repeatNum: Int?,
        val isShowProgress: Boolean?,
        var isEndSkip: Boolean?,
        var originalText: String?,
        var keyWords: String?,
        val code: String?,
    //题目编号
    val qCode: String = ""
)
