/*
 * Reads and writes single values in a named private SharedPreferences file. The application
 * context comes from AppUtils, and each call looks the file up again by name. Writes use apply, so
 * memory updates at once and the disk write happens in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by file name and key.
 */
public class SharedPrefsUtils {

    private static SharedPreferences prefs(String fileName) {
        // Each distinct fileName is a separate file. MODE_PRIVATE limits access to this app.
        return AppUtils.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getStringPreference(String fileName, String key) {
        // A missing key gives an empty string, never null, so callers cannot tell "unset" from
        // "empty".
        return prefs(fileName).getString(key, "");
    }

    public static void putStringPreference(String fileName, String key, String value) {
        // apply returns before the disk write finishes, but a get that follows in the same process
        // already sees the new value.
        prefs(fileName).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPreference(String fileName, String key, boolean defaultValue) {
        return prefs(fileName).getBoolean(key, defaultValue);
    }

    public static void putBooleanPreference(String fileName, String key, boolean value) {
        prefs(fileName).edit().putBoolean(key, value).apply();
    }

    public static int getIntPreference(String fileName, String key, int defaultValue) {
        return prefs(fileName).getInt(key, defaultValue);
    }

    public static void putIntPreference(String fileName, String key, int value) {
        prefs(fileName).edit().putInt(key, value).apply();
    }

    public static long getLongPreference(String fileName, String key, long defaultValue) {
        return prefs(fileName).getLong(key, defaultValue);
    }

    public static void putLongPreference(String fileName, String key, long value) {
        prefs(fileName).edit().putLong(key, value).apply();
    }

    public static void removePreference(String fileName, String key) {
        prefs(fileName).edit().remove(key).apply();
    }
}
