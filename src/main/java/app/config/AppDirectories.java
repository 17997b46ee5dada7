/*
 * Computes fixed file locations from the application context when the class loads. They are a
 * private listen directory, the internal cache directory, and a folder named after the package
 * under external storage with image, audio, log, apk and upload paths. The lazily built singleton
 * creates the log and upload folders on first use; its other methods empty the external folder or
 * clear Glide's disk cache.
 */
package app.config;

import android.content.Context;
import android.os.Environment;

import app.util.AppUtils;
import com.bumptech.glide.Glide;

import java.io.File;

public class AppDirectories {
    private static final String UPLOAD_BOOK_PATH = "/UploadFile/Book";
    /**
     * Static initialisers call AppUtils.getAppContext() at class load, so the application context
     * must be available before any member of this class is touched.
     */
    private static Context appContext = AppUtils.getAppContext();
    private static final String PACKAGE_DIR = File.separator.concat(AppUtils.getAppContext().getPackageName());
    /**
     * getDir creates the directory when it is absent, so loading the class already has this
     * filesystem side effect.
     */
    public static final File LISTEN_DIR = appContext.getDir("listen", Context.MODE_PRIVATE);
    public static final String LISTEN_DIR_PATH = LISTEN_DIR.getPath();
    public static final String LISTEN_UPLOAD_PATH = LISTEN_DIR_PATH.concat(UPLOAD_BOOK_PATH);
    public static String CACHE_DIR = AppUtils.getAppContext().getCacheDir().getAbsolutePath();
    private static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The external storage root followed by the separator and package name; every external path
     * below extends this string.
     */
    public static final String APP_ROOT_DIR = EXTERNAL_ROOT.concat(PACKAGE_DIR);
    public static final String EXTERNAL_CACHE_PATH = APP_ROOT_DIR.concat("/cache");
    public static final String IMAGE_DIR_PATH = APP_ROOT_DIR.concat("/image");
    public static final String QUESTION_CARD_IMAGE_PATH = IMAGE_DIR_PATH.concat(File.separator).concat("question-card.jpeg");
    public static final String LISTENING_GAME_IMAGE_PATH = IMAGE_DIR_PATH.concat(File.separator).concat("listening_game_image.jpeg");
    public static final String AUDIO_DIR_PATH = APP_ROOT_DIR.concat("/audio");
    public static final String LOG_DIR_PATH = APP_ROOT_DIR.concat("/log");
    public static final String ENG_LOG_FILE = "/engLog.txt";
    public static final String ENG_LOG_FILE_PATH = LOG_DIR_PATH.concat(ENG_LOG_FILE);

    private static final String UPLOAD_BOOK_FILE_PATH = "/UploadFile/Book";
    public static final String UPLOAD_BOOK_ROOT_PATH = APP_ROOT_DIR.concat(UPLOAD_BOOK_FILE_PATH);

    public static final String SUBJECT_PATH = "/Subject";
    public static final String COMMON_PATH = "/common";
    public static final String APK_PATH = "/apk";
    public static final String APK_DIR_PATH = APP_ROOT_DIR.concat(APK_PATH);
    //图片缓存目录
    private static final String IMAGE_PATH = "/image";
    //缓存目录
    private static final String CACHE_PATH = "/cache";
    //日志目录
    private static final String LOG_PATH = "/log";
    //音频下载目录
    private static final String AUDIO_PATH = "/audio";

    public static AppDirectories instance = null;

    /**
     * ensureDir prefixes the external root, so these become APP_ROOT_DIR + "/log" and APP_ROOT_DIR
     * + "/UploadFile/Book", the same folders as LOG_DIR_PATH and UPLOAD_BOOK_ROOT_PATH.
     */
    private AppDirectories() {
        ensureDir(PACKAGE_DIR.concat(LOG_PATH));
        ensureDir(PACKAGE_DIR.concat(UPLOAD_BOOK_FILE_PATH));
    }

    public static AppDirectories getInstance() {
        if (instance == null) {
            synchronized (AppDirectories.class) {
                if (instance == null) {
                    instance = new AppDirectories();
                }
            }
        }
        return instance;
    }

    /**
     * Removes everything beneath APP_ROOT_DIR but keeps that folder itself.
     */
    public void deleteExternalFiles() {
        File externalFile = new File(APP_ROOT_DIR);
        if (externalFile.exists()) {
            for (File child : externalFile.listFiles()) {
                // Each entry under the app folder is removed now, directory contents included.
                deleteRecursively(child);
            }
        }
    }

    /**
     * Children go first because File.delete does not remove a non-empty directory.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Blocking Glide call, meant to run on a background thread.
     */
    public void clearDiskCache() {
        Glide.get(appContext).clearDiskCache();
    }

    /**
     * path is relative to the external storage root; mkdirs also creates missing parent folders,
     * and failures are printed, not thrown.
     */
    public void ensureDir(String path) {
        try {
            File file = new File(EXTERNAL_ROOT.concat(path));
            if (!file.exists()) file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
