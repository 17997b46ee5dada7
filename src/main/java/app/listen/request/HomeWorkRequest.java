/*
 * Sends three homework calls through OkGo: fetching answer info, fetching a special item list, and
 * resetting a homework's answers. Each builds HttpParams with the user code, the device token,
 * version 1 and a param made by encrypting the token. It then posts to a base-URL-prefixed path
 * with caching off and hands the result to the caller's Callback.
 */
package app.listen.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class HomeWorkRequest extends UrlPrefixedBase {
  private String resetAnswerUrl = "/HomeWork/ResetAnswer/";
  private String getAnswerInfoUrl = "/HomeWork/GetAnswerInfo/";
  private String getSpecialItemUrl = "/HomeWork/GetQuestionSpecialItem/";

  /**
   * Same parameter layout as AnswerRequest.getAnswerInfo, but posted to the homework endpoint.
   */
  public void getAnswerInfo(
      String tag, String ucode, String workid, String deviceToken, Callback callback) {
    String param = DesCipherUtil.encryptString(deviceToken);
    HttpParams httpParams = new HttpParams();
    httpParams.put("ucode", ucode);
    // The homework id travels under the answercode key here, while resetHomeWork sends it as
    // workid.
    httpParams.put("answercode", workid);
    httpParams.put("devicetoken", deviceToken);
    httpParams.put("version", "1");
    httpParams.put("param", param);
    httpParams.toString();
    PostRequest request = OkGo.post(withBaseUrl(getAnswerInfoUrl));
    request.tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams).execute(callback);
  }

  public void getSpecialItem(String tag, String ucode, String workid ,int type, String deviceToken, Callback callback) {
    String param = DesCipherUtil.encryptString(deviceToken);
    HttpParams httpParams = new HttpParams();
    httpParams.put("ucode", ucode);
    httpParams.put("devicetoken", deviceToken);
    httpParams.put("version", "1");

    httpParams.put("answercode", workid);
    // Type 1 asks for the card call type; every other value, including 0, falls through to review.
    if (type == 1){
      httpParams.put("calltype", "card");
    }else {
      httpParams.put("calltype", "review");
    }


    httpParams.put("param", param);
    httpParams.toString();
    PostRequest request = OkGo.post(withBaseUrl(getSpecialItemUrl));
    request.tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams).execute(callback);
  }

  public void resetHomeWork(
      String tag,
      String workid,
      String ucode,
      String deviceToken,
      Callback callback) {
    String param = DesCipherUtil.encryptString(deviceToken);
    HttpParams httpParams = new HttpParams();
    httpParams.put("ucode", ucode);
    httpParams.put("workid", workid);
    httpParams.put("devicetoken", deviceToken);
    httpParams.put("version", "1");
    httpParams.put("param", param);
    httpParams.toString();
    PostRequest request = OkGo.post(withBaseUrl(resetAnswerUrl));
    request.tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams).execute(callback);
  }
}
