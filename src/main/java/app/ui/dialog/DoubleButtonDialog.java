/*
 * Centred two-button dialog whose title, message and button labels come from the fragment
 * arguments. It can highlight either button or show only the left one. A left tap reports onStart
 * and a right tap reports onStop to a Lifecycle2 listener, and every click on a bound button then
 * closes the dialog. Unlike AgreementDialog it closes on outside touches and keeps plain text with
 * no links.
 */
package app.ui.dialog;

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

import com.gardavio.eng100.base.R;

import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;

public class DoubleButtonDialog extends AppDialogFragment {
    public TextView titleView;
    public TextView contentView;
    public TextView leftButton;
    public TextView rightButton;

    private Lifecycle2 listener;

    /**
     * 0 shows both buttons and allows highlighting; 1 hides the right button. Other values get
     * neither treatment.
     */
    private int showButton;

    public DoubleButtonDialog() {
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String title = arguments.getString("Title");
            String content = arguments.getString("Content");
            String actionLeft = arguments.getString("ActionLeft");
            String actionRight = arguments.getString("ActionRight");
            // The argument key is spelled "BtnHightLight", so callers must use that exact key.
            String btnHighLight = arguments.getString("BtnHightLight");
            showButton = arguments.getInt("ShowBtn", 0);

            // Highlighting applies only when both buttons show. For example, "Left" with ShowBtn 0
            // fills the left button's corner shape with white text and makes the right one
            // transparent with gray text. Values other than "Left" or "Right", which are matched
            // case-sensitively, change nothing.
            if (!TextUtils.isEmpty(btnHighLight) && showButton == 0) {
                if ("Left".equals(btnHighLight)) {
                    leftButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_single_left_bottom_corner));
                    leftButton.setTextColor(AppUtils.getColor(R.color.white));
                    rightButton.setBackgroundColor(AppUtils.getColor(R.color.translate));
                    rightButton.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                } else if ("Right".equals(btnHighLight)) {
                    rightButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_single_right_bottom_corner));
                    rightButton.setTextColor(AppUtils.getColor(R.color.white));
                    leftButton.setBackgroundColor(AppUtils.getColor(R.color.translate));
                    leftButton.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                }
            }
            // 只显示左侧按钮
            if (showButton == 1) {
                rightButton.setVisibility(View.GONE);
                // The lone left button takes the shape with both bottom corners rounded and white
                // text. No highlight was applied above, because that needs ShowBtn 0.
                leftButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_bottom_round_corner));
                leftButton.setTextColor(AppUtils.getColor(R.color.white));
            }

            // Texts are replaced only when non-empty, so missing arguments keep the layout's
            // defaults.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            }
            if (!TextUtils.isEmpty(actionLeft)) {
                leftButton.setText(actionLeft);
            }
            if (!TextUtils.isEmpty(actionRight)) {
                rightButton.setText(actionRight);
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
    public void initPresenters() {

    }

    @Override
    public void bindViews(Dialog dialog) {
        titleView = dialog.findViewById(R.id.tvDialogTitle);
        contentView = dialog.findViewById(R.id.tvDialogContent);
        leftButton = dialog.findViewById(R.id.tvActionLeft);
        rightButton = dialog.findViewById(R.id.tvActionRight);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }


    public Dialog createDialog() {
        final Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_back_window);                                  //加载布局文件
        // Outside touches cancel this dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);

        window = dialog.getWindow();                                                          //获取window参数
        WindowManager.LayoutParams wl = window.getAttributes();                               //获得window窗口的属性
        wl.windowAnimations = R.style.Dialog_Bottom_Animator;
        wl.gravity = Gravity.CENTER;                                                          //dialog的位置
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        return dialog;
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
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
        }
        dismissAllowingStateLoss();
    }

    public void setOnActionEventListener(Lifecycle2 listener) {
        this.listener = listener;
    }
}
