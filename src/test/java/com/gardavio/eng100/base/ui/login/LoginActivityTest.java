/*
 * Drives the SMS-code login screen under Robolectric against a local test backend that is started
 * once for the class. Each test grants the phone-state permission, builds the activity and clicks
 * its views. It then uses waitFor to pump the main looper until the expected toast or state
 * appears.
 */
package com.gardavio.eng100.base.ui.login;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.teacher.TestBackend;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.answer.db.AnswerRecordDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS-code login against the backend replacement: a wrong code is refused, the issued one signs in and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static final String MOBILE = "13800000000";

    @BeforeClass
    public static void startBackend() throws Exception {
        // Every test talks to this one running backend, and smsCode later reads the code it issued
        // for MOBILE.
        TestBackend.start();
    }

    @Test
    public void wrongCodeIsRefusedAndIssuedCodeSignsIn() throws Exception {
        // Granted before setup() so the activity is created with the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("toPageName", MainActivity.class.getName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.edit_mobile)).setText(MOBILE);
        activity.findViewById(R.id.tvActionInvite).performClick();
        // The code request completes asynchronously, so the confirmation toast is polled for
        // rather than asserted right after the click.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.edit_security)).setText("000000");
        // Ticked so that the login is judged on the code alone; the second test covers the
        // unticked box.
        activity.agreementCheckBox.setChecked(true);
        activity.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.edit_security)).setText(TestBackend.smsCode(MOBILE));
        activity.findViewById(R.id.loginBtn).performClick();
        waitFor(activity::isFinishing);
        assertEquals("T0001", new AnswerRecordDao(activity).getLoginUserCode());
        // The main screen is started through an intent carrying that address rather than a class
        // name, so its target is checked by resolving the intent through the package manager.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("exampleapp://app.example:8888/main", next.getDataString());
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void loginWithoutTickedAgreementIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_mobile)).setText(MOBILE);
        ((EditText) activity.findViewById(R.id.edit_security)).setText("123456");
        activity.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "请先阅读并同意使用服务协议和隐私政策".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the button usable, and the stored login user code stays at "0".
        assertTrue(activity.findViewById(R.id.loginBtn).isEnabled());
        assertEquals("0", new AnswerRecordDao(activity).getLoginUserCode());
    }

    @Test
    public void grantedPhoneStatePermissionIsReportedGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StringBuilder outcome = new StringBuilder();
        app.util.PermissionHelper.requestMissingPermissions(activity, 3, new app.util.PermissionHelper.PermissionCallback() {
            public void onSuccess() { outcome.append("granted"); }
            public void onDenied() { outcome.append("denied"); }
        }, Manifest.permission.READ_PHONE_STATE);
        // Checked straight after the call, so this passes only if the helper calls onSuccess
        // synchronously when the permission is already held.
        assertEquals("granted", outcome.toString());
    }

    /**
     * Polls done up to 100 times; each round sleeps 50 ms for background work, then runs
     * main-looper tasks due within 100 ms. A condition that is already true returns at once
     * without sleeping, and one still false after the last round fails the final assertion.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }
}
