package com.gardavio.eng100.base.utils;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The Tencent X5 web view the resource pages create in code; they set its settings and clients themselves.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }
}
