/*
 * Shares one writable database among callers by counting holders. init stores the helper once.
 * acquireDatabase opens the database for the first outstanding holder, and release closes it when
 * the last holder gives it back, so each acquire must be paired with exactly one release.
 */
package app.answer.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static SQLiteOpenHelper openHelper;

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * Only the first call takes effect; a helper passed to any later call is ignored.
     */
    public static synchronized void init(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            openHelper = helper;
        }
    }

    private static DatabaseManager instance;

    private AtomicInteger openCount = new AtomicInteger();

    private SQLiteDatabase database;

    public synchronized void release() {
        if (openCount.decrementAndGet() == 0) {
            database.close();
        }
    }

    /**
     * 获取可写数据库，使用完后需调用release
     */
    public synchronized SQLiteDatabase acquireDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = openHelper.getWritableDatabase();
        }
        return database;
    }

}
