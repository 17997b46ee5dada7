/*
 * Shows a centred popup with a title, a reason, an apply button and a close icon; its texts can be
 * set before the views are built. Tapping apply notifies the ApplyListener and then closes the
 * popup, while tapping close only closes it. No presenter backs it.
 */
package app.account.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

import app.mvp.presenter.base.AbstractPresenter;
import app.ui.dialog.AppPresenterActivity;
import app.util.AppUtils;

public class ApplyDialog extends AppPresenterActivity {

    private TextView titleView;
    private TextView reasonView;
    private TextView applyButton;
    private ImageView closeButton;

    private final ApplyListener listener;
    private String title;
    private String reason;
    private String buttonText;

    /**
     * listener may be null, in which case the apply button only dismisses.
     */
    public ApplyDialog(Context context, ApplyListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * These setters only store text. initViews copies the non-empty values into the views, so a
     * call made after that leaves the shown text unchanged.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_apply_login;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {

        // The back press cancels the popup, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width comes from a fixed dimension resource, while the height wraps the content.
        lp.width = AppUtils.getDimensionPixelSize(R.dimen.x260);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // An empty ColorDrawable replaces the default window background, so only the layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        titleView = findViewById(R.id.tvApplyTitle);
        reasonView = findViewById(R.id.tvApplyReason);
        applyButton = findViewById(R.id.tvBtnApply);
        closeButton = findViewById(R.id.imageActionClose);

        applyButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Empty or unset texts leave the layout's default text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(reason)) {
            reasonView.setText(reason);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            applyButton.setText(buttonText);
        }
    }

    @Override
    public AbstractPresenter createPresenter() {
        // Returning null means no presenter is attached to this popup.
        return null;
    }

    @Override
    public void onClick(View view) {
        // Every click, whether apply or close, ends in dismiss; the listener runs first, and only
        // for apply.
        super.onClick(view);

        if (view.getId() == R.id.tvBtnApply) {
            if (listener != null) listener.onApply();
        }
        dismiss();
    }

    public interface ApplyListener {

        void onApply();
    }
}
