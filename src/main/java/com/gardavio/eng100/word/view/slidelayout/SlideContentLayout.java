/*
 * A RelativeLayout content area that checks a SlideController on every touch. While the controller
 * is in any state other than Close, the layout takes all touches for itself and closes the
 * controller on finger up. While it is closed, the layout behaves as a normal RelativeLayout.
 * setSlideLayout must be called before any touch arrives, because both handlers read the
 * controller.
 */
package com.gardavio.eng100.word.view.slidelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.word.view.slide.SlideController;

/**
 * 内容项目
 */
public class SlideContentLayout extends RelativeLayout {

    private SlideController slideController;

    public SlideContentLayout(Context context) {
        super(context);
    }

    public SlideContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting while open keeps child views from receiving the gesture, so taps on them do
        // nothing.
        if (slideController.getCurrentSate() == SlideItemLayout.SlidingType.Close) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (slideController.getCurrentSate() == SlideItemLayout.SlidingType.Close) {
            return super.onTouchEvent(event);
        } else {
            // Down and move events are consumed; only the lift closes the controller.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                slideController.close();
            }
            return true;
        }
    }

    public void setSlideLayout(SlideController slideLayout) {
        this.slideController = slideLayout;
    }
}
