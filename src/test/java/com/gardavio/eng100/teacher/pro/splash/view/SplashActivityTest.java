/*
 * Tests the splash screen's first start: it waits for the agreement dialog and accepts it. It then
 * expects login to start next, with MainActivity named as the page to open afterwards.
 */
package com.gardavio.eng100.teacher.pro.splash.view;

import android.content.Intent;
import android.os.Looper;

import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.dialog.AgreementDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartAsksForTheAgreementAndThenOpensLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AgreementDialog dialog = null;
        // The dialog appears after delayed work, so the loop sleeps 20 ms and idles the main
        // looper up to 100 times, roughly two seconds, before the null is left for the assertion
        // to report.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AgreementDialog) splash.getSupportFragmentManager().findFragmentByTag("agreementPromptDialog");
        }
        assertNotNull(dialog);

        dialog.yesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login intent carries MainActivity's class name in toPageName.
        assertEquals(MainActivity.class.getName(), next.getStringExtra("toPageName"));
    }
}
