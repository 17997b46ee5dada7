/*
 * Custom view that draws a fixed label inside a rounded box: a filled background, a stroked border
 * and the text. Colours, border width and text size come from the JumpView styled attributes when
 * present, then initPaints builds both paints. onDraw measures the text on every draw and sizes
 * the box from it plus padding. There is no onMeasure override, so the view's own size comes from
 * its layout params, not from the drawn box.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;

public class JumpView extends View {

    private Paint borderPaint, textPaint;

    private String jumpText = "跳过";
    private int textSize = 12, textColor = Color.parseColor("#99999999");

    private float borderWidth = 1;
    private int borderColor = Color.parseColor("#99999999");
    private int backgroundColor = Color.parseColor("#cccccccc");

    /**
     * Public, and read on every draw, so a change shows at the next draw.
     */
    public float paddingX = AppUtils.dpToPx(4);
    public float paddingY = AppUtils.dpToPx(2);

    private void initAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JumpView);
            // With attributes, the fallback is the default after AppUtils.dpToPx. Without
            // attributes, the raw default 12 becomes the paint's pixel size.
            textSize = typedArray.getInt(R.styleable.JumpView_jumpTextSize, AppUtils.dpToPx(textSize));
            textColor = typedArray.getColor(R.styleable.JumpView_jumpTextColor, textColor);
            backgroundColor = typedArray.getColor(R.styleable.JumpView_jumpBackgroundColor, backgroundColor);
            borderColor = typedArray.getColor(R.styleable.JumpView_jumpBorderColor, borderColor);
            borderWidth = typedArray.getDimension(R.styleable.JumpView_jumpBorderWidth, borderWidth);

            typedArray.recycle();
        }
        // Runs in every constructor, so both paints exist before the first onDraw.
        initPaints();
    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        jumpText = "跳过";
        float w = textPaint.measureText(jumpText);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        RectF rect = new RectF();
        // The stroke is centred on the rectangle's edge. Insetting by half the border width keeps
        // the whole stroke inside the canvas.
        rect.top = borderWidth / 2;
        rect.left = borderWidth / 2;
        rect.bottom = (fm.descent - fm.ascent) + paddingY * 2 + borderWidth;
        // Width follows the same rule as height. Text 24 px wide with paddingX 8 and borderWidth 1
        // gives right = 24 + 16 + 1 = 41.
        rect.right = w + paddingX * 2 + borderWidth;
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, w / 2, w / 2, borderPaint);
        // borderPaint serves both the fill and the stroke, so its style and colour are switched
        // back before the border pass.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        canvas.drawRoundRect(rect, w / 2, w / 2, borderPaint);

        // ascent is negative, so subtracting it puts the baseline one ascent below the padded top
        // edge. The glyph tops then start right at the padding.
        canvas.drawText(jumpText, paddingX + borderWidth, paddingY + borderWidth - fm.ascent, textPaint);
        super.onDraw(canvas);
    }

    public JumpView(Context context) {
        super(context, null);
        initAttributes(context, null);
    }


    public JumpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public JumpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }
}
