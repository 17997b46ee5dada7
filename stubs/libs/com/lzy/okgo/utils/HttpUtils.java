// Stand-in for OkGo 3 (com.lzy.net:okgo): main-thread delivery and URL building.
package com.lzy.okgo.utils;

import com.lzy.okgo.OkGo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    public static void runOnUiThread(Runnable runnable) {
        OkGo.getInstance().getDelivery().post(runnable);
    }

    /** url plus the parameters as an encoded query. */
    public static String createUrlFromParams(String url, Map<String, List<String>> params) {
        StringBuilder sb = new StringBuilder(url);
        boolean first = url.indexOf('?') < 0;
        try {
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    sb.append(first ? '?' : '&').append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    first = false;
                }
            }
        } catch (UnsupportedEncodingException e) {
            // OkGo logs this case and returns url unchanged; UTF-8 is always supported, so neither
            // path is reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
