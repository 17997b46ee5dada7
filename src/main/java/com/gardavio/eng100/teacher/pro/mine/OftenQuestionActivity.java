/*
 * Shows the help page in a ProgressWebView that is created in code and added to a container, and
 * maps WebView load problems onto NetWorkLayout states. Two flags are reset before the load, set
 * by the WebView and chrome client callbacks, and read in onPageFinished to choose between an
 * error state and normal display. A NetEvent reporting a restored connection clears the flags and
 * reloads the page. Back presses walk the WebView history first, and the activity's pause, resume
 * and destroy are forwarded to the WebView, which is detached before it is destroyed.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.ProgressWebView;
import com.gardavio.eng100.teacher.R;

import app.config.ApiUrls;
import app.config.AppDirectories;
import app.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 类描述：常见问题
 */

public class OftenQuestionActivity extends BaseActivity {
    private ConstraintLayout backButtonLayout;
    private TextView toolbarTitle;
    private LinearLayout webViewContainer;
    private NetWorkLayout netWorkLayout;
    private ProgressWebView webView;

    /**
     * Relative path. initWebView prefixes it with the base URL and stores the result, so a later
     * call sees an absolute URL and does not prefix it again.
     */
    private String helpUrl = "/About/Help/?clientmodel=2";

    /**
     * Set by either onReceivedError overload, and by a page title containing error.
     */
    private boolean pageError = false;    // WebView加载错误
    /**
     * Set only by the older onReceivedError overload; the error display in onPageFinished needs
     * both flags.
     */
    private boolean loadFailed = false;   // 网页真实的加载错误

    @Override
    public int getLayoutId() {
        return R.layout.activity_often_question;
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // After the base setup runs, binds the toolbar view as the title bar and gives the status
        // bar the daylight window background color.
        statusBarConfig.titleBar(R.id.toolbar).statusBarColor(R.color.windowBackground_daylight).init();
    }

    @Override
    public void initViews() {
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        webViewContainer = findViewById(R.id.llWebView);
        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        toolbarTitle.setText("常见问题");
        initWebView();
    }

    private void initWebView() {
        // The WebView is built here rather than declared in the layout, and it fills the llWebView
        // container in both directions.
        webView = new ProgressWebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewContainer.addView(webView, layoutParams);

        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The API check keeps this call off versions before Lollipop; from Lollipop on, mixed
            // HTTP and HTTPS content is handled in compatibility mode.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // 页面响应JavaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 默认的编码方式
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDatabasePath(AppDirectories.EXTERNAL_CACHE_PATH);
        webSettings.setAppCachePath(AppDirectories.EXTERNAL_CACHE_PATH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);   // 支持读取本地文件
        webSettings.setJavaScriptEnabled(true);
        webView.setDrawingCacheEnabled(true);

        // 支持网络缓存
        if (NetworkUtils.isNetworkAvailable()) {
            // The cache choice is made once, here: normal rules when online, and a cached copy
            // first when offline. netEventBus switches back to LOAD_DEFAULT when the connection
            // returns.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Both flags start clear so that onPageFinished judges only the errors raised by this
        // load.
        pageError = false;
        loadFailed = false;
        if (!ApiUrls.isAbsoluteUrl(helpUrl)) {
            helpUrl = ApiUrls.withBaseUrl(helpUrl);
        }
        webView.loadUrl(helpUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Example: offline, the older onReceivedError sets both flags, so this branch
                // shows the message and NET_NULL and hides the page. A title containing error sets
                // only pageError, so the page is still shown with NET_NORMAL.
                if (pageError && loadFailed) {
                    showMessage(null, "网页加载失败!");
                    if (NetworkUtils.isNetworkAvailable()) {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
                    } else {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    }
                    // INVISIBLE keeps the WebView's space in the layout; the else branch below and
                    // netEventBus make it visible again.
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                    if (webView.getVisibility() == View.INVISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload sets only pageError, so on its own it does not trigger the error
                // display; it also calls registerNetReceiver.
                pageError = true;
                registerNetReceiver();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                pageError = true;
                loadFailed = true;
            }
        });
        webView.setWebkitChromeClient(new ProgressWebView.WebkitChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String url) {
                // The received title, passed in as url, is lowercased and searched for the text
                // error; an empty or null title is skipped.
                if (!TextUtils.isEmpty(url)) {
                    url = url.toLowerCase();
                    if (url.contains("error")) {
                        pageError = true;
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent event) {
        // Only a connected event acts: it clears the flags, restores normal caching and reloads
        // the current page. A disconnect event changes nothing.
        if (event.isNetConnected()) {
            pageError = false;
            loadFailed = false;
            if (null != webView) {
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                webView.reload();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView, and leaves the activity only
        // when that history is empty.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (null != webView) {
            // The WebView is taken out of its parent before it is stopped, cleared and destroyed,
            // and super.onDestroy runs only after that teardown.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            // Forwards the activity's pause to the WebView; onResume below mirrors it.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }
}
