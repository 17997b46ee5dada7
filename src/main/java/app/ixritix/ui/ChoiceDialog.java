/*
 * Dialog fragment that shows up to ten option labels and two action buttons, all filled from its
 * arguments bundle. createDialog builds a centered, title-less, wrap-width window with a
 * transparent background. bindViews looks up the views and wires only the two buttons to onClick.
 * setupViews then copies the bundle's texts into those views, so it depends on bindViews having
 * run. Pressing either button reports to the listener set through setOnActionEventListener and
 * then closes the dialog.
 */
package app.ixritix.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavio.eng100.ixritix.R;

import java.util.ArrayList;

import app.common.widget.listener.Lifecycle2;
import app.ui.dialog.AppDialogFragment;

public class ChoiceDialog extends AppDialogFragment {

    public TextView leftButton;
    public TextView rightButton;
    public TextView titleView;
    /**
     * The left button triggers onStart and the right button triggers onStop; when null, the
     * buttons only close the dialog.
     */
    private Lifecycle2 actionListener;

    private TextView optionOne;
    private TextView optionTwo;
    private TextView optionThree;
    private TextView optionFour;
    private TextView optionFive;
    private TextView optionSix;
    private TextView optionSeven;
    private TextView optionEight;
    private TextView optionNine;
    private TextView optionTen;
    /**
     * Option texts read from the "ResultList" argument; only positions 0 to 9 have a matching
     * view.
     */
    private ArrayList<String> resultList;

    @Override
    public void initPresenters() {

    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // Without arguments nothing is changed, so buttons keep their layout text and options stay
        // as inflated.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String action1 = bundle.getString("ActionLeft");
            String action2 = bundle.getString("ActionRight");
            resultList = bundle.getStringArrayList("ResultList");

            // A null or empty label leaves the layout's default button text in place.
            if (!TextUtils.isEmpty(action1)) {
                leftButton.setText(action1);
            }
            if (!TextUtils.isEmpty(action2)) {
                rightButton.setText(action2);
            }
            // The null check inside the loop condition makes a missing list skip the loop. Entries
            // beyond the tenth are ignored, and with fewer than ten entries the remaining option
            // views keep their layout text.
            for (int i = 0; resultList != null && i < resultList.size(); i++) {
                String itemText = resultList.get(i);
                // A null or empty entry is shown as a single space instead of being skipped, so
                // later entries still land on their own index.
                itemText = TextUtils.isEmpty(itemText) ? " " : itemText;
                if (i == 0) {
                    optionOne.setText(itemText);
                } else if (i == 1) {
                    optionTwo.setText(itemText);
                } else if (i == 2) {
                    optionThree.setText(itemText);
                } else if (i == 3) {
                    optionFour.setText(itemText);
                } else if (i == 4) {
                    optionFive.setText(itemText);
                } else if (i == 5) {
                    optionSix.setText(itemText);
                } else if (i == 6) {
                    optionSeven.setText(itemText);
                } else if (i == 7) {
                    optionEight.setText(itemText);
                } else if (i == 8) {
                    optionNine.setText(itemText);
                } else if (i == 9) {
                    optionTen.setText(itemText);
                }
            }
        }
    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void bindViews(Dialog dialog) {
        // setupViews writes into these fields, so they must be bound first; otherwise it fails
        // with a NullPointerException.
        leftButton = dialog.findViewById(R.id.tvActionLeft);
        rightButton = dialog.findViewById(R.id.tvActionRight);
        optionOne = dialog.findViewById(R.id.tvOptionOne);
        optionTwo = dialog.findViewById(R.id.tvOptionTwo);
        optionThree = dialog.findViewById(R.id.tvOptionThree);
        optionFour = dialog.findViewById(R.id.tvOptionFour);
        optionFive = dialog.findViewById(R.id.tvOptionFive);
        optionSix = dialog.findViewById(R.id.tvOptionSix);
        optionSeven = dialog.findViewById(R.id.tvOptionSeven);
        optionEight = dialog.findViewById(R.id.tvOptionEight);
        optionNine = dialog.findViewById(R.id.tvOptionNine);
        optionTen = dialog.findViewById(R.id.tvOptionTen);

        // Only the two action buttons are clickable here; the option views get no listener.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        // A ColorDrawable created without a color is fully transparent, so only the content layout
        // is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//除去title
        dialog.setContentView(R.layout.dialog_special_test_one);
        dialog.setCanceledOnTouchOutside(true);//设置点击dialog外边消失
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Centers the window with the bottom animation style, sized to its content's width.
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;  //这个是设置dialog的宽
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Any click, whichever view it comes from, ends by closing the dialog. The listener is
     * notified first, so its callbacks run while the dialog is still showing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvActionLeft) {
            if (actionListener != null) {
                actionListener.onStart();
            }
        } else if (id == R.id.tvActionRight) {
            if (actionListener != null) {
                actionListener.onStop();
            }
        }
        // cancel runs only while the dialog is showing, and it fires any cancel handling; dismiss
        // then also removes the fragment.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
        }
        dismiss();
    }

    /**
     * Passing null removes the callbacks, leaving buttons that only close the dialog.
     */
    public void setOnActionEventListener(Lifecycle2 listener) {
        this.actionListener = listener;
    }
}
