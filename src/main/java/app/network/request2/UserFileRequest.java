/*
 * Posts the user code, the device token and its encrypted form to the user-file endpoint without
 * caching, and hands the response to the caller's callback.
 */
package app.network.request2;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class UserFileRequest extends UrlPrefixedBase {
    // 用户文件
    private String userFilePath = "/Word/DownLoadUserFile/";

    /**
     * Posts the user code and device token, plus the token encrypted by DesCipherUtil as "param".
     */
    public void downloadUserFile(String userCode, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);

        httpParams.toString();
        // The request path itself is used as the tag, so cancelling by that path string stops this
        // request.
        OkGo.<String>post(withBaseUrl(userFilePath)).tag(userFilePath).cacheMode(CacheMode.NO_CACHE).params(httpParams)
            .execute(callback);
    }
}
