/*
 * Prepares a file download but does not start it. It builds a GET to withBaseUrl(url) carrying
 * ucode, the device token and its DesCipherUtil.encryptString form, then hands it to OkDownload
 * under the given tag with the listener registered. The caller sets folder and file name on the
 * returned task and starts it.
 */
package app.listen.special.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

import java.io.File;

public class ListenSpecialDownloadApi extends UrlPrefixedBase {

    /**
     * 添加一个任务下载
     * @param tag
     * @param url
     * @param ucode
     * @param devicetoken
     * @param listener
     */
    public DownloadTask downloadUnit(String tag, String url, String ucode, String devicetoken, DownloadListener listener) {
        String p = DesCipherUtil.encryptString(devicetoken);

        GetRequest<File> request = OkGo.<File>get(withBaseUrl(url));
        HttpParams params = new HttpParams();
        params.put("ucode", ucode);
        params.put("devicetoken", devicetoken);
        params.put("param", p);
        request.params(params);

        return OkDownload.request(tag, request).register(listener);
    }
}
