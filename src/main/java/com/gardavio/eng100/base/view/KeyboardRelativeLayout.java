/*
 * RelativeLayout that infers whether the soft keyboard is open from global layout passes and
 * reports each change through KeyboardListener. Each pass compares the window's visible frame
 * height with the layout's own height. The result is kept in keyboardVisible, so the listener
 * fires only when the open state flips.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.util.AppUtils;

/**
 * 软键盘变化监听布局
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    private static final String TAG = KeyboardRelativeLayout.class.getSimpleName();

    private boolean wasKeyboardOpen = false;
    private boolean pendingRelayout = false;
    public boolean keyboardVisible = false;
    private int keyboardHeight;
    public static final byte STATE_UNSET = -3;
    public static final byte STATE_CLOSED = -2;
    public static final byte STATE_OPEN = -1;

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public void setKeyboardListener(final Context context,final KeyboardListener listener) {
        // Each call adds another observer and none is removed here, so two calls report every
        // change twice.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);

                int screenHeight = r.bottom - r.top;

                int tempHeight = getHeight();

                // The reported height is the layout height minus the visible frame and the status
                // bar. It is not clamped.
                int otherH = tempHeight - screenHeight - AppUtils.getStatusBarHeight(context);

                // Open when less than 80% of the layout is visible: a 2000 px layout with a 1200
                // px frame gives 0.6, so open. A zero layout height makes the ratio infinite or
                // NaN, which both count as closed.
                boolean tempIsOpen = ((double) screenHeight / tempHeight) < 0.8;
                if (tempIsOpen != keyboardVisible) {
                    listener.onKeyboardChanged(tempIsOpen, otherH);
                }

                keyboardVisible = tempIsOpen;


            }
        });
    }

    /**
     * 监听软键盘的状态
     */
    public interface KeyboardListener {
        void onKeyboardChanged(boolean open, int height);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
