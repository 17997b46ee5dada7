/*
 * Builds and sends the POST requests for the similar-question and answer-card screens through
 * OkGo. Each public method follows the same steps. It encrypts the device token into a param
 * value, puts the caller's fields and a fixed version of 1 into HttpParams, and turns the integer
 * call type into a word. It then posts to one relative path resolved by withBaseUrl. Each request
 * is tagged with the caller's token and skips OkGo's cache, and results arrive only through the
 * supplied Callback, so the methods return before any response.
 */
package app.question.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

/**
 * 类描述:试题
 **/
public class QuestionApi extends UrlPrefixedBase {

    // 查询相似试题
    private String similarQuestionUrl = "/QuestionPaper/GetSimilarQuestion/";
    // 保存相似试题答题记录
    private String saveAnswerUrl = "/Answer/SaveSimilarAnswer/";
    // 作业上的答题卡片
    private String homeworkSpecialItemUrl = "/HomeWork/GetQuestionSpecialItem/";
    // 答题记录上的答题卡片
    private String answerSpecialItemUrl = "/Answer/GetQuestionSpecialItem/";

    /**
     * Needs no setup: the four endpoint paths are fixed field values, and the base URL is joined
     * to them only when a request is built.
     */
    public QuestionApi() {
    }

    /**
     * 得到答题卡片相关信息
     *
     * @param token       请求tag
     * @param ucode       ucode
     * @param answerCode  作业code
     * @param calltype    1:card  其他:review
     * @param deviceToken 设备码
     * @param callback    回调
     */
    public void getAnswerSpecialItem(String token,
                                     String ucode,
                                     String answerCode,
                                     int calltype,
                                     String deviceToken,
                                     Callback callback) {
        // The device token is sent twice: in clear as devicetoken, and as the param field holding
        // whatever DesCipherUtil.encryptString returns for it.
        String jsonStr = deviceToken;
        String param = DesCipherUtil.encryptString(jsonStr);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("answercode", answerCode);
        // Only calltype 1 sends card; any other value, for example 0 or 2, sends review.
        if (calltype == 1) {
            params.put("calltype", "card");
        } else {
            params.put("calltype", "review");
        }
        params.put("param", param);
        params.toString();
        // Tagging with the caller's token lets OkGo group or cancel the request by that tag, and
        // NO_CACHE makes every call go to the network instead of replaying a stored body.
        OkGo.<String>post(withBaseUrl(answerSpecialItemUrl))
                .tag(token)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 得到答题卡片相关信息
     *
     * @param token       请求tag
     * @param ucode       ucode
     * @param answerCode  作业code
     * @param calltype    1:card  其他:review
     * @param deviceToken 设备码
     * @param callback    回调
     */
    public void getHomeworkSpecialItem(String token,
                                       String ucode,
                                       String answerCode,
                                       int calltype,
                                       String deviceToken,
                                       Callback callback) {
        // Takes the same inputs and builds the same fields as getAnswerSpecialItem; only the
        // posted path differs.
        String jsonStr = deviceToken;
        String param = DesCipherUtil.encryptString(jsonStr);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("answercode", answerCode);
        if (calltype == 1) {
            params.put("calltype", "card");
        } else {
            params.put("calltype", "review");
        }
        params.put("param", param);
        params.toString();
        OkGo.<String>post(withBaseUrl(homeworkSpecialItemUrl))
                .tag(token)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 获取相似试题
     *
     * @param token        请求tag
     * @param ucode        ucode
     * @param answerCode   作业code
     * @param questionCode 题code
     * @param workId       workid
     * @param calltype     1考试  其他练习
     * @param deviceToken  设备码
     * @param callback     回调
     */
    public void getSimilarQuestion(String token,
                                   String ucode,
                                   String answerCode,
                                   String questionCode,
                                   String workId,
                                   int calltype,
                                   String deviceToken,
                                   Callback callback) {
        String jsonStr = deviceToken;
        String param = DesCipherUtil.encryptString(jsonStr);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        // Unlike the answer-card requests, these calls also identify the single question and the
        // work it belongs to.
        params.put("answercode", answerCode);
        params.put("questioncode", questionCode);
        params.put("workid", workId);
        // Here the call type maps to different words than in the answer-card methods: 1 gives
        // examination, and any other value gives homework.
        if (calltype == 1) {
            params.put("calltype", "examination");
        } else {
            params.put("calltype", "homework");
        }
        params.put("param", param);
        params.toString();
        OkGo.<String>post(withBaseUrl(similarQuestionUrl))
                .tag(token)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 提交相似试题
     *
     * @param token        请求tag
     * @param ucode        ucode
     * @param answerCode   作业code
     * @param questionCode 题code
     * @param workId       workid
     * @param calltype     1考试  其他练习
     * @param devicetoken  设备码
     * @param callback     回调
     */
    public void saveSimilarAnswer(String token,
                                  String ucode,
                                  String answerCode,
                                  String questionCode,
                                  String workId,
                                  int calltype,
                                  String mark,
                                  String rightrate,
                                  String answerdata,
                                  String devicetoken,
                                  Callback callback) {
        String jsonStr = devicetoken;
        String param = DesCipherUtil.encryptString(jsonStr);

        // Carries the same base fields as getSimilarQuestion, plus the three answer fields below.
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("version", "1");
        params.put("answercode", answerCode);
        params.put("questioncode", questionCode);
        params.put("workid", workId);
        if (calltype == 1) {
            params.put("calltype", "examination");
        } else {
            params.put("calltype", "homework");
        }
        // The score, correct rate and answer detail are passed through as the strings the caller
        // supplies; nothing here converts or checks them.
        params.put("mark", mark);
        params.put("rightrate", rightrate);
        params.put("answerdata", answerdata);
        params.put("param", param);
        params.toString();
        // Posts to the save-answer path; the outcome reaches the caller only through the callback.
        OkGo.<String>post(withBaseUrl(saveAnswerUrl))
                .tag(token)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }
}
