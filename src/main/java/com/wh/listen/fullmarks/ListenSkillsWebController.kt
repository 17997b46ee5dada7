/*
 * Shows a routed web page in a styled WebView and swaps it for a network-state layout when the
 * page fails to load. specialTitle fills the toolbar, title fills the round label, and loadUrl is
 * the page that initWebView opens. initWebView configures the settings and cache mode. It then
 * wires a WebViewClient and an ErrorTitleChromeClient around two shared Ref.BooleanRef flags:
 * onPageStarted clears them, the error callbacks set them, and onPageFinished reads both to choose
 * the failed or normal state. Back presses walk the web history first, and the lifecycle methods
 * pass pause, resume and teardown on to the WebView.
 */
package com.wh.listen.fullmarks

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.ui.BaseWebView
import com.gardavio.eng100.base.view.NetWorkLayout
import com.wh.tlbfb.qv.ui.base.BaseController
import app.util.ToastUtil
import app.util.NetworkUtils
import app.config.AppDirectories
import app.util2.setOnClickAction
import kotlin.jvm.internal.Ref

@Route(path = "/fullmarks/killsweb")
class ListenSkillsWebController : BaseController() {

    /**
     * Filled by the generated syringe from the intent extra of the same name, or "" when that
     * extra is absent; the same holds for specialTitle and title.
     */
    @Autowired(name = "loadUrl")
    @JvmField
    var loadUrl:String = ""

    @Autowired(name = "specialTitle")
    @JvmField
    var specialTitle:String = ""

    @Autowired(name = "title")
    @JvmField
    var title:String = ""

    override fun initPresenters() {
    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        val view_toolbar_line: View? = findViewById(R.id.view_toolbar_line)
        val textView= findCachedView(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val toolbarLeftImage: ConstraintLayout? = findCachedView(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        view_toolbar_line?.visibility= View.GONE
        textView?.text=specialTitle
        (findCachedView(R.id.webTitle) as RoundTextView).text=title
        // The toolbar back area goes through onBackPressed, so it also steps back through web
        // history before closing the controller.
        toolbarLeftImage?.run {
            toolbarLeftImage.setOnClickAction {
                onBackPressed() }
        }
        initWebView()
    }

    override fun onRequestFinished() {
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_skills_web
    }

    fun initWebView() {
        (findCachedView(R.id.webView) as BaseWebView).run {
            setBackgroundColor(Color.TRANSPARENT)
            setHorizontalScrollBarEnabled(false)
            setVerticalScrollBarEnabled(false)
            setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET)
            settings.run {
                // Mixed content compatibility mode is only available from API 21, hence the
                // version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
                // WebSettings has no setLayerType, so inside settings.run this call resolves to
                // the WebView itself, which then draws with a software layer on API 19 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE,null)
                }
                javaScriptCanOpenWindowsAutomatically = true
                defaultTextEncodingName = "utf-8"
                displayZoomControls = false
                setSupportZoom(true)
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                useWideViewPort = true
                loadWithOverviewMode = true
                javaScriptEnabled = true
                blockNetworkImage = false
                loadWithOverviewMode = true
                setRenderPriority(WebSettings.RenderPriority.HIGH)
                pluginState = WebSettings.PluginState.ON
                // Both the WebSettings database path and the app cache are pointed at the shared
                // external cache directory.
                val path = AppDirectories.EXTERNAL_CACHE_PATH
                databasePath = path
                setAppCachePath(path)
                setDomStorageEnabled(true)
                setAppCacheEnabled(true)
                allowFileAccess = true
                setDrawingCacheEnabled(true)
            }
            // The cache mode is chosen once, here. Online, pages load normally. Offline, the
            // WebView serves any cached copy, stale or not, and goes to the network only when
            // nothing is cached.
            if (NetworkUtils.isNetworkAvailable()) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT)
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
            }
            // Set by both error callbacks, and also by ErrorTitleChromeClient when the page title
            // contains "error".
            val receivedError = Ref.BooleanRef()
            receivedError.element = false
            /**
             * 错误码标记符
             */
            val errorCodeReceived = Ref.BooleanRef()
            // Set only by the older integer-code onReceivedError overload. The failure branch
            // needs both flags, so an error title or a subresource error on its own keeps the page
            // visible.
            errorCodeReceived.element = false
            loadUrl(loadUrl)
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // Both flags are reset for each navigation, so an error from an earlier page
                    // does not mark this one as failed.
                    receivedError.element = false
                    errorCodeReceived.element = false
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Example: an offline main-frame load fires both error callbacks, so both
                    // flags are true. The toast appears, the layout shows NET_NULL because no
                    // network is available, and the WebView is hidden.
                    if (receivedError.element && errorCodeReceived.element) {
                        ToastUtil.showToast("网页加载失败!")
                        if (NetworkUtils.isNetworkAvailable()) {
                            (findCachedView(R.id.netWorkLayout) as NetWorkLayout).run { setCurrentState(
                                NetWorkLayout.NetState.NET_ERROR
                            ) }
                        } else {
                            (findCachedView(R.id.netWorkLayout) as NetWorkLayout).run { setCurrentState(
                                NetWorkLayout.NetState.NET_NULL
                            ) }
                        }
                        (findCachedView(R.id.webView) as BaseWebView).run { setVisibility(View.INVISIBLE) }
                    } else {
                        (findCachedView(R.id.netWorkLayout) as NetWorkLayout).run { setCurrentState(
                            NetWorkLayout.NetState.NET_NORMAL
                        ) }
                        (findCachedView(R.id.webView) as BaseWebView).run {
                            // Brings back a WebView hidden by an earlier failed load.
                            if (getVisibility() == View.INVISIBLE) {
                                setVisibility(View.VISIBLE)
                            }
                        }
                        // Reached only on a normal finish, pairing with the registerNetReceiver
                        // call made when a resource error arrives.
                        unregisterNetReceiver()
                    }
                }

                // The super call forwards main-frame errors to the integer-code overload below,
                // which is what sets errorCodeReceived; subresource errors set only receivedError.
                override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                    super.onReceivedError(view, request, error)
                    receivedError.element = true
                    registerNetReceiver()
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    receivedError.element = true
                    errorCodeReceived.element = true
                }
            }
            // This client shares only receivedError, so an error title alone never satisfies the
            // two-flag failure check.
            webChromeClient = ErrorTitleChromeClient(receivedError)
        }
    }

    override fun onBackPressed() {
        // Steps back in page history while there is any, and closes the controller only once the
        // WebView cannot go back.
        if ((findCachedView(R.id.webView) as BaseWebView).canGoBack()) {
            (findCachedView(R.id.webView) as BaseWebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is detached from its parent before teardown, because WebView.destroy expects
        // a view already removed from the view system.
        val parent: ViewParent = (findCachedView(R.id.webView) as BaseWebView).parent
        if (parent != null) {
            (parent as ViewGroup).removeView(findCachedView(R.id.webView) as BaseWebView)
        }
        (findCachedView(R.id.webView) as BaseWebView?)?.run {
            // Loading is stopped and JavaScript disabled first, so no script runs while history,
            // content and child views are cleared; destroy comes last, just before the base
            // teardown.
            stopLoading()
            settings.setJavaScriptEnabled(false)
            clearHistory()
            clearView()
            removeAllViews()
            destroy()
        }
        super.onDestroy()
    }

    /**
     * Pause and resume are forwarded so the WebView suspends and restarts its own page processing
     * along with the controller.
     */
    override fun onPause() {
        super.onPause()
        (findCachedView(R.id.webView) as BaseWebView?)?.run {
            this.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        (findCachedView(R.id.webView) as BaseWebView?)?.run {
            this.onResume()
        }
    }
}
