/*
 * Shows a homework question review page in a WebView loaded from a route-supplied URL, and from
 * its action button opens an answering screen chosen by work type and version, then closes itself.
 * The route fields are filled by ARouter injection at the start of initContent; the title, button
 * visibility and loaded URL are all read after it. The WebViewClient and the chrome client share
 * two error flags: each page start clears them, the error callbacks and an "error" title set them,
 * and page finish reads them to choose between the network-state view and the page itself.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.ProgressButton;
import com.gardavio.eng100.base.view.ProgressWebView;
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry;
import com.gardavio.eng100.ixritix.pro.question.QuestionRealModelActivity;
import com.wh.eng100.teacher.hw.R;

import app.config.AppDirectories;
import app.util.NetworkUtils;
import app.util.ToastUtil;

@Route(path = "/homework/review")
public class HomeworkReviewActivity extends BaseActivity {

    /**
     * Route-injected fields keep these defaults (empty strings, or 1 for the ints) until injection
     * in initContent runs.
     */
    @Autowired
    public String bookCode = "";
    @Autowired
    public String bookTitle = "";
    @Autowired
    public String titleText = "";
    @Autowired
    public String titleAudio = "";
    @Autowired
    public String bookType = "";
    @Autowired
    public String questionType = "";
    @Autowired
    public String qCode = "";
    /**
     * The extra key "workID" differs in case from the field; onClick forwards the value under that
     * same key.
     */
    @Autowired(name = "workID")
    public String workId = "";
    @Autowired
    public String workType = "";
    @Autowired
    public String status = "";
    @Autowired
    public int answerType = 1;
    @Autowired
    public int modelType = 1;
    @Autowired
    public String version = "";
    /**
     * qpCode and qpTitle, not qCode and titleText, are what the toolbar shows and what onClick
     * forwards as the question code and title.
     */
    @Autowired(name = "qPCode")
    public String qpCode = "";
    @Autowired(name = "qPTitle")
    public String qpTitle = "";
    @Autowired
    public String userRanking = "";

    /**
     * Passed unchanged to loadUrl at the end of initWebView.
     */
    @Autowired
    public String reviewUrl = "";

    private ConstraintLayout toolbarLayout;
    private TextView toolbarTitle;
    private ConstraintLayout backButtonLayout;
    private ProgressWebView reviewWebView;
    private ProgressButton actionButton;


    private NetWorkLayout netWorkLayout;
    /**
     * Written by the WebView callbacks and read in onPageFinished.
     */
    public boolean hasResourceError = false;
    public boolean hasPageError = false;

    @Override
    public int getLayoutId() {
        return R.layout.controller_homework_question_review;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // After the base setup, passes the toolbar's view id to the status bar config inherited
        // from BaseActivity.
        statusBarConfig.titleBar(R.id.toolbar).init();
    }


    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        reviewWebView = findViewById(R.id.reviewQuestionWebView);
        actionButton = findViewById(R.id.actionBtn);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        // Both clicks are routed to this activity's onClick, which tells them apart by view id.
        backButtonLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);

    }

    @Override
    public void initContent() {
        // Must come first: before it, every route field still holds its default, so the title,
        // button and URL would use those.
        ARouter.getInstance().inject(this);

        toolbarTitle.setText(qpTitle);

        // Only the REVIEW answer type hides the action button; any other value shows it.
        if (answerType == AnswerTypeEntry.REVIEW.getType()) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }


        // Runs last so that loadUrl sees the injected reviewUrl.
        initWebView();

    }

    private void initWebView() {
        reviewWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        reviewWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        reviewWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

        WebSettings webSettings = reviewWebView.getSettings();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        //硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reviewWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        //弹窗问题
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置字符编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置缩放控件
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        // This call is superseded by the later setUseWideViewPort(true); the last call is the one
        // in effect.
        webSettings.setUseWideViewPort(false);//设置是否使用WebView推荐的窗口，默认为false。即是否支持HTML的“viewport”标签或者使用wide viewport
        webSettings.setTextZoom(100);//文字缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//缩放至屏幕的大小

        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        //其他细节操作
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        //设置Application caches缓存目录
        String appCacheDir = AppDirectories.EXTERNAL_CACHE_PATH;
        // The database and app cache paths both point at the same external cache directory.
        webSettings.setDatabasePath(appCacheDir);
        webSettings.setAppCachePath(appCacheDir);
        //开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        //开启application Cache功能
        webSettings.setAppCacheEnabled(true);

        //设置支持文件访问
        webSettings.setAllowFileAccess(true);

        reviewWebView.setDrawingCacheEnabled(true);


        // The cache mode is fixed once, at setup: online it follows cache-control headers; offline
        // it serves cached copies even when stale and only then tries the network.
        if (NetworkUtils.isNetworkAvailable()) {
            //根据cache-control获取数据
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //加载本地缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }


        reviewWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Resetting here keeps errors from a previous load from affecting this load's
                // finish check.
                hasResourceError = false;
                hasPageError = false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // The error view appears only when both flags are set, and only the legacy
                // onReceivedError sets both. The newer resource callback and an "error" title set
                // just hasResourceError, so on their own the page stays visible. The flags are
                // cleared when each page load starts.
                if (hasResourceError && hasPageError) {
                    //服务器加载失败或出现404错误等问题
                    ToastUtil.showToast("网页加载失败!");
                    // Connectivity is checked again at finish time to pick the error state: a
                    // reachable network that failed gives NET_ERROR, no network gives NET_NULL.
                    if (NetworkUtils.isNetworkAvailable()) {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
                    } else {
                        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    }
                    // INVISIBLE rather than GONE keeps the WebView's layout space; the else branch
                    // restores it only when it was hidden this way.
                    reviewWebView.setVisibility(View.INVISIBLE);


                } else {
                    //正常显示结果
                    netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
                    if (reviewWebView.getVisibility() == View.INVISIBLE) {
                        reviewWebView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // The super call matters: the framework's default forwards main-frame errors to
                // the legacy overload below, which sets both flags.
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // This overload also fires for subresources such as images, so it marks only the
                // resource flag and calls registerNetReceiver from the base class.
                hasResourceError = true;
                registerNetReceiver();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                hasResourceError = true;
                hasPageError = true;
            }
        });

        reviewWebView.setWebkitChromeClient(new ProgressWebView.WebkitChromeClient() {

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // Null or empty titles are skipped; the check ignores case, so a title like "404
                // Error" becomes "404 error", matches, and sets only the resource flag.
                if (!TextUtils.isEmpty(s)) {
                    String titleToCheck = s.toLowerCase();
                    if (titleToCheck.contains("error")) {
                        hasResourceError = true;
                    }
                }
            }

        });

        reviewWebView.loadUrl(reviewUrl);

    }


    @Override
    public void initPresenters() {

    }


    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void onClick(View view) {

        // The base handler runs first, before this class dispatches on the clicked view's id.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.actionBtn) {
            // Work types "1" and "2" open an answering screen picked by version; with any version
            // other than "1" or "2" no screen opens, yet the transition and finish below still
            // run.
            if ("1".equals(workType) || "2".equals(workType)) {

                if ("1".equals(version)) {
                    // Explicit intent with capitalised extra keys, unlike the lower-case ARouter
                    // keys in the other branches.
                    Intent intent = new Intent(activity, QuestionRealModelActivity.class);
                    intent.putExtra("BookCode", bookCode);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("TitleText", qpTitle);
                    intent.putExtra("TitleAudio", titleAudio);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("QCode", qpCode);
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("WorkType", workType);
                    // answerType goes out as text, so 1 becomes "1"; ModelType is always 5 and
                    // CurrentAnswerType always "2" here.
                    intent.putExtra("AnswerType", answerType + "");
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("CurrentAnswerType", "2");
                    intent.putExtra("Version", version);
                    startActivity(intent);
                } else if ("2".equals(version)) {
                    ARouter.getInstance().build("/question/answer")
                            .withString("bookCode", bookCode)
                            .withInt("bookType", Integer.valueOf(bookType))
                            .withInt("answerType", answerType)
                            .withString("qPCode", qpCode)
                            .withString("qPTitle", qpTitle)
                            .withString("version", version)
                            .withString("workID", workId)
                            .withString("workType", workType)
                            .navigation();
                }

                //实现切换模式的动画
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // Finishing removes the review page from the back stack once the answer screen has
                // been requested.
                finish();
            } else if ("11".equals(workType) || "12".equals(workType) || "13".equals(workType) || "14".equals(workType)) {
                ARouter.getInstance().build("/fullmarks/answer")
                        .withString("bookCode", bookCode)
                        .withString("bookTitle", bookTitle)
                        .withString("qPCode", qpCode)
                        .withString("qPTitle", qpTitle)
                        .withString("questionType", questionType)
                        .withString("workID", workId)
                        .withString("workType", workType)
                        .withInt("answerType", answerType)
                        .navigation();
                //实现切换模式的动画
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // Same fade transition and finish as the branch above, so back from the answer
                // screen skips this page.
                finish();
            }
        }
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

}
