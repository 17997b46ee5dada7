/*
 * Posts answer-statistics queries for a question within a class to two server endpoints and hands
 * the raw string reply to the caller's OkGo callback. Each method builds the same form: the plain
 * device token, that token after DesCipherUtil.encryptString under "param", and the question,
 * class and answer-type codes. Requests carry the caller's tag, so cancelling that tag through
 * OkGo drops them. Both methods read any stored reply first and then go to the network.
 */
package app.study.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class AnswerStatApi extends UrlPrefixedBase {
    private String questionStatPath = "/Answer/GetQuestionStatData/";
    private String stuStatPath = "/Answer/GetStuStatData/";

    /**
     * With FIRST_CACHE_THEN_REQUEST, a stored reply, if one exists, reaches the callback before
     * the network reply, so the callback can fire twice for one call.
     */
    public void fetchQuestionStat(String cancelTag, String questionCode, String classCode,
                                  String answerType, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        // An empty flag array keeps HttpParams' default of replacing any earlier value for the
        // same key.
        params.put("questioncode", questionCode, new boolean[0]);
        params.put("classcode", classCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("answertype", answerType, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        OkGo.<String>post(withBaseUrl(questionStatPath))
                .tag(cancelTag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }

    /**
     * Takes the class code before the question code, the reverse of fetchQuestionStat; the form
     * sent is the same and only the endpoint differs, so swapping the arguments by mistake goes
     * unnoticed here.
     */
    public void fetchStuStat(String cancelTag, String classCode, String questionCode,
                             String answerType, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("questioncode", questionCode, new boolean[0]);
        params.put("classcode", classCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("answertype", answerType, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        OkGo.<String>post(withBaseUrl(stuStatPath))
                .tag(cancelTag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }
}
