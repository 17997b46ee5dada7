/*
 * Fragment base that inflates and caches its root view, registers with EventBus while the view
 * exists, and loads data either at once or lazily when the fragment becomes visible. loadData
 * reads the login code from the answer-record DAO and calls loadDataFromServer on an IO thread,
 * then calls onDataLoaded on the main thread whether that worked or failed. The lazy path ties
 * onViewCreated and setUserVisibleHint together through the dataLoaded, viewReady and
 * visibleToUser flags. onDestroyView undoes the per-view work: monitor, subscriptions, OkGo
 * requests tagged with the class name, and the EventBus registration.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;

import app.answer.db.AnswerRecordDao;
import app.ui.base.mvp.MultiPresenterFragment;
import network.monitor.NetworkMonitor;
import app.common.widget.listener.ListenerHolder;
import app.common.widget.listener.StateProvider;
import app.util.AppUtils;
import app.cookiebar.CookieBar;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends MultiPresenterFragment
        implements View.OnTouchListener, View.OnClickListener {

    /**
     * True means a lazy load is pending: onViewCreated sets it and loadIfReady clears it just
     * before loading.
     */
    public boolean dataLoaded;
    private String tag = getClass().getSimpleName();
    public View rootView;
    public BaseActivity activity;
    /**
     * Set once the view exists in lazy mode; together with visibility it gates the immersion bar
     * setup.
     */
    public boolean viewReady;

    public String stateCode = "0";     //登录状态码
    public String deviceId = "";
    public String primaryValue = "0";

    /**
     * Mirrors the latest user-visible hint; lazy loading waits until it is true.
     */
    public boolean visibleToUser;
    public ListenerHolder backHandler;
    private NetworkMonitor loadingHelper;
    /**
     * Collects the loadData subscriptions so onDestroyView can dispose them and their callbacks
     * stop arriving for a destroyed view.
     */
    private final io.reactivex.disposables.CompositeDisposable loadDisposables = new io.reactivex.disposables.CompositeDisposable();
    public ImmersionBar immersionBar;

    public abstract int getLayoutId();
    public abstract void initViews(View view);
    public abstract void parseArguments(Bundle args);
    public abstract void initListeners(View view);
    public abstract void loadDataFromServer();

    public abstract void onDataLoaded();

    public boolean needsImmersionBar() {
        return true;
    }

    public boolean isLazyLoad() {
        return true;
    }

    public boolean hasLoadingView() {
        return false;
    }

    public void onLoadingStart() {

    }

    public void onLoadingEnd() {

    }

    public void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false);
        // Uses a different navigation bar color resource on API 26 and above than on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        } else {
            immersionBar.navigationBarColor(R.color.navigationBarBlackColor);
        }
        immersionBar.init();
    }

    public void onDataReady(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not a BaseActivity.
        activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() instanceof ListenerHolder)
            backHandler = activity;
        else
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Guarded so a repeat call does not register the same subscriber twice; any failure
            // here is only logged.
            if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)){
                org.greenrobot.eventbus.EventBus.getDefault().register(this);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // The root view is inflated only once per fragment instance and reused when onCreateView
        // runs again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        // A reused root view may still be attached to its old parent; removing it first avoids
        // returning a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        deviceId = AppUtils.getDeviceIdentifier();
        initListeners(view);
        // Lazy mode only marks the load as pending and calls loadIfReady, which loads now only if
        // the fragment is already visible; otherwise the load waits for setUserVisibleHint(true).
        if (isLazyLoad()) {
            dataLoaded = viewReady = true;
            loadIfReady();
        } else {
            if (needsImmersionBar()) {
                initImmersionBar();
            }
            loadData();
        }
        if (hasLoadingView()){
            // The monitor's connected and disconnected callbacks are routed to onLoadingStart and
            // onLoadingEnd.
            loadingHelper = new NetworkMonitor(activity, new NetworkMonitor.NetworkListener() {
                @Override
                public void onConnected() {
                    onLoadingStart();
                }

                @Override
                public void onDisconnected() {
                    onLoadingEnd();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (loadingHelper != null)
            loadingHelper.unregister();
        // clear() disposes the current subscriptions but keeps the container usable, so a
        // recreated view can load again.
        loadDisposables.clear();
        // Cancels OkGo requests tagged with this fragment's class name; requests with other tags
        // keep running.
        OkGo.getInstance().cancelTag(this.getClass().getName());
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onInvisible(){

    }

    public void onVisible() {
        loadIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()){
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onInvisible();
        }
    }

    @Override
    public boolean isBackHandled() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onDetach() {
        backHandler = null;
        super.onDetach();
    }

    public <T extends View> T findViewById(@IdRes int viewId) {
        return activity.findViewById(viewId);
    }

    public void showToast(StateProvider provider, String msg) {
        // An empty message falls back to the provider's state value, or to null when there is no
        // provider; an empty msg with a provider whose state value is "ok" shows "ok".
        String text = TextUtils.isEmpty(msg) ? provider == null ? null : provider.getStateValue() : msg;

        new CookieBar.Builder(activity)
                .setMessage(text)
                .show();
    }

    @Override
    public void onClick(View view) {

    }

    public void loadData() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<String> emitter) throws Exception {
                // Runs on the IO scheduler, so the DAO read and loadDataFromServer happen off the
                // main thread.
                try {
                    AnswerRecordDao answerRecordDao = new AnswerRecordDao(activity);
                    stateCode = answerRecordDao.getLoginUserCode();
                    loadDataFromServer();
                    emitter.onNext("");
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    // onError is skipped once disposed, as after onDestroyView has cleared the
                    // subscriptions.
                    if (!emitter.isDisposed()) {
                        emitter.onError(e);
                    }
                }
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        loadDisposables.add(d);
                    }

                    @Override
                    public void onNext(String json) {
                        onDataLoaded();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Failure also calls onDataLoaded, so subclasses get one completion
                        // callback per load whether it succeeded or not.
                        onDataLoaded();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void loadIfReady() {
        // Clearing dataLoaded before loading makes each pending lazy load run once, even if the
        // fragment becomes visible again.
        if (visibleToUser && dataLoaded) {
            dataLoaded = false;
            loadData();
        }
        // The bar is set up on every visible call once the view is ready, not only the first one.
        if (visibleToUser && viewReady && needsImmersionBar()) {
            initImmersionBar();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventAllMain(EventBusType type){
        //接收事件
        // Only the LGOIN event reloads. The subscription is sticky, so an event posted before
        // registration is still delivered.
        if (type == EventBusType.LGOIN) {
            loadData();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch delivered through this listener.
        return true;
    }
}
