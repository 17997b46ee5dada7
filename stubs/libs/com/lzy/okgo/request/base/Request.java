// Stand-in for OkGo 3 (com.lzy.net:okgo): base request; runs on OkHttp 3, calls back on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public abstract class Request<T, R extends Request> implements Serializable {

    /** Answers kept for the cache modes, by URL with its parameters (for the life of the process). */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    protected String baseUrl;
    protected transient Object tag;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;
    protected HttpParams params = new HttpParams();
    protected LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.baseUrl = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Sets the URL, method and body on the builder. */
    protected abstract okhttp3.Request generateRequest(okhttp3.Request.Builder builder);

    private Call newCall() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) builder.header(header.getKey(), header.getValue());
        return OkGo.getInstance().getOkHttpClient().newCall(generateRequest(builder));
    }

    /** Synchronous call (used by downloads). */
    public okhttp3.Response execute() throws IOException {
        return newCall().execute();
    }

    /** Asynchronous call; callbacks come on the main thread: onStart, [onCacheSuccess], onSuccess/onError/onCacheSuccess, onFinish. */
    @SuppressWarnings("unchecked")
    public void execute(final Callback<T> callback) {
        final String cacheKey = HttpUtils.createUrlFromParams(baseUrl, params.urlParamsMap);
        final T cached = cacheMode == CacheMode.NO_CACHE ? null : (T) CACHE.get(cacheKey);
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
                if (cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST && cached != null) {
                    callback.onCacheSuccess(Response.success(true, cached, null, null));
                }
                Call call;
                try {
                    call = newCall();
                } catch (Throwable e) {
                    deliver(callback, Response.<T>error(false, null, null, e), cached);
                    return;
                }
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // No retry here; OkGo 3 retries a call that timed out up to its retry
                        // count, three by default, before reporting an error.
                        if (!call.isCanceled()) deliver(callback, Response.<T>error(false, call, null, e), cached);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) {
                        int code = response.code();
                        if (code == 404 || code >= 500) {
                            response.close();
                            deliver(callback, Response.<T>error(false, call, response,
                                    new IOException("network error! http response code is " + code)), cached);
                            return;
                        }
                        try {
                            T body = callback.convertResponse(response);
                            // Answers are kept here with no expiry, under a key the caller cannot
                            // set; OkGo 3 stores them in its database under a cacheKey the caller
                            // may set, and drops them after cacheTime.
                            if (cacheMode != CacheMode.NO_CACHE && body != null) CACHE.put(cacheKey, body);
                            deliver(callback, Response.success(false, body, call, response), null);
                        } catch (Throwable e) {
                            deliver(callback, Response.<T>error(false, call, response, e), cached);
                        } finally {
                            response.close();
                        }
                    }
                });
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response, final T cached) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else if (cacheMode == CacheMode.REQUEST_FAILED_READ_CACHE && cached != null) {
                    callback.onCacheSuccess(Response.success(true, cached, null, null));
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
