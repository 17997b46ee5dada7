/*
 * Builds the system-level POST requests: version check, error-log upload, push-token update, and
 * agreement fetch and acceptance. Each method fills HttpParams, posts to a path resolved through
 * withBaseUrl with the caller's tag, and passes the result to the caller's callback. Four of the
 * five calls send the device token plain as devicetoken and encrypted by DesCipherUtil as param;
 * the version check sends the installed versionName instead. Only the agreement fetch may fall
 * back to cache when the network fails.
 */
package system.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.AppUtils;
import app.util.DesCipherUtil;

import java.io.File;

public class SystemApi extends UrlPrefixedBase {
    private String versionPath = "/System/GetVersion/";
    private String teacherVersionPath = "/System/AndroidGetTeacherVersion/";
    private String errorLogPath = "/System/AddErrorLog/";
    private String deviceTokenPath = "/Users/UpdateDeviceToken/";
    private String latestAgreementPath = "/AgreeMent/GetLatedData/";
    private String agreedPath = "/AgreeMent/Agreed/";

    /**
     * SystemPresenter passes its deviceToken as clientmodel, which is sent as devicetoken and
     * encrypted into param. NO_CACHE means a failed submit can never be answered by a cached
     * success.
     */
    public void submitAgreed(String tag, String ucode, String clientmodel, Callback callback) {
        String param = DesCipherUtil.encryptString(clientmodel);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", clientmodel);
        params.put("param", param);

        PostRequest postRequest = OkGo.<String>post(withBaseUrl(agreedPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params);
        postRequest.execute(callback);
    }

    /**
     * Sends the same fields as submitAgreed, but REQUEST_FAILED_READ_CACHE lets a failed fetch
     * return the last cached agreement.
     */
    public void fetchLatestAgreement(String tag, String ucode, String clientmodel, Callback callback) {
        String param = DesCipherUtil.encryptString(clientmodel);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", clientmodel);
        params.put("param", param);

        PostRequest postRequest = OkGo.<String>post(withBaseUrl(latestAgreementPath)).tag(tag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).params(params);
        postRequest.execute(callback);
    }

    /**
     * Sends the installed versionName from AppUtils.getPackageInfo() together with ucode and
     * devicecode; unlike the other calls it adds no encrypted param.
     */
    public void fetchTeacherVersion(String tag, String ucode, String devicecode, Callback callback) {
        String versionName = AppUtils.getPackageInfo().versionName;

        HttpParams params = new HttpParams();
        params.put("version", versionName);
        params.put("ucode", ucode);
        params.put("devicecode", devicecode);

        params.toString();
        PostRequest postRequest = OkGo.<String>post(withBaseUrl(teacherVersionPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params);
        postRequest.execute(callback);
    }

    /**
     * Sends both the push-service token and the device token, and only the device token is
     * encrypted into param.
     */
    public void updateDeviceToken(String tag, String ucode, String umdeviceToken, String devicetoken, Callback callback) {
        String param = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("umdeviceToken", umdeviceToken);
        params.put("devicetoken", devicetoken);
        params.put("param", param);

        PostRequest postRequest = OkGo.<String>post(withBaseUrl(deviceTokenPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params);
        postRequest.execute(callback);
    }

    /**
     * cate is fixed at "1".
     */
    public void uploadErrorLog(String tag, String ucode, File file, String clientmodel, Callback callback) {

        String param = DesCipherUtil.encryptString(clientmodel);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("cate", "1");
        params.put("devicetoken", clientmodel);
        params.put("param", param);

        // Adding a File to the params makes OkGo send a multipart body, with the log attached as
        // the logfile part.
        params.put("logfile", file);

        PostRequest postRequest = OkGo.<String>post(withBaseUrl(errorLogPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params);
        postRequest.execute(callback);
    }
}
