/*
 * Callbacks a view implements to receive a loaded ListenSpeakSample or a load error, each tagged
 * with a type code, plus one item's answer state as nullable strings and item actions by position.
 */
package app.ui.callback

import app.booklist.model.ListenSpeakSample
import app.common.widget.listener.BaseView

interface QuestionView : BaseView {
    /**
     * 成功获取到答案
     *
     * @param data 答案信息
     */
    fun onAnswerLoaded(type: Int, data: ListenSpeakSample?)

    /**
     * 获取答案失败
     * @param msg 错误信息
     */
    fun onAnswerError(type: Int, msg: String?)

    fun onAnswerUpdated(
        position: Int,
        isAnswered: String?,
        answerType: String?,
        answerCode: String?,
        answerDate: String?,
        dataStatus: String?,
        userMark: String?
    )

    fun onActionPerformed(actionType: Int, position: Int)
}
