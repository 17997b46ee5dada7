/*
 * Base for the app's screens. onCreate fixes the start-up order: presenters and config, then
 * layout, views, status bar, data and content, then a background user lookup and optional network
 * monitoring. It registers EventBus in onStart, reports pause and resume to analytics, and on
 * destroy cancels OkGo requests tagged with the class name and clears handler messages. Helper
 * methods cover loading dialogs, toasts, page and fragment changes and status bar styling.
 * onSaveInstanceState uses reflection to mark fragment state as not saved again right after
 * saving.
 */
package com.gardavio.eng100.base.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.lzy.okgo.OkGo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.mvp.view.impl.MvpMapActivity;

import app.answer.db.AnswerRecordDao;
import app.ui.base.mvp.MultiPresenterFragment;
import network.monitor.NetworkMonitor;
import app.ui.dialog.AppFragment;
import app.ui.dialog.LoadingDialog;
import app.common.widget.listener.ListenerHolder;
import app.common.widget.listener.StateProvider;
import app.util.AppUtils;
import app.util.ToastUtil;
import app.common.util.rx.BaseObserver;

import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基类
 *
 */
public abstract class BaseActivity extends MvpMapActivity
        implements Handler.Callback, ListenerHolder, View.OnClickListener {

    static {
        // Runs once when the class loads, before any screen exists, so every subclass can use
        // vector drawables referenced from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public String activityName = getClass().getSimpleName();

    /**
     * 主线程handler
     */
    public Handler handler;

    /**
     * 设备ID
     */
    public String deviceId = "0";

    public String secondaryValue = "0";
    /**
     * 当前登录的用户id
     */
    public String userId = "0";

    public NetReceiver netReceiver;

    /**
     * False from onCreate until the first step of onDestroy, so late callbacks can check whether
     * the screen is being torn down.
     */
    public boolean destroyed = false;

    private LoadingDialog loadingDialog;

    public MultiPresenterFragment statusCallback;

    /**
     * 状态栏配置
     */
    public ImmersionBar statusBarConfig;

    /**
     * 初始化配置
     */
    public abstract void initConfig();

    /**
     * 初始化视图
     */
    public abstract void initViews();

    /**
     * 获取布局文件
     *
     * @return 布局文件id
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 初始化
     */
    public abstract void initContent();

    /**
     * 进入页面获取到用户信息
     */
    public abstract void onUserInfoLoaded();

    /**
     * 完成用户信息加载
     */
    public abstract void onUserInfoReady();

    @Override
    public void setItemClickListener(MultiPresenterFragment fragment) {
        this.statusCallback = fragment;
    }

    /**
     * Empty hook that onCreate calls after the status bar is set up and before initContent,
     * passing the saved state bundle.
     */
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * Returning false skips setupStatusBar in onCreate, so statusBarConfig stays null until a
     * setup method is called.
     */
    public boolean isStatusBarEnabled() {
        return true;
    }

    public void hideLoading2() {
        if (loadingDialog != null) {
            loadingDialog.dismissWithAnimation();
        }
    }

    public boolean isNetworkMonitorEnabled() {
        return false;
    }

    /**
     * Builds a new configuration on each call: a white status bar with dark font, plus a
     * navigation bar colour on API 26 and above. The result stays in statusBarConfig so subclasses
     * can extend it.
     */
    public void setupStatusBar() {
        statusBarConfig = ImmersionBar.with(this).statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        if (Build.VERSION.SDK_INT >= 26) {
            statusBarConfig.navigationBarColor(R.color.navigationBarColor);
        }
        // Called after all settings are chained. Subclasses that add more settings to
        // statusBarConfig call init again.
        statusBarConfig.init();
    }

    public void setupStatusBarTranslucent(boolean translucent) {
        statusBarConfig = ImmersionBar.with(this).flymeOSStatusBarFontColor(R.color.statusBarFontColor)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.statusBarTranslateColor)
                .fitsSystemWindows(translucent);
        if (Build.VERSION.SDK_INT >= 26) {
            statusBarConfig.navigationBarColor(R.color.navigationBarColor);
        }
        statusBarConfig.init();
    }

    /**
     * Same as setupStatusBarTranslucent, but the caller supplies the value given to
     * statusBarColor, which the other setups fill with a colour resource id.
     */
    public void setupStatusBarColor(boolean translucent, int statusBarTranslateColor) {
        statusBarConfig = ImmersionBar.with(this).flymeOSStatusBarFontColor(R.color.statusBarFontColor)
                .statusBarDarkFont(true)
                .statusBarColor(statusBarTranslateColor)
                .fitsSystemWindows(translucent);
        if (Build.VERSION.SDK_INT >= 26) {
            statusBarConfig.navigationBarColor(R.color.navigationBarColor);
        }
        statusBarConfig.init();
    }

    public void enablePush() {
        AppUtils.getPushAgent().enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                String deviceToken = AppUtils.getPushAgent().getRegistrationId();
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
    }

    /**
     * The null check means repeated calls register at most one connectivity receiver until
     * unregisterNetReceiver clears the field.
     */
    public void registerNetReceiver() {
        if (netReceiver == null) {
            netReceiver = new NetReceiver(false);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netReceiver, filter);
        }
    }

    /**
     * An explicit stateValue wins; only an empty or null one falls back to the provider. Example:
     * a provider giving "Saved" with "" toasts Saved, while null with "" shows nothing.
     */
    public void showMessage(StateProvider stateProvider, String stateValue) {
        if (TextUtils.isEmpty(stateValue)) {
            if (stateProvider != null)
                stateValue = stateProvider.getStateValue();
            else
                stateValue = null;
        }
        if (!TextUtils.isEmpty(stateValue))
            ToastUtil.showToast(stateValue);
    }

    public void showLoading2() {
        if (loadingDialog != null) {
            loadingDialog.showWithAnimation();
        } else {
            loadingDialog = LoadingDialog.newInstance(activity);
            loadingDialog.showWithAnimation();
        }
    }

    public void showToast2(String msg) {
        ToastUtil.showToast(msg);
    }

    /**
     * Opens clazz with the slide transition. When keepCurrent is false this screen is also
     * finished, so back does not return to it.
     */
    public void startPage(Class clazz, boolean keepCurrent) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        if (!keepCurrent)
            finish();
    }

    /**
     * Despite the name, replace removes any fragment already in container id. A null bundle leaves
     * the fragment's arguments untouched, and a commit failure is printed rather than thrown.
     */
    public void addFragment(Bundle bundle, AppFragment fragment, @IdRes int id, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (bundle != null)
            fragment.setArguments(bundle);
        transaction.replace(id, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFragmentAnimations(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Clearing the field lets a later registerNetReceiver call work again; a second unregister
     * does nothing.
     */
    public void unregisterNetReceiver() {
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Called before the default back handling so back can pop the fragment stack even after
        // state was saved.
        onStateNotSaved();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate in MvpMapActivity sets activity and runs initPresenters, so both are
        // ready before the dialog below is built with activity.
        super.onCreate(savedInstanceState);
        destroyed = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PushAgent.getInstance(this).onAppStart();

        handler = new Handler(this);
        loadingDialog = LoadingDialog.newInstance(activity);

        initConfig();
        // initConfig runs before the layout is inflated and initViews after it, so views looked up
        // in initViews exist.
        setContentView(getLayoutId());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        AppUtils.restoreOrientation(this);
        initViews();
        if (isStatusBarEnabled()) {
            setupStatusBar();
        }
        initData(savedInstanceState);
        initContent();
        // Started after initContent returns, so onUserInfoLoaded and onUserInfoReady always follow
        // it.
        loadUserInfo();
        initNetworkMonitor();
    }

    private NetworkMonitor networkMonitor;

    @Override
    public void onDestroy() {
        destroyed = true;
        //取消当前页面的所有网络请求
        OkGo.getInstance().cancelTag(getClass().getName());
        // Removes sticky events from the default bus for every subscriber, not just this screen,
        // and only while this screen is still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().removeAllStickyEvents();
        }
        EventBus.getDefault().unregister(this);
        if (networkMonitor != null)
            networkMonitor.unregister();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sticky, so a login event posted before this screen registered in onStart is still delivered,
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventAllMain(EventBusType type) {

        if (type == EventBusType.LGOIN) {
            AnswerRecordDao user = new AnswerRecordDao(AppUtils.getAppContext());
            this.userId = user.getLoginUserCode();
            this.deviceId = AppUtils.getDeviceIdentifier();

            EventBus.getDefault().removeStickyEvent(type);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returning false passes the message on to the Handler's own empty handleMessage; subclasses
     * override this to consume messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        notifyFragmentsStateNotSaved();
    }

    @Override
    public void onStart() {
        super.onStart();

        // 绑定事件
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) loadingDialog.dismissWithAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Simple names at which the superclass walk stops; for an AppCompatActivity subclass the walk
     * ends at FragmentActivity.
     */
    private String[] fragmentClassNames = new String[]{"Activity", "FragmentActivity"};

    /**
     * 记住前面获取到的mFragments对象、noteStateNotSaved()方法对象，下次就不必重新查找了
     */
    private Object fragmentsHolder;
    private Method noteStateNotSavedMethod;

    /**
     * The first call walks up from the runtime class, reads the mFragments field of the class
     * where it stops and finds noteStateNotSaved on that value, caching both. Later calls only
     * invoke the cached method. Every exception is printed and ignored, so a failed lookup leaves
     * the state exactly as super saved it.
     */
    private void notifyFragmentsStateNotSaved() {
        try {
            // 如果有缓存就直接执行，否则查找 mFragments 的 noteStateNotSaved
            if (noteStateNotSavedMethod != null && fragmentsHolder != null) {
                noteStateNotSavedMethod.invoke(fragmentsHolder);

                return;
            }

            Class superClass = getClass();
            // Starts at the direct superclass. If no ancestor has either name, getSuperclass
            // eventually returns null and the next comparison throws into the catch.
            while (true) {
                superClass = superClass.getSuperclass();
                if (fragmentClassNames[0].equals(superClass.getSimpleName()) || fragmentClassNames[1].equals(superClass.getSimpleName()))
                    break;
            }

            Field fragmentsField = findDeclaredField(superClass, "mFragments");
            if (fragmentsField != null) {
                fragmentsHolder = fragmentsField.get(this);

                noteStateNotSavedMethod = findDeclaredMethod(fragmentsHolder, "noteStateNotSaved");

                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentsHolder);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only in targetClass itself, not in its parents. getDeclaredField throws
     * NoSuchFieldException when the field is absent, and a null class throws the same before any
     * lookup.
     */
    private Field findDeclaredField(Class<?> targetClass, String fieldName) throws NoSuchFieldException {
        if (targetClass == null) throw new NoSuchFieldException();
        try {
            Field field = targetClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } finally {
            targetClass.getSuperclass();

        }
    }

    /**
     * Walks from the object's runtime class up to, but not including, Object and returns the first
     * declared match of any visibility, or null when there is none.
     */
    private Method findDeclaredMethod(Object clsObj, String methodName, Class<?>... parameterTypes) {
        Class<?> targetClass = clsObj.getClass();
        while (targetClass != Object.class) {
            try {
                return targetClass.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                // 在父类中继续查找
            }
            targetClass = targetClass.getSuperclass();
        }
        return null;
    }

    /**
     * Reads the login user code and device identifier on an io thread and calls onUserInfoLoaded
     * on that same thread, so subclasses must not touch views there. onUserInfoReady then runs on
     * the main thread after success or failure. On failure deviceId is read again, so it is set
     * even when the user lookup threw.
     */
    private void loadUserInfo() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    AnswerRecordDao user = new AnswerRecordDao(AppUtils.getAppContext());
                    userId = user.getLoginUserCode();
                    deviceId = AppUtils.getDeviceIdentifier();
                    onUserInfoLoaded();
                    emitter.onNext("");
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {

                    @Override
                    public void onNext(String s) {
                        onUserInfoReady();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        deviceId = AppUtils.getDeviceIdentifier();
                        onUserInfoReady();
                    }
                });
    }

    public void onNetworkConnected() {

    }

    public void onNetworkDisconnected() {

    }

    private void initNetworkMonitor() {
        try {
            if (isNetworkMonitorEnabled()) {
                // The monitor is created only when CHANGE_NETWORK_STATE is granted. Its callbacks are posted with runOnUiThread, so the hooks run on the
                // UI thread.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CHANGE_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
                    networkMonitor = new NetworkMonitor(activity, new NetworkMonitor.NetworkListener() {
                        @Override
                        public void onConnected() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onNetworkConnected();
                                }
                            });
                        }

                        @Override
                        public void onDisconnected() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onNetworkDisconnected();
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
