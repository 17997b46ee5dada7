/*
 * Draws a horizontal bar split into count equal pieces separated by gaps, with only the outer ends
 * rounded. The first progress pieces are filled with a strip in the progress colour. onMeasure
 * derives the piece width, piece height and strip height from the measured size, so setters that
 * change those inputs request a layout, while setProgress only redraws.
 */
package com.gardavio.eng100.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import app.util.AppUtils;

public class GameProgressView extends View {

    /** 总进度块数 */
    private int count=5;

    /** 默认进度块背景颜色* */
    private @ColorInt
    int pieceBackgroundColor = Color.parseColor("#F7F7F7");

    /** 进度条背景颜色* */
    private @ColorInt
    int progressBackgroundColor = Color.parseColor("#26a69a");

    /** 默认进度块块宽度* */
    private float pieceWidth = 0;

    /** 默认进度块块间隔* */
    private float pieceInterval = 0;

    /** 进度条顶部间隔* */
    private float progressVerticalInterval = 0;

    /** 默认进度块块高度* */
    private float pieceHeight = AppUtils.getDimensionPixelSize(R.dimen.x8);

    /** 进度高度* */
    private float progressHeight = AppUtils.getDimensionPixelSize(R.dimen.x5);

    /** 进度块宽度* */
    private float pieceStride = 0;

    /** 当前进度* */
    private int progress = 0;

    public GameProgressView(Context context) {
        super(context);
    }

    public GameProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameProgressView(Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes the spec size for both AT_MOST and EXACTLY and uses the given size only for
     * UNSPECIFIED. For example, AT_MOST 300 px yields 300, so under wrap_content the view fills
     * all available space.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    /** 获取间隔* */
    public float getPieceInterval() {
        return pieceInterval;
    }

    /** 获取总进度块数* */
    public int getCount() {
        return count;
    }

    /** 获取默认块颜色* */
    public int getPieceBackgroundColor() {
        return pieceBackgroundColor;
    }

    /** 当前进度* */
    public int getProgress() {
        return progress;
    }

    /** 获取进度块颜色* */
    public int getProgressBackgroundColor () {
        return progressBackgroundColor;
    }

    public float getProgressHeight() {
        return progressHeight;
    }

    /** 获取进度块垂直间隔* */
    public float getProgressVerticalInterval() {
        return progressVerticalInterval;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint normalPaint = new Paint();
        normalPaint.setColor(
                pieceBackgroundColor);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setAntiAlias(true);//抗锯齿
        normalPaint.setStrokeWidth(1f);//线条的宽度
        normalPaint.setStrokeCap(Paint.Cap.ROUND);//paint对象画笔样式
        normalPaint.setStrokeJoin(Paint.Join.ROUND);//结合处样式为圆角

        Paint progressPaint = new Paint(normalPaint);
        progressPaint.setColor(progressBackgroundColor);



        for (int i = 0; i < count; i++) {
            RectF bgRect = new RectF();
            bgRect.top = 0;
            bgRect.left = i * pieceWidth + i * pieceInterval;
            bgRect.right = (i + 1) * pieceWidth + i * pieceInterval;
            bgRect.bottom = pieceHeight;
            // Each end piece is drawn as a rounded rect, then its inner half is overdrawn square,
            // so only the outer ends of the whole bar look rounded.
            if (i == 0) {
                canvas.drawRoundRect(bgRect, pieceHeight/2, pieceHeight/2, normalPaint);
                canvas.drawRect(bgRect.left + pieceWidth/2, bgRect.top, bgRect.right, bgRect.bottom, normalPaint);
            } else if(i == count - 1) {
                canvas.drawRoundRect(bgRect, pieceHeight/2, pieceHeight/2, normalPaint);
                canvas.drawRect(bgRect.left, bgRect.top, bgRect.right - pieceWidth/2, bgRect.bottom, normalPaint);
            } else {
                canvas.drawRect(bgRect, normalPaint);
            }

            // A piece is filled when its index is below progress: progress 0 fills none, and any
            // value at or above count fills all.
            if (progress > i) {
                RectF proRect = new RectF();
                proRect.top = progressVerticalInterval;
                if (i == 0) {
                    proRect.left = bgRect.left + AppUtils.getDimensionPixelSize(R.dimen.x1);
                } else {
                    proRect.left = bgRect.left;
                }
                proRect.left = bgRect.left;
                proRect.bottom = proRect.top + progressHeight;
                proRect.right = bgRect.right;
                // The strip in the last piece stops one x1 dimension short of the piece's right
                // end.
                if (i == count - 1) {
                    proRect.right = bgRect.right - AppUtils.getDimensionPixelSize(R.dimen.x1);
                } else {
                    proRect.right = bgRect.right;
                }
                canvas.drawRect(proRect, progressPaint);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        pieceHeight = height;
        // pieceWidth is recomputed only here, so setCount and setPieceInterval request a new
        // measure.
        pieceWidth = (width - ((count - 1) * pieceInterval))/(count * 1.0f);
        pieceStride = pieceWidth;
        progressHeight = height - 2 * progressVerticalInterval;
    }

    /** 设置进度块间间隔* */
    public void setPieceInterval(float pieceInterval) {
        this.pieceInterval = pieceInterval;
        requestLayout();
    }

    /** 设置总进度块数* */
    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    /** 空白背景颜色* */
    public void setPieceBackgroundColor(int pieceBackgroundColor) {
        this.pieceBackgroundColor = pieceBackgroundColor;
    }

    /** 设置当前进度数* */
    public void setProgress(int progress) {
        // Only a redraw is requested, because progress does not affect any size computed in
        // onMeasure.
        this.progress = progress;
        invalidate();
    }

    /** 设置进度条背景颜色* */
    public void setProgressBackgroundColor (int color) {
        this.progressBackgroundColor = color;
    }

    /** 设置进度高度* */
    public void setProgressHeight(float height) {
        this.progressHeight = height;
    }

    /** 设置进度块上下的间隔* */
    public void setProgressVerticalInterval(float progressVerticalInterval) {
        // progressHeight is derived from it in onMeasure, so a new measure is requested.
        this.progressVerticalInterval = progressVerticalInterval;
        requestLayout();
    }

}
