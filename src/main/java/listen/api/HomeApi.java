/*
 * Builds the home-screen POST requests for carousel, activity and course data against paths
 * resolved by withBaseUrl. Each method sends the token plain as devicetoken and encrypted with
 * DesCipherUtil as param, and tags the request with the caller's tag. Each also uses
 * REQUEST_FAILED_READ_CACHE, so OkGo falls back to a cached response when the network request
 * fails. Results go straight to the caller's callback.
 */
package listen.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class HomeApi extends UrlPrefixedBase {
    private String carouselPath = "/Carousel/GetData/";
    private String activityPath = "/Home/GetActivity/";
    private String courseInfoPath = "/Home/GetCourseInfo";

    /**
     * The ucode argument is what is sent as devicetoken and encrypted into param; place is passed
     * through unchanged and clientmodel is fixed to "teacher".
     */
    public void requestCarousel(Object tag, String ucode, String place, com.lzy.okgo.callback.Callback callback) {

        String param = DesCipherUtil.encryptString(ucode);

        HttpParams params = new HttpParams();
        params.put("devicetoken", ucode);
        params.put("place", place);
        params.put("version", "1");
        params.put("clientmodel", "teacher");
        params.put("param", param);

        params.toString();
        PostRequest postRequest = OkGo.<String>post(withBaseUrl(carouselPath))
                .tag(tag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params);
        postRequest.execute(callback);
    }

    /**
     * Takes a String tag, not an Object like the other two methods; bookcate is passed through and
     * version is fixed at "1".
     */
    public void requestCourseInfo(String tag, String bookcate, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);

        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("bookcate", bookcate);
        params.put("version", "1");
        params.put("param", param);

        params.toString();
        PostRequest postRequest = OkGo.<String>post(withBaseUrl(courseInfoPath))
                .tag(tag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params);
        postRequest.execute(callback);
    }

    /**
     * Sends only devicetoken and its encrypted param, with no version field.
     */
    public void requestActivity(Object tag, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);

        HttpParams params = new HttpParams();
        params.put("devicetoken", deviceToken);
        params.put("param", param);

        params.toString();
        PostRequest postRequest = OkGo.<String>post(withBaseUrl(activityPath))
                .tag(tag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params);
        postRequest.execute(callback);
    }
}
