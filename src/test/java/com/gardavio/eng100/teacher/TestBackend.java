package com.gardavio.eng100.teacher;

import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import android.content.Intent;
import android.os.Looper;

import org.junit.Assert;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import com.gardavio.eng100.base.app.App;
import com.gardavio.eng100.base.bean.UserInfo;

import app.answer.db.LocalRecordStore;
import stubs.server.StubServer;

/**
 * The backend replacement (stubs/server) for the tests: one server per test JVM, at the address that the setting
 * eng100.api.base names (surefire sets it), so that every Robolectric sandbox's ApiUrls points at the same server.
 */
public final class TestBackend {
    private static final String KEY = "eng100.test.backend";

    private TestBackend() {
    }

    public static synchronized void start() throws Exception {
        // ARouter keeps the application of its first start (a device has one): a route the app opens without a context
        // starts from this test's application
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        storageWithRoom();
        if (System.getProperties().get(KEY) != null) return;
        URI base = URI.create(System.getProperty("eng100.api.base", "http://127.0.0.1:18765"));
        File data = Files.createTempDirectory("stub-server").toFile();
        StubServer server;
        try {
            server = StubServer.start(base.getPort(), data);
        } catch (BindException e) {
            // another test run on this machine holds the port: any free one (ApiUrls reads the setting after this)
            server = StubServer.start(0, data);
        }
        System.setProperty("eng100.api.base", server.baseUrl());
        System.setProperty(KEY + ".data", data.getPath());
        System.getProperties().put(KEY, server);
    }

    /** The device's storage has room, 4 GiB free (a sandbox's StatFs reports none, and forgets this after each test). */
    public static void storageWithRoom() {
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    /** The server's data folder: its collections (one JSON file each) and, under files/, the files it serves. */
    public static File dataDir() {
        return new File(System.getProperty(KEY + ".data"));
    }

    /** The last SMS code the server issued to that number (the server's object may come from another sandbox). */
    public static String smsCode(String mobile) throws Exception {
        Object server = System.getProperties().get(KEY);
        return (String) server.getClass().getMethod("smsCode", String.class).invoke(server, mobile);
    }

    /** The teacher as a finished login leaves him on the device: his record and the login kept locally. */
    public static void signIn(String userCode) {
        UserInfo teacher = new UserInfo();
        teacher.setUserCode(userCode);
        teacher.setIsTeacher("1");
        new LocalRecordStore(App.getInstance()).saveTeacher(teacher);
        new LocalRecordStore(App.getInstance()).saveLogin(teacher);
    }

    /** A way of letting the app run until done (each test keeps its own clock and time budget). */
    public interface Wait {
        void until(BooleanSupplier done) throws Exception;
    }

    /** The next activity the app started of that type (others it started meanwhile are passed over). */
    public static Intent nextStarted(Class<?> type, Wait wait) throws Exception {
        Intent[] next = new Intent[1];
        wait.until(() -> {
            Intent i;
            while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) next[0] = i;
            }
            return next[0] != null;
        });
        Assert.assertNotNull(type.getSimpleName() + " " + ShadowToast.getTextOfLatestToast(), next[0]);
        return next[0];
    }

    /** Lets the main looper run, 10 ms at a time, until done answers true or about that many milliseconds have passed. */
    public static void waitFor(BooleanSupplier done, int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
