/*
 * Submits user feedback: the text, a contact method and the user code are posted together with the
 * device token and its encrypted form. The server's string reply goes to the caller's callback,
 * and the request can be dropped by cancelling the caller's tag.
 */
package app.study.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class OpinionApi extends UrlPrefixedBase {

    private String addOpinionPath = "/System/AddOpinion/";

    /**
     * Nothing is checked locally, so empty or null content and contact values are passed to
     * HttpParams as they are.
     */
    public void addOpinion(String cancelTag, String userCode, String content, String linkWay, String
            deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", userCode, new boolean[0]);
        // cate is fixed to "1" here; callers cannot choose another value for it through this
        // method.
        params.put("cate", "1", new boolean[0]);
        params.put("content", content, new boolean[0]);
        params.put("linkWay", linkWay, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        // NO_CACHE: if the post fails, the failure is delivered; no stored reply is used.
        OkGo.<String>post(withBaseUrl(addOpinionPath))
                .tag(cancelTag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }
}
