/*
 * Draws a circular playback control and turns touches into play or pause commands and progress
 * reports. onMeasure derives the center and ring radii from the width and ovalRadiusValue, then
 * updateLayout builds every rectangle, touch band and label position from them, so both must run
 * before drawing or touch handling give sensible results. currentDegree is the shared state: ring
 * touches set it through isTouchOnRing, setCurrentTime sets it from a time, and onDraw clamps it,
 * then draws the arc, knob and wedge and derives the current time label from it. Taps inside the
 * center circle toggle playing and notify PlayerListener, while touches on the ring notify
 * ProgressListener with a share of the arc.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;
import app.util.TextFormatUtil;

/**
 * 进度条播放样式
 */
public class PlayerProgressView extends View {

    private static final String TAG = "PlayerProgressView";

    /**
     * 启动状态
     */
    private boolean playing = false;
    /**
     * 触摸状态
     */
    private boolean touchActive = false;
    private final Handler handler = new Handler();

    /**
     * 事件回调
     */
    private ProgressListener progressListener;
    /**
     * Receives onPlay or onStop when the center circle is tapped; may be null.
     */
    private PlayerListener playerListener;

    private float totalSize;
    /**
     * 直径
     */
    private float diameter;
    /**
     * 中心X坐标
     */
    private float centerX;
    /**
     * 中心Y坐标
     */
    private float centerY;
    /**
     * 左边部分X坐标（用于计算）
     */
    private float leftX;
    /**
     * 左边部分Y坐标（用于计算）
     */
    private float leftY;
    /**
     * 右边部分X坐标（用于计算）
     */
    private float rightX;
    /**
     * 右边部分Y坐标（用于计算）
     */
    private float rightY;
    /**
     * 上边X坐标（用于计算）
     */
    private float topX;
    /**
     * 上边Y坐标（用于计算）
     */
    private float topY;
    /**
     * 圆形半径
     */
    private float circularRadius;
    /**
     * 进度半径
     */
    private float progressRadius;
    /**
     * 当前角度
     */
    private float currentDegree = 0;
    /**
     * 当前角度当前坐标
     */
    private float[] dotPosition = new float[2];

    /**
     * Outer radius in pixels of the square the background image is scaled into, and the base from
     * which onMeasure derives centerY and the ring radii; the ovalRadius XML attribute can
     * override it.
     */
    private int ovalRadiusValue = AppUtils.dpToPx(130);
    private int backgroundSrc = R.mipmap.img_player_bg;
    private float circularBorderWidth = AppUtils.dpToPx(2);
    private @ColorInt
    int circularBorderColor = Color.parseColor("#e3ccd0");
    /**
     * Size in degrees of the opening at the bottom of the ring, centered on straight down. The arc
     * starts at 90 + gap/2 (Android angles run clockwise from 3 o'clock) and sweeps 360 - gap, so
     * with the default 90 it runs from 135 degrees through the top to 45 degrees, 270 degrees in
     * all.
     */
    private float circularGapDegree = 90;
    /**
     * Radius of the small fixed dot drawn at the clockwise end of the track, inside borderRect.
     */
    private float dotRadiusValue = AppUtils.dpToPx(3);

    private float progressBorderWidth = AppUtils.dpToPx(8);
    private @ColorInt
    int progressBorderColor = Color.RED;
    /**
     * Colors of the progress SweepGradient, paired index by index with progressPos; the two arrays
     * must have the same length or SweepGradient throws.
     */
    private int[] progressColors = new int[]{Color.parseColor("#ed786b"), Color.parseColor("#ed786b"),
                                             Color.parseColor("#ef787d"), Color.parseColor("#ed786b"),
                                             Color.parseColor("#ef876b"), Color.parseColor("#f29b6e"),
                                             Color.parseColor("#fdd279"), Color.parseColor("#f29b6e"),
                                             Color.parseColor("#f1936d"), Color.parseColor("#ed786b")};
    private float[] progressPos = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};
    /**
     * Radius of the draggable knob image; it also pads centerY so the knob fits at the top, and
     * widens the touch band by 1.5 times its value on each side of the ring.
     */
    private float progressDotRadius = AppUtils.dpToPx(10);
    private int dotSrc = R.mipmap.img_player_dot;
    private @ColorInt
    int lineColor = Color.parseColor("#ffd48e");
    private float lineWidth = AppUtils.dpToPx(2);
    private float lineDegree = 60;
    /**
     * Low-alpha colors for the pie wedge between the center and the knob, paired with linePos the
     * same way as the progress colors.
     */
    private int[] lineColors = new int[]{Color.parseColor("#45ffd48e"), Color.parseColor("#50ffd48e"),
                                         Color.parseColor("#10ffd48e"), Color.parseColor("#15ffd48e"),
                                         Color.parseColor("#20ffd48e"), Color.parseColor("#25ffd48e"),
                                         Color.parseColor("#30ffd48e"), Color.parseColor("#35ffd48e"),
                                         Color.parseColor("#40ffd48e"), Color.parseColor("#45ffd48e")};
    private float[] linePos = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f};


    private int centerStartSrc = R.mipmap.img_player_start;
    private int centerStopSrc = R.mipmap.img_player_stop;
    /**
     * Image shown in the center button; setPlay swaps it to centerStartSrc while playing and back
     * to centerStopSrc when paused.
     */
    private int centerSrc = centerStopSrc;
    /**
     * Radius of the center tap target and half the side of the square the center image is scaled
     * into.
     */
    private float centerRadius = AppUtils.dpToPx(40);

    private float timerSize = AppUtils.spToPx(13.0f);
    private @ColorInt
    int timerColor = Color.parseColor("#41cda1");
    private float timerStrokeWidth = AppUtils.dpToPx(1);

    /**
     * onDraw recomputes this from currentDegree, so after a draw it follows the knob rather than
     * the last value given to setCurrentTime.
     */
    private long currentTime = 0;
    /**
     * Length of the whole arc in the same units as currentTime; the ratio currentTime / endTime
     * maps onto the arc sweep.
     */
    private long endTime = 27;

    private String currentTimeText = "0:00";
    /**
     * Stays "0:00" until setEndTime formats a real value into it.
     */
    private String endTimeText = "0:00";

    /*--------------------*/
    private Bitmap backgroundBitmap;
    private Bitmap dotBitmap;
    private RectF ovalRect, borderRect;
    /**
     * Arc ends on the oval radius. updateLayout first places the time labels from them, then
     * shifts them 10dp toward the middle and 10dp down, and the touch code uses the shifted values
     * as corners of the gap region.
     */
    private float leftDotX;
    private float leftDotY;
    private float rightDotX;
    private float rightDotY;
    private RectF circularRect;
    private RectF dotRect;
    /*--------------------*/
    private float touchMaxRadiusValue = 0;
    private float touchMinRadiusValue = 0;
    /**
     * Sweep of the arc; setCircularGapDegree keeps it in step with the gap, and setCurrentTime
     * scales it by the time ratio.
     */
    private float maxDegreeValue = 360 - circularGapDegree;

    public PlayerProgressView(Context context) {
        this(context, null);
    }

    public PlayerProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads XML attributes, then builds the paints; center, radii and rectangles stay unset until
     * onMeasure runs updateLayout.
     */
    public PlayerProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints();
    }

    /**
     * 获取点到中心的距离
     *
     * @param x
     *         x坐标
     * @param y
     *         y坐标
     *
     * @return 点到中心的距离
     */
    private float distanceFromCenter(float x, float y) {
        float x2 = Math.abs(centerX - x);
        float y2 = Math.abs(centerY - y);
        return (float)Math.sqrt(Math.pow(x2, 2) + Math.pow(y2, 2));
    }

    /**
     * 根据中心点计算绘制区域、触摸范围和时间文字位置
     */
    private void updateLayout() {
        // ovalRect bounds the background image and circularRect the track and progress arcs; both
        // are squares around the center.
        ovalRect = new RectF(centerX - ovalRadiusValue, centerY - ovalRadiusValue, centerX + ovalRadiusValue,
                             centerY + ovalRadiusValue);
        circularRect = new RectF(centerX - circularRadius, centerY - circularRadius, centerX + circularRadius,
                                 centerY + circularRadius);

        // borderRect is a dotRadiusValue square around the arc's clockwise end, where sin and cos
        // of half the gap give the offsets right of and below the center. With a 90 gap both are
        // about 0.707, so for a 119px radius the dot sits about 84px right of and 84px below the
        // center.
        borderRect = new RectF((float)(centerX + circularRadius * (Math.sin(((circularGapDegree / 2) / 180f * Math.PI))) -
                                       dotRadiusValue), (float)(centerY + circularRadius * (Math.cos(
                ((circularGapDegree / 2) / 180f * Math.PI))) - dotRadiusValue),
                               (float)(centerX + circularRadius * (Math.sin(((circularGapDegree / 2) / 180f * Math.PI)))
                                       + dotRadiusValue), (float)(centerY + circularRadius * (Math.cos(
                ((circularGapDegree / 2) / 180f * Math.PI))) + dotRadiusValue));
        centerRect = new RectF(centerX - centerRadius, centerY - centerRadius, centerX + centerRadius,
                               centerY + centerRadius);
        // A touch counts as on the ring when its distance from the center is within 1.5 knob radii
        // of the track radius; for a 10px knob that is a band 30px wide.
        touchMaxRadiusValue = circularRadius + progressDotRadius * 1.5f;
        touchMinRadiusValue = circularRadius - progressDotRadius * 1.5f;

        // Both arc ends are placed on ovalRadiusValue rather than circularRadius, mirrored about
        // the vertical axis.
        leftDotX = (float)(centerX - ovalRadiusValue * (Math.sin(((circularGapDegree / 2) / 180f * Math.PI))));
        leftDotY = (float)(centerY + ovalRadiusValue * (Math.cos((circularGapDegree / 2) / 180f * Math.PI)));

        rightDotX = (float)(centerX + ovalRadiusValue * (Math.sin(((circularGapDegree / 2) / 180f * Math.PI))));
        rightDotY = (float)(centerY + ovalRadiusValue * (Math.cos((circularGapDegree / 2) / 180f * Math.PI)));

        // Far-left, far-right and top points just outside the progress stroke; isTouchOnRing uses
        // them as quadrant bounds.
        leftX = centerX - circularRadius - progressBorderWidth;
        leftY = centerY;
        rightX = centerX + circularRadius + progressBorderWidth;
        rightY = centerY;
        topX = centerX;
        topY = centerY - circularRadius - progressBorderWidth;

        // The knob starts at the left end until onDraw measures its real position.
        dotPosition[0] = leftDotX;
        dotPosition[1] = leftDotY;

        // Labels sit 25dp below each arc end and 10dp to its left; they must be placed before the
        // shifts below move the end points.
        currentTimeX = dotPosition[0] - AppUtils.dpToPx(10);
        currentTimeY = dotPosition[1] + AppUtils.dpToPx(25);
        endTimeX = rightDotX - AppUtils.dpToPx(10);
        endTimeY = rightDotY + AppUtils.dpToPx(25);

        leftDotX += AppUtils.dpToPx(10);
        leftDotY += AppUtils.dpToPx(10);
        rightDotX -= AppUtils.dpToPx(10);
        rightDotY += AppUtils.dpToPx(10);
    }

    /**
     * Only ovalRadius is read from XML, falling back to the 130dp default; the TypedArray is
     * recycled once the value is read.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // 获取属性数组
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.PlayerProgressView);
        // 获取数组中对应字段的值
        ovalRadiusValue =
                a.getDimensionPixelSize(R.styleable.PlayerProgressView_ovalRadius, ovalRadiusValue);
        a.recycle();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        //背景图片
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        //固定圆环
        circularPaint = new Paint();
        circularPaint.setAntiAlias(true);
        circularPaint.setStrokeJoin(Paint.Join.ROUND);
        circularPaint.setStrokeCap(Paint.Cap.ROUND);
        circularPaint.setStyle(Paint.Style.STROKE);
        circularPaint.setColor(circularBorderColor);
        circularPaint.setStrokeWidth(circularBorderWidth);

        //固定圆点
        ovalPaint = new Paint();
        // Fills the fixed end dot in the same color as the stroked track.
        ovalPaint.setAntiAlias(true);
        ovalPaint.setStrokeJoin(Paint.Join.ROUND);
        ovalPaint.setStrokeCap(Paint.Cap.ROUND);
        ovalPaint.setStyle(Paint.Style.FILL);
        ovalPaint.setColor(circularBorderColor);
        ovalPaint.setStrokeWidth(dotRadiusValue);

        //圆点绘制
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);

        //进度
        progressPaint = new Paint();
        // This color only matters until onDraw installs the SweepGradient shader on this paint.
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressBorderColor);
        progressPaint.setStrokeWidth(progressBorderWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        //线条
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);

        //时间
        timerPaint = new Paint();
        // With STROKE style the time text is drawn as outlined glyphs of timerStrokeWidth.
        timerPaint.setAntiAlias(true);
        timerPaint.setColor(timerColor);
        timerPaint.setStrokeWidth(timerStrokeWidth);
        timerPaint.setStrokeCap(Paint.Cap.ROUND);
        timerPaint.setStrokeJoin(Paint.Join.ROUND);
        timerPaint.setStyle(Paint.Style.STROKE);
        timerPaint.setTextSize(timerSize);
    }

    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint circularPaint;
    private Paint dotPaint;
    private Paint ovalPaint;
    private Paint linePaint;

    /**
     * Reports the knob as a share of the arc: currentDegree 135 with a 90 gap gives 135 / 270 =
     * 0.5. Only moves request a redraw here. The value is passed as computed by isTouchOnRing;
     * onDraw clamps currentDegree to 0..360-gap later.
     */
    private boolean dispatchProgress(int action) {
        if (action == MotionEvent.ACTION_MOVE) {
            invalidate();
        }

        if (progressListener != null) {
            progressListener.onProgress(currentDegree / (360 - circularGapDegree));
        }
        return true;
    }

    private float currentTimeX;
    private float endTimeX;
    private float currentTimeY;
    private float endTimeY;

    /**
     * 判断触摸点是否落在圆环上，是则根据触摸点更新当前角度
     */
    private boolean isTouchOnRing(float currentX, float currentY, float length) {
        // Points right of and below the shifted left end lie in the gap under the ring and are
        // rejected first.
        if (currentX > leftDotX && currentY > leftDotY) {
            return false;
        }
        if (length <= touchMaxRadiusValue && length >= touchMinRadiusValue) {
            // lineK is the slope from the touch to the center and k its angle from the horizontal,
            // 0 to 90 degrees; each quadrant branch below turns k into degrees along the arc. A
            // touch straight above the center divides by zero, which in float gives infinity and a
            // k of 90.
            float lineK = (centerY - currentY) / (centerX - currentX);

            double k = Math.abs(Math.toDegrees(Math.atan(lineK)));
            // Lower-left quadrant, widened by one knob radius past the start. Inside the end point
            // the result is 90 - k - gap/2, so with a 90 gap a horizontal touch (k 0) gives 45; in
            // the extra margin it snaps to 0.
            if (leftX <= currentX && leftDotX + progressDotRadius >= currentX && leftY <= currentY && leftDotY
                    + progressDotRadius >= currentY) {
                if (leftX <= currentX && leftDotX >= currentX && leftY <= currentY && leftDotY >= currentY) {
                    currentDegree = (float)(90 - k - (circularGapDegree / 2f));
                } else {
                    currentDegree = 0;
                }
                String debug = "1:" + currentDegree + "," + k;
                return true;
            } else if (leftX < currentX && topX >= currentX && leftY > currentY && topY <= currentY) {
                currentDegree = (float)(k + (circularGapDegree / 2f));
                String debug = "2:" + currentDegree + "," + k;
                return true;
            } else if (topX < currentX && rightX >= currentX && topY < currentY && rightY >= currentY) {
                currentDegree = (float)((360 - circularGapDegree) - ((90 - (circularGapDegree / 2f)) + k));
                String debug = "3:" + currentDegree + "," + k;
                return true;
            } else if (rightX > currentX && rightDotX - progressDotRadius <= currentX && rightY < currentY && rightDotY
                    + progressDotRadius >= currentY) {
                if (rightX > currentX && rightDotX <= currentX && rightY < currentY && rightDotY >= currentY) {
                    currentDegree = (float)((360 - circularGapDegree) - ((90 - (circularGapDegree / 2f)) - k));
                } else {
                    currentDegree = 360 - circularGapDegree;
                }
                String debug = "4:" + currentDegree + "," + k;
                return true;
            }
        }
        // Outside the band, or outside every quadrant box, currentDegree is left unchanged.
        return false;
    }

    private RectF centerRect;
    private Paint timerPaint;

    /**
     * Updates currentDegree and notifies only when the touch lands on the ring; otherwise it
     * returns false.
     */
    private boolean handleTouch(int action, float currentX, float currentY, float length) {
        if (isTouchOnRing(currentX, currentY, length)) {
            return dispatchProgress(action);
        }
        return false;
    }

    /**
     * Changes only the state and the center image; callers invalidate.
     */
    private void setPlay(boolean play) {
        this.playing = play;
        if (play) {
            centerSrc = centerStartSrc;
        } else {
            centerSrc = centerStopSrc;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        // Any event inside the square around the touch band asks the parent not to intercept, so a
        // drag along the ring stays with this view; the request is made for every event in that
        // square.
        if (x > centerX - touchMaxRadiusValue && x < centerX + touchMaxRadiusValue && y > centerY - touchMaxRadiusValue && y < centerY + touchMaxRadiusValue) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getCenterRadius() {
        return centerRadius;
    }

    public int getCenterStartSrc() {
        return centerStartSrc;
    }

    public int getCenterStopSrc() {
        return centerStopSrc;
    }

    public @ColorInt
    int getCircularBorderColor() {
        return circularBorderColor;
    }

    public float getCircularBorderWidth() {
        return circularBorderWidth;
    }

    public float getCircularGapDegree() {
        return circularGapDegree;
    }

    public float getCircularRadius() {
        return circularRadius;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public float getDotRadius() {
        return dotRadiusValue;
    }

    public int getDotSrc() {
        return dotSrc;
    }

    public long getEndTime() {
        return endTime;
    }

    public @ColorInt
    int getLineColor() {
        return lineColor;
    }

    public @ColorInt
    int[] getLineColors() {
        return lineColors;
    }

    public float getLineDegree() {
        return lineDegree;
    }

    public float[] getLinePos() {
        return linePos;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public ProgressListener getOnPlayerActionListener() {
        return progressListener;
    }

    public PlayerListener getOnPlayerListener() {
        return playerListener;
    }

    public int getOvalRadius() {
        return ovalRadiusValue;
    }

    public int getProgressBorderColor() {
        return progressBorderColor;
    }

    public float getProgressBorderWidth() {
        return progressBorderWidth;
    }

    public int[] getProgressColors() {
        return progressColors;
    }

    public float getProgressDotRadius() {
        return progressDotRadius;
    }

    public float[] getProgressPos() {
        return progressPos;
    }

    public float getProgressRadius() {
        return progressRadius;
    }

    public @ColorInt
    int getTimerColor() {
        return timerColor;
    }

    public float getTimerSize() {
        return timerSize;
    }

    public float getTimerStorkeWidth() {
        return timerStrokeWidth;
    }

    /**
     * Changes only the visuals; PlayerListener is notified by onTouchEvent, not here.
     */
    public void play() {
        setPlay(true);
        invalidate();
    }

    public void pause() {
        setPlay(false);
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws in a fixed order: background, full track, end dot, line and wedge from the center,
        // progress stroke, knob, center image, then the two time labels. Bitmaps, the path and the
        // shaders are built anew on each call.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundSrc);
        canvas.drawBitmap(backgroundBitmap, null, ovalRect, backgroundPaint);
        canvas.drawArc(circularRect, (90 + (circularGapDegree / 2)), 360 - circularGapDegree, false, circularPaint);
        canvas.drawOval(borderRect, ovalPaint);
        //保证只有在当前范围内
        if (currentDegree >= (360 - circularGapDegree)) {
            // For example 300 with a 90 gap is cut to 270, and a negative value becomes 0.
            currentDegree = 360 - circularGapDegree;
        } else if (currentDegree <= 0) {
            currentDegree = 0;
        }
        Path path = new Path();
        // SweepGradient angles start at 3 o'clock whatever the arc start is, so the color stops
        // are tied to screen angles, not to progress.
        SweepGradient shader = new SweepGradient(centerX, centerY, progressColors, progressPos);
        progressPaint.setShader(shader);
        path.addArc(circularRect, (90 + (circularGapDegree / 2)), currentDegree);
        // The end of the measured path is the knob center; getPosTan writes it into dotPosition.
        PathMeasure mClipPathMeasure = new PathMeasure(path, false);
        mClipPathMeasure.getPosTan(mClipPathMeasure.getLength(), dotPosition, null);
        // At 0 the path is empty and yields no position, so the start point is computed directly
        // from the gap angle.
        if (currentDegree == 0) {
            dotPosition[0] = (float)(centerX - circularRadius * (Math.sin(((circularGapDegree / 2) / 180f * Math.PI))));
            dotPosition[1] = (float)(centerY + circularRadius * (Math.cos((circularGapDegree / 2) / 180f * Math.PI)));
        }
        canvas.drawLine(centerX, centerY, dotPosition[0], dotPosition[1], linePaint);
        SweepGradient shader2 = new SweepGradient(centerX, centerY, lineColors, linePos);
        linePaint.setShader(shader2);
        // useCenter true fills a pie slice from the center over the swept angle with the line
        // gradient.
        canvas.drawArc(circularRect, (90 + (circularGapDegree / 2)), currentDegree, true, linePaint);

        // SRC_ATOP keeps the progress stroke only where pixels have already been drawn.
        progressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawPath(path, progressPaint);

        dotRect = new RectF(dotPosition[0] - progressDotRadius, dotPosition[1] - progressDotRadius, dotPosition[0] + progressDotRadius, dotPosition[1] + progressDotRadius);

        dotBitmap = BitmapFactory.decodeResource(getResources(), dotSrc);
        canvas.drawBitmap(dotBitmap, null, dotRect, dotPaint);
        Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(), centerSrc);
        canvas.drawBitmap(centerBitmap, null, centerRect, dotPaint);

        // The current time follows the knob: with endTime 27 and currentDegree 135 of 270, 27 *
        // 0.5 = 13.5 truncates to 13.
        currentTime = (int)((endTime) * (currentDegree / (360 - circularGapDegree)));
        currentTimeText = TextFormatUtil.formatMinSecShort(currentTime);
        canvas.drawText(currentTimeText, currentTimeX, currentTimeY, timerPaint);
        canvas.drawText(endTimeText, endTimeX, endTimeY, timerPaint);

        super.onDraw(canvas);//调用父类方法
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the width and height the parent offers. The center sits mid-width and one
        // oval radius plus one knob radius from the top. With the defaults the track radius is 130
        // - 8 - 2 * 1.3 = 119.4dp. updateLayout must follow, since every rectangle depends on
        // these values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        centerX = width / 2;
        centerY = ovalRadiusValue + progressDotRadius;
        diameter = centerY * 2;
        totalSize = diameter + AppUtils.dpToPx(10);
        circularRadius = ovalRadiusValue - progressBorderWidth - circularBorderWidth * 1.3f;
        progressRadius = ovalRadiusValue - progressBorderWidth;
        updateLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down inside centerRadius toggles play and notifies PlayerListener; any other down is
        // treated as a ring touch, and returning false when it misses the ring means this view
        // gets no further events of that gesture.
        final int action = event.getAction();
        final float currentX = event.getX();
        final float currentY = event.getY();
        final float length = distanceFromCenter(currentX, currentY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (length <= centerRadius) {
                    if (playing) {
                        pause();
                        if (playerListener != null) {
                            playerListener.onStop();
                        }
                    } else {
                        play();
                        if (playerListener != null) {
                            playerListener.onPlay();
                        }
                    }
                } else {
                    return handleTouch(action, currentX, currentY, length);
                }
                return true;
            // Moves are always consumed, even off the ring, so dragging past the band keeps the
            // gesture but leaves the knob where it was.
            case MotionEvent.ACTION_MOVE:
                handleTouch(action, currentX, currentY, length);
                return true;
            case MotionEvent.ACTION_UP:
                return true;
            // Other actions, such as cancel, fall through to View's default handling.
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * The tap radius changes at once, but centerRect is only rebuilt by updateLayout, so the image
     * keeps its old size until the next measure.
     */
    public void setCenterRadius(float centerRadius) {
        this.centerRadius = centerRadius;
    }

    /**
     * The shown image is not swapped until setPlay runs again.
     */
    public void setCenterStartSrc(int centerStartSrc) {
        this.centerStartSrc = centerStartSrc;
    }

    public void setCenterStopSrc(int centerStopSrc) {
        this.centerStopSrc = centerStopSrc;
    }

    public void setCircularBorderColor(@ColorInt int circularBorderColor) {
        this.circularBorderColor = circularBorderColor;
        circularPaint.setColor(circularBorderColor);
        ovalPaint.setColor(circularBorderColor);
        invalidate();
    }

    public void setCircularBorderWidth(float circularBorderWidth) {
        this.circularBorderWidth = circularBorderWidth;
        circularPaint.setStrokeWidth(circularBorderWidth);
        invalidate();
    }

    /**
     * onDraw uses the new gap at once, while rectangles, touch bounds and label positions keep the
     * old gap until the next measure.
     */
    public void setCircularGapDegree(float circularGapDegree) {
        this.circularGapDegree = circularGapDegree;
        this.maxDegreeValue = 360 - circularGapDegree;
    }

    /**
     * Overwritten by the next onMeasure.
     */
    public void setCircularRadius(float circularRadius) {
        this.circularRadius = circularRadius;
    }

    public void setCurrentTime(long currentTime) {
        // Maps time to angle: with endTime 27 and the default 270-degree sweep, 9 gives 90
        // degrees. postInvalidate lets this be called from a non-UI thread.
        this.currentTime = currentTime;
        // An endTime of 0 makes this float division give Infinity, or NaN when currentTime is also
        // 0; neither throws.
        float p = ((((currentTime * 1.0f)) / endTime));
        this.currentDegree = this.maxDegreeValue * p;
        String debug = "setCurrentTime:" + currentTime + ",p:" + p + ",currentDegree:" + currentDegree;
        postInvalidate();
    }

    public void setDotRadius(float dotRadius) {
        this.dotRadiusValue = dotRadius;
    }

    public void setDotSrc(@IdRes int dotSrc) {
        this.dotSrc = dotSrc;
    }

    public void setEndTime(long endTime) {
        // Only the right label is reformatted; the knob keeps its angle, so the current time
        // onDraw derives from it scales with the new length.
        this.endTime = endTime;
        endTimeText = TextFormatUtil.formatMinSecShort(endTime);
        postInvalidate();
    }

    public void setLineColor(@ColorInt int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(lineColor);
        invalidate();
    }

    public void setLineColors(@ColorInt int[] lineColors) {
        // Used by the next draw's SweepGradient; must match linePos in length.
        this.lineColors = lineColors;
    }

    public void setLineDegree(float lineDegree) {
        this.lineDegree = lineDegree;
    }

    public void setLinePos(float[] linePos) {
        this.linePos = linePos;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        linePaint.setStrokeWidth(lineWidth);
        invalidate();
    }

    public void setOnPlayerActionListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOnPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setOvalRadius(int ovalRadius) {
        // Takes effect at the next onMeasure, which recomputes the center, radii and layout.
        this.ovalRadiusValue = ovalRadius;
    }

    public void setProgressBorderColor(int progressBorderColor) {
        this.progressBorderColor = progressBorderColor;
    }

    public void setProgressBorderWidth(float progressBorderWidth) {
        // Read again by the next onMeasure for the track radius and touch bounds; the paint keeps
        // its old stroke width.
        this.progressBorderWidth = progressBorderWidth;
    }

    public void setProgressColors(int[] progressColors) {
        this.progressColors = progressColors;
    }

    public void setProgressDotRadius(float progressDotRadius) {
        // Knob size changes at the next draw; the center offset and touch band follow at the next
        // measure.
        this.progressDotRadius = progressDotRadius;
    }

    public void setProgressPos(float[] progressPos) {
        this.progressPos = progressPos;
    }

    public void setProgressRadius(float progressRadius) {
        // Overwritten by the next onMeasure.
        this.progressRadius = progressRadius;
    }

    public void setTimerColor(@ColorInt int timerColor) {
        this.timerColor = timerColor;
        timerPaint.setColor(timerColor);
        invalidate();
    }

    public void setTimerSize(float timerSize) {
        this.timerSize = timerSize;
        timerPaint.setTextSize(timerSize);
        invalidate();
    }

    public void setTimerStorkeWidth(float timerStorkeWidth) {
        this.timerStrokeWidth = timerStorkeWidth;
        timerPaint.setStrokeWidth(timerStorkeWidth);
        invalidate();
    }

    /**
     * Receives currentDegree divided by the arc sweep whenever a touch lands on the ring.
     */
    public interface ProgressListener {
        void onProgress(float p);
    }

    /**
     * onPlay and onStop follow a tap on the center circle, after the play state has changed.
     */
    public interface PlayerListener {
        void onPlay();

        void onStop();
    }
}
