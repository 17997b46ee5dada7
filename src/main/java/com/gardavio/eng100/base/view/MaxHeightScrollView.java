/*
 * ScrollView that always measures its height as at most maxHeight. The value comes from the x250
 * dimension resource unless setMaxHeight changes it.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;

public class MaxHeightScrollView extends ScrollView {


    private        int maxHeight = AppUtils.getDimensionPixelSize(R.dimen.x250);

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The parent's height spec is dropped every time. A maxHeight of 0 collapses the view
            // to zero height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec
                    .AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        // No relayout is requested here, so the new cap takes effect at the next measure pass.
        this.maxHeight = maxHeight;
    }

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
