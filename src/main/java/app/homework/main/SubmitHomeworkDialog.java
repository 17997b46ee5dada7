/*
 * Shows a confirmation dialog for submitting homework with a title, a plain or styled message, an
 * optional list of text items, and two buttons. Callers configure it through the setters, which
 * only store values. initViews reads them once to build the views, so values set afterwards are
 * not shown. The left button notifies the listener's onStop and dismisses the dialog; the right
 * button notifies onStart and leaves the dialog open. Back presses and touches outside the dialog
 * do not close it.
 */
package app.homework.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.view.MaxHeightScrollView;
import com.gardavio.eng100.base.view.NoListView;
import com.wh.eng100.teacher.hw.R;

import app.ui.dialog.AppPresenterActivity;
import app.common.widget.listener.Lifecycle2;
import app.mvp.presenter.base.AbstractPresenter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交作业时的提示
 */

public class SubmitHomeworkDialog extends AppPresenterActivity {
    @Override
    public int getLayoutId() {
        return R.layout.dialog_submit_homework;
    }

    @Override
    public void initParams() {
    }

    /**
     * Left empty so the back key does nothing; the dialog closes only through the left button or a
     * dismiss call from the caller.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void initViews() {
        // Stretches the window to full width and centers it. It also swaps the window background
        // for a ColorDrawable with no color set, which is transparent, so only the layout's own
        // background shows.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        titleView = findViewById(R.id.tvDialogTitle);

        contentView = findViewById(R.id.tvDialogContent);
        leftButton = findViewById(R.id.tvActionLeft);
        rightButton = findViewById(R.id.tvActionRight);
        scrollView = findViewById(R.id.contentView);
        contentLayout = findViewById(R.id.llContentView);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // A non-empty plain message wins over styled content: if both are set, only the message is
        // shown. This branch hides the scroll area and item layout, but the item check below runs
        // afterwards and can show them again. Swapping the two blocks would hide the items
        // whenever a message is also set.
        if (!TextUtils.isEmpty(getMessage()) || getSpannableContent() != null) {
            contentView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(getMessage())) {
                contentView.setText(getMessage());
            } else {
                contentView.setText(getSpannableContent());
            }
            contentView.setGravity(getGravity());
            // Lets a long message scroll inside the text view itself.
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        } else {
            contentView.setVisibility(View.GONE);
        }

        if (items.size() > 0) {

            // Caps the item list at the x250 height, so a longer list scrolls within it.
            scrollView.setMaxHeight(AppUtils.getDimensionPixelSize(R.dimen.x250));
            scrollView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);

            addItemViews();

        } else {
            scrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }

        titleView.setText(getTitle());
        rightButton.setText(getRightButtonText());
        leftButton.setText(getLeftButtonText());

        setCanceledOnTouchOutside(false);
    }

    /**
     * Items appended by addItems build up across calls, so adding two batches shows both.
     */
    private List<String> items = new ArrayList<>();

    /**
     * Adds one gray TextView per item to contentLayout, in list order. Both LayoutParams objects
     * are created once and shared by every added view, so changing either one inside the loop
     * would change all rows. Dividers are one pixel high with left and right margins of x10.
     */
    private void addItemViews() {

        LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        borderParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x5);
        borderParams.bottomMargin = 0;
        borderParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        borderParams.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.x5);
        for (int i = 0; i < items.size(); i++) {
            String itemValue = items.get(i);
            TextView textView = new TextView(getContext());
            textView.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
            // The size is passed in pixels because the dimension is already resolved to pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
            textView.setLineSpacing(AppUtils.getDimensionPixelSize(R.dimen.x2), 1.4f);
            textView.setText(itemValue);
            contentLayout.addView(textView, layoutParams);

            if (i < items.size() - 2) {
                View border = new View(getContext());
                border.setBackgroundColor(AppUtils.getColor(R.color.line_item_text_border_color_daylight));
                contentLayout.addView(border, borderParams);
            }
            // The last item gets x8 of top padding; a single item is also the last one and gets it
            // too.
            if (i == items.size() - 1) {
                textView.setPadding(0, AppUtils.getDimensionPixelSize(R.dimen.x8), 0, 0);
                textView.invalidate();
            }
        }
    }

    /**
     * The title defaults to 提示. The message starts empty, so the message branch in initViews is
     * skipped until setMessage gives non-empty text.
     */
    private String title = "提示";
    private String message = "", leftButtonText, rightButtonText;
    private int gravity = Gravity.LEFT;
    private Lifecycle2 actionListener;
    private SpannableStringBuilder spannableContent;
    private NoListView listView;
    private MaxHeightScrollView scrollView;
    private LinearLayout contentLayout;

    public SubmitHomeworkDialog(Context context) {
        super(context);
    }

    public SpannableStringBuilder getSpannableContent() {
        return spannableContent;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Appends rather than replaces, and must run before initViews for the items to be displayed.
     */
    public void addItems(List<String> items) {
        this.items.addAll(items);
    }

    public void setSpannableContent(SpannableStringBuilder spannableContent) {
        this.spannableContent = spannableContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    /**
     * The left button reports onStop, then dismisses. The right button only reports onStart, so
     * closing after a confirm is left to the listener. With no listener set, the left button still
     * dismisses and the right one does nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.tvActionLeft) {
            if (actionListener != null) {
                actionListener.onStop();
            }
            dismiss();
        } else if (viewId == R.id.tvActionRight) {
            if (actionListener != null) {
                actionListener.onStart();
            }
        }
    }

    public String getMessage() {
        return message;
    }

    public void setOnActionEventListener(Lifecycle2 actionListener) {
        this.actionListener = actionListener;
    }

    private TextView titleView, leftButton, rightButton;
    private TextView contentView;

    public int getGravity() {
        return gravity;
    }

    @Override
    public AbstractPresenter createPresenter() {
        return null;
    }
}
