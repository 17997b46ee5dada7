/*
 * Drives the teacher app's main screen against the shared stub server, one scenario per test: the
 * update offer and its button, a failed download's dialog, the deep link filter, eye-shield
 * brightness, push navigation, crash-log upload and push-token binding. The server starts once per
 * class with its versions seeded. Each test opens screens through open and polls with
 * TestBackend.waitFor. closeScreens waits out OkGo's running calls and destroys every screen, so a
 * late answer never reaches the next test.
 */
package com.gardavio.eng100.teacher.pro.main.view;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.common.UpdateApkService;
import com.gardavio.eng100.teacher.pro.mine.NewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.answer.submit.SystemPresenter;
import app.config.ApiUrls;
import app.config.AppDirectories;
import app.mine.MineFragment;
import app.mine.MineJobsTest;
import app.push.notification.NotificationClickHandler;
import app.update.dialog.ApkDownloadDialog;
import app.update.dialog.ApkUpdateDialog;
import app.update.dialog.ApkUpdateView;

import app.config.PrefKeys;
import app.util.SharedPrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
        // before the server first reads its versions: it offers 1.0.9 (the app is 1.0.8)
        Files.write(new File(TestBackend.dataDir(), "versions.json").toPath(), ("[{\"Version\": \"1.0.9\", \"VersionCode\": \"52\","
                + " \"VersionDescript\": \"修复已知问题，优化听说训练的录音与评分，新增班级学情分析页面。\", \"Path\": \"/files/eng100-teacher-1.0.9.apk\"}]").getBytes("UTF-8"));
    }

    @Before
    public void storageWithRoom() {
        // The StatFs registration is lost between tests, so every test registers it again before
        // its screen opens.
        TestBackend.storageWithRoom();
    }

    /**
     * Every controller open builds is kept here so that closeScreens can tear it down; JUnit makes
     * a new instance, and so a new list, per test.
     */
    private final List<ActivityController<MainActivity>> screens = new java.util.ArrayList<>();

    private ActivityController<MainActivity> open() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(c);
        return c;
    }

    /** The main screens' requests are answered and the screens go with their test, so that no answer reaches the next test. */
    @After
    public void closeScreens() throws InterruptedException {
        // Waits up to 5 s for OkGo's dispatcher to run no calls, then drains the looper so their
        // callbacks land on screens that are still alive.
        TestBackend.waitFor(() -> com.lzy.okgo.OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        // Screens a test already destroyed are skipped; the rest go through pause, stop and
        // destroy in lifecycle order.
        for (ActivityController<MainActivity> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    @Test
    public void newerVersionOffersTheUpdateWhoseButtonStartsTheDownload() throws Exception {
        TestBackend.signIn("T0001");
        MainActivity main = open().get();
        // The dialog appears only after the version request is answered, so the test polls for its
        // tag for up to 5 s instead of reading it at once.
        TestBackend.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("apkUpdateDialog") != null, 5000);
        ApkUpdateDialog update = (ApkUpdateDialog) main.getSupportFragmentManager().findFragmentByTag("apkUpdateDialog");
        View content = update.getDialog().findViewById(android.R.id.content);
        View button = update.getDialog().findViewById(R.id.llBtnUpdateApk);
        TextView words = update.getDialog().findViewById(R.id.tvBtnUpdate);
        assertEquals("立即更新", words.getText().toString());
        // the button lies inside the window, wide enough for its words (a window as wide as the title hid it)
        assertTrue(button.getWidth() + " " + button.getBottom() + "/" + content.getHeight(),
                button.getWidth() >= 4 * words.getTextSize() && button.getHeight() > 0 && button.getBottom() <= content.getHeight());

        // The click starts UpdateApkService, not an activity; its ApkUrl extra must end with the
        // file named in the Path of versions.json.
        button.performClick();
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(UpdateApkService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("ApkUrl").endsWith("eng100-teacher-1.0.9.apk"));
    }

    /** The download dialog takes no back key while it downloads; a failed download says so and the dialog can be closed. */
    @Test
    public void failedDownloadSaysSoAndItsDialogCanBeClosed() throws Exception {
        TestBackend.signIn("T0001");
        MainActivity main = open().get();
        ApkDownloadDialog download = new ApkDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putString("VersionName", "1.0.10");
        bundle.putString("VersionCode", "53");
        // a package the server doesn't have: the download fails
        bundle.putString("ApkUrl", ApiUrls.getBaseUrl() + "/files/eng100-teacher-1.0.10.apk");
        download.setArguments(bundle);
        download.show(main.getSupportFragmentManager(), "apkDownloadDialog");
        shadowOf(Looper.getMainLooper()).idle();
        // The download fails asynchronously, so the progress text is polled until it shows the
        // failure.
        TestBackend.waitFor(() -> "下载失败".contentEquals(download.progressText.getText()), 5000);
        assertEquals("下载失败", download.progressText.getText().toString());

        // A full back press is a down then an up; once the download has failed it dismisses the
        // dialog, so its tag is gone after the looper runs.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            download.getDialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("apkDownloadDialog"));
    }

    @Test
    public void loginDeepLinkOpensTheMainScreen() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://app.example:8888/main"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Resolution goes through the manifest's intent filters; MainActivity must be the first
        // match for this view intent.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
    }

    @Test
    public void eyeShieldBroadcastSetsTheWindowBrightness() {
        MainActivity main = open().get();
        // The preferences are written after the screen opened; only the broadcast makes it read
        // them again.
        SharedPrefsUtils.putBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, true);
        SharedPrefsUtils.putIntPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_LIGHT_VALUE, 51);

        main.sendBroadcast(new Intent(MainActivity.UPDATE_SHIELD_EYE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The stored value 51 on a 0 to 255 scale becomes 51 / 255 = 0.2, compared within 0.001.
        assertEquals(51 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void pushOpensTheTabAndScreenItNames() {
        MainActivity main = open().get();
        // The Fragment extra picks the tab, index 4 in the pager for MineFragment, and the
        // Activity extra names the screen to start.
        main.sendBroadcast(new Intent(NotificationClickHandler.PUSH_ACTION)
                .putExtra("Fragment", MineFragment.class.getName()).putExtra("Activity", NewsActivity.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPagerMain)).getCurrentItem());
        assertEquals(NewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crashLogIsUploadedOnceTheTeacherIsKnown() throws Exception {
        MineJobsTest.login();
        // The log is written before the screen opens, so the upload the screen makes at startup is
        // of this file.
        File log = new File(AppDirectories.ENG_LOG_FILE_PATH);
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "java.lang.IllegalStateException: test".getBytes());

        open();
        // The screen deletes the log once the server accepted it; the server keeps its text in
        // errorlogs.json.
        TestBackend.waitFor(() -> !log.exists(), 5000);

        assertFalse(log.exists());
        assertTrue(new String(Files.readAllBytes(new File(TestBackend.dataDir(), "errorlogs.json").toPath())).contains("IllegalStateException"));
    }

    /** Binding the push token: the server's success comes back as a message, its refusal as an error. */
    @Test
    public void pushTokenBindingShowsSuccessAsAMessageAndRefusalAsAnError() throws Exception {
        TestBackend.signIn("T0001");
        MainActivity main = open().get();
        List<String> shown = new java.util.ArrayList<>();
        // The proxy records each view call as its method name and first argument, so the order of
        // messages and errors can be compared as strings.
        ApkUpdateView view = (ApkUpdateView) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ApkUpdateView.class}, (proxy, method, args) -> {
                    shown.add(method.getName() + " " + args[0]);
                    return null;
                });
        SystemPresenter presenter = new SystemPresenter(main);
        presenter.attachView(view);

        presenter.bindDeviceToken("T0001", "push-token-1", "device-1");
        TestBackend.waitFor(() -> shown.size() == 1, 5000);
        // The second call waits for the first answer, so the two entries arrive in order; NOBODY
        // is a user code the server refuses.
        presenter.bindDeviceToken("NOBODY", "push-token-1", "device-1");
        TestBackend.waitFor(() -> shown.size() == 2, 5000);
        java.lang.ref.Reference.reachabilityFence(view);   // the presenter holds its view weakly

        assertEquals("showMessage 设备信息已更新", shown.get(0));
        assertEquals("showErrorMessage 登录信息已失效，请重新登录", shown.get(1));
    }
}
