// Stand-in for tkrefreshlayout (com.lcodecore:tkrefreshlayout): load-more footer, three balls (sized by the time they are drawn at).
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class BallPulseView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.rgb(238, 238, 238);
    private int animatingColor = Color.rgb(233, 233, 233);

    public BallPulseView(Context context) {
        this(context, null);
    }

    public BallPulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setAnimatingColor(int color) {
        animatingColor = color;
        invalidate();
    }

    /** Sets both the normal and the animating colour. */
    public void setIndicatorColor(int color) {
        normalColor = color;
        animatingColor = color;
        invalidate();
    }

    /**
     * This stub draws one still frame from the current time and never schedules another, unlike
     * the library's footer, which animates by itself.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getResources().getDisplayMetrics().density * 4;
        float cy = getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            float phase = (float) Math.abs(Math.sin((time / 250.0) - i * 0.7));
            paint.setColor(phase > 0.5f ? animatingColor : normalColor);
            canvas.drawCircle(getWidth() / 2f + (i - 1) * radius * 3, cy, radius * (0.6f + 0.4f * phase), paint);
        }
    }
}
