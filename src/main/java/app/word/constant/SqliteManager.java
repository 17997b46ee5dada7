/*
 * Manages the encrypted word dictionary database. A process-wide instance copies the bundled
 * database out of the assets when needed, opens it with SQLCipher, and reads or writes its version
 * record. initDatabase loads SQLCipher's native libraries and must run before any open;
 * openDatabase then locates the file through ensureDatabase, copying it from the assets if it is
 * absent. Each successful copy sets a shared preference flag that initDatabase checks on later
 * starts. getVersionCode and updateVersionCode each open their own handle and close it when done.
 */
package app.word.constant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.util.AppUtils;
import app.util.SharedPrefsUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;

public class SqliteManager {
    private String TAG = "SQLiteManager";
    /**
     * Created once by getInstance; later calls return it and ignore their context argument.
     */
    private static SqliteManager instance;
    private final Context context;
    /**
     * Holds the handle from the latest openDatabase call; callers close the handle they receive.
     */
    private SQLiteDatabase database;
    /**
     * Set by ensureDatabase to the dictionary file's path once that file is known to exist; null
     * until then.
     */
    private String databasePath = null;

    private SqliteManager(Context context) {
        this.context = context;
    }

    public static SqliteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SqliteManager.class) {
                if (instance == null) {
                    instance = new SqliteManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Streams an asset into destPath, creating missing parent folders and the file first, and
     * records success in the isCopyAssetsSqlite preference; returns false on any exception.
     */
    private boolean copyAssetFile(String assetFilePath, String destPath) {
        boolean copyResult = false;
        InputStream in = null;
        OutputStream os = null;
        BufferedInputStream bin = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(destPath);
            File fatherFile = file.getParentFile();
            if (null != fatherFile && !fatherFile.exists()) {
                fatherFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            in = context.getAssets().open(assetFilePath);
            os = new FileOutputStream(destPath);

            bin = new BufferedInputStream(in);
            bos = new BufferedOutputStream(os);
            // Copies in 8 KB chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = bin.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
                bos.flush();
            }
            copyResult = true;
        } catch (Exception e) {
            copyResult = false;
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
                if (bin != null) {
                    bin.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (copyResult) {
            SharedPrefsUtils.putBooleanPreference(PrefKeys.sharedName, PrefKeys.isCopyAssetsSqlite, true);
        }
        return copyResult;
    }

    /**
     * Succeeds when the dictionary file at DB_DIR plus DICT_DB_NAME exists, copying it from
     * DICT_DB_ASSET_PATH first if it does not; the file must still exist after the copy for a true
     * result.
     */
    private boolean ensureDatabase() {
        String dictionaryPath = WordDbConstants.DB_DIR + WordDbConstants.DICT_DB_NAME;
        File file = new File(dictionaryPath);
        if (file.exists()) {
            databasePath = file.getPath();
            return true;
        }
        if (!copyAssetFile(WordDbConstants.DICT_DB_ASSET_PATH, WordDbConstants.DB_DIR + WordDbConstants.DICT_DB_NAME)) {
            return false;
        }
        if (file.exists()) {
            databasePath = file.getPath();
            return true;
        }
        return false;
    }

    /**
     * 复制文件
     *
     * @param srcFile 源文件（路径）
     * @param desFile 目标文件（路径）
     * @return 操作结果
     */
    public boolean copyFile(String srcFile, String desFile) {
        // Same steps as copyAssetFile, but reads from a file path; it sets the same
        // isCopyAssetsSqlite flag on success.
        boolean copyResult = false;

        InputStream in = null;
        OutputStream os = null;

        BufferedInputStream bin = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(desFile);
            File fatherFile = file.getParentFile();
            if (null != fatherFile && !fatherFile.exists()) {
                fatherFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            in = new FileInputStream(srcFile);
            os = new FileOutputStream(desFile);

            bin = new BufferedInputStream(in);
            bos = new BufferedOutputStream(os);

            byte[] buffer = new byte[8192];
            int len;
            while ((len = bin.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
                bos.flush();
            }
            copyResult = true;
        } catch (Exception e) {
            copyResult = false;
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
                if (bin != null) {
                    bin.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (copyResult) {
            SharedPrefsUtils.putBooleanPreference(PrefKeys.sharedName, PrefKeys.isCopyAssetsSqlite, true);
        }
        return copyResult;
    }

    /**
     * Returns the VersionCode of the D_Version row with the highest ID, "" when the handle is not
     * open, and "0" when anything throws, including openDatabase failing to find the file; an
     * empty table also gives "0", because reading before the first row throws.
     */
    public String getVersionCode() {
        // 查询数据库版本
        String dbVersion = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Goes through the singleton rather than this object; both are the same instance once
            // it is created.
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
            if (null != db && db.isOpen()) {

                cursor = db.rawQuery("select VersionCode from " + WordDbConstants.VERSION_TABLE
                        + " order by ID desc", null);
                cursor.moveToFirst();

                dbVersion = cursor.getString(cursor.getColumnIndex("VersionCode"));
            } else {
                dbVersion = "";
            }
        } catch (Exception e) {
            dbVersion = "0";
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return dbVersion;
    }

    /**
     * Throws NullPointerException when the dictionary cannot be found or copied, so callers must
     * catch it. The file is opened with DB_PASSWORD as its key, inside a lock on this instance.
     */
    public SQLiteDatabase openDatabase() {
        if (!ensureDatabase()) {
            throw new NullPointerException("没有单词数据！");
        }
        synchronized (this) {
            File databaseFile = context.getDatabasePath(databasePath);
            if (!databaseFile.exists()) {
                throw new NullPointerException("数据库不存在");
            }
            SQLiteDatabase instance = SQLiteDatabase.openOrCreateDatabase(databaseFile.getPath(),
                WordDbConstants.DB_PASSWORD, null, null);
            database = instance;
            return instance;
        }
    }

    /**
     * 数据库文件不存在或尚未从资源复制过时，从资源复制数据库
     */
    public boolean initDatabase(String assetName, String path) {
        // SQLCipher's native libraries must be loaded before any database is opened, which is why
        // this runs first.
        SQLiteDatabase.loadLibs(context);
        File file = new File(path);
        boolean isCopy = SharedPrefsUtils.getBooleanPreference(PrefKeys.sharedName, PrefKeys.isCopyAssetsSqlite, false);
        // Copies when the file is missing or the flag is unset; for example, an existing file with
        // the flag still false is copied over again. Otherwise it returns true.
        if (!file.exists() || !isCopy) {
            return copyAssetFile(assetName, path);
        } else {
            return isCopy;
        }
    }

    /**
     * Writes versionCode into every D_Version row, since the update has no where clause; returns
     * true only if at least one row changed, and false on any error.
     */
    public boolean updateVersionCode(String versionCode) {
        SQLiteDatabase db = null;
        try {
            db = SqliteManager.getInstance(AppUtils.getAppContext()).openDatabase();
            if (null != db && db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("VersionCode", versionCode);
                if (db.update(WordDbConstants.VERSION_TABLE, values, null, null) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally { // 关闭数据库
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
    }
}
