/*
 * Opens and versions the app's SQLite file through a single lazily built helper. On a fresh file,
 * onCreate creates five tables from a fixed list. On a file with an older stored version,
 * onUpgrade drops three older answer tables, creates the answer-record-db table if it is missing,
 * and then adds, one at a time, each column that ColumnChecker does not find. Each upgrade step is
 * guarded by IF EXISTS, IF NOT EXISTS or a column check, so the same sequence runs whatever the
 * starting version.
 */
package app.answer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardavio.eng100.base.db.DBTable;

import java.util.ArrayList;
import java.util.List;

public class TeacherDbHelper extends SQLiteOpenHelper {
    /**
     * Set once by getInstance and kept from then on.
     */
    private static TeacherDbHelper instance;
    private static final String DB_NAME = "eng100_teacher.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * the stored one is lower, so raising it is how schema changes reach existing installs.
     */
    private static final int DB_VERSION = 9;
    /**
     * Unlike the other create statements it lacks IF NOT EXISTS, so SQLite rejects it if the table
     * already exists; it is run only from onCreate. It adds BookCode and IsPayWord (default '0')
     * to the teacher table's columns.
     */
    private String WORD_USER_TABLE_SQL = "create table " + DBTable.WORD_USER.value() +
            "(UserCode" + " varchar" + ",Mobile" + " varchar" + ",PassWord" + " varchar" + ",RealName" + " varchar" +
            ",Gender" + " varchar" + ",Birthday" + " varchar" + ",IsTeacher" + " varchar" + ",ClassCode" + " varchar" +
            ",DesCode" + " varchar" + ",SchoolCode" + " varchar" + ",BookCode" + " varchar" + ",Status" + " varchar" +
            ",ThirdType" + " varchar" + ",OpenCode" + " varchar" + ",LastLoginTime" + " TEXT" + ",Scredits" + " varchar" +
            ",Amount" + " varchar" + ",IsPayWord" + " varchar default '0'" + ",IDCard" + " varchar" + ",HeadPic" + " varchar" +
            ",SchoolName" + " varchar" + ",Grade" + " varchar" + ",ClassStr" + " varchar" + ",UserType" + " varchar" +
            ",Team" + " varchar" + ",DeviceCode" + " varchar" + ",IsLock" + " varchar" + ",LockReason" + " varchar" +
            ",RegTime" + " TEXT" + ")";
    @Deprecated
    private String ANSWER_RECORD_SQL = "create table " + DBTable.ANSWER_RECORD.value() + "("
            + "AnswerCode varchar," + "QCode varchar," + "UCode varchar,"
            + "BookCode varchar," + "BookType varchar," + "AnswerType varchar,"
            + "RightRate varchar," + "Mark varchar," + "Star varchar,"
            + "RightAnswer varchar," + "UserAnswer varchar," + "QuestionCode varchar,"
            + "AnswerDate varchar," + "AnswerInfo TEXT," + "ErrorList varchar,"
            + "WorkID varchar," + "Type varchar,"
            + "Date varchar" + ")";
    @Deprecated
    private String ANSWER_RECORD_TABLE_SQL = "create table IF NOT EXISTS " + DBTable.ANSWER_RECORD_TABLE.value() + "("
            + "AnswerCode varchar," + "QCode varchar," + "UCode varchar,"
            + "BookCode varchar," + "BookType varchar," + "AnswerType varchar,"
            + "RightRate varchar," + "Mark varchar," + "Star varchar,"
            + "RightAnswer varchar," + "UserAnswer varchar," + "QuestionCode varchar,"
            + "AnswerDate varchar," + "AnswerInfo TEXT," + "Json TEXT,"
            + "ErrorList varchar," + "Version varchar default '1',"
            + "ErrorCount INTEGER default 0," + "WorkID varchar," + "Type varchar,"
            + "Date varchar," + "IsSync varchar" + ")";
    /**
     * Runs in both onCreate and onUpgrade, which IF NOT EXISTS allows. On an existing table it
     * changes nothing, so any columns that table lacks must come from the ALTER steps in
     * onUpgrade.
     */
    private String ANSWER_RECORD_DB_SQL = "create table IF NOT EXISTS " + DBTable.ANSWER_RECORD_DB_TABLE.value() + "("
            + "AnswerCode varchar," + "QCode varchar," + "QTitle varchar," + "UCode varchar,"
            + "BookCode varchar," + "BookType varchar," + "AnswerType varchar,"
            + "RightRate varchar," + "Mark varchar," + "Star varchar,"
            + "RightAnswer varchar," + "UserAnswer varchar,"
            + "AnswerDate varchar," + "AnswerInfo TEXT," + "AnswerData TEXT,"
            + "ErrorList varchar," + "Version varchar default '1',"
            + "ErrorCount INTEGER default 0,"
            + "WorkID varchar," + "WorkType varchar,"
            + "Progress INTEGER  default 0," + "TopicCount INTEGER  default 0," + "FinishTopicCount INTEGER  default 0,"
            + "PartID varchar," + "SpecialID varchar," + "Level varchar," + "QuestionType varchar,"
            + "Date varchar" + ")";

    public TeacherDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Used by onCreate; execSQL runs a single statement and returns no rows.
     */
    private void executeSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }


    /**
     * Synchronized so that concurrent first calls build only one helper; the context from the
     * first call is the one kept, and later context arguments are ignored.
     */
    public synchronized static TeacherDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TeacherDbHelper(context, DB_NAME, null, DB_VERSION);
        }
        return instance;
    }


    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet, inside a transaction that
     * the helper opens.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        List<String> sqlList = new ArrayList<>();

        // Same columns as the word user table, minus BookCode and IsPayWord.
        sqlList.add("create table IF NOT EXISTS " + DBTable.TEACHER.value() + "("
                + "UserCode" + " varchar" + ",Mobile" + " varchar" + ",PassWord" + " varchar" + ",RealName" + " varchar"
                + ",Gender" + " varchar" + ",Birthday" + " varchar" + ",IsTeacher" + " varchar" + ",ClassCode" + " varchar"
                + ",DesCode" + " varchar" + ",SchoolCode" + " varchar" + ",Status" + " varchar"
                + ",ThirdType" + " varchar" + ",OpenCode" + " varchar" + ",LastLoginTime" + " TEXT" + ",Scredits" + " varchar"
                + ",Amount" + " varchar" + ",IDCard" + " varchar" + ",HeadPic" + " varchar"
                + ",SchoolName" + " varchar" + ",Grade" + " varchar" + ",ClassStr" + " varchar" + ",UserType" + " varchar"
                + ",Team" + " varchar" + ",DeviceCode" + " varchar" + ",IsLock" + " varchar" + ",LockReason" + " varchar"
                + ",RegTime" + " TEXT" + ")"
        );
        sqlList.add("create table IF NOT EXISTS " + DBTable.LOGIN.value() + "(" + "UserCode" + " varchar," + "IsTeacher" + " varchar,"
                + "ThirdType" + " varchar,"
                + "OpenCode" + " varchar,"
                + "LastLoginTime" + " TEXT,"
                + "RegTime" + " TEXT" + ")");
        // Already holds QuestionData, AudioData, PartID, SpecialID, Level, QuestionType and
        // Version, the columns that onUpgrade adds to older sample tables.
        sqlList.add("create table IF NOT EXISTS " + DBTable.SAMPLE.value() + "("
                + "QCode" + " varchar,"
                + "UCode" + " varchar,"
                + "BookCode" + " varchar,"
                + "BookType" + " varchar,"
                + "BookTitle" + " varchar,"
                + "TitleAudio" + " varchar,"
                + "TitleText" + " varchar,"
                + "QTitle" + " varchar,"
                + "Json" + " varchar,"
                + "QuestionData" + " TEXT,"
                + "AudioData" + " TEXT,"
                + "PartID varchar," + "SpecialID varchar," + "Level varchar," + "QuestionType varchar," + "Version varchar,"
                + "Date" + " TEXT" + ")");
        sqlList.add(ANSWER_RECORD_DB_SQL);
        sqlList.add(WORD_USER_TABLE_SQL);
        // Statements run in list order; an exception from execSQL stops the loop and leaves
        // onCreate.
        for (String sql : sqlList) {
            executeSql(db, sql);
        }
    }

    /**
     * Neither oldVersion nor newVersion is read, because every step checks the file's current
     * state instead. Starting from version 1 or version 8 gives the same result, and running it
     * again adds nothing twice.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping discards every row in these tables; data held only there does not survive the
        // upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + DBTable.QUESTION_RECORD.value());
        db.execSQL("DROP TABLE IF EXISTS " + DBTable.ANSWER_RECORD.value());
        db.execSQL("DROP TABLE IF EXISTS " + DBTable.ANSWER_RECORD_TABLE.value());
        // Comes before the column checks below so that the answer-record-db table exists when they
        // run.
        db.execSQL(ANSWER_RECORD_DB_SQL);
        // Each ALTER is guarded because SQLite rejects adding a column that already exists. For
        // example, a sample table without QuestionData makes columnExists return false and the
        // column is added, while a later upgrade finds it and skips the ALTER.
        if (!ColumnChecker.columnExists(db, DBTable.SAMPLE.value(), "QuestionData"))
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN QuestionData TEXT");
        if (!ColumnChecker.columnExists(db, DBTable.SAMPLE.value(), "AudioData"))
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN AudioData TEXT");
        if (!ColumnChecker.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "QTitle"))
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN QTitle varchar");
        // The create statement gives Progress, TopicCount and FinishTopicCount a default of 0, but
        // these ALTERs add them without a default, so rows already present hold NULL in them.
        if (!ColumnChecker.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "Progress"))
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN Progress INTEGER");
        if (!ColumnChecker.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "TopicCount"))
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN TopicCount INTEGER");
        if (!ColumnChecker.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "FinishTopicCount"))
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN FinishTopicCount INTEGER");
        if (!ColumnChecker.columnExists(db, DBTable.SAMPLE.value(), "PartID"))
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN PartID varchar");
        if (!ColumnChecker.columnExists(db, DBTable.SAMPLE.value(), "SpecialID"))
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN SpecialID varchar");
        if (!ColumnChecker.columnExists(db, DBTable.SAMPLE.value(), "Level"))
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN Level varchar");
        if (!ColumnChecker.columnExists(db, DBTable.SAMPLE.value(), "QuestionType"))
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN QuestionType varchar");
        if (!ColumnChecker.columnExists(db, DBTable.SAMPLE.value(), "Version"))
            db.execSQL("ALTER TABLE " + DBTable.SAMPLE.value() + " ADD COLUMN Version varchar");
        // These give the answer-record-db table the same PartID, SpecialID, Level and QuestionType
        // columns as the sample table, which deleteFilteredAnswers filters on.
        if (!ColumnChecker.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "PartID"))
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN PartID varchar");
        if (!ColumnChecker.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "SpecialID"))
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN SpecialID varchar");
        if (!ColumnChecker.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "Level"))
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN Level varchar");
        if (!ColumnChecker.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "QuestionType"))
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN QuestionType varchar");
        if (!ColumnChecker.columnExists(db, DBTable.ANSWER_RECORD_DB_TABLE.value(), "WorkType"))
            db.execSQL("ALTER TABLE " + DBTable.ANSWER_RECORD_DB_TABLE.value() + " ADD COLUMN WorkType varchar");
        // Adds BookCode to word user tables created without it, matching WORD_USER_TABLE_SQL.
        if (!ColumnChecker.columnExists(db, DBTable.WORD_USER.value(), "BookCode"))
            db.execSQL("ALTER TABLE " + DBTable.WORD_USER.value() + " ADD COLUMN BookCode varchar");
    }
}
