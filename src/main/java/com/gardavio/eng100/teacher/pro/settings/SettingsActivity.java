/*
 * Runs the teacher app's settings screen: an eye-shield mode with a brightness slider, a
 * cache-size readout with clearing, update checking, account cancellation, sign-out and links to
 * system settings and the about page. Eye-shield state lives in SETTINGS_CACHE preferences
 * (EYE_SHIELD_OPEN_STATUS and EYE_SHIELD_LIGHT_VALUE); every change is written there and then
 * announced with MainActivity.UPDATE_SHIELD_EYE_ACTION. Cache work runs on RxJava's io scheduler
 * and updates the label on the main thread. Update results come back from SystemPresenter through
 * showOnlineVersion, shaped by the isCheckingUpdate flag. Cancellation goes through
 * LogOutPresenter and a CANCEL_ACCOUNT_REQUESTED flag that showSuccess sets.
 */
package com.gardavio.eng100.teacher.pro.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lzy.okserver.OkDownload;
import com.umeng.analytics.MobclickAgent;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;
import com.gardavio.eng100.teacher.pro.mine.AboutActivity;

import app.config.AppDirectories;
import app.config.PrefKeys;
import app.answer.db.LocalDataCleaner;
import app.ui.dialog.AppDialogFragment;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.BrightnessUtil;
import app.util.CacheUtils;
import app.util.EventTracker;
import app.util.SharedPrefsUtils;
import app.util.ToastUtil;
import app.teacher.dialog.SelectItemDialog;
import app.logout.presenter.LogOutPresenter;
import app.logout.view.LogOutView;
import app.answer.submit.SystemPresenter;
import app.update.dialog.ApkUpdateView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both view interfaces so each presenter can call back here; many of those callbacks
 * are left empty.
 */
public class SettingsActivity extends BaseActivity implements ApkUpdateView, LogOutView {

    public ConstraintLayout backLayout;
    public ConstraintLayout toolbarLayout;
    public SwitchCompat shieldEyeSwitch;
    public ConstraintLayout shieldEyeLayout;
    public ConstraintLayout checkUpdateLayout;
    public ConstraintLayout aboutLayout;
    public TextView titleView;
    public ConstraintLayout quitLoginLayout;
    /**
     * Its checkUpdate is called from the update row, and results arrive through showOnlineVersion.
     */
    private SystemPresenter updatePresenter;
    /**
     * While false, showOnlineVersion only adjusts the version labels; once true it broadcasts or
     * toasts instead.
     */
    private boolean isCheckingUpdate = false;
    /**
     * Holds the most recent confirmation dialog; each showConfirmDialog call replaces it.
     */
    private DoubleButtonDialog backDialog;

    private ConstraintLayout systemSettingsLayout;

    private ConstraintLayout screenLightLayout;
    private ConstraintLayout listenCacheLayout;
    private TextView cacheNumView;
    private SeekBar screenLightSeekBar;
    private SelectItemDialog listDialog;
    private TextView versionView;
    private TextView newVersionRemindView;
    private ConstraintLayout accountCancelLayout;
    /**
     * Used for account cancellation, not for the sign-out row, which clears local logins directly.
     */
    private LogOutPresenter accountPresenter;
    private int requestWriteSettingsCode = 1000;

    @Override
    public void initPresenters() {
        // Both presenters use this activity as their view, so callbacks such as showSuccess and
        // showOnlineVersion arrive here.
        attachPresenter(updatePresenter = new SystemPresenter(activity), this);
        attachPresenter(accountPresenter = new LogOutPresenter(activity), this);
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a missing version name leaves the label blank
     * instead of passing null to setText.
     */
    @Override
    public void onUserInfoReady() {
        String versionName = AppUtils.getPackageInfo().versionName;
        if (!TextUtils.isEmpty(versionName)) {
            versionView.setText(versionName);
        } else {
            versionView.setText("");
        }
    }

    /**
     * Uses the toolbar as the status-bar title bar and paints the bar with the daylight window
     * background, the same as the cancellation screen.
     */
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig
                .titleBar(R.id.toolbar)
                .statusBarColor(R.color.windowBackground_daylight)
                .init();
    }

    /**
     * Finds every row and registers this activity as its click handler, installs the switch and
     * slider listeners, and only then restores the saved eye-shield state, so that restore goes
     * through the listeners.
     */
    @Override
    public void initViews() {

        toolbarLayout = findViewById(R.id.toolbar);
        screenLightLayout = findViewById(R.id.consScreenLight);
        shieldEyeSwitch = findViewById(R.id.switchShieldEyeMode);
        shieldEyeLayout = findViewById(R.id.consShieldEyeMode);
        listenCacheLayout = findViewById(R.id.consListenCache);
        cacheNumView = findViewById(R.id.tvCacheNum);
        checkUpdateLayout = findViewById(R.id.consCheckAppUpdate);
        aboutLayout = findViewById(R.id.consAboutMe);
        quitLoginLayout = findViewById(R.id.consQuitLogin);
        screenLightSeekBar = findViewById(R.id.seekbarScreenLight);
        versionView = findViewById(R.id.tvAppVersion);
        newVersionRemindView = findViewById(R.id.tvNewAppRemind);
        accountCancelLayout = findViewById(R.id.consAccountCancel);
        systemSettingsLayout = findViewById(R.id.consSystemSettings);

        backLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);
        backLayout.setOnClickListener(this);
        shieldEyeLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        quitLoginLayout.setOnClickListener(this);
        listenCacheLayout.setOnClickListener(this);
        accountCancelLayout.setOnClickListener(this);
        systemSettingsLayout.setOnClickListener(this);

        shieldEyeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The switch's work is posted to the handler, so it runs in a later message rather
                // than inside the checked-change callback itself.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stays 0 only on the unchecked path, where it is not used.
                        int currentBright = 0;
                        if (isChecked) {
                            boolean openStatus = SharedPrefsUtils.getBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, false);
                            int systemBright = BrightnessUtil.getSystemBrightness(activity);
                            // The flag is read before it is rewritten below, so it holds the
                            // previous state: with the flag true and a stored value of 120 the
                            // slider returns to 120; with it false the slider starts at the
                            // current system brightness, e.g. 200.
                            if (openStatus) {
                                currentBright = SharedPrefsUtils.getIntPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_LIGHT_VALUE, systemBright);
                            } else {
                                currentBright = systemBright;
                            }
                            screenLightLayout.setVisibility(View.VISIBLE);
                            // A programmatic setProgress also reaches onProgressChanged when the
                            // value changes, which applies the brightness to this window.
                            screenLightSeekBar.setProgress(currentBright);
                        } else {
                            screenLightLayout.setVisibility(View.GONE);
                        }
                        // Written after the branch above so that the branch could see the old
                        // value.
                        SharedPrefsUtils.putBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, isChecked);
                        Intent intent = new Intent();
                        intent.setAction(MainActivity.UPDATE_SHIELD_EYE_ACTION);
                        // Every toggle sends this action, whether the shield was turned on or off.
                        sendBroadcast(intent);

                        // Called on each toggle, after the broadcast.
                        AppUtils.restoreOrientation(activity);
                    }
                });
            }
        });

        // onProgressChanged ignores fromUser, so both drags and setProgress calls change window
        // brightness at once; the value is only persisted when a drag ends.
        screenLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BrightnessUtil.setWindowBrightness(activity, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Saving a brightness also forces the open flag to true, so a later restore uses
                // this value rather than the system one.
                SharedPrefsUtils.putIntPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_LIGHT_VALUE, progress);
                SharedPrefsUtils.putBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, true);
                Intent intent = new Intent();
                intent.setAction(MainActivity.UPDATE_SHIELD_EYE_ACTION);
                sendBroadcast(intent);
            }
        });

        // Restores the saved mode when the screen opens: if it was on, the slider and its row are
        // shown with the stored brightness, falling back to the system brightness when none was
        // stored.
        boolean openStat = SharedPrefsUtils.getBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, false);
        if (openStat) {
            int systemBright = BrightnessUtil.getSystemBrightness(activity);
            int currentBright = SharedPrefsUtils.getIntPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_LIGHT_VALUE, systemBright);
            screenLightSeekBar.setProgress(currentBright);
            AppUtils.restoreOrientation(activity);
            screenLightLayout.setVisibility(View.VISIBLE);
        } else {
            screenLightLayout.setVisibility(View.GONE);
        }
        // Because the listener is already installed, this call goes through it whenever it changes
        // the switch state, which re-applies the brightness and re-sends the broadcast; when
        // nothing changes, no callback runs.
        shieldEyeSwitch.setChecked(openStat);
        // Starts the asynchronous size count once cacheNumView has been found.
        calculateCacheSize();
    }

    @Override
    public void initContent() {
        toolbarLayout.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        titleView.setText("设置");
    }

    @Override
    public void initConfig() {

    }


    private void requestWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean b = Settings.System.canWrite(getApplicationContext());
            if (!b) {
                //若没有权限，则跳转到设置界面进行权限设置
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                this.startActivityForResult(intent, requestWriteSettingsCode);
            }
        }
    }

    /**
     * Adds up the sizes of the listen directory and the app root directory on the io scheduler,
     * formats the total, and delivers it to cacheNumView on the main thread. A directory that does
     * not exist adds nothing.
     */
    private void calculateCacheSize() {
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        long cacheSize = 0;
                        // Default shown when sizing throws, because formatting is the last step in
                        // the try block.
                        String cacheString = "0kb";
                        try {
                            if (AppDirectories.LISTEN_DIR.exists()) {
                                cacheSize += CacheUtils.getFolderSize(AppDirectories.LISTEN_DIR);
                            }

                            File file = new File(AppDirectories.APP_ROOT_DIR);
                            if (file.exists()) {
                                cacheSize += CacheUtils.getFolderSize(file);
                            }

                            cacheString = CacheUtils.formatSize((int) cacheSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Emitting in finally guarantees exactly one value reaches the label,
                            // whether sizing succeeded or failed.
                            emitter.onNext(cacheString);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String cacheSize) {
                        // Runs on the main thread because of observeOn, so touching the view here
                        // is allowed.
                        cacheNumView.setText(cacheSize);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private List<String> getMapKeys(Map<String, Integer> map) {
        Set<String> keys = map.keySet();
        return new ArrayList<>(keys);
    }

    private String getKeyByValue(int value, Map<String, Integer> map) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return "";
    }

    private AppDialogFragment showListDialog(List<String> items) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        SelectItemDialog dialog = new SelectItemDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("Items", (ArrayList<String>) items);
        dialog.setArguments(bundle);
        transaction.add(dialog, SelectItemDialog.class.getName());
        transaction.commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * Records that cancellation was requested, so later taps on the cancel row only show a toast,
     * then opens the route that CancelAccountActivity serves.
     */
    @Override
    public void showSuccess(String message) {
        SharedPrefsUtils.putBooleanPreference(
                PrefKeys.APP_FIRST_RUN,
                PrefKeys.CANCEL_ACCOUNT_REQUESTED,
                true
        );
        ARouter
                .getInstance()
                .build("/main/cancelaccount")
                .navigation();
    }

    /**
     * Builds a two-button dialog with fixed title and button texts, the right button highlighted,
     * and the caller's text as content. Every caller here puts the action it confirms in the
     * listener's onStop.
     */
    private void showConfirmDialog(String contentText, Lifecycle2 listener) {
        FragmentTransaction transaction = SettingsActivity.this.getSupportFragmentManager().beginTransaction();
        backDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", contentText);
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);
        // All confirmations share this tag.
        transaction.add(backDialog, "backwindowdialog");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
        // The listener is set after commit; commit only schedules the transaction, so the dialog
        // is not yet shown when this runs.
        backDialog.setOnActionEventListener(listener);
    }

    @Override
    public void showError(String message) {
        // Goes to the base class's two-argument showMessage with a null title; the one-argument
        // showMessage override in this class does nothing.
        showMessage(null, message);
    }

    @Override
    public void showOnlineVersion(String onlineVersionName, String versionCode, String apkUrl, String updateInfo) {
        String currentVersion = AppUtils.getPackageInfo().versionName;
        // This is plain string equality, so an online version that is older but different also
        // enters this branch; on the passive path isVersionGreater then leaves the labels
        // unchanged.
        if (!currentVersion.equals(onlineVersionName)) {
            if (isCheckingUpdate) {
                Intent intent = new Intent();
                intent.setAction(MainActivity.UPDATE_NOTIFICATION_ACTION);
                sendBroadcast(intent);
            } else {
                if (AppUtils.isVersionGreater(onlineVersionName, currentVersion)) {
                    versionView.setVisibility(View.GONE);
                    newVersionRemindView.setVisibility(View.VISIBLE);
                    newVersionRemindView.setText("发现最新版本:v" + onlineVersionName);
                }
            }
        } else {
            if (isCheckingUpdate) {
                ToastUtil.showSingleToast("已是最新版");
            }
        }
    }

    @Override
    public void showUpdateDialog(String versionName, String versionCode, String apkUrl, String updateInfo) {

    }

    /**
     * Adds nothing to the base handling of EventBus events.
     */
    @Override
    public void onEventAllMain(EventBusType type) {
        super.onEventAllMain(type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestWriteSettingsCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.System.canWrite(getApplicationContext());
            }
        }
    }

    @Override
    public void showNotice(String title, String message) {

    }

    @Override
    public void showWarning(String message) {

    }

    @Override
    public void showErrorMessage(String message) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showDownloadedUpdateDialog(String versionName, String versionCode, String apkUrl, String updateInfo) {

    }

    /**
     * Maps the view interface's loading calls onto the base activity's second loading indicator,
     * the same one clearCache uses.
     */
    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void setDownloadState(boolean isStart) {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Shows the loading indicator, then on the io scheduler removes all OkDownload tasks and
     * deletes the contents of the same two directories that calculateCacheSize measures. The
     * result is reported on the main thread.
     */
    private void clearCache() {
        showLoading2();
        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        try {
                            OkDownload.getInstance().removeAll(true);

                            if (AppDirectories.LISTEN_DIR.exists()) {
                                CacheUtils.deleteFiles(AppDirectories.LISTEN_DIR.getPath(), false);
                            }

                            File file = new File(AppDirectories.APP_ROOT_DIR);
                            if (file.exists()) {
                                CacheUtils.deleteFiles(file.getPath(), false);
                            }
                            // Only reached when every step above completed without throwing.
                            emitter.onNext(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Failures are caught and reported as false, so onNext runs in both
                            // cases and the loading indicator is always hidden.
                            emitter.onNext(false);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isClearSuccess) {
                        if (isClearSuccess) {
                            ToastUtil.showToast("缓存清除成功！");
                        } else {
                            ToastUtil.showToast("缓存清除失败！");
                        }
                        hideLoading2();
                        // Measures again so the label shows what remains after deletion.
                        calculateCacheSize();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, then this switch picks the action by view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.consShieldEyeMode: {
                // Toggles from the stored flag rather than from the switch, and the switch
                // listener then persists the new value. Example: a stored false leads to
                // setChecked(true), and the flag becomes true.
                boolean isOpenEyeShield = SharedPrefsUtils.getBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, false);
                shieldEyeSwitch.setChecked(!isOpenEyeShield);
                break;
            }
            case R.id.consListenCache: {
                // Clearing only starts after the user confirms, through onStop.
                showConfirmDialog("确定要清除缓存？\n试题等资源将会重新下载！", new Lifecycle2() {


                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {
                        clearCache();
                    }
                });
                break;
            }
            case R.id.consSystemSettings: {
                // Opens the system details page for this app.
                AppUtils.openAppDetails(activity);
                break;
            }
            case R.id.consAccountCancel: {
                // Set by showSuccess; once true, this row shows a toast and never sends another
                // cancellation request from this screen.
                boolean isRequestCancelAccount = SharedPrefsUtils.getBooleanPreference(
                        PrefKeys.APP_FIRST_RUN,
                        PrefKeys.CANCEL_ACCOUNT_REQUESTED,
                        false
                );
                if (isRequestCancelAccount) {
                    ToastUtil.showToast("注销信息已提交");
                } else {
                    showConfirmDialog("注销后账号无法恢复，确定要注销账号吗？", new Lifecycle2() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onStop() {
                            // userId and deviceId come from BaseActivity; a successful response
                            // arrives at showSuccess.
                            accountPresenter.logOut(userId, deviceId);
                        }
                    });
                }
                break;
            }
            case R.id.consCheckAppUpdate: {
                // Marks the check as user-initiated, which changes how showOnlineVersion responds.
                // Nothing in this class sets it back to false.
                isCheckingUpdate = true;
                updatePresenter.checkUpdate(userId, deviceId);
                break;
            }
            case R.id.consAboutMe: {
                startPage(AboutActivity.class, true);
                break;
            }
            case R.id.consQuitLogin:

                // Signing out asks for confirmation first; the steps after confirmation depend on
                // whether the local logins were deleted.
                showConfirmDialog("确定要退出登录？", new Lifecycle2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {
                        // Tracked before deletion, so it is recorded even when deletion fails.
                        EventTracker.trackEventPairs("e3e65eb824714438bd6b8f850d0441f4", "Type", "退出登录");
                        LocalDataCleaner localDataCleaner = new LocalDataCleaner(AppUtils.getAppContext());
                        boolean isDeleteSuccess = localDataCleaner.deleteAllLogins();
                        // Only when the stored logins were removed does the app sign off
                        // analytics, post EXIT on EventBus, open LoginActivity and finish this
                        // screen; on failure the user stays here and sees a message.
                        if (isDeleteSuccess) {
                            MobclickAgent.onProfileSignOff();
                            EventBus.getDefault().post(EventBusType.EXIT);
                            final Intent intent = new Intent(activity, LoginActivity.class);
                            // Tells LoginActivity which page to open after the next login, here
                            // the teacher main screen.
                            intent.putExtra("toPageName", "com.gardavio.eng100.teacher.pro.main.view.MainActivity");
                            // If a LoginActivity is already in the task, the activities above it
                            // are cleared.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            showMessage(null, "退出登录失败!");
                        }
                    }
                });
                break;
        }
    }
}
