/*
 * A plain View whose three constructors, draw, scroll and touch overrides all pass straight to
 * View, so it draws nothing of its own and handles touches in the default way.
 */
package com.gardavio.eng100.game;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomsPassView extends View {

    public CustomsPassView(Context context) {
        super(context);
    }

    public CustomsPassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomsPassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // It returns View's own result, so default click and long-press handling stays in effect.
        return super.onTouchEvent(event);
    }
}
