// Stand-in for net.sqlcipher.database.SQLiteDatabase (SQLCipher for Android 4.4.3), whose native library
// cannot load on a JVM. It hands on to android.database.sqlite.SQLiteDatabase and so opens only databases
// without a key (an empty password); a keyed (encrypted) database is refused.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Does nothing here, whereas SQLCipher's loadLibs loads its native library before any database
     * can open.
     */
    public static synchronized void loadLibs(Context context) {
    }

    /**
     * The factory and hook are ignored, unlike SQLCipher, which uses both when it opens the
     * database.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory,
                                                      SQLiteDatabaseHook hook) {
        if (password != null && !password.isEmpty()) {
            throw new UnsupportedOperationException("encrypted databases need the SQLCipher native library");
        }
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CipherCursor(db.rawQuery(sql, selectionArgs));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy, String limit) {
        return new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    private static class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
