/*
 * Saves answer records, login entries, sample question data, question records and user profiles
 * into local SQLite tables. Every write method takes a database from DatabaseManager and then
 * follows the same steps. It looks for an existing matching row, fills a ContentValues, and then
 * either updates the matching rows or inserts a new one. It then closes its cursor and releases
 * the database. The constructor must run first, because it registers the shared helper with
 * DatabaseManager. Only the two answer methods are synchronized on the instance. Most methods
 * print and swallow exceptions, but saveTeacher and saveWordUser let them reach the caller.
 */
package app.answer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.DBTable;

import app.db.update.model.AnswerRecord;
import app.util.DateUtil;
import app.util.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance re-initialises DatabaseManager with the same singleton helper, so creating several
 * stores points them all at one database.
 */
public class LocalRecordStore {

    private final Context context;
    /**
     * Process-wide helper obtained through getInstance; it is passed to DatabaseManager and not
     * used directly by the save methods.
     */
    private final TeacherDbHelper helper;

    public LocalRecordStore(Context context) {
        this.context = context;
        this.helper = TeacherDbHelper.getInstance(context);
        // Must precede any save call, since every method goes through
        // DatabaseManager.getInstance() to acquire and release the database.
        DatabaseManager.init(helper);
    }

    /**
     * Upsert of one answer row, keyed on the five columns user code, question code, answer type,
     * work id and version; the same key is used for the lookup and the update.
     */
    public synchronized void saveAnswer(final AnswerRecord vo) {
        String uCode = vo.getUserCode();
        String qCode = vo.getQCode(); // 题目编码
        String version = vo.getVersion(); // 版本
        String answerType = vo.getAnswerType(); // 答题类型
        String workId = vo.getWorkId();
        // Null or empty work ids become "", so the lookup, the update and the stored WorkID value
        // agree. Android rejects a null bind argument, so a null in any of the other four keys
        // makes the query throw; the exception is printed and nothing is written.
        workId = TextUtils.isEmpty(workId) ? "" : workId;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[] {"AnswerCode"},
                    "UCode=? and QCode=? and AnswerType=? and WorkID=? and Version=?", new String[] {
                            uCode, qCode, answerType, workId, version
                    }, null, null, null);
            // The query only needs to know whether any row matches; moveToFirst returns false on
            // an empty result, which leads to an insert.
            boolean isExists = cursor != null && cursor.moveToFirst();

            // Column names do not always match the getter names. QTitle takes the answer source,
            // Progress takes the wrong count, TopicCount takes the score and FinishTopicCount
            // takes the correct count.
            ContentValues values = new ContentValues();
            values.put("AnswerCode", vo.getAnswerCode());
            values.put("UCode", vo.getUserCode());
            values.put("QCode", vo.getQCode());
            values.put("QTitle", vo.getAnswerSource());
            values.put("BookCode", vo.getBookCode());
            values.put("BookType", vo.getBookType());
            values.put("AnswerType", vo.getAnswerType());
            values.put("AnswerInfo", vo.getAnswerInfo());
            values.put("AnswerData", vo.getAnswerData());
            values.put("AnswerDate", vo.getAnswerDate());
            values.put("RightAnswer", vo.getRightAnswer());
            values.put("UserAnswer", vo.getUserAnswer());
            values.put("Version", vo.getVersion());
            values.put("ErrorList", vo.getErrorList());
            values.put("ErrorCount", vo.getErrorCount());
            values.put("Mark", vo.getMark());
            values.put("RightRate", vo.getRightRate());
            values.put("Star", vo.getStar());
            values.put("WorkID", workId);
            values.put("Progress", vo.getWrongCount());
            values.put("TopicCount", vo.getScore());
            values.put("FinishTopicCount", vo.getCorrectCount());
            // Date is stamped with the time of saving, separate from AnswerDate, which comes from
            // the record.
            values.put("Date", DateUtil.getCurrentDateTime());
            if (isExists) {
                // Every row matching the five-column key is overwritten with the same values, and
                // the return value is the number of rows changed.
                int success = db.update(DBTable.ANSWER_RECORD_DB_TABLE.value(), values,
                        "UCode=? and QCode=? and AnswerType=? and WorkID=? and Version=?", new String[] {
                                uCode, qCode, answerType, workId, version
                        });
                String msg = "更新答题记录成功：" + success + "条数据。";
            } else {
                // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
                long result = db.insert(DBTable.ANSWER_RECORD_DB_TABLE.value(), null, values);
                String msg = "插入答题记录成功：" + result + "条数据。";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            // The release sits in finally so that each acquire is paired with a release even when
            // the query or write throws.
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Upsert whose match condition is built only from the non-empty values among user code, book
     * code, question code, answer type, source name and work id. Class code, school code and unit
     * name are stored but never used for matching.
     */
    public synchronized void saveAnswerDetail(final AnswerRecord vo) {
        String uCode = vo.getUserCode();
        String qCode = vo.getQCode();
        String classCode = vo.getClassCode();
        String answerType = vo.getAnswerType();
        String schoolCode = vo.getSchoolCode();
        String unitName = vo.getUnitName();
        String questionType = vo.getSourceName();
        String workId = vo.getWorkId();
        String bookCode = vo.getBookCode();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();

            // Starting from "1=1" lets every optional condition be appended with a leading " and".
            // If all six keys are empty, the condition matches every row in the table and the
            // update rewrites them all. For example, user "u1", question "q2" and nothing else
            // give "1=1 and UCode=? and QCode=?" with args [u1, q2].
            StringBuilder builder = new StringBuilder("1=1");

            List<String> args = new ArrayList<String>();
            if (!TextUtils.isEmpty(uCode)) {
                builder.append(" and UCode=?");
                args.add(uCode);
            }
            if (!TextUtils.isEmpty(bookCode)) {
                builder.append(" and BookCode=?");
                args.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                builder.append(" and QCode=?");
                args.add(qCode + "");
            }
            if (!TextUtils.isEmpty(answerType)) {
                builder.append(" and AnswerType=?");
                args.add(answerType);
            }
            if (!TextUtils.isEmpty(questionType)) {
                // The source name is matched against the QuestionType column, the same column it
                // is written to further down.
                builder.append(" and QuestionType=?");
                args.add(questionType + "");
            }
            if (!TextUtils.isEmpty(workId)) {
                builder.append(" and WorkID=?");
                args.add(workId + "");
            }

            // Placeholders and arguments are appended in the same branch, so the array order
            // always matches the order of the ? marks.
            String[] array = new String[args.size()];
            args.toArray(array);

            cursor = db.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), new String[] {"AnswerCode"},
                    builder.toString(), array, null, null, null);

            boolean isExists = cursor != null && cursor.moveToFirst();

            ContentValues values = new ContentValues();
            values.put("AnswerCode", vo.getAnswerCode());
            values.put("UCode", vo.getUserCode());
            values.put("QCode", vo.getQCode());
            values.put("QTitle", vo.getAnswerSource());
            values.put("BookCode", vo.getBookCode());
            values.put("BookType", vo.getBookType());
            values.put("AnswerType", vo.getAnswerType());
            values.put("AnswerInfo", vo.getAnswerInfo());
            values.put("AnswerData", vo.getAnswerData());
            values.put("AnswerDate", vo.getAnswerDate());
            values.put("RightAnswer", vo.getRightAnswer());
            values.put("UserAnswer", vo.getUserAnswer());
            values.put("Version", vo.getVersion());
            values.put("ErrorList", vo.getErrorList());
            values.put("ErrorCount", vo.getErrorCount());
            values.put("Mark", vo.getMark());
            values.put("RightRate", vo.getRightRate());
            values.put("Star", vo.getStar());
            // Unlike saveAnswer, the work id is stored as given, so a null work id is written as
            // SQL NULL rather than "".
            values.put("WorkID", vo.getWorkId());
            // WorkType takes the record's extra info, and the four columns after Date take class
            // code, school code, unit name and source name.
            values.put("WorkType", vo.getExtraInfo());
            values.put("Progress", vo.getWrongCount());
            values.put("TopicCount", vo.getScore());
            values.put("FinishTopicCount", vo.getCorrectCount());
            values.put("Date", DateUtil.getCurrentDateTime());
            values.put("PartID", vo.getClassCode());
            values.put("SpecialID", vo.getSchoolCode());
            values.put("Level", vo.getUnitName());
            values.put("QuestionType", vo.getSourceName());

            if (isExists) {
                // The update reuses the condition string and argument array from the lookup, so it
                // changes exactly the rows the query tested for.
                int success = db.update(DBTable.ANSWER_RECORD_DB_TABLE.value(), values, builder.toString(), array);
                String msg = "更新答题记录成功：" + success + "条数据。";
            } else {
                long result = db.insert(DBTable.ANSWER_RECORD_DB_TABLE.value(), null, values);
                String msg = "插入答题记录成功：" + result + "条数据。";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Inserts without any existence check, so each call adds a new login row; it is not
     * synchronized, unlike the answer methods.
     */
    public void saveLogin(UserInfo dto) {
        try {
            ContentValues values = new ContentValues();

            values.put("UserCode", dto.getUserCode());
            values.put("IsTeacher", dto.getIsTeacher());
            values.put("ThirdType", dto.getThirdType());
            values.put("OpenCode", dto.getOpenCode());
            // The last-login time is the current time, not a value taken from the user object.
            values.put("LastLoginTime", TextFormatUtil.nowDateTime());
            values.put("RegTime", dto.getRegTime());

            // 保存到数据库
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            database.insert(DBTable.LOGIN.value(), null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Upsert into the sample table keyed on question code, book code and user code; the stored
     * Date is refreshed on every save.
     */
    public void saveSample(String qCode, String userCode, String bookCode, String questionData) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
            cursor = db.rawQuery("select count(*) from " + DBTable.SAMPLE +
                    " where QCode=? and BookCode=? and UCode=?", new String[]{
                    qCode, bookCode, userCode
            });
            // The count(*) query returns one row. A count above zero selects an update and a count
            // of zero selects an insert, while a cursor with no row at all is also treated as
            // existing. Example: a count of 0 gives moveToFirst true and getInt 0, so the result
            // is false and the row is inserted.
            boolean isExists = cursor != null && (!cursor.moveToFirst() || cursor.getInt(0) > 0);

            ContentValues values = new ContentValues();
            values.put("QCode", qCode);
            values.put("UCode", userCode);
            values.put("BookCode", bookCode);
            values.put("QuestionData", questionData);
            values.put("Date", TextFormatUtil.nowDateTime());

            if (isExists) {
                db.update(DBTable.SAMPLE.value(), values, "QCode=? and BookCode=? and UCode=?",
                        new String[]{qCode, bookCode, userCode});
            } else {
                db.insert(DBTable.SAMPLE.value(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Upsert keyed only on question code and user code. Book code, book type, version and audio
     * data are written but not matched, so an update can move an existing row to a different book.
     */
    public void saveSampleWithAudio(String qCode, String userCode, String bookType, String bookCode,
                                    String version, String questionData, String audioData) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
            cursor = db.rawQuery("select count(*) from " + DBTable.SAMPLE +
                    " where QCode=? and UCode=?", new String[]{
                    qCode, userCode
            });
            boolean isExists = cursor != null && (!cursor.moveToFirst() || cursor.getInt(0) > 0);

            ContentValues values = new ContentValues();
            values.put("QCode", qCode);
            values.put("UCode", userCode);
            values.put("BookCode", bookCode);
            values.put("BookType", bookType);
            values.put("QuestionData", questionData);
            values.put("AudioData", audioData);
            values.put("Version", version);
            values.put("Date", TextFormatUtil.nowDateTime());

            if (isExists) {
                // All rows for this question and user are overwritten, whatever book they
                // currently belong to.
                db.update(DBTable.SAMPLE.value(), values, "QCode=? and UCode=?",
                        new String[]{qCode, userCode});
            } else {
                db.insert(DBTable.SAMPLE.value(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Same two-column key as saveSampleWithAudio, but it writes title, book title and JSON columns
     * instead of audio and version.
     */
    public void saveSampleWithBook(String qCode, String titleAudio, String titleText, String userCode,
                                   String bookType, String bookCode, String bookTitle, String json) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
            Cursor cursor = db.rawQuery("select count(*) from " + DBTable.SAMPLE +
                    " where QCode=? and UCode=?", new String[]{
                    qCode, userCode
            });
            boolean isExists = cursor != null && (!cursor.moveToFirst() || cursor.getInt(0) > 0);

            ContentValues values = new ContentValues();
            values.put("QCode", qCode);
            values.put("UCode", userCode);
            values.put("BookCode", bookCode);
            values.put("BookTitle", bookTitle);
            values.put("BookType", bookType);
            values.put("TitleAudio", titleAudio);
            values.put("TitleText", titleText);
            // The title text is written to both TitleText and QTitle.
            values.put("QTitle", titleText);
            values.put("Json", json);
            values.put("Date", TextFormatUtil.nowDateTime());

            if (isExists) {
                db.update(DBTable.SAMPLE.value(), values, "QCode=? and UCode=?",
                        new String[]{qCode, userCode});
            } else {
                db.insert(DBTable.SAMPLE.value(), null, values);
            }
            // Here the cursor is closed after the write, inside the try block, rather than in
            // finally as in the other sample methods.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Upsert into the question-record table keyed only on the record code; every other argument is
     * written as a plain column value.
     */
    @Deprecated
    public void saveQuestionRecord(String recordCode, String userCode, String qCode,
                                   String titleAudio, String titleText, String bookCode, String bookTitle,
                                   String bookType, String answerType, String rightP, String json) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().acquireDatabase();
            cursor = db.query(DBTable.QUESTION_RECORD.value(), new String[] {"RecordCode"},
                    "RecordCode=?", new String[] {
                            recordCode
                    }, null, null, null);
            boolean isExists = cursor != null && cursor.moveToFirst();

            ContentValues values = new ContentValues();
            values.put("RecordCode", recordCode);
            values.put("UCode", userCode);
            values.put("QCode", qCode);
            values.put("QTitle", titleText);
            values.put("BookCode", bookCode);
            values.put("BookTitle", bookTitle);
            values.put("BookType", bookType);
            values.put("AnswerType", answerType);
            values.put("TitleAudio", titleAudio);
            values.put("TitleText", titleText);
            values.put("RightP", rightP);
            values.put("Json", json);

            // IsSync is set to 0 on both insert and update, so every save clears the flag.
            values.put("IsSync", 0);

            values.put("Date", TextFormatUtil.nowDateTime());

            if (isExists) {
                db.update(DBTable.QUESTION_RECORD.value(), values, "RecordCode=?",
                        new String[] { recordCode });
            } else {
                db.insert(DBTable.QUESTION_RECORD.value(), null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * Upsert of a full profile into the teacher table keyed on user code. There is no try block,
     * so any exception from the query or the write reaches the caller.
     */
    public void saveTeacher(UserInfo dto) {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            Cursor cursor = database.rawQuery("select count(*) from " + DBTable.TEACHER + " where UserCode=?",
                    new String[] { dto.getUserCode() });
            boolean isExists = cursor != null && (!cursor.moveToFirst() || cursor.getInt(0) > 0);

            ContentValues values = new ContentValues();

            values.put("UserCode", dto.getUserCode());
            values.put("Mobile", dto.getMobile());
            values.put("PassWord", dto.getPassWord());
            values.put("RealName", dto.getRealName());
            values.put("Gender", dto.getGender());
            values.put("Birthday", dto.getBirthday());
            values.put("IsTeacher", dto.getIsTeacher());
            values.put("ClassStr", dto.getClassStr());
            values.put("ClassCode", dto.getClassCode());
            values.put("DesCode", dto.getDesCode());
            values.put("SchoolCode", dto.getSchoolCode());
            values.put("Status", dto.getStatus());
            values.put("ThirdType", dto.getThirdType());
            values.put("OpenCode", dto.getOpenCode());
            // The last-login time is stamped with the current time, not taken from the user
            // object.
            values.put("LastLoginTime", TextFormatUtil.nowDateTime());
            values.put("Scredits", dto.getScredits());
            values.put("Amount", dto.getAmount());
            values.put("IDCard", dto.getIDCard());
            values.put("HeadPic", dto.getHeadPic());
            values.put("SchoolName", dto.getSchoolName());
            values.put("Grade", dto.getGrade());
            values.put("UserType", dto.getUserType());
            values.put("Team", dto.getTeam());
            values.put("DeviceCode", dto.getDeviceCode());
            values.put("IsLock", dto.getIsLock());
            values.put("LockReason", dto.getLockReason());
            values.put("RegTime", dto.getRegTime());

            if (isExists) {
                // 保存到数据库
                database.update(DBTable.TEACHER.value(), values, "UserCode=?",
                        new String[] { dto.getUserCode() });
            } else {
                // 保存到数据库
                database.insert(DBTable.TEACHER.value(), null, values);
            }
            if (cursor != null) {
                cursor.close();
            }
        // The release runs after the cursor is closed, only when the method reaches its end
        // normally.
        DatabaseManager.getInstance().release();
    }

    /** 保存用户信息 */
    public void saveWordUser(UserInfo dto) {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            Cursor cursor = database.rawQuery("select count(*) from " + DBTable.WORD_USER
                    + " where UserCode=?", new String[] { dto.getUserCode() });
            boolean isExists = cursor != null && (!cursor.moveToFirst() || cursor.getInt(0) > 0);

            // values
            ContentValues values = new ContentValues();

            values.put("UserCode", dto.getUserCode());
            values.put("Mobile", dto.getMobile());
            values.put("PassWord", dto.getPassWord());
            values.put("RealName", dto.getRealName());
            values.put("Gender", dto.getGender());
            values.put("Birthday", dto.getBirthday());
            values.put("IsTeacher", dto.getIsTeacher());
            values.put("ClassStr", dto.getClassStr());
            values.put("ClassCode", dto.getClassCode());
            values.put("DesCode", dto.getDesCode());
            values.put("SchoolCode", dto.getSchoolCode());
            values.put("Status", dto.getStatus());
            values.put("ThirdType", dto.getThirdType());
            values.put("OpenCode", dto.getOpenCode());
            values.put("LastLoginTime", TextFormatUtil.nowDateTime());
            values.put("Scredits", dto.getScredits());
            values.put("Amount", dto.getAmount());
            values.put("IDCard", dto.getIDCard());
            values.put("HeadPic", dto.getHeadPic());
            values.put("SchoolName", dto.getSchoolName());
            values.put("Grade", dto.getGrade());
            values.put("UserType", dto.getUserType());
            values.put("Team", dto.getTeam());
            values.put("DeviceCode", dto.getDeviceCode());
            values.put("IsLock", dto.getIsLock());
            values.put("LockReason", dto.getLockReason());
            values.put("RegTime", dto.getRegTime());
            // An empty or null pay flag is stored as "0"; any other value is kept as is, so "1"
            // stays "1".
            values.put("IsPayWord", TextUtils.isEmpty(dto.getIsPayWord()) ? "0" : dto.getIsPayWord());

            if (isExists) {
                // 保存到数据库
                database.update(DBTable.WORD_USER.value(), values, "UserCode=?",
                        new String[] { dto.getUserCode() });
            } else {
                // 保存到数据库
                database.insert(DBTable.WORD_USER.value(), null, values);
            }
            if (cursor != null) {
                cursor.close();
            }
        DatabaseManager.getInstance().release();
    }
}
