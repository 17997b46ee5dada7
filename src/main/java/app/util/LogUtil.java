/*
 * Debug output helpers: tagged logcat messages and chunked printing of long text.
 */
package app.util;

public class LogUtil {
    public static void log(String msg) {
        android.util.Log.d("LogUtil", String.valueOf(msg));
    }

    public static void printLong(String str) {
        StringBuilder result = new StringBuilder("");
        // Splits the text into 1000-character lines: 2500 characters print as 1000, 1000 and 500,
        // joined by newlines.
        while (str.length() > 1000) {
            result.append(str.substring(0, 1000) + "\n");
            str = str.substring(1000);
        }
        result.append(str);
        System.out.print(result.toString());
    }
}
