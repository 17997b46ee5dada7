/*
 * Builds study-plan records and loads words, word albums and test questions from a SQLCipher word
 * database. Each public method opens the database through the SqliteManager singleton, runs
 * parameterized queries, copies cursor columns onto PlanInfo, Word, WordResourceInfo or WordTest
 * beans, and closes its cursors and the database before returning. No state is kept between calls.
 * The plan builders share one recipe: read the resource row, count the linked words whose Testflag
 * is 0, then fill a PlanInfo with a fresh UUID, the current time, the default daily word count and
 * a day count rounded up. Some methods swallow exceptions and return default-filled results, while
 * others let them propagate once their finally block has released resources.
 */
package app.word.constant;

import android.database.Cursor;

import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordResourceInfo;
import com.gardavio.eng100.word.bean.WordTest;

import app.util.AppUtils;
import app.util.DateUtil;
import app.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds only static helpers and no fields, so callers never need an instance and calls do not
 * share data in memory.
 */
public class WordPlanDao {
    //章节
    public static PlanInfo buildChapterPlan(String ucode, int resourceID, int type) {
        PlanInfo planInfo = new PlanInfo();
        // The database is opened before the try block. The finally block therefore closes it on
        // every path that gets past this line, including when a column read throws.
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();

        //查询选择的章节的id,名称,类型和父级名称
        String[] projection = new String[]{"ID", "Cate", "Name", "ParentName"};
        String[] args = new String[]{String.valueOf(resourceID)};
        // The filter is ParentID=?, not ID=?. Only the first child in SortNum order is read below,
        // and any further children are ignored.
        Cursor cursor = db.query(WordDbConstants.WORD_FORUM_TABLE, projection, "ParentID=?", args, null, null, "SortNum");
        Cursor c = null;
        try {
        // If resourceID has no children, moveToFirst leaves no current row and the column reads
        // below throw. The exception reaches the caller after the finally block closes the cursor
        // and the database.
        cursor.moveToFirst();
        int id = cursor.getInt(cursor.getColumnIndex("ID"));
        int cate = cursor.getInt(cursor.getColumnIndex("Cate"));
        String name = cursor.getString(cursor.getColumnIndex("Name"));
        String parentName = cursor.getString(cursor.getColumnIndex("ParentName"));
        //查询所选择单元或者模块中的单词数量
        String sqlCount = "select count(wt.WordID) from " + WordDbConstants.TEXT_WORD_TABLE + " AS wt " +
                "LEFT JOIN " + WordDbConstants.WORD_TABLE + " as w on wt.WordID=w.ID " +
                "where UnitID=? AND Testflag==0";
        args = new String[]{String.valueOf(id)};
        c = db.rawQuery(sqlCount, args);
        c.moveToFirst();
        // The count is scoped to the child's ID (UnitID), because args was rebuilt from id on the
        // line above. It is not scoped to the resourceID argument.
        int wordCount = c.getInt(0);

        // A new UUID is generated on every call, so building the same chapter twice gives two
        // plans with different IDs.
        planInfo.setID(AppUtils.generateUuid());
        planInfo.setParentName(parentName);
        planInfo.setCreateDate(DateUtil.getCurrentDateTime());
        planInfo.setModifyDate(DateUtil.getCurrentDateTime());
        planInfo.setCate(cate);
        planInfo.setPlanName(name);
        planInfo.setIsTop(DelimitedIds.defaultLevel);
        planInfo.setWordCount(wordCount);
        planInfo.setEveryNum(StudyFileStore.defaultDailyWordCount);
        // This is ceiling division. If the daily count were 20, then 45 words gives 45 % 20 = 5 >
        // 0, so 45 / 20 + 1 = 3 days. 40 words gives 2 days, and 0 words gives 0 days.
        if (wordCount % StudyFileStore.defaultDailyWordCount > 0) {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount + 1);
        } else {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount);
        }
        // A new plan has no finished days, and its remaining count starts equal to the full word
        // count.
        planInfo.setFinishDay(0);
        planInfo.setType(type);
        planInfo.setRemainNum(wordCount);
        // The stored resource is the child row and the stored parent is the argument. This is the
        // reverse of buildBookPlan, where the argument itself becomes the resource.
        planInfo.setResourceID(id);
        planInfo.setParentID(resourceID);
        planInfo.setUCode(ucode);
        return planInfo;
        } finally {
            //关闭并释放资源
            cursor.close();
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    //书籍
    public static PlanInfo buildBookPlan(String ucode, int resourceID, int type) {
        PlanInfo planInfo = new PlanInfo();
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();

        String[] projection = new String[]{"ParentID", "ParentName", "Cate", "Name"};
        String[] args = new String[]{String.valueOf(resourceID)};
        // Unlike buildChapterPlan, the query matches the row's own ID, so the plan describes the
        // selected book rather than one of its children.
        Cursor cursor = db.query(WordDbConstants.WORD_FORUM_TABLE, projection, "ID=?", args, null, null, "SortNum");
        Cursor c = null;
        try {
        // A missing row makes the reads below throw. The exception propagates after the finally
        // block releases the cursors and the database.
        cursor.moveToFirst();
        int parentID = cursor.getInt(cursor.getColumnIndex("ParentID"));
        String parentName_cate = cursor.getString(cursor.getColumnIndex("ParentName"));
        int cate = cursor.getInt(cursor.getColumnIndex("Cate"));
        String cateName = cursor.getString(cursor.getColumnIndex("Name"));
        //获取书籍单词的数量
        String sqlCount = "select count(wt.WordID) from " + WordDbConstants.TEXT_WORD_TABLE + " AS wt " +
                "LEFT JOIN " + WordDbConstants.WORD_TABLE + " as w on wt.WordID=w.ID " +
                "where wt.BookID=? AND w.Testflag==0";
        args = new String[]{String.valueOf(resourceID)};
        c = db.rawQuery(sqlCount, args);
        c.moveToFirst();
        int wordCount = c.getInt(0);

        planInfo.setID(AppUtils.generateUuid());
        planInfo.setParentName(parentName_cate);
        planInfo.setCreateDate(DateUtil.getCurrentDateTime());
        planInfo.setModifyDate(DateUtil.getCurrentDateTime());
        planInfo.setCate(cate);
        planInfo.setPlanName(cateName);
        planInfo.setIsTop(DelimitedIds.defaultLevel);
        planInfo.setWordCount(wordCount);
        planInfo.setEveryNum(StudyFileStore.defaultDailyWordCount);
        if (wordCount % StudyFileStore.defaultDailyWordCount > 0) {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount + 1);
        } else {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount);
        }
        planInfo.setFinishDay(0);
        planInfo.setType(type);
        planInfo.setRemainNum(wordCount);
        // The resource ID is the argument itself, and the parent ID is the ParentID read from the
        // book row.
        planInfo.setResourceID(resourceID);
        planInfo.setParentID(parentID);

        planInfo.setUCode(ucode);
        return planInfo;
        } finally {
            //关闭并释放资源
            cursor.close();
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    //单元与模块
    public static PlanInfo buildUnitPlan(String ucode, int resourceID, int type) {
        PlanInfo planInfo = new PlanInfo();

        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();

        String[] projection = new String[]{"ParentID", "ParentName", "Cate", "Name"};
        String[] args = new String[]{String.valueOf(resourceID)};

        // Matches the unit's own row, so plan name, category and parent name come from the unit
        // and not from a child.
        Cursor cursor = db.query(WordDbConstants.WORD_FORUM_TABLE, projection, "ID=?", args, null, null, "SortNum");
        Cursor c = null;
        try {
        cursor.moveToFirst();
        int parentID = cursor.getInt(cursor.getColumnIndex("ParentID"));
        String parentName = cursor.getString(cursor.getColumnIndex("ParentName"));
        int cate = cursor.getInt(cursor.getColumnIndex("Cate"));
        String cateName = cursor.getString(cursor.getColumnIndex("Name"));

        String sqlCount = "select count(wt.WordID) from " + WordDbConstants.TEXT_WORD_TABLE + " AS wt " +
                "LEFT JOIN " + WordDbConstants.WORD_TABLE + " as w on wt.WordID=w.ID " +
                "where UnitID=? AND w.Testflag==0";
        args = new String[]{String.valueOf(resourceID)};
        c = db.rawQuery(sqlCount, args);

        c.moveToFirst();
        int wordCount = c.getInt(0);

        planInfo.setID(AppUtils.generateUuid());
        planInfo.setParentName(parentName);
        planInfo.setCreateDate(DateUtil.getCurrentDateTime());
        planInfo.setModifyDate(DateUtil.getCurrentDateTime());
        planInfo.setCate(cate);
        planInfo.setPlanName(cateName);
        planInfo.setIsTop(DelimitedIds.defaultLevel);
        planInfo.setWordCount(wordCount);
        planInfo.setEveryNum(StudyFileStore.defaultDailyWordCount);
        // Same day rounding as the other builders: a partial last day adds one day, so 41 words at
        // 20 per day becomes 3 days.
        if (wordCount % StudyFileStore.defaultDailyWordCount > 0) {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount + 1);
        } else {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount);
        }
        planInfo.setFinishDay(0);
        planInfo.setType(type);
        planInfo.setRemainNum(wordCount);
        planInfo.setResourceID(resourceID);
        planInfo.setParentID(parentID);

        planInfo.setUCode(ucode);

        return planInfo;
        } finally {
            cursor.close();
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    //字母
    public static PlanInfo buildLetterPlan(String ucode, String letter, int bookVersion, int type) {
        PlanInfo planInfo = new PlanInfo();
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();

        // This counts words directly in the word table with a prefix LIKE, not through a text-word
        // link, so a word is counted once regardless of how many books contain it.
        String sql = "select count(ID) from " + WordDbConstants.WORD_TABLE +
                " where Word like ? AND Testflag==0";
        // The letter is lowercased and followed by the % wildcard, so "A" becomes the pattern
        // "a%". A null letter throws here, before any cursor exists.
        Cursor cursor = db.rawQuery(sql, new String[]{letter.toLowerCase() + "%"});
        cursor.moveToFirst();
        int wordCount = cursor.getInt(0);
        cursor.close();
        // The database is closed as soon as the count has been read, because every later step only
        // fills the bean from local values. There is no try/finally here, so a failed query leaves
        // this close unreached.
        db.close();

        planInfo.setID(AppUtils.generateUuid());
        // The parent name is a fixed literal, because no parent row is read for letter plans.
        planInfo.setParentName("字母");
        planInfo.setCreateDate(DateUtil.getCurrentDateTime());
        planInfo.setModifyDate(DateUtil.getCurrentDateTime());
        // Letter plans always use the typeFour category constant, whatever category the words
        // themselves carry.
        planInfo.setCate(DelimitedIds.typeFour);
        planInfo.setPlanName(letter);
        planInfo.setIsTop(DelimitedIds.defaultLevel);
        planInfo.setWordCount(wordCount);
        planInfo.setEveryNum(StudyFileStore.defaultDailyWordCount);
        if (wordCount % StudyFileStore.defaultDailyWordCount > 0) {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount + 1);
        } else {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount);
        }
        planInfo.setFinishDay(0);
        planInfo.setType(type);
        planInfo.setRemainNum(wordCount);
        // The resource ID is derived from the letter by letterToIndex, and the parent ID is 0
        // because no parent row exists.
        planInfo.setResourceID(DelimitedIds.letterToIndex(letter));
        planInfo.setParentID(0);
        // This is the only builder that sets a book version, taken from its extra argument.
        planInfo.setBookVersion(bookVersion);

        planInfo.setUCode(ucode);
        return planInfo;
    }

    //专辑
    public static PlanInfo buildSpecialPlan(String ucode, int resourceID, int type) {
        PlanInfo planInfo = new PlanInfo();

        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();

        String[] projection = new String[]{"ParentID", "ParentTitle", "SpecialTitle"};
        String[] args = new String[]{String.valueOf(resourceID)};

        // Matches the album's own ID. If no album row exists, the reads below throw and the
        // exception propagates after cleanup.
        Cursor cursor = db.query(WordDbConstants.SPECIAL_TABLE, projection, "ID=?", args, null, null, "SortNum");
        Cursor c = null;
        try {

        cursor.moveToFirst();
        int parentID = cursor.getInt(cursor.getColumnIndex("ParentID"));
        String parentTitle = cursor.getString(cursor.getColumnIndex("ParentTitle"));
        String specialTitle = cursor.getString(cursor.getColumnIndex("SpecialTitle"));

        String sqlCount =
                "select count(wt.WordID) from "
                        + WordDbConstants.SPECIAL_WORD_TABLE
                        + " AS wt LEFT JOIN "
                        + WordDbConstants.WORD_TABLE +
                        " as w on wt.WordID=w.ID " +
                        "where wt.specialID=? AND w.Testflag==0";
        args = new String[]{String.valueOf(resourceID)};
        c = db.rawQuery(sqlCount, args);

        c.moveToFirst();
        int wordCount = c.getInt(0);

        String planName = specialTitle;

        planInfo.setID(AppUtils.generateUuid());
        planInfo.setParentName(parentTitle);
        planInfo.setCreateDate(DateUtil.getCurrentDateTime());
        planInfo.setModifyDate(DateUtil.getCurrentDateTime());
        // The category is always typeFive for albums. This matches the category
        // getSpecialResourceList gives each album, so both paths label albums the same way.
        planInfo.setCate(DelimitedIds.typeFive);
        planInfo.setPlanName(planName);
        planInfo.setIsTop(DelimitedIds.defaultLevel);
        planInfo.setWordCount(wordCount);
        planInfo.setEveryNum(StudyFileStore.defaultDailyWordCount);
        if (wordCount % StudyFileStore.defaultDailyWordCount > 0) {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount + 1);
        } else {
            planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount);
        }
        planInfo.setFinishDay(0);
        planInfo.setType(type);
        planInfo.setRemainNum(wordCount);
        // Both IDs come from the album table: the resource is the album and the parent is its
        // ParentID.
        planInfo.setResourceID(resourceID);
        planInfo.setParentID(parentID);

        planInfo.setUCode(ucode);

        return planInfo;
        } finally {
            cursor.close();
            if (c != null) {
                c.close();
            }
            db.close();
        }
    }

    //获取专辑列表
    public static List<WordResourceInfo> getSpecialResourceList() {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        List<WordResourceInfo> list = new ArrayList<>();
        String sql = "select ID,ParentID,ParentTitle,SpecialTitle from " + WordDbConstants.SPECIAL_TABLE + " order by SortNum asc";
        Cursor c = db.rawQuery(sql, null);
        // moveToNext starts before the first row, so the loop visits each row once and does not
        // run at all on an empty result.
        while (c.moveToNext()) {
            WordResourceInfo info = new WordResourceInfo();
            info.setCate(DelimitedIds.typeFive);
            info.setID(c.getInt(c.getColumnIndex("ID")));
            info.setName(c.getString(c.getColumnIndex("SpecialTitle")));
            info.setParentID(c.getInt(c.getColumnIndex("ParentID")));
            info.setParentName(c.getString(c.getColumnIndex("ParentTitle")));

            // A separate count query runs for each album while the outer cursor is still open on
            // the same connection. The cost therefore grows with the number of albums.
            Cursor cursor = db.rawQuery("select count(wt.WordID) from " +
                    WordDbConstants.SPECIAL_WORD_TABLE + " AS wt " +
                    "LEFT JOIN " + WordDbConstants.WORD_TABLE + " as w on wt.WordID=w.ID " +
                    "where wt.SpecialID=? and w.Testflag==0", new String[]{info.getID() + ""});
            cursor.moveToFirst();
            // count() always yields one row, so an album with no test-free words is listed with a
            // word count of 0 rather than left out.
            info.setWordCount(cursor.getInt(0));
            if (!cursor.isClosed()) {
                cursor.close();
            }

            list.add(info);
        }
        // Cleanup happens only after the loop finishes normally. No finally block guards these
        // closes.
        if (c != null && !c.isClosed()) {
            c.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return list;
    }

    //获取单元或模块的父级名称
    public static String getParentName(int resourceID) {
        String parentName = "";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();

            String[] projection = new String[]{"ParentName"};
            String[] args = new String[]{String.valueOf(resourceID)};

            cursor = db.query(WordDbConstants.WORD_FORUM_TABLE, projection, "ID=?", args, null, null, null);

            cursor.moveToFirst();
            // getString can still return null if the row exists but its ParentName column is NULL,
            // so callers may see "", null or a name.
            parentName = cursor.getString(cursor.getColumnIndex("ParentName"));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return parentName;
    }

    //获取书籍单词的数量
    public static int getBookWordCount(int resourceID) {
        int wordCount = 0;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();

            String sqlCount = "select count(wt.WordID) from " + WordDbConstants.TEXT_WORD_TABLE + " AS wt " +
                    "LEFT JOIN " + WordDbConstants.WORD_TABLE + " as w on wt.WordID=w.ID " +
                    "where BookID=? AND Testflag==0";
            String[] args = new String[]{String.valueOf(resourceID)};
            cursor = db.rawQuery(sqlCount, args);
            cursor.moveToFirst();
            wordCount = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return wordCount;
    }

    //模块
    public static PlanInfo buildNestedPlan(String ucode, int resourceID, int type) {
        PlanInfo planInfo = new PlanInfo();
        // All three cursors and the database are declared outside the try block, so the finally
        // block can close whichever ones were opened before a failure.
        Cursor cursor = null, cursor2 = null, c = null;
        SQLiteDatabase db = null;
        try {
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();

            String[] projection = new String[]{"ID", "Cate", "Name"};
            String[] args = new String[]{String.valueOf(resourceID)};
            cursor = db.query(WordDbConstants.WORD_FORUM_TABLE, projection, "ParentID=?", args, null, null, "SortNum");

            cursor.moveToFirst();
            // This first child's ID serves both as the ParentID filter of the next query and as
            // the plan's parent ID.
            int parentID = cursor.getInt(cursor.getColumnIndex("ID"));
            cursor.getInt(cursor.getColumnIndex("Cate"));
            String parentName = cursor.getString(cursor.getColumnIndex("Name"));

            cursor2 = db.query(WordDbConstants.WORD_FORUM_TABLE, projection, "ParentID=?", new String[]{String.valueOf(parentID)}, null, null, "SortNum");

            cursor2.moveToFirst();
            // The column indexes come from the first cursor. Both queries use the same projection
            // array, so the indexes line up, and both must keep matching columns if either query
            // changes.
            int chapterID = cursor2.getInt(cursor.getColumnIndex("ID"));
            int chapterCate = cursor2.getInt(cursor.getColumnIndex("Cate"));
            String chapterName = cursor2.getString(cursor.getColumnIndex("Name"));
            String sqlCount = "select count(wt.WordID) from " + WordDbConstants.TEXT_WORD_TABLE + " AS wt " +
                    "LEFT JOIN " + WordDbConstants.WORD_TABLE + " as w on wt.WordID=w.ID " +
                    "where UnitID=? AND Testflag==0";
            args = new String[]{String.valueOf(chapterID)};
            // Words are counted for the grandchild, because chapterID is the ID read from the
            // second cursor.
            c = db.rawQuery(sqlCount, args);
            c.moveToFirst();
            int wordCount = c.getInt(0);


            planInfo.setID(AppUtils.generateUuid());
            planInfo.setParentName(parentName);
            planInfo.setCreateDate(DateUtil.getCurrentDateTime());
            planInfo.setModifyDate(DateUtil.getCurrentDateTime());
            // Category and plan name come from the grandchild row, and the parent name comes from
            // the intermediate row.
            planInfo.setCate(chapterCate);
            planInfo.setPlanName(chapterName);
            planInfo.setIsTop(DelimitedIds.defaultLevel);
            planInfo.setWordCount(wordCount);
            planInfo.setEveryNum(StudyFileStore.defaultDailyWordCount);
            if (wordCount % StudyFileStore.defaultDailyWordCount > 0) {
                planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount + 1);
            } else {
                planInfo.setDayNum(wordCount / StudyFileStore.defaultDailyWordCount);
            }
            planInfo.setFinishDay(0);
            planInfo.setType(type);
            planInfo.setRemainNum(wordCount);
            planInfo.setResourceID(chapterID);
            planInfo.setParentID(parentID);

            planInfo.setUCode(ucode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (cursor2 != null && !cursor2.isClosed()) {
                cursor2.close();
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        return planInfo;
    }

    //获取单词列表
    public static List<Word> getWordsByName(String wordName) {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        List<Word> list = new ArrayList<>();
        String sql = "select ID,Word,Chinese,PartOfSpeech,EnPhoneticSymbol,UsPhoneticSymbol from " +
                WordDbConstants.WORD_TABLE + " where Word=?";
        // The text is bound as a parameter, so it is compared literally and its characters are not
        // parsed as SQL.
        Cursor c = db.rawQuery(sql, new String[]{wordName});
        while (c.moveToNext()) {
            Word word = new Word();

            int id = c.getInt(c.getColumnIndex("ID"));
            String name = c.getString(c.getColumnIndex("Word"));
            String chinese = c.getString(c.getColumnIndex("Chinese"));
            String part = c.getString(c.getColumnIndex("PartOfSpeech"));

            String enPhoneticSymbol = c.getString(c.getColumnIndex("EnPhoneticSymbol"));
            String usPhoneticSymbol = c.getString(c.getColumnIndex("UsPhoneticSymbol"));


            word.setId(id);
            word.setWord(name);
            word.setChinese(chinese);
            word.setPart_Of_Speech(part);
            word.setEn_Phonetic_Symbol(enPhoneticSymbol);
            // Both English and US phonetic symbols are copied. Audio files and level fields are
            // not selected here and stay at the bean's defaults.
            word.setUsa_Phonetic_Symbol(usPhoneticSymbol);

            list.add(word);
        }
        if (!c.isClosed()) {
            c.close();
        }
        if (db.isOpen()) {
            db.close();
        }

        return list;
    }

    //获取简单的单词
    public static List<Word> getWordsBriefByName(String wordName) {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        List<Word> list = new ArrayList<>();
        String sql = "select ID,Word,Chinese,PartOfSpeech from " +
                WordDbConstants.WORD_TABLE + " where Word=?";
        Cursor c = db.rawQuery(sql, new String[]{wordName});
        while (c.moveToNext()) {
            Word word = new Word();

            int id = c.getInt(c.getColumnIndex("ID"));
            String name = c.getString(c.getColumnIndex("Word"));
            String chinese = c.getString(c.getColumnIndex("Chinese"));
            String part = c.getString(c.getColumnIndex("PartOfSpeech"));


            word.setId(id);
            word.setWord(name);
            word.setChinese(chinese);
            word.setPart_Of_Speech(part);

            list.add(word);
        }
        if (!c.isClosed()) {
            c.close();
        }
        if (db.isOpen()) {
            db.close();
        }

        return list;
    }

    /**
     * Runs caller-supplied SQL and collects column 0 of each row as an int. The caller must select
     * the wanted value first and pass one argument per placeholder. No rows give an empty list.
     */
    public static List<Integer> queryIntList(String sql, String[] args) {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        Cursor c = db.rawQuery(sql, args);
        List<Integer> list = new ArrayList<>();
        while (c.moveToNext()) {
            // Only the first column is read, so any extra selected columns are ignored.
            list.add(c.getInt(0));
        }
        if (!c.isClosed()) {
            c.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return list;
    }

    //根据专辑获取单词列表
    public static List<Word> getWordsBySpecial(int specialID) {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        List<Word> list = new ArrayList<>();
        String sql = "select wt.wordid," +
                "w.ID,w.word,w.Chinese,w.PartOfSpeech,w.EnAudioFile,w.EnPhoneticSymbol,w.IsPoint,w.LvFrequency,w.OutPoint,w.UsAudioFile,w.UsPhoneticSymbol,w.LvRead,w.LvSpeak,w.LvWrite,w.Rate,w.ReplaceID,w.Version from " +
                WordDbConstants.SPECIAL_WORD_TABLE +
                " as wt left join " + WordDbConstants.WORD_TABLE +
                " as w on wt.wordid=w.ID" +
                " where wt.specialid=? and w.Testflag==0" +
                " order by wt.sortnum" +
                " asc";
        // The album ID is passed as text through string concatenation and bound as a parameter
        // rather than spliced into the SQL.
        Cursor c = db.rawQuery(sql, new String[]{specialID + ""});
        while (c.moveToNext()) {
            Word word = new Word();
            // Columns are looked up by name, so the ID comes from the word table's ID column as
            // written in the select list.
            word.setId(c.getInt(c.getColumnIndex("ID")));
            word.setWord(c.getString(c.getColumnIndex("Word")));
            word.setPart_Of_Speech(c.getString(c.getColumnIndex("PartOfSpeech")));
            word.setLV_Speak(c.getInt(c.getColumnIndex("LvSpeak")));
            word.setLV_Read(c.getInt(c.getColumnIndex("LvRead")));
            word.setLV_Write(c.getInt(c.getColumnIndex("LvWrite")));
            word.setLV_frequency(c.getInt(c.getColumnIndex("LvFrequency")));
            word.setPoint(c.getInt(c.getColumnIndex("IsPoint")));
            word.setOutPoint(c.getInt(c.getColumnIndex("OutPoint")));
            word.setChinese(c.getString(c.getColumnIndex("Chinese")));
            word.setEn_Phonetic_Symbol(c.getString(c.getColumnIndex("EnPhoneticSymbol")));
            word.setEn_Audio_File(c.getString(c.getColumnIndex("EnAudioFile")));
            word.setUsa_Phonetic_Symbol(c.getString(c.getColumnIndex("UsPhoneticSymbol")));
            word.setUsa_Audio_File(c.getString(c.getColumnIndex("UsAudioFile")));
            word.setReplace_ID(c.getInt(c.getColumnIndex("ReplaceID")));
            word.setRate(c.getInt(c.getColumnIndex("Rate")));
            // Version is read as a string, while ReplaceID and Rate are read as ints.
            word.setVersion(c.getString(c.getColumnIndex("Version")));
            list.add(word);
        }

        if (!c.isClosed()) {
            c.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return list;
    }

    //根据id获取单词信息
    public static synchronized Word getWordById(int wordID) {
        // The bean is created before the query. If the word row is missing or a read throws, the
        // caller still gets a Word whose fields keep their defaults.
        Word word = new Word();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
            String sql_word = "select Word,PartOfSpeech,IsPoint,OutPoint,LvFrequency,LvRead,LvSpeak,LvWrite,Chinese,EnAudioFile,EnPhoneticSymbol,UsAudioFile,UsPhoneticSymbol " +
                    "from " + WordDbConstants.WORD_TABLE +
                    " where ID=?";
            String[] args = new String[]{String.valueOf(wordID)};
            cursor = db.rawQuery(sql_word, args);
            cursor.moveToFirst();
            word.setWord(cursor.getString(cursor.getColumnIndex("Word")));
            word.setPart_Of_Speech(cursor.getString(cursor.getColumnIndex("PartOfSpeech")));
            word.setLV_Speak(cursor.getInt(cursor.getColumnIndex("LvSpeak")));
            word.setLV_Read(cursor.getInt(cursor.getColumnIndex("LvRead")));
            word.setLV_Write(cursor.getInt(cursor.getColumnIndex("LvWrite")));
            word.setLV_frequency(cursor.getInt(cursor.getColumnIndex("LvFrequency")));
            word.setPoint(cursor.getInt(cursor.getColumnIndex("IsPoint")));
            word.setOutPoint(cursor.getInt(cursor.getColumnIndex("OutPoint")));
            word.setChinese(cursor.getString(cursor.getColumnIndex("Chinese")));
            word.setEn_Phonetic_Symbol(cursor.getString(cursor.getColumnIndex("EnPhoneticSymbol")));
            word.setEn_Audio_File(cursor.getString(cursor.getColumnIndex("EnAudioFile")));
            word.setUsa_Phonetic_Symbol(cursor.getString(cursor.getColumnIndex("UsPhoneticSymbol")));
            word.setUsa_Audio_File(cursor.getString(cursor.getColumnIndex("UsAudioFile")));
            // The ID is set last from the argument, so a failure during the column reads returns a
            // Word without this ID.
            word.setId(wordID);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return word;
    }

    //根据wordID和单词的父级ID获取所在单元的SampleName
    public static String getSampleName(int wordID, int parentID) {
        String sampleName = "";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
            if (db != null && db.isOpen()) {
                // A LEFT OUTER JOIN is used, so a link row whose unit has no forum row still
                // matches, and the sample name then reads as null.
                String sql = "select wf.Simple as SampleName from " +
                        WordDbConstants.TEXT_WORD_TABLE +
                        " as t left outer join " +
                        WordDbConstants.WORD_FORUM_TABLE +
                        " as wf on t.UnitID=wf.ID" +
                        " where t.WordID=?" +
                        " and (t.BookID in (select ID from " +
                        WordDbConstants.WORD_FORUM_TABLE +
                        " where ParentID=?) or t.BookID is null)";

                cursor = db.rawQuery(sql, new String[]{String.valueOf(wordID), String.valueOf(parentID)});
                // Only the first matching row is used. If no row matches, the read throws, the
                // exception is printed, and "" is returned.
                cursor.moveToFirst();
                sampleName = cursor.getString(cursor.getColumnIndex("SampleName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return sampleName;
    }

    //获取单词的测试题目
    public static synchronized WordTest getWordTestByWord(int wordID) {
        WordTest wt = new WordTest();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
            String sql_word = "select wt.ID,wt.QuestionType,wt.Subject,wt.Answer,wt.ItemA,wt.ItemB,wt.ItemC,wt.ItemD,wt.HighLight,wt.SpellWord,wt.WordInfo," +
                    "w.Word,w.Chinese,w.PartOfSpeech,w.EnAudioFile,w.EnPhoneticSymbol,w.UsAudioFile,w.UsPhoneticSymbol" +
                    " from " + WordDbConstants.WORD_TEST_TABLE + " AS wt " +
                    "LEFT JOIN " + WordDbConstants.WORD_TABLE + " as w on wt.WordID=w.ID " +
                    "where wt.WordID=? " +
                    "ORDER BY random() DESC limit 1";
            String[] args = new String[]{String.valueOf(wordID)};
            cursor = db.rawQuery(sql_word, args);
            // With no test row for the word, the reads throw and are swallowed, and an empty
            // WordTest is returned.
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("ID"));
            int questionType = cursor.getInt(cursor.getColumnIndex("QuestionType"));
            String subject = cursor.getString(cursor.getColumnIndex("Subject"));
            String answer = cursor.getString(cursor.getColumnIndex("Answer"));

            String itemA = cursor.getString(cursor.getColumnIndex("ItemA"));
            String itemB = cursor.getString(cursor.getColumnIndex("ItemB"));
            String itemC = cursor.getString(cursor.getColumnIndex("ItemC"));
            String itemD = cursor.getString(cursor.getColumnIndex("ItemD"));

            String highLight = cursor.getString(cursor.getColumnIndex("HighLight"));
            String spellWord = cursor.getString(cursor.getColumnIndex("SpellWord"));

            String wordInfo = cursor.getString(cursor.getColumnIndex("WordInfo"));
            // WordInfo is parsed as a flat string map. The spelling, meaning, part of speech,
            // audio and phonetic values below are taken from its keys.
            Map<String, String> map = JsonUtils.parseStringMap(wordInfo);
            String word = map.get("Word");
            String partOfSpeech = map.get("PartOfSpeech");
            String audioFile = map.get("EnAudioFile");
            String enPhoneticSymbol = map.get("EnPhoneticSymbol");
            String usAudioFile = map.get("UsAudioFile");
            String usPhoneticSymbol = map.get("UsPhoneticSymbol");
            String chinese = map.get("Chinese");

            wt.setID(id);
            // The word ID is copied from the argument, while the test ID comes from the randomly
            // chosen row.
            wt.setWordID(wordID);
            wt.setQuestions(questionType);
            wt.setSubject(subject);
            wt.setAnswer(answer);
            wt.setAnswerA(itemA);
            wt.setAnswerB(itemB);
            wt.setAnswerC(itemC);
            wt.setAnswerD(itemD);
            wt.setHighLight(highLight);
            wt.setSpellWord(spellWord);
            wt.setWord(word);
            wt.setChinese(chinese);
            wt.setPart_Of_Speech(partOfSpeech);
            wt.setEn_Phonetic_Symbol(enPhoneticSymbol);
            wt.setEn_Audio_File(audioFile);
            wt.setUsa_Phonetic_Symbol(usPhoneticSymbol);
            wt.setUsa_Audio_File(usAudioFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return wt;
    }

    //根据id获取测试题目
    public static synchronized WordTest getWordTestById(int wordID, int testID) {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        String sql_word = "select wt.QuestionType,wt.Subject,wt.Answer,wt.ItemA,wt.ItemB,wt.ItemC,wt.ItemD,wt.HighLight,wt.SpellWord," +
                "w.Word,w.Chinese,w.PartOfSpeech,w.EnAudioFile,w.EnPhoneticSymbol,w.UsAudioFile,w.UsPhoneticSymbol" +
                " from " + WordDbConstants.WORD_TEST_TABLE + " as wt " +
                "LEFT join " + WordDbConstants.WORD_TABLE + " as w on wt.WordID=w.ID " +
                "where wt.ID=?";
        // Only testID is bound, so a test belonging to another word is still returned, labeled
        // with the passed wordID.
        String[] args = new String[]{String.valueOf(testID)};
        Cursor cursor = db.rawQuery(sql_word, args);
        try {
        // A missing test row makes the reads throw. The exception reaches the caller after the
        // finally block closes the cursor and the database.
        cursor.moveToFirst();
        int questionType = cursor.getInt(cursor.getColumnIndex("QuestionType"));
        String subject = cursor.getString(cursor.getColumnIndex("Subject"));
        String answer = cursor.getString(cursor.getColumnIndex("Answer"));

        String itemA = cursor.getString(cursor.getColumnIndex("ItemA"));
        String itemB = cursor.getString(cursor.getColumnIndex("ItemB"));
        String itemC = cursor.getString(cursor.getColumnIndex("ItemC"));
        String itemD = cursor.getString(cursor.getColumnIndex("ItemD"));

        String highLight = cursor.getString(cursor.getColumnIndex("HighLight"));
        String spellWord = cursor.getString(cursor.getColumnIndex("SpellWord"));

        // Word details here come from the joined word table columns, whereas getWordTestByWord
        // takes them from the WordInfo JSON.
        String word = cursor.getString(cursor.getColumnIndex("Word"));
        String chinese = cursor.getString(cursor.getColumnIndex("Chinese"));
        String partOfSpeech = cursor.getString(cursor.getColumnIndex("PartOfSpeech"));
        String enPhoneticSymbol = cursor.getString(cursor.getColumnIndex("EnPhoneticSymbol"));
        String enAudioFile = cursor.getString(cursor.getColumnIndex("EnAudioFile"));
        String usPhoneticSymbol = cursor.getString(cursor.getColumnIndex("UsPhoneticSymbol"));
        String usAudioFile = cursor.getString(cursor.getColumnIndex("UsAudioFile"));

        WordTest wordTest = new WordTest();

        // The ID fields come straight from the arguments, and every other field comes from the
        // cursor row.
        wordTest.setID(testID);
        wordTest.setWordID(wordID);
        wordTest.setQuestions(questionType);
        wordTest.setSubject(subject);
        wordTest.setAnswer(answer);
        wordTest.setAnswerA(itemA);
        wordTest.setAnswerB(itemB);
        wordTest.setAnswerC(itemC);
        wordTest.setAnswerD(itemD);
        wordTest.setHighLight(highLight);
        wordTest.setSpellWord(spellWord);
        wordTest.setWord(word);
        wordTest.setChinese(chinese);
        wordTest.setPart_Of_Speech(partOfSpeech);
        wordTest.setEn_Phonetic_Symbol(enPhoneticSymbol);
        wordTest.setEn_Audio_File(enAudioFile);
        wordTest.setUsa_Phonetic_Symbol(usPhoneticSymbol);
        wordTest.setUsa_Audio_File(usAudioFile);

        return wordTest;
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
    }
}
