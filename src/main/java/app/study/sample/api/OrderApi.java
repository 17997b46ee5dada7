/*
 * Fetches order data for a user: one call asks for the user's data, the other for the price of a
 * given order. Both post the user code, the device token and its DesCipherUtil-encrypted form.
 * They tag the request with the caller's cancel tag and let a stored reply reach the callback
 * before the network reply, so a callback may run twice.
 */
package app.study.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class OrderApi extends UrlPrefixedBase {
    private String userDataPath = "/SOrder/GetUserData/";
    private String orderPricePath = "/SOrder/GetOrderPrice/";

    public void fetchUserData(String cancelTag, String userCode, String deviceToken, Callback
            callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", userCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        OkGo.<String>post(withBaseUrl(userDataPath))
                .tag(cancelTag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }

    /**
     * Adds ordercode to the same form that fetchUserData sends. The cancel tag lets a screen drop
     * this request together with any others it started under that tag.
     */
    public void fetchOrderPrice(String cancelTag, String userCode, String orderCode, String
            deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", userCode, new boolean[0]);
        params.put("ordercode", orderCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        OkGo.<String>post(withBaseUrl(orderPricePath))
                .tag(cancelTag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }
}
