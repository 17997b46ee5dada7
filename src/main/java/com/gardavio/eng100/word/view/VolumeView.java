/*
 * Draws a speaker icon and animates its sound waves: a closed outline for the body and up to three
 * open arcs. onMeasure derives the path and the arc rectangles from the measured size, so drawing
 * needs a measure pass first. A FrameTask on a Handler increments frameCount and invalidates every
 * animDuration ms, and onDraw shows one, two or three arcs by frameCount mod 3. After six frames
 * the task resets the counter and clears animating.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gardavio.eng100.word.R;

/**
 * 音量图标动画控件
 */
public class VolumeView extends View {
    private Path path;
    private RectF firstArcRect;
    private RectF secondArcRect;
    private RectF thirdArcRect;
    @ColorInt
    private int lineColor = Color.parseColor("#63CB96");
    /**
     * Raw pixels, used as the stroke width and as the inset taken off the measured size.
     */
    private float lineWidth = 4f;
    private int animDuration = 200;
    private Paint paint = null;

    private float drawWidth = 25f;
    private float drawHeight = 25f;

    private Handler handler;
    private FrameTask animTask;
    private int frameCount = 0;
    private boolean animating = false;

    /**
     * Without an AttributeSet no styled attributes are read, so the field defaults apply.
     */
    public VolumeView(Context context) {
        super(context);
        initView();
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Each attribute falls back to the current field value when absent. The TypedArray must be
        // recycled after reading.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.volumeView);
        lineColor = array.getColor(R.styleable.volumeView_volumeLineColor, lineColor);
        lineWidth = array.getFloat(R.styleable.volumeView_volumeLineWidth, lineWidth);
        animDuration = array.getInteger(R.styleable.volumeView_volumeAnimalDuration, animDuration);
        array.recycle();

        // Runs after the attributes are read, so the paint gets the styled color and width.
        initView();
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        path = new Path();
        // Bound to the Looper of the constructing thread, so FrameTask runs on that thread.
        handler = new Handler();
        animTask = new FrameTask();
    }

    public void startVolumeAnimation() {
        animating = true;
        handler.postDelayed(animTask, 20);
    }

    public void startVolumeAnimationDelayed(int delayed) {
        animating = true;
        handler.postDelayed(animTask, delayed);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
        canvas.save();
        // Frames 1 to 6 show 1, 2, 3, 1, 2, 3 arcs. Before the first tick frameCount is 0, which
        // also shows three.
        if (animating) {
            if (frameCount % 3 == 1) {
                canvas.drawArc(firstArcRect, -55, 110, false, paint);
                canvas.save();
            } else if (frameCount % 3 == 2) {
                canvas.drawArc(firstArcRect, -55, 110, false, paint);
                canvas.save();
                canvas.drawArc(secondArcRect, -55, 110, false, paint);
                canvas.save();
            } else if (frameCount % 3 == 0) {
                canvas.drawArc(firstArcRect, -55, 110, false, paint);
                canvas.save();
                canvas.drawArc(secondArcRect, -55, 110, false, paint);
                canvas.save();
                canvas.drawArc(thirdArcRect, -55, 110, false, paint);
                canvas.save();
            }
        } else {
            canvas.drawArc(firstArcRect, -55, 110, false, paint);
            canvas.save();
            canvas.drawArc(secondArcRect, -55, 110, false, paint);
            canvas.save();
            canvas.drawArc(thirdArcRect, -55, 110, false, paint);
            canvas.save();

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Subtracting the stroke width keeps strokes inside the view; a 60 x 60 view with
        // lineWidth 4 gives 56 x 56.
        drawWidth = getMeasuredWidth() - lineWidth;
        drawHeight = getMeasuredHeight() - lineWidth;

        path.reset();
        path.moveTo((lineWidth / 2f), drawHeight / 3);
        path.lineTo((drawWidth / 7f), drawHeight / 3);
        // The cone rises 3/14·drawWidth·tan 30° above the body's top, so its edges slope at 30°.
        // With 56 px that is 12 × 0.577 ≈ 6.9, putting this corner near (20, 11.7).
        path.lineTo((drawWidth * 5f / 14), (float) (drawHeight / 3 - (3f / 14 * drawWidth * Math.tan(Math.PI / 6))));
        path.lineTo((drawWidth * 5f / 14), (float) (drawHeight * 2f / 3 + (3f / 14 * drawWidth * Math.tan(Math.PI / 6))));
        path.lineTo((drawWidth / 7f), drawHeight * 2f / 3);
        path.lineTo((lineWidth / 2f), drawHeight * 2f / 3);
        path.close();

        //init ArcRect
        firstArcRect = new RectF();
        // The three rectangles share a left edge at 2/7 width and grow outward. Drawn from −55° to
        // 55°, only their right-hand curves show, and with 56 px their right edges sit at 32, 40
        // and 48.
        firstArcRect.left = drawWidth * 2f / 7;
        firstArcRect.top = (drawHeight) / 3;
        firstArcRect.right = drawWidth * 4f / 7;
        firstArcRect.bottom = drawHeight * 2f / 3;

        //second
        secondArcRect = new RectF();
        secondArcRect.left = (drawWidth * 2f / 7);
        secondArcRect.top = (drawHeight) / 4;
        secondArcRect.right = (drawWidth * 5f / 7);
        secondArcRect.bottom = (drawHeight * 3f / 4);

        thirdArcRect = new RectF();
        thirdArcRect.left = (drawWidth * 2f / 7);
        thirdArcRect.top = (drawHeight) / 6;
        thirdArcRect.right = (drawWidth * 6f / 7);
        thirdArcRect.bottom = (drawHeight * 5f / 6);
    }


    public class FrameTask implements Runnable {

        @Override
        public void run() {
            frameCount++;
            // The seventh tick ends the run without invalidating. Frame 6 already shows three
            // arcs, the same as the idle drawing. removeCallbacks drops any pending post of
            // animTask.
            if (frameCount > 6) {
                frameCount = 0;
                handler.removeCallbacks(animTask);
                animating = false;
            } else {
                postInvalidate();
                handler.postDelayed(this, animDuration);
            }
        }
    }

}
