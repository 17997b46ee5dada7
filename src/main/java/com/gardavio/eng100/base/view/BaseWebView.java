/*
 * Provides a WebView that swaps its context on Android 5.x and otherwise behaves like the platform
 * WebView.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(createCompatContext(context));
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(createCompatContext(context), attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(createCompatContext(context), attrs, defStyle);
    }

    /**
     * Only API levels 21 and 22 get a context built from an empty Configuration; every other level
     * uses the given context as it is.
     */
    private static Context createCompatContext(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            context = context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
