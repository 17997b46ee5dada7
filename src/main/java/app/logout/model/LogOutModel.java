/*
 * Sends the logout request for one user and device as an uncached form POST, and hands the
 * server's reply straight to the caller's callback, which does all parsing and UI work.
 */
package app.logout.model;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class LogOutModel extends UrlPrefixedBase {
    private String logOutPath = "/Users/LogOut/";

    public void requestLogOut(String tag, String userCode, String deviceToken,
            Callback callback) {
        // The device token goes out twice: in plain text as devicetoken and DES-encrypted as
        // param.
        String deviceEncrypt = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", userCode);
        params.put("devicetoken", deviceToken);
        params.put("param", deviceEncrypt);

        PostRequest<String> post = OkGo.<String>post(withBaseUrl(logOutPath))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params);
        post.execute(callback);
    }
}
