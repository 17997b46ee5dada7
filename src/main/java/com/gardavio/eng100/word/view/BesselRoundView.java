/*
 * Draws a moving wave: alternating quadratic Bezier bumps along the vertical middle, closed down
 * to the bottom edge and stroked. onSizeChanged derives the baseline, wavelength and segment count
 * from the size. startAnimation runs a repeating linear animator that moves offset from 0 to one
 * wavelength, and each update redraws the path shifted by offset. Offset wraps after one
 * wavelength, which is also the wave's period, so the loop looks continuous.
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

public class BesselRoundView extends View {

    private Paint paint;
    private Path path;
    private int color = Color.RED;

    private float width;
    private float height;

    private float baseline;
    private float waveLength;
    private int waveCount = 4;
    private float offset = 0;
    private int duration = 1000;
    private ValueAnimator animator;

    public BesselRoundView(Context context) {
        this(context, null);
    }

    public BesselRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BesselRoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
    }

    public void startAnimation() {

        // Any running animator is cancelled first, so repeated calls leave only one animator
        // updating offset.
        stopAnimation();
        // The range is read from waveLength at call time, so it reflects the size known when the
        // animation starts.
        animator = ValueAnimator.ofFloat(0, waveLength);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                String str = offset + "";
                postInvalidate();  // 实时更新，需要调用
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // Drawing starts one wavelength left of the view, so shifting right by up to one
        // wavelength still leaves no gap at the left edge.
        path.moveTo(-waveLength + offset, baseline);  // 接着从起点开始画
        for (int i = 0; i < waveCount; i++) {
            // Each iteration draws one full wavelength: a half-wave whose control point is below
            // the baseline, then one whose control point is above it, with the offset set to 0.06
            // of the wavelength, e.g. 6px for a 100px wavelength.
            path.quadTo(-waveLength * 3 / 4 + i * waveLength + offset,
                    baseline + waveLength * 0.06f,
                    -waveLength * 1 / 2 + i * waveLength + offset,
                    baseline);

            path.quadTo(-waveLength * 1 / 4 + i * waveLength + offset,
                    baseline - waveLength * 0.06f,
                    i * waveLength + offset,
                    baseline);
        }
        // 闭合右下、左下两点
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        baseline = h / 2;
        waveLength = width / 4F;
        // With w=400 and h=200, waveLength is 100; 200/100+1.5=3.5 rounds to 4, so waveCount
        // becomes 8.
        waveCount = Math.round(height / waveLength + 1.5f) * 2;
    }
}
