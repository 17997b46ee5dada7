/*
 * Shows a web page in a WebView under a toolbar that is set up from a URL-encoded JSON extra, and
 * turns links that start with "app:" into native actions such as sharing, closing, going back and
 * opening game screens. initConfig reads the url, barInfo and from extras, then applyToolbar and
 * the posted initWebView build the toolbar, an error layout and the WebView from that state. The
 * WebViewClient and title callback set loadError, which onPageFinished uses to swap the page for
 * the error layout, and a network-connected event clears it and reloads. A login-gated action
 * keeps its params so the login event can resume it, and onResume and onStop time each visible
 * stretch for an analytics event.
 */
package com.gardavio.eng100.teacher.pro.web;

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
import android.widget.ImageView;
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
import com.gardavio.eng100.base.bean.BarInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.ProgressWebView;
import com.gardavio.eng100.game.GameGradeActivity;
import com.gardavio.eng100.game.GameRankActivity;
import com.gardavio.eng100.teacher.R;

import app.config.ApiUrls;
import app.config.AppDirectories;
import app.answer.db.AnswerRecordDao;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.EventTracker;
import app.util.JsonUtils;
import app.util.NetworkUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoadBannerWebActivity extends BaseActivity {

    /**
     * Page address from the "url" extra; initWebView replaces it with an absolute URL before
     * loading.
     */
    private String url;
    /**
     * Set by either onReceivedError or a page title containing "error", read in onPageFinished,
     * and cleared on each initial load and on a network-connected event.
     */
    private boolean loadError = false;
    private boolean pageError = false;
    private String lastAction = "";
    private String title = "";

    private String barInfoJson;
    private BarInfo barInfo;

    /**
     * Chooses the share source: 1 reads share data from the page's shareappclick link, 0 uses
     * barInfo's share data, and any other value makes sharing do nothing.
     */
    private int from;

    public ConstraintLayout backButton;
    public ConstraintLayout secondBackButton;
    public ConstraintLayout shareButton;
    public ImageView rightImage;
    public TextView titleView;
    public ConstraintLayout toolbar;
    public RelativeLayout rootLayout;
    public NetWorkLayout networkLayout;
    private ProgressWebView webView;

    /**
     * Lowercased query parameters of the last loginclick link, kept so onEventAllMain can finish
     * the join or rank action after login.
     */
    private Map<String, String> params;

    /**
     * Set on every resume, so onStop reports only the time since the most recent resume.
     */
    private long startTime = 0L;
    /**
     * Default reported by onStop until onUserInfoReady looks up a school for the user.
     */
    private String schoolName = "未知学校";

    @Override
    public int getLayoutId() {
        return R.layout.activity_load_web;
    }

    @Override
    public void onUserInfoReady() {
        // Looks up the school only when userId differs from secondaryValue; otherwise schoolName
        // keeps its default.
        if (!secondaryValue.equals(userId)) {
            AnswerRecordDao dao = new AnswerRecordDao(AppUtils.getAppContext());
            schoolName = dao.getSchoolName(userId);
        }
    }

    @Override
    public void initViews() {
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        backButton = (ConstraintLayout) findViewById(R.id.consToolbarBack);
        secondBackButton = (ConstraintLayout) findViewById(R.id.consToolbarSecondBack);
        rightImage = (ImageView) findViewById(R.id.toolbarRightImage);
        shareButton = (ConstraintLayout) findViewById(R.id.consToolbarRight);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        rootLayout = (RelativeLayout) findViewById(R.id.rlRootView);
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void initContent() {
        applyToolbar();
        // Posted to the handler so the WebView is built in a later message, after initContent
        // returns, rather than inside it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initWebView();
            }
        });
    }

    @Override
    public void onUserInfoLoaded() {
    }

    /**
     * 管理ToolBar的样式
     */
    private void applyToolbar() {
        // Reads barInfo and title, so initConfig must already have run; with no barInfo, or
        // titleBar false, the toolbar is hidden and the status bar goes transparent.
        if (barInfo != null && barInfo.isTitleBar()) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setBackgroundColor(AppUtils.getColor(R.color.white));
            setupStatusBar();
            statusBarConfig.titleBar(toolbar).statusBarColor(R.color.windowBackground_daylight).init();
            if (barInfo.isShowFinish()) {
                // Each button gets this activity as click listener only when shown; onClick tells
                // them apart by view id.
                backButton.setOnClickListener(this);
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }

            if (barInfo.isShowBackLoad()) {
                secondBackButton.setOnClickListener(this);
                secondBackButton.setVisibility(View.VISIBLE);
            } else {
                secondBackButton.setVisibility(View.GONE);
            }

            if (barInfo.isShowTitle()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(barInfo.getTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (barInfo.isShare()) {
                shareButton.setOnClickListener(this);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        } else {
            toolbar.setVisibility(View.GONE);
            statusBarConfig.transparentStatusBar().init();
        }
        // Runs in both branches and sets the text to title, which is barInfo's title or "" when
        // there was no barInfo extra.
        titleView.setText(title);
    }

    @Override
    public void initConfig() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            barInfoJson = intent.getStringExtra("barInfo");
            from = intent.getIntExtra("from", 0);
            if (!TextUtils.isEmpty(barInfoJson)) {
                // The extra arrives URL-encoded, so it is decoded before it is parsed as JSON.
                barInfoJson = URLDecoder.decode(barInfoJson);
                barInfo = JsonUtils.fromJson(barInfoJson, BarInfo.class);
                title = barInfo.getTitle();
            }
        }
    }

    /**
     * Opens a share board centered on screen with four share targets; the loading indicator is
     * shown when a share starts and hidden on result, error or cancel.
     */
    private void shareWeb(final String linkUrl, final String shareTitle, final String shareDescription, String shareImage) {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
        };
        ShareAction shareAction = new ShareAction(activity).setDisplayList(displaylist).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                share_media.toString();
                showLoading2();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                hideLoading2();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                share_media.toString();
                hideLoading2();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                hideLoading2();
            }
        });

        // A thumbnail is built only for a non-empty image address and is used only when a link
        // exists.
        UMImage image = null;
        if (!TextUtils.isEmpty(shareImage)) {
            image = new UMImage(activity, shareImage);
            image.compressStyle = UMImage.CompressStyle.SCALE;
        }

        UMWeb umWeb = null;
        if (!TextUtils.isEmpty(linkUrl)) {
            umWeb = new UMWeb(linkUrl);
            if (!TextUtils.isEmpty(shareTitle)) {
                umWeb.setTitle(shareTitle);
            }

            if (!TextUtils.isEmpty(shareDescription)) {
                umWeb.setDescription(shareDescription);
            }

            if (image != null) {
                umWeb.setThumb(image);
            }
        }
        // With an empty linkUrl no media is attached, but the board still opens.
        if (umWeb != null) {
            shareAction.withMedia(umWeb);
        }

        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareAction.open(config);
    }

    /**
     * 初始化WebView设置
     */
    private void initWebView() {
        // The error layout is added before the WebView, so the WebView, added later to the
        // RelativeLayout, draws above it while it is visible.
        networkLayout = new NetWorkLayout(activity);
        RelativeLayout.LayoutParams netParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        netParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(networkLayout, netParams);

        webView = new ProgressWebView(this);
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Places the page under the toolbar; when the toolbar is GONE, the page starts at the top.
        webViewParams.addRule(RelativeLayout.BELOW, R.id.toolbar);
        rootLayout.addView(webView, webViewParams);

        // With no url the WebView stays added but unconfigured and nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            showMessage(null, "Url地址为空");
            return;
        }
        webView.setBackgroundColor(AppUtils.getColor(R.color.white));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        String dir = AppDirectories.EXTERNAL_CACHE_PATH;
        webSettings.setDatabasePath(dir);
        webSettings.setAppCachePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);//设置缓存
        //设置可以允许访问文件
        webSettings.setAllowFileAccess(true);
        webView.setDrawingCacheEnabled(true);
        // Online uses normal caching; offline prefers cached copies even when they are stale,
        // falling back to the network.
        if (NetworkUtils.isNetworkAvailable()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        loadError = false;
        pageError = false;
        // Replaces the full-width colon with an ASCII colon so the scheme is recognised, then
        // prefixes relative paths with the API base URL.
        url = url.replace("：", ":");
        if (!ApiUrls.isAbsoluteUrl(url)) {
            url = ApiUrls.withBaseUrl(url);
        }

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // loadError was set during this load, so the WebView is hidden and the error
                // layout shown; otherwise the error layout goes back to its normal state and a
                // hidden page is shown again.
                if (loadError) {
                    showMessage(null, "网页加载失败!");
                    networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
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
                // Only main-frame failures count, so a broken image or script on a page that
                // otherwise loaded does not trigger the error layout.
                if (request.isForMainFrame()) {
                    loadError = true;
                    pageError = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching uses the lowercased URL, so action names are case-insensitive; every
                // URL is handled here (the method always returns true), and "app:" links with no
                // known action are dropped.
                String lowerUrl = url.toLowerCase();
                if (!TextUtils.isEmpty(lowerUrl) && lowerUrl.startsWith("app:")) {
                    if (lowerUrl.contains("app:action/shareappclick")) {
                        if (from == 1) {
                            // Parses the original-case url so that the JSON in "data" keeps its
                            // case; the keys are then lowercased, so "linkAppUrl" and "linkappurl"
                            // both match.
                            String info = lowerKeys(getUrlParams(url, "app:action/shareappclick")).get("data");
                            info = URLDecoder.decode(info);
                            Map<String, String> result = lowerKeys(JsonUtils.parseStringMap(info));
                            String linkUrl = result.get("linkappurl");
                            linkUrl = linkUrl == null ? null : URLDecoder.decode(linkUrl);
                            String shareTitle = result.get("title");
                            shareTitle = shareTitle == null ? null : URLDecoder.decode(shareTitle);
                            String shareContent = result.get("content");
                            shareContent = shareContent == null ? null : URLDecoder.decode(shareContent);
                            String imageUrl = result.get("imageurl");
                            imageUrl = imageUrl == null ? null : URLDecoder.decode(imageUrl);
                            shareWeb(linkUrl, shareTitle, shareContent, imageUrl);
                        } else {
                            shareFromBarInfo();
                        }
                    } else if (lowerUrl.contains("app:action/backclick")) {
                        // backclick closes the screen, while backprevwebpageclick steps back
                        // through web history first through onBackPressed.
                        finish();
                    } else if (lowerUrl.contains("app:action/backprevwebpageclick")) {
                        onBackPressed();
                    } else if (lowerUrl.contains("app:action/loginclick")) {
                        // Parsed from lowerUrl, so both keys and values are lowercase, and
                        // activitycode reaches the game screens in lowercase.
                        params = getUrlParams(lowerUrl, "app:action/loginclick");
                        String action = params.get("action");
                        String activitycode = params.get("activitycode");
                        if ("join".equals(action)) {
                            // When userId equals secondaryValue, login opens first and params stay
                            // stored; onEventAllMain then opens the game screen when the login
                            // event arrives.
                            if (secondaryValue.equals(userId)) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.putExtra("toPageName", activity.getClass().getSimpleName());
                                activity.startActivity(intent);
                                lastAction = action;
                            } else {
                                startGameGradeActivity(activitycode);
                            }
                        } else if ("rank".equals(action)) {
                            if (secondaryValue.equals(userId)) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.putExtra("toPageName", activity.getClass().getSimpleName());
                                activity.startActivity(intent);
                                lastAction = action;
                            } else {
                                startGameRankActivity(activitycode);
                            }
                        }
                    }
                } else {
                    // Ordinary links load in this same WebView rather than being handed to another
                    // app.
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older callback runs for any failure and has no frame information, so every
                // error it reports marks the page as failed.
                loadError = true;
                pageError = true;
            }
        });
        webView.setWebkitChromeClient(new ProgressWebView.WebkitChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // Some servers report failure only as an error page, so any title containing
                // "error" in any case marks the load as failed.
                if (!TextUtils.isEmpty(title)) {
                    String lowTitle = title.toLowerCase();
                    if (lowTitle.contains("error")) {
                        loadError = true;
                    }
                }
            }
        });
    }

    private void startGameGradeActivity(String activitycode) {
        Intent intent = new Intent(this, GameGradeActivity.class);
        intent.putExtra("ActivityCode", activitycode);
        startActivity(intent);
    }

    private void startGameRankActivity(String activitycode) {
        Intent intent = new Intent(this, GameRankActivity.class);
        intent.putExtra("ActivityCode", activitycode);
        startActivity(intent);
    }

    /**
     * Returns the name=value pairs after key plus "?"; str must be at least as long as that, or
     * substring throws. For example, key "app:action/loginclick" gives a 22-character prefix, and
     * "app:action/loginclick?action=join&activitycode=a1" yields action=join and activitycode=a1.
     */
    private Map<String, String> getUrlParams(String str, String key) {
        key = key + "?";
        key = key.replaceAll(" ", "");
        str = str.replaceAll(" ", "");
        int length = key.length();
        Map<String, String> result = new HashMap<>();
        // The prefix is cut from str itself, not from key, so a URL whose case differs from key
        // still matches its own prefix.
        String startStr = str.substring(0, length);
        int endIndex = str.lastIndexOf(startStr) + startStr.length();
        String strParams = str.substring(endIndex, str.length());
        String[] arrays = strParams.split("&");
        for (int i = 0; i < arrays.length; i++) {
            String item = arrays[i];
            String[] items = item.split("=");
            int count = items.length;
            // Pairs with no value, such as "x" or "x=", are skipped, and "a=b=c" keeps only a=b.
            if (count > 1) {
                result.put(items[0], items[1]);
            }
        }
        return result;
    }

    /**
     * When two keys differ only by case, whichever HashMap iterates last wins.
     */
    private static Map<String, String> lowerKeys(Map<String, String> map) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result.put(entry.getKey().toLowerCase(), entry.getValue());
        }
        return result;
    }

    private Map<String, String> parseParamsAfter(String str, String key) {
        str = str.substring(key.length() - 1, str.length());
        String[] arrays = str.split("&");
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < arrays.length; i++) {
            String item = arrays[i];
            if (!TextUtils.isEmpty(item) && item.contains("=")) {
                String[] items = item.split("=");
                map.put(items[0], items[1]);
            }
        }
        return map;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent event) {
        // Only a reconnect acts: the error flags are cleared, the page shown again, normal caching
        // restored and the page reloaded.
        if (event.isNetConnected()) {
            loadError = false;
            pageError = false;
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so that returns from the share targets reach the share
        // listener.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page's own history before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // This toolbar button steps back through web history, while consToolbarSecondBack
            // closes the screen at once.
            case R.id.consToolbarBack:
                onBackPressed();
                break;
            case R.id.consToolbarSecondBack:
                finish();
                break;
            case R.id.consToolbarRight:
                shareFromBarInfo();
                break;
        }
    }

    @Override
    public void onDestroy() {
        unregisterNetReceiver();
        // The WebView is detached from its parent before it is stopped and destroyed.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
        }
        if (webView != null) {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onEventAllMain(EventBusType eventBusType) {
        super.onEventAllMain(eventBusType);
        // After login, replays the join or rank action saved from the last loginclick link; with
        // no stored params nothing happens.
        if (eventBusType == EventBusType.LGOIN) {
            if (params != null) {
                String action = params.get("action");
                String activitycode = params.get("activitycode");
                if ("join".equals(action)) {
                    startGameGradeActivity(activitycode);
                } else if ("rank".equals(action)) {
                    startGameRankActivity(activitycode);
                }
            }
        }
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
        // Resets the timer on every resume, so a screen resumed at 10,000 ms and stopped at 75,000
        // ms reports 65,000 ms.
        startTime = System.currentTimeMillis();
    }

    private void shareFromBarInfo() {
        // Shares only when from is 0 and barInfo carries share data; in every other case the tap
        // does nothing.
        if (from == 0 && barInfo != null) {
            BarInfo.ShareDataBean shareData = barInfo.getShareData();
            if (shareData != null) {
                String linkUrl = shareData.getLinkAppUrl();
                String shareTitle = shareData.getShareTitle();
                String shareContent = shareData.getShareContent();
                String shareImage = shareData.getShareImage();
                shareWeb(linkUrl, shareTitle, shareContent, shareImage);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        long stopTime = System.currentTimeMillis();
        long elapsed = stopTime - startTime;
        String time = DateUtil.formatElapsed(elapsed);
        // Sends the page title, user code, school name and formatted visible time as one tracking
        // event each time the screen stops.
        EventTracker.trackEventPairs("73fcced0c4cd4b19ac446e3d0289ed78", "Title", title, "UserCode", userId, "SchoolName", schoolName, "Time", time);
    }
}
