/*
 * Draws a round voice button: a filled circle with a scaled icon when idle, and while speaking up
 * to three rings around the circle plus three vertical lines whose lengths follow animated scales.
 * startSpeaking sets both flags, starts three animators and begins a redraw chain in which each
 * onDraw schedules the next after spreadDelay ms. stopSpeaking clears the flags so the chain ends
 * on the next draw. Touches report the current speaking state to a single listener at most once
 * per second while canClick is set.
 */
package com.gardavio.eng100.base.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;
import app.util.BitmapUtils;
import app.common.anim.FactorInterpolator;

/**
 * 带波浪动画的产生语音的按钮显示
 */
public class VoiceSpeakView extends View {

    private RectF bounds;
    private Paint fillPaint;// 填充画笔
    private Paint ringPaint;// 外圈画笔
    private Paint linePaint;// 中心竖线画笔

    private float centerX;
    private float centerY;

    private float spreadRadius = AppUtils.getDimensionPixelSize(R.dimen.x30);// 圆扩散波半径
    private float spreadDistance = AppUtils.getDimensionPixelSize(R.dimen.x1);// 圆扩散波的间隔
    private float strokeWidth;// 竖线画笔的宽度
    private Bitmap icon;

    /**
     * Reset in onMeasure to half the square side; onDraw insets the circle by radius -
     * spreadRadius so its radius equals spreadRadius: with side 100 and spreadRadius 30 the bounds
     * run from 20 to 80.
     */
    private float radius = AppUtils.getDimensionPixelSize(R.dimen.x40);
    /**
     * Milliseconds between redraws while animating; at 80 the four-frame ring cycle takes about
     * 320 ms.
     */
    private int spreadDelay = 80;
    private boolean animating = false;
    private boolean speaking = false;

    /**
     * The listener is not called while this is false, its starting value.
     */
    public boolean canClick = false;

    public VoiceSpeakView(Context context) {
        super(context, null);
        initAttributes(context, null, 0, 0);
    }

    public VoiceSpeakView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public VoiceSpeakView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VoiceSpeakView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoiceSpeakView, defStyleAttr, defStyleRes);
        // Each attribute falls back to the field's current value or a color resource, so an unset
        // attribute keeps the dimension-resource default.
        spreadRadius = typedArray.getDimensionPixelSize(R.styleable.VoiceSpeakView_spread_radius, (int) spreadRadius);

        int centerColor = typedArray.getColor(R.styleable.VoiceSpeakView_spread_center_color, ContextCompat.getColor(context, R.color.white));
        int spreadColor = typedArray.getColor(R.styleable.VoiceSpeakView_spread_spread_color, ContextCompat.getColor(context,R.color.voice_speak_center_color));

        spreadDistance = typedArray.getDimensionPixelSize(R.styleable.VoiceSpeakView_spread_distance, (int) spreadDistance);
        spreadDelay = typedArray.getInteger(R.styleable.VoiceSpeakView_spread_delay_milliseconds, spreadDelay);
        typedArray.recycle();

        strokeWidth = AppUtils.getDimensionPixelSize(R.dimen.x3);

        // 设置中心圆的画笔
        fillPaint = new Paint();
        fillPaint.setColor(centerColor);
        // 取消锯齿
        fillPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(2);
        ringPaint.setAlpha(255);
        // setColor also sets the alpha from the color, replacing the 255 set above; onDraw then
        // sets each ring's alpha before drawing it.
        ringPaint.setColor(spreadColor);

        linePaint = new Paint();
        // The lines are white whatever the attributes say; no attribute changes this paint's
        // color.
        linePaint.setColor(AppUtils.getColor(R.color.white));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(strokeWidth);
    }

    private void startAnimators()  {
        // Each animator runs once from 1 to 0 and back to 1 over 1000 ms, as no repeat count is
        // set, so the lines pulse once and then stay at full length; the listeners store the value
        // and request a redraw.
        waveAnimatorA = ObjectAnimator.ofFloat(1.0f, 0.0f,1.0f);
        waveAnimatorA.setInterpolator(new FactorInterpolator(0.4f));
        waveAnimatorA.setDuration(1000);
        waveAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale1 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        waveAnimatorA.start();

        waveAnimatorB = ObjectAnimator.ofFloat(1.0f, 0.0f,1.0f);
        waveAnimatorB.setInterpolator(new FactorInterpolator(0.4f));
        waveAnimatorB.setDuration(1000);
        // B and C share the 200 ms delay, so the middle and right lines move together behind the
        // left one.
        waveAnimatorB.setStartDelay(200);
        waveAnimatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale2 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        waveAnimatorB.start();

        waveAnimatorC = ObjectAnimator.ofFloat(1.0f, 0.0f,1.0f);
        waveAnimatorC.setInterpolator(new FactorInterpolator(0.4f));
        waveAnimatorC.setDuration(1000);
        waveAnimatorC.setStartDelay(200);
        waveAnimatorC.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale3 = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        waveAnimatorC.start();
    }

    /**
     * Counts onDraw calls; frame % 4 picks how many rings are drawn, from none at 0 to three at 3.
     */
    private int frame = 0;

    private ValueAnimator waveAnimatorA;
    private ValueAnimator waveAnimatorB;
    /**
     * The scale fields start at 0, so the lines have zero length until the first animator update.
     */
    private float scale1;
    private float scale2;
    private ValueAnimator waveAnimatorC;
    private float scale3;

    public void startSpeaking() {
        speaking = true;
        animating = true;
        startAnimators();
        postInvalidate();
    }

    /**
     * Neither cancels the animators nor redraws; the pending delayed invalidate draws the idle
     * state and, with animating false, schedules nothing further.
     */
    public void stopSpeaking() {
        animating = false;
        speaking = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float delta = radius - spreadRadius;
        bounds = new RectF();
        bounds.left = delta;
        bounds.top = delta;
        bounds.right = getWidth()-delta;
        bounds.bottom = getHeight()-delta;

        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;

        if (!speaking) {
            canvas.drawOval(bounds, fillPaint);
            if (icon == null || icon.isRecycled()) {
                Bitmap   bitmap= BitmapUtils.getBitmap(getContext(),R.drawable.ic_voice_speak);
                // The icon is loaded once and cached, scaled to a height of spreadRadius*2/1.3
                // with its aspect ratio kept: with spreadRadius 30 that is about 46 px, so a 100
                // by 200 bitmap gets s of about 4.33 and becomes about 23 by 46.
                float s = bitmap.getHeight() / (spreadRadius * 2f / 1.3f);
                icon =  Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth()/s),(int)(spreadRadius * 2f / 1.3f),true);
            }
            if (icon != null) {
                float left = centerX - icon.getWidth() / 2f;
                float top = centerY - icon.getHeight() / 2f;
                canvas.drawBitmap(icon, left, top, fillPaint);
            }
        } else {
            // 绘制波浪
            if (frame % 4 == 1) {
                // Rings step outward by spreadDistance and fade from alpha 200 to 130 to 60; with
                // spreadRadius 30 and spreadDistance 4 their radii are 34, 38 and 42.
                ringPaint.setAlpha(200);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance,ringPaint);
            }else if (frame % 4 == 2) {
                ringPaint.setAlpha(200);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance,ringPaint);
                ringPaint.setAlpha(130);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance*2,ringPaint);
            }else if (frame % 4 == 3) {
                ringPaint.setAlpha(200);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance,ringPaint);
                ringPaint.setAlpha(130);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance*2,ringPaint);
                ringPaint.setAlpha(60);
                canvas.drawCircle(centerX,centerY,spreadRadius+spreadDistance*3,ringPaint);
            }
            // 绘制中间的圆
            canvas.drawOval(bounds, fillPaint);
            // 绘制三根竖线
             float x1 = centerX - spreadRadius/2f;
             float x3 = centerX + spreadRadius/2f;
             float deltaHeight = spreadRadius/5f*2.0f;
             canvas.drawLine(x1,centerY-deltaHeight*scale1,x1,centerY+deltaHeight*scale1,linePaint);

             canvas.drawLine(centerX,centerY-deltaHeight*scale2,centerX,centerY+deltaHeight*scale2,linePaint);

             canvas.drawLine(x3,centerY-deltaHeight*scale3,x3,centerY+deltaHeight*scale3,linePaint);
        }

        // frame also advances on idle draws and on redraws requested by the animators, so the ring
        // count does not step only at the spreadDelay rate.
        frame++;
        if (animating) postInvalidateDelayed(spreadDelay);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The smaller of the two spec sizes becomes both sides, making the view square, and radius
        // follows it.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int minWidth = w < h ? w : h;

        setMeasuredDimension(minWidth,minWidth);

        radius = minWidth / 2f;
    }

    private OnVoiceSpeakViewClickListener listener;
    private long lastClickTime = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // MOVE events count too; the one-second gap stops a drag from firing on every move.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && canClick) {
            if (animating && speaking) {
                if (listener != null && System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    listener.onClick(speaking);
                }
            }else {
                // Unlike the branch above, the time is stamped here even when no listener is set.
                if (System.currentTimeMillis() - lastClickTime > 1000) {
                    lastClickTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onClick(speaking);
                    }
                }
            }
        }
        // The result comes from View's default handling, which for a view that is not clickable is
        // false on ACTION_DOWN, so later MOVE events are then not delivered.
        return super.onTouchEvent(event);
    }

    /**
     * ##################################### 点击事件监听 #####################################
     */

    public interface OnVoiceSpeakViewClickListener {
        /**
         * Receives the speaking flag as it was at the touch; the touch itself changes no state,
         * only startSpeaking and stopSpeaking set it.
         */
        void onClick(boolean speaking);
    }

    /**
     * Keeps one listener; a new call replaces the previous one.
     */
    public void setOnVoiceSpeakViewClickListener(OnVoiceSpeakViewClickListener listener) {
        this.listener = listener;
    }
}
