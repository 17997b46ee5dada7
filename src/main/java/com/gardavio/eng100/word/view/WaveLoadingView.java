/*
 * Draws a circular gauge: a filled region clipped to the circle whose top edge sits at the
 * progress height, a border ring, and two centred texts. Setters clamp and store their values and
 * request a redraw. startAnimation runs a looping ValueAnimator whose value becomes the wave
 * phase. onDraw rebuilds the water shape from the stored ratio and phase on every frame.
 */
package com.gardavio.eng100.word.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round progress view filled with water up to the progress (0-100), with a centre and a bottom
 * title; while animated the water surface waves.
 */
public class WaveLoadingView extends View {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float waterLevelRatio;
    private float phase;
    private String centerTitle = "", bottomTitle = "";
    /**
     * Non-null only while animating; pauseAnimation clears it so startAnimation builds a new one.
     */
    private ValueAnimator animator;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(0xFF2BC17D);
        wavePaint.setColor(0xFF2BC17D);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(22 * density);
        centerPaint.setColor(Color.DKGRAY);
        bottomPaint.setTextAlign(Paint.Align.CENTER);
        bottomPaint.setTextSize(13 * density);
        bottomPaint.setColor(Color.DKGRAY);
    }

    public void setProgressValue(float progress) {
        // A progress of 45 becomes 0.45; out-of-range values are clamped by setWaterLevelRatio.
        setWaterLevelRatio(progress / 100f);
    }

    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    public void setCenterTitle(String title) {
        centerTitle = title == null ? "" : title;
        invalidate();
    }

    public void setBottomTitle(String title) {
        bottomTitle = title == null ? "" : title;
        invalidate();
    }

    public void setCenterTitleColor(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setBottomTitleColor(int color) {
        bottomPaint.setColor(color);
        invalidate();
    }

    public void startAnimation() {
        if (animator != null && animator.isRunning()) return;
        // Values run from 0 to 2π in 1.5 s, linearly. The sine repeats every 2π, so each repeat
        // continues the wave without a jump.
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void pauseAnimation() {
        // cancel stops the updates, and clearing the field lets the next startAnimation pass its
        // guard.
        if (animator != null) animator.cancel();
        animator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animator so it no longer invalidates a detached view.
        pauseAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Subtracting the stroke width keeps the border ring inside the view bounds.
        float radius = Math.min(w, h) / 2f - borderPaint.getStrokeWidth();
        float cx = w / 2f, cy = h / 2f;
        canvas.save();
        Path circle = new Path();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        // Clipping to the circle trims the water shape to a round edge.
        canvas.clipPath(circle);
        // The level runs from the circle's bottom at ratio 0 to its top at ratio 1. With radius
        // 100 and ratio 0.25, level = cy + 100 - 50 = cy + 50.
        float level = cy + radius - 2 * radius * waterLevelRatio;
        // An empty or full gauge draws a flat surface; in between, the wave height is 6% of the
        // radius.
        float amplitude = waterLevelRatio > 0f && waterLevelRatio < 1f ? radius * 0.06f : 0f;
        path.reset();
        path.moveTo(cx - radius, cy + radius);
        // (x - cx) / radius goes from -1 to 1, so the angle spans -2π to 2π, two periods across
        // the diameter. The path then closes along the bottom to form a fillable area.
        for (float x = cx - radius; x <= cx + radius; x += 4) {
            path.lineTo(x, (float) (level + amplitude * Math.sin((x - cx) / radius * 2 * Math.PI + phase)));
        }
        path.lineTo(cx + radius, cy + radius);
        path.close();
        canvas.drawPath(path, wavePaint);
        // Restoring the canvas before drawing the border and texts keeps them out of the clip.
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);
        // The centre title's baseline sits at the circle's centre, and the bottom title's half a
        // radius lower.
        canvas.drawText(centerTitle, cx, cy, centerPaint);
        canvas.drawText(bottomTitle, cx, cy + radius * 0.5f, bottomPaint);
    }
}
