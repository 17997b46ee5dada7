/*
 * Deletes rows from the sample, login and answer-record tables, and each method issues one SQLite
 * delete and returns true only when at least one row was removed. The constructor fetches the
 * shared helper and hands it to DatabaseManager, which is what makes DatabaseManager.getInstance
 * usable. Every method borrows the database through acquireDatabase and hands it back through
 * release. Methods with a catch block print the exception and report false instead of throwing.
 */
package app.answer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardavio.eng100.base.db.DBTable;

import java.util.ArrayList;
import java.util.List;

public class LocalDataCleaner {
    /**
     * Only the constructor uses it, to pass the helper to DatabaseManager.init.
     */
    private final TeacherDbHelper dbHelper;
    private Context context;

    public LocalDataCleaner(Context context) {
        this.context = context;
        dbHelper = TeacherDbHelper.getInstance(context);
        // init keeps only the first helper it receives, so creating more cleaners does not replace
        // it.
        DatabaseManager.init(dbHelper);
    }

    /**
     * 删除全部Sample
     */
    public boolean deleteAllSamples() {
        int affectedRows = 0;
        try {
            // A null where clause with null arguments removes every row of the table.
            affectedRows = DatabaseManager.getInstance().acquireDatabase().delete(DBTable.SAMPLE.value(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the delete throws, which keeps the acquire/release count balanced.
            DatabaseManager.getInstance().release();
        }
        // Returns false both when nothing matched and when the delete failed.
        return affectedRows > 0;
    }

    /**
     * 删除该用户下所有答题记录
     *
     * @param UCode 用户编号
     */
    public boolean deleteAnswersByUser(String UCode) {
        int affectedRows = 0;
        try {
            // The user code is bound as an argument, so it needs no quoting or escaping.
            affectedRows = DatabaseManager.getInstance().acquireDatabase().delete(DBTable.ANSWER_RECORD_TABLE.value(), "UCode=?", new String[]{UCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
        return affectedRows > 0;
    }

    /**
     * 根据答题记录编码删除答题记录
     *
     * @param AnswerCode 答题编码
     */
    @Deprecated
    public boolean deleteAnswerByCode(String AnswerCode) {
        int affectedRows = 0;
        try {
            affectedRows = DatabaseManager.getInstance().acquireDatabase().delete(DBTable.ANSWER_RECORD_TABLE.value(), "AnswerCode=?", new String[]{AnswerCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
        return affectedRows > 0;
    }
    /**
     * 删除未同步答题记录
     * @param UCode 用户编号
     * @param WorkID 作业编号
     */
    public boolean deleteUnsyncedAnswers(String UCode, String WorkID) {
        int affectedRows = 0;
        // Only rows for that user and work whose IsSync is the string '0' are removed.
        affectedRows = DatabaseManager.getInstance().acquireDatabase().delete(DBTable.ANSWER_RECORD_TABLE.value(),
                "UCode=? AND WorkID=? AND IsSync=?",
                new String[]{UCode, WorkID,"0"});
        DatabaseManager.getInstance().release();
        return affectedRows > 0;
    }

    public boolean deleteAnswerRecord(String UCode, String QCode, String AnswerType, String Version, String WorkID) {
        int affectedRows = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        // TextUtils.isEmpty is true for null as well as "", so a null WorkID is bound as "", and
        // only rows with an empty-string WorkID match, not rows where it is NULL.
        if (TextUtils.isEmpty(WorkID)) {
            WorkID = "";
        }
        // All five columns must match, and this targets the answer-record-db table, not the table
        // that deleteAnswersByUser uses.
        affectedRows = db.delete(DBTable.ANSWER_RECORD_DB_TABLE.value(),
                "UCode=? AND QCode=? AND AnswerType=? AND Version=? AND WorkID=?",
                new String[]{UCode, QCode, AnswerType, Version, WorkID});
        String str = "答题记录删除" + affectedRows + "条";
        DatabaseManager.getInstance().release();
        return affectedRows > 0;
    }

    public boolean deleteAnswerDbByCode(String answerserCode) {
        int affectedRows = 0;
        try {
            affectedRows = DatabaseManager.getInstance().acquireDatabase().delete(DBTable.ANSWER_RECORD_DB_TABLE.value(), "AnswerCode=?", new String[]{answerserCode});
            String str = "删除数据" + affectedRows + "条";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
        return affectedRows > 0;
    }

    /**
     * Builds the where clause only from non-empty filters, joined with and, then deletes the
     * matching rows from the answer-record-db table.
     */
    public boolean deleteFilteredAnswers(String UCode, String BookCode, String QCode, String PartID, String SpecialID,String Level,String QuestionType,
                                         String AnswerType, String WorkID) {
        int affectedRows = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
        // Turning blank WorkID, SpecialID and QCode into "" does not add them to the filter,
        // because the checks below skip empty values.
        if (TextUtils.isEmpty(WorkID)) {
            WorkID = "";
        }
        if (TextUtils.isEmpty(SpecialID)) {
            SpecialID = "";
        }
        if (TextUtils.isEmpty(QCode)) {
            QCode = "";
        }
        StringBuilder where = new StringBuilder();
        List<String> paramList = new ArrayList<>();
        // UCode is appended without the leading " and " that every later filter carries.
        if (!TextUtils.isEmpty(UCode)) {
            where.append("UCode=?");
            paramList.add(UCode);
        }

        if (!TextUtils.isEmpty(BookCode)) {
            where.append(" and BookCode=?");
            paramList.add(BookCode);
        }
        if (!TextUtils.isEmpty(QCode)) {
            where.append(" and QCode=?");
            paramList.add(QCode);
        }
        if (!TextUtils.isEmpty(PartID)) {
            where.append(" and PartID=?");
            paramList.add(PartID);
        }
        if (!TextUtils.isEmpty(SpecialID)) {
            where.append(" and SpecialID=?");
            paramList.add(SpecialID);
        }
        if (!TextUtils.isEmpty(AnswerType)) {
            where.append(" and AnswerType=?");
            paramList.add(AnswerType);
        }
        if (!TextUtils.isEmpty(Level)) {
            where.append(" and Level=?");
            paramList.add(Level);
        }
        if (!TextUtils.isEmpty(QuestionType)) {
            where.append(" and QuestionType=?");
            paramList.add(QuestionType);
        }
        if (!TextUtils.isEmpty(WorkID)) {
            where.append(" and WorkID=?");
            paramList.add(""+WorkID);
        }
        // When UCode is empty, the first appended filter starts with " and ", and those five
        // characters are cut: with only BookCode "B1" and Level "3", " and BookCode=? and Level=?"
        // becomes "BookCode=? and Level=?" with params [B1, 3].
        if (where.toString().startsWith(" and ")) {
            where.delete(0, 5);
        }
        // paramList grows in step with the placeholders, so the array order matches the ? order in
        // the clause; when every filter is empty, both are empty.
        String[] params = new String[paramList.size()];
        paramList.toArray(params);
        // There is no catch here, so a failed delete reaches the caller after release has run.
        try {
            affectedRows = db.delete(DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    where.toString(), params);
        } finally {
            DatabaseManager.getInstance().release();
        }
        String str = "答题记录删除" + affectedRows + "条";
        return affectedRows > 0;
    }

    /**
     * 删除该用户下WorkID不为0的答题记录
     *
     * @param UCode 用户编号
     */
    public boolean deleteNonDefaultWorkAnswers(String UCode) {
        int affectedRows = 0;
        try {
            // Under SQL comparison rules, != does not match rows whose WorkID is NULL, so only
            // non-null WorkIDs other than '0' are deleted.
            affectedRows = DatabaseManager.getInstance().acquireDatabase().delete(DBTable.ANSWER_RECORD_TABLE.value(),
                    "UCode=? AND WorkID!=?",
                    new String[]{UCode,"0"});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
        return affectedRows > 0;
    }

    /**
     * 删除全部登陆记录
     */
    public boolean deleteAllLogins() {
        int affectedRows = 0;
        try {
            affectedRows = DatabaseManager.getInstance().acquireDatabase().delete(DBTable.LOGIN.value(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
        return affectedRows > 0;
    }

    /**
     * 根据答题类型删除该用户下WorkID为0的答题记录
     */
    public boolean deleteAnswersByType(String UCode, String answerType) {
        int affectedRows = 0;
        try {
            // Matches UCode, answerType and WorkID '0' only.
            affectedRows = DatabaseManager.getInstance().acquireDatabase().delete(DBTable.ANSWER_RECORD_TABLE.value(), "UCode=? AND AnswerType=? AND WorkID=?", new String[]{UCode, answerType,"0"});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
        return affectedRows > 0;
    }
}
