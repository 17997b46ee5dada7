/*
 * A LinearLayoutManager that turns off predictive item animations and catches exceptions from
 * layout and vertical scrolling, printing their stack traces.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NoLinearLayoutManager extends LinearLayoutManager {
    public NoLinearLayoutManager(Context context) {
        super(context);
    }

    public NoLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NoLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false means RecyclerView skips the pre-layout pass used for predictive
        // animations.
        return false;
    }

    @Override
    public void onLayoutChildren(final RecyclerView.Recycler recycler,
                                 final RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The exception is caught, so this layout pass may leave children partly laid out.
            e.printStackTrace();
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception e) {
            // Returns 0 on any exception, telling RecyclerView that no distance was scrolled.
            e.printStackTrace();
        }
        return 0;
    }
}
