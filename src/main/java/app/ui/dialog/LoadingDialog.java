/*
 * Wraps a RotateLoading spinner in a centered dialog that does not dim the screen behind it and
 * ignores outside touches. The show and dismiss helpers start and stop the spinner together with
 * the window.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.view.RotateLoading;

/**
 * Loading spinner dialog. The constructor is private, so instances come from newInstance, which creates
 * the dialog but does not show it.
 */
public class LoadingDialog extends Dialog {

    private RotateLoading loadingView;

    private LoadingDialog(Context context,int resid) {
        super(context,resid);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // A zero dim amount leaves the content behind the spinner fully visible.
        lp.dimAmount = 0f;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_loading_page);
        loadingView  = findViewById(R.id.rotateloading);
    }

    public static LoadingDialog newInstance(Context context) {
        return new LoadingDialog(context,R.style.loading_dialog);
    }

    public void showWithAnimation() {
        // Repeated calls while the dialog is showing do nothing, so the spinner is not restarted.
        if (!isShowing()) {
            if (loadingView != null) {
                loadingView.start();
            }
            show();
        }
    }

    public void dismissWithAnimation() {
        // Calls made while the dialog is already hidden are ignored.
        if (isShowing()) {
            if (loadingView != null) {
                loadingView.stop();
            }
            dismiss();
        }
    }

}
