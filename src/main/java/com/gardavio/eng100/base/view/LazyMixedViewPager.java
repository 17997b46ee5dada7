package com.gardavio.eng100.base.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager whose swiping can be switched off (setScroll(false)): the NoScrollViewPager under the name these
 * screens use.
 */
public class LazyMixedViewPager extends NoScrollViewPager {

    public LazyMixedViewPager(Context context) {
        super(context);
    }

    public LazyMixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
