/*
 * Shows a fixed-size, centred dialog that lists a user's classes as rows of class name and class
 * code, read from the local answer-record store by the id given to setUserId. initViews sizes and
 * styles the window, finds the close button and the row container, then calls showClassCodes. That
 * method splits the stored separator-joined name and code strings into parallel arrays and adds
 * one tappable row per name. Tapping a row copies its name and code to the clipboard, and only the
 * close button dismisses the dialog. Each time the window gains focus, limitWindowHeight caps its
 * height at half the screen.
 */
package app.mine;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.bean.UserInfo;
import com.wh.tlbfb.qv.R;

import app.answer.db.AnswerRecordDao;
import app.mvp.presenter.base.AbstractPresenter;
import app.ui.dialog.AppPresenterActivity;
import app.util.AppUtils;
import app.util.ToastUtil;

public class ClassCodeDialog extends AppPresenterActivity {
    public ImageView closeButton;

    public LinearLayout codeContainer;
    /**
     * Key passed to AnswerRecordDao.getUserInfoByCode; it has to be set through setUserId before
     * initViews runs, because showClassCodes reads it there.
     */
    private String userId;

    public ClassCodeDialog(Context context) {
        super(context);
    }

    /**
     * No presenter is used; the dialog reads its data straight from AnswerRecordDao.
     */
    @Override
    public AbstractPresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return com.gardavio.eng100.teacher.R.layout.dialog_class_code;
    }

    @Override
    public void initParams() {

    }

    private void showClassCodes() {
        // Clears earlier rows first, so a repeated call rebuilds the list instead of appending a
        // second copy.
        codeContainer.removeAllViewsInLayout();
        AnswerRecordDao answerRecordDao = new AnswerRecordDao(AppUtils.getAppContext());
        UserInfo userInfo = answerRecordDao.getUserInfoByCode(userId);
        String classCode = userInfo.getClassCode();
        String classStr = userInfo.getClassStr();

        // Rows are built only when both the names string and the codes string are non-empty;
        // otherwise the container stays empty.
        if (!TextUtils.isEmpty(classStr) && !TextUtils.isEmpty(classCode)) {

            // Only one separator is removed at each end. For example, names "、A、B、" and codes
            // ",1,2," become "A、B" and "1,2", which split into two names and two codes.
            classStr = classStr.startsWith("、") ? classStr.substring(1, classStr.length()) : classStr;
            classCode = classCode.startsWith(",") ? classCode.substring(1, classCode.length()) : classCode;

            classStr = classStr.endsWith("、") ? classStr.substring(0, classStr.length() - 1) : classStr;
            classCode = classCode.endsWith(",") ? classCode.substring(0, classCode.length() - 1) : classCode;

            String[] names = classStr.trim().split("、");
            String[] codes = classCode.split(",");

            // Codes are matched to names by index, so codes[i] belongs to names[i]; the loop runs
            // over the names and expects at least as many codes.
            for (int i = 0; i < names.length; i++) {

                String name = names[i];
                String code = codes[i];
                RelativeLayout parentLayout = new RelativeLayout(getContext());

                // Each row spans the width at a fixed height.
                LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getDimensionPixelSize(R.dimen.y35));
                TextView nameTv = new TextView(getContext());
                TextView codeTv = new TextView(getContext());
                // The unit is pixels, so the dimension's pixel value is used as
                // is.
                nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(com.wh.listen.fullmarks.R.dimen.x13));
                nameTv.setTextColor(AppUtils.getColor(R.color.text_black_color));

                codeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(com.wh.listen.fullmarks.R.dimen.x13));
                codeTv.setTextColor(AppUtils.getColor(R.color.text_black_color));

                // The name is pinned left and the code right, both centred
                // vertically.
                RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                parentLayout.addView(nameTv, tvParams);

                RelativeLayout.LayoutParams tvParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tvParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                parentLayout.addView(codeTv, tvParams2);

                nameTv.setText(name);
                codeTv.setText(code);
                parentLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.drawable_ripple_white_bg));
                // Padding is set after the row is added, with the same horizontal inset on both
                // sides and none vertically.
                codeContainer.addView(parentLayout, pLayoutParams);
                parentLayout.setPadding(AppUtils.getDimensionPixelSize(com.wh.listen.fullmarks.R.dimen.x20), 0, AppUtils.getDimensionPixelSize(com.wh.listen.fullmarks.R.dimen.x20), 0);
                parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the name, three spaces and the code, trimmed; name "A" and code
                        // "1" give "A   1". Nothing is copied or shown when either part is empty.
                        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
                            String copyStr = name.concat("   ").concat(code);
                            if (cm != null) {
                                cm.setText(copyStr.trim());
                            }

                            ToastUtil.showSingleToast("复制成功！");
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public ClassCodeDialog setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public void initViews() {
        // With both set to false, back presses and touches outside do not close the dialog; the
        // close button handled in onClick is the way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = AppUtils.getDimensionPixelSize(R.dimen.x250);
        lp.height = AppUtils.getDimensionPixelSize(R.dimen.y480);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // A ColorDrawable with no colour set is transparent, so only the layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(com.gardavio.eng100.teacher.R.style.Dialog_Bottom_Animator);
        closeButton = findViewById(com.gardavio.eng100.teacher.R.id.imageClose);
        codeContainer = findViewById(com.gardavio.eng100.teacher.R.id.llClassCodeContainer);
        closeButton.setOnClickListener(this);
        // Runs after codeContainer is found, since showClassCodes adds its rows to it.
        showClassCodes();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.gardavio.eng100.teacher.R.id.imageClose) {
            dismiss();
        }
    }

    /**
     * 限制窗口高度
     */
    private void limitWindowHeight() {
        Window dialogWindow = getWindow();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The decor view's current height is compared with half the screen height. On a
        // 2000-pixel-tall screen the cap is 1000: a decor height of 1200 sets the height to 1000,
        // while 800 leaves the height unchanged.
        int totalHeight = dialogWindow.getDecorView().getHeight();
        int maxHeight = (int) (d.heightPixels * 0.5);
        if (totalHeight >= maxHeight) {
            lp.height = (int) (d.heightPixels * 0.5);
        }

        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus does nothing; on gaining focus the window has been laid out, so the decor
        // view has a real height to measure.
        if (!hasFocus) {
            return;
        }
        limitWindowHeight();
    }

}
