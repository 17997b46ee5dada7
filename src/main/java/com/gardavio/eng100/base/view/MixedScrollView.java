/*
 * NestedScrollView that decides, for each drag, whether to intercept touches. Mostly horizontal
 * drags stay with the children. Mostly vertical ones are intercepted only after
 * setNeedScroll(true).
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class MixedScrollView extends NestedScrollView {

    private float lastX;
    private float lastY;
    private float accumulatedX;
    private float accumulatedY;
    private int touchSlop = 20;
    private boolean needScroll;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Every gesture starts with fresh sums measured from the down point.
                accumulatedX = 0;
                accumulatedY = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float curX = ev.getX();
                final float curY = ev.getY();
                // lastX and lastY stay at the down point until the sum reaches 10, so each move
                // adds its whole distance from there. Moves to x 4 and then x 7 give 4 + 7 = 11.
                accumulatedX += Math.abs(curX - lastX);
                accumulatedY += Math.abs(curY - lastY);
                // The sums are not reset after crossing 10 px. Every later move in the gesture
                // returns here, and the parent's own interception is skipped until the next
                // ACTION_DOWN.
                if (accumulatedX >= 10 || accumulatedY >= 10) {
                    lastX = curX;
                    lastY = curY;
                    // 横向拖动不拦截，交给子控件处理
                    if (accumulatedX > accumulatedY) {
                        return false;
                    } else {
                        return needScroll;
                    }
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public MixedScrollView(@NonNull Context context) {
        super(context);
    }

    public MixedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MixedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }
}
