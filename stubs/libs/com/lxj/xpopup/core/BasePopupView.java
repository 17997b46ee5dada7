// Stand-in for XPopup (com.lxj:xpopup): a popup shown over the activity's window (with the shade colour if asked),
// holding the layout of getImplLayoutId(); touches outside it and Back close it if asked.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.XPopup;

public abstract class BasePopupView extends FrameLayout {

    protected boolean hasShadowBg = true;
    protected boolean autoDismiss = true;
    protected boolean dismissOnBackPressed = true;
    protected boolean dismissOnTouchOutside = true;
    protected View atView;
    protected int offsetY;
    private final FrameLayout popupContainer;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        popupContainer = new FrameLayout(context);
        addView(popupContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setFocusableInTouchMode(true);
    }

    /** Called by XPopup.Builder.asCustom. */
    public void setOptions(boolean hasShadowBg, boolean autoDismiss, boolean dismissOnBackPressed,
                           boolean dismissOnTouchOutside, View atView, int offsetY) {
        this.hasShadowBg = hasShadowBg;
        this.autoDismiss = autoDismiss;
        this.dismissOnBackPressed = dismissOnBackPressed;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.atView = atView;
        this.offsetY = offsetY;
    }

    public abstract int getImplLayoutId();

    /** Background of the popup's box; null keeps the layout's own. */
    public Drawable getPopupBackground() {
        return null;
    }

    /** The box that holds the popup's layout. */
    public View getPopupContentView() {
        return popupContainer;
    }

    /** The popup's layout, inflated from getImplLayoutId(). */
    public View getPopupImplView() {
        return popupContainer.getChildAt(0);
    }

    /** Called once, after the layout has been inflated. */
    protected void initPopupContent() {
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * This stub adds the popup to the decor view at once, with no show animation, unlike XPopup,
     * which animates the shade and the box in.
     */
    public BasePopupView show() {
        if (getParent() != null) return this;
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), popupContainer, true);
            else popupContainer.addView(new FrameLayout(getContext()));
            Drawable background = getPopupBackground();
            if (background != null) popupContainer.setBackground(background);
            initPopupContent();
        }
        setBackgroundColor(hasShadowBg ? XPopup.getShadowBgColor() : 0);
        ViewGroup decor = (ViewGroup) findActivity().getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        requestFocus();
        return this;
    }

    /**
     * This stub removes the popup at once, with no dismiss animation, unlike XPopup.
     */
    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public boolean isShow() {
        return getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && dismissOnTouchOutside) {
            int[] location = new int[2];
            popupContainer.getLocationOnScreen(location);
            float x = event.getRawX();
            float y = event.getRawY();
            boolean inside = x >= location[0] && x <= location[0] + popupContainer.getWidth()
                    && y >= location[1] && y <= location[1] + popupContainer.getHeight();
            if (!inside) dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dismissOnBackPressed) {
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
