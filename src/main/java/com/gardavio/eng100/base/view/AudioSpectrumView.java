/*
 * Shows audio bytes as a mirrored bar spectrum. setAudioData sums the bytes into one level per
 * column and asks for a redraw. onDraw turns each level into a bar rising from the vertical centre
 * and a faint mirrored copy below it. drawSegments paints each bar as a stack of horizontal line
 * segments separated by gaps. The column width, segment height and stroke width all come from the
 * measured size in updateSizes, so drawing relies on a measure pass having run first.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.AppUtils;

/**
 * 描述：音频频谱
 */
public class AudioSpectrumView extends View {
    private String tag = "AudioSpectrumView";
    private Paint fillPaint;
    private Paint reflectPaint;
    private float verticalSpace;
    private RectF barRect;
    private RectF reflectRect;
    private int columnCount = 23;//频率显示列数
    private int rectCount = 15;
    private float centerY;
    private float levelSpace;
    private float viewWidth;
    private float viewHeight;
    private float barWidth;
    private float columnWidth;//每个频率列块的宽
    private float rectHeight;//段高度
    /**
     * Sized once from the starting columnCount of 23; setColumnCount changes only the column width
     * that updateSizes computes.
     */
    private int[] levels = new int[columnCount];

    public AudioSpectrumView(Context context) {
        this(context, null);
    }

    public AudioSpectrumView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSpectrumView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Horizontal inset on each side of a bar, giving the gap between neighbouring columns.
        levelSpace = AppUtils.dpToPx(3);
        // Vertical gap between segments; the segment stroke is rectHeight minus this value.
        verticalSpace = AppUtils.dpToPx(3);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeJoin(Paint.Join.MITER);
        fillPaint.setStrokeCap(Paint.Cap.SQUARE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#ff14ac7d"));

        reflectPaint = new Paint();
        reflectPaint.setAntiAlias(true);
        reflectPaint.setStrokeJoin(Paint.Join.ROUND);
        reflectPaint.setStrokeCap(Paint.Cap.ROUND);
        reflectPaint.setStyle(Paint.Style.FILL);
        reflectPaint.setColor(Color.parseColor("#3314ac7d"));

        barRect = new RectF();
        reflectRect = new RectF();

    }

    public void setAudioData(byte[] data) {
        int sum = 0;
        int count = 0;
        int loc = 1;
        // Bytes per column, e.g. 46 bytes over 23 columns gives 2.
        int step = data.length / columnCount;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
            // Because the check runs after adding and count starts at 0, the first level sums step
            // + 1 bytes and later levels sum step bytes; with step 2 that is bytes 0 to 2, then
            // bytes 3 and 4, and so on. Filling stops once every slot holds a level, and the bytes
            // left over are not used.
            if (count == step && loc <= levels.length) {
                levels[loc - 1] = sum;
                sum = 0;
                count = 0;
                loc++;
            }
            count++;
        }
        invalidate();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public float getLevelSpace() {
        return levelSpace;
    }

    public void setLevelSpace(float levelSpace) {
        this.levelSpace = levelSpace;
    }

    public int getRectCount() {
        return rectCount;
    }

    public void setRectCount(int rectCount) {
        this.rectCount = rectCount;
    }

    public float getVerticalSpace() {
        return verticalSpace;
    }

    public void setVerticalSpace(float verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float top = 0;
        for (int i = 0; i < levels.length; i++) {
            barRect.left = columnWidth * i;
            // Bytes are signed, so the sum is made positive before scaling by 10 pixels per unit.
            float currentHeight = Math.abs(levels[i]) * 10;
            // Clamps the bar top at the view's top edge so a loud column cannot draw above it.
            top = Math.max(0, centerY - currentHeight);
            if (top > centerY) {
                top = centerY;
            }
            barRect.top = top;
            barRect.right = columnWidth * (i + 1);
            barRect.bottom = centerY;

            reflectRect.left = columnWidth * i;
            // Mirrors the bar top across the centre line to give the reflection below it.
            reflectRect.top = viewHeight - top;
            reflectRect.right = columnWidth * (i + 1);
            reflectRect.bottom = centerY;
            drawSegments(true, canvas, barRect);
            drawSegments(false, canvas, reflectRect);
        }
        super.onDraw(canvas);
    }

    /**
     * 分段，增加 间隙
     */
    private void drawSegments(boolean above, Canvas canvas, RectF rectF) {
        // Both calls count segments from barRect, so the reflection always has the same number of
        // segments as the bar above it. The float loop also draws a final partial segment, e.g. a
        // 30px bar with 6.67px segments gives 4.5 and draws 5 lines.
        float segmentCount = (centerY - barRect.top) / rectHeight;
        float left = rectF.left + levelSpace;
        float right = rectF.right - levelSpace;
        if (above) {
            for (float i = 0; i < segmentCount; i++) {
                // Each line is centred in its segment slot, so the stroke of rectHeight minus
                // verticalSpace leaves a gap of verticalSpace between lines.
                float y = centerY - i * rectHeight - ((rectHeight - verticalSpace) / 2);
                canvas.drawLine(left, y, right, y, fillPaint);
            }
        } else {
            for (float i = 0; i < segmentCount; i++) {
                float y = centerY + i * rectHeight + ((rectHeight - verticalSpace) / 2);
                canvas.drawLine(left, y, right, y, reflectPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
        // Sizes are worked out again on every measure so the segment layout follows the current
        // view size.
        updateSizes();
    }

    private void updateSizes() {
        centerY = viewHeight / 2;//中心Y轴
        columnWidth = viewWidth / columnCount;
        barWidth = columnWidth - levelSpace;
        // The upper half is split into rectCount segments, e.g. a 200px-high view with 15 segments
        // gives 100 / 15 ≈ 6.67px each.
        rectHeight = centerY / rectCount;
        fillPaint.setStrokeWidth(rectHeight - verticalSpace);
        reflectPaint.setStrokeWidth(rectHeight - verticalSpace);
    }

}
