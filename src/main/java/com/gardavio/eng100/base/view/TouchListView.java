/*
 * A ListView that reports taps to an optional listener before its normal touch handling. It
 * records the raw down point and, on each move, the distance from it. On up, if no move arrived or
 * the last move stayed under 50 px on both axes, it calls the listener, and a true result consumes
 * the up event.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TouchListView extends ListView {
    private OnTouchVisibleListener touchListener;
    private float downX = 0f;
    private float downY = 0f;

    private float deltaX = 0f;
    private float deltaY = 0f;

    private boolean tapPending = false;

    public TouchListView(Context context) {
        super(context);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                deltaX = 0f;
                deltaY = 0f;
                tapPending = true;

                downX = event.getRawX();
                downY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                tapPending = false;
                // Distances are taken from the down point at the last move, not at the up event;
                // e.g. a move to 30 px right and 10 px down leaves 30 and 10, which still counts
                // as a tap.
                deltaX = Math.abs(event.getRawX() - downX);
                deltaY = Math.abs(event.getRawY() - downY);
                break;

            case MotionEvent.ACTION_UP:
                if ((deltaX < 50f && deltaY < 50f) || tapPending) {
                    // When the listener returns true, the up event never reaches ListView, so the
                    // list's own click handling for that gesture is skipped.
                    if (touchListener != null && touchListener.onTouch(event)) {
                        return true;
                    }
                }
                break;

            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchVisibleListener(OnTouchVisibleListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface OnTouchVisibleListener {
        boolean onTouch(MotionEvent event);
    }
}
