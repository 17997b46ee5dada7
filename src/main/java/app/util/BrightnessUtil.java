/*
 * Reads and changes screen brightness at two levels: the current activity window's override, held
 * as a 0–1 float in its layout params, and the device-wide values in Settings.System. Callers pass
 * and receive brightness on a 0–255 scale, which these methods convert to and from the window's
 * fraction. getScreenBrightness falls back to the system value when the window has no override.
 * The mode methods switch between automatic and manual brightness, and writes to Settings.System
 * need the platform's settings-write permission.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 * 亮度工具
 */
public class BrightnessUtil {
    /**
     * 获取当前屏幕亮度
     */
    public static int getScreenBrightness(Activity activity) {
        Window mWindow = activity.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        // A negative value means the window has no override and follows the system setting, so the
        // system value is read instead.
        float f = mParams.screenBrightness;
        if (f < 0) {
            return getSystemBrightness(activity);
        }
        // Scales the fraction to 0–255 and truncates it, so 0.5 gives 127.
        return (int) (f * 255.0f);
    }

    /**
     * 获取系统亮度
     */
    public static int getSystemBrightness(Context context) {
        // Stays 0 when the brightness setting does not exist.
        int value = 0;
        ContentResolver mContentResolver = context.getContentResolver();
        try {
            value = Settings.System.getInt(mContentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 判断是否开启了自动亮度调节
     */
    public static boolean isAutoBrightness(Activity activity) {
        boolean isAutoAdjust = false;
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            try {
                int mode = Settings.System.getInt(contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE);

                // Any mode other than automatic, including a missing setting, leaves the result
                // false.
                isAutoAdjust = (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAutoAdjust;
    }

    /**
     * 设置当前屏幕亮度值 0--255，并使之生效
     */
    public static void setWindowBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Maps 0–255 onto 0–1, so 128 gives about 0.502. Only this window changes, not the system
        // setting.
        lp.screenBrightness = brightness / 255.0f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 设置亮度模式
     */
    public static void setBrightnessMode(Activity activity, int mode) {
        // Expects SCREEN_BRIGHTNESS_MODE_AUTOMATIC or SCREEN_BRIGHTNESS_MODE_MANUAL. Unlike the
        // other setters, a failure here propagates to the caller.
        Settings.System.putInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /**
     * 设置系统亮度
     */
    public static void setSystemBrightness(Context context, int brightness) {
        try {
            // Writes the same key that getSystemBrightness reads, and failures are only logged.
            Settings.System.putInt(context.getContentResolver(),
                    "screen_brightness", brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启屏幕自动亮度调节
     */
    public static void enableAutoBrightness(Activity activity) {
        try {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            // After the mode switch, observers registered on the brightness setting's URI are
            // notified so they re-read brightness.
            Uri uri = Settings.System
                    .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            activity.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消屏幕自动亮度调节
     */
    public static void disableAutoBrightness(Activity activity) {
        try {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Uri uri = Settings.System
                    .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            activity.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
