/*
 * Checks the network before the app proceeds: a set http.proxyHost property or, from API 23, a VPN
 * on the active network makes run call onFailure with a message; otherwise it calls onSuccess. One
 * process-wide instance holds the application context.
 */
package com.gardavio.eng100.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

/**
 * Start-up security check: the app refuses to run while its traffic goes through an HTTP proxy or
 * a VPN, where it could be read or altered.
 */
public class AppSecurity {
    private static AppSecurity instance;
    private final Context context;

    private AppSecurity(Context context) {
        this.context = context;
    }

    public static synchronized AppSecurity getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the singleton from holding an Activity alive.
            instance = new AppSecurity(context.getApplicationContext());
        }
        return instance;
    }

    public void run(SecurityListener listener) {
        String proxyHost = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(proxyHost)) {
            listener.onFailure("检测到网络代理(" + proxyHost + ")，为了账号安全，请关闭代理后重新打开应用");
            // Returning here means the listener receives exactly one callback per run.
            return;
        }
        // getActiveNetwork needs API 23, so older devices skip this check and succeed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = manager.getActiveNetwork();
            // No active network leaves capabilities null, which passes the check.
            NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                listener.onFailure("检测到VPN连接，为了账号安全，请断开VPN后重新打开应用");
                return;
            }
        }
        listener.onSuccess();
    }

    /** Ends the app's process. */
    public void finishApp() {
        Process.killProcess(Process.myPid());
    }

    public interface SecurityListener {
        void onSuccess();

        void onFailure(String cause);
    }
}
