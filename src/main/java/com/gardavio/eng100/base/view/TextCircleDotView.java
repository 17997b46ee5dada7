/*
 * A text view drawn as an oval that fills its bounds, in one of two looks chosen by mode. In mode
 * 0 it clears its text, sets its background to the translate color and strokes a dashed grey oval.
 * In any other mode it fills an oval and sets a grey circle drawable as its background. setMode
 * stores the mode and invalidates, so the change shows on the next onDraw, and onMeasure takes the
 * full spec size so the oval stretches over the space the parent offers.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;

/**
 * 圆形虚线圆
 */
public class TextCircleDotView extends AppCompatTextView {
    private Paint paint;
    private RectF rect;
    /**
     * Pixel size from the x1 dimension; used both as the oval's inset and as the length of each
     * dash and gap.
     */
    private float borderWidth = AppUtils.getDimensionPixelSize(R.dimen.x1);
    private int mode = 0;  // 0=虚线圆边框 其他=实心背景
    public TextCircleDotView(Context context) {
        super(context);
        initPaint();
    }

    public TextCircleDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextCircleDotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        paint = new Paint();
        //抗锯齿
        paint.setAntiAlias(true);
        //画笔颜色
        paint.setColor(AppUtils.getColor(R.color.text_color_ccc));
        //线帽处理
        paint.setStrokeCap(Paint.Cap.ROUND);
        //画笔接头处理
        paint.setStrokeJoin(Paint.Join.ROUND);

        //画笔宽度
        paint.setStrokeWidth(2);
        rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mode == 0) {
            this.setText("");
            this.setBackgroundColor(AppUtils.getColor(R.color.translate));

            //设置到paint
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{borderWidth, borderWidth, borderWidth, borderWidth}, 1);
            // The four equal entries make dashes and gaps each borderWidth long, with the pattern
            // shifted by one pixel.
            paint.setPathEffect(dashPathEffect);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(AppUtils.getColor(R.color.text_color_bbb));
            // The oval is inset by half of borderWidth on every side; e.g. with borderWidth 2 and
            // a 100 by 60 view, the rect runs from 1 to 99 across and from 1 to 59 down.
            rect.left = borderWidth / 2;
            rect.top = borderWidth / 2;
            rect.right = getMeasuredWidth() - borderWidth / 2;
            rect.bottom = getMeasuredHeight() - borderWidth / 2;
            canvas.drawOval(rect, paint);
        }else {
            // Style, path effect and color are all set again here because the shared paint keeps
            // whatever the previous mode left on it.
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(AppUtils.getColor(R.color.translate));
            rect.left = borderWidth / 2;
            rect.top = borderWidth / 2;
            rect.right = getMeasuredWidth() - borderWidth / 2;
            rect.bottom = getMeasuredHeight() - borderWidth / 2;
            canvas.drawOval(rect, paint);
            setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_solid_circle_grey_bg));
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * Returns the spec size for both AT_MOST and EXACTLY and falls back to the suggested minimum
     * only for UNSPECIFIED, so wrap_content takes all the room on offer; e.g. AT_MOST 300 returns
     * 300.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }
}
