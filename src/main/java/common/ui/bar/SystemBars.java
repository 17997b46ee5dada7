package common.ui.bar;

import android.app.Activity;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Status and navigation bar sizes of an activity's window.
 */
public class SystemBars {

    /**
     * False when the window is full screen, so no status bar is shown.
     */
    public static boolean hasStatusBar(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        return ImmersionBar.getStatusBarHeight(activity);
    }

    public static int getNavigationBarHeight(Activity activity) {
        return ImmersionBar.getNavigationBarHeight(activity);
    }
}
