package app.study.common.base.util;

import android.app.Activity;
import android.view.View;

/**
 * Screen helper: when a screen gets the window focus its content is laid out under a
 * transparent status bar again (a dialog or the keyboard may have reset the flags).
 */
public class QuestionResult {

    public static void handleWindowFocus(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
