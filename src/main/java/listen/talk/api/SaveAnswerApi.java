/*
 * Submits an answer as an uncached POST, choosing the OralQuestionPaper save path for part "4" and
 * the OralQuestion save path for any other part. The request carries user code, question code, the
 * answer data after TextFormatUtil.urlEncode, the attached files that exist on disk, the device
 * token and a param value from DesCipherUtil.encryptString.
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

/**
 * description: 提交答案
 */
public class SaveAnswerApi extends UrlPrefixedBase {

    private String paperSaveUrl = "/OralQuestionPaper/SaveAnswer/";
    private String saveUrl = "/OralQuestion/SaveAnswer/";

    public void saveAnswer(
            String tag, String ucode, String qCode, String part, String answerData,
            Map<String, String> files, String devicetoken, Callback callback) {
        final String param = DesCipherUtil.encryptString(devicetoken);
        answerData = TextFormatUtil.urlEncode(answerData);

        final HttpParams httpParams = new HttpParams();
        String url = withBaseUrl(saveUrl);
        if ("4".equals(part)) {
            url = withBaseUrl(paperSaveUrl);
        }
        httpParams.put("ucode", ucode);
        httpParams.put("qcode", qCode);
        httpParams.put("answerdata", answerData);
        // files must not be null; each key becomes the form field and the file's own name is sent,
        // while paths that do not exist are dropped silently.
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
}
