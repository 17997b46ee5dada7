/*
 * Reads a local SQLite store of answer records, sample recordings, question records, word-user
 * settings and login and teacher profile rows, and turns them into strings, booleans, counts or
 * bean objects. Every query method follows one pattern: it takes the shared database from
 * DatabaseManager, runs one query, reads the cursor, then closes the cursor and calls release in a
 * finally block. The constructor hands TeacherDbHelper to DatabaseManager.init, so an instance
 * must be built before any query runs. No method writes to the database. Failures are printed and
 * replaced by a fallback such as "", "0", false, null, 0 or an empty list, and several lookups
 * build their WHERE clause from optional filters, leaving out the empty ones.
 */
package app.answer.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.DBTable;

import app.db.update.model.AnswerRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题会话的数据访问对象
 */
public class AnswerRecordDao {
    /**
     * Helper taken from TeacherDbHelper.getInstance and passed to DatabaseManager.init. The query
     * methods reach the database through DatabaseManager, not through this field directly.
     */
    private final TeacherDbHelper dbHelper;
    private final Context context;

    /**
     * This must run before any query method, because each of them calls
     * DatabaseManager.getInstance, which relies on the init call made here. Building another
     * instance calls init again with whatever TeacherDbHelper.getInstance returns.
     */
    public AnswerRecordDao(Context context) {
        this.context = context;
        dbHelper = TeacherDbHelper.getInstance(context);
        DatabaseManager.init(dbHelper);
    }

    /**
     * Reads IsTeacher from the LOGIN row with the newest LastLoginTime, so the most recently
     * logged-in account decides the answer. It returns "0" when the table is empty or the query
     * throws. A NULL column value comes back as null.
     */
    public String getLoginIsTeacher() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(DBTable.LOGIN.value(), new String[]{"IsTeacher"},
                    null, null, null, null, "LastLoginTime desc");
            // Default used when the LOGIN table has no rows. It is replaced only after the count
            // check below passes.
            String isTeacher = "0";
            if (cursor != null && cursor.getCount() > 0) {
                // Because the query sorts by LastLoginTime descending, the first row is the latest
                // login.
                cursor.moveToFirst();
                isTeacher = cursor.getString(cursor.getColumnIndex("IsTeacher"));
            }

            return isTeacher;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "0";
        } finally {
            // The cursor is closed before the manager is released. This finally block runs on the
            // normal return and on the catch path alike, so every path through the method calls
            // release once.
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * 获取字段内容
     *
     * @param userCode 用户Code
     * @return 字段内容
     */
    public String getBookCodeByUser(String userCode) {
        // Looks up BookCode in WORD_USER for the given UserCode and returns the value from the
        // first row. A null cursor gives "", and any exception while querying or reading also ends
        // in "" through the catch.
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(
                    DBTable.WORD_USER.value(),
                    new String[]{"BookCode"},
                    "UserCode=?",
                    new String[]{userCode},
                    null,
                    null,
                    null);
            if (cursor == null) {
                return "";
            }

            // From its starting position before the first row, moveToNext lands on the first row.
            // Here it does the same job as moveToFirst.
            cursor.moveToNext();
            return cursor.getString(cursor.getColumnIndex("BookCode"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * 根据查询条件判断记录是否存在
     *
     * @param userCode     用户Code
     * @param bookCode     章节题Code
     * @param qCode        题目Code
     * @param answerType   答题方式
     * @param partId       大题编号章节题才要这个
     * @param specialId    答题的特训
     * @param level        等级
     * @param questionType 题型
     * @param workId       作业Id
     * @return 是否存在
     */
    public boolean hasAnswerRecord(String userCode, String bookCode, String qCode, String answerType, String partId, String specialId,
                                   String level, String questionType, String workId) {
        // Builds its filter on ANSWER_RECORD_DB_TABLE from userCode, bookCode, qCode and workId.
        // Each non-empty value adds an equality test on UCode, BookCode, QCode or WorkID. The
        // method returns true when at least one row matches, and false when nothing matches or an
        // exception is caught.
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            String workIdValue = workId;
            // Null and "" both become "", so the isEmpty test further down treats a missing workId
            // the same way in both cases.
            if (TextUtils.isEmpty(workId)) {
                workIdValue = "";
            }
            if (TextUtils.isEmpty(qCode)) {
                qCode = "";
            }
            if (TextUtils.isEmpty(partId)) {
                partId = "";
            }
            if (TextUtils.isEmpty(specialId)) {
                specialId = "";
            }
            if (TextUtils.isEmpty(level)) {
                level = "";
            }
            if (TextUtils.isEmpty(questionType)) {
                questionType = "";
            }
            // Each clause is appended together with its argument, which keeps the ? placeholders
            // and params in the same order. If you change one without the other, the wrong value
            // gets bound to a column.
            StringBuilder where = new StringBuilder();
            List<String> params = new ArrayList<>();
            if (!TextUtils.isEmpty(userCode)) {
                where.append("UCode=?");
                params.add(userCode);
            }

            // When userCode is empty, the clause text starts with " and ", and the replaceFirst in
            // the query call removes it. Example: userCode "", bookCode "B1" and qCode "Q7" build
            // " and BookCode=? and QCode=?", which becomes "BookCode=? and QCode=?" with args
            // {"B1","Q7"}.
            if (!TextUtils.isEmpty(bookCode)) {
                where.append(" and BookCode=?");
                params.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                where.append(" and QCode=?");
                params.add(qCode);
            }

            if (!TextUtils.isEmpty(workIdValue)) {
                where.append(" and WorkID=?");
                params.add(workIdValue);
            }

            // toArray fills the presized array in list order, which is also the placeholder order.
            String[] args = new String[params.size()];
            params.toArray(args);

            // If every filter is empty, the selection is the empty string. The query then runs
            // without a WHERE clause, so any row in the table makes the result true.
            cursor = database.query(
                    DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    new String[]{"AnswerCode"},
                    where.toString().replaceFirst("^ and ", ""),
                    args, null, null, null);
            // Only whether a row exists is checked. The AnswerCode values themselves are never
            // read.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }


    /**
     * 判断精准答题的情况
     *
     * @param userCode
     * @param qCode
     * @param workId
     * @param type
     * @param version
     * @return
     */
    public boolean hasExactAnswer(String userCode, String qCode, String workId, String type, String version) {
        // Unlike the optional-filter lookups, all five conditions always apply. A missing workId
        // is compared as "", so it matches rows whose WorkID is the empty string but not rows
        // where WorkID is NULL. A null userCode, qCode, type or version is passed as a bind
        // argument, which makes the query throw, and the catch then returns false.
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            String workIdValue = TextUtils.isEmpty(workId) ? "" : workId;
            // The placeholder order must match args exactly: UCode, QCode, AnswerType, Version,
            // WorkID.
            String where = "UCode=? and QCode=? and AnswerType=? and Version=? and WorkID=?";
            String[] args = new String[]{userCode, qCode, type, version, workIdValue};
            cursor = database.query(
                    DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    new String[]{"AnswerCode"},
                    where,
                    args, null, null, null);
            // moveToFirst returns false on an empty cursor, so this branch is taken exactly when
            // at least one row matches.
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }


    /**
     * 获取答题记录
     *
     * @param user
     * @return
     */
    public List<AnswerRecord> listAnswers(String user, String version) {
        // Returns every ANSWER_RECORD_DB_TABLE row for the user, newest Date first, optionally
        // narrowed to one Version. An empty or null version means all versions. If reading fails
        // part way, the records added before the failure are still returned. The list is never
        // null and is empty when nothing matches.
        List<AnswerRecord> answerRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // UCode is always filtered on, so this builder never needs the leading " and " removal
            // that the optional-filter lookups use.
            StringBuilder where = new StringBuilder("UCode=?");
            String[] args = new String[]{user};
            // args is replaced rather than extended, so it always holds exactly one value per
            // placeholder: {user} or {user, version}.
            if (!TextUtils.isEmpty(version)) {
                where.append(" AND Version=?");
                args = new String[]{user, version};
            }
            // Passing null for columns selects every column, which the getColumnIndex lookups
            // below depend on. A column missing from the table gives index -1, the read then
            // fails, and the catch ends the loop.
            cursor = database.query(
                    DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    null, where.toString(),
                    args, null, null, "Date desc");
            if (cursor != null) {
                // moveToNext starts before the first row, so the loop visits each row once and
                // stops after the last one.
                while (cursor.moveToNext()) {
                    AnswerRecord answerRecord = new AnswerRecord();
                    // Each row becomes a fresh AnswerRecord, so changing one entry in the returned
                    // list does not affect the others.
                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUserCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    answerRecord.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                    answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                    answerRecord.setWorkId(cursor.getString(cursor.getColumnIndex("WorkID")));
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    answerRecords.add(answerRecord);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return answerRecords;
    }


    /**
     * 获取录音记录
     *
     * @param userCode
     * @param qCode
     * @return
     */
    public String getAudioData(String userCode, String qCode) {
        // Returns AudioData from the first SAMPLE row that matches both the question and the user.
        // It returns "" when nothing matches or the query fails. No order is given, so if several
        // rows match, SQLite decides which one comes first.
        String content = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // Argument order follows the placeholders: qCode binds to QCode and userCode binds to
            // UCode.
            cursor = database.query(
                    DBTable.SAMPLE.value(),
                    new String[]{"AudioData"},
                    "QCode=? and UCode=?",
                    new String[]{qCode, userCode}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Index 0 is the only column in the projection.
                content = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return content;
    }

    public String getClassCode(String userCode) {
        // Reads ClassCode from the TEACHER row for userCode. classCode starts as "" and changes
        // only after a successful read, so any exception during the query or read leaves "" as the
        // result.
        String classCode = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(DBTable.TEACHER.value(), new String[]{"ClassCode"}, "UserCode=?",
                    new String[]{userCode}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                classCode = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return classCode;
    }

    /**
     * 获取答题记录
     *
     * @param user
     * @return
     */
    public AnswerRecord findAnswerRecord(String user, String bookCode, String qCode, String workId, String answerType, String version) {
        // Returns the newest-dated ANSWER_RECORD_DB_TABLE row matching the non-empty filters among
        // user, bookCode, qCode, answerType, version and workId, or null when nothing matches. An
        // empty filter is left out rather than matched against empty values. Example: user "U1",
        // version "3" and the rest empty give "UCode=? and Version=?" with args {"U1","3"}.
        AnswerRecord answerRecord = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // Null and "" are treated alike here, so a missing workId never narrows the search.
            String workIdValue = TextUtils.isEmpty(workId) ? "" : workId;
            StringBuilder where = new StringBuilder();
            List<String> params = new ArrayList<>();
            // As in the other builders, a missing user leaves a leading " and ", which
            // replaceFirst removes before the query.
            if (!TextUtils.isEmpty(user)) {
                where.append("UCode=?");
                params.add(user);
            }

            if (!TextUtils.isEmpty(bookCode)) {
                where.append(" and BookCode=?");
                params.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                where.append(" and QCode=?");
                params.add(qCode);
            }
            if (!TextUtils.isEmpty(answerType)) {
                where.append(" and AnswerType=?");
                params.add(answerType);
            }

            if (!TextUtils.isEmpty(version)) {
                where.append(" and Version=?");
                params.add(version);
            }

            if (!TextUtils.isEmpty(workIdValue)) {
                where.append(" and WorkID=?");
                params.add(workIdValue);
            }


            String[] args = new String[params.size()];
            params.toArray(args);

            // Sorting by Date desc makes the first row the most recent match. It is the only row
            // read.
            cursor = database.query(
                    DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    null, where.toString().replaceFirst("^ and ", ""), args, null, null, "Date desc");


            // answerRecord is created before any column is read, so an exception part way through
            // returns a partly filled record instead of null.
            if (cursor != null && cursor.getCount() > 0) {
                answerRecord = new AnswerRecord();
                // This moves from before the first row onto the first row. The getCount check
                // above guarantees that a row exists.
                cursor.moveToNext();
                answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                answerRecord.setUserCode(cursor.getString(cursor.getColumnIndex("UCode")));
                answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                answerRecord.setQTitle(cursor.getString(cursor.getColumnIndex("QTitle")));
                answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                answerRecord.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                answerRecord.setWorkId(cursor.getString(cursor.getColumnIndex("WorkID")));
                answerRecord.setWorkType(cursor.getString(cursor.getColumnIndex("WorkType")));
                // Column and field names differ here: Progress fills setWrongCount, TopicCount
                // fills setScore and FinishTopicCount fills setCorrectCount. Keep this pairing
                // intact when renaming either side.
                answerRecord.setWrongCount(cursor.getInt(cursor.getColumnIndex("Progress")));
                answerRecord.setScore(cursor.getInt(cursor.getColumnIndex("TopicCount")));
                answerRecord.setCorrectCount(cursor.getInt(cursor.getColumnIndex("FinishTopicCount")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return answerRecord;
    }


    /**
     * 获取答题记录
     *
     * @param user
     * @return
     */
    public List<AnswerRecord> listAnswersByUser(String user) {
        // Returns all ANSWER_RECORD_DB_TABLE rows for user, newest Date first, with no version
        // filter. Compared with findAnswerRecord, it leaves QTitle, WorkType and the three count
        // fields unset on each record. An empty result or a failed query gives an empty list,
        // never null.
        List<AnswerRecord> answerRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // With a null user, the bind argument is null and the query throws, so the method
            // returns the empty list.
            cursor = database.query(
                    DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    null, "UCode=?",
                    new String[]{user}, null, null, "Date desc");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AnswerRecord answerRecord = new AnswerRecord();
                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setUserCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                    answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                    answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                    answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    answerRecord.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                    answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                    answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                    answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                    answerRecord.setWorkId(cursor.getString(cursor.getColumnIndex("WorkID")));
                    answerRecords.add(answerRecord);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return answerRecords;
    }


    /**
     * 获取答题记录
     *
     * @param user
     * @return
     */
    public AnswerRecord findAnswerWithDetail(String user, String bookCode, String qCode, String partId,
                                              String specialId, String level, String questionType, String answerType, String workId) {
        // Returns the newest-dated row matching the non-empty filters built from user, bookCode,
        // qCode and workId, or null when nothing matches. It fills the same fields as
        // findAnswerRecord except WorkType, and additionally reads PartID, SpecialID, Level and
        // QuestionType.
        AnswerRecord answerRecord = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // A null or empty workId becomes "", which the isEmpty test below then skips.
            String workIdValue = TextUtils.isEmpty(workId) ? "" : workId;
            if (TextUtils.isEmpty(qCode)) {
                qCode = "";
            }
            if (TextUtils.isEmpty(specialId)) {
                specialId = "";
            }
            StringBuilder where = new StringBuilder();
            List<String> params = new ArrayList<>();
            if (!TextUtils.isEmpty(user)) {
                where.append("UCode=?");
                params.add(user);
            }

            if (!TextUtils.isEmpty(bookCode)) {
                where.append(" and BookCode=?");
                params.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                where.append(" and QCode=?");
                params.add(qCode);
            }

            if (!TextUtils.isEmpty(workIdValue)) {
                where.append(" and WorkID=?");
                params.add(workIdValue);
            }

            String[] args = new String[params.size()];
            params.toArray(args);

            // Example: user "U2", qCode "Q4" and workId "W1", with bookCode empty, give "UCode=?
            // and QCode=? and WorkID=?" with args {"U2","Q4","W1"}, and the newest-dated match is
            // returned.
            cursor = database.query(
                    DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    null, where.toString().replaceFirst("^ and ", ""), args, null, null, "Date desc");


            if (cursor != null && cursor.getCount() > 0) {
                answerRecord = new AnswerRecord();
                // Only the first row of the Date-descending result is read. Other matches are
                // ignored.
                cursor.moveToNext();
                answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                answerRecord.setUserCode(cursor.getString(cursor.getColumnIndex("UCode")));
                answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                answerRecord.setQTitle(cursor.getString(cursor.getColumnIndex("QTitle")));
                answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                answerRecord.setRightAnswer(cursor.getString(cursor.getColumnIndex("RightAnswer")));
                answerRecord.setRightRate(cursor.getString(cursor.getColumnIndex("RightRate")));
                answerRecord.setMark(cursor.getString(cursor.getColumnIndex("Mark")));
                answerRecord.setStar(cursor.getString(cursor.getColumnIndex("Star")));
                answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                answerRecord.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                answerRecord.setUserAnswer(cursor.getString(cursor.getColumnIndex("UserAnswer")));
                answerRecord.setErrorList(cursor.getString(cursor.getColumnIndex("ErrorList")));
                answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                answerRecord.setWorkId(cursor.getString(cursor.getColumnIndex("WorkID")));
                answerRecord.setWrongCount(cursor.getInt(cursor.getColumnIndex("Progress")));
                answerRecord.setScore(cursor.getInt(cursor.getColumnIndex("TopicCount")));
                answerRecord.setCorrectCount(cursor.getInt(cursor.getColumnIndex("FinishTopicCount")));
                answerRecord.setPartId(cursor.getString(cursor.getColumnIndex("PartID")));
                answerRecord.setSpecialId(cursor.getString(cursor.getColumnIndex("SpecialID")));
                // The Level column is stored in the record's unit name field.
                answerRecord.setUnitName(cursor.getString(cursor.getColumnIndex("Level")));
                answerRecord.setQuestionType(cursor.getString(cursor.getColumnIndex("QuestionType")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
        return answerRecord;
    }


    /**
     * 获取题型记录
     *
     * @param userCode
     * @param bookCode
     * @return
     */
    public String getQuestionData(String userCode, String bookCode
            , String qCode
            , String partId
            , String specialId
            , String level
            , String questionType) {
        // Returns QuestionData from the first SAMPLE row matching every non-empty filter among
        // userCode, bookCode, qCode, partId, specialId, level and questionType. Each of the seven
        // inputs can narrow the search. The result is "" when nothing matches or the query fails.
        String content = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            StringBuilder where = new StringBuilder();
            List<String> params = new ArrayList<>();
            // Clauses follow a fixed order (UCode, BookCode, QCode, PartID, SpecialID, Level,
            // QuestionType), and each param is added right after its clause, so binding stays
            // aligned.
            if (!TextUtils.isEmpty(userCode)) {
                where.append("UCode=?");
                params.add(userCode);
            }

            if (!TextUtils.isEmpty(bookCode)) {
                where.append(" and BookCode=?");
                params.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                where.append(" and QCode=?");
                params.add("" + qCode);
            }
            if (!TextUtils.isEmpty(partId)) {
                where.append(" and PartID=?");
                params.add("" + partId);
            }
            if (!TextUtils.isEmpty(specialId)) {
                where.append(" and SpecialID=?");
                params.add(specialId);
            }
            if (!TextUtils.isEmpty(level)) {
                where.append(" and Level=?");
                params.add("" + level);
            }
            if (!TextUtils.isEmpty(questionType)) {
                where.append(" and QuestionType=?");
                params.add("" + questionType);
            }

            String[] args = new String[params.size()];
            params.toArray(args);

            // Example: with only bookCode "B2" and level "L1" given, the selection is "BookCode=?
            // and Level=?" with args {"B2","L1"}. There is no ORDER BY, so if several rows match,
            // the one returned is whichever SQLite yields first.
            cursor = database.query(
                    DBTable.SAMPLE.value(),
                    new String[]{"QuestionData"},
                    where.toString().replaceFirst("^ and ", ""),
                    args, null, null, null);
            // content changes only when a row exists. Otherwise it keeps its initial "".
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                content = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
        return content;
    }


    /**
     * @param user
     * @param bookCode
     * @param qCode
     * @param partId
     * @param specialId
     * @param level
     * @param version
     * @param answerType
     * @param workId
     * @return
     */
    public String getAnswerInfo(String user,
                                String bookCode,
                                String qCode,
                                String partId,
                                String specialId,
                                String level,
                                String version,
                                String answerType,
                                String workId) {
        // Returns AnswerInfo from the first ANSWER_RECORD_DB_TABLE row matching the non-empty
        // filters among user, bookCode, qCode, answerType, version and workId. The result is null,
        // not "", when nothing matches or the query fails, so callers need to check for null.
        String answerInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            StringBuilder where = new StringBuilder();
            List<String> params = new ArrayList<>();
            // Filter order is UCode, BookCode, QCode, AnswerType, Version, WorkID, and each
            // argument is added together with its clause.
            if (!TextUtils.isEmpty(user)) {
                where.append("UCode=?");
                params.add(user);
            }

            if (!TextUtils.isEmpty(bookCode)) {
                where.append(" and BookCode=?");
                params.add(bookCode);
            }
            if (!TextUtils.isEmpty(qCode)) {
                where.append(" and QCode=?");
                params.add(qCode);
            }

            if (!TextUtils.isEmpty(answerType)) {
                where.append(" and AnswerType=?");
                params.add(answerType);
            }

            if (!TextUtils.isEmpty(version)) {
                where.append(" and Version=?");
                params.add(version);
            }

            if (!TextUtils.isEmpty(workId)) {
                where.append(" and WorkID=?");
                params.add(workId);
            }

            String[] args = new String[params.size()];
            params.toArray(args);

            // No sort order is given, so if several rows match the filters, which AnswerInfo is
            // returned is up to SQLite.
            cursor = database.query(
                    DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    new String[]{"AnswerInfo"},
                    where.toString().replaceFirst("^ and ", ""),
                    args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                answerInfo = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return answerInfo;
    }

    /**
     * 根据answerCode判断答题记录是否存在
     *
     * @param answerCode 答题记录编号
     * @return 是否存在
     */
    public boolean hasAnswerCode(String answerCode) {
        // Checks for any row with this AnswerCode in the table named by ANSWER_RECORD_TABLE, not
        // ANSWER_RECORD_DB_TABLE, which the other answer lookups query.
        List<String> params = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(
                    DBTable.ANSWER_RECORD_TABLE.value(),
                    null, "AnswerCode=?",
                    new String[]{answerCode}, null, null, "Date desc");
            // The finally block still runs after this return, closing the cursor and releasing the
            // manager. The return false at the end is reached only after an exception is caught,
            // for example when answerCode is null and cannot be bound.
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return false;
    }

    public String getIsPayWord(String userCode) {
        // Reads IsPayWord for the user from WORD_USER, using the first matching row. A null cursor
        // or any exception gives "0", and a NULL column value is returned as null.
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // No sort order is given, so if several WORD_USER rows share the UserCode, SQLite
            // picks the row that comes first.
            cursor = database.query(
                    DBTable.WORD_USER.value(),
                    new String[]{"IsPayWord"},
                    "UserCode=?",
                    new String[]{userCode},
                    null,
                    null,
                    null);
            if (cursor == null) {
                return "0";
            }

            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("IsPayWord"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return "0";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
    }

    /**
     * 根据用户code和版本，列出答题json
     *
     * @param userCode 用户code
     * @param version  版本
     * @return 答题answer
     */
    public List<String> listAnswerJson(String userCode, String version) {
        // Collects the Json column of every ANSWER_RECORD_TABLE row for the user and version,
        // newest Date first. Both values are bound directly, so a null in either one makes the
        // query throw, and the result is the empty list.
        List<String> answers = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(DBTable.ANSWER_RECORD_TABLE.value(), new String[]{"Json"}, "UCode=? and Version=?",
                    new String[]{userCode, version}, null, null, "Date desc");
            if (cursor != null) {
                // Each row adds one string to the list, which is null when that row's Json is
                // NULL. List order follows the Date sort.
                while (cursor.moveToNext()) {
                    answers.add(cursor.getString(cursor.getColumnIndex("Json")));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return answers;
    }

    /**
     * 计算记录数量
     *
     * @param bookCode 课本编号
     * @param userCode 用户code
     * @return 数量
     */
    public int countRecords(String bookCode, String userCode) {
        // Counts the distinct QCode values among QUESTION_RECORD rows for this book and user. The
        // query groups by QCode, so getCount returns the number of groups, not the number of rows.
        // Example: rows with QCode A, A and B give 2, not 3.
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(
                    DBTable.QUESTION_RECORD.value(),
                    new String[]{"RecordCode"},
                    "BookCode=? and UCode=?",
                    new String[]{bookCode, userCode},
                    "QCode",
                    null,
                    null);
            // A null cursor gives 0, and so does an exception, through the return after the
            // finally block.
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return 0;
    }

    /**
     * 获取题型记录
     *
     * @param userCode
     * @param qCode
     * @return
     */
    public String getQuestionDataByCode(String userCode, String qCode) {
        // Returns QuestionData from the first SAMPLE row for this question and user, or "" when
        // none matches or the query fails. It uses the same filter that getQuestionData builds
        // when only userCode and qCode are given.
        String content = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(
                    DBTable.SAMPLE.value(),
                    new String[]{"QuestionData"},
                    "QCode=? and UCode=?",
                    new String[]{qCode, userCode}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                content = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }
        return content;
    }

    /**
     * 获取答题内容
     *
     * @param user
     * @param qCode
     * @param workId
     * @param answerType
     * @param version
     * @return
     */
    public String getAnswerInfoByKey(String user, String qCode, String workId, String answerType, String version) {
        // Uses the same five-part key as hasExactAnswer: UCode, QCode, AnswerType, Version and
        // WorkID must all match, and a missing workId is compared as "". It returns the first
        // matching row's AnswerInfo, or null when none matches or the query fails.
        String answerInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();

            String workIdValue = TextUtils.isEmpty(workId) ? "" : workId;

            String where = "UCode=? and QCode=? and AnswerType=? and Version=? and WorkID=?";
            // The argument order must match the where string: user, qCode, answerType, version,
            // then workIdValue.
            String[] args = new String[]{user, qCode, answerType, version, workIdValue};
            cursor = database.query(
                    DBTable.ANSWER_RECORD_DB_TABLE.value(),
                    new String[]{"AnswerInfo"},
                    where,
                    args, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                answerInfo = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return answerInfo;
    }

    /**
     * 听发音的伪答题记录
     *
     * @param user
     * @return
     */
    public List<RecordInfo> listSampleRecords(String user) {
        // Turns every SAMPLE row for the user into a RecordInfo, newest Date first. RecordCode,
        // RightP and IsSync are not read here, so those fields keep whatever the bean starts with.
        // An empty or failed query gives an empty list.
        List<RecordInfo> answerRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // Passing null for columns fetches every SAMPLE column, so each name read below must
            // exist in that table.
            cursor = database.query(
                    DBTable.SAMPLE.value(),
                    null, "UCode=?",
                    new String[]{user}, null, null, "Date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RecordInfo answerRecord = new RecordInfo();
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setQTitle(cursor.getString(cursor.getColumnIndex("QTitle")));
                    answerRecord.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    answerRecord.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    answerRecord.setBookTitle(cursor.getString(cursor.getColumnIndex("BookTitle")));
                    answerRecord.setTitleAudio(cursor.getString(cursor.getColumnIndex("TitleAudio")));
                    answerRecord.setTitleText(cursor.getString(cursor.getColumnIndex("TitleText")));
                    answerRecord.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    answerRecord.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                    answerRecords.add(answerRecord);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return answerRecords;
    }

    /**
     * 获取Sample内容
     *
     * @param bookCode 课本Code
     * @param user     用户Code
     * @return 题目的JSON和音频
     */
    public String getSampleContent(String bookCode, String user, String type) {
        // Chooses the column by type: "2" reads QuestionData, and any other value, including null,
        // reads Json. bookCode is bound to the QCode placeholder. Example: type "2", bookCode "Q9"
        // and user "U1" return QuestionData from the first SAMPLE row with QCode "Q9" and UCode
        // "U1".
        String content = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // TextUtils.equals accepts null on either side without throwing, so a null type simply
            // selects Json.
            String columnName = TextUtils.equals("2", type) ? "QuestionData" : "Json";
            cursor = database.query(
                    DBTable.SAMPLE.value(),
                    new String[]{columnName},
                    "QCode=? and UCode=?",
                    new String[]{bookCode, user}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                content = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return content;
    }


    /**
     * 根据recordCode判断答题记录是否存在
     *
     * @param recordCode 答题记录编号
     * @return 是否存在
     */
    public boolean hasRecord(String recordCode) {
        // Returns true when QUESTION_RECORD has at least one row with this RecordCode, and false
        // when nothing matches. The trailing return false is reached only through the catch.
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(
                    DBTable.QUESTION_RECORD.value(),
                    new String[]{"RecordCode"},
                    "RecordCode=?",
                    new String[]{recordCode}, null, null, null
            );
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return false;
    }

    /**
     * 根据recordCode, 返回记录的json
     *
     * @param recordCode 记录Code
     * @return 记录的json字符串
     */
    public String getRecordJson(String recordCode) {
        // Returns the Json from the first QUESTION_RECORD row with this RecordCode, or null when
        // none exists or the query fails. It tests the same condition as hasRecord, so a null
        // result covers both a missing row and a failed query.
        String json = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(
                    DBTable.QUESTION_RECORD.value(),
                    new String[]{"Json"},
                    "RecordCode=?",
                    new String[]{recordCode}, null, null, null
            );
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                json = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return json;
    }

    /**
     * 获取字段内容
     *
     * @param user
     * @return
     */
    public String getSchoolName(String user) {
        // Reads SchoolName from the TEACHER row for user. content stays "" unless a value is read,
        // and a NULL column gives null.
        String content = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(DBTable.TEACHER.value(), new String[]{"SchoolName"},
                    "UserCode=?", new String[]{user}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                content = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return content;
    }

    /**
     * 获取答题记录
     *
     * @param user
     * @return
     */
    public List<AnswerRecord> listUserAnswers(String user) {
        // Only the listed columns are copied. Other fields of each AnswerRecord keep whatever
        // defaults the bean has.
        List<AnswerRecord> answerRecords = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // Every column is fetched, but only the ten mapped below are copied into each record.
            // Sorting by Date desc puts the newest first.
            cursor = database.query(DBTable.ANSWER_RECORD_DB_TABLE.value(), null,
                    "UCode=?",
                    new String[]{user}, null, null, "Date desc");


            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AnswerRecord answerRecord = new AnswerRecord();
                    answerRecord.setAnswerCode(cursor.getString(cursor.getColumnIndex("AnswerCode")));
                    answerRecord.setAnswerDate(cursor.getString(cursor.getColumnIndex("AnswerDate")));
                    answerRecord.setAnswerType(cursor.getString(cursor.getColumnIndex("AnswerType")));
                    answerRecord.setUserCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    answerRecord.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    answerRecord.setAnswerData(cursor.getString(cursor.getColumnIndex("AnswerData")));
                    answerRecord.setAnswerInfo(cursor.getString(cursor.getColumnIndex("AnswerInfo")));
                    answerRecord.setWorkId(cursor.getString(cursor.getColumnIndex("WorkID")));
                    answerRecord.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
                    answerRecord.setErrorCount(cursor.getInt(cursor.getColumnIndex("ErrorCount")));
                    answerRecords.add(answerRecord);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return answerRecords;
    }

    /**
     * 查询答题记录
     *
     * @param userCode 用户编号
     * @param isSync   是否已同步
     * @return 记录列表
     */
    @Deprecated
    public List<RecordInfo> listUnsyncedRecords(String userCode, String isSync) {
        // Lists the QUESTION_RECORD rows for the user whose IsSync equals the given value, newest
        // Date first. Each row becomes a RecordInfo that includes RecordCode, RightP and IsSync,
        // which listSampleRecords does not set. A null userCode or isSync makes the query throw,
        // which leaves the list empty.
        List<RecordInfo> infos = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            // Both conditions always apply, and isSync is bound as a string argument like every
            // other value in this class.
            cursor = database.query(DBTable.QUESTION_RECORD.value(), null, "UCode=? and IsSync=?", new String[]{userCode, isSync},
                    null, null, "Date desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    RecordInfo record = new RecordInfo();
                    record.setRecordCode(cursor.getString(cursor.getColumnIndex("RecordCode")));
                    record.setQCode(cursor.getString(cursor.getColumnIndex("QCode")));
                    record.setQTitle(cursor.getString(cursor.getColumnIndex("QTitle")));
                    record.setUCode(cursor.getString(cursor.getColumnIndex("UCode")));
                    record.setBookCode(cursor.getString(cursor.getColumnIndex("BookCode")));
                    record.setBookType(cursor.getString(cursor.getColumnIndex("BookType")));
                    record.setBookTitle(cursor.getString(cursor.getColumnIndex("BookTitle")));
                    record.setTitleAudio(cursor.getString(cursor.getColumnIndex("TitleAudio")));
                    record.setTitleText(cursor.getString(cursor.getColumnIndex("TitleText")));
                    record.setRightP(cursor.getString(cursor.getColumnIndex("RightP")));
                    record.setJson(cursor.getString(cursor.getColumnIndex("Json")));
                    record.setIsSync(cursor.getString(cursor.getColumnIndex("IsSync")));
                    record.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                    infos.add(record);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return infos;
    }

    /**
     * 获取登录用户的用户编号
     *
     * @return
     */
    public String getLoginUserCode() {
        // Returns UserCode from the LOGIN row with the newest LastLoginTime, the same row
        // getLoginIsTeacher reads. It returns "0" when the table is empty or the query fails.
        String user = "0";
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(DBTable.LOGIN.value(), new String[]{"UserCode"},
                    null, null, null, null, "LastLoginTime desc");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                user = cursor.getString(cursor.getColumnIndex("UserCode"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return user;
    }


    /**
     * 根据用户编号获取用户信息
     *
     * @param user
     * @return
     */
    public UserInfo getUserInfoByCode(String user) {
        // Fills a UserInfo from the TEACHER row whose UserCode matches. The returned object is
        // never null: when nothing is read it is a fresh UserInfo, and when reading stops on an
        // exception part way, it keeps the fields set so far.
        UserInfo info = new UserInfo();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(DBTable.TEACHER.value(), null,
                    "UserCode=?",
                    new String[]{user}, null, null, null);

            // Only a null cursor is tested before moveToFirst. If no row is there, the first read
            // throws, and info is returned as it was created.
            if (cursor != null) {
                cursor.moveToFirst();
                info.setUserCode(cursor.getString(cursor.getColumnIndex("UserCode")));
                info.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                info.setPassWord(cursor.getString(cursor.getColumnIndex("PassWord")));
                info.setRealName(cursor.getString(cursor.getColumnIndex("RealName")));
                info.setGender(cursor.getInt(cursor.getColumnIndex("Gender")));
                info.setBirthday(cursor.getString(cursor.getColumnIndex("Birthday")));
                info.setIsTeacher(cursor.getString(cursor.getColumnIndex("IsTeacher")));
                info.setClassCode(cursor.getString(cursor.getColumnIndex("ClassCode")));
                info.setDesCode(cursor.getString(cursor.getColumnIndex("DesCode")));
                info.setSchoolCode(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                info.setThirdType(cursor.getInt(cursor.getColumnIndex("ThirdType")));
                info.setOpenCode(cursor.getString(cursor.getColumnIndex("OpenCode")));
                info.setLastLoginTime(cursor.getString(cursor.getColumnIndex("LastLoginTime")));
                info.setScredits(cursor.getInt(cursor.getColumnIndex("Scredits")));
                // Amount is read as a double. Gender, Status, ThirdType, Scredits, UserType and
                // IsLock are read as ints, and every other field as a string.
                info.setAmount(cursor.getDouble(cursor.getColumnIndex("Amount")));
                info.setIDCard(cursor.getString(cursor.getColumnIndex("IDCard")));
                info.setHeadPic(cursor.getString(cursor.getColumnIndex("HeadPic")));
                info.setSchoolName(cursor.getString(cursor.getColumnIndex("SchoolName")));
                info.setGrade(cursor.getString(cursor.getColumnIndex("Grade")));
                info.setClassStr(cursor.getString(cursor.getColumnIndex("ClassStr")));
                info.setUserType(cursor.getInt(cursor.getColumnIndex("UserType")));
                info.setTeam(cursor.getString(cursor.getColumnIndex("Team")));
                info.setDeviceCode(cursor.getString(cursor.getColumnIndex("DeviceCode")));
                info.setIsLock(cursor.getInt(cursor.getColumnIndex("IsLock")));
                info.setLockReason(cursor.getString(cursor.getColumnIndex("LockReason")));
                info.setRegTime(cursor.getString(cursor.getColumnIndex("RegTime")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return info;
    }

    /**
     * 根据手机号查询用户信息
     *
     * @param mobile 手机号
     * @return 用户信息
     */
    public UserInfo getUserInfoByMobile(String mobile) {
        // Same mapping as getUserInfoByCode, but keyed on Mobile. No ordering is applied, so if
        // several TEACHER rows share the number, the first row SQLite returns is used. A null
        // mobile makes the query throw, and an empty UserInfo is returned.
        UserInfo info = new UserInfo();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().acquireDatabase();
            cursor = database.query(DBTable.TEACHER.value(), null,
                    "Mobile=?",
                    new String[]{mobile}, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                info.setUserCode(cursor.getString(cursor.getColumnIndex("UserCode")));
                info.setMobile(cursor.getString(cursor.getColumnIndex("Mobile")));
                info.setPassWord(cursor.getString(cursor.getColumnIndex("PassWord")));
                info.setRealName(cursor.getString(cursor.getColumnIndex("RealName")));
                info.setGender(cursor.getInt(cursor.getColumnIndex("Gender")));
                info.setBirthday(cursor.getString(cursor.getColumnIndex("Birthday")));
                info.setIsTeacher(cursor.getString(cursor.getColumnIndex("IsTeacher")));
                info.setClassCode(cursor.getString(cursor.getColumnIndex("ClassCode")));
                info.setDesCode(cursor.getString(cursor.getColumnIndex("DesCode")));
                info.setSchoolCode(cursor.getString(cursor.getColumnIndex("SchoolCode")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
                info.setThirdType(cursor.getInt(cursor.getColumnIndex("ThirdType")));
                info.setOpenCode(cursor.getString(cursor.getColumnIndex("OpenCode")));
                info.setLastLoginTime(cursor.getString(cursor.getColumnIndex("LastLoginTime")));
                info.setScredits(cursor.getInt(cursor.getColumnIndex("Scredits")));
                info.setAmount(cursor.getDouble(cursor.getColumnIndex("Amount")));
                info.setIDCard(cursor.getString(cursor.getColumnIndex("IDCard")));
                info.setHeadPic(cursor.getString(cursor.getColumnIndex("HeadPic")));
                info.setSchoolName(cursor.getString(cursor.getColumnIndex("SchoolName")));
                info.setGrade(cursor.getString(cursor.getColumnIndex("Grade")));
                info.setClassStr(cursor.getString(cursor.getColumnIndex("ClassStr")));
                info.setUserType(cursor.getInt(cursor.getColumnIndex("UserType")));
                info.setTeam(cursor.getString(cursor.getColumnIndex("Team")));
                info.setDeviceCode(cursor.getString(cursor.getColumnIndex("DeviceCode")));
                info.setIsLock(cursor.getInt(cursor.getColumnIndex("IsLock")));
                info.setLockReason(cursor.getString(cursor.getColumnIndex("LockReason")));
                info.setRegTime(cursor.getString(cursor.getColumnIndex("RegTime")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().release();
        }

        return info;
    }
}
