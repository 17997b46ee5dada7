/*
 * Sends the two home-screen POST requests, for carousel data and for activity data, to paths that
 * withBaseUrl joins onto a base URL. Each call puts the device token, the result of
 * DesCipherUtil.encryptString on that token and, for the carousel, a place value into form
 * parameters. It then tags the request and hands the response to the caller's callback.
 */
package app.net.home;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class HomeApi extends UrlPrefixedBase {

    public String carouselPath = "/Carousel/GetData/";
    public String activityPath = "/Home/GetActivity/";


    public void postCarousel(Object tag, String deviceToken, String place, Callback callback) {
        // The token goes out twice: raw as devicetoken and transformed by DesCipherUtil as param.
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("place", place);
        httpParams.put("param", param);
        httpParams.toString();
        // REQUEST_FAILED_READ_CACHE makes OkGo try the network first and deliver a cached copy
        // through onCacheSuccess only if that fails; the tag lets requests be cancelled by that
        // object.
        OkGo.<String>post(withBaseUrl(carouselPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    public void postActivity(Object tag, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.toString();
        OkGo.<String>post(withBaseUrl(activityPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }
}
