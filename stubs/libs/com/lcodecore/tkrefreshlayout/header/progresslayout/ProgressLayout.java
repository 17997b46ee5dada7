// Stand-in for tkrefreshlayout (com.lcodecore:tkrefreshlayout): refresh header, an arc (its angle follows the time it is drawn at).
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ProgressLayout extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] colors = {Color.BLACK};

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) this.colors = colors;
        invalidate();
    }

    /**
     * This stub draws one still frame and never schedules another, so the arc turns only on
     * outside redraws, unlike the library's self-spinning header.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        long time = SystemClock.uptimeMillis();
        paint.setColor(colors[(int) (time / 1000 % colors.length)]);
        canvas.drawArc(oval, time % 1000 * 360 / 1000f, 270, false, paint);
    }
}
