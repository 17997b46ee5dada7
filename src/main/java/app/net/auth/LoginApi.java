/*
 * Sends the teacher login requests: a login verification code, a key code, a change-device replay
 * and the login itself. Every method posts OkGo HttpParams to a path given to withBaseUrl, with
 * the caller's tag and caching turned off, and reports only through the callback. LoginPresenter
 * calls requestKeyCode before requestLogin and encrypts the password with the returned key and IV.
 * Exceptions raised while a request is being built are printed and are not passed to the callback.
 */
package app.net.auth;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class LoginApi extends UrlPrefixedBase
{
    private String loginPath = "/Teacher/Login/";
    private String keyCodePath = "/CheckCode/GetKeyCode/";
    private String replayChangeDevicePath= "/Users/ReplayChangeDevice/";
    private String tLoginCodePath="/CheckCode/TLoginCode/";


    /*教师端登录验证码的获取*/
    public void requestLoginCode(Object tag,String mobile,Callback callback){
        try
        {
            // As in requestKeyCode, the mobile is sent both encrypted as param and in plain text.
            String mobileCode = DesCipherUtil.encryptString(mobile);
            HttpParams params = new HttpParams();
            params.put("param", mobileCode);
            params.put("mobile", mobile);
            PostRequest request = (PostRequest) OkGo.<String>post(withBaseUrl(tLoginCodePath)).tag(tag).cacheMode(CacheMode.NO_CACHE);
            request.params( params);
            request.execute(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*获取键码*/
    public void requestKeyCode(Object tag,String mobile,Callback callback)
    {
        try{
            HttpParams params = new HttpParams();
            String mobiletemp = DesCipherUtil.encryptString(mobile);

            params.put("param", mobiletemp);
            params.put("mobile", mobile);
            PostRequest request = (PostRequest) OkGo.<String>post(withBaseUrl(keyCodePath)).tag(tag).cacheMode(CacheMode.NO_CACHE);
            request.params( params);
            request.execute(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void requestReplayChangeDevice(String tag, String mobile, String devicetoken, String udevicetoken , Callback callback) {
        try {
            // Here param is the encrypted device token, and the mobile is sent only in plain text.
            String param = DesCipherUtil.encryptString(devicetoken);
            HttpParams params = new HttpParams();

            params.put("mobile", mobile);
            params.put("devicetoken", devicetoken);
            params.put("param", param);
            params.put("udevicetoken", udevicetoken);
            PostRequest request = (PostRequest) OkGo.<String>post(withBaseUrl(replayChangeDevicePath)).tag(tag).cacheMode(CacheMode.NO_CACHE);
            request.params(params);
            request.execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*登录，thirdtype 为空时按 "0" 提交*/
    public void requestLogin(Object tag, String mobile, String checkcode, String devicetoken, String udevicetoken,String thirdtype,String openlogincode, Callback callback)
    {
        try
        {
            if(TextUtils.isEmpty(thirdtype))
                thirdtype = "0";
            HttpParams params = new HttpParams();

            params.put("mobile", mobile);
            // checkcode carries whatever credential the caller passes; LoginPresenter passes the
            // password encrypted with the key-code reply.
            params.put("checkcode", checkcode);
            params.put("devicetoken", devicetoken);
            params.put("udevicetoken", udevicetoken);
            params.put("thirdtype", thirdtype);
            // openlogincode is sent under the key opencode, matching requestRegister in
            // AccountApi.
            params.put("opencode",openlogincode);
            String abc = params.toString();
            PostRequest request = (PostRequest) OkGo.<String>post(withBaseUrl(loginPath)).tag(tag).cacheMode(CacheMode.NO_CACHE);
            request.params( params);
            request.execute(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
