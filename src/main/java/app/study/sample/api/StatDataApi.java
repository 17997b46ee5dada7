/*
 * Fetches a user's statistics by posting the user code, the device token and its encrypted form.
 * With REQUEST_FAILED_READ_CACHE the network is tried first. Only if that request fails does OkGo
 * hand a previously stored reply to the callback, so a successful request yields fresh data.
 */
package app.study.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class StatDataApi extends UrlPrefixedBase {
    private String statDataPath = "/Users/StatData/";

    public void fetchStatData(String cancelTag, String userCode, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.put("ucode", userCode, new boolean[0]);
        params.toString();
        OkGo.<String>post(withBaseUrl(statDataPath))
                .tag(cancelTag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }
}
