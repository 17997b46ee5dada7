/*
 * Draws one filled 60° wedge cut from the oval that fills the view, opening toward the left. The
 * paint is built from the color and stroke-width fields inside onMeasure, so drawing needs a
 * measure pass first, and setter changes reach the paint only on the next measure. Under
 * wrap_content a side takes textWidth or textHeight plus the x5 dimension.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.gardavio.eng100.word.R;

import app.util.AppUtils;

public class ShapeOfView extends View {
    /**
     * Null until the first onMeasure, then recreated on every measure pass.
     */
    private Paint paint;// 画笔

    private int textHeight;
    private int textWidth;
    /** 背景色 **/
    private int backgroundColor = AppUtils.getColor(R.color.app_main_color);

    /** 画笔宽度 **/
    private int textStrokeWidth = AppUtils.dpToPx(1);

    /** 内边距 **/
    private int padding = AppUtils.getDimensionPixelSize(R.dimen.x20);

    /** 构造函数 **/
    public ShapeOfView(Context context) {
        super(context);
    }


    public ShapeOfView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeOfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(textStrokeWidth);
        // A fresh Rect is all zeros and nothing fills it, so textWidth and textHeight become 0 and
        // a wrap_content side measures just the x5 dimension.
        Rect bounds = new Rect();
        textWidth = bounds.width();
        textHeight = bounds.height();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextStrokeWidth() {
        return textStrokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF f = new RectF();
        f.top = 0;
        f.left = 0;
        f.right = getMeasuredWidth();
        f.bottom = getMeasuredHeight();
        // Angles run clockwise from 3 o'clock, so 150° to 210° centers on 9 o'clock. useCenter
        // true joins both ends to the oval's center, so a 100 x 40 view gets a left-facing sector
        // with its tip at (50, 20).
        canvas.drawArc(f, 150, 60, true, paint);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initPaint();
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = textWidth + AppUtils.getDimensionPixelSize(R.dimen.x5);
        int height = textHeight + AppUtils.getDimensionPixelSize(R.dimen.x5);
        // When neither side is AT_MOST (both EXACTLY or UNSPECIFIED), no branch runs and the size
        // from super.onMeasure stands.
        if (wSpecMode == MeasureSpec.AT_MOST && hSpecMode == MeasureSpec.AT_MOST) {
            // 两个都是wrap_content
            setMeasuredDimension(width, height);
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            // 宽度wrap_content， 高度固定大小
            setMeasuredDimension(width, hSpecSize);
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            // 宽度是固定大小， 高度是wrap_content
            setMeasuredDimension(wSpecSize, height);
        }
    }

    /**
     * Overriding View's method means only the field changes and the view's own background is not
     * set. initPaint picks up the new color on the next measure.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextStrokeWidth(int textStrokeWidth) {
        this.textStrokeWidth = textStrokeWidth;
    }

}
