/*
 * Groups the comment and ranking calls for an activity: saving a comment, and loading the current,
 * top and older comments and the rank data. Each method builds its own HttpParams with the user
 * code, activity code, device token and the token's encrypted form under param, then adds its
 * call-specific fields. It posts these to its path joined to the base URL by withBaseUrl. Requests
 * are asynchronous, the passed tag lets a caller cancel them through OkGo, and results reach only
 * the supplied Callback. The instance holds only fixed path strings, so the methods can be called
 * in any order.
 */
package app.activity.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class CommentRequest extends UrlPrefixedBase {

    private String saveCommentPath = "/Activity/SaveComment/";

    private String topCommentPath = "/Activity/GetTopComment/";
    private String activityCommentPath = "/Activity/GetActivityComment/";
    private String oldCommentPath = "/Activity/GetOldActivityComment/";
    private String rankDataPath = "/Activity/GetRankData/";

    /**
     * Sends the activity under the key activityCode with a capital C, while the other methods here
     * use activitycode; keys are sent exactly as written.
     */
    public void fetchActivityComment(Object tag, String ucode, String activityCode, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("activityCode", activityCode);
            params.put("devicetoken", deviceToken);
            params.toString();
            OkGo.post(withBaseUrl(activityCommentPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds lastid to the common fields and posts to the older-comments path without caching.
     */
    public void fetchOldActivityComment(Object tag, String lastId,String ucode, String activityCode, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("activitycode", activityCode);
            params.put("devicetoken", deviceToken);
            params.put("lastid", lastId);
            params.toString();
            OkGo.post(withBaseUrl(oldCommentPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses FIRST_CACHE_THEN_REQUEST, so OkGo may deliver a stored response first and then the
     * network one; the callback must cope with both arriving. grade is sent as a string here.
     */
    public void fetchRankData(Object tag, String ucode, String activityCode, String grade, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("activitycode", activityCode);
            params.put("devicetoken", deviceToken);
            params.put("grade", grade);
            params.toString();
            OkGo.post(withBaseUrl(rankDataPath))
                    .tag(tag)
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also cache-first, so a stored top-comment reply, if there is one, arrives before the fresh
     * one.
     */
    public void fetchTopComment(Object tag, String ucode, String activityCode, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("activitycode", activityCode);
            params.put("devicetoken", deviceToken);
            params.toString();
            OkGo.post(withBaseUrl(topCommentPath))
                    .tag(tag)
                    .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caching is off, so a saved comment is never answered from a stored reply.
     */
    public void saveComment(Object tag, String ucode, String activityCode, String comment, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("activitycode", activityCode);
            params.put("comment", comment);
            params.put("devicetoken", deviceToken);
            params.toString();
            OkGo.post(withBaseUrl(saveCommentPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            // An exception from encryption or from building the request is printed and not
            // rethrown, so in that case the callback receives nothing.
            e.printStackTrace();
        }
    }
}
