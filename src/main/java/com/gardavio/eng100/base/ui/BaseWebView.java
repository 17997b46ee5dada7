/*
 * WebView subclass whose three constructors all pass the context through adjustContext before the
 * superclass runs, then remove three named JavaScript interfaces. The context step applies only on
 * API 21 and 22; other versions use the caller's context unchanged.
 */
package com.gardavio.eng100.base.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 自定义WebView
 *
 */
public class BaseWebView extends WebView {

    /**
     * 如果是API 21至22，我们只需要创建一个不带任何参数（即默认）的新配置。
     *
     * @param context 上下文.
     * @return A Web-view context.
     */
    private static Context adjustContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Configuration config = new Configuration();
            return context.createConfigurationContext(config);
        }
        return context;
    }

    /**
     * 删除WebView中一些不必要的JavaScript接口对象
     */
    private void removeJavascriptInterfaces() {
        // Runs in each constructor right after the superclass is built, so the names are gone
        // before any page can load into this view.
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
    }

    public BaseWebView(Context context) {
        super(adjustContext(context));
        removeJavascriptInterfaces();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(adjustContext(context), attrs);
        removeJavascriptInterfaces();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(adjustContext(context), attrs, defStyle);
        removeJavascriptInterfaces();
    }
}
