/*
 * Bottom-sheet dialog fragment that collects an activation code and hands it to an
 * ActivationListener. createDialog builds a full-width window anchored to the bottom edge.
 * bindViews wires the input field and the pay button, and onClick checks the text before passing
 * it on. The host must call setListener, because without a listener the button does nothing. The
 * soft keyboard is hidden after a submission and again whenever the dialog is dismissed.
 */
package app.word.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.view.RoundEditText;
import com.gardavio.eng100.word.R;

import app.ui.dialog.AppDialogFragment;
import app.util.KeyboardUtils;
import app.util.ToastUtil;
import app.download.service.PayPresenter;

public class ActivationCodeDialog extends AppDialogFragment {
    private Button payButton;
    private String userCode;
    private String deviceToken;
    private PayInfo payInfo;
    private PayPresenter presenter;
    private RoundEditText codeInput;

    private ActivationListener listener;

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle, since a null bundle makes the
        // next line throw; a missing key just leaves its field null.
        Bundle extras = getArguments();
        userCode = extras.getString("ucode");
        deviceToken = extras.getString("devicetoken");
    }

    @Override
    public void bindViews(Dialog view) {
        codeInput = (RoundEditText) view.findViewById(R.id.editActivationCode);
        payButton = (Button) view.findViewById(R.id.btnPay);
        // The fragment itself handles the click, and onClick filters by the button id.
        payButton.setOnClickListener(this);
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();
        // Only ASCII digits and letters can be entered, so spaces, punctuation and non-Latin text
        // are refused. This replaces any key listener set in the layout.
        codeInput.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void onTaskFinished() {

    }

    public void setListener(ActivationListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        // An empty ColorDrawable is transparent, so only the content layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activation_word);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Guards against a dismissal that happens before bindViews has looked up the
                // input.
                if (codeInput != null) {
                    KeyboardUtils.hideKeyboard(activity, codeInput);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnPay) {
            if (listener != null) {
                String code = codeInput.getText().toString();
                // Only an empty string is rejected. The dialog is not dismissed here, so closing
                // it after a valid code is left to the listener.
                if (!TextUtils.isEmpty(code)) {
                    listener.onCodeSubmitted(code);
                    KeyboardUtils.hideKeyboard(activity, codeInput);
                } else {
                    ToastUtil.showToast("激活码不能为空");
                }
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface ActivationListener {
        void onCodeSubmitted(String code);
    }
}
