/*
 * Shows a centered, untitled confirmation dialog with an icon, a title, body text and one confirm
 * button. createDialog builds the window from the finish-question layout, and bindViews then looks
 * up the views on it and sends confirm clicks to onClick. A confirm click runs the listener's
 * onStart if one was set through setOnActionEventListener. Every click then cancels the dialog if
 * it is showing and dismisses the fragment.
 */
package app.ixritix.player;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.dialog.AppDialogFragment;
import app.common.widget.listener.Lifecycle2;

import com.gardavio.eng100.ixritix.R;

public class FinishQuestionDialog extends AppDialogFragment {

    /**
     * Public so a caller can set the icon and texts; the four view fields stay null until
     * bindViews has run on the created dialog.
     */
    public ImageView iconView;

    public TextView titleView;

    public TextView contentView;

    public TextView confirmView;

    private Lifecycle2 listener;

    @Override
    public void setupViews(Bundle savedInstanceState) {


    }

    @Override
    public void bindViews(Dialog dialog) {
        iconView = dialog.findViewById(R.id.imageIcon);
        titleView = dialog.findViewById(R.id.tvDialogTitle);
        contentView = dialog.findViewById(R.id.tvDialogContent);
        confirmView = dialog.findViewById(R.id.tvActionConform);
        // The confirm view is the only view this class wires to onClick.
        confirmView.setOnClickListener(this);
    }


    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        Window window = dialog.getWindow();
        // An empty ColorDrawable replaces the theme's window background, so only the layout's own
        // drawing shows.
        window.setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reql_finish_question);
        // Taps outside the dialog don't close it.
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;
        lp.gravity = Gravity.CENTER;
        // Wrap-content width lets the layout set the dialog's width rather than the window
        // default.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvActionConform) {
            if (listener != null) {
                listener.onStart();
            }
        }
        // Cancel runs before dismiss so the Dialog's own cancel handling also happens; the
        // isShowing check skips a dialog that is already gone.
        if(getDialog() != null&&getDialog().isShowing()) {
            getDialog().cancel();
        }
        dismiss();
    }

    /**
     * With no listener set, a confirm tap only closes the dialog.
     */
    public void setOnActionEventListener(Lifecycle2 listener) {
        this.listener = listener;
    }

    @Override
    public void initPresenters() {

    }
}
