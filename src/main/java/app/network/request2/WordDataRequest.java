/*
 * Uploads a user's files and asks for the word database version, both as uncached POSTs. Each one
 * carries the user code, the device token and that token encrypted by DesCipherUtil as "param".
 * The caller supplies the tag and gets the response through its callback.
 */
package app.network.request2;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

import java.io.File;
import java.util.List;

public class WordDataRequest extends UrlPrefixedBase {
    // 用户文件上传
    private String importUserFilePath = "/Word/ImportUserFile/";
    // 获取单词版本
    private String dataBaseVersionPath = "/Word/GetDataBaseVersion";

    /**
     * Every file in fileList is attached under the one key "files", so the request is sent as a
     * multipart upload.
     */
    public void importUserFile(String tag, String userCode, List<File> fileList, String deviceToken,
                               Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.putFileParams("files", fileList);
        OkGo.<String>post(withBaseUrl(importUserFilePath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams)
            .execute(callback);
    }

    /**
     * Sends only the common identity fields. Its path, unlike the other endpoints, does not end
     * with a slash.
     */
    public void getDataBaseVersion(String tag, String userCode, String deviceToken, Callback callback) {
        String param = DesCipherUtil.encryptString(deviceToken);
        HttpParams httpParams = new HttpParams();
        httpParams.put("ucode", userCode);
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);

        httpParams.toString();
        OkGo.<String>post(withBaseUrl(dataBaseVersionPath)).tag(tag).cacheMode(CacheMode.NO_CACHE).params(httpParams)
            .execute(callback);
    }
}
