// Stand-in for OkGo 3 (com.lzy.net:okgo): GET with the parameters in the query.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.HttpUtils;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest(okhttp3.Request.Builder builder) {
        return builder.url(HttpUtils.createUrlFromParams(baseUrl, params.urlParamsMap)).get().build();
    }
}
