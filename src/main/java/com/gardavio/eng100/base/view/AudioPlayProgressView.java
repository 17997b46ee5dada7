/*
 * Draws a circular audio progress indicator and animates it with two ValueAnimators. The ring has
 * a filled centre, a full track circle and a progress arc on top. With status equal to
 * RECT_PROGRESS the arc runs from a start angle chosen by the location_start attribute and grows
 * with progress against maxProgress. Any other status switches to a spinner: a 60-degree arc turns
 * once a second, and attaching or detaching from the window starts or stops it.
 * startProgressAnimation drives setCurrent from 0 up to a target and reports each new whole value
 * to the listener.
 */
package com.gardavio.eng100.base.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;

public class AudioPlayProgressView extends View {
    /**
     * The only status value that means determinate progress; every other status value draws the
     * rotating arc instead.
     */
    private static final int RECT_PROGRESS = 1;
    private int status = RECT_PROGRESS;
    @ColorInt
    private int defaultBackgroundColor = Color.parseColor("#ffffff");
    @ColorInt
    private int progressColor = Color.parseColor("#ffa800");
    @ColorInt
    private int progressBgColor = Color.parseColor("#eaecf0");
    @ColorInt
    private int extraColor = Color.parseColor("#00ff00");
    /**
     * Values 1 to 4 map to start angles of -180, -90, 0 and 90 degrees (left, top, right, bottom
     * in Canvas angles); the default 2 starts at the top.
     */
    private int startLocation = 2;
    private Paint bgPaint, progressPaint,centerPaint;
    private int borderWidth;
    private int progress;
    private float startAngle;
    private int rotateAngle;
    /**
     * Length in degrees of the arc drawn while spinning.
     */
    private int sweepAngle = 60;
    /**
     * Starts at -1 so the animator's first value, 0, still counts as a change and reaches the
     * listener.
     */
    private int lastProgress = -1;
    private OnAnimProgressListener listener;
    private ValueAnimator rotateAnimator;
    private ValueAnimator progressAnimator;

    public interface OnAnimProgressListener {
        void onProgress(int progress);
    }

    public AudioPlayProgressView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public AudioPlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AudioPlayProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 1.5dp at density 3.0 gives
     * 4.5 + 0.5 = 5px.
     */
    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public void setOnAnimProgressListener(OnAnimProgressListener listener) {
        this.listener = listener;
    }


    /**
     * The centre paint uses FILL style, so this colour fills the inside of the ring.
     */
    public void setDefaultBackgroundColor(@ColorInt int defaultBackgroundColor) {
        this.defaultBackgroundColor = defaultBackgroundColor;
        centerPaint.setColor(defaultBackgroundColor);
        postInvalidate();
    }

    /**
     * 背景颜色
     *
     * @param progressBgColor
     */
    public void setProgressColor(@ColorInt int progressBgColor) {
        // Despite the method name, this colours the track circle drawn under the progress arc, not
        // the arc itself.
        this.progressBgColor = progressBgColor;
        bgPaint.setColor(progressBgColor);
        postInvalidate();
    }

    /**
     * 进度颜色色
     *
     * @param progressColor
     */
    public void setmProgressColor(@ColorInt int progressColor) {
        // Colours the arc that shows progress or spins.
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
        postInvalidate();
    }

    private void cancelRotateAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Listeners are removed and the field is nulled, so onAttachedToWindow and setStatus
            // can tell that no spinner is running.
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the spinner after a detach, which cancels and nulls it, but only in spinning
        // mode and only when none is running.
        if (status != RECT_PROGRESS && rotateAnimator == null) {
            startRotateAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelRotateAnimation();
        super.onDetachedFromWindow();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayProgressView);
        this.startLocation = typedArray.getInt(R.styleable.AudioPlayProgressView_location_start, 2);
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.AudioPlayProgressView_progress_border_width, AppUtils.getDimensionPixelSize(R.dimen.x5));
        typedArray.recycle();
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStrokeWidth(borderWidth);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(defaultBackgroundColor);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(borderWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(progressBgColor);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(borderWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // Any value outside 1 to 4 leaves startAngle at its default of 0, the right-hand side.
        if (this.startLocation == 1) {
            startAngle = -180;
        } else if (this.startLocation == 2) {
            startAngle = -90;
        } else if (this.startLocation == 3) {
            startAngle = 0;
        } else if (this.startLocation == 4) {
            startAngle = 90;
        }
    }

    private void startRotateAnimation() {
        // One full turn from 0 to 360 degrees every 1000 ms, repeated without end at a constant
        // speed.
        rotateAnimator = ValueAnimator.ofInt(0, 360).setDuration(1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator()); // 恒定运行
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) (animation.getAnimatedValue());
                rotateAngle = value;
                postInvalidate();
            }
        });
        rotateAnimator.start();
    }

    public void cancelProgressAnimation() {
        if (progressAnimator != null) {
            // Only stops the animator; progress keeps the last value it reached.
            progressAnimator.cancel();
        }
    }

    public int getCurrent() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public void startProgressAnimation(int progress, int during) {
        cancelProgressAnimation();
        // Always counts up from 0 to the given target over during milliseconds, whatever the
        // current progress is.
        progressAnimator = ValueAnimator.ofInt(0, progress).setDuration(during);
        progressAnimator.setInterpolator(new LinearInterpolator()); // 恒定运行
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) (animation.getAnimatedValue());
                // The animator can repeat the same int on several frames, so only changed values
                // redraw and reach the listener.
                if (lastProgress != value) {
                    lastProgress = value;
                } else {
                    return;
                }
                setCurrent(lastProgress);
                if (listener != null) {
                    listener.onProgress(lastProgress);
                }
            }
        });
        progressAnimator.start();
    }

    private int maxProgress = 100;

    /**
     * This is the value at which the arc closes into a full circle; onDraw divides progress by it.
     */
    public void setDuring(int during) {//进度条最大值
        this.maxProgress = during;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller of the two offered sizes so the view is always square and the ring
        // stays round.
        int min = width < height ? width : height;
        setMeasuredDimension(min, min);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Insetting by half the border width keeps the whole stroke, which straddles the path,
        // inside the view bounds.
        RectF rectF = new RectF(borderWidth / 2.0f, borderWidth / 2.0f, getWidth() - borderWidth / 2.0f, getHeight() - borderWidth / 2.0f);//外部矩形
        canvas.drawArc(rectF, 0, 360, false, centerPaint);
        canvas.drawArc(rectF, 0, 360, false, bgPaint);
        if (status == RECT_PROGRESS) {
            // For example, progress 25 with maxProgress 100 gives 25 * 360 / 100 = 90 degrees, a
            // quarter circle clockwise from startAngle.
            float sweep = progress * 360 / (maxProgress * 1.0f);
            canvas.drawArc(rectF, startAngle, sweep, false, progressPaint);
        } else {
            // rotateAngle comes from the spinner animator, so the fixed-length arc moves around
            // the ring.
            canvas.drawArc(rectF, rotateAngle, sweepAngle, false, progressPaint);
        }
    }

    public void setCurrent(int current) {//进度条当前值
        this.progress = current;
        postInvalidate();
    }

    public void setStatus(int status) {
        this.status = status;
        // Any running spinner is cancelled first, so calling setStatus again never leaves two
        // spinners running.
        cancelRotateAnimation();
        if (this.status == RECT_PROGRESS) {
            setCurrent(this.progress);
        } else {
            startRotateAnimation();
        }
    }

}
