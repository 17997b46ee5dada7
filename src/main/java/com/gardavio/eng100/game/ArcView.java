/*
 * Paints a filled shape: a curve that bows upward across the top edge, over a rectangle that fills
 * everything below it. All three constructors call initPaint, which builds the one fill paint and
 * turns drawing on for this layout. onMeasure stores the measured width and height in fields, and
 * onDraw builds its path from them, so a draw before the first measure uses a size of zero.
 */
package com.gardavio.eng100.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.AppUtils;

public class ArcView extends ConstraintLayout {

    private Paint paint;
    private int measuredWidth, measuredHeight;
    /**
     * The curve's two ends sit this far below the top, and its control point sits at y = 0. The
     * highest point is therefore half this offset: the Bézier midpoint y is (arcOffset + 2·0 +
     * arcOffset) / 4.
     */
    private int arcOffset = AppUtils.getDimensionPixelSize(R.dimen.x80);

    public ArcView(Context context) {
        super(context);
        initPaint();
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Gives the spec size for AT_MOST and EXACTLY and the passed default for UNSPECIFIED. For
     * example, EXACTLY 1080 gives 1080, and UNSPECIFIED with a minimum of 0 gives 0.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                //如果没有指定大小，就设置为默认大小
                result = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                // 如果测量模式是最大取值为size
                // 我们将大小取最大值,你也可以取其他值
                result = specSize;
                break;
        }
        return result;
    }

    private void initPaint() {
        // A ViewGroup skips onDraw by default, so without this call the arc would never be
        // painted.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AppUtils.getDimensionPixelSize(R.dimen.x5));
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#04537a"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        // The curve contour is left open, and filling closes it with a straight line back to (0,
        // arcOffset), which gives the cap. addRect then adds a separate contour from arcOffset
        // down to the bottom.
        path.moveTo(0, arcOffset);
        path.quadTo(measuredWidth / 2f, 0, measuredWidth, arcOffset);
        path.addRect(0, arcOffset, measuredWidth, measuredHeight, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super still measures the ConstraintLayout children, and the size is then replaced by the
        // spec-driven one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        // These are cached for onDraw, which runs after measuring and reads only these fields.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }
}
