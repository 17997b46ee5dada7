/*
 * Reads rows from the SQLCipher database that SqliteManager opens and turns them into Word,
 * WordDetail or WordResourceInfo objects. Most public queries open the database, run one query,
 * fill a new list through a row reader picked by table name, then close the cursor and the
 * database. A table name with no matching reader yields an empty list. queryTable and searchWords
 * catch exceptions and return the rows read so far, while the other queries let exceptions reach
 * the caller.
 */
package app.word.constant;

import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;
import com.gardavio.eng100.word.bean.WordResourceInfo;

import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * T is not checked. It must match the reader the table name selects: Word for WORD_TABLE and
 * TEXT_WORD_TABLE, WordDetail for WORD_DETAIL_TABLE, and WordResourceInfo for WORD_FORUM_TABLE.
 * The lists are cast unchecked, so a wrong T fails only when an element is read.
 */
public class WordDao<T> {

    // 读取单词所属文本内容
    private void readWordInfoRows(Cursor cursor, List<Word> rowList) {
        // Each WordInfo cell holds JSON that is parsed into a string map; a missing or non-numeric
        // LvFrequency entry makes Integer.parseInt throw and ends the loop.
        while (cursor.moveToNext()) {
            Word wordInfo = new Word();
            wordInfo.setId(cursor.getInt(cursor.getColumnIndex("WordID")));
            Map<String, String> wordInfoMap = JsonUtils.parseStringMap(cursor.getString(cursor.getColumnIndex("WordInfo")));
            wordInfo.setPart_Of_Speech(wordInfoMap.get("PartOfSpeech"));
            wordInfo.setLV_frequency(Integer.parseInt(wordInfoMap.get("LvFrequency")));
            wordInfo.setWord(wordInfoMap.get("Word"));
            rowList.add(wordInfo);
        }
        // Each reader closes the cursor itself, so callers test isClosed before their own close.
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Maps one full WORD_TABLE row to each Word; the query must return every column named here, so
     * a narrower projection does not suit this reader.
     */
    private static void readWordRows(Cursor cursor, List<Word> rowList) {
        while (cursor.moveToNext()) {
            Word word = new Word();
            word.setId(cursor.getInt(cursor.getColumnIndex("ID")));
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
            word.setReplace_ID(cursor.getInt(cursor.getColumnIndex("ReplaceID")));
            word.setRate(cursor.getInt(cursor.getColumnIndex("Rate")));
            word.setVersion(cursor.getString(cursor.getColumnIndex("Version")));
            rowList.add(word);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * DetailInfo is kept as its raw string in detail_json and is not parsed, and the id comes from
     * WordID rather than ID.
     */
    private void readWordDetailRows(Cursor cursor, List<WordDetail> rowList) {
        while (cursor.moveToNext()) {
            WordDetail wordDetail = new WordDetail();
            wordDetail.setId(cursor.getInt(cursor.getColumnIndex("WordID")));
            wordDetail.setWord(cursor.getString(cursor.getColumnIndex("Word")));
            wordDetail.setDetail_json(cursor.getString(cursor.getColumnIndex("DetailInfo")));
            rowList.add(wordDetail);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Maps WORD_FORUM_TABLE rows, including their ParentID and ParentName links.
     */
    private void readWordResourceRows(Cursor cursor, List<WordResourceInfo> rowList) {
        while (cursor.moveToNext()) {
            WordResourceInfo resourceInfo = new WordResourceInfo();
            resourceInfo.setID(cursor.getInt(cursor.getColumnIndex("ID")));
            resourceInfo.setCate(cursor.getInt(cursor.getColumnIndex("Cate")));
            resourceInfo.setName(cursor.getString(cursor.getColumnIndex("Name")));
            resourceInfo.setParentName(cursor.getString(cursor.getColumnIndex("ParentName")));
            resourceInfo.setParentID(cursor.getInt(cursor.getColumnIndex("ParentID")));
            rowList.add(resourceInfo);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * itemColumns is used as the where clause, with its ? placeholders filled from conditionArgs,
     * and every column is selected. Only WORD_TABLE and WORD_DETAIL_TABLE are read; any other
     * table gives an empty list.
     */
    public List<T> queryTable(String table_name, String itemColumns, String conditionArgs[]) {
        List<T> resultList = new ArrayList<T>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
            if (null != db && db.isOpen()) {
                cursor = db.query(table_name, null, itemColumns, conditionArgs, null, null, null);
                if (table_name.equals(WordDbConstants.WORD_TABLE)) {
                    readWordRows(cursor, (List<Word>) resultList);
                } else if (table_name.equals(WordDbConstants.WORD_DETAIL_TABLE)) {
                    readWordDetailRows(cursor, (List<WordDetail>) resultList);
                }
            }
        } catch (Exception e) {
            // The exception is only printed, so the caller gets the rows read before it, possibly
            // none.
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return resultList;
    }

    /**
     * Same mapping as queryTable, but every SQLiteDatabase.query argument is exposed and
     * WORD_FORUM_TABLE and TEXT_WORD_TABLE are read as well. Nothing is caught here, so a query or
     * parse error reaches the caller.
     */
    public List<T> queryTableFull(String table_name, String[] columns,
                                  String selection, String[] selectionArgs, String groupBy,
                                  String having, String orderBy, String limitStr) {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        Cursor cursor = null;
        List<T> resultList = new ArrayList<T>();

        if (null != db && db.isOpen()) {
            cursor = db.query(table_name, columns, selection, selectionArgs, groupBy, having,
                    orderBy, limitStr);
            if (table_name.equals(WordDbConstants.WORD_TABLE)) {
                readWordRows(cursor, (List<Word>) resultList);
            } else if (table_name.equals(WordDbConstants.WORD_DETAIL_TABLE)) {
                readWordDetailRows(cursor, (List<WordDetail>) resultList);
            } else if (table_name.equals(WordDbConstants.WORD_FORUM_TABLE)) {
                readWordResourceRows(cursor, (List<WordResourceInfo>) resultList);
            } else if (table_name.equals(WordDbConstants.TEXT_WORD_TABLE)) {
                readWordInfoRows(cursor, (List<Word>) resultList);
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return resultList;
    }

    /**
     * Returns the first column of the first row, which suits a scalar query such as select
     * count(*); the query must return at least one row.
     */
    public int queryInt(String sql, String[] conditionArgs) {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        android.database.Cursor cursor = db.rawQuery(sql, conditionArgs);
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return result;
    }

    /**
     * Returns how many rows the query matched, not a value read from them: three matching rows
     * give 3 and none gives 0. moveToFirst does not change the count.
     */
    public int countRows(String table_name, String[] column, String selection,
                         String[] selectionArgs) {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        android.database.Cursor cursor = db.query(table_name, column, selection,
                selectionArgs, null, null, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return count;
    }

    /**
     * Searches one book for words matching queryStr, and fills sourceSimple with the unit name
     * when the word is linked to a unit.
     */
    public List<Word> searchWords(String queryStr, int bookId) {
        List<Word> resultList = new ArrayList<Word>();
        SQLiteDatabase db = null;
        android.database.Cursor cursor = null;
        try {
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
            if (null != db && db.isOpen()) {
                // the search text is bound as a parameter instead of being put into the SQL
                boolean isWordSearch = TextFormatUtil.isAlphabetic(queryStr);
                // Alphabetic input is matched as a prefix of the English word, so "app" becomes
                // "app%"; any other input is matched anywhere in the Chinese meaning, as "%q%".
                String searchSql = isWordSearch ? "w.Word like ?" : "w.Chinese like ?";
                String searchArg = isWordSearch ? queryStr + "%" : "%" + queryStr + "%";
                // The left joins keep words with no unit link. The filter accepts links whose
                // BookID is an entry of WORD_FORUM_TABLE with ParentID equal to bookId, or a null
                // BookID, as an unlinked word has. A word linked to several matching units comes
                // back once per link.
                cursor = db.rawQuery(" select w.ID,w.Word,w.PartOfSpeech,w.LvSpeak,w.LvRead,w.LvWrite,w.Chinese," +
                        "w.LvFrequency,w.EnPhoneticSymbol,w.EnAudioFile,w.UsPhoneticSymbol,w.UsAudioFile,t.UnitId," +
                        "wf.Simple as UnitName from " + WordDbConstants.WORD_TABLE + " as w " +
                        "left outer join " + WordDbConstants.TEXT_WORD_TABLE + " as t on w.ID=t.WordID " +
                        "left outer join " + WordDbConstants.WORD_FORUM_TABLE + " as wf on t.UnitID=wf.ID " +
                        "where " + searchSql + " and (t.BookID in (select ID from " +
                        WordDbConstants.WORD_FORUM_TABLE + " where ParentID=?) or t.BookID is null)",
                        new String[]{searchArg, String.valueOf(bookId)});
                while (cursor.moveToNext()) {
                    Word word = new Word();
                    word.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    word.setWord(cursor.getString(cursor.getColumnIndex("Word")));
                    word.setPart_Of_Speech(cursor.getString(cursor.getColumnIndex("PartOfSpeech")));
                    word.setLV_Speak(cursor.getInt(cursor.getColumnIndex("LvSpeak")));
                    word.setLV_Read(cursor.getInt(cursor.getColumnIndex("LvRead")));
                    word.setLV_Write(cursor.getInt(cursor.getColumnIndex("LvWrite")));
                    word.setLV_frequency(cursor.getInt(cursor.getColumnIndex("LvFrequency")));
                    word.setChinese(cursor.getString(cursor.getColumnIndex("Chinese")));
                    word.setEn_Phonetic_Symbol(cursor.getString(cursor.getColumnIndex("EnPhoneticSymbol")));
                    word.setEn_Audio_File(cursor.getString(cursor.getColumnIndex("EnAudioFile")));
                    word.setUsa_Phonetic_Symbol(cursor.getString(cursor.getColumnIndex("UsPhoneticSymbol")));
                    word.setUsa_Audio_File(cursor.getString(cursor.getColumnIndex("UsAudioFile")));
                    // UnitName is null when the joins found no unit for the word.
                    word.setSourceSimple(cursor.getString(cursor.getColumnIndex("UnitName")));
                    resultList.add(word);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return resultList;
    }

    /**
     * table_name only picks the row reader, and the SQL in query decides what is read, so its
     * columns must be the ones that reader expects. Exceptions reach the caller.
     */
    public List<T> queryRaw(String table_name, String query, String[] selectionArgs) {
        SQLiteDatabase db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
        Cursor cursor = null;
        List<T> resultList = new ArrayList<T>();

        if (null != db && db.isOpen()) {
            cursor = db.rawQuery(query, selectionArgs);
            if (table_name.equals(WordDbConstants.WORD_TABLE)) {
                readWordRows(cursor, (List<Word>) resultList);
            } else if (table_name.equals(WordDbConstants.WORD_DETAIL_TABLE)) {
                readWordDetailRows(cursor, (List<WordDetail>) resultList);
            } else if (table_name.equals(WordDbConstants.WORD_FORUM_TABLE)) {
                readWordResourceRows(cursor, (List<WordResourceInfo>) resultList);
            } else if (table_name.equals(WordDbConstants.TEXT_WORD_TABLE)) {
                readWordInfoRows(cursor, (List<Word>) resultList);
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        return resultList;
    }

}
