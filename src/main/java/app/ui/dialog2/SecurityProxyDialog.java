/*
 * Shows a centered message dialog with one action button that the user cannot dismiss by back
 * press or outside touch. The caller sets the text and the click listener before the views are
 * built. The button only forwards the click, so closing the dialog is up to the listener. It uses
 * no presenter.
 */
package app.ui.dialog2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.teacher.R;

import app.cookiebar.CookieActionListener;
import app.mvp.presenter.base.AbstractPresenter;
import app.ui.dialog.AppPresenterActivity;

public class SecurityProxyDialog extends AppPresenterActivity {
    /**
     * Read only once, in initViews, so setting it afterwards does not change the shown text.
     */
    private String message;
    private CookieActionListener actionListener;

    public SecurityProxyDialog(Context context) {
        super(context);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnActionClickListener(CookieActionListener listener) {
        actionListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_security_proxy;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // A ColorDrawable with no color is transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        TextView tvMsg = findViewById(R.id.tvMsg);
        RoundTextView actionBtn = findViewById(R.id.actionBtn);
        tvMsg.setText(message);

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the button does nothing, and since the dialog is not cancelable
                // it then stays open.
                if (actionListener != null) {
                    actionListener.onActionClick();
                }
            }
        });
    }

    @Override
    public AbstractPresenter createPresenter() {
        return null;
    }
}
