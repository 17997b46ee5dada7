/*
 * Builds the OkGo POST requests that fetch the forum data and four kinds of resource list, all in
 * the same shape. Each method sends the plain device token as "devicetoken" and its
 * DesCipherUtil.encryptString form as "param", adds any fcode or sortnum, and resolves its path
 * through withBaseUrl. It tags the request with the caller's tag and hands the string response to
 * the supplied Callback. Every request uses REQUEST_FAILED_READ_CACHE, so OkGo tries the network
 * first and falls back to a cached body, delivered through onCacheSuccess, when that fails.
 */
package app.remote.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class ResourceApi extends UrlPrefixedBase {

    /**
     * Paths are relative and are passed through withBaseUrl when each request is built. None is
     * reassigned anywhere in the class.
     */
    private String forumDataPath = "/SForum/GetData/";

    private String sourceDataPath = "/Source/GetSourceData/";
    private String newDataPath = "/Source/GetNewData/";
    private String oldDataPath = "/Source/GetOldData/";
    private String topDataPath = "/Source/GetTopData/";


    /**
     * Requests the top list with only the two token fields. ResourcePresenter uses it for type -1.
     */
    public void getTopData(String tag, String deviceToken, Callback callback) {
        String paramCipher = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("param", paramCipher);
        // The tag lets every request started with it be cancelled together through OkGo. The
        // presenters pass getToken() here.
        OkGo.<String>post(withBaseUrl(topDataPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 获取具体的资源数据
     *
     * @param deviceToken 设备号
     * @param callback    回调接口
     */
    public void getSourceData(String tag, String fcode, String deviceToken, Callback callback) {
        String paramCipher = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("fcode", fcode);
        params.put("devicetoken", deviceToken);
        params.put("param", paramCipher);
        params.toString();
        OkGo.<String>post(withBaseUrl(sourceDataPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    public void getForumData(String tag, String deviceToken, Callback callback) {
        String paramCipher = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("param", paramCipher);
        OkGo.<String>post(withBaseUrl(forumDataPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * Differs from getOldData only in its path. fcode and sortnum are sent as given, with no check
     * for null or empty values.
     */
    public void getNewData(String tag, String fcode, String sortnum, String deviceToken, Callback callback) {
        String paramCipher = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("fcode", fcode);
        params.put("sortnum", sortnum);
        params.put("devicetoken", deviceToken);
        params.put("param", paramCipher);
        OkGo.<String>post(withBaseUrl(newDataPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    public void getOldData(String tag, String fcode, String sortnum, String deviceToken, Callback callback) {
        String paramCipher = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("fcode", fcode);
        params.put("sortnum", sortnum);
        params.put("devicetoken", deviceToken);
        params.put("param", paramCipher);
        OkGo.<String>post(withBaseUrl(oldDataPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

}
