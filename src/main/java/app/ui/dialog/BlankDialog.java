/*
 * Two-button dialog. Callers set the title, content and button texts before it shows, initViews
 * copies any non-null values onto the layout's views, and a click on either button notifies the
 * optional listener and then dismisses. It creates no presenter.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

import app.mvp.presenter.base.AbstractPresenter;
import app.util.AppUtils;

public class BlankDialog extends AppPresenterActivity {

    /**
     * A null text keeps whatever the layout already shows for that view.
     */
    private String title;
    private String content;
    private String cancelText;
    private String confirmText;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;
    private BlankDialogListener listener;

    public BlankDialog(Context context) {
        super(context);
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getContent() {
        return content;
    }

    @Override
    public void initParams() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_blank;
    }

    public interface BlankDialogListener {
        void onCancel();
        void onConfirm();
    }

    public void setOnBlankDialogActionListener(BlankDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // The back key cancels it, but touching outside does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = AppUtils.getDimensionPixelSize(R.dimen.x260);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //调整dialog背景大小
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // A default ColorDrawable is transparent, so only the layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        titleView = findViewById(R.id.tvDialogTitle);
        contentView = findViewById(R.id.tvDialogContent);
        cancelView = findViewById(R.id.tvCancle);
        confirmView = findViewById(R.id.tvDetermine);
        // The setters only affect the shown text if called before initViews runs; later calls
        // change the fields only.
        if (title != null) titleView.setText(title);
        if (content != null) contentView.setText(content);
        if (cancelText != null) cancelView.setText(cancelText);
        if (confirmText != null) confirmView.setText(confirmText);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public AbstractPresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, then the listener hears about cancel or confirm.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tvCancle) {
            if (listener != null)
                listener.onCancel();
        } else if (id == R.id.tvDetermine) {
            if (listener != null)
                listener.onConfirm();
        }
        // Dismisses after any click routed here, whether or not a listener is set.
        dismiss();
    }
}
