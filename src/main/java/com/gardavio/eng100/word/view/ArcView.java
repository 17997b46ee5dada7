/*
 * Fills a region bounded by a quadratic Bezier curve, to serve as a curved background.
 * onSizeChanged records the size and rebuilds the shared path, points and gradient for the current
 * orientation, and onDraw only fills that stored path. Each setter stores its value and re-runs
 * onSizeChanged with the last recorded size, so the path is rebuilt without a real resize. Only
 * TOP and BOTTOM set the curve points; LEFT and RIGHT reuse whatever point values are already
 * stored.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class ArcView extends View {

    public enum ORIENTATION {
        TOP, BOTTOM, LEFT, RIGHT
    }

    private Paint paint;
    private Path path = new Path();
    private PointF startPoint;
    private PointF endPoint;
    private PointF controlPoint;
    private int backgroundColor;
    private int startColor;
    private int endColor;

    /**
     * arcHeight is where the curve's ends sit, measured from the top for TOP or from the bottom
     * for BOTTOM; controlHeight is how far the control point lies beyond that line.
     */
    private int arcHeight = 100;
    private int controlHeight = 100;
    private ORIENTATION orientation = ORIENTATION.TOP;

    private int viewWidth;
    private int viewHeight;

    private LinearGradient gradient;

    public ArcView(Context context) {
        super(context);
        initDefaults();
    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    @RequiresApi(api = 21)
    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDefaults();
    }

    private void initDefaults() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        backgroundColor = Color.parseColor("#FF0000");

        startPoint = new PointF(0, 0);
        endPoint = new PointF(0, 0);
        controlPoint = new PointF(0, 0);
        startColor = Color.parseColor("#fff000");
        endColor = Color.parseColor("#fff000");


    }

    public void setGradientColors(@ColorInt int startColor, @ColorInt int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // The gradient spans the last size recorded by onSizeChanged, running from top to bottom
        // at the horizontal center and mirroring beyond that.
        gradient = new LinearGradient(viewWidth / 2, 0, viewWidth / 2, viewHeight,
                this.startColor, this.endColor, Shader.TileMode.MIRROR);
        paint.setShader(gradient);
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ORIENTATION getOrientation() {
        return orientation;
    }

    public int getmArcHeight() {
        return arcHeight;
    }

    public int getmControlHeight() {
        return controlHeight;
    }

    public int getmEndColor() {
        return endColor;
    }

    public int getmStartColor() {
        return startColor;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The path is cleared first because every rebuild appends to the same Path object.
        path.reset();
        // Once a shader is set on the paint, the fill takes its colors from the gradient instead
        // of this color.
        paint.setColor(backgroundColor);
        if (orientation == ORIENTATION.BOTTOM) {
            path.moveTo(0, 0);
            // For BOTTOM, a rectangle covers the area from the top down to the arc line and the
            // curve bulges downward; with h=500, arcHeight=100 and controlHeight=100, the
            // rectangle ends at y=400 and the control point sits at y=500.
            path.addRect(0, 0, viewWidth, viewHeight - arcHeight, Path.Direction.CCW);
            startPoint.x = 0;
            startPoint.y = viewHeight - arcHeight;
            endPoint.x = viewWidth;
            endPoint.y = viewHeight - arcHeight;
            // The integer division happens before the 50px shift, so a width of 301 gives
            // 150-50=100.
            controlPoint.x = viewWidth / 2 - 50;
            controlPoint.y = viewHeight - arcHeight + controlHeight;

            gradient = new LinearGradient(viewWidth / 2, 0, viewWidth / 2, viewHeight,
                    this.startColor, this.endColor, Shader.TileMode.MIRROR);
            paint.setShader(gradient);

        } else if (orientation == ORIENTATION.TOP) {
            startPoint.x = 0;
            startPoint.y = arcHeight;
            endPoint.x = viewWidth;
            endPoint.y = arcHeight;
            // For TOP, the curve's ends sit at y=arcHeight and the control point is controlHeight
            // above them, so the defaults put it at y=0 and the curve arches upward.
            controlPoint.x = viewWidth / 2.0F;
            controlPoint.y = arcHeight - controlHeight;
        }
        path.moveTo(startPoint.x, startPoint.y);
        // Under FILL style the open contour is filled as if closed from end back to start.
        path.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        // Passing the stored size as both the new and the old size rebuilds the path without a
        // resize.
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
    }

    public void setOrientation(ORIENTATION orientation) {
        this.orientation = orientation;
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
    }

    public void setmArcHeight(int mArcHeight) {
        this.arcHeight = mArcHeight;
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
    }

    public void setmControlHeight(int mControlHeight) {
        this.controlHeight = mControlHeight;
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
    }

    public void setmEndColor(int mEndColor) {
        this.endColor = mEndColor;
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
    }

    public void setmStartColor(int mStartColor) {
        this.startColor = mStartColor;
        onSizeChanged(viewWidth, viewHeight, viewWidth, viewHeight);
    }
}
