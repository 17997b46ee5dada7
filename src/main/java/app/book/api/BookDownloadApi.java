/*
 * Turns a book file URL into an OkDownload task: a GET built with withBaseUrl, carrying bookcode,
 * the raw device token and its DesCipherUtil.encryptString form, registered under the book code as
 * both task tag and listener. The task is returned without being started, so the caller sets the
 * folder and file name before starting it.
 */
package app.book.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import app.ui.dialog.UrlPrefixedBase;
import app.util.DesCipherUtil;

public class BookDownloadApi extends UrlPrefixedBase {

    private String downloadUrl="/Book/DownLoadFile/";

    public DownloadTask downloadBook(String bookCode, String url, String devicetoken, DownloadListener downloadListener){
        String param = DesCipherUtil.encryptString(devicetoken);
        Request request = OkGo.<String>get(withBaseUrl(url));
        HttpParams params = new HttpParams();
        params.put("bookcode", bookCode);
        params.put("devicetoken", devicetoken);
        params.put("param", param);
        request.params(params);
        return OkDownload.request(bookCode,request).register(downloadListener);
    }
}
