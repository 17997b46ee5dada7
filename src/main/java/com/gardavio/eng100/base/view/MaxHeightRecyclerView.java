/*
 * RecyclerView whose height is capped by the maxRecyHeight attribute. The cap is read once in the
 * attribute constructors and applied in onMeasure. The one-argument constructor never reads it,
 * which leaves maxHeight at 0 and no cap.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.R;

public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // getLayoutDimension also accepts match_parent or wrap_content. Those give negative values
        // and so turn off the cap below.
        maxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxRecyHeight, maxHeight);

        typedArray.recycle();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int mHeight=maxHeight;
        if (mHeight > 0) {
            // The parent's height spec is replaced, not combined, so the list may grow to
            // maxHeight even if the parent offered less.
            heightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context,attrs);
    }
}
