/*
 * Requests a user's coupons by posting the user code, the device token and its
 * DesCipherUtil-encrypted form. The string reply goes to the caller's callback, served first from
 * any stored copy and then from the network.
 */
package app.study.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class CouponApi extends UrlPrefixedBase {
    private String couponsPath = "/Users/GetUserCoupons/";

    public void fetchCoupons(String cancelTag, String userCode, String deviceToken, Callback
            callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        // The empty flag array leaves HttpParams replacing an earlier value for the same key
        // rather than adding a second one.
        params.put("ucode", userCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        OkGo.<String>post(withBaseUrl(couponsPath))
                .tag(cancelTag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }
}
