/*
 * Checks that a finished-download event makes the main screen start a view intent for the APK,
 * typed as a package archive, whose content URI reads back the bytes written to disk. The teacher
 * is signed in before the activity is built, and the fake APK is written before the event is
 * posted.
 */
package com.gardavio.eng100.teacher.pro.main.view;

import android.content.Intent;
import android.os.Looper;

import com.gardavio.eng100.base.bean.eventbus.EventApkInstall;
import com.gardavio.eng100.teacher.TestBackend;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import app.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A downloaded update: the main screen hands the APK to the installer. */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void downloadedApkGoesToTheInstaller() throws Exception {
        TestBackend.signIn("T0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The file goes where AppUtils puts the APK for version 1.0.9, code 52; a fresh sandbox
        // may lack its folder, hence mkdirs.
        File apk = new File(AppUtils.getApkPath("1.0.9", "52"));
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "PK".getBytes());

        // as UpdateApkService reports a finished download
        EventApkInstall downloaded = new EventApkInstall();
        downloaded.setDownloadApk(true);
        downloaded.setApkPath(apk.getPath());
        EventBus.getDefault().postSticky(downloaded);
        // Idling the main looper lets any main-thread handling of the event run before the started
        // intents are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent install;
        // Activities the screen started for other reasons are skipped up to the first view intent;
        // if none comes, the loop ends on null and the assertions below fail.
        do {
            install = shadowOf(main).getNextStartedActivity();
        } while (install != null && !Intent.ACTION_VIEW.equals(install.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads the APK through the content URI it is given
        try (InputStream in = main.getContentResolver().openInputStream(install.getData())) {
            assertEquals('P', in.read());
        }
    }
}
