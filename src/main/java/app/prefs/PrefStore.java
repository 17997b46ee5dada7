/*
 * Stores and reads strings in the ENG100_CACHE_DIR preference file, under keys built by prefixing
 * CHECKED_HOMEWORK_GRADE to the caller's key. getValue returns "" for a missing or empty value,
 * never null. A null key throws a NullPointerException from concat.
 */
package app.prefs;

import android.text.TextUtils;

import app.config.PrefKeys;
import app.util.SharedPrefsUtils;

public class PrefStore {

    public static String getValue(String key) {
        String value = SharedPrefsUtils.getStringPreference(PrefKeys.ENG100_CACHE_DIR,PrefKeys.CHECKED_HOMEWORK_GRADE.concat(key));
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    public static void putValue(String key, String value) {
        SharedPrefsUtils.putStringPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.CHECKED_HOMEWORK_GRADE.concat(key), value);
    }
}
