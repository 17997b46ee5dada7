/*
 * Fills a red circle centred in the view whose radius is half the shorter side, so a non-square
 * view still shows a round dot.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Red dot badge.
 */
public class DragBubbleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DragBubbleView(Context context) {
        this(context, null);
    }

    public DragBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 20 by 12 view gives radius 6 at centre (10, 6), touching the top and bottom edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
