/*
 * A LinearLayoutManager whose smooth scrolls take their per-pixel duration from scrollSpeed. Every
 * constructor sets the default rate, and setSlowSpeed and initScrollSpeed switch between two
 * rates. Each smoothScrollToPosition call builds a new scroller that reads the field, so set the
 * rate before scrolling.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

/**
 * Description: 可控制速度的平滑滚动的 LayoutManager
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {
    private float scrollSpeed;

    public SmoothScrollLayoutManager(Context context) {
        super(context);
        initScrollSpeed();
    }

    public SmoothScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScrollSpeed();
    }

    public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initScrollSpeed();
    }

    /**
     * The value is later divided by density, so this gives 3 ms per pixel: about 3000 ms for 1000
     * px, ten times slower than the default.
     */
    public void setSlowSpeed() {
        DisplayMetrics metrics = AppUtils.getAppContext().getResources().getDisplayMetrics();
        scrollSpeed = metrics.density * 3f;
    }

    /**
     * Multiplying by density here and dividing by it in calculateSpeedPerPixel cancels out to 0.3
     * ms per pixel on any screen, so 1000 px takes about 300 ms. Calling this after setSlowSpeed
     * restores that rate.
     */
    public void initScrollSpeed() {
        DisplayMetrics metrics = AppUtils.getAppContext().getResources().getDisplayMetrics();
        scrollSpeed = metrics.density * 0.3f;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return scrollSpeed / displayMetrics.density;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // LinearLayoutManager picks the direction from its orientation, reverse layout and
                // where the target lies relative to the first child.
                return SmoothScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        linearSmoothScroller.setTargetPosition(position);
        // startSmoothScroll stops any smooth scroll still running before starting this one.
        startSmoothScroll(linearSmoothScroller);
    }

}
