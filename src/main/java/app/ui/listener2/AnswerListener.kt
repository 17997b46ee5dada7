package app.ui.listener2

import app.exam.model.CommonEntry
import com.wh.tlbfb.qv.data.TTypeEntry

/**
 * 答案监听
 */
interface AnswerListener {
    /**
     * @param type        题型
     * @param userContent 答案
     */
    fun onUserAnswer(type: TTypeEntry?, resultType: Int?, index: Int?, userContent: String?)

    /**
     * All parameters are nullable, so implementations must handle a null index or entry.
     */
    fun onEntryResult(index: Int?, commonEntry: CommonEntry?)
}
