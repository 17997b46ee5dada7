/*
 * Builds the file paths the word feature uses under one private app folder, with fixed subfolders
 * for the database, audio and temporary files. The static paths are computed when the class loads,
 * so AppUtils must already hold the application context. The helper methods join names onto these
 * paths, and some of them create the folder on the way.
 */
package app.word.constant;

import android.text.TextUtils;

import app.util.AppUtils;

import java.io.File;

public class WordPaths {
    /** 应用私有目录 =================================================================== */
    public static String wordDir = AppUtils.getAppContext().getDir("word", 0).getPath();

    /**
     * Subfolder names start with a slash so concat can append them straight to wordDir.
     */
    public static String dataDir = "/data";

    public static String audioDir = "/audio";

    public static String tempDir = "/temp";

    public static String dbDir = "/db";

    public static String dbPath = wordDir.concat(dbDir);

    /**
     * audioPath and tempPath end in a slash, so callers append a file name directly.
     */
    public static String audioPath = wordDir.concat(audioDir).concat("/");

    public static String tempPath = wordDir.concat(tempDir).concat("/");

    /** 音频文件夹 ===================================================================== */
    public static String usAudioDir = "/US";
    public static String enAudioDir = "/EN";

    /** 音频包文件名 =================================================================== */

    public static String audioZipName = "audio.zip";

    public static String audioPackName = "audio.wh";

    /** 录音缓存文件名 ================================================================= */

    public static String recordTempName = "word_record_audio_temp.amr";

    /** 分享图片缓存文件名 ============================================================= */
    public static String shareImageName = tempPath.concat("word_test_share.jpg");

    /** ZIP压缩文件名字 ================================================================ */

    public static String asyncZipName = "async_word_file.zip";

    /**
     * 获取发音文件详细路径
     * 
     * @param audioType 1表示美音，其它表示英音
     * @param audioName String形式的发音文件名称
     */
    public static String getAudioPath(int audioType, String audioName) {
        // Type 1 picks US and any other value EN, e.g. getAudioPath(1, "a.mp3") gives <word
        // dir>/audio/US/a.mp3; an empty name gives "".
        String audioTypeName = enAudioDir;
        if (audioType == 1) {
            audioTypeName = usAudioDir;
        }
        if (TextUtils.isEmpty(audioName)) {
            return "";
        }
        File file = new File(audioPath.concat(audioTypeName).concat("/")
                .concat(audioName));
        return file.getPath();
    }

    /**
     * @param dirName 文件夹名
     * @param fileName 文件名
     */
    public static String getFilePath(String dirName, String fileName) {
        String startChar = File.separator;
        // dataDir already starts with a slash, so the joined string has a doubled separator, which
        // File collapses; getFilePath("x", "f.txt") yields <word dir>/x/data/f.txt.
        File dir = new File(
                wordDir.concat(startChar).concat(dirName).concat(startChar)
                        .concat(dataDir));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath().concat(startChar).concat(fileName);
    }

    /**
     * Creates the temp folder if it is missing and returns the full path; the file itself is not
     * created.
     */
    public static String getTempFile(String fileName) {
        File dir = new File(tempPath);
        dir.mkdirs();
        return tempPath.concat(fileName);
    }
}
