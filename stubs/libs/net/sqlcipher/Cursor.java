// Stand-in for net.sqlcipher.Cursor (SQLCipher for Android 4.4.3): the cursor type its queries return.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
