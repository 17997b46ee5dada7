/*
 * Loads stage data for an activity: details of one stage for a grade, and the user's pass info for
 * a grade. Both methods build an uncached form of user code, grade, activity code, device token
 * and the token's encrypted form under param. They post it asynchronously through OkGo, tagged so
 * it can be cancelled, and the reply goes to the given callback.
 */
package app.activity.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class StageRequest extends UrlPrefixedBase {

    private String stageInfoPath = "/Activity/GetStageInfo/";
    private String userPassInfoPath = "/Activity/GetUserPassInfo/";

    /**
     * grade and stage are ints, so they are sent as decimal text; for example, grade 5 and stage 1
     * go out as 5 and 1.
     */
    public void fetchStageInfo(Object tag, String ucode, String activityCode, int grade, int stage, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("grade", grade);
            params.put("stage", stage);
            params.put("activitycode", activityCode);
            params.put("devicetoken", deviceToken);
            params.toString();
            OkGo.post(withBaseUrl(stageInfoPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same fields as fetchStageInfo without stage, posted to the pass-info path.
     */
    public void fetchUserPassInfo(Object tag, String ucode, String activityCode, int grade, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("grade", grade);
            params.put("activitycode", activityCode);
            params.put("devicetoken", deviceToken);
            params.toString();
            OkGo.post(withBaseUrl(userPassInfoPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            // An exception here is only printed, so the callback is not notified.
            e.printStackTrace();
        }
    }
}
