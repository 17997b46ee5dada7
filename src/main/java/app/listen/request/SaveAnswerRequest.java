/*
 * Uploads answer records through OkGo: saveAnswer posts exam answer data, saveHomeWork posts a
 * homework result with marks, star, score and error list, and the deprecated saveAnswerWithType
 * posts to an older endpoint. Each request carries the user code, the device token and an
 * encrypted copy of it as param. Each one also skips caching and reports to the caller's Callback.
 */
package app.listen.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.AppUtils;
import app.util.DesCipherUtil;

public class SaveAnswerRequest extends UrlPrefixedBase {
    public SaveAnswerRequest(){}
    private String saveAnswerUrl = "/Answer/SaveAnswer/";
    private String saveAnswerDataUrl = "/Answer/SaveAnswerData/";
    private String homeworkSaveAnswerUrl = "/HomeWork/SaveAnswerData/";
    /**
     * Posts to the SaveAnswerData path, not saveAnswerUrl, and sends no version field.
     */
    public void saveAnswer(String tag, String ucode, String deviceToken, String answertype, String answerData, Callback callback){
        String param = DesCipherUtil.encryptString( deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("data", answerData);
        httpParams.put("answertype", answertype);
        // The full parameter set, answer data included, is written to a local log file before the
        // request is sent.
        AppUtils.logToFile("saveSampleRecordParams.txt", httpParams.toString());
        String info = "答题记录数据：" + httpParams.toString();

        PostRequest request = OkGo.post(withBaseUrl(saveAnswerDataUrl)).tag(tag);
        request.cacheMode(CacheMode.NO_CACHE).params(httpParams).execute(callback);
    }
    // for homework
    public void saveHomeWork(String tag, String workid, String answerdata, String markString, String star, String score, String errortypes,
                             String ucode, String userToken, Callback callback){

        String param = DesCipherUtil.encryptString(userToken);
        HttpParams params = new HttpParams();
        String addrUrl = withBaseUrl(homeworkSaveAnswerUrl);
        params.put("ucode", ucode);
        params.put("workid", workid);
        params.put("mark", markString);
        params.put("errorlist", errortypes);
        params.put("star",star);
        params.put("rightrate",score);
        params.put("answerdata", answerdata);
        // version goes in as an int here, where the other requests put the string "1".
        params.put("version", 1);

        params.put("devicetoken", userToken);
        params.put("param", param);
        params.toString();
        // Like saveAnswer, logs the parameters to its own file before posting.
        AppUtils.logToFile("homeworksaveSampleRecordParams.txt", params.toString());
        PostRequest request = OkGo.post(addrUrl).tag(tag);
        request.cacheMode(CacheMode.NO_CACHE).params(params).execute(callback);

    }
    @Deprecated
    public void saveAnswerWithType(String tag, String ucode, String deviceToken, String answertype, String answerData, Callback callback){

        String param = DesCipherUtil.encryptString( deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("data", answerData);
        // Uses the capitalised AnswerType key, unlike the lowercase answertype in saveAnswer.
        httpParams.put("AnswerType", answertype);
        String info = "答题记录数据：" + httpParams.toString();

        PostRequest request = OkGo.post(withBaseUrl( saveAnswerUrl)).tag(tag);
        request.cacheMode(CacheMode.NO_CACHE).params(httpParams).execute(callback);
    }

}
