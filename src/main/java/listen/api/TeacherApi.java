/*
 * Builds the teacher-profile POST requests against paths resolved by withBaseUrl. Both requests
 * send ucode and an encrypted param computed with DesCipherUtil. The additional-info request may
 * be answered from cache when the network fails, while the info request never uses the cache.
 */
package listen.api;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class TeacherApi extends UrlPrefixedBase {
    private String teacherInfoPath = "/Teacher/GetTeacherInfo/";
    private String teacherAdditionalInfoPath = "/Teacher/GetTeacherAdditionaInfo/";

    /**
     * Encrypts the device token into param and fixes version at "1".
     */
    public void requestTeacherAdditionalInfo(Object tag, String ucode, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);

        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", deviceToken);
        params.put("version", "1");
        params.put("param", param);

        params.toString();
        PostRequest postRequest = OkGo.<String>post(withBaseUrl(teacherAdditionalInfoPath))
                .tag(tag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params);
        postRequest.execute(callback);
    }

    /**
     * The pwd argument is sent as devicetoken and is the value encrypted into param. uphone is
     * sent as udevicetoken only when it is non-empty, so a null or "" value leaves the field out.
     */
    public void requestTeacherInfo(Object tag, String ucode, String uphone, String pwd, Callback callback) {
        String param = DesCipherUtil.encryptString(pwd);
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", pwd);
        if (!TextUtils.isEmpty(uphone))
            params.put("udevicetoken", uphone);
        params.put("param", param);

        // NO_CACHE means this response is neither stored nor read from cache.
        PostRequest postRequest = OkGo.<String>post(withBaseUrl(teacherInfoPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(params);
        postRequest.execute(callback);
    }
}
