/*
 * Wraps the server's class-management endpoints as asynchronous POST calls. Each method
 * DES-encrypts the device token with DesCipherUtil, fills HttpParams with ucode, the plain token,
 * the encrypted copy under "param" and its own fields, joins its path to the base URL from
 * UrlPrefixedBase, and hands the request to OkGo with the caller's tag and Callback. Results
 * arrive only through that Callback; no method returns data or keeps state between calls.
 * saveClass, getTeacherClass and getDefaultClass use REQUEST_FAILED_READ_CACHE, while the other
 * six methods use NO_CACHE.
 */
package app.classes.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;
import app.util.TextFormatUtil;

public class ClassApi extends UrlPrefixedBase{

    /**
     * Relative endpoint paths, one per public method; each is passed to withBaseUrl when its
     * request is built, so changing a path changes only that one call.
     */
    private String saveClassPath = "/ClassCode/SaveClass/";
    private String getTeacherClassPath = "/ClassCode/GetTeacherClass/";
    private String getDefaultClassPath = "/ClassCode/GetDefaultClass/";
    private String  verifyClassPath = "/ClassCode/verifyClass/";
    private String  updateClassPath = "/ClassCode/UpdateClass/";
    private String  updateClassStatusPath = "/ClassCode/UpdateClassStatus/";
    private String  deleteClassPath = "/ClassCode/DeleteClass/";
    private String  getUsersPath = "/ClassCode/GetUsers/";
    private String  kickOutPath = "/ClassCode/KickOut/";
    /**
     * 保存班级/年级
     *
     * @param tag
     * @param ucode
     * @param classData json格式的班级列表
     * @param devicetoken
     * @param callback
     */
    public void saveClass(String tag, String classData, String ucode, String devicetoken, Callback callback) {
        //加密字符串
        String encodeStr = DesCipherUtil.encryptString(devicetoken);
        //url转码
        String classDataCoded = TextFormatUtil.urlEncode(classData);
        // The class list JSON is URL-encoded before it goes into the params, so the "classdata"
        // field carries the encoded text rather than raw JSON, while the other fields are sent as
        // given.
        classData = classDataCoded;
        HttpParams params = new HttpParams();
        String url = withBaseUrl(saveClassPath);

        params.put("ucode", ucode);
        params.put("classdata", classData);
        params.put("devicetoken", devicetoken);
        // Both the plain token and its DES-encrypted form are sent; "param" carries the encrypted
        // one.
        params.put("param", encodeStr);

        params.toString();

        // OkGo runs the POST asynchronously; the tag groups the request so it can be cancelled by
        // tag, and REQUEST_FAILED_READ_CACHE makes OkGo fall back to a cached response for this
        // request when the network call fails.
        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 获取老师班级信息
     *
     * @param tag
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void getTeacherClass(String tag, String ucode, String devicetoken, Callback callback) {
        //加密字符串
        String encodeStr = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        // Sends only ucode and the two token fields, with no class-specific parameter.
        String url = withBaseUrl(getTeacherClassPath);

        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("param", encodeStr);
        // Uses the same fallback to cache on failure as saveClass, so an offline caller may get an
        // earlier reply through the callback instead of an error.
        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 获取默认班级信息
     *
     * @param tag
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void getDefaultClass(String tag, String ucode, String devicetoken, Callback callback) {
        //加密字符串
        String encodeStr = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        // Same parameter set as getTeacherClass; only the endpoint path differs.
        String url = withBaseUrl(getDefaultClassPath);

        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("param", encodeStr);
        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 验证班级是否已存在
     *
     * @param tag
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void verifyClass(String tag, String ucode,String devicetoken,String  gradestr,String  classstr, Callback callback) {
        //加密字符串
        String encodeStr = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        // Grade and class are sent as separate fields; ClassListPresenter passes the grade already
        // converted to its text name.
        String url = withBaseUrl(verifyClassPath);

        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("gradestr", gradestr);
        params.put("classstr", classstr);

        params.put("param", encodeStr);
        params.toString();
        // NO_CACHE keeps OkGo from reading or writing a cached reply, so each call goes to the
        // server.
        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 修改班级信息
     *
     * @param tag
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void updateClass(String tag, String ucode,String devicetoken,String gradestr,String classstr,String classcode, Callback callback) {
        //加密字符串
        String encodeStr = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        // classcode is sent together with the new gradestr and classstr; unlike the class data in
        // saveClass, these strings are not URL-encoded here.
        String url = withBaseUrl(updateClassPath);

        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("gradestr", gradestr);
        params.put("classstr", classstr);
        params.put("classcode", classcode);
        params.put("param", encodeStr);
        params.toString();
        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 更新班级状态
     *
     * @param tag
     * @param ucode
     * @param devicetoken
     * @param classcode
     * @param status
     * @param callback
     */
    public void updateClassStatus(String tag, String ucode,String devicetoken,String classcode,String status, Callback callback) {
        //加密字符串
        String encodeStr = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        // status is passed through as a string without checking; any value the caller gives
        // reaches the server unchanged.
        String url = withBaseUrl(updateClassStatusPath);

        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("status", status);
        params.put("classcode", classcode);
        params.put("param", encodeStr);
        params.toString();
        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 删除班级
     *
     * @param tag
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void deleteClass(String tag, String ucode, String devicetoken,String classcode, Callback callback) {
        //加密字符串
        String encodeStr = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        // Deletion is keyed only by classcode together with the caller's ucode and token.
        String url = withBaseUrl(deleteClassPath);

        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("classcode", classcode);
        params.put("param", encodeStr);
        params.toString();
        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 获取班级用户
     *
     * @param tag
     * @param ucode
     * @param devicetoken
     * @param callback
     */
    public void getUsers(String tag, String ucode, String devicetoken,String classcode, Callback callback) {
        //加密字符串
        String encodeStr = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        // Same fields as deleteClass but a different path; the user list comes back in the
        // callback's response body.
        String url = withBaseUrl(getUsersPath);

        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("classcode", classcode);
        params.put("param", encodeStr);
        params.toString();
        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }

    /**
     * 班级踢人
     *
     * @param tag
     * @param ucode
     * @param stucode
     * @param devicetoken
     * @param callback
     */
    public void kickOut(String tag, String ucode,String stucode, String devicetoken,String classcode, Callback callback) {
        //加密字符串
        String encodeStr = DesCipherUtil.encryptString(devicetoken);
        HttpParams params = new HttpParams();
        // stucode names the user to remove and classcode the class they are removed from.
        String url = withBaseUrl(kickOutPath);

        params.put("ucode", ucode);
        params.put("stucode", stucode);
        params.put("devicetoken", devicetoken);
        params.put("classcode", classcode);
        params.put("param", encodeStr);
        params.toString();
        OkGo.<String>post(url)
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params(params)
                .execute(callback);
    }
}
