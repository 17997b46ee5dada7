/*
 * Draws a circle outline or a filled disc behind a TextView's text, using two colors that can be
 * set in XML. The constructors read the normal and select colors and create the paint. onDraw
 * picks stroke or fill from the fill flag and paints the circle before the text. Each setter
 * changes the flag or a color and calls invalidate, so the next onDraw uses the new value.
 */
package com.gardavio.eng100.word.pro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardavio.eng100.word.R;

public class CustomShapeTextView extends AppCompatTextView {

    private Paint paint;
    // 画笔正常颜色
    private int paintNormalColor = 0xFFDCDCDC;
    // 画笔选中颜色
    private int paintSelectColor = 0xFFDCDCDC;

    private Context context;
    private boolean fill = false;

    /**
     * Code-only construction skips attribute reading, so both colors keep their field defaults.
     */
    public CustomShapeTextView(Context context) {
        super(context);
        paint = new Paint();
    }

    public CustomShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CustomShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        // Colors missing from the XML keep the current field values, and the TypedArray is
        // recycled right after reading.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeTextView);
        paintNormalColor = typedArray.getColor(R.styleable.CustomShapeTextView_paintNormalColor, paintNormalColor);
        paintSelectColor = typedArray.getColor(R.styleable.CustomShapeTextView_paintSelectColor, paintSelectColor);
        typedArray.recycle();
        paint = new Paint();
    }


    @Override
    public void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        if (fill) {
            //画实心圆的颜色
            paint.setColor(paintSelectColor);
            paint.setStyle(Paint.Style.FILL);
        } else {
            //画空心圆的颜色
            paint.setColor(paintNormalColor);
            paint.setStyle(Paint.Style.STROKE);
        }

        RectF f = new RectF();

        // The circle's bounds use the larger measured side for both width and height, so a 120x80
        // view with 10px padding on every side draws inside (10,10,110,110).
        int mWidth = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredWidth() : getMeasuredHeight();
        f.set(getPaddingLeft(), getPaddingTop(), mWidth - getPaddingRight(), mWidth - getPaddingBottom());
        canvas.drawArc(f, 0, 360, false, paint);

        // Calling super last paints the text over the circle.
        super.onDraw(canvas);
    }

    public void setFillColor(boolean fill) {
        this.fill = fill;
        invalidate();
    }

    public void setmPaintNormalColor(int mPaintNormalColor) {
        this.paintNormalColor = mPaintNormalColor;
        invalidate();
    }

    public void setmPaintSelectColor(int mPaintSelectColor) {
        this.paintSelectColor = mPaintSelectColor;
        invalidate();
    }
}
