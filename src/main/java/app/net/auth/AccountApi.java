/*
 * Builds and sends the account POST requests for verification codes, registration, password reset
 * and password save. Each method fills an OkGo HttpParams, posts it to a path given to
 * withBaseUrl, tags the request with the caller's tag and turns caching off. Results arrive only
 * through the callback. An exception while the request is being built is printed and swallowed, so
 * in that case the callback may never fire.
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

/**
 * The endpoint paths are relative, and each one passes through withBaseUrl before it is posted.
 */
public class AccountApi extends UrlPrefixedBase
{
    private String forgetPasswordPath = "/Users/ForgetPassWord/";
    private String savePasswordPath = "/Users/SavePassWord/";
    private String registerPath = "/Users/Reg/";
    private String getCodePath = "/CheckCode/GetCode/";
    private String keyCodePath="/CheckCode/GetKeyCode/";
    /*获取验证码*/
    public void requestGetCode(Object tag, String mobile, Callback callback)
    {
        try{
            // The mobile is sent twice: once encrypted with DesCipherUtil.encryptString under
            // param, and once in plain text under mobile.
            String mobiletemp = DesCipherUtil.encryptString(mobile);
            HttpParams params = new HttpParams();
            params.put("param",mobiletemp);
            params.put("mobile", mobile);
            PostRequest request = (PostRequest) OkGo.<String>post(withBaseUrl(getCodePath)).tag(tag).cacheMode(CacheMode.NO_CACHE);
            request.params( params);
            request.execute(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /*重置密码*/
    public void requestSavePassword(String tag, String ucode, String devicetoken, String password, String checkcode,  Callback callback){
        try
        {
            // In the password-save and forget-password requests, param carries the encrypted
            // device token rather than the mobile, and the plain token is sent next to it.
            String checkcodetemp = DesCipherUtil.encryptString(devicetoken);
            HttpParams params = new HttpParams();

            params.put("param", checkcodetemp);
            params.put("ucode", ucode);
            params.put("devicetoken", devicetoken);
            params.put("password", password);
            params.put("checkcode",checkcode);
            PostRequest request = (PostRequest) OkGo.<String>post(withBaseUrl(savePasswordPath)).tag(tag).cacheMode(CacheMode.NO_CACHE);
            request.params(params);
            request.execute(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*注册*/
    public void requestRegister(Object tag,String mobile,String checkcode,String password,String devicetoken,String udevicetoken,String thirdtype, String openlogincode,Callback callback)
    {
        try{
            // A null or empty thirdtype is sent as "0". openlogincode goes out under the key
            // opencode, not under its own name.
            if (TextUtils.isEmpty(thirdtype))
                thirdtype = "0";

            HttpParams params = new HttpParams();
            params.put("mobile", mobile);
            params.put("checkcode",checkcode);
            params.put("password", password);
            params.put("devicetoken", devicetoken);
            params.put("udevicetoken", udevicetoken);
            params.put("thirdtype", thirdtype);
            params.put("opencode", openlogincode);

            PostRequest request = (PostRequest) OkGo.<String>post(withBaseUrl(registerPath)).tag(tag).cacheMode(CacheMode.NO_CACHE);
            request.params( params);
            request.execute(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /*忘记密码*/
    public void requestForgetPassword(String tag, String mobile, String checkcode, String password, String devicetoken, Callback callback){
        try
        {
            // Same field layout as requestSavePassword, except that mobile takes the place of
            // ucode.
            String checkcodetemp = DesCipherUtil.encryptString(devicetoken);
            HttpParams params = new HttpParams();

            params.put("param", checkcodetemp);
            params.put("mobile", mobile);
            params.put("devicetoken", devicetoken);
            params.put("password", password);
            params.put("checkcode",checkcode);
            PostRequest request = (PostRequest) OkGo.<String>post(withBaseUrl(forgetPasswordPath)).tag(tag).cacheMode(CacheMode.NO_CACHE);
            request.params(params);
            request.execute(callback);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
