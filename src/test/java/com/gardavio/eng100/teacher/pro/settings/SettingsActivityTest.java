/*
 * Robolectric tests of the settings screen, run without the backend. One clicks the eye-shield row
 * twice and reads the stored flag after each click, expecting it on and then off. The other passes
 * showOnlineVersion the app's own version name plus ".0" and expects the new-version hint to stay
 * hidden.
 */
package com.gardavio.eng100.teacher.pro.settings;

import android.os.Looper;
import android.view.View;

import com.gardavio.eng100.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.PrefKeys;
import app.util.AppUtils;
import app.util.SharedPrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void eyeShieldRowSwitchesTheShieldOnAndOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Idling the main looper lets any posted work finish before the flag is read, with false
        // as the default when it is unset.
        settings.findViewById(R.id.consShieldEyeMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPrefsUtils.getBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, false));

        settings.findViewById(R.id.consShieldEyeMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SharedPrefsUtils.getBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, false));
    }

    /** An online version that is the app's own with a zero segment added (1.0.8.0 beside 1.0.8) is no newer: no hint. */
    @Test
    public void sameVersionWithATrailingZeroIsNotAnnouncedAsNew() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        settings.showOnlineVersion(AppUtils.getPackageInfo().versionName + ".0", "52", "", "");
        assertEquals(View.GONE, settings.findViewById(R.id.tvNewAppRemind).getVisibility());
    }
}
