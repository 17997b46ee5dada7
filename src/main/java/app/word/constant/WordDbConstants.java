/*
 * Names the word databases and their tables, and gives where the dictionary lives both in the
 * assets and on disk.
 */
package app.word.constant;

import java.io.File;

public class WordDbConstants {

    public static String TEST_DB_NAME = "wh_word_test.db";

    public static String WORDS_DB_NAME = "wh_words.db";

    /** 字典数据库 ===================================================================== */

    public static String DICT_DB_NAME = "Dictionary.db";

    public static String DICT_PACK_NAME = "Dictionary.wh";

    /** 字典数据库资源路径 ============================================================= */
    public static String DICT_DB_ASSET_PATH = "db/".concat(DICT_DB_NAME);
    /**
     * Loading this class first loads WordPaths, so the app context must be ready. DB_DIR ends in a
     * separator, e.g. <word dir>/db/ joined with Dictionary.db. Both paths are computed once at
     * class load, so reassigning DICT_DB_NAME later leaves DICT_DB_ASSET_PATH at
     * "db/Dictionary.db".
     */
    public static String DB_DIR = WordPaths.dbPath.concat(File.separator); // 获取数据库路径

    public static String DB_PATH_PREFIX = "";

    public static String DB_PASSWORD = ""; // 数据库密码
    // 数据库版本
    public static String DB_VERSION = "1.0.001";

    /** 单词明细表名 */
    public static String WORD_DETAIL_TABLE = "D_WordDetail";

    /** 课后单词表名 */
    public static String TEXT_WORD_TABLE = "D_TextWord";

    public static String WORD_FORUM_TABLE = "D_WordForum";

    /** 专题信息表名 */
    public static String SPECIAL_TABLE = "D_Special";

    /** 专题单词表名 */
    public static String SPECIAL_WORD_TABLE = "D_SpecialWord";

    /** 单词测验表名 */
    public static String WORD_TEST_TABLE = "D_WordTest";

    /** 版本记录表名 */
    public static String VERSION_TABLE = "D_Version";

    /** 单词基本信息表名 */
    public static String WORD_TABLE = "D_Word";
}
