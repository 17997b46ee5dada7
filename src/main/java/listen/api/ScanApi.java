/*
 * Sends the book lookup after a scan: a POST to the base URL extended by the given book id, with a
 * fixed scanway field and a cached fallback on failure.
 */
package listen.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import app.ui.dialog.UrlPrefixedBase;

public class ScanApi extends UrlPrefixedBase {

    /**
     * bookId becomes the path passed to withBaseUrl; no token or encrypted param is sent.
     */
    public void requestScan(Object tag, String bookId, com.lzy.okgo.callback.Callback callback) {

        HttpParams params = new HttpParams();
        params.put("scanway", "tlbfb_app_scan");

        PostRequest postRequest = OkGo.<String>post(withBaseUrl(bookId)).tag(tag).cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE).params(params);

        postRequest.execute(callback);
    }
}
