/*
 * Shows a two-button prompt with a title and body text, built on AppPresenterActivity. Callers set
 * the title, content and style before the views are set up, because initViews copies the strings
 * into the views once and both getLayoutId and initViews branch on style. A click on either button
 * goes to the Lifecycle2 listener: left or cancel calls onStop, right or confirm calls onStart.
 * The dialog then cancels itself.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

import app.common.widget.listener.Lifecycle2;
import app.mvp.presenter.base.AbstractPresenter;

public class ActionPromptDialog extends AppPresenterActivity {
    private String title;
    private String content;
    private String cancelText;
    private String confirmText;
    private Lifecycle2 listener;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public TextView contentView;
    /**
     * Selects the layout and the button ids. A value of 1 uses the type_1 layout with
     * btnActionLeft and btnActionRight. Any other value uses the default layout with
     * btnActionCancel and btnActionConform.
     */
    private int style = 0;

    public ActionPromptDialog(Context context, Lifecycle2 listener) {
        super(context);
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }


    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    @Override
    public void initParams() {
        // A colorless ColorDrawable replaces the window background, so only the layout's own
        // shapes show.
        this.getWindow().setBackgroundDrawable(new ColorDrawable());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int actionId = v.getId();

        // Ids from both layouts are checked, so the same handler serves whichever style was
        // inflated.
        if (actionId == R.id.btnActionLeft || actionId == R.id.btnActionCancel) {
            if (listener != null) {
                listener.onStop();
            }
        } else if (actionId == R.id.btnActionRight || actionId == R.id.btnActionConform) {
            if (listener != null) {
                listener.onStart();
            }
        }

        // Runs after the callback on every click, so the listener fires before the dialog closes;
        // with a null listener a click only closes it.
        this.cancel();
    }

    @Override
    public int getLayoutId() {
        if (style == 1) {
            return R.layout.dailog_prompt_layout_type_1;
        } else {
            return R.layout.dialog_prompt;
        }
    }

    @Override
    public void initViews() {
        this.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.windowAnimations = R.style.Dialog_Bottom_Animator;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
        titleView = this.findViewById(R.id.tvPrompt);
        contentView = this.findViewById(R.id.tvDialogContent);
        // Must test the same style value that getLayoutId used, so the button lookups match the
        // layout that was inflated.
        if (style == 1) {
            leftButton = this.findViewById(R.id.btnActionLeft);
            rightButton = this.findViewById(R.id.btnActionRight);
        } else {
            leftButton = this.findViewById(R.id.btnActionCancel);
            rightButton = this.findViewById(R.id.btnActionConform);

        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Empty or null strings leave whatever text the layout declares.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
    }

    @Override
    public AbstractPresenter createPresenter() {
        // No presenter is created for this dialog.
        return null;
    }
}
