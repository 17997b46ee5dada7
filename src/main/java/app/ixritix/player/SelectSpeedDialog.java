/*
 * Builds a centered, untitled dialog from the select-speed layout. All of its other hooks are
 * empty, so this class binds no views and handles no clicks.
 */
package app.ixritix.player;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import app.ui.dialog.AppDialogFragment;

import com.gardavio.eng100.ixritix.R;

public class SelectSpeedDialog extends AppDialogFragment {

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        Window window = dialog.getWindow();
        // The empty ColorDrawable drops the theme's window background so only the layout's own
        // drawing shows.
        window.setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_speed);
        // Taps outside the dialog don't close it.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;
        lp.gravity = Gravity.CENTER;
        // Width wraps the layout content instead of using the window default.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

    }

    @Override
    public void bindViews(Dialog dialog) {

    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void initPresenters() {

    }
}
