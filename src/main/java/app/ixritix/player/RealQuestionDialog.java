/*
 * Shows a centered two-button dialog telling the user how many sub-questions the test has and how
 * many minutes they have to answer. setupViews reads the QCount and QTime strings from the
 * arguments and puts a styled sentence into contentView, so it needs bindViews to have set that
 * field first. The left button runs the listener's onStart and the right button its onStop. Any
 * click then cancels the dialog if it is showing and dismisses the fragment.
 */
package app.ixritix.player;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.dialog.AppDialogFragment;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;

import com.gardavio.eng100.ixritix.R;

public class RealQuestionDialog extends AppDialogFragment {

    public TextView contentView;

    public TextView leftButton;

    public TextView rightButton;

    private Lifecycle2 listener;
    private String  tag = "RealQuestionDialog";

    @Override
    public void setupViews(Bundle savedInstanceState) {


        Bundle bundle = getArguments();
        if(bundle != null) {
            String qC = bundle.getString("QCount");    //小题总数
            String qT = bundle.getString("QTime");    //该考试的考试时长
            // Both strings must be non-empty; otherwise contentView keeps its layout text.
            if(!TextUtils.isEmpty(qC) && !TextUtils.isEmpty(qT)){
                String text = "共".concat(qC).concat("小题,").concat("您有").concat(qT).concat("分钟时间答题");
                // start finds the count, and end searches for the time only after the count, so
                // equal values such as both "30" still mark two separate ranges. For QCount "20"
                // and QTime "30", start is 1 and end is 8.
                int start = text.indexOf(qC);
                int end = text.indexOf(qT, start + qC.length());
                SpannableString spanbtnString = new SpannableString(text);
                // The whole sentence gets the shallow-black color first; the spans added after it
                // recolor and bold only the two number ranges.
                spanbtnString.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.item_black_shallow_text_color_daylight)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanbtnString.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.app_main_color)), start, start + qC.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanbtnString.setSpan(new StyleSpan(Typeface.BOLD), start, start + qC.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanbtnString.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.app_main_color)), end, end + qT.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spanbtnString.setSpan(new StyleSpan(Typeface.BOLD), end, end + qT.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.setText(spanbtnString);
            }
        }
    }

    @Override
    public void bindViews(Dialog dialog) {
        contentView = dialog.findViewById(R.id.tvDialogContent);
        leftButton = dialog.findViewById(R.id.tvActionLeft);
        rightButton = dialog.findViewById(R.id.tvActionRight);
        // Both buttons route to onClick, which tells them apart by view id.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }


    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_real_question);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;
        lp.gravity = Gravity.CENTER;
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
        int id = v.getId();
        if (id == R.id.tvActionLeft) {
            if (listener != null) {
                listener.onStart();
            }
        } else if (id == R.id.tvActionRight) {
            if (listener != null) {
                listener.onStop();
            }
        }
        // Cancel runs before dismiss so the Dialog's own cancel handling also happens; the
        // isShowing check skips a dialog that is already gone.
        if(getDialog() != null&&getDialog().isShowing()) {
            getDialog().cancel();
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initPresenters() {

    }

    /**
     * With no listener set, either button only closes the dialog.
     */
    public void setOnActionEventListener(Lifecycle2 listener) {
        this.listener = listener;
    }
}
