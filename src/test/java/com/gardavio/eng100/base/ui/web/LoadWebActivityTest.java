package com.gardavio.eng100.base.ui.web;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiUrls;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agreement page opens the relative address on the server with the given title.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadWebActivityTest {

    /** The agreement page, opened as its link does. */
    private static LoadWebActivity openAgreement() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadWebActivity.class)
                .putExtra("url", "/AgreeMent/Index/?id=1").putExtra("title", "使用服务协议");
        LoadWebActivity activity = Robolectric.buildActivity(LoadWebActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The page's web view, which the activity adds to its root. */
    private static WebView webViewOf(LoadWebActivity activity) {
        RelativeLayout root = activity.findViewById(R.id.rlRootView);
        WebView webView = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) webView = (WebView) root.getChildAt(i);
        }
        return webView;
    }

    @Test
    public void loadsRelativeUrlOnServer() {
        LoadWebActivity activity = openAgreement();
        WebView webView = webViewOf(activity);
        assertEquals(ApiUrls.withBaseUrl("/AgreeMent/Index/?id=1"), shadowOf(webView).getLastLoadedUrl());
        assertEquals("使用服务协议", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
    }

    /** A page that shares a link with a title but no text or image opens the share board. */
    @Test
    public void pageSharesWithoutTextOrImage() throws Exception {
        LoadWebActivity activity = openAgreement();
        WebView webView = webViewOf(activity);
        String data = URLEncoder.encode("{\"LinkAppUrl\":\"http%3A%2F%2Fexample.com%2F\",\"Title\":\"Share\"}", "UTF-8");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app:action/shareAppClick?data=" + data);
        ShadowLooper.idleMainLooper();
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }
}
