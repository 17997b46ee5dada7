/*
 * Model base that prefixes relative request paths with the base URL from ApiUrls and leaves paths
 * that already contain it unchanged.
 */
package app.ui.dialog;

import app.config.ApiUrls;
import app.mvp.model.impl.ModelImpl;

public abstract class UrlPrefixedBase extends ModelImpl {

    // 获取基础域名
    public String getBaseUrl() {
        return ApiUrls.getBaseUrl();
    }

    // 获取并组合成完整地址
    public String withBaseUrl(String url) {
        if (url.contains(getBaseUrl()))
            return url;
        else
            return getBaseUrl().concat(url);
    }
}
