/*
 * Shows a question set's review page in a WebView, with a button that opens the answer screen for
 * the same set and closes this one. The annotated fields are route arguments, which the injector
 * in the companion file copies from the intent. initData wires up the toolbar, the action button
 * and the NetWorkLayout retry handler, then configures the WebView. onRequestFinished loads
 * reviewUrl directly when it is an http(s) address; otherwise it asks the presenter, which answers
 * through showReviewUrl or onResult(errorMessage). Both web clients write the shared loadFailed
 * and pageError flags, and onPageFinished reads them to choose the normal, error or no-network
 * state.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.ProgressButton
import com.gardavio.eng100.base.view.ProgressWebView
import com.wh.listen.fullmarks.presenter.FullMarksParseJsonPresenter
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseController
import app.config.AppDirectories
import app.exam.model.QuestionExecuteOrder
import app.exam.model.QuestionPagerModel
import app.quiz.callback.ReviewView
import app.util2.setOnClick
import app.util.NetworkUtils
import app.util.ToastUtil
import java.util.Locale

@Route(path = "/fullmarks/questionreview")
class FullMarksQuestionReviewController : BaseController() , ReviewView<QuestionPagerModel> {

    /**
     * Created in initPresenters and attached with this controller as its view, so its results come
     * back through showReviewUrl and onResult.
     */
    private var presenter: FullMarksParseJsonPresenter? = null

    /**
     * Set by either onReceivedError overload or by a page title containing "error"; pageError is
     * set only by the (errorCode, description) overload. onPageStarted clears both, and
     * onPageFinished shows the failure state only when both are true.
     */
    private var loadFailed : Boolean = false
    private var pageError : Boolean = false

    @JvmField
    @Autowired
    var currentPager: Int = 0

    @JvmField
    @Autowired
    var isTestReview: Boolean = false

    @JvmField
    @Autowired
    var actionType : Int = 0

    @JvmField
    @Autowired
    var isPromptQuestion: Boolean = false

    @JvmField
    @Autowired
    var bookCode: String? = ""

    @JvmField
    @Autowired
    var bookTitle: String? = ""

    /**
     * Not autowired, so the injector never changes it and it keeps this default.
     */
    var bookCateType: Int = BookCateEntry.listening_question.type

    @JvmField
    @Autowired
    var bookType: Int = BookTypeEntry.model_test.type

    @JvmField
    @Autowired
    var answerType: Int = AnswerTypeEntry.PRACTICE.type

    @JvmField
    @Autowired
    var answerCode: String? = ""

    @JvmField
    @Autowired
    var resultData: String? = ""

    @JvmField
    @Autowired
    var qPCode: String? = ""

    @JvmField
    @Autowired
    var qPTitle: String? = ""

    /**
     * The injector replaces this default with "" when the intent has no "version" extra.
     */
    @JvmField
    @Autowired
    var version: String = "1"

    /**
     * When empty or not http/https, onRequestFinished fetches a URL from the presenter;
     * showReviewUrl stores the fetched URL here, so a later retry loads it directly.
     */
    @JvmField
    @Autowired
    var reviewUrl: String = ""

    @JvmField
    @Autowired
    var workID: String = ""

    @JvmField
    @Autowired
    var workType: String = ""

    /**
     * navigateToAnswer unwraps cell, partID, partSign and level with !!, so these must not be null
     * when the button is tapped.
     */
    @JvmField
    @Autowired
    var cell: Int? = 0 // 页集id

    @JvmField
    @Autowired
    var partID: Int? = 0 // 部分id

    @JvmField
    @Autowired
    var partSign: Int? = 1 // 部分标识

    // 获取分类信息
    @JvmField
    @Autowired
    var specialID: String? = ""

    @JvmField
    @Autowired
    var specialTitle: String? = ""

    @JvmField
    @Autowired
    var level: Int? = 0

    @JvmField
    @Autowired
    var levelName: String? = ""

    @JvmField
    @Autowired
    var questionType: String? = ""

    @JvmField
    @Autowired
    var typeName: String? = ""


    override fun initPresenters() {
        presenter = FullMarksParseJsonPresenter(activity)
        // The class name serves as the presenter's token.
        presenter?.setToken(this::class.java.name)
        attachPresenter(presenter,this)
    }

    override fun getLayoutId(): Int {
        return  R.layout.controller_full_marks_question_review
    }

    /**
     * Besides the toast, this switches the layout to NET_ERROR, so a tap on it re-runs
     * onRequestFinished.
     */
    override fun showMessage(msg: String) {
        ToastUtil.showToast(msg)
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_ERROR
    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.apply {
            init()
        }
        val toolbar = findViewById<View>(R.id.toolbar)
        val toolbar_title = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        val toolbar_cons_toolbar_Back = toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)

        toolbar_cons_toolbar_Back?.let {
            it.setOnClick{
                onBackPressed()
            }
        }

        toolbar_title?.text = qPTitle

        val actionBtn = findViewById<ProgressButton>(R.id.actionBtn)
         actionBtn?.apply {

             this.setOnClick{
                 navigateToAnswer()
             }
         }

        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        // A tap in NET_NULL opens the wireless settings screen, and a tap in NET_ERROR retries the
        // load. Taps in any other state do nothing.
        netWorkLayout.setOnNetWorkClickListener(object :NetWorkLayout.NetWorkClickListener{
            override fun onNetWorkClick(v: View, currentState: NetWorkLayout.NetState) {
                if(currentState == NetWorkLayout.NetState.NET_NULL){
                    startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }else if (currentState == NetWorkLayout.NetState.NET_ERROR){
                    onRequestFinished()
                }
            }

        })

        // The WebView is configured last, after the toolbar, button and retry handler are wired.
        initWebView()
    }

    /**
     * 跳转到答题页面并关闭当前页面
     */
    private fun navigateToAnswer() {
        if (("1"==workType) || ("2"==workType)){
            if("1"==version){
            }else if("2"==version){
            }
        }
        // Forwards the current route values to the answer route. levelName, questionType and
        // typeName are unwrapped with !!, so a null value for any of them throws here instead of
        // navigating.
        ARouter.getInstance().build("/fullmarks/answer")
            .withString("bookCode",bookCode)
            .withString("bookTitle",bookTitle)
            .withInt("partSign",partSign!!)
            .withString("qPCode",qPCode)
            .withString("qPTitle",qPTitle)
            .withInt("partID",partID!!)
            .withInt("partSign",partSign!!)
            .withInt("answerType",answerType)
            .withString("specialID",specialID)
            .withString("specialTitle",specialTitle)
            .withInt("level",level!!)
            .withString("levelName",levelName!!)
            .withString("questionType",questionType!!)
            .withString("typeName",typeName!!)
            .withString("questionType",questionType)
            .withString("workID",workID)
            .withInt("cell",cell!!)
            .withString("workType",workType)
            .navigation()
        // Closing after navigation means Back on the answer screen does not return to this review.
        finish()
    }

    override fun onRequestFinished() {
        if(reviewUrl.isNullOrEmpty() || !isWebUrl(reviewUrl)){
            presenter?.getQuestionReviewUrl(userId,bookCode,qPCode,userToken)
        }else {
            val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
            netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
            reviewQuestionWebView.loadUrl(reviewUrl)
        }
    }



    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme?.lowercase(Locale.ROOT)
        return scheme == "http" || scheme == "https"
    }

    /**
     * Error path of the presenter's URL request: the toast is followed by NET_ERROR, so the user
     * can retry.
     */
    override fun onResult(errorMessage: String?) {
        ToastUtil.showToast(errorMessage)
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_ERROR
    }

    override fun showReviewUrl(reviewUrl: String) {
        // Storing the URL lets a retry from NET_ERROR skip the presenter.
        this.reviewUrl = reviewUrl
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
        reviewQuestionWebView.loadUrl(reviewUrl)
    }

    /**
     * Question pager results are not used on this screen.
     */
    override fun onResult(t: QuestionPagerModel) {

    }

    /**
     * 初始化webview
     */
    private fun initWebView() {
        reviewQuestionWebView.isHorizontalScrollBarEnabled = false // 禁用水平滚动条
        reviewQuestionWebView.isVerticalScrollBarEnabled = false //禁用垂直滚动条
        reviewQuestionWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET // 滚动条在WebView内侧显示

        val settings = reviewQuestionWebView.settings
        //webview从5.0开始默认不允许混合模式,使用兼容模式,https中不加载http脚本等主动内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reviewQuestionWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        // 允许js自动打开窗口
        settings.javaScriptCanOpenWindowsAutomatically = true
        //设置字符编码
        settings.defaultTextEncodingName = "utf-8"

        settings.displayZoomControls = false//隐藏原生的缩放控件
        //是否支持变焦
        settings.setSupportZoom(true)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.useWideViewPort = false
        //屏幕自适应网页,如果网页宽度超过屏幕显示范围，将根据屏幕自动调整比例
        settings.loadWithOverviewMode = true
        //启用js
        settings.javaScriptEnabled = true

        settings.blockNetworkImage = false

        settings.loadWithOverviewMode = true

        settings.textZoom = 100

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // 支持插件
        settings.setPluginState(WebSettings.PluginState.ON)

        settings.databasePath = AppDirectories.EXTERNAL_CACHE_PATH //设置数据库缓存路径
        settings.setAppCachePath(AppDirectories.EXTERNAL_CACHE_PATH) // 设置Application Cache路径
        settings.domStorageEnabled = true // 开启 DOM storage API 功能

        settings.setAppCacheEnabled(true)//开启缓存功能

        //设置可以访问文件
        settings.allowFileAccess = true
        reviewQuestionWebView.setDrawingCacheEnabled(true)
        // The cache mode is chosen once, at setup. Offline, cached pages are used first; online,
        // HTTP cache headers decide.
        if (NetworkUtils.isNetworkAvailable()) {
            settings.cacheMode = WebSettings.LOAD_DEFAULT//根据cache-control决定是否从网络上取数据。
        } else {
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK//优先使用本地缓存
        }


        // Clears any failure flags left from an earlier setup before the new clients can report.
        loadFailed = false
        pageError = false
        reviewQuestionWebView.webViewClient = object : WebViewClient(){
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                loadFailed = false
                pageError = false
            }
            // The (errorCode, description) overload sets both flags, which is enough for
            // onPageFinished to show the failure state.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                loadFailed = true
                pageError = true
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

            // This overload sets only loadFailed, so on its own it does not hide the page in
            // onPageFinished.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                loadFailed = true
                registerNetReceiver()
            }
            // Example: a failed main load (loadFailed and pageError both true) while online gives
            // NET_ERROR and hides the WebView. A later successful load restores NET_NORMAL and
            // shows it again.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if(loadFailed && pageError) {
                    ToastUtil.showToast("网页加载失败!")
                    if(NetworkUtils.isNetworkAvailable())
                        netWorkLayout.currentState = NetWorkLayout.NetState.NET_ERROR
                    else
                        netWorkLayout.currentState = NetWorkLayout.NetState.NET_NULL
                    reviewQuestionWebView.visibility = View.INVISIBLE
                }else {
                    netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
                    if (reviewQuestionWebView.visibility== View.INVISIBLE)
                        reviewQuestionWebView.visibility = View.VISIBLE
                }
            }
        }

        // A title such as "Error 404" lowercases to contain "error" and sets loadFailed. It
        // changes the outcome only if pageError is also set.
        reviewQuestionWebView.setWebkitChromeClient(object : ProgressWebView.WebkitChromeClient(){
            override fun onReceivedTitle(view: WebView, title: String) {
                if(!TextUtils.isEmpty(title)){
                    val ignoreCase = title.lowercase(Locale.getDefault()).contains("error")
                    if(ignoreCase){
                        loadFailed = true
                    }

                }
            }
        })
    }

    override fun showExecuteItems(executeList: List<QuestionExecuteOrder>) {

    }

    /**
     * Back first steps through the WebView's own history; only at its first page does it leave the
     * screen.
     */
    override fun onBackPressed() {
        if (reviewQuestionWebView.canGoBack()) {
            reviewQuestionWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 销毁 webView
     */
    private fun destroyWebView() {
        // The view is removed from its parent before it is stopped and destroyed, and JavaScript
        // is turned off first.
        reviewQuestionWebView.let {
            val viewGroup = it.parent
            viewGroup?.let { parentView -> (parentView as ViewGroup).removeView(it) }
            if (it !=null) {
                it.stopLoading()
                it.settings.javaScriptEnabled = false
                it.clearHistory()
                it.clearView()
                it.removeAllViews()
                it.destroy()
            }
        }
    }


    /**
     * The WebView is torn down before the base controller's own destroy runs.
     */
    override fun onDestroy() {
        destroyWebView()
        super.onDestroy()
    }

    /**
     * Passing the pause on lets the WebView suspend its work while the screen is in the
     * background; onResume restarts it.
     */
    override fun onPause() {
        super.onPause()
        if (reviewQuestionWebView !=null) {
            reviewQuestionWebView.onPause()
        }
    }
    override fun onResume() {
        super.onResume()
        if (reviewQuestionWebView !=null) {
            reviewQuestionWebView.onResume()
        }
    }
}

// Views of controller_full_marks_question_review (looked up by id).
private val FullMarksQuestionReviewController.reviewQuestionWebView: ProgressWebView get() = findViewById(R.id.reviewQuestionWebView)
/**
 * Both accessors call findViewById on every read, so each use gets the view currently in the
 * layout rather than a held reference.
 */
private val FullMarksQuestionReviewController.netWorkLayout: NetWorkLayout get() = findViewById(R.id.netWorkLayout)
