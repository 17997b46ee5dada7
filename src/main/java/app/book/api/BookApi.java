/*
 * Sends the book-related POST requests with OkGo, each to a path joined to the base URL by
 * withBaseUrl. Every method sends the raw device token and also its DesCipherUtil.encryptString
 * output under "param", then passes the raw response to the caller's Callback. The tag lets
 * callers cancel or group requests. Three endpoints read OkGo's cache only when the request fails;
 * the order endpoint serves the cache first and then goes to the network.
 */
package app.book.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class BookApi extends UrlPrefixedBase {
    /**
     * Relative endpoint paths, each joined to the base URL when a request is built.
     */
    private String bookDataUrl = "/Book/GetData/";
    private String testDataUrl = "/Book/TGetData/";
    /**
     * Only postClassBook uses this path.
     */
    @Deprecated
    private String classBookUrl = "/Book/GetClassBook/";
    private String userOrderUrl = "/SOrder/GetUserData/";
    private String overCourseUrl = "/OverCourse/GetData/";

    /**
     * Sends booktype with bookcate and version both fixed at "1". REQUEST_FAILED_READ_CACHE sends
     * the request first, and only when it fails does OkGo deliver this request's cached response
     * through onCacheSuccess.
     */
    public void postTestData(String tag, String ucode, String devicetoken, String booktype, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("booktype", booktype);
        params.put("bookcate", "1");
        params.put("devicetoken", devicetoken);
        params.put("version", "1");
        params.put("param", param);
        String url = withBaseUrl(testDataUrl);
        params.toString();
        OkGo.<String>post(withBaseUrl(testDataUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    @Deprecated
    public void postClassBook(String tag, String classcode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        params.put("classcode", classcode);
        params.toString();
        OkGo.<String>post(withBaseUrl(classBookUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Unlike postTestData, this sends version "1" but no booktype or bookcate.
     */
    public void postOverCourse(String tag, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("version", "1");
        params.put("param", param);
        params.toString();
        OkGo.<String>post(withBaseUrl(overCourseUrl)).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * FIRST_CACHE_THEN_REQUEST makes OkGo deliver any cached copy first and then the network
     * result, so the callback can receive two bodies for one call.
     */
    public void postUserOrder(String tag, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        params.toString();
        OkGo.<String>post(withBaseUrl(userOrderUrl)).tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }

}
