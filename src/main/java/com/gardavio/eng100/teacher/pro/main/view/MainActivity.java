/*
 * Hosts the main tab screen: five fragments in a ViewPager, each paired with a tab button, with
 * taps and page swipes kept in step. A receiver takes three local broadcasts: one reapplies the
 * window brightness, one opens a page named by a push, and one reruns the update check. Once user
 * info is ready, SystemPresenter checks for an update, uploads the log and binds the push token.
 * Its results come back through the ApkUpdateView callbacks, which show the update dialog.
 * EventBus events close the screen, show a coupon dialog, or install or download a new APK.
 */
package com.gardavio.eng100.teacher.pro.main.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.bean.eventbus.EventActionCoupon;
import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.pro.common.UpdateApkService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.answer.submit.SystemPresenter;
import app.config.PrefKeys;
import app.homework.main.ClassManageFragment;
import app.mine.MineCenterFragment;
import app.mine.MineFragment;
import app.push.notification.NotificationClickHandler;
import app.update.dialog.ApkUpdateDialog;
import app.update.dialog.ApkUpdateView;
import app.update.dialog.CouponDialog;
import app.util.AppUtils;
import app.util.BrightnessUtil;
import app.util.SharedPrefsUtils;
import main.adapter.MainPagerAdapter;

/**
 * Main screen: the tab fragments in a pager with a row of tab buttons below. Opened by Splash, the
 * first-run and welcome pages, and by login through the deep link exampleapp://app.example:8888/main.
 */
public class MainActivity extends BaseActivity implements ApkUpdateView {
    /** Settings sends this after the eye-shield switch or brightness changed. */
    public static final String UPDATE_SHIELD_EYE_ACTION = "com.gardavio.eng100.teacher.UPDATE_SHIELD_EYE_ACTION";
    /** Settings sends this when the user's update check found another version. */
    public static final String UPDATE_NOTIFICATION_ACTION = "com.gardavio.eng100.teacher.UPDATE_NOTIFICATION_ACTION";

    private ViewPager viewPager;
    /**
     * tabViews and fragments are filled together by addTab, so index i of one matches index i of
     * the other. onClick and openPushPage rely on that pairing to turn a view or a class name into
     * a pager page.
     */
    private final List<TextView> tabViews = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * Created in initPresenters and used by the receiver and onUserInfoReady. Its results come
     * back through the ApkUpdateView methods below.
     */
    private SystemPresenter updatePresenter;

    /**
     * The filter built in initContent admits only three actions, so the final branch handles
     * UPDATE_NOTIFICATION_ACTION by running a fresh update check.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UPDATE_SHIELD_EYE_ACTION.equals(intent.getAction())) {
                applyShieldEye();
            } else if (NotificationClickHandler.PUSH_ACTION.equals(intent.getAction())) {
                openPushPage(intent);
            } else {
                updatePresenter.checkUpdate(userId, deviceId);
            }
        }
    };

    @Override
    public void initPresenters() {
        attachPresenter(updatePresenter = new SystemPresenter(activity), this);
    }

    @Override
    public void initConfig() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.viewPagerMain);
        // The order of these calls fixes the page order: home 0, homework 1, class manage 2, mine
        // center 3, mine 4. Each call also makes its tab button visible and clickable.
        addTab(fragments, R.id.tvTabHome, new app.home.book.list.HomeFragment());
        addTab(fragments, R.id.tvTabHomework, new app.homework.main.HomeworkMainFragment());
        addTab(fragments, R.id.tvTabClassManage, new ClassManageFragment());
        addTab(fragments, R.id.tvTabMineCenter, new MineCenterFragment());
        addTab(fragments, R.id.tvTabMine, new MineFragment());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // ViewPager reports only later page changes to its listener, so the first tab is marked
        // selected here by hand.
        selectTab(0);
    }

    @Override
    public void initContent() {
        IntentFilter filter = new IntentFilter(UPDATE_SHIELD_EYE_ACTION);
        filter.addAction(UPDATE_NOTIFICATION_ACTION);
        filter.addAction(NotificationClickHandler.PUSH_ACTION);
        // Context.RECEIVER_NOT_EXPORTED exists from API 33. On older releases the receiver is
        // limited instead by requiring senders to hold the permission named after the package.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // Applies the stored brightness once at start; later changes arrive through
        // UPDATE_SHIELD_EYE_ACTION.
        applyShieldEye();
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void onUserInfoReady() {
        // These calls need userId and deviceId, so they run here once the user info is ready.
        updatePresenter.checkUpdate(userId, deviceId);
        // the log CrashHandler wrote at the last crash, and the push token once the push service gave one
        updatePresenter.uploadLog(userId, deviceId);
        String pushToken = AppUtils.getPushToken();
        // A null or empty token means there is nothing to bind yet, so the call is skipped.
        if (!TextUtils.isEmpty(pushToken)) {
            updatePresenter.bindDeviceToken(userId, pushToken, deviceId);
        }
    }

    /** A tapped or received push names the tab (its fragment class) and the screen (its activity class) to open. */
    private void openPushPage(Intent push) {
        // The extra is a fragment class name; for example app.mine.MineFragment matches page 4. A
        // missing extra matches nothing, and the page stays as it is.
        String fragment = push.getStringExtra("Fragment");
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).getClass().getName().equals(fragment)) {
                viewPager.setCurrentItem(i, false);
            }
        }
        String page = push.getStringExtra("Activity");
        if (!TextUtils.isEmpty(page)) {
            Intent open = new Intent().setClassName(this, page).putExtra("ActionType", push.getStringExtra("ActionType"));
            // An activity class name that does not resolve is skipped instead of being started and
            // throwing ActivityNotFoundException.
            if (getPackageManager().resolveActivity(open, 0) != null) {
                startActivity(open);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs and pages share indexes, so the tapped view's position in tabViews is its page. Any
        // other clicked view gives -1 and is ignored; the pager's listener then updates the
        // selected tab.
        int index = tabViews.indexOf(v);
        if (index >= 0) {
            viewPager.setCurrentItem(index, false);
        }
    }

    /** Shows the tab button tabId for the next page, fragment. */
    private void addTab(List<Fragment> fragments, int tabId, Fragment fragment) {
        TextView tab = findViewById(tabId);
        tab.setVisibility(View.VISIBLE);
        tab.setOnClickListener(this);
        tabViews.add(tab);
        fragments.add(fragment);
    }

    /**
     * Marks only the tab at position as selected and clears the rest, so exactly one tab is
     * highlighted.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setSelected(i == position);
        }
    }

    /** Window brightness from the eye-shield setting; the system brightness when it is off. */
    private void applyShieldEye() {
        // When on, the stored eye-shield value is used, with the current system brightness as the
        // fallback if none was saved.
        if (SharedPrefsUtils.getBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, false)) {
            int systemBright = BrightnessUtil.getSystemBrightness(this);
            BrightnessUtil.setWindowBrightness(this, SharedPrefsUtils.getIntPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_LIGHT_VALUE, systemBright));
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // BRIGHTNESS_OVERRIDE_NONE drops the window's own value, so the screen follows the
            // system brightness again.
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            getWindow().setAttributes(lp);
        }
    }

    /** Logging out in the settings posts EXIT: the main screen closes and login takes over. */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventAllMain(EventBusType type) {
        // The subscription is sticky, so an EXIT posted before this subscriber registered is still
        // delivered.
        super.onEventAllMain(type);
        if (type == EventBusType.EXIT) {
            finish();
        }
    }

    /** Splash or login found a coupon for the user: show its image. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventAllMain(EventActionCoupon event) {
        // Removing the sticky event stops it from being delivered again, and the coupon dialog
        // from reappearing, the next time a subscriber registers.
        EventBus.getDefault().removeStickyEvent(event);
        CouponDialog dialog = new CouponDialog();
        Bundle bundle = new Bundle();
        bundle.putString("CouponImg", event.couponDialogImgUrl);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "couponDialog");
    }

    /** Before the download the service fetches the APK; after it the APK is installed. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventAllMain(EventApkInstall event) {
        EventBus.getDefault().removeStickyEvent(event);
        // A true flag means the APK at getApkPath only needs installing. Otherwise
        // UpdateApkService is started with the version details.
        if (event.isDownloadApk()) {
            AppUtils.installApk(this, event.getApkPath());
        } else {
            Intent intent = new Intent(this, UpdateApkService.class);
            intent.putExtra("ApkUrl", event.getApkUrl());
            intent.putExtra("VersionName", event.getVersionName());
            intent.putExtra("VersionCode", event.getVersionCode());
            intent.putExtra("VersionDescript", event.getVersionDescript());
            startService(intent);
        }
    }

    private void showApkDialog(String versionName, String versionCode, String apkUrl, String versionDescript) {
        ApkUpdateDialog dialog = new ApkUpdateDialog();
        Bundle bundle = new Bundle();
        // True when the APK file for this version name and code already exists. Both update
        // callbacks below end here, so the flag rests on this file check, not on which callback
        // ran.
        bundle.putBoolean("isDownloadApk", new File(AppUtils.getApkPath(versionName, versionCode)).exists());
        bundle.putString("VersionName", versionName);
        bundle.putString("VersionCode", versionCode);
        bundle.putString("ApkUrl", apkUrl);
        bundle.putString("VersionDescript", versionDescript);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "apkUpdateDialog");
    }

    @Override
    public void showUpdateDialog(String versionName, String versionCode, String apkUrl, String versionDescript) {
        showApkDialog(versionName, versionCode, apkUrl, versionDescript);
    }

    /** Called when the new version's APK is already downloaded. */
    @Override
    public void showDownloadedUpdateDialog(String versionName, String versionCode, String apkUrl, String versionDescript) {
        showApkDialog(versionName, versionCode, apkUrl, versionDescript);
    }

    @Override
    public void showOnlineVersion(String versionName, String versionCode, String apkUrl, String versionDescript) {
    }

    @Override
    public void setDownloadState(boolean isDownloadApk) {
    }

    @Override
    public void showNotice(String title, String message) {
    }

    @Override
    public void showWarning(String message) {
        showToast2(message);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        showToast2(errorMessage);
    }

    @Override
    public void showMessage(String message) {
        showToast2(message);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showRetryView() {
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in initContent before the activity is destroyed.
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }
}
