/*
 * Draws a filled oval background with a row of round-capped vertical bars whose heights follow a
 * moving sine wave. onLayout sets the baseline, random starting heights and the gaps between bars.
 * A worker thread rewrites the heights under a lock on the bars list every speed milliseconds and,
 * while playing, sends a message to uiHandler, whose invalidate makes onDraw paint the new
 * heights. start and stop toggle the playing flag and the thread, and attaching or detaching the
 * window restarts or interrupts the thread.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 播放形势的动画展示
 */
public class VoicePlayingView extends View {

    private int pointerColor = 0xffff0000;
    private int backgroundColor = 0xffff0000;
    private float barWidth;
    private float barHeight;
    private float barSpacing;
    private Paint paint;
    private List<Bar> bars;
    private float barX;
    private float baseY;

    private int barCount;

    /**
     * No attributes are read here, so barCount, barWidth and speed stay zero and onLayout creates
     * no bars.
     */
    public VoicePlayingView(Context context) {
        super(context);
        initPaints();
    }

    public VoicePlayingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public VoicePlayingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Must run after the attributes are read, because the stroke width and colors are copied into
     * the paints at this point; it also creates the bars list that onLayout and the worker lock
     * on.
     */
    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(pointerColor);
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        bars = new ArrayList<>();


        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStrokeWidth(1);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    private void initAttributes(@Nullable AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VoicePlayingView);

        pointerColor = typedArray.getColor(R.styleable.VoicePlayingView_pointer_color, 0xffff0000);
        backgroundColor = typedArray.getColor(R.styleable.VoicePlayingView_viewBackground, 0xffff0000);

        // Defaults when unset: 4 bars, 5 dp width and height, and 40 ms per frame.
        barCount = typedArray.getInt(R.styleable.VoicePlayingView_pointer_num, 4);

        barWidth = typedArray.getDimensionPixelSize(R.styleable.VoicePlayingView_pointer_width, AppUtils.dpToPx(5));

        barHeight = typedArray.getDimensionPixelSize(R.styleable.VoicePlayingView_pointer_height, AppUtils.dpToPx(5));

        speed = typedArray.getInt(R.styleable.VoicePlayingView_pointer_speed, 40);

        typedArray.recycle();

        initPaints();
    }

    /**
     * 内部类 Bar
     */
    public class Bar{

        /**
         * Height in pixels measured upward from baseY; written by the worker thread and read by
         * onDraw.
         */
        private float height;

        public Bar(float h) {
            this.height = h;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    /**
     * 控制波浪移动速度
     */
    private int speed;


    private Thread thread;
    private boolean playing = false;
    /**
     * The worker thread is created here and ends on stop() or when the view is detached; it is
     * created again on the next start.
     */
    public void start() {
        if (!playing) {
            // A thread is created only if none exists; if start runs before the view is attached,
            // the thread starts at once and onAttachedToWindow will not add a second one.
            if (thread == null) {
                //活动状态
                thread = new Thread(new WaveRunnable());
                thread.start();
            }
            playing = true;
        }
    }

    public void stop() {
        playing = false;
        if (thread != null) {
            // The interrupt makes the worker's sleep throw, which ends its run method; invalidate
            // then redraws with the last heights.
            thread.interrupt();
            thread = null;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores a thread that onDetachedFromWindow removed while playing stayed true.
        if (playing && thread == null) {
            thread = new Thread(new WaveRunnable());
            thread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the view; each message only requests a redraw.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };

    private Paint backgroundPaint;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //背景
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = getWidth();
        rectF.bottom = getHeight();

        canvas.drawOval(rectF,backgroundPaint);
        //画播放动画
        barX = 0 + getPaddingLeft();
        for (int i = 0; i < bars.size(); i++) {
            canvas.drawLine(barX + barWidth / 2,baseY - bars.get(i).getHeight(),barX + barWidth / 2,baseY, paint);
            barX += barWidth + barSpacing;
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        baseY = getHeight() - getPaddingBottom();
        Random random = new Random();
        synchronized (bars) {
            if (bars != null) {
                bars.clear();
            }
            for (int i = 0; i < barCount; i++) {
                // nextInt(10)+1 gives 1 to 10, so each starting height is 10% to 100% of the
                // content height; with 100 px of content a bar starts between 10 and 100 px.
                bars.add(new Bar((float) (0.1*(random.nextInt(10)+1)*(getHeight()-getPaddingBottom()-getPaddingTop()))));
            }
        }
        // Spreads the leftover width over barCount-1 gaps so the last bar ends at the right
        // padding: width 100, no padding and 4 bars of 10 give (100-40)/3 = 20.
        barSpacing = (getWidth() - getPaddingLeft() - getPaddingRight() - barWidth * barCount) / (barCount - 1);
    }

    public class WaveRunnable implements Runnable{

        @Override
        public void run() {
            float i = 0;
            // the phase only advances on frames that were delivered while playing
            while (i < Integer.MAX_VALUE) {
                try {

                    synchronized (bars) {
                        for (int j = 0; j < bars.size(); j++) {
                            // Each bar is offset by one radian, so neighbours are out of step; at
                            // phase 0 four bars get 0, about 0.84, 0.91 and 0.14 of the content
                            // height.
                            float temp = (float) Math.abs(Math.sin(i+j));
                            bars.get(j).setHeight(temp * (baseY - getPaddingTop()));

                        }
                    }


                    Thread.sleep(speed);

                    // Heights are still rewritten while not playing, but nothing is sent to
                    // uiHandler, so the screen keeps the last drawn frame.
                    if (!playing) {
                        continue;
                    }
                    uiHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                i = (float) (i + 0.1);
            }
        }
    }
}
