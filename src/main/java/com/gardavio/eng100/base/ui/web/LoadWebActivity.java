/*
 * Shows a web page inside this activity. initConfig reads the url and title from the launching
 * Intent, and initViews binds the toolbar views. initContent fills the toolbar and then posts
 * initWebView, which adds a network-state view and a ProgressWebView to the root layout,
 * configures the WebView and loads the page. The WebViewClient and chrome client record failures
 * in hasError; onPageFinished reads that flag to choose between showing the page and showing the
 * network-state view. "app:" links are intercepted, and the shareAppClick action opens a share
 * board. A connectivity NetEvent clears the flags and reloads the page.
 */
package com.gardavio.eng100.base.ui.web;

import android.content.Intent;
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

import app.util.LogUtil;
import app.config.ApiUrls;
import app.config.AppDirectories;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadWebActivity extends BaseActivity {
    private String url;
    private String title = "";
    /**
     * Set by either onReceivedError overload or by a page title containing "error". It is read in
     * onPageFinished and cleared before the first load and on reconnect.
     */
    private boolean hasError = false;
    /**
     * Set only by the older onReceivedError overload, and always cleared together with hasError.
     */
    private boolean hasHttpError = false;

    public ConstraintLayout toolbar;
    public ConstraintLayout backLayout;
    public TextView titleView;
    public RelativeLayout rootView;
    public NetWorkLayout netWorkLayout;
    private ProgressWebView webView;
    /**
     * Urls containing this text are loaded as given, without the base url prepended.
     */
    private String assetPrefix = "file:///android_asset/";


    /**
     * Takes the text of url from one character before preUrl's length and splits it on '&'. Each
     * piece holding '=' becomes a key and value from its first two '='-separated parts, and pieces
     * without '=' are skipped. A later duplicate key replaces an earlier one, so "k=1&k=2" maps k
     * to "2".
     */
    private Map<String, String> parseParams(String url, String preUrl) {
        String paramsStr = url.substring(preUrl.length() - 1, url.length());
        String[] params = paramsStr.split("&");
        Map<String, String> paramsMap = new HashMap<>();
        for (int i = 0; i < params.length; i++) {
            String str = params[i];
            if (!TextUtils.isEmpty(str) && str.contains("=")) {
                String key = str.split("=")[0];
                String value = str.split("=")[1];
                paramsMap.put(key, value);
            }
        }
        return paramsMap;

    }

    /**
     * Needs the views bound by initViews and the title read by initConfig, so both must run before
     * this.
     */
    private void initToolbar() {

        toolbar.setBackgroundColor(AppUtils.getColor(R.color.white));
        setupStatusBarTranslucent(true);

        titleView.setText(title);
        backLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Limits the board to four platforms and reports success, error or cancel as a toast through
     * the listener. The link is shared as a web card whose title, description and thumbnail come
     * from the arguments, and the board opens centered. Any argument may be null when its JSON key
     * was missing.
     */
    private void showShareBoard(String linkUrl, String title, String content, String imageUrl) {
        SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE
        };
        ShareAction action = new ShareAction(activity)
                .setDisplayList(shareMedias).setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        showMessage(null, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        showMessage(null, "分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        showMessage(null, "取消分享");
                    }

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        share_media.toString();
                    }
                });
        UMImage image = new UMImage(activity, imageUrl);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        UMWeb web = new UMWeb(linkUrl);
        web.setTitle(title);//标题
        web.setDescription(content);//描述
        web.setThumb(image);  //缩略图
        action.withMedia(web);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        action.open(config);
    }

    /**
     * Both views are added before the empty-url check, so an empty url still leaves an empty web
     * view and the status view on screen. The status view is centered in the root layout, and the
     * web view fills the space below the toolbar.
     */
    private void initWebView() {
        netWorkLayout = new NetWorkLayout(activity);
        RelativeLayout.LayoutParams netParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        netParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(netWorkLayout, netParams);

        webView = new ProgressWebView(this);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        rootView.addView(webView, webParams);


        if (TextUtils.isEmpty(url)) {

            ToastUtil.showToast("Url地址为空");
            return;
        }

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        WebSettings settings = webView.getSettings();
        // Mixed-content mode exists only from API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setPluginState(WebSettings.PluginState.ON);
        // The database path and the app cache path both point at the same cache directory.
        String dbPath = AppDirectories.CACHE_DIR;
        settings.setDatabasePath(dbPath);
        settings.setAppCachePath(dbPath);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setDrawingCacheEnabled(true);

        // The cache mode is chosen once, from connectivity at setup time. netEventBus switches it
        // back to LOAD_DEFAULT when the network returns.
        if (NetworkUtils.isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存算法
        } else {
            //离线时优先使用缓存
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Clears any earlier failure so that onPageFinished judges only this load.
        hasError = false;
        hasHttpError = false;

        // Turns a full-width colon into an ASCII one, so "http：//…" is recognised as an absolute
        // url by the check below.
        url = url.replace("：", ":");
        //非绝对地址且不是asset下的资源时，拼接基础地址
        if (!ApiUrls.isAbsoluteUrl(url) && !url.contains(assetPrefix)) {
            url = ApiUrls.withBaseUrl(url);
        }
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (hasError) {
                    showMessage(null, "网页加载失败!");
                    if (NetworkUtils.isNetworkAvailable()) {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
                    } else {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    }
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                    if (webView.getVisibility() == View.INVISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hasError = true;
                registerNetReceiver();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String element = url.substring(4);
                if (TextUtils.isEmpty(element) || !url.startsWith("app:")) {
                    webView.loadUrl(url);
                } else {

                    if (element.contains("action/shareAppClick")) {
                        //分享

                        String jsonStr = url.substring(url.lastIndexOf("?data=") + 6, url.length());
                        jsonStr = URLDecoder.decode(jsonStr);
                        Map<String, String> stringStringMap = JsonUtils.parseStringMap(jsonStr);
                        String linkUrl = stringStringMap.get("LinkAppUrl");
                        linkUrl = linkUrl == null ? null : URLDecoder.decode(linkUrl);
                        String title = stringStringMap.get("Title");
                        title = title == null ? null : URLDecoder.decode(title);
                        String content = stringStringMap.get("Content");
                        content = content == null ? null : URLDecoder.decode(content);
                        String imageUrl = stringStringMap.get("ImageUrl");
                        imageUrl = imageUrl == null ? null : URLDecoder.decode(imageUrl);

                        showShareBoard(linkUrl, title, content, imageUrl);
                    }
                }


                return true;
            }

            @Override
            public void onReceivedError(WebView view,
                                        int errorCode,
                                        String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
                hasHttpError = true;
            }

        });

        // A page title containing "error" in any letter case also counts as a failed load;
        // onPageFinished checks this.
        webView.setWebkitChromeClient(new ProgressWebView.WebkitChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String message) {
                if (!TextUtils.isEmpty(message) && message.toLowerCase().contains("error")) {
                    hasError = true;
                }
            }
        });


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_load_web;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.consToolbarBack);
        titleView = findViewById(R.id.toolbarTitle);
        rootView = findViewById(R.id.rlRootView);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initPresenters() {

    }

    /**
     * initWebView is posted to the handler, so the WebView is built after the current message
     * finishes rather than inside it.
     */
    @Override
    public void initContent() {

        initToolbar();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initWebView();
            }
        });
    }

    @Override
    public void initConfig() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");

            LogUtil.log("扫描地址：" + url);
        }
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {

    }

    /**
     * Runs on the main thread and acts only when the network is connected. It clears both flags,
     * shows the page and switches the cache back to network-first before reloading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent event) {
        if (event.isNetConnected()) {
            hasError = false;
            hasHttpError = false;
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.consToolbarBack) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {

        unregisterNetReceiver();
        ViewParent parent = webView != null ? webView.getParent() : null;
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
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
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
