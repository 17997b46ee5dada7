/*
 * Wraps the oral-question endpoints: fetching question or paper data and part data, saving or
 * updating answers with attached files, resetting a question, and posting to a ready-made URL.
 * Every method except postUrl sends the user code, the device token and a param value derived from
 * the token by DesCipherUtil.encryptString, and resolves its path with withBaseUrl. Part "4"
 * switches reads and new saves to the OralQuestionPaper paths instead of the OralQuestion ones.
 * Fetches fall back to the OkGo cache only when the request fails, while writes never use the
 * cache.
 */
package listen.talk.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;
import app.util.TextFormatUtil;

import java.io.File;
import java.util.Map;

public class OralQuestionApi extends UrlPrefixedBase {

    private String questionDataUrl = "/OralQuestion/GetData/";
    private String paperDataUrl = "/OralQuestionPaper/GetData/";
    private String paperSaveUrl = "/OralQuestionPaper/SaveAnswer/";
    private String saveUrl = "/OralQuestion/SaveAnswer/";
    private String updateUrl = "/OralQuestion/UpdateAnswer/";
    private String partDataUrl = "/OralPart/GetData/";
    private String resetUrl = "/OralQuestion/ResetAnswerQuestion/";

    public void getData(
            String tag, String part, String ucode, String devicetoken, Callback callback) {
        final String param = DesCipherUtil.encryptString(devicetoken);

        final HttpParams httpParams = new HttpParams();
        String url = withBaseUrl(questionDataUrl);
        // With part "4" the request goes to the paper path and carries no part field; any other
        // value, null included, goes to the question path with part sent, e.g. part "2" posts
        // part=2 to /OralQuestion/GetData/.
        if (!"4".equals(part)) {
            httpParams.put("part", part);
        } else {
            url = withBaseUrl(paperDataUrl);
        }
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);

        httpParams.toString();
        // REQUEST_FAILED_READ_CACHE makes a failed fetch fall back to the cached response for the
        // same request.
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    public void getPartData(String tag, String ucode, String devicetoken, Callback callback) {
        final String param = DesCipherUtil.encryptString(devicetoken);

        final HttpParams httpParams = new HttpParams();
        String url = withBaseUrl(partDataUrl);
        httpParams.put("ucode", ucode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);

        httpParams.toString();
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    public void saveAnswer(
            String tag, boolean update, String answerCode, String ucode, String qcode, String part, String answerData,
            Map<String, String> files, String devicetoken, Callback callback) {
        final String param = DesCipherUtil.encryptString(devicetoken);
        answerData = TextFormatUtil.urlEncode(answerData);

        final HttpParams httpParams = new HttpParams();
        String url = withBaseUrl(saveUrl);
        // The update flag wins over the part: update true posts to UpdateAnswer even for part "4";
        // otherwise part "4" picks the paper save path and any other part the plain save path.
        if (update) {
            url = withBaseUrl(updateUrl);
        } else if ("4".equals(part)) {
            url = withBaseUrl(paperSaveUrl);
        }
        httpParams.put("ucode", ucode);
        httpParams.put("qcode", qcode);
        httpParams.put("answerdata", answerData);
        httpParams.put("AnswerCode", answerCode);
        // files maps form field name to local path and must not be null; a path with no existing
        // file is skipped without error, so {"rec1": "/x/a.wav"} adds a file part rec1 named a.wav
        // only when that file exists.
        for (Map.Entry<String, String> entry : files.entrySet()) {
            String mapkey = entry.getKey();
            String mapValue = entry.getValue();

            File file = new File(mapValue);
            if (file.exists()) {
                httpParams.put(mapkey, file, file.getName());
            }
        }
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);

        httpParams.toString();
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    public void resetAnswer(
            String tag,
            String qCode,
            String ucode,
            String devicetoken,
            Callback callback) {
        final String param = DesCipherUtil.encryptString(devicetoken);

        final String url = withBaseUrl(resetUrl);
        final HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("qcode", qCode);
        httpParams.put("devicetoken", devicetoken);
        httpParams.put("param", param);

        httpParams.toString();
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(httpParams)
                .execute(callback);
    }

    /**
     * Posts with no parameters and no base prefix, so url must already be complete.
     */
    public void postUrl(String tag, String url, Callback callback) {
        OkGo.<String>post(url).tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(callback);
    }
}
