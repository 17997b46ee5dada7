/*
 * Shows a single-button notice that the user can only close through its action button: touches
 * outside are ignored and the back key handler is empty. setMessage must be called before
 * initViews, which copies the message into the title view. Pressing the button calls the
 * CookieActionListener, if there is one, and then dismisses the dialog.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

import app.cookiebar.CookieActionListener;
import app.mvp.presenter.base.AbstractPresenter;

public class ConfirmOrderDialog extends AppPresenterActivity {

    private String message;
    private final CookieActionListener listener;
    public TextView titleView;
    public Button actionButton;

    public ConfirmOrderDialog(Context context, CookieActionListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btnPromptAction) {
            if (listener != null) {
                listener.onActionClick();
            }
        }
        // Dismisses on every click routed here, after the listener has run.
        dismiss();
    }

    /**
     * Left empty so the back key neither cancels nor dismisses the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm_order;
    }

    @Override
    public void initViews() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        titleView = findViewById(R.id.tvPromptState);
        actionButton = findViewById(R.id.btnPromptAction);
        actionButton.setOnClickListener(this);

        this.setCanceledOnTouchOutside(false);

        // A message that was never set gives an empty title, because TextView treats null text as
        // empty.
        titleView.setText(message);
    }

    @Override
    public AbstractPresenter createPresenter() {
        return null;
    }
}
