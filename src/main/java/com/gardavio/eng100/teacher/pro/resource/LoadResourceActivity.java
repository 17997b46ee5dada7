/*
 * Shows one listening-resource web page in an in-app X5 web view, with a toolbar share button that
 * opens the UMeng share board. initConfig reads the page address, title, thumbnail and share link
 * from the launching intent; initContent sets up the toolbar and then queues initWebView, which
 * builds the web view and its error layout in code and starts the load. The web view callbacks set
 * pageFailed and networkFailed, and onPageFinished reads them to choose between the normal page
 * and the no-network state. A connected NetEvent clears both flags and reloads the page, and
 * onDestroy detaches the web view before destroying it.
 */
package com.gardavio.eng100.teacher.pro.resource;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.X5WebView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.teacher.R;

import app.config.ApiUrls;
import app.config.AppDirectories;
import app.util.AppUtils;
import app.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 听力资源->加载资源网页，支持分享
 */
public class LoadResourceActivity extends BaseActivity
{
    //ToolBar
    public ConstraintLayout toolbar;
    public ConstraintLayout consToolbarRight;
    public TextView toolbarTitle;
    public ConstraintLayout consToolbarBack;
    public AppCompatImageView toolbarRightImage;


    public RelativeLayout rootView;
    public NetWorkLayout netWorkLayout;

    /**
     * Built in initWebView rather than taken from the layout, so it stays null until the queued
     * runnable has run.
     */
    private X5WebView webView;
    private String url;
    private String imageUrl;
    private String forum;
    private String shareUrl;
    /**
     * initConfig overwrites this with the "title" extra, which may be null; updateToolbar copes
     * because TextUtils.isEmpty treats null as empty.
     */
    private String pageTitle = "";
    /**
     * Set by either onReceivedError overload, or by a page title containing "error" in any case.
     */
    private boolean pageFailed = false;
    /**
     * Set only by the four-argument onReceivedError. onPageFinished shows the failure state only
     * when this and pageFailed are both true.
     */
    private boolean networkFailed = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_load_web;
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarRightImage = findViewById(R.id.toolbarRightImage);
        consToolbarRight = findViewById(R.id.consToolbarRight);
        consToolbarBack = findViewById(R.id.consToolbarBack);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        rootView = findViewById(R.id.rlRootView);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        consToolbarRight.setOnClickListener(this);
        consToolbarBack.setOnClickListener(this);
    }

    @Override
    public void initConfig() {
        Intent intent = getIntent();
        if (intent != null)
        {
            // Any extra that is absent comes back as null, and initWebView stops early when url is
            // null or empty.
            url = intent.getStringExtra("url");
            pageTitle = intent.getStringExtra("title");
            imageUrl = intent.getStringExtra("imageUrl");
            forum = intent.getStringExtra("forum");
            shareUrl = intent.getStringExtra("shareUrl");
        }
    }

    @Override
    public void initContent() {
        updateToolbar();
        // Posting queues initWebView instead of calling it here, so it runs after initContent has
        // returned and the toolbar is already set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initWebView();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent event)
    {
        // Disconnect events are ignored. On reconnect both flags are cleared so the next
        // onPageFinished is judged on the new load alone. The cache mode goes back to LOAD_DEFAULT
        // in case initWebView chose cache-first while offline.
        if (event.isNetConnected())
        {
            pageFailed = false;
            networkFailed = false;
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK is handed every activity result so it can finish shares started from
        // showShareBoard.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web view's own history and leaves the activity only when
        // there is none.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.consToolbarRight:
                showShareBoard();
                break;
            case R.id.consToolbarBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        unregisterNetReceiver();
        UMShareAPI.get(this).release();
        if (webView != null)
        {
            // The view is taken out of its parent before loading is stopped and it is destroyed.
            // super.onDestroy runs last, after the web view is torn down.
            ViewParent parent = webView.getParent();
            if (parent != null)
                ((ViewGroup) parent).removeView(webView);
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
        // The null check covers pauses that happen before initWebView has created the view.
        if (webView != null) webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    private void updateToolbar()
    {
        toolbar.setBackgroundColor(AppUtils.getColor(R.color.white));
        setupStatusBarTranslucent(true);
        // An empty or missing title falls back to the fixed "听力资源" label.
        if (!TextUtils.isEmpty(pageTitle)) toolbarTitle.setText(pageTitle);
        else toolbarTitle.setText("听力资源");
        consToolbarBack.setVisibility(View.VISIBLE);
        consToolbarRight.setVisibility(View.VISIBLE);
        toolbarRightImage.setImageResource(R.drawable.ic_share);
    }

    private void initWebView()
    {
        // This replaces the NetWorkLayout found in initViews with a new one centred in rootView.
        // Later state changes in onPageFinished go to this instance.
        netWorkLayout = new NetWorkLayout(activity);
        RelativeLayout.LayoutParams netParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        netParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(netWorkLayout, netParams);

        webView = new X5WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The web view fills rootView below the toolbar. The error layout was added first, so it
        // sits underneath the web view.
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        rootView.addView(webView, params);
        // With no address the view has already been added, but it gets no settings, no clients and
        // no load. Only the message is shown.
        if (TextUtils.isEmpty(url))
        {
            showMessage(null, "Url地址为空");
            return;
        }

        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Mixed content (http resources on an https page) is refused on API 21 and above.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);   //隐藏原生的缩放控件

        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true);//设置支持javascript脚本
        webSettings.setBlockNetworkImage(false); //允许加载网络图片
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染等级
        webSettings.setPluginState(WebSettings.PluginState.ON);//支持插件
        webSettings.setDatabasePath(AppDirectories.EXTERNAL_CACHE_PATH);//启用数据库，需指定数据库路径
        webSettings.setAppCachePath(AppDirectories.EXTERNAL_CACHE_PATH);//设置应用缓存路径
        webSettings.setDomStorageEnabled(true); //开启本地DOM存储
        webSettings.setAppCacheEnabled(true); //开启应用缓存
        webSettings.setAllowFileAccess(true);//启用File协议
        webView.setDrawingCacheEnabled(true);
        //有网络时默认加载，无网络时优先使用缓存
        if (NetworkUtils.isNetworkAvailable())
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认加载方式
        else webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存

        // Both flags are cleared before every fresh load so earlier errors cannot mark this page
        // as failed.
        pageFailed = false;
        networkFailed = false;
        //全角冒号替换为半角
        url = url.replace("：", ":");
        webView.loadUrl(ApiUrls.withBaseUrl(url));
        webView.setWebViewClient(new WebViewClient()
        {
            //在当前WebView中加载请求的地址
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                // This loads the requested address s. Returning true stops the
                // WebView from following the clicked link itself.
                view.loadUrl(s);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the loading indicator that onPageStarted opened, whatever the outcome.
                hideLoading2();
                // Both flags are needed. A page whose title contains "Error" sets only pageFailed,
                // so it takes the else branch and stays visible.
                if (pageFailed && networkFailed)
                {
                    showMessage(null, "网页加载失败!");
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    webView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                    // Brings the view back if an earlier failed load hid it.
                    if (webView.getVisibility() == View.INVISIBLE)
                        webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                showLoading2();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError)
            {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // This overload marks only pageFailed, so by itself it does not trigger the
                // failure view. It does register the network receiver so a later NetEvent can
                // reload the page.
                pageFailed = true;
                registerNetReceiver();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1)
            {
                super.onReceivedError(webView, i, s, s1);
                // This overload sets both flags, so the following onPageFinished hides the page
                // and shows NET_NULL.
                pageFailed = true;
                networkFailed = true;
            }
        });
        //收到的标题含有error时标记为加载失败
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // This checks the received title s. The match
                // ignores case, so "Page Error" counts.
                if (!TextUtils.isEmpty(s) && s.toLowerCase().contains("error"))
                    pageFailed = true;
            }
        });
    }

    private void showShareBoard()
    {
        // The board offers exactly four targets: QQ, QZone, WeChat and WeChat Moments.
        SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[]{SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        ShareAction shareAction = new ShareAction(activity).setDisplayList(shareMedias)
                .setCallback(new UMShareListener()
                {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) { share_media.toString(); }
                    @Override
                    public void onResult(SHARE_MEDIA share_media) { showMessage(null, "分享成功"); }
                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) { share_media.toString(); }
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) { showMessage(null, "取消分享"); }
                });
        // The thumbnail address goes through ApiUrls.withBaseUrl, while shareUrl is used as the
        // link exactly as it came from the intent.
        UMImage thumb = new UMImage(activity, ApiUrls.withBaseUrl(imageUrl));
        UMWeb web = new UMWeb(shareUrl, pageTitle, "汇集英语学习资料，学习英语更轻松。", thumb);
        shareAction.withMedia(web);

        ShareBoardConfig config = new ShareBoardConfig();
        // The board opens centred rather than at its default position.
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareAction.open(config);
    }
}
