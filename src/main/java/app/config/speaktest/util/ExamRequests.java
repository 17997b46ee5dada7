/*
 * Static helpers over locally stored answer records, each building a fresh store or DAO from the
 * application context and forwarding one call keyed by course, module, version, unit and origin
 * number.
 */
package app.config.speaktest.util;

import app.answer.db.AnswerRecordDao;
import app.answer.db.LocalDataCleaner;
import app.answer.db.LocalRecordStore;
import app.db.update.model.AnswerRecord;
import app.util.AppUtils;
import app.util.TextFormatUtil;

public class ExamRequests {
    /**
     * Deletes the matching local answer record; nothing is sent anywhere.
     */
    public static void sendRecord(String courseCode, String moduleCode, String version, String unitCode, String originNumber) {
        new LocalDataCleaner(AppUtils.getAppContext()).deleteAnswerRecord(courseCode, moduleCode, unitCode, originNumber, version);
    }

    public static String fetchRecord(String courseCode, String moduleCode, String version, String unitCode, String originNumber) {
        // The stored answer text is URL-decoded before it is returned.
        String answer = new AnswerRecordDao(AppUtils.getAppContext()).getAnswerInfoByKey(courseCode, moduleCode, version, unitCode, originNumber);
        return TextFormatUtil.urlDecode(answer);
    }

    /**
     * Takes version before moduleCode, unlike the other helpers here, so callers must match this
     * order.
     */
    public static AnswerRecord queryRecord(String courseCode, String version, String moduleCode, String unitCode, String originNumber, String answerInfo) {
        return new AnswerRecordDao(AppUtils.getAppContext()).findAnswerRecord(courseCode, version, moduleCode, unitCode, originNumber, answerInfo);
    }

    public static boolean checkRecord(String courseCode, String moduleCode, String version, String unitCode, String originNumber) {
        return new AnswerRecordDao(AppUtils.getAppContext()).hasExactAnswer(courseCode, moduleCode, version, unitCode, originNumber);
    }

    public static void saveRecord(AnswerRecord answerRecord2) {
        new LocalRecordStore(AppUtils.getAppContext()).saveAnswer(answerRecord2);
    }
}
