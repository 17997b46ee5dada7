/*
 * Shows a permission explanation dialog that cannot be dismissed by the back key or by touching
 * outside, only by its next or close control. createDialog builds the window, and bindViews finds
 * the views and hooks up their clicks. setupViews fills the title and content from the fragment
 * arguments and installs a key listener. Next calls the Refreshable listener's onRefresh before
 * closing; close only closes.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

import app.common.widget.listener.Refreshable;

public class PermissionAboveDialog extends AppDialogFragment {

    public TextView titleView;
    public TextView contentView;
    public TextView nextView;
    public ImageView closeView;

    /**
     * Null until setOnActionEventListener is called; until then, next only closes the dialog.
     */
    private Refreshable listener;


    @Override
    public void initPresenters() {

    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {

        // Reads the optional "Title" and "Content" argument strings, relying on bindViews having
        // already set titleView and contentView.
        Bundle params = getArguments();
        if (params != null) {

            String title = params.getString("Title");
            String content = params.getString("Content");

            // Missing or empty values keep the layout's own text.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            }
        }

        // Returning true consumes every key event, the back key included, so the dialog cannot be
        // cancelled from the keys.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

    }

    @Override
    public void bindViews(Dialog dialog) {
        titleView = dialog.findViewById(R.id.tvDialogTitle);
        contentView = dialog.findViewById(R.id.tvDialogContent);
        nextView = dialog.findViewById(R.id.tvActionNext);
        closeView = dialog.findViewById(R.id.imageActionClose);
        nextView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permissions_above);
        // Together with the key listener, this leaves the two controls as the only way to close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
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
        super.onClick(v);
        int actionId = v.getId();

        if (actionId == R.id.tvActionNext) {
            if (listener != null) {
                listener.onRefresh();
            }
        }

        // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss throws
        // once the activity state has been saved. It runs for both controls.
        this.dismissAllowingStateLoss();
    }

    public void setOnActionEventListener(Refreshable listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskFinished() {

    }
}
