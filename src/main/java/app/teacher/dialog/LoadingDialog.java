/*
 * Shows a centered loading dialog with a progress bar and an optional message supplied at
 * construction. initViews binds the layout's container, progress bar and message text, centers the
 * window with the bottom dialog animation and writes the message. No presenter is created for it.
 */
package app.teacher.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.wh.tlbfb.qv.R;

import app.mvp.presenter.base.AbstractPresenter;
import app.ui.dialog.AppPresenterActivity;

public class LoadingDialog extends AppPresenterActivity {

    private final String message;
    public LinearLayout loadingLayout;
    public ContentLoadingProgressBar progressBar;
    public TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    public void initParams() {//初始化参数

    }

    @Override
    public int getLayoutId() {//布局id

        return R.layout.dialog_loading;
    }

    @Override
    public void initViews() {//初始化视图

        loadingLayout = findViewById(R.id.llOrderLoading);
        progressBar = findViewById(R.id.loadingProgress);
        messageView = findViewById(R.id.tvOrderLoading);

        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);// 居中
        window.setWindowAnimations(com.gardavio.eng100.teacher.R.style.Dialog_Bottom_Animator);
        // A null or empty message leaves the layout's own text in the message view.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    public AbstractPresenter createPresenter() {

        // Returning null leaves this dialog without a presenter.
        return null;
    }
}
