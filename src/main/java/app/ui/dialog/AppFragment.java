/*
 * Base fragment for screens that inflate their layout once, keep it across view recreation and
 * load data off the main thread. onCreateView registers with EventBus and inflates the layout the
 * first time, calling onViewInflated. onViewCreated runs initListeners and the async load the
 * first time after each view destruction, and onActivityCreated runs initData and optional network
 * monitoring. The load runs loadDataInBackground on an io thread and reports onDataLoaded on the
 * main thread, while onDestroyView cancels it along with OkGo requests tagged with the class name.
 * It also offers status bar setup, a toast helper, analytics page tracking and visibility hooks.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;

import app.answer.db.AnswerRecordDao;
import app.ui.base.mvp.MultiPresenterFragment;
import network.monitor.NetworkMonitor;
import app.common.widget.listener.ListenerHolder;
import app.common.widget.listener.StateProvider;
import app.util.AppUtils;
import app.util.ToastUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AppFragment extends MultiPresenterFragment implements View.OnTouchListener, View.OnClickListener {
    /**
     * Simple name of the runtime subclass, used as the analytics page name.
     */
    public final String tag = AppFragment.this.getClass().getSimpleName();

    public View rootView;

    /**
     * Set from setUserVisibleHint to the last hint received.
     */
    private boolean visibleToUser;

    public BaseActivity activity;
    public ListenerHolder backHandler;
    public com.gyf.immersionbar.ImmersionBar immersionBar;

    /**
     * fragment第一次加载状态
     */
    private boolean dataLoaded = false;

    public String stateCode = "0";
    /**
     * Stays "0" until loadDeviceInfo has run.
     */
    public String deviceInfo = "0";
    public String localIp = "";

    /**
     * Becomes true after the first inflation and is not reset in this class, because the retained
     * rootView is reused.
     */
    public boolean viewInflated = false;
    /**
     * 网络状态监测
     */
    private NetworkMonitor networkMonitor;
    /**
     * A CompositeDisposable is emptied with clear in onDestroyView rather than disposed, so it
     * still accepts subscriptions from the next view.
     */
    private final io.reactivex.disposables.CompositeDisposable loadDisposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * 获取设备码，需要考虑是否登录
     */
    private void loadDeviceInfo() {
        // Called on the io thread from fetchDataAsync and on the main thread from the login event.
        deviceInfo = new AnswerRecordDao(AppUtils.getAppContext()).getLoginUserCode();
        localIp = AppUtils.getDeviceIdentifier();
    }

    private void registerNetworkListener() {
        try {
            // Monitoring is opt-in; subclasses turn it on by overriding isNetworkMonitorEnabled,
            // which returns false here.
            boolean isEnable = isNetworkMonitorEnabled();
            if (!isEnable) {
                return;
            }
            int step1Permission = androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CHANGE_NETWORK_STATE);

            // Without CHANGE_NETWORK_STATE no monitor is created, so the connected and
            // disconnected hooks never fire.
            if (step1Permission == PackageManager.PERMISSION_GRANTED) {
                if (networkMonitor != null) {
                    // Unregisters any earlier monitor so repeated onActivityCreated calls leave
                    // only one registered.
                    networkMonitor.unregister();
                    networkMonitor = null;
                }
                networkMonitor = new NetworkMonitor(activity, new NetworkMonitor.NetworkListener() {
                    @Override
                    public void onConnected() {
                        ((Activity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onNetworkConnected();
                            }
                        });
                    }

                    @Override
                    public void onDisconnected() {
                        ((Activity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onNetworkDisconnected();
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置状态栏初始化
     *
     * @param isMD 状态栏深色浅色
     */
    public void initImmersionBar(boolean isMD) {
        // Whatever isMD is, the status bar font is set dark; isMD only decides fitsSystemWindows.
        // The tag is the subclass's simple name.
        immersionBar = com.gyf.immersionbar.ImmersionBar.with(this)
                .addTag(getClass().getSimpleName())
                .statusBarDarkFont(true)
                .statusBarColor(R.color.statusBarTranslateColor)
                .fitsSystemWindows(isMD);

        // The navigation bar colour is only set on Android 8.0 (API 26) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }

        immersionBar.init();

    }

    /**
     * 设置状态栏初始化
     *
     * @param isMD  状态栏深色浅色
     * @param color 背景色
     */
    public void initImmersionBarColor(boolean isMD, int color) {
        // Same as initImmersionBar but with the caller's colour and without a tag.
        immersionBar = com.gyf.immersionbar.ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(color)
                .fitsSystemWindows(isMD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }

        immersionBar.init();

    }

    /**
     * Runs loadDeviceInfo and then loadDataInBackground on an io thread, and calls onDataLoaded on
     * the main thread. onDataLoaded also runs after a failure, so subclasses cannot treat it as
     * proof that loading worked.
     */
    public void fetchDataAsync() {
        Observable<String> tasksObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                try {
                    loadDeviceInfo();
                    localIp = AppUtils.getDeviceIdentifier();
                    loadDataInBackground();
                    emitter.onNext("");
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        });

        tasksObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Added to loadDisposables so onDestroyView can stop onDataLoaded from
                        // arriving after the view is gone.
                        loadDisposables.add(d);
                    }

                    @Override
                    public void onNext(String aVoid) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onDataLoaded();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onDataLoaded();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * A non-empty des wins; otherwise the provider's state value is used. For example, des "" with
     * a provider value of "Saved" shows "Saved". If both are empty or the provider is null,
     * nothing is shown.
     */
    public void showMessage(StateProvider provider, String des) {
        String msg;
        if (!TextUtils.isEmpty(des)) {
            msg = des;
        } else {
            msg = provider != null ? provider.getStateValue() : null;
        }

        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(msg);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super runs first, so MultiPresenterFragment has made its map and called initPresenters
        // before initListeners.
        super.onViewCreated(view, savedInstanceState);

        // The root view consumes every touch through onTouch, so touches do not fall through to
        // views underneath this fragment.
        view.setOnTouchListener(this);

        String msg = "onCreateView" + dataLoaded;
        // Only the first onViewCreated after creation or after onDestroyView does this, so
        // listeners and the load are not repeated for the same view.
        if (!dataLoaded) {
            dataLoaded = true;

            initListeners();

            fetchDataAsync();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 避免底层listview或者其他控件获取触摸事件
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // fetchDataAsync has already started in onViewCreated, so loadDataInBackground may run on
        // the io thread while initData runs.
        initData(savedInstanceState);

        registerNetworkListener();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, which keeps rootView,
        // activity-independent state and this onCreate from being repeated.
        setRetainInstance(true);
        // Fails fast when the host cannot handle back events; the assignment itself compiles
        // because BaseActivity is a ListenerHolder.
        if (!(getActivity() instanceof ListenerHolder)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            backHandler = activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // onCreateView runs for every new view, and EventBus throws on a second register of
            // the same object, hence the check.
            if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                org.greenrobot.eventbus.EventBus.getDefault().register(this);//注册
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The layout is inflated only once per instance, so onViewInflated runs once and later
        // views reuse the same rootView.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(getLayoutId(), container, false);
            onViewInflated(rootView);
            viewInflated = true;
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused rootView may still be inside its old container, and returning it while it still
        // has a parent makes the framework's addView throw an IllegalStateException.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The monitor is unregistered only here, not when the view is destroyed, so callbacks can
        // arrive while no view exists.
        if (networkMonitor != null) {
            networkMonitor.unregister();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        activity.hideLoading2();

        // Cancels OkGo requests tagged with the full class name, which differs from the
        // simple-name tag field.
        OkGo.getInstance().cancelTag(getClass().getName());
        loadDisposables.clear();

        rootView.removeCallbacks(null);
        rootView.setOnTouchListener(null);

        super.onDestroyView();

        // Reset after super so the next onViewCreated runs initListeners and fetchDataAsync again.
        dataLoaded = false;
    }


    @Override
    public void onDetach() {
        // Paired with the registration in onCreateView; done on detach rather than per view, so
        // events can arrive while the view is gone.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }

        backHandler = null;
        super.onDetach();
    }

    /**
     * Being sticky, this also receives the last posted EventBusType as soon as the fragment
     * registers, so a login event posted earlier still makes it re-read the device info.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventBusType eventBusType) {
        String tip = "：" + tag;

        if (eventBusType == EventBusType.LGOIN) {

            // 登录成功时重新读取设备信息
            loadDeviceInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Reapplies the status bar settings when a hidden fragment is shown again, since another
        // fragment may have changed them.
        if (!hidden && immersionBar != null) {
            immersionBar.init();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Page end and start use tag, so analytics pages are named after the subclass.
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Maps each hint to onVisible or onInvisible. Pager adapters may call this before the view
        // exists, so these hooks cannot assume rootView is set.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onInvisible();
        }

    }

    /**
     * 设置布局
     *
     * @return 布局id
     */

    public abstract int getLayoutId();

    /**
     * 初始化数据
     *
     * @param savedInstanceState 数据
     */
    public abstract void initData(Bundle savedInstanceState);


    public abstract void onViewInflated(View rootView);

    /**
     * 初始化控件或设置控件监听器
     */

    public abstract void initListeners();

    /**
     * 数据加载完成
     */
    public abstract void onDataLoaded();

    /**
     * Subclasses return true to have registerNetworkListener create a monitor.
     */
    public boolean isNetworkMonitorEnabled() {
        return false;
    }

    public void onNetworkConnected() {

    }

    public void onNetworkDisconnected() {

    }

    /**
     * 在子线程中加载数据
     */
    public abstract void loadDataInBackground();


    /**
     * 此类的所有点击事件统一在此函数中处理
     *
     * @param v 界面控件
     */
    @Override
    public void onClick(View v) {

    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    /**
     * Back events are not handled by default.
     */
    @Override
    public boolean isBackHandled() {
        return false;
    }
}
