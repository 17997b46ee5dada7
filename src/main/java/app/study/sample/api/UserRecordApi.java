/*
 * Reads a user's answer record and a class's user list. Both post the user code, a second code,
 * the device token and its encrypted form, and let any stored reply reach the callback before the
 * network reply. The class and fetchUserRecord are marked deprecated, so compilers warn wherever
 * they are used.
 */
package app.study.sample.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

@Deprecated
public class UserRecordApi extends UrlPrefixedBase {

    private String usersPath = "/Users/GetUsers/";
    private String userRecordPath = "/Answer/GetUserRecord/";

    /**
     * Asks by student code under stucode; with the cache-first mode, a stored record may be shown
     * briefly before the fresh one replaces it in the callback.
     */
    @Deprecated
    public void fetchUserRecord(String cancelTag, String userCode, String stuCode, String
            deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", userCode, new boolean[0]);
        params.put("stucode", stuCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        OkGo.<String>post(withBaseUrl(userRecordPath))
                .tag(cancelTag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }

    /**
     * Carries no annotation of its own but is deprecated through its enclosing class. It asks by
     * class code where fetchUserRecord asks by student code.
     */
    public void fetchUsers(String cancelTag, String userCode, String classCode, String
            deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams params = new HttpParams();
        params.put("ucode", userCode, new boolean[0]);
        params.put("classcode", classCode, new boolean[0]);
        params.put("devicetoken", deviceToken, new boolean[0]);
        params.put("param", param, new boolean[0]);
        params.toString();
        OkGo.<String>post(withBaseUrl(usersPath))
                .tag(cancelTag)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params(params)
                .execute(callback);
    }
}
