/*
 * Shows an "about us" page in a web view that is built at runtime. setupWebView adds a
 * network-status layout centered in the root and a progress web view below the toolbar, configures
 * caching and display settings, turns the relative path into a full URL and loads it. The web view
 * callbacks share the errorReceived and pageFailed flags: onPageStarted clears them, the error
 * callbacks and the title check set them, and onPageFinished reads them to choose between the
 * network error state and showing the page. Back steps through web history before closing, and the
 * lifecycle overrides pause, resume and tear down the web view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.ProgressWebView;
import com.gardavio.eng100.teacher.R;

import app.config.ApiUrls;
import app.config.AppDirectories;
import app.util.NetworkUtils;
import app.util.ToastUtil;

/**
 * 关于我们
 */
public class IntroductionActivity extends BaseActivity {

    public TwinklingRefreshLayout refreshLayout;
    public ConstraintLayout toolbarLayout;
    public ConstraintLayout backButtonLayout;
    public TextView toolbarTitle;
    public TextView headerText;

    /**
     * Relative path of the page. setupWebView rewrites this field in place, normalizing the colon
     * and prefixing the base URL when it is not absolute.
     */
    private String url = "/about/index/";
    private NetWorkLayout netWorkLayout;
    private ProgressWebView webView;
    private RelativeLayout rootLayout;
    /**
     * Per-load failure flags. Only the int-code onReceivedError sets pageFailed, while
     * errorReceived can also come from the request-based error callback or from the page title.
     */
    private boolean errorReceived, pageFailed;
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).statusBarColor(R.color.windowBackground_daylight).init();
    }

    @Override
    public void initViews() {
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        backButtonLayout.setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.rlRootView);
    }

    @Override
    public void initContent() {
        toolbarTitle.setText("关于我们");
        backButtonLayout.setVisibility(View.VISIBLE);
        setupWebView();
    }

    private void setupWebView() {
        //网络监测提示
        netWorkLayout = new NetWorkLayout(activity);
        RelativeLayout.LayoutParams layoutParamsNet = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsNet.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(netWorkLayout, layoutParamsNet);

        //内容布局
        webView = new ProgressWebView(this);
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webLayoutParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        rootLayout.addView(webView, webLayoutParams);

        // The views are already attached at this point, so an empty url leaves a blank web view
        // with no settings applied and no client set.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast("Url地址为空");
            return;
        }
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        WebSettings settings = webView.getSettings();
        // Mixed-content modes exist only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true); //允许JavaScript自动打开窗口
        settings.setDefaultTextEncodingName("utf-8"); //设置编码
        settings.setDisplayZoomControls(false); //隐藏缩放按钮
        settings.setSupportZoom(true);//是否支持放大缩小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);//图片适配，将图片缩放至适合屏幕浏览
        //优先级设置，优先级高的会优先显示加载
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setPluginState(WebSettings.PluginState.ON); //启用插件
        // The database and app cache both point at the same external cache directory.
        final String cacheDir = AppDirectories.EXTERNAL_CACHE_PATH;
        settings.setDatabasePath(cacheDir);
        settings.setAppCachePath(cacheDir);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        webView.setDrawingCacheEnabled(true);
        //根据网络情况选择缓存模式
        if (NetworkUtils.isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);//根据cache-control决定是否从网络上取数据
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 没网，则从本地获取，即离线加载
        }
        // Clears any leftover state before the first load, in addition to the reset in
        // onPageStarted.
        errorReceived = false;
        pageFailed = false;
        // A full-width colon "：" is replaced with ":" before the absolute check, so a URL typed
        // with it is still recognized as absolute. For "/about/index/" the check fails and the
        // path is passed to withBaseUrl.
        if (!ApiUrls.isAbsoluteUrl(url = url.replace("：", ":"))) {
            url = ApiUrls.withBaseUrl(url);
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Failure needs both flags. The request-based error callback and the title check
                // set only errorReceived, so on their own they end in the success branch with the
                // page shown.
                if (errorReceived && pageFailed) {
                    //加载失败...
                    showMessage(null, "网页加载失败!");
                    // Picks between an error state when the network is up and a no-network state
                    // when it is down.
                    if (NetworkUtils.isNetworkAvailable()) {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
                    } else {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    }
                    // INVISIBLE rather than GONE keeps the web view's space in the layout while
                    // the status layout is shown.
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    //加载成功
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                    if (webView.getVisibility() == View.INVISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page start resets the flags, so an error from an earlier page does not
                // mark this one as failed.
                errorReceived = false;
                pageFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sets only errorReceived. This overload is also the one that calls
                // registerNetReceiver.
                errorReceived = true;
                registerNetReceiver();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result lets the web view follow links itself instead of
                // handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                errorReceived = true;
                pageFailed = true;
            }
        });
        webView.setWebkitChromeClient(new ProgressWebView.WebkitChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Matching is case-insensitive, so a title such as "404 Error" marks the load,
                // while a null or empty title is ignored.
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                    errorReceived = true;
                }
            }
        });
    }

    private void injectImageClickScript() {
        // Builds a javascript: URL that gives every img element an onclick handler calling
        // window.imagelistener.openImage with the image's src. Loading it runs the script in the
        // current page, so it needs JavaScript enabled and an imagelistener object present to have
        // any effect.
        String jsString = "javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function() " +
                "     {          window.imagelistener.openImage(this.src);" +
                "      }  }" +
                "})()";
        webView.loadUrl(jsString);
    }

    @Override
    public void onDestroy() {
        // The web view is detached from the root before its loading is stopped and it is
        // destroyed.
        ViewParent viewParent = this.webView.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(this.webView);
        }
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.getSettings().setJavaScriptEnabled(false);
            this.webView.clearHistory();
            this.webView.clearView();
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The toolbar back button follows the same path as the system back key, so it also walks
        // web history first.
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press goes one page back in the web view, and the activity closes only when
        // there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initConfig() {

    }
}
