/*
 * Sends one update for an existing homework: its work id, new begin and end dates and an over
 * flag. The device token and the param that DesCipherUtil.encryptString derives from it go along
 * too. The request is posted asynchronously with NO_CACHE, so its result never comes from the
 * cache.
 */
package app.classes.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class HomeWorkUpdateApi extends UrlPrefixedBase {
    private String updateHomeWorkUrl = "/HomeWork/UpdateHomeWork/";

    public void updateHomeWork(String tag, String ucode, String devicetoken, String workId, String beginDate, String endDate, boolean over, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);

        HttpParams params = new HttpParams();
        params.put("workid", workId);
        params.put("ucode", ucode);
        params.put("begindate", beginDate);
        params.put("enddate", endDate);
        // over is sent as text: "1" for true and "0" otherwise.
        if (over) {
            params.put("over", "1");
        } else {
            params.put("over", "0");
        }
        params.put("devicetoken", devicetoken);
        params.put("param", param);

        OkGo.<String>post(withBaseUrl(updateHomeWorkUrl))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }
}
