/*
 * Reports the current connection, whether it is Wi-Fi, the operator name and a numeric network
 * class. All of these are read from the active NetworkInfo that activeInfo looks up.
 * isNetworkAvailable and isWifiConnected use the application context from AppUtils, while the
 * other two methods take a caller's context.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Connection state helpers on ConnectivityManager / TelephonyManager.
 */
public class NetworkUtils {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no connectivity service or no active network, and every
        // caller checks for that.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeInfo(AppUtils.getAppContext());
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeInfo(AppUtils.getAppContext());
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns an empty string, not null, when the telephony service is missing.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /**
     * 0 no connection, 1 wifi, 2/3/4 the cellular generation, 5 other mobile data.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is present but not connected still counts as no connection and returns 0.
        if (info == null || !info.isConnected())
            return 0;
        // Wi-Fi is tested first because the subtype is only read for mobile connections.
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // Any subtype not listed above, such as NETWORK_TYPE_UNKNOWN, falls here and gives 5.
            default:
                return 5;
        }
    }
}
