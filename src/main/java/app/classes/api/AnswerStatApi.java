/*
 * Posts three answer-statistics queries, for a class, for one question and for students, to server
 * paths that are joined by the inherited withBaseUrl. Each method fills an OkGo HttpParams with
 * the caller's values. It also adds the plain device token and the param value that
 * DesCipherUtil.encryptString derives from that token. The request is tagged with the caller's
 * tag, so it can be cancelled by tag, and it is sent asynchronously. Results reach only the given
 * Callback.
 */
package app.classes.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class AnswerStatApi extends UrlPrefixedBase {
    private String questionStatUrl = "/Answer/GetQuestionStatData/";
    private String stuStatUrl = "/Answer/GetStuStatData/";
    private String classStatUrl = "/Answer/GetClassStatData/";

    /**
     * Only this query sends ucode, and its version is 1. If the network request fails, OkGo falls
     * back to a cached response, so the callback may receive older data instead of an error.
     */
    public void fetchClassStat(String tag, String questioncode, String answertype, String classcode, String ucode, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("questioncode", questioncode);
        params.put("classcode", classcode);
        params.put("answertype", answertype);
        params.put("param", param);
        params.put("version", 1);

        OkGo.<String>post(withBaseUrl(classStatUrl))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * FIRST_CACHE_THEN_REQUEST delivers a cached copy first, if one exists, and the network result
     * afterwards. The callback can therefore fire twice and must handle both results. The version
     * is 2.
     */
    public void fetchQuestionStatByType(String tag, String questioncode, String classcode, String answertype, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("questioncode", questioncode);
        params.put("classcode", classcode);
        params.put("devicetoken", devicetoken);
        params.put("answertype", answertype);
        params.put("param", param);
        params.put("version", 2);

        OkGo.<String>post(withBaseUrl(questionStatUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }

    /**
     * This takes classcode before questioncode, the reverse of fetchQuestionStatByType, so
     * positional arguments are easy to swap. It has the same cache behaviour, and the version is
     * 3.
     */
    public void fetchStuStat(String tag, String classcode, String questioncode, String answertype, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("questioncode", questioncode);
        params.put("classcode", classcode);
        params.put("devicetoken", devicetoken);
        params.put("answertype", answertype);
        params.put("param", param);
        params.put("version", 3);

        OkGo.<String>post(withBaseUrl(stuStatUrl))
                .tag(tag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }
}
