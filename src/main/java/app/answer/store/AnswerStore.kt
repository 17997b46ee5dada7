/*
 * Gives callers one static entry point to locally stored answer records. Each method creates a
 * fresh DAO or store helper from the application context via AppUtils.getApp, forwards the filter
 * values and returns the helper's result, so no state is held here. partID and level are turned
 * into strings with toString, so a null becomes the text "null" and 3 becomes "3".
 */
package app.answer.store

import app.answer.db.AnswerRecordDao
import app.answer.db.LocalDataCleaner
import app.answer.db.LocalRecordStore
import app.db.update.model.AnswerRecord
import app.util.AppUtils
import app.util.TextFormatUtil

/**
 * 作答内容处理类
 */
object AnswerStore {

    /**
     * 本地存储 - 保存答案
     */
    fun saveAnswer(ucode: String?, bookCode: String?, qpCode: String?, partID: Int?, specialID: String?, level: Int?,
                   questionType: String?, answerType: String?, workID: String?) {
        // Only forwards the filters to LocalDataCleaner.deleteFilteredAnswers; no answer content
        // is passed in or written here.
        LocalDataCleaner(AppUtils.getApp()).deleteFilteredAnswers(ucode, bookCode, qpCode, partID.toString(), specialID, level.toString(), questionType,
            answerType, workID)
    }

    /**
     * 本地存储 - 根据条件获取用户答案
     */
    fun queryAnswerData(ucode: String?, bookCode: String?, qpCode: String?, partID: Int?, specialID: String?, level: Int?,
                        questionType: String?, answerType: String?, workID: String?): String? {
        val answerDao = AnswerRecordDao(AppUtils.getApp())
        // The value from getAnswerInfo is URL-decoded before it is returned.
        return TextFormatUtil.urlDecode(answerDao.getAnswerInfo(ucode, bookCode, qpCode, partID.toString(), specialID, level.toString(), questionType, answerType, workID))
    }

    /**
     * 获取全部数据
     */
    fun queryRecordInfo(ucode: String?, bookCode: String?, qpCode: String?, partID: Int?, specialID: String?, level: Int?, questionType: String?, answerType: String?, workID: String?): AnswerRecord? {
        val fetch = AnswerRecordDao(AppUtils.getApp())
        return fetch.findAnswerWithDetail(ucode, bookCode, qpCode, partID.toString(), specialID, level.toString(), questionType, answerType, workID)
    }

    /**
     * 是否已经进行了作答
     */
    fun isAnswered(ucode: String?, bookCode: String?, qpCode: String?, partID: Int?, specialID: String?, level: Int?, questionType: String?, answerType: String?, workID: String?): Boolean {
        val answerDao = AnswerRecordDao(AppUtils.getApp())
        return answerDao.hasAnswerRecord(ucode, bookCode, qpCode, partID.toString(), specialID, level.toString(), questionType, answerType, workID)
    }

    /**
     * 保存数据
     */
    fun saveRecord(recordInfo: AnswerRecord?) {
        // Whole-record writes go through LocalRecordStore, while the reads above go through
        // AnswerRecordDao.
        LocalRecordStore(AppUtils.getApp()).saveAnswerDetail(recordInfo)
    }
}
