/*
 * Builds three POSTs for the user-info, dictionary-info and audio-version endpoints. Each one
 * carries the user code, the device token and that token encrypted by DesCipherUtil as "param".
 * The caller chooses the tag and receives the result through its callback. The audio version
 * lookup always goes to the network. The other two use OkGo's REQUEST_FAILED_READ_CACHE mode, so a
 * failed request can still return the last cached response.
 */
package app.network.request2;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class UserInfoRequest extends UrlPrefixedBase {
    // 获取用户信息
    private String userInfoPath = "/Users/GetUserInfo/";
    // 获取单词版本信息
    private String dictionaryInfoPath = "/Word/GetDictionaryInfo/";
    // 获取音频版本
    private String audioVersionPath = "/Word/GetAudioVersion/";

    /**
     * Adds version "1" and uses NO_CACHE, so a failed request reaches the callback as an error
     * rather than as a cached answer.
     */
    public void getAudioVersion(Object tag, String userCode, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("version", "1");

        httpParams.toString();

        OkGo.<String>post(withBaseUrl(audioVersionPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams)
            .execute(callback);
    }

    /**
     * 获取单词版本信息
     */
    public void getDictionaryInfo(Object tag, String userCode, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("version", "1");

        httpParams.toString();

        // With REQUEST_FAILED_READ_CACHE, OkGo returns the cached response if the network request
        // fails.
        OkGo.<String>post(withBaseUrl(dictionaryInfoPath)).tag(tag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(httpParams).execute(callback);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(Object tag, String uCode, String deviceToken, String userDeviceToken, Callback callback) {
        // Only the caller's deviceToken is encrypted into "param". userDeviceToken is sent as
        // given.
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", uCode);
        httpParams.put("devicetoken", deviceToken);
        // When userDeviceToken is null or empty, the udevicetoken key is left out completely.
        if (!TextUtils.isEmpty(userDeviceToken)) {
            httpParams.put("udevicetoken", userDeviceToken);
        }
        httpParams.put("param", param);

        String paramsMessage = "用户信息接口参数：" + httpParams.toString();
        OkGo.<String>post(withBaseUrl(userInfoPath)).tag(tag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
            .params(httpParams).execute(callback);
    }
}
