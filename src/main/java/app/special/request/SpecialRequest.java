/*
 * Sends POST requests to two endpoints, each URL prefixed by withBaseUrl. Each request carries the
 * user code, the plain device token and its DES-encrypted form as "param". Every request is tagged
 * with the caller's token and uses OkGo's REQUEST_FAILED_READ_CACHE mode, so a failed request
 * falls back to the cached response, and the result reaches the given Callback.
 */
package app.special.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class SpecialRequest extends UrlPrefixedBase {

    private String bookUrl = "/Book/GetData/";
    private String specialQuestionUrl = "/SpecialQuestion/GetData/";

    public void loadBookData(String token, String ucode, String bookCate, String deviceToken,
                             Callback callback) {
        // param carries the encrypted device token alongside the plain one.
        String param=DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams=new HttpParams();
        httpParams.put("ucode",ucode,new boolean[0]);
        httpParams.put("bookcate",bookCate,new boolean[0]);
        httpParams.put("devicetoken",deviceToken,new boolean[0]);
        httpParams.put("param",param,new boolean[0]);
        httpParams.toString();
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(withBaseUrl(bookUrl)).tag(token))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)).params(httpParams)).execute(callback);
    }

    /**
     * Unlike loadBookData, deviceToken comes before bookCode here, so callers must keep that
     * order.
     */
    public void loadSpecialQuestions(String token, String ucode, String deviceToken, String bookCode,
                                     Callback callback) {
        String param=DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams=new HttpParams();
        httpParams.put("ucode",ucode,new boolean[0]);
        httpParams.put("devicetoken",deviceToken,new boolean[0]);
        httpParams.put("param",param,new boolean[0]);
        httpParams.put("bookcode",bookCode,new boolean[0]);
        httpParams.toString();
        ((PostRequest) ((PostRequest) ((PostRequest) OkGo.post(withBaseUrl(specialQuestionUrl)).tag(token))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)).params(httpParams)).execute(callback);
    }

}
