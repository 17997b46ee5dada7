/*
 * Posts an answer-info lookup to /Answer/GetAnswerInfo/ through OkGo, sending the user code,
 * answer code, device token, version 1, and an encrypted copy of the token as param.
 */
package app.listen.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class AnswerRequest extends UrlPrefixedBase {

    private String answerInfoUrl = "/Answer/GetAnswerInfo/";

    public void getAnswerInfo(String tag, String ucode, String answercode, String deviceToken, Callback callback){
        String param = DesCipherUtil.encryptString( deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", ucode);
        httpParams.put("answercode", answercode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("version", "1");
        httpParams.put("param", param);
        httpParams.toString();
        PostRequest request = OkGo.post(withBaseUrl( answerInfoUrl));
        // Responses bypass OkGo's cache, and the tag lets the caller cancel this request by tag.
        request.tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams).execute(callback);
    }
}
