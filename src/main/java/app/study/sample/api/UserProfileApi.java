/*
 * Posts edits to a user's profile, one endpoint per field, and also enrols the user in an activity
 * book. Every method builds a form with the device token, that token after
 * DesCipherUtil.encryptString under "param", the user code and the value being changed. It then
 * posts the form to the path in the matching field, tagged with the caller's cancel tag, and the
 * server's string reply goes to the callback. Each method wraps its work in a try that prints and
 * swallows any exception; in that case the callback is not called.
 */
package app.study.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

import java.io.File;

public class UserProfileApi extends UrlPrefixedBase {

    /**
     * Each path is passed through the inherited withBaseUrl when a request is made.
     * saveHeadPicPath is the only one posted as multipart.
     */
    private String saveHeadPicPath = "/Users/SaveHeadPic/";
    private String saveClassCodePath = "/Users/SaveClassCode/";
    private String saveRealNamePath = "/Users/SaveRealName/";
    private String saveGenderPath = "/Users/SaveGender/";
    private String saveBirthdayPath = "/Users/SaveBirthday/";
    private String saveSchoolNamePath = "/Users/SaveSchoolName/";
    private String saveGradePath = "/Users/SaveGrade/";
    private String saveClassPath = "/Users/SaveClass/";
    private String activityBookPath = "/Book/ActivityBook/";

    /**
     * Enrols the user in an activity's book. bookCode goes out under "bookcode" and activityCode
     * under "classcode", the same key saveClassCode uses for a class code.
     */
    public void joinActivityBook(String cancelTag, String userCode, String deviceToken, String
            bookCode, String activityCode, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DesCipherUtil.encryptString(deviceToken);
            params.put("param", param, new boolean[0]);
            params.put("ucode", userCode, new boolean[0]);
            params.put("devicetoken", deviceToken, new boolean[0]);
            params.put("classcode", activityCode, new boolean[0]);
            params.put("bookcode", bookCode, new boolean[0]);
            params.toString();
            OkGo.<String>post(withBaseUrl(activityBookPath))
                    .tag(cancelTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            // Printing is the only handling here: the method returns normally, and the callback
            // never hears of this call, so a caller waiting on it gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * 保存班级
     *
     * @param cancelTag   可取消的tag
     * @param userCode    用户Code
     * @param deviceToken 设备号
     * @param classStr    班级
     */
    public void saveClass(String cancelTag, String userCode, String deviceToken, String classStr, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DesCipherUtil.encryptString(deviceToken);
            params.put("param", param, new boolean[0]);
            params.put("devicetoken", deviceToken, new boolean[0]);
            params.put("ucode", userCode, new boolean[0]);
            // The class value goes under classstr, a different key from the classcode that
            // saveClassCode sends.
            params.put("classstr", classStr, new boolean[0]);
            // NO_CACHE means a failed save reaches the callback as an error, not as an earlier
            // stored reply that could look like success.
            OkGo.<String>post(withBaseUrl(saveClassPath))
                    .tag(cancelTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存更新班级Code
     *
     * @param cancelTag   可取消的tag
     * @param userCode    用户Code
     * @param deviceToken 设备号
     * @param classCode   班级Code
     * @param callback    回调
     */
    public void saveClassCode(String cancelTag, String userCode, String deviceToken,
                              String classCode, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DesCipherUtil.encryptString(deviceToken);
            params.put("param", param, new boolean[0]);
            params.put("ucode", userCode, new boolean[0]);
            params.put("devicetoken", deviceToken, new boolean[0]);
            // classcode is the same key that joinActivityBook fills with an activity code; here it
            // carries the caller's class code.
            params.put("classcode", classCode, new boolean[0]);
            OkGo.<String>post(withBaseUrl(saveClassCodePath))
                    .tag(cancelTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存修改生日
     *
     * @param cancelTag   可取消的tag
     * @param userCode    用户Code
     * @param deviceToken 设备号
     * @param birthday    生日
     * @param callback    回调
     */
    public void saveBirthday(String cancelTag, String userCode, String deviceToken,
                             String birthday, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DesCipherUtil.encryptString(deviceToken);
            params.put("param", param, new boolean[0]);
            params.put("ucode", userCode, new boolean[0]);
            params.put("devicetoken", deviceToken, new boolean[0]);
            // The birthday string is forwarded unchanged. No date format is checked or converted
            // here, so the caller must supply the form the server expects.
            params.put("birthday", birthday, new boolean[0]);
            OkGo.<String>post(withBaseUrl(saveBirthdayPath))
                    .tag(cancelTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存修改性别
     *
     * @param cancelTag   可取消的tag
     * @param userCode    用户Code
     * @param deviceToken 设备号
     * @param gender      性别
     * @param callback    回调
     */
    public void saveGender(String cancelTag, String userCode, String deviceToken, String
            gender, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DesCipherUtil.encryptString(deviceToken);
            params.put("param", param, new boolean[0]);
            params.put("ucode", userCode, new boolean[0]);
            params.put("devicetoken", deviceToken, new boolean[0]);
            // gender is sent as the caller's string; this method does no mapping to codes and no
            // range check.
            params.put("gender", gender, new boolean[0]);
            OkGo.<String>post(withBaseUrl(saveGenderPath))
                    .tag(cancelTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存修改年级
     *
     * @param cancelTag   可取消的tag
     * @param userCode    用户Code
     * @param deviceToken 设备号
     * @param grade       年级
     * @param callback    回调
     */
    public void saveGrade(String cancelTag, String userCode, String deviceToken, String grade, Callback
            callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DesCipherUtil.encryptString(deviceToken);
            params.put("param", param, new boolean[0]);
            params.put("ucode", userCode, new boolean[0]);
            params.put("devicetoken", deviceToken, new boolean[0]);
            // grade is posted as given, with the same form layout as the other single-field saves.
            params.put("grade", grade, new boolean[0]);
            OkGo.<String>post(withBaseUrl(saveGradePath))
                    .tag(cancelTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户头像
     *
     * @param cancelTag   可取消的tag
     * @param userCode    用户Code
     * @param deviceToken 设备号
     * @param image       头像文件
     */
    public void saveHeadPic(String cancelTag, String userCode, String deviceToken, File image, Callback
            callback) {
        // Neither the existence nor the size of image is checked before it is handed to OkGo.
        try {
            HttpParams params = new HttpParams();
            String param = DesCipherUtil.encryptString(deviceToken);
            params.put("param", param, new boolean[0]);
            params.put("ucode", userCode, new boolean[0]);
            params.put("devicetoken", deviceToken, new boolean[0]);
            // The File overload adds the image as a file part under the key heade, and
            // isMultipart(true) below sends the whole form as multipart data.
            params.put("heade", image);
            params.toString();
            // No cache mode is set here, so this upload follows the client's default mode and not
            // the NO_CACHE that the text saves name.
            OkGo.<String>post(withBaseUrl(saveHeadPicPath))
                    .tag(cancelTag)
                    .isMultipart(true)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户真实姓名
     *
     * @param cancelTag   可取消的tag
     * @param userCode    用户Code
     * @param deviceToken 设备号
     * @param realName    真实姓名
     * @param callback    回调
     */
    public void saveRealName(String cancelTag, String userCode, String deviceToken, String
            realName, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DesCipherUtil.encryptString(deviceToken);
            params.put("param", param, new boolean[0]);
            params.put("ucode", userCode, new boolean[0]);
            params.put("devicetoken", deviceToken, new boolean[0]);
            // realname holds the caller's string as given, with no trimming or length check.
            params.put("realname", realName, new boolean[0]);
            OkGo.<String>post(withBaseUrl(saveRealNamePath))
                    .tag(cancelTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存用户学校名字
     *
     * @param cancelTag   可取消的tag
     * @param userCode    用户Code
     * @param deviceToken 设备号
     * @param schoolName  学校名字
     * @param callback    回调
     */
    public void saveSchoolName(String cancelTag, String userCode, String deviceToken, String schoolName, Callback callback) {
        try {
            HttpParams params = new HttpParams();
            String param = DesCipherUtil.encryptString(deviceToken);
            params.put("param", param, new boolean[0]);
            params.put("ucode", userCode, new boolean[0]);
            params.put("devicetoken", deviceToken, new boolean[0]);
            // schoolname carries the caller's text unchanged, alongside the same user code and
            // token fields every save sends.
            params.put("schoolname", schoolName, new boolean[0]);
            OkGo.<String>post(withBaseUrl(saveSchoolNamePath))
                    .tag(cancelTag)
                    .cacheMode(CacheMode.NO_CACHE)
                    .params(params)
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
