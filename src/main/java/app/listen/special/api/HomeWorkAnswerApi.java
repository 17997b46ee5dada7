/*
 * Sends two homework-answer requests as form POSTs to paths joined onto withBaseUrl. One resets a
 * work item's answers by workid, and the other fetches a stored answer by answercode. Both carry
 * ucode, the raw device token, that token after DesCipherUtil.encryptString as "param", and
 * version "1". Both run asynchronously and report through the caller's Callback.
 */
package app.listen.special.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class HomeWorkAnswerApi extends UrlPrefixedBase {

    private String resetAnswerPath = "/HomeWork/ResetAnswer/";
    private String answerInfoPath = "/HomeWork/GetAnswerInfo/";

    /**
     * 重置作答
     */
    public void resetAnswer(String flag, String id, String ucode, String devicetoken, Callback callback) {
        String p = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("workid", id);
        params.put("devicetoken", devicetoken);
        params.put("version", "1");
        params.put("param",p);

        params.toString();
        // NO_CACHE keeps OkGo from storing or replaying replies, so the callback only sees live
        // server results; the flag becomes the request's OkGo tag.
        PostRequest<String> post = OkGo.post(withBaseUrl(resetAnswerPath));
        post.tag(flag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
    }

    /**
     * 获取作答信息
    */
    public void getAnswerInfo(String flag, String ucode, String answercode, String devicetoken, Callback callback) {
        String p = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("answercode", answercode);
        params.put("devicetoken", devicetoken);
        params.put("version", "1");
        params.put("param",p);

        params.toString();
        PostRequest<String> post = OkGo.post(withBaseUrl(answerInfoPath));
        post.tag(flag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
    }
}
