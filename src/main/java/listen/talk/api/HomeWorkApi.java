/*
 * Sends the two homework-answer requests, fetching an answer record and resetting a work's
 * answers, each as an uncached OkGo POST to a path resolved through withBaseUrl. Both methods send
 * the same form fields: user code, device token, the fixed version "1", and a param value made by
 * passing the device token through DesCipherUtil.encryptString; only the identifying field
 * differs. Responses go straight to the caller's callback, and the tag lets the caller cancel the
 * request through OkGo.
 */
package listen.talk.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

/**
 * description: 获取及重置作业答案
 */
public class HomeWorkApi extends UrlPrefixedBase {

    private String resetAnswerUrl = "/HomeWork/ResetAnswer/";
    private String getAnswerInfoUrl = "/HomeWork/GetAnswerInfo/";

    public void getAnswerInfo(String tag, String usercode, String answerCode, String devicetoken, Callback callback) {
        final String version = "1";
        final String param = DesCipherUtil.encryptString(devicetoken);

        final HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", usercode);
        httpParams.put("answercode", answerCode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("version", version);
        httpParams.put("param", param);

        httpParams.toString();
        // NO_CACHE sends each call to the network and never answers from a stored response.
        OkGo.<String>post(withBaseUrl(getAnswerInfoUrl)).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    public void resetAnswer(String tag, String workId, String usercode, String devicetoken, Callback callback) {
        final String version = "1";
        final String param = DesCipherUtil.encryptString(devicetoken);

        final HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", usercode);
        httpParams.put("workid", workId);//作业的编码
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("version", version);
        httpParams.put("param", param);

        httpParams.toString();
        OkGo.<String>post(withBaseUrl(resetAnswerUrl)).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }
}
