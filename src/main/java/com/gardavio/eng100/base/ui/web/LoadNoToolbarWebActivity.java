/*
 * Shows a web page full screen, with the toolbar taken out, and reacts to page errors, link
 * schemes and network recovery. initConfig reads the "url" extra. initContent sets a transparent
 * status bar and posts setupWebView to the handler. setupWebView builds the views, configures the
 * WebView, normalises the address, loads it and installs both clients. The clients set hasError,
 * which onPageFinished uses to choose between the page and the network-state layout. Links with
 * the "app:" scheme open a share board or go back, and a connected NetEvent clears the error flags
 * and reloads.
 */
package com.gardavio.eng100.base.ui.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.ProgressWebView;

import com.gyf.immersionbar.ImmersionBar;
import app.config.ApiUrls;
import app.config.AppDirectories;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

import java.net.URLDecoder;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadNoToolbarWebActivity extends BaseActivity {
    /**
     * Comes from the intent in initConfig, then setupWebView rewrites it once before loading; when
     * it is null or empty no page is ever loaded.
     */
    private String url;

    private ProgressWebView webView;

    public ConstraintLayout toolbarLayout;
    public NetWorkLayout netWorkLayout;
    public RelativeLayout rootLayout;

    /**
     * Set by either onReceivedError overload or by a page title containing "error", read only by
     * onPageFinished, and cleared at setup and when a connected NetEvent arrives.
     */
    private boolean hasError = false;
    private boolean hasLegacyError = false;

    @Override
    public void initPresenters() {

    }

    /**
     * The bar config goes into statusBarConfig, which BaseActivity holds, and takes effect only
     * when init() runs.
     */
    private void setupTransparentStatusBar() {
        statusBarConfig = ImmersionBar
                .with(this)
                .transparentStatusBar()
                .navigationBarAlpha(1.0F);
        statusBarConfig.init();
    }

    /**
     * Opens a centred share board with four SHARE_MEDIA targets for one web link. The listener
     * shows the loading view in onStart and hides it again on success, error or cancel, each with
     * its own message.
     */
    private void shareWeb(String url, String title, String textContent, final String imgUrl) {
        final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
        };
        ShareAction shareAction = new ShareAction(activity)
                .setDisplayList(displaylist).setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        hideLoading2();
                        showMessage(null, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        showMessage(null, "分享失败");
                        hideLoading2();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        showMessage(null, "取消分享");
                        hideLoading2();
                    }

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        platform.toString();
                        showLoading2();
                    }
                });

        // The thumbnail is loaded from imgUrl and scaled rather than cropped when it is compressed
        // for sharing.
        UMImage uMImage = new UMImage(activity, imgUrl);
        uMImage.compressStyle = UMImage.CompressStyle.SCALE;

        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        umWeb.setDescription(textContent);
        umWeb.setThumb(uMImage);

        shareAction.withMedia(umWeb);

        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareAction.open(config);
    }

    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.rlRootView);
        toolbarLayout = findViewById(R.id.toolbar);
    }

    private void setupWebView() {
        // Toolbar goes so the page fills the root. The network layout is added before the WebView,
        // so the WebView is drawn over it, and the layout can only be seen while the WebView is
        // INVISIBLE.
        rootLayout.removeView(toolbarLayout);
        // 网络错误或没有网络时提示布局
        netWorkLayout = new NetWorkLayout(activity);
        RelativeLayout.LayoutParams netWorkLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        netWorkLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(netWorkLayout, netWorkLayoutParams);

        // WebView
        webView = new ProgressWebView(this);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, webViewParams);

        // With an empty url both views stay in the layout, but no settings, clients or load are
        // applied, so the screen stays blank apart from the toast.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast("Url地址为空");
            return;
        }

        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

        //处理Https和Http混合问题
        WebSettings webSettings = webView.getSettings();
        int sdkVersion = Build.VERSION.SDK_INT;
        // Mixed-content mode exists only from API 21, so older devices keep their defaults.
        if (sdkVersion >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //使用软件绘制
        if (sdkVersion >= 19) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //设置是否允许弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //隐藏缩放控件
        webSettings.setDisplayZoomControls(false);
        //设置自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);    // 自适应
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);//设置是否加载图片
        //提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //缓存
        String path = AppDirectories.EXTERNAL_CACHE_PATH;
        //设置数据库路径
        webSettings.setDatabasePath(path);
        webSettings.setAppCachePath(path);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.setDrawingCacheEnabled(true);
        //缓存模式
        //有网络时按默认方式加载
        //没有网络时，优先加载缓存
        if (NetworkUtils.isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        hasError = false;
        hasLegacyError = false;

        url = url.replace("：", ":");

        // Relative paths get the API base URL in front; absolute addresses are left unchanged.
        if (!ApiUrls.isAbsoluteUrl(url)) {
            url = ApiUrls.withBaseUrl(url);
        }

        webView.loadUrl(url);
        // Paired with hideLoading2 in onPageFinished, which clears the loading view whether the
        // load worked or failed.
        showLoading2();

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideLoading2();
                // On failure the page is hidden, not removed, which exposes the NET_NULL layout
                // underneath. On success, an earlier hide is undone.
                if (hasError) {
                    showMessage(null, "网页加载失败!");
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    LoadNoToolbarWebActivity.this.webView.setVisibility(View.INVISIBLE);
                } else {
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                    if (LoadNoToolbarWebActivity.this.webView.getVisibility() == View.INVISIBLE) {
                        LoadNoToolbarWebActivity.this.webView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);

            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Registers the network receiver on every reported error so that a later
                // reconnection can trigger netEventBus.
                hasError = true;
                registerNetReceiver();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Intercepts "app:" links. For "app:action/shareAppClick?data=X", X is the text
                // after the last "?data=", URL-decoded and parsed as a JSON string map. Each field
                // is then decoded a second time.
                if (url.startsWith("app:")) {
                    String action = url.substring("app:".length());
                    if (!TextUtils.isEmpty(action) && url.startsWith("app:")) {
                        if (action.contains("action/shareAppClick")) {
                            // If "?data=" is missing, lastIndexOf gives -1 and the start becomes
                            // 5, so value is everything after "app:".
                            String value = url.substring(url.lastIndexOf("?data=") + "?data=".length(), url.length());
                            Map<String, String> dataMap = JsonUtils.parseStringMap(URLDecoder.decode(value));
                            // Keys missing from the map reach shareWeb as null.
                            String linkUrl = dataMap.get("LinkAppUrl") == null ? null : URLDecoder.decode(dataMap.get("LinkAppUrl"));
                            String title = dataMap.get("Title") == null ? null : URLDecoder.decode(dataMap.get("Title"));
                            String conent = dataMap.get("Content") == null ? null : URLDecoder.decode(dataMap.get("Content"));
                            String imgUrl = dataMap.get("ImageUrl") == null ? null : URLDecoder.decode(dataMap.get("ImageUrl"));
                            shareWeb(linkUrl, title, conent, imgUrl);
                        } else if (action.contains("action/backClick")) {
                            onBackPressed();
                        }
                    }
                } else {
                    // Every other link loads in this same WebView, and returning true for all URLs
                    // stops the system from handling any of them.
                    LoadNoToolbarWebActivity.this.webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // The older error callback also sets hasError, so pages whose errors arrive only
                // through this overload still count as failed.
                hasError = true;
                hasLegacyError = true;
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });

        // Pages that return an error document can still finish loading normally. For example, the
        // title "404 Error" lowercases to "404 error", which contains "error", so hasError is set.
        webView.setWebkitChromeClient(new ProgressWebView.WebkitChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // 标题中含有 error 时视为加载出错
                if (!TextUtils.isEmpty(s) && s.toLowerCase().contains("error")) {
                    hasError = true;
                }
            }
        });

    }

    @Override
    public void initContent() {
        setupTransparentStatusBar();
        // Posting runs setupWebView on a later pass of the handler, after the status bar is set
        // and after this method returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupWebView();
            }
        });
    }

    @Override
    public void initConfig() {
        // A missing extra leaves url null, which setupWebView treats as empty.
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent netEvent) {
        // Disconnect events are ignored. On reconnection the flags are cleared and the page is
        // shown before reloading with the default cache, so onPageFinished decides again from a
        // clean state.
        if (netEvent.isNetConnected()) {
            hasError = false;
            hasLegacyError = false;
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.reload();
        }
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_load_web;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share API after the normal handling, so results from
        // share screens are passed on to it.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Page history comes first, and the activity closes only when the WebView has nothing to
        // go back to.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Share resources are released first. Then the WebView is detached from its parent before
        // it is stopped, cleared and destroyed, and super runs last.
        unregisterNetReceiver();
        //Umeng 释放资源
        UMShareAPI.get(this).release();

        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        if (webView != null) {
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
        // webView is created only in the posted setupWebView, so it can still be null here if that
        // has not run yet.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }
}
