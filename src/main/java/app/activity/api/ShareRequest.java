/*
 * Reports a share back to the server. One method posts, without caching, the user and activity
 * codes, the page that was shared, the share target and extra share info. It sends these with the
 * device token and its encrypted form, and the reply goes to the caller's callback.
 */
package app.activity.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class ShareRequest extends UrlPrefixedBase {

    private String shareBackPath = "/Activity/ShareBack/";

    /**
     * sharePage, shareTo and shareInfo are sent unchanged under lower-case keys.
     */
    public void shareBack(Object tag, String ucode, String activityCode, String sharePage, String shareTo, String shareInfo, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("activitycode", activityCode);
            params.put("sharepage", sharePage);
            params.put("shareto", shareTo);
            params.put("shareinfo", shareInfo);
            params.put("devicetoken", deviceToken);
            params.toString();
            OkGo.post(withBaseUrl(shareBackPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
