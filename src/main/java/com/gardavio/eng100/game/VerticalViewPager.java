/*
 * Two parts combine here. The page transformer cancels ViewPager's sideways placement and stacks
 * the pages vertically. swapXY maps each touch point onto the other axis, scaled by the view's
 * size, so vertical drags read as horizontal ones. onInterceptTouchEvent swaps the point back
 * after the call because the same event object goes on to the children.
 */
package com.gardavio.eng100.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically: touch events are swapped to the other axis and each page is
 * moved into place vertically as it scrolls.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // -position * width undoes the sideways offset; position * height puts the next
                // page (position 1) one full height below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Scales by the aspect ratio so the whole height maps onto the whole width: on a 1080 by
        // 1920 view, y 960 becomes x 540.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
