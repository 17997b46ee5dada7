/*
 * Writes single-column edits into local SQLite tables, matched by a user or record code. Book and
 * pay-word fields go to the word-user table, profile fields to the teacher table, error counts to
 * the answer-record table, and sync state and JSON to the question-record table. Most methods
 * share one pattern: acquire the shared database from DatabaseManager, put the new value in a
 * ContentValues, run the update, then release in finally so that every acquire is paired with a
 * release. Exceptions are printed and swallowed, so callers get no sign that a write failed or
 * matched no rows.
 */
package app.answer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import org.json.JSONArray;

import com.gardavio.eng100.base.db.DBTable;

import app.util.TextFormatUtil;

import java.util.List;

public class TeacherRecordUpdater {

    private final TeacherDbHelper dbHelper;
    private final Context context;


    public TeacherRecordUpdater(Context context){
        this.context = context;
        // Constructing an instance registers the TeacherDbHelper singleton with DatabaseManager,
        // so one must be built before any method here asks DatabaseManager for its instance.
        dbHelper = TeacherDbHelper.getInstance(context);
        DatabaseManager.init(dbHelper);
    }

    public void updateBookCode(String userCode, String newBookCode) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("BookCode", newBookCode);

            // The row count returned by update is ignored, so an unknown userCode changes nothing
            // and reports nothing.
            db.update(DBTable.WORD_USER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }


    public void updatePayWord(String userCode, String newBookPayWord) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            // The caller's string is stored exactly as given, whereas setPayWordFlag always writes
            // "1" or "0".
            cv.put("IsPayWord", newBookPayWord);

            db.update(DBTable.WORD_USER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Static, so it never runs the constructor's DatabaseManager.init and depends on an earlier
     * init having run.
     */
    public static void setPayWordFlag(String userCode, boolean flag){

        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            // A boolean true becomes "1" and false becomes "0", the same string form that
            // updatePayWord writes as given.
            cv.put("IsPayWord", flag?"1":"0");

            db.update(DBTable.WORD_USER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public void updatePassword(String userCode, String newPassword) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("PassWord", newPassword);

            // Profile fields from here down target the teacher table instead of the word-user
            // table, still matched on UserCode.
            db.update(DBTable.TEACHER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public void updateRealName(String userCode, String newRealName) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("RealName", newRealName);

            db.update(DBTable.TEACHER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public void updateGender(String userCode, String newGender) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Gender", newGender);

            db.update(DBTable.TEACHER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public void updateBirthday(String userCode, String newBirthday) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Birthday", newBirthday);

            db.update(DBTable.TEACHER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public void updateSchoolName(String userCode, String newSchoolName) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("SchoolName", newSchoolName);

            db.update(DBTable.TEACHER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public void updateHeadPic(String userCode, String newHeaderPic) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("HeadPic", newHeaderPic);

            db.update(DBTable.TEACHER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public void updateClassStr(String userCode, String newClassStr) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("ClassStr", newClassStr);

            db.update(DBTable.TEACHER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public void updateClassCode(String userCode, String newClassCode) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("ClassCode", newClassCode);

            db.update(DBTable.TEACHER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    public void updateGrade(String userCode, String newGrade) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Grade", newGrade);

            db.update(DBTable.TEACHER.value(), cv, "UserCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    // Raises the error count of each answer record; records already at 2 or more
    // are collected into errors, and every code in errors is then deleted.
    public void processAnswerErrors(List<String> errors, List<String> codes) {
        SQLiteDatabase db = null;
        Cursor cs = null;

        try {
            db = DatabaseManager.getInstance().acquireDatabase();

            // The updates run one by one outside any transaction opened here. If an exception
            // stops the loop, the increments already made stay and the delete loop below never
            // runs.
            for (String code : codes) {
                int errorCount = 0;
                // The cursor variable is reassigned for each code, so each cursor has to be closed
                // before the next query.
                cs = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[]{"ErrorCount"}, "AnswerCode=?", new String[]{code}, null, null, null);
                if (cs != null) {
                    // A code with no matching row is skipped and is neither counted nor added to
                    // errors.
                    if (!cs.moveToFirst()) {
                        cs.close();
                        continue;
                    }
                    // Index 0 is ErrorCount, the only column the query asks for.
                    errorCount = cs.getInt(0);
                    if (!cs.isClosed()) {
                        cs.close();
                    }
                    // Worked case: a record at 0 becomes 1, a record at 1 becomes 2, and a record
                    // already at 2 is added to errors and deleted below instead of being raised to
                    // 3.
                    if (errorCount >= 2) {
                        errors.add(code);
                    } else {
                        errorCount += 1;
                        ContentValues cv = new ContentValues();
                        cv.put("ErrorCount", errorCount);

                        db.update(DBTable.ANSWER_RECORD_DB_TABLE.value(), cv, "AnswerCode=?", new String[]{code});
                    }
                }
            }
            // Codes the caller had already placed in errors before the call are deleted too, not
            // only those added above.
            for (String code : errors) {
                db.delete(DBTable.ANSWER_RECORD_DB_TABLE.value(), "AnswerCode=?", new String[]{code});
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // This catches a cursor left open when an exception is thrown between its query and
            // its close inside the loop.
            if (cs != null) {
                if (!cs.isClosed()) {
                    cs.close();
                }
            }
            DatabaseManager.getInstance().release();
        }
    }

    @Deprecated
    public void markSynced(String userCode) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("IsSync", "1");

            // Matching on UCode marks every question record of that user, not a single record.
            db.update(DBTable.QUESTION_RECORD.value(), cv, "UCode=?", new String[]{userCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    @Deprecated
    public void updateSyncState(String recordCode,String newState){
        SQLiteDatabase db = null;
        try {
            // Only the exact strings "1" and "0" pass. Null, empty or any other value throws, and
            // the catch below swallows the exception, so the caller sees a silent no-op.
            if(TextUtils.isEmpty(newState) || (!TextUtils.isEmpty(newState)&&(!newState.equals("1")&&!newState.equals("0")))){
                throw new IllegalArgumentException("IsSync不规则，必须等于0或者1！");
            }

            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("IsSync", newState);

            db.update(DBTable.QUESTION_RECORD.value(), cv, "RecordCode=?", new String[]{recordCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /** Marks each record of an uploaded batch (a JSON array of answers) synced by its AnswerCode. */
    public void markSentSynced(String sentJson) {
        try {
            // A malformed array throws here and nothing is updated. A failure at element i stops
            // the loop, but elements before i stay marked.
            JSONArray sent = new JSONArray(sentJson);
            for (int i = 0; i < sent.length(); i++) {
                // A missing AnswerCode yields an empty string. Each value is matched against the
                // RecordCode column, and each call acquires and releases the database on its own.
                // For [{"AnswerCode":"a1"},{"AnswerCode":"b2"}] there are two separate updates,
                // setting IsSync to "1" for a1 and then for b2.
                updateSyncState(sent.getJSONObject(i).optString("AnswerCode"), "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Deprecated
    public void updateRecordJson(String recordCode, String newJsonData){
        SQLiteDatabase db = null;
        try {

            db = DatabaseManager.getInstance().acquireDatabase();
            ContentValues cv = new ContentValues();
            cv.put("Json", newJsonData);
            // The Date column is restamped with the current time on every JSON write, so it
            // follows the last edit and not the creation time.
            cv.put("Date", TextFormatUtil.nowDateTime());
            db.update(DBTable.QUESTION_RECORD.value(), cv, "RecordCode=?", new String[]{recordCode});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

}
