/*
 * Dialog fragment showing up to five result strings and two action buttons; button taps are
 * forwarded to a Lifecycle2 listener and then the dialog closes. createDialog builds the window
 * and bindViews looks up the views and wires clicks. setupViews fills the views from the arguments
 * bundle, so it relies on bindViews having run first.
 */
package app.ixritix.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavio.eng100.ixritix.R;

import app.common.widget.listener.Lifecycle2;
import app.ui.dialog.AppDialogFragment;

import java.util.ArrayList;

public class SpecialTestDialog extends AppDialogFragment {


    private Lifecycle2 actionListener;

    private ArrayList<String> resultList;

    private int currentOption = 0;

    public TextView actionLeftView;

    public TextView actionRightView;

    private TextView optionOneView;

    private TextView optionTwoView;

    private TextView optionThreeView;

    private TextView optionFourView;

    private TextView optionFiveView;

    public TextView titleView;

    @Override
    public void setupViews(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String actionLeft = arguments.getString("ActionLeft");
            String actionRight = arguments.getString("ActionRight");
            resultList = arguments.getStringArrayList("ResultList");
            if (!TextUtils.isEmpty(actionLeft)) {
                actionLeftView.setText(actionLeft);
            }
            if (!TextUtils.isEmpty(actionRight)) {
                actionRightView.setText(actionRight);
            }
            // Results fill the option views by position. Entries past the fifth are ignored, and
            // empty entries become a single space.
            for (int i = 0; i < resultList.size(); i++) {
                String result = resultList.get(i);
                if (TextUtils.isEmpty(result)) {
                    result = " ";
                }
                if (i == 0) {
                    optionOneView.setText(result);
                } else if (i == 1) {
                    optionTwoView.setText(result);
                } else if (i == 2) {
                    optionThreeView.setText(result);
                } else if (i == 3) {
                    optionFourView.setText(result);
                } else if (i == 4) {
                    optionFiveView.setText(result);
                }
            }
        }
    }

    @Override
    public Dialog createDialog() {
        // A plain ColorDrawable is transparent, replacing the default window background. The
        // window is centered, wrap-content wide and animated with Dialog_Bottom_Animator.
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_special_test);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams window_lp = window.getAttributes();
        window_lp.windowAnimations = R.style.Dialog_Bottom_Animator;
        window_lp.gravity = Gravity.CENTER;
        window_lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(window_lp);
        return dialog;
    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button maps to onStart and the right to onStop. Any click routed here then
        // closes the dialog, whether or not a listener is set.
        if (id == R.id.tvActionLeft) {
            if (actionListener != null) {
                actionListener.onStart();
            }
        } else if (id == R.id.tvActionRight) {
            if (actionListener != null) {
                actionListener.onStop();
            }
        }
        // Cancels the dialog first if it is showing, so cancel callbacks run, and then dismisses
        // the fragment.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
        }
        dismiss();
    }

    @Override
    public void bindViews(Dialog dialog) {
        actionLeftView = dialog.findViewById(R.id.tvActionLeft);
        actionRightView = dialog.findViewById(R.id.tvActionRight);
        optionOneView = dialog.findViewById(R.id.tvOptionOne);
        optionTwoView = dialog.findViewById(R.id.tvOptionTwo);
        optionThreeView = dialog.findViewById(R.id.tvOptionThree);
        optionFourView = dialog.findViewById(R.id.tvOptionFour);
        optionFiveView = dialog.findViewById(R.id.tvOptionFive);
        actionLeftView.setOnClickListener(this);
        actionRightView.setOnClickListener(this);
    }

    /**
     * Without a listener, the buttons only close the dialog.
     */
    public void setOnActionEventListener(Lifecycle2 lifecycle) {
        actionListener = lifecycle;
    }

}
