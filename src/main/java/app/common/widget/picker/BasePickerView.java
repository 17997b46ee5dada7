/*
 * Builds and shows a dialog anchored to the bottom of the screen, with a header row (cancel,
 * title, submit) above the view a subclass returns from createView. The header views exist from
 * construction, so their setters work before or after the first show. The dialog itself is built
 * on the first show and reused afterwards, so createView runs at most once per dialog. Header
 * clicks reach onClick, which sends submit to onConfirm and cancel to dismiss. destroy drops the
 * dialog and clears the activity reference, after which show does nothing.
 */
package app.common.widget.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavio.eng100.base.view.picker.LineConfig;

import java.lang.ref.WeakReference;

/**
 * A bottom dialog with a cancel / title / submit row above the wheels that a subclass builds in
 * createView. Submit calls onConfirm, which closes the dialog; subclasses read their wheels there.
 */
public abstract class BasePickerView implements View.OnClickListener {
    /**
     * Held weakly so that a picker kept around does not hold the activity. show reads it each time
     * and gives up once it is gone or finishing.
     */
    protected WeakReference<Activity> activityRef;
    /**
     * canLoop, textSize, the two text colours and lineConfig are only stored here, through the
     * setters below. The base class never reads them while building the dialog.
     */
    protected boolean canLoop = true;
    protected int textSize = 16;
    protected int unSelectedTextColor = 0xFF999999;
    protected int selectedTextColor = 0xFF333333;
    protected LineConfig lineConfig = new LineConfig();

    private Dialog dialog;
    private TextView cancelView, titleView, submitView;
    /**
     * Stored so the value survives until the dialog exists.
     */
    private boolean cancelable = true;

    public BasePickerView(Activity activity) {
        activityRef = new WeakReference<>(activity);
        cancelView = headerText(activity, "取消");
        titleView = headerText(activity, "");
        submitView = headerText(activity, "确定");
        titleView.setTextColor(Color.parseColor("#333333"));
    }

    private static TextView headerText(Activity context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so this padding does not scale with screen density.
        view.setPadding(30, 24, 30, 24);
        view.setTextColor(Color.parseColor("#20CB89"));
        return view;
    }

    /**
     * The wheels shown under the header.
     */
    @NonNull
    public abstract View createView();

    /**
     * Submit was tapped; the dialog closes.
     */
    public void onConfirm() {
        dismiss();
    }

    public void show() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null dialog means this is the first show. A show after destroy never gets this far,
        // because destroy also clears activityRef.
        if (dialog == null) {
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            LinearLayout header = new LinearLayout(activity);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Zero width with weight 1 gives the title all the width left between the two buttons.
            header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            header.addView(submitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(createView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cancelView.setOnClickListener(this);
            submitView.setOnClickListener(this);
            dialog = new Dialog(activity);
            // requestWindowFeature has to come before setContentView, as the platform requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // Bottom gravity plus a full-width layout make the dialog span the screen width at
                // the bottom.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity, and clicks from any other view are ignored.
        if (v == submitView) {
            onConfirm();
        } else if (v == cancelView) {
            dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the dialog and lets go of the activity.
     */
    public void destroy() {
        dismiss();
        dialog = null;
        // Once the reference is cleared, every later show returns at its first check.
        activityRef.clear();
    }

    public void release() {
        destroy();
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // If the dialog already exists, the new value applies at once; otherwise show applies the
        // stored value when it builds the dialog.
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void setCycleDisable(boolean disable) {
        // Stored inverted: setCycleDisable(true) leaves canLoop false.
        canLoop = !disable;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
    }

    public void setUnSelectedTextColor(int color) {
        unSelectedTextColor = color;
    }

    public void setDividerColor(int color) {
        lineConfig.setColor(color);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setTitleTextSize(int sp) {
        // Sizes set here are in sp, unlike the pixel padding of the header.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setSubmitText(CharSequence text) {
        submitView.setText(text);
    }

    public void setSubmitTextSize(int sp) {
        submitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setSubmitTextColor(int color) {
        submitView.setTextColor(color);
    }

    public void setCancelText(CharSequence text) {
        cancelView.setText(text);
    }

    public void setCancelTextSize(int sp) {
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setCancelTextColor(int color) {
        cancelView.setTextColor(color);
    }

    public void setCancelVisible(boolean visible) {
        // GONE removes the view from the header row, so the weighted title widens into its space.
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSubmitVisible(boolean visible) {
        submitView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
