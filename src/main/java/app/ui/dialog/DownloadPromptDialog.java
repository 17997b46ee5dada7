/*
 * Presents a centered two-button download prompt as an AppDialogFragment. createDialog builds and
 * styles the window and inflates the layout. bindViews then finds the title, content and two
 * buttons inside that dialog and routes their clicks here. The left button calls onStart and the
 * right button calls onStop on the Lifecycle2 listener supplied through setOnActionEventListener,
 * and either button then cancels the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

import app.common.widget.listener.Lifecycle2;

public class DownloadPromptDialog extends AppDialogFragment {

    public TextView titleView;
    public TextView contentView;
    public Button leftButton;
    public Button rightButton;

    /**
     * Stays null until setOnActionEventListener is called; until then, clicks only close the
     * dialog.
     */
    private Lifecycle2 listener;

    @Override
    public void initPresenters() {

    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

    }

    @Override
    public void bindViews(Dialog dialog) {
        titleView = dialog.findViewById(R.id.tvDialogTitle);
        contentView = dialog.findViewById(R.id.tvDialogContent);
        leftButton = dialog.findViewById(R.id.btnActionLeft);
        rightButton = dialog.findViewById(R.id.btnActionRight);
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public Dialog createDialog() {
        // The attributes set below fix the gravity to center and the width to wrap content,
        // whatever the style itself defines.
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_prompt);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // 设置弹出dialog进入和消失的动画
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.Dialog_Bottom_Animator;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int actionId = v.getId();
        if (actionId == R.id.btnActionLeft) {
            if (listener != null) {
                listener.onStart();
            }
        }else if(actionId == R.id.btnActionRight){
            if (listener != null) {
                listener.onStop();
            }
        }

        // The null check skips the cancel when the fragment holds no dialog.
        if (this.getDialog() != null) {
            this.getDialog().cancel();
        }
    }

    public void setOnActionEventListener(Lifecycle2 listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskFinished() {

    }
}
