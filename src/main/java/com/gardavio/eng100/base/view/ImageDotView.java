/*
 * Image view that can draw a filled dot over its top-right corner. The dot's colour, radius and
 * visibility are plain fields that onDraw reads. Only hideDot asks for a redraw, so after the
 * setters the dot changes at the next draw.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;

public class ImageDotView extends AppCompatImageView {

    /**
     * Radius is in pixels. The colour is read from the resource once for each instance, when it is
     * built.
     */
    private int  dotRadius = 10, dotColor = AppUtils.getColor(R.color.line_border_red_color);
    private boolean showDot = false;

    public void hideDot() {
        showDot = false;
        invalidate();
    }

    public boolean isDotShown() {
        return showDot;
    }

    public int getDotColor() {
        return dotColor;
    }

    public int getDotRadius() {
        return dotRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot is drawn after the image, so it sits on top of it.
        if (showDot) {
            Paint p = new Paint();
            p.setColor(dotColor);
            p.setAntiAlias(true);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStyle(Paint.Style.FILL);
            p.setStrokeWidth(2);
            // The centre sits one radius in from the right and top edges, so the circle touches
            // both. With width 100 and radius 10 it is centred at (90, 10) and covers x 80 to 100
            // and y 0 to 20.
            int x = getMeasuredWidth() - dotRadius;

            canvas.drawCircle(x, dotRadius, dotRadius, p);
        }
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public void setDotRadius(int dotRadius) {
        this.dotRadius = dotRadius;
    }

    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public ImageDotView(final Context context) {
        super(context);
    }

    public ImageDotView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageDotView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
