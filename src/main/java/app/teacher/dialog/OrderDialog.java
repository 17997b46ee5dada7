/*
 * Shows a centered confirmation dialog with a message passed at construction. The back key and
 * outside touches do not close it. initViews writes the message, sets the window gravity and
 * animation, and routes the confirm button to onClick. onClick calls the optional
 * OnConfirmListener for the confirm button and dismisses the dialog.
 */
package app.teacher.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardavio.eng100.teacher.R;

import app.mvp.presenter.base.AbstractPresenter;
import app.ui.dialog.AppPresenterActivity;

public class OrderDialog extends AppPresenterActivity {

    private final String message;
    private OnConfirmListener confirmListener;
    public TextView messageView;
    public Button confirmButton;

    /**
     * The listener may be null, in which case confirming just closes the dialog.
     */
    public OrderDialog(Context context, String message, OnConfirmListener confirmListener) {
        super(context);
        this.confirmListener = confirmListener;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only btnAffirm reaches the listener, but every click routed here dismisses the dialog.
        if (id == R.id.btnAffirm) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        }

        dismiss();
    }

    @Override
    public void initParams() {//初始化参数
    }

    @Override
    public int getLayoutId() {//布局id

        return R.layout.dialog_order;
    }

    @Override
    public void initViews() {//初始化视图

        // With both turned off, a click handled by onClick is how this code closes the dialog.
        setCancelable(false);// 不可用返回键取消
        setCanceledOnTouchOutside(false);// 点击旁边不消失
        messageView = findViewById(R.id.tvOrderState);
        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        android.view.WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);// 居中
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        confirmButton = findViewById(R.id.btnAffirm);

        confirmButton.setOnClickListener(this);

    }

    @Override
    public AbstractPresenter createPresenter() {

        return null;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
