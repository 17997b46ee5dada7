/*
 * Sends word error reports and general feedback as uncached POSTs to the same endpoint. Each one
 * carries the user code, the device token and the token encrypted by DesCipherUtil as "param".
 * Results reach the caller only through the given callback. The tag groups the request so the
 * caller can cancel it by tag.
 */
package app.network.request2;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class ErrorReportRequest extends UrlPrefixedBase {
    // 报错接口，同时也用于反馈问题。
    private String postErrorPath = "/Word/PostError/";

    /**
     * Adds the word id, the word text, the error type and content, and version 1 to the common
     * fields.
     */
    public void postError(String tag, String userCode, int wordId, String word, String errorType, String errorContent,
                          String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("errortype", errorType);
        httpParams.put("errorcontent", errorContent);
        httpParams.put("wordid", wordId);
        httpParams.put("word", word);
        httpParams.put("param", param);
        httpParams.put("version", 1);

        httpParams.toString();

        OkGo.<String>post(withBaseUrl(postErrorPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams)
            .execute(callback);
    }

    /**
     * Sends mistaketype and mistakecontent with no word fields and no version, so it differs from
     * postError only in its keys on the same path.
     */
    public void postMistake(String tag, String userCode, String deviceToken, String mistakeType,
                            String mistakeContent, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("mistaketype", mistakeType);
        httpParams.put("mistakecontent", mistakeContent);
        httpParams.put("param", param);

        httpParams.toString();

        OkGo.<String>post(withBaseUrl(postErrorPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams)
            .execute(callback);
    }
}
