/*
 * Static helpers over local answer storage; each call builds a new DAO, cleaner or store on the
 * application context and keeps nothing between calls.
 */
package app.listen.api;

import app.answer.db.LocalDataCleaner;
import app.answer.db.AnswerRecordDao;
import app.answer.db.LocalRecordStore;
import app.db.update.model.AnswerRecord;
import app.util.AppUtils;
import app.util.TextFormatUtil;

public class ListenApi {

    /**
     * Deletes the matching answer record; the cleaner receives quesId and answerId2 before
     * unitCode.
     */
    public static void reportAnswer(String mobile, String bookCode, String unitCode, String quesId, String answerId2) {
        LocalDataCleaner cleaner = new LocalDataCleaner(AppUtils.getAppContext());
        cleaner.deleteAnswerRecord(mobile, bookCode, quesId, answerId2, unitCode);
    }

    public static String queryStatus(String mobile, String bookCode, String unitCode, String quesId, String answerId2) {
        AnswerRecordDao dao = new AnswerRecordDao(AppUtils.getAppContext());
        String result = dao.getAnswerInfoByKey(mobile, bookCode, unitCode, quesId, answerId2);
        // The stored answer info is URL-decoded before it is returned.
        return TextFormatUtil.urlDecode(result);
    }

    public static AnswerRecord createRecord(String mobile, String bookCode, String unitCode,
                                             String quesId, String answerId1, String answerId2) {
        AnswerRecordDao dao = new AnswerRecordDao(AppUtils.getAppContext());
        // BookListAdapter passes the token as mobile and empty strings for the last four keys.
        return dao.findAnswerRecord(mobile, bookCode, unitCode, quesId, answerId1, answerId2);
    }

    public static boolean checkPurchase(String mobile, String bookCode, String unitCode, String partCode, String questionCode) {
        AnswerRecordDao dao = new AnswerRecordDao(AppUtils.getAppContext());
        // The result comes from hasExactAnswer on these five keys.
        return dao.hasExactAnswer(mobile, bookCode, unitCode, partCode, questionCode);
    }

    public static void saveRecord(AnswerRecord record2) {
        LocalRecordStore store = new LocalRecordStore(AppUtils.getAppContext());
        // Saves through LocalRecordStore rather than the DAO.
        store.saveAnswer(record2);
    }
}
