// Stand-in for tkrefreshlayout (com.lcodecore:tkrefreshlayout): its debug log, off as in the library's release setting.
package com.lcodecore.tkrefreshlayout.utils;

import android.util.Log;

public class LogUtil {

    public static boolean DEBUG = false;

    public static void i(String msg) {
        if (DEBUG) Log.i("TwinklingRefreshLayout", msg);
    }
}
