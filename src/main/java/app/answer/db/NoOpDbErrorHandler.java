/*
 * Corruption callback that does nothing, so a database reported corrupt is neither deleted nor
 * reset here.
 */
package app.answer.db;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

public class NoOpDbErrorHandler implements DatabaseErrorHandler {
    @Override
    public void onCorruption(SQLiteDatabase sqLiteDatabase) {
        // do nothing
    }
}
