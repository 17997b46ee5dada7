/*
 * Starts OkDownload file downloads and posts read-count updates through OkGo. Unlike ResourceApi,
 * the read-count request carries only the source code and no device token.
 */
package app.remote.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import app.ui.dialog.UrlPrefixedBase;

public class SourceApi extends UrlPrefixedBase {
    private String updateReadCountPath = "/Source/UpdateReadCount/";


    public DownloadTask download(String url, DownloadListener listener) {
        // The raw url becomes the task tag, while the request itself goes to withBaseUrl(url).
        // Lookups such as OkDownload.getInstance().getTask therefore need the unprefixed url.
        DownloadTask task = OkDownload.request(url, OkGo.get(withBaseUrl(url))).register(listener);
        return task;
    }

    public void updateReadCount(String tag, String sourceCode, Callback callback) {
        HttpParams params = new HttpParams();
        params.put("sourcecode", sourceCode);
        params.toString();
        OkGo.<String>post(withBaseUrl(updateReadCountPath))
                .tag(tag)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params(params)
                .execute(callback);
    }

}
