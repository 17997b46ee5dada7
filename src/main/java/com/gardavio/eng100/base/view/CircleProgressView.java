/*
 * Draws a background ring plus one indicator chosen by the state field: an arrow made of a
 * rectangle, triangle and base line; a spinning arc; a progress arc; the arc with two vertical
 * bars; or two curved arrows. onMeasure derives the center, radii and spacing from the smaller
 * view dimension, then calls initPaint to build every paint and fixed path from them, so drawing
 * needs a measure first. setProgress, startLoading, stopLoading, showDone and setShowArrow change
 * state, angles or the arrow flag and request a redraw. onDraw only reads them. While loading, a
 * ValueAnimator turns the arc's start angle.
 */
package com.gardavio.eng100.base.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;

import java.util.Timer;
import java.util.TimerTask;

public class CircleProgressView extends View {
    /**
     * onDraw picks what to draw from these values; every state except STATE_HIDDEN also draws the
     * background ring.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_BARS = 3;
    public static final int STATE_DONE = 4;
    public static final int STATE_HIDDEN = 5;

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;

    /**
     * Square of side 2 times radius around the center; the background ring and the progress arc
     * are both stroked along it.
     */
    private RectF arcBounds;
    private Paint progressPaint;
    private RectF arrowRect;
    private Paint arrowFillPaint;
    private Path arrowPath;
    private Paint arrowStrokePaint;
    private ValueAnimator fadeAnimator;
    private float animatedValue;
    private Path baseLinePath;
    private long duration;
    private long startTime;
    private Timer timer;
    private TimerTask timerTask;
    private boolean loading;
    private ValueAnimator spinAnimator;
    private ValueAnimator sweepAnimator;
    private float centerX;
    private float centerY;
    private AnimatorSet animatorSet;
    private ValueAnimator scaleAnimator;
    private Path progressPath;
    private Path barLeftPath;
    private Path barRightPath;
    private Paint barPaint;
    private Paint ringPaint;
    private Paint bgPaint;
    private int viewWidth;
    private int viewHeight;
    //进度圆弧半径
    private float radius = 50.0F;
    //圆弧内侧可用半径
    private float innerRadius = 0.0F;
    private float borderWidth = 30.0F;
    private float progressBorderWidth = 50.0F;
    @ColorInt
    private int bgColor = Color.parseColor("#dcdcdc");
    @ColorInt
    private int progressColor = Color.parseColor("#36ad89");
    /**
     * In Canvas angles, which grow clockwise, -90 degrees is the top of the circle; setProgress
     * restores drawStartAngle to this.
     */
    private float startAngle = -90.0F;
    //当前绘制进度的起始角度
    private float drawStartAngle = -90.0F;
    private float arrowWidth = 0.0F;
    private float lineLength = 0.0F;
    private float lineStroke = 0.0F;
    private float unitSize = 0.0F;
    private float offset = 0.0F;
    @ColorInt
    private int iconColor = Color.parseColor("#d2d2d2");
    /**
     * Start angles of the two 150-degree arcs of the done icon; with 30-degree gaps between them
     * the arcs end at 0 and 180 degrees, where drawDone puts the arrowheads.
     */
    private float leftArrowAngle = 210.0F;
    private float spareAngle = 0.0F;
    private float rightArrowAngle = 30.0F;
    private float unusedAngle = 180.0F;
    private float arrowRadius = 30.0F;
    private int state = STATE_NONE;
    public int style = MODE_DEFAULT;
    /**
     * Length of the progress arc in degrees: 225 while loading, progress times 360 after
     * setProgress.
     */
    private float sweepAngle = 0.0F;
    private boolean showArrow = true;

    public CircleProgressView(Context context) {
        this(context,null);
    }

    // 绘制两段带箭头的圆弧
    private void drawDone(Canvas canvas) {
        RectF rect = new RectF();
        rect.top = centerY - arrowRadius;
        rect.left = centerX - arrowRadius;
        rect.right = centerX + arrowRadius;
        rect.bottom = centerY + arrowRadius;
        Path path = new Path();
        path.addArc(rect, leftArrowAngle, 150.0F);
        canvas.drawPath(path, ringPaint);
        path.reset();
        path.addArc(rect, rightArrowAngle, 150.0F);
        canvas.drawPath(path, ringPaint);
        path.reset();
        // 30度对应的弧度
        double angle = 0.5235987755982988;
        // tan squared of 30 degrees is one third, so tipOffset is arrowRadius/3. For arrowRadius
        // 30 the first triangle's points sit at (34.6, -15), (17.3, -10) and (30, 0) from the
        // center, the last being the end of the 210-degree arc; the second triangle mirrors them
        // through the center to the end of the 30-degree arc.
        double tipOffset = arrowRadius * Math.tan(angle) * Math.tan(angle);
        double outerX = (arrowRadius + tipOffset) * Math.cos(angle);
        double innerX = (arrowRadius - tipOffset) * Math.cos(angle);
        double innerY = (arrowRadius - tipOffset) * Math.sin(angle);
        double outerY = arrowRadius * Math.sin(angle);
        // A new fill paint per call in the icon color, so the triangles are filled rather than
        // stroked.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(iconColor);
        paint.setStrokeWidth(1.0F);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL);
        path.moveTo((float) (centerX + outerX), (float) (centerY - outerY));
        path.lineTo((float) (centerX + innerX), (float) (centerY - innerY));
        path.lineTo(centerX + arrowRadius, centerY);
        path.close();
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo((float) (centerX - outerX), (float) (centerY + outerY));
        path.lineTo((float) (centerX - innerX), (float) (innerY + centerY));
        path.lineTo(centerX - arrowRadius, centerY);
        path.close();
        canvas.drawPath(path, paint);
        path.reset();
    }

    private void drawArrow(Canvas canvas) {
        canvas.drawPath(arrowPath, arrowFillPaint);
        canvas.drawPath(baseLinePath, arrowStrokePaint);
    }

    /**
     * Bars go on top of the arc; drawProgress adds no arrow here because the state is STATE_BARS.
     */
    private void drawBars(Canvas canvas) {
        drawProgress(canvas);
        canvas.drawPath(barLeftPath, barPaint);
        canvas.drawPath(barRightPath, barPaint);
    }

    private void drawProgress(Canvas canvas) {
        // The arrow shows only in STATE_PROGRESS; the loading and bars states reuse this method
        // without it.
        if (state == STATE_PROGRESS && showArrow) {
            drawArrow(canvas);
        }
        // The path is reset after each draw so arcs from earlier frames do not pile up in it.
        progressPath.addArc(arcBounds, drawStartAngle, sweepAngle);
        canvas.drawPath(progressPath, progressPaint);
        progressPath.reset();
    }

    private void drawLoading(Canvas canvas) {
        drawProgress(canvas);
    }

    /**
     * From API 22 the resource is loaded as a Drawable and rendered into a bitmap of its intrinsic
     * size, with bounds taken from the passed canvas rather than the new bitmap; older versions
     * decode it directly.
     */
    private Bitmap loadBitmap(Canvas canvas, int resId) {
        if (Build.VERSION.SDK_INT > 21) {
            Drawable drawable = getContext().getDrawable(resId);
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(bitmapCanvas);
            return bitmap;
        }
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Same conversion as loadBitmap, but the bounds are the new bitmap's own size, so the drawable
     * fills it exactly.
     */
    private static Bitmap loadBitmapFromResource(Context context, int resId) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT > 21) {
            Drawable drawable = context.getDrawable(resId);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }

    /**
     * Only the two stroke widths come from XML, as whole pixels, with the field values 30 and 50
     * as defaults; colors keep their field values.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        borderWidth = array.getDimensionPixelSize(R.styleable.CircleProgressView_borderWidth, (int) borderWidth);
        progressBorderWidth = array.getDimensionPixelSize(R.styleable.CircleProgressView_progressBorderWidth,
                (int) progressBorderWidth);
        array.recycle();
    }

    private void initPaint(){
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStrokeWidth(borderWidth);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStrokeJoin(Paint.Join.ROUND);
        bgPaint.setStyle(Paint.Style.STROKE);
        // Needs centerX, centerY and radius from onMeasure, since every rectangle and path here is
        // computed once from them.
        arcBounds = new RectF(centerX - radius, centerY - radius,
                 centerX + radius,
                 centerY + radius);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressBorderWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPath = new Path();
        arrowFillPaint = new Paint();
        arrowFillPaint.setAntiAlias(true);
        arrowFillPaint.setColor(iconColor);
        arrowFillPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowFillPaint.setStrokeJoin(Paint.Join.ROUND);
        arrowFillPaint.setStyle(Paint.Style.FILL);
        // Arrow shaft: for a 200 by 300 view with the default border (center (100, 150),
        // innerRadius 50, offset 15) it spans x 87.5 to 112.5 and y 115 to 150.
        arrowRect = new RectF();
        arrowRect.top = centerY - innerRadius + offset;
        arrowRect.left = centerX - arrowWidth / 4.0F;
        arrowRect.bottom = centerY;
        arrowRect.right = centerX + innerRadius / 4.0F;
        arrowPath = new Path();
        arrowPath.addRect(arrowRect, Path.Direction.CCW);
        // Arrowhead under the shaft, from (75, 150) to (125, 150) down to (100, 175) in the same
        // example; filling closes the open contour.
        arrowPath.moveTo(centerX - arrowWidth / 2.0F, centerY);
        arrowPath.lineTo(centerX + innerRadius / 2.0F, centerY);
        arrowPath.lineTo(centerX, centerY + innerRadius / 2.0F);
        arrowStrokePaint = new Paint();
        arrowStrokePaint.setAntiAlias(true);
        arrowStrokePaint.setColor(iconColor);
        arrowStrokePaint.setStrokeWidth(lineStroke);
        arrowStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        arrowStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        arrowStrokePaint.setStyle(Paint.Style.STROKE);
        baseLinePath = new Path();
        // Base line at y = centerY + innerRadius - offset - lineStroke/2, about 181.7 in the
        // example, and innerRadius long.
        baseLinePath.moveTo(centerX - lineLength / 2.0F, centerY + innerRadius - offset - lineStroke / 2.0F);
        baseLinePath.lineTo(centerX + lineLength / 2.0F, centerY + innerRadius - offset - lineStroke / 2.0F);
        barLeftPath = new Path();
        // Bars mirror each other about centerX: with centerX 100 and border 50, leftBarX is 70 +
        // 25 = 95 and rightBarX 105, each running from y 130 to 170.
        float leftBarX = 7.0F * centerX / 10.0F + progressBorderWidth / 2.0F;
        float rightBarX = centerX * 2.0F - leftBarX;
        barLeftPath.moveTo(leftBarX, arrowRect.top + offset);
        barLeftPath.lineTo(leftBarX, centerY + innerRadius - offset * 2.0F);
        barRightPath = new Path();
        barRightPath.moveTo(rightBarX, arrowRect.top + offset);
        barRightPath.lineTo(rightBarX, centerY + innerRadius - offset * 2.0F);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(iconColor);
        barPaint.setStrokeWidth(innerRadius / 4.0F);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeJoin(Paint.Join.ROUND);
        barPaint.setStyle(Paint.Style.STROKE);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(iconColor);
        ringPaint.setStrokeWidth(innerRadius / 5.0F);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Counts 360 down to 0 every 500 ms without end; drawStartAngle = value - 360 moves from 0 to
     * -360, so the fixed 225-degree arc makes one counterclockwise turn per cycle.
     */
    private void startRotate() {
        sweepAngle = 225.0F;
        spinAnimator = ValueAnimator.ofFloat(360.0F, 0.0F);
        spinAnimator.setRepeatMode(ValueAnimator.RESTART);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setDuration(500L);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                drawStartAngle = value - 360.0F;
                postInvalidate();
            }
        });
        spinAnimator.start();
    }

    public void showDone() {
        state = STATE_DONE;
        invalidate();
    }

    /**
     * progress is a fraction of the circle: 0.25 gives a 90-degree arc from the top to the right
     * side. running picks STATE_PROGRESS, arc plus arrow, over STATE_BARS. A spin animator still
     * running keeps overwriting drawStartAngle, so stopLoading must come first to keep the arc
     * anchored at the top.
     */
    public void setProgress(float progress, boolean running) {
        if (running) {
            state = STATE_PROGRESS;
        } else {
            state = STATE_BARS;
        }
        sweepAngle = progress * 360.0F;
        drawStartAngle = startAngle;
        invalidate();
    }

    public void startLoading() {
        // The loading flag keeps repeated calls from starting a second animator.
        if (!loading) {
            loading = true;
            state = STATE_LOADING;
            startRotate();
        }
    }

    /**
     * Cancels the spinner and drops its listeners; state is left as it was, so a view in
     * STATE_LOADING keeps its arc at the last angle until another call changes the state.
     */
    public void stopLoading() {
        if (loading) {
            loading = false;
            if (spinAnimator != null) {
                spinAnimator.cancel();
                spinAnimator.removeAllUpdateListeners();
                spinAnimator.removeAllListeners();
                spinAnimator = null;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the spinner so it does not keep animating after the view leaves the window.
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state != STATE_HIDDEN) {
            canvas.drawOval(arcBounds, bgPaint);
        }
        // Unknown state values fall back to the arrow, as STATE_NONE does.
        switch (state) {
            case STATE_NONE:
                if (showArrow) {
                    drawArrow(canvas);
                }
                break;
            case STATE_LOADING:
                drawLoading(canvas);
                break;
            case STATE_PROGRESS:
                drawProgress(canvas);
                break;
            case STATE_BARS:
                drawBars(canvas);
                break;
            case STATE_DONE:
                drawDone(canvas);
                break;
            case STATE_HIDDEN:
                break;
            default:
                if (showArrow) {
                    drawArrow(canvas);
                }
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // super.onMeasure records the measured size; the geometry below reads the spec sizes
        // directly.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        centerY = viewHeight / 2.0F;
        centerX = viewWidth / 2.0F;
        // Radius fits the smaller dimension, less half the progress stroke so the stroke stays
        // inside. For 200 by 300 with border 50: center (100, 150), radius 75, innerRadius 50,
        // unitSize 3.33, lineStroke 6.67, offset 15, arrowRadius 33.3.
        if (viewWidth > viewHeight) {
            radius = centerY - progressBorderWidth / 2.0F;
        } else {
            radius = centerX - progressBorderWidth / 2.0F;
        }
        innerRadius = radius - progressBorderWidth / 2.0F;
        arrowWidth = innerRadius;
        lineLength = innerRadius / 1.0F;
        unitSize = innerRadius / 15.0F;
        lineStroke = unitSize * 2.0F;
        offset = innerRadius - innerRadius / 2.0F - unitSize - lineStroke;
        arrowRadius = innerRadius / 3.0F * 2.0F;
        // Rebuilt on every measure so paints and paths follow the new size.
        initPaint();
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        // postInvalidate lets this be called off the UI thread; the flag matters in STATE_NONE,
        // STATE_PROGRESS and the fallback case.
        postInvalidate();
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }
}
