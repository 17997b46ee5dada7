/*
 * Checks whether a table's stored CREATE statement mentions a column, by querying sqlite_master
 * with the table name and a LIKE pattern built around the column text.
 */
package app.answer.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ColumnChecker {
    public static boolean columnExists(SQLiteDatabase db, String table, String columnId) {
        Cursor cursor = null;
        boolean result = false;
        try {
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            // The pattern is %columnId%, so "Level" matches if the stored CREATE text contains
            // Level anywhere; both values are bound as arguments.
            cursor = db.rawQuery(sql, new String[]{table, "%" + columnId + "%"});
            if (cursor == null || !cursor.moveToFirst()) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            String msg = "checkColumnExists2..." + e.getMessage();
        } finally {
            if (cursor != null && cursor.isClosed() == false) {
                cursor.close();
            }
        }
        return result;
    }
}
