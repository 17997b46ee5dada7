// Stand-in for net.sqlcipher.database.SQLiteDatabaseHook (SQLCipher for Android 4.4.3); the code passes none.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
}
