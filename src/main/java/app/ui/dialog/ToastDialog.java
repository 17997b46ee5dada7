/*
 * Shows a single message in a fixed-size, centred dialog that cannot be cancelled, even by a touch
 * outside it. The text is read only when initViews runs, so setMessage must be called before that
 * for the message to appear. No presenter is involved.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

import app.mvp.presenter.base.AbstractPresenter;
import app.util.AppUtils;

/**
 * 不可取消的提示弹框，显示一条提示信息
 *
 */
public class ToastDialog extends AppPresenterActivity {

    /**
     * The message is empty by default, so the prompt shows blank text if setMessage is never
     * called.
     */
    private String message = "";

    public ToastDialog(Context mContext) {
        super(mContext);
    }


    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_toast;
    }

    @Override
    public AbstractPresenter createPresenter() {
        // The dialog has no presenter logic, so it supplies no presenter.
        return null;
    }

    @Override
    public void initViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The size comes from the x250 and y480 dimension resources.
        params.width = AppUtils.getDimensionPixelSize(R.dimen.x250);
        params.height = AppUtils.getDimensionPixelSize(R.dimen.y480);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // A default ColorDrawable is transparent, so only the dialog_toast layout is visible
        // inside the window.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        TextView tvInfo = findViewById(R.id.tvPrompt);
        tvInfo.setText(message);
    }

    @Override
    public void initParams() {
    }


}
