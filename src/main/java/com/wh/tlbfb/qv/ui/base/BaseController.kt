/*
 * Activity base that runs a fixed startup order in onCreate. It removes the title, sets the layout
 * from getLayoutId, injects routed fields and hides the action bar. It then applies the immersive
 * status bar, restores orientation, registers with EventBus, calls initView and initData, and
 * finally loads user info through ObservableTask. onRequestFinished fires after that load whether
 * it succeeds or fails, so subclasses should read userId and userToken there rather than in
 * initData. Sticky LGOIN events refresh the same two fields. The class also provides a loading
 * dialog, a receiver for connectivity changes and cached view lookup.
 */
package com.wh.tlbfb.qv.ui.base

import android.annotation.SuppressLint
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.answer.db.AnswerRecordDao
import app.ui.dialog.LoadingDialog
import app.util.AppUtils
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.gardavio.eng100.base.bean.eventbus.EventBusType
import com.gardavio.eng100.base.mvp.view.impl.MvpMapActivity
import com.gardavio.eng100.base.ui.NetReceiver
import com.wh.tlbfb.qv.R
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

@SuppressLint("Registered")
abstract class BaseController : MvpMapActivity() {
    private var loadingDialog: LoadingDialog? = null
    private var netReceiver: NetReceiver? = null
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Disposed in onDestroy if it is not already disposed.
     */
    var disposable: Disposable? = null
    var statusBar: ImmersionBar? = null
    /**
     * These defaults stay in place until loadUserInfo or an LGOIN event overwrites them.
     */
    var userId: String? = "0"
    var userToken: String? = ""
    val mContext: AppCompatActivity
        get() = activity

    abstract fun onRequestFinished()
    abstract fun getLayoutId(): Int
    abstract fun initData()
    open fun initView() {}

    /**
     * This method is not open, so it always returns true and onCreate always calls initStatusBar.
     */
    fun isStatusBarEnabled(): Boolean {
        return true
    }

    companion object {
        /**
         * Runs once when the class loads, so compat views can use vector drawables from resources
         * before any subclass inflates a layout.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }


    /**
     * 初始化用户信息
     */
    private fun loadUserInfo() {
        // The value the lambda returns is ignored. Emitting it only serves to trigger onNext.
        ObservableTask.execute<Any>({
            val dao = AnswerRecordDao(AppUtils.getAppContext())
            userId = dao.getLoginUserCode()
            userToken = AppUtils.getDeviceIdentifier()
            ""
        }, object : BaseObserver<Any>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                // On failure userId may keep its old value, but the token is still set and
                // onRequestFinished still runs, so subclasses continue either way.
                userToken = AppUtils.getDeviceIdentifier()
                onRequestFinished()
            }

            override fun onNext(t: Any) {
                super.onNext(t)
                onRequestFinished()
            }
        })
    }

    private fun registerEventBus() {
        // Registration errors are printed and swallowed, so startup goes on without event
        // delivery.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * [加载进度对话框]
     */
    fun dismissLoading() {
        // Does nothing if the dialog has not been created yet.
        loadingDialog?.dismissWithAnimation()
    }

    fun showLoadingDialog() {
        loadingDialog?.showWithAnimation()
    }

    //初始化沉浸式状态栏
    fun initStatusBar() {
        statusBar = ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor)
        // The navigation bar color is applied only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            statusBar?.navigationBarColor(R.color.navigationBarColor)
        }
        statusBar?.init()
    }

    //注册网络状态监听广播
    open fun registerNetReceiver() {
        // Prevents double registration. unregisterNetReceiver clears the field, which allows a
        // later registration.
        if (netReceiver == null) {
            netReceiver = NetReceiver(false)
            var intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            registerReceiver(netReceiver, intentFilter)
        }
    }

    //解除注册网络状态监听广播
    open fun unregisterNetReceiver() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver)
            netReceiver = null
        }
    }

    override fun onBackPressed() {
        onStateNotSaved()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is created before initView and initData so they can call showLoadingDialog.
        loadingDialog = LoadingDialog.newInstance(activity)
        setContentView(getLayoutId())
        ARouter.getInstance().inject(this)
        val abr = supportActionBar
        abr?.hide()
        if (isStatusBarEnabled()) {
            //初始化沉浸式状态栏
            initStatusBar()
        }
        AppUtils.restoreOrientation(this)
        registerEventBus()
        initView()
        initData()
        //获取用户信息
        loadUserInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }

    /**
     * Being sticky, it delivers an LGOIN event posted before registration. Removing that event
     * after handling stops it from reaching subscribers that register later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    open fun onEventAllMain(eventType: EventBusType) {
        when (eventType) {
            EventBusType.LGOIN -> {
                userId = AnswerRecordDao(AppUtils.getAppContext()).getLoginUserCode()
                userToken = AppUtils.getDeviceIdentifier()
                EventBus.getDefault().removeStickyEvent(eventType)
            }
            else -> {}
        }
    }

    /**
     * 清除view缓存
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * 按ID查找view并缓存
     */
    open fun findCachedView(res: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![res]
        if (view == null) {
            view = findViewById(res)
            viewCache!![res] = view
        }
        return view
    }
}
