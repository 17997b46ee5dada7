/*
 * Sends quiz requests for an activity: fetching the questions for a grade and stage, saving an
 * answer set with its stage time, and fetching the user's result. Each method posts an uncached
 * form through OkGo with the caller's tag and callback. The form holds the user code, activity
 * code, device token and the token's encrypted form under param, plus that method's own fields.
 */
package app.activity.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class QuestionRequest extends UrlPrefixedBase {

    private String questionDataPath = "/Activity/GetQuestionData/";

    private String saveAnswerPath = "/Activity/SaveAnswer/";

    private String userResultPath = "/Activity/GetUserResult/";

    /**
     * grade and stage are ints here and go through HttpParams' int overload, so grade 3 and stage
     * 2 are sent as the text 3 and 2.
     */
    public void fetchQuestionData(Object tag, String ucode, String activityCode, int grade, int stage, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("activitycode", activityCode);
            params.put("grade", grade);
            params.put("stage", stage);
            params.put("devicetoken", deviceToken);
            params.toString();
            OkGo.post(withBaseUrl(questionDataPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes grade and stage as strings, unlike fetchQuestionData. answer is sent as answerinfo and
     * stageTime as stagetime, both passed as given.
     */
    public void saveAnswer(Object tag, String ucode, String activityCode, String grade, String stage, String answer, String stageTime, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("activitycode", activityCode);
            params.put("grade", grade);
            params.put("stage", stage);
            params.put("answerinfo", answer);
            params.put("stagetime", stageTime);
            params.put("devicetoken", deviceToken);
            params.toString();
            OkGo.post(withBaseUrl(saveAnswerPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the key activityCode with a capital C, whereas the other two methods here use
     * activitycode.
     */
    public void fetchUserResult(Object tag, String ucode, String activityCode, String grade, String deviceToken, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String encryptStr = DesCipherUtil.encryptString(deviceToken);
            params.put("param", encryptStr);
            params.put("ucode", ucode);
            params.put("activityCode", activityCode);
            params.put("grade", grade);
            params.put("devicetoken", deviceToken);
            params.toString();
            OkGo.post(withBaseUrl(userResultPath))
                    .tag(tag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            // A failure while preparing the request is printed and swallowed, and the callback is
            // not called in that case.
            e.printStackTrace();
        }
    }

}
