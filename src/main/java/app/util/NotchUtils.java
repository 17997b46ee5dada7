package app.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Whether the device's screen has a notch, asked the way each maker's system exposes it. A system
 * without the maker's API answers false.
 */
public class NotchUtils {

    public static boolean hasHuaweiNotch(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = util.getMethod("hasNotchInScreen");
            return (Boolean) method.invoke(util);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasFtNotch(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = feature.getMethod("isFeatureSupport", int.class);
            return (Boolean) method.invoke(feature, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }
}
