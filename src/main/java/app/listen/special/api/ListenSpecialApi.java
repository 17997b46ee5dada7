package app.listen.special.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

/**
 * Listen-special endpoints. The lookups use REQUEST_FAILED_READ_CACHE, so when the network call
 * fails OkGo hands the callback the last cached reply for the same request, if there is one. The
 * answer saves and the reset never answer from the cache.
 */
public class ListenSpecialApi extends UrlPrefixedBase {

    private String cateListPath = "/ListenSpecial/GetSpecialCate/";
    private String itemListPath = "/ListenSpecial/GetSpecialItem/";
    private String unitListPath = "/ListenSpecial/GetSpecialUnit/";
    private String questionListPath = "/ListenSpecial/GetSpecialQuestion/";
    private String saveAnswerPath = "/ListenSpecial/SaveAnswer/";
    private String resetQuestionPath = "/ListenSpecial/ResetAnswerQuestion/";
    /**
     * This path lives under /HomeWork/, unlike the /ListenSpecial/ paths above.
     */
    private String saveHomeWorkDataPath = "/HomeWork/SaveAnswerData/";

    /**
     * 获取问题列表
     * @param flag
     * @param unitcode
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void getQuestions(String flag, String unitcode, String ucode, String devicetoken, Callback callback) {
        // Each request sends the device token plainly as "devicetoken" and encrypted as "param".
        String p = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(questionListPath);
        params.put("ucode", ucode);
        params.put("unitcode", unitcode);
        params.put("devicetoken", devicetoken);
        params.put("param", p);
        params.toString();
        PostRequest<String>
                post = OkGo.post(url);
        // flag becomes the request tag, so callers can cancel everything started under it.
        post.tag(flag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).params(params).execute(callback);

    }

    /**
     * 获取专项列表
     * @param flag
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void getCategories(String flag, String ucode, String devicetoken, Callback callback) {
        String p = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(cateListPath);
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("param", p);
        params.toString();
        PostRequest<String>
                post = OkGo.post(url);
        post.tag(flag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).params(params).execute(callback);
    }

    /**
     * 获取小专项列表
     * @param flag
     * @param cateCode 专项code
     * @param userCode
     * @param deviceId
     * @param callback
     */
    public void getItems(String flag, String cateCode, String userCode, String deviceId, Callback callback) {
        // The server field names differ from the parameter names: cateCode goes out as "cateid",
        // userCode as "ucode", deviceId as "devicetoken".
        String p = DesCipherUtil.encryptString(deviceId);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(itemListPath);
        params.put("ucode", userCode);
        params.put("cateid", cateCode);
        params.put("devicetoken", deviceId);
        params.put("param", p);

        params.toString();
        PostRequest<String> post = OkGo.post(url);
        post.tag(flag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).params(params).execute(callback);
    }

    /**
     * 获取单元列表
     * @param flag
     * @param cateid
     * @param itemid
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void getUnits(String flag, String cateid, String itemid, String ucode, String devicetoken, Callback callback) {
        // The list is narrowed by both the category id and the item id.
        String p = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(unitListPath);
        params.put("ucode", ucode);
        params.put("cateid", cateid);
        params.put("itemid", itemid);
        params.put("devicetoken", devicetoken);
        params.put("param", p);
        params.toString();

        PostRequest<String> post = OkGo.post(url);
        post.tag(flag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).params(params).execute(callback);
    }

    /**
     * 重置问题
     * @param flag
     * @param unitcode
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void resetQuestion(String flag, String unitcode, String ucode, String devicetoken, Callback callback) {
        String p = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(resetQuestionPath);
        params.put("ucode", ucode);
        params.put("unitcode", unitcode);
        params.put("devicetoken", devicetoken);
        params.put("param",p);

        PostRequest<String>
                post = OkGo.post(url);
        post.tag(flag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);

    }

    /**
     * 保存作答数据
     * @param flag
     * @param workid
     * @param result
     * @param mark
     * @param star
     * @param rightRate
     * @param errorList
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void saveHomeWorkData(String flag, String workid, String result, String mark, String star, String rightRate, String errorList, String ucode, String devicetoken, Callback callback) {
        // version is put as the int 1 here. HomeWorkAnswerApi puts the string "1", and both reach
        // the form body as the text "1".
        String p = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(saveHomeWorkDataPath);
        params.put("ucode", ucode);
        params.put("workid", workid);
        params.put("mark", mark);
        params.put("star", star);
        params.put("errorlist", errorList);
        params.put("rightrate", rightRate);
        // result is sent under the key "answerdata".
        params.put("answerdata", result);
        params.put("version", 1);
        params.put("devicetoken", devicetoken);
        params.put("param", p);
        params.toString();

        PostRequest<String> post = OkGo.post(url);
        post.tag(flag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
    }

    /**
     * 保存作答结果
     * @param flag
     * @param unitcode
     * @param rightrate
     * @param answerData
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void saveAnswer(String flag, String unitcode, String rightrate, String answerData, String ucode, String devicetoken, Callback callback) {
        // Results are keyed by unitcode only. Homework results with a workid go through
        // saveHomeWorkData instead.
        String p = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        String url = withBaseUrl(saveAnswerPath);
        params.put("ucode", ucode);
        params.put("unitcode", unitcode);
        params.put("rightrate", rightrate);
        params.put("answerdata", answerData);
        params.put("devicetoken", devicetoken);
        params.put("param", p);
        params.toString();


        PostRequest<String> post = OkGo.post(url);
        post.tag(flag).cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);
    }
}
