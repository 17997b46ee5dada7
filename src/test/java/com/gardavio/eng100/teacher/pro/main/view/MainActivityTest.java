package com.gardavio.eng100.teacher.pro.main.view;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.config.PrefKeys;
import app.util.SharedPrefsUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loginDeepLinkOpensTheMainScreen() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://app.example:8888/main"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
    }

    @Test
    public void eyeShieldBroadcastSetsTheWindowBrightness() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPrefsUtils.putBooleanPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_OPEN_STATUS, true);
        SharedPrefsUtils.putIntPreference(PrefKeys.SETTINGS_CACHE, PrefKeys.EYE_SHIELD_LIGHT_VALUE, 51);

        main.sendBroadcast(new Intent(MainActivity.UPDATE_SHIELD_EYE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(51 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
