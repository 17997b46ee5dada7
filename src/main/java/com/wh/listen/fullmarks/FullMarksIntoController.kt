/*
 * Screen that shows a book's intro web page with preview and purchase buttons. The three book
 * fields come from intent extras through the generated syringe. initData sets up the toolbar, pay
 * button and web view, then observes the course LiveData in CourseViewModel, and each new course
 * redraws both buttons. Course data arrives from FullMarksPresenter in showCourse, and
 * PayPresenter's pay info opens PayOrderActivity. Sticky EventBus events after payment set isPay
 * on the held course and post it again, so the observer switches the screen to practice mode,
 * while the submitting flag blocks duplicate pay requests in between.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.bean.PayInfo
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.ixritix.bean.EventBusPay
import com.gardavio.eng100.ixritix.pro.sample.PayOrderActivity
import com.wh.listen.fullmarks.data.CourseInfo
import com.wh.listen.fullmarks.data.PartInfo
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.SpecialData
import com.wh.listen.fullmarks.presenter.FullMarksPresenter
import com.wh.tlbfb.qv.ui.base.BaseController

import app.listen.view.CourseView
import app.listen.viewmodel2.CourseViewModel
import app.mvp.view.PayView
import app.practice.presenter.PayPresenter
import app.config.AppDirectories
import app.util.AppUtils
import app.util.NetworkUtils
import app.util.NumberFormatter
import app.util.ToastUtil
import app.util2.setOnClickAction
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.Observer

import kotlin.jvm.JvmField
import kotlin.jvm.internal.Ref


import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

@Route(path = "/fullmarks/into")
class FullMarksIntoController : BaseController(), CourseView, PayView {

    private var titleView: TextView? = null
    private var backLayout: ConstraintLayout? = null
    private var backImage: AppCompatImageView? = null
    private var rightLayout: ConstraintLayout? = null
    private var toolbarLine: View? = null
    /**
     * Loads course info; its results come back through showCourse or onResult.
     */
    private var presenter: FullMarksPresenter? = null
    /**
     * Fetches pay info for the pay button; answers arrive in showPayInfo, showOrderResult,
     * showOrderError or showPayFailure.
     */
    private var payPresenter: PayPresenter? = null
    /**
     * Holder of the current course, read by the pay click, showPayInfo, markCoursePaid and the
     * CourseInfo event handler.
     */
    private var viewModel: CourseViewModel? = null

    /**
     * Set when a pay request starts and cleared by showOrderResult, showOrderError, showPayFailure
     * or any EventBusPay event. showPayInfo leaves it set, so a second tap does nothing until one
     * of those runs.
     */
    private var submitting = false
    @JvmField
    @Autowired
    var bookCode: String? = ""
    @JvmField
    @Autowired
    var bookName: String? = ""
    @JvmField
    @Autowired
    var bookUrl: String? = ""
    /**
     * Both presenters attach to this controller as their view, and the pay presenter gets its
     * token before it is attached.
     */
    override fun initPresenters() {
        presenter = FullMarksPresenter(mContext)
        attachPresenter(presenter, this)

        payPresenter = PayPresenter(mContext)
        payPresenter?.setToken(FullMarksIntoController::class.java.name)
        attachPresenter(payPresenter, this)
    }

    /**
     * Only releases the submitting guard; code and msg are not used.
     */
    override fun showOrderResult(code: String?, msg: String?) {
        submitting = false
    }

    /**
     * Shows the loader before reloading course info for bookCode; showCourse or onResult
     * dismisses it.
     */
    override fun onRequestFinished() {
        showLoadingDialog()
        presenter?.loadCourseInfo(userId, userToken, bookCode, "4")
    }

    /**
     * Releases the guard so the user can retry after the error toast.
     */
    override fun showOrderError(msg: String?) {
        submitting = false
        ToastUtil.showToast(msg)
    }

    /**
     * The pay listener reads the course when tapped, not when installed, so it sees whatever the
     * observer registered below has most recently received.
     */
    override fun initData() {
        statusBar?.titleBar(toolbar)?.init()

        backImage = findViewById(R.id.toolbarImageBack)
        toolbarLine = findViewById(R.id.view_toolbar_line)
        titleView = toolbar?.findViewById(R.id.toolbarTitle)
        backLayout = toolbar?.findViewById(R.id.cons_toolbar_Back)
        rightLayout = findViewById(R.id.cons_toolbar_Right)
       
        // The toolbar keeps only the back area; the right area and the divider line are hidden.
        rightLayout?.visibility = View.GONE
        backLayout?.visibility = View.VISIBLE
        toolbarLine?.visibility = View.GONE
        backLayout?.setOnClickAction { onBackPressed() }

        titleView?.text = bookName

        // The pay button stays blank until the first course reaches the observer.
        btnPay?.text = ""
        btnPay.setOnClickAction {
            //判断是否购买过此专辑
            val course = viewModel?.course?.getValue()
            // An isPay of "1" opens the practice screen instead of paying, with spaces stripped
            // from the title, e.g. "Book One" becomes "BookOne". While no course has loaded,
            // course is null and the tap falls through to a pay request.
            if (course != null && course.isPay == "1") {
                ARouter.getInstance()
                    .build("/fullmarks/main")
                    .withString("bookCode", course.bookCode)
                    .withString("bookTitle", course.bookName?.replace(" ", ""))
                    .withString("bookPicture", course.picture)
                    .withString("isPay", course.isPay)
                    .navigation()
                return@setOnClickAction
            }
            // Ignores taps while a pay request is pending.
            if (submitting) return@setOnClickAction
            submitting = true
            payPresenter?.requestPayInfo(userId, bookCode, userToken)
        }

        // The web view must be configured before the first load.
        initWebView()
        // Throws NullPointerException when the bookUrl extra was absent.
        fullMarksWebView.loadUrl(bookUrl!!)

        // ViewModelProviders.of(this) returns the same instance for this owner on every call, so
        // the later re-fetches share this course LiveData.
        viewModel = ViewModelProviders.of(this).get(CourseViewModel::class.java)
        // Runs on every setValue of the course while the screen is active, including the re-posts
        // after payment. Each run reinstalls the preview click so it carries the latest course.
        viewModel?.course?.observe(this, object : Observer<CourseInfo> {
            override fun onChanged(course: CourseInfo) {
                //设置预览
                btnPreview.setOnClickAction {
                    ARouter.getInstance().build("/fullmarks/main")
                        .withString("bookCode", course.bookCode)
                        .withString("bookTitle", course.bookName?.replace(" ", ""))
                        .withString("bookPicture", course.picture)
                        .withString("isPay", course.isPay)
                        .navigation()
                }
                // A paid course hides preview and turns the pay button into the practice entry
                // that the pay click handles.
                if (course.isPay == "1") {
                    btnPreview?.visibility = View.GONE
                    btnPay?.visibility = View.VISIBLE
                    btnPay?.text = "去练习"
                } else {
                    btnPreview?.visibility = View.VISIBLE
                    btnPay?.visibility = View.VISIBLE
                    btnPreview?.text = "预览"
                    // The span covers only the price part. For example, a formatted price of 6
                    // characters gets the x17 size on indices 0 to 5, and the two spaces and buy
                    // label keep the button's own size.
                    val price = "¥ ${NumberFormatter.formatDecimalString(course.soldPrice)}"
                    val text = "$price  立即购买"
                    val builder = SpannableStringBuilder(text)

                    // A false second argument means the size is in pixels, not dips.
                    val sizeSpan = AbsoluteSizeSpan(AppUtils.getDimensionPixelSize(R.dimen.x17), false)
                    builder.setSpan(sizeSpan, 0, price.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    btnPay?.text = builder
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_full_marks_into
    }

    /**
     * Builds the order screen from the held course plus payInfo. A null course gives null book
     * extras, and a null payInfo throws at the !!.
     */
    override fun showPayInfo(payInfo: PayInfo?) {
        val course = viewModel?.course?.getValue()
        val intent = Intent(mContext, PayOrderActivity::class.java)
        intent.putExtra("BookCode", course?.bookCode)
        intent.putExtra("BookTitle", course?.bookName)
        intent.putExtra("BookImage", course?.picture)
        intent.putExtra("PayPrice", payInfo!!.payPrice)
        intent.putExtra("Price", payInfo.price)
        intent.putExtra("UserCouponID", payInfo.userCouponID)
        intent.putExtra("DiscountPrice", payInfo.discountPrice)
        intent.putExtra("CouponValue", payInfo.couponValue)
        intent.putExtra("CouponID", payInfo.couponID)
        intent.putExtra("UserBalance", payInfo.userBalance)
        startActivity(intent)
    }

    /**
     * Pairs with showLoadingDialog in onRequestFinished.
     */
    override fun showCourse(courseInfo: CourseInfo) {
        dismissLoading()
        // setValue notifies active observers at once on the main thread, which redraws the buttons
        // for this course.
        viewModel?.course?.setValue(courseInfo)
    }

    /**
     * Failure path of the course load: closes the loader opened in onRequestFinished and shows the
     * message.
     */
    override fun onResult(errorMessage: String?) {
        dismissLoading()
        ToastUtil.showToast(errorMessage)
    }

    
    /**
     * Sets display, zoom, storage and cache options, then installs clients that decide after each
     * page load whether to show the page or the network error state.
     */
    fun initWebView() {
        // A color of 0 is fully transparent.
        fullMarksWebView.setBackgroundColor(0) // 设置背景色
        fullMarksWebView.isHorizontalScrollBarEnabled = false // 水平不显示小断码
        fullMarksWebView.isVerticalScrollBarEnabled = false // 垂直不显示小断码
        fullMarksWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
        val webSettings = fullMarksWebView.settings
        // mixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fullMarksWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        webSettings.javaScriptCanOpenWindowsAutomatically = true // 让JavaScript自动打开窗口
        webSettings.defaultTextEncodingName = "utf-8" // 设置编码
        webSettings.setDisplayZoomControls(false) // 不显示webView缩放按钮
        webSettings.setSupportZoom(true) // 支持缩放
        webSettings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN // 支持内容重新布局,设置网页布局类型
        webSettings.useWideViewPort = true // 设置网页自适应
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        webSettings.blockNetworkImage = false// 是否显示网络图像
        webSettings.loadWithOverviewMode = true
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.setPluginState(WebSettings.PluginState.ON) //支持插件
        // The database and app cache both live under the external cache path.
        val dir = AppDirectories.EXTERNAL_CACHE_PATH
        webSettings.databasePath = dir
        webSettings.setAppCachePath(dir) //设置  Application Caches 缓存目录
        webSettings.domStorageEnabled = true  // 开启 DOM storage API 功能
        webSettings.setAppCacheEnabled(true) //是否使用缓存
        webSettings.allowFileAccess = false // 是否允许访问文件
        fullMarksWebView.isDrawingCacheEnabled = true
        // The cache mode is chosen once at setup, online LOAD_DEFAULT or offline
        // LOAD_CACHE_ELSE_NETWORK, and is not updated when connectivity changes later.
        if (NetworkUtils.isNetworkAvailable()) {
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }

        // BooleanRef lets the anonymous clients share mutable flags. errorFlag is set by either
        // error callback or an "error" title. errorCodeFlag is set only by the int-code callback.
        // Both are reset to false when each page load starts.
        val errorFlag = Ref.BooleanRef()
        errorFlag.element = false
        val errorCodeFlag = Ref.BooleanRef()
        errorCodeFlag.element = false
        fullMarksWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                errorFlag.element = false
                errorCodeFlag.element = false
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // A failure is shown only when both flags are set, which only the int-code
                // onReceivedError does. For example, a title of "Server Error" sets only
                // errorFlag, so the page still counts as loaded.
                if (errorFlag.element && errorCodeFlag.element) {
                    ToastUtil.showToast("网页加载失败!")
                    // Connectivity at finish time picks the error state: NET_ERROR if online,
                    // NET_NULL if offline.
                    if (NetworkUtils.isNetworkAvailable()) {
                        netWorkLayout.currentState = NetWorkLayout.NetState.NET_ERROR
                    } else {
                        netWorkLayout.currentState = NetWorkLayout.NetState.NET_NULL
                    }
                    // The success branch restores visibility only from INVISIBLE.
                    fullMarksWebView.visibility = View.INVISIBLE
                } else {
                    netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
                    if (fullMarksWebView.visibility == View.INVISIBLE) {
                        fullMarksWebView.visibility = View.VISIBLE
                    }
                    // Pairs with registerNetReceiver in the request-based onReceivedError.
                    unregisterNetReceiver()
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // The framework's default here forwards main-frame errors to the int-code
                // overload, so only a main-frame failure also sets errorCodeFlag, while a failed
                // subresource sets just errorFlag.
                super.onReceivedError(view, request, error)
                errorFlag.element = true
                // Registers the network receiver, which a later successful load unregisters.
                registerNetReceiver()
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Setting both flags here is what makes onPageFinished show the failure state.
                errorFlag.element = true
                errorCodeFlag.element = true
            }
        }
        fullMarksWebView.webChromeClient =
            object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // The check is case-insensitive. A title such as "Server Error" lowercases to
                    // "server error" and sets errorFlag, which alone does not trigger the failure
                    // branch.
                    if (!TextUtils.isEmpty(title)) {
                        val errInfo = title?.lowercase()
                        if (errInfo != null) {
                            if (errInfo.contains("error")) {
                                errorFlag.element = true
                            }
                        }
                    }
                }
            }
    }

    /**
     * Sets isPay on the held course object itself and posts the same reference back, which still
     * notifies observers so the buttons switch to practice. With no course loaded, it posts null.
     */
    fun markCoursePaid() {
        viewModel = ViewModelProviders.of(this).get(CourseViewModel::class.java)
        val course = viewModel?.course?.getValue()
        if (course != null) {
            course.isPay = "1"
        }
        viewModel?.course?.setValue(course)
    }

    override fun showPayFailure(msg: String?) {
        submitting = false
        ToastUtil.showToast(msg)
    }

    /**
     * Back steps through web history first and leaves the screen only when the web view has none.
     */
    override fun onBackPressed() {
        if (fullMarksWebView.canGoBack()) {
            fullMarksWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The web view is detached from its parent before being stopped, cleared and destroyed,
        // and super.onDestroy runs last.
        val webView = fullMarksWebView
        val parent = webView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(webView)
        }
        webView?.let {
            it.stopLoading()
            it.settings.javaScriptEnabled = false
            it.clearHistory()
            it.clearView()
            it.removeAllViews()
            it.destroy()
        }
        super.onDestroy()
    }

    /**
     * A sticky event posted before registration is still delivered here, and removing it stops it
     * from being delivered again. Only isPay is copied onto the held course, and a null isPay
     * throws at the !!.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBusPay(course: CourseInfo) {
        EventBus.getDefault().removeStickyEvent(course)
        viewModel = ViewModelProviders.of(this@FullMarksIntoController).get(CourseViewModel::class.java)
        val course1 = viewModel?.course?.getValue()
        if (course1 != null) {
            course1.isPay = course.isPay!!
        }
        viewModel?.course?.setValue(course1)
    }

    override fun onPause() {
        super.onPause()
        fullMarksWebView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        fullMarksWebView?.onResume()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoading()
    }

    /**
     * Any pay outcome releases the guard, and only type 0 marks the course as paid.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventBusPay(eventBusPay: EventBusPay) {
        EventBus.getDefault().removeStickyEvent(eventBusPay)
        val type = eventBusPay.type
        submitting = false
        if (type == 0) {
            markCoursePaid()
        }
    }

    /**
     * The remaining CourseView callbacks do nothing on this screen.
     */
    override fun showSpecialMap(specialMap: Map<String, List<QuestionData>>?) {}

    override fun showParts(partInfoList: List<PartInfo>) {}

    override fun showSpecials(specialList: List<SpecialData>?) {}

    override fun showSpecialDetail(
        pos: Int?,
        specialID: String?,
        specialTitle: String?,
        specialList: List<QuestionData>?
    ) {}

    override fun showRetryView() {}

    override fun selectTab(tabCell: Int) {}

    override fun showSpecialGroups(specialMap: Map<String, List<SpecialData>>?) {}

    override fun showSpecialQuestions(specialList: List<QuestionData>?) {}

}

// Views of controller_full_marks_into (looked up by id).
private val FullMarksIntoController.btnPay: android.widget.Button get() = findViewById(R.id.btnPay)
/**
 * Each access runs findViewById again and caches nothing, so these work only after the layout from
 * getLayoutId is set.
 */
private val FullMarksIntoController.btnPreview: android.widget.Button get() = findViewById(R.id.btnPreview)
private val FullMarksIntoController.fullMarksWebView: android.webkit.WebView get() = findViewById(R.id.fullMarksWebView)
private val FullMarksIntoController.netWorkLayout: com.gardavio.eng100.base.view.NetWorkLayout get() = findViewById(R.id.netWorkLayout)
private val FullMarksIntoController.toolbar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.toolbar)
