/*
 * Replacement span that draws a numbered filled circle, followed by an underlined text slot whose
 * width is kept in textWidth. measureWidth computes the full width from circleSize, padding,
 * circleStrokeWidth and textWidth, and getSize and the underline end both use it, so layout and
 * drawing agree. When highlighted with text, measureWidth widens textWidth to fit the ellipsized
 * text but never narrows it. selectedState and answerState choose the colors of the text, circle
 * and underline. dispatchClick reports the zero-based number to the BadgeClickListener, while the
 * circle shows number + 1.
 */
package app.ixritix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;

public class NumberedBadgeSpan extends ReplacementSpan {

    private int lineWidth = 1;
    /**
     * Not drawn as a stroke; it is a spacing term in measureWidth and in the text and underline
     * offsets.
     */
    private int circleStrokeWidth = AppUtils.dpToPx(2);
    private int textSize = AppUtils.getDimensionPixelSize(R.dimen.x14);

    @ColorInt
    private int selectedColor = AppUtils.getColor(R.color.app_main_light_color);

    @ColorInt
    private int defaultColor = AppUtils.getColor(R.color.text_color_ccc);

    @ColorInt
    private int borderColor = AppUtils.getColor(R.color.line_border_red_color);

    private String text;
    private int number = 0;
    private int circleSize;
    private int padding;
    /**
     * Extra space on each side of the text inside the slot, counted twice when textWidth is
     * widened.
     */
    private int margin = AppUtils.getDimensionPixelSize(R.dimen.x2);
    private int textWidth;
    private int selectedState = 0;
    private int answerState = 0;
    private boolean highlighted = false;
    private NumberedBadgeSpan.BadgeClickListener clickListener;
    private TextPaint textPaint;

    private int baseline;

    public NumberedBadgeSpan() {
        initPaint();
    }

    public void setOnClickListener(NumberedBadgeSpan.BadgeClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Centre alignment means drawText receives the middle of the text, not its left edge.
     */
    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
    }

    /**
     * Mutates textWidth as a side effect, so repeated calls return the same value once it has
     * grown. For example, circleSize 20, padding 4, circleStrokeWidth 4 and textWidth 60 give 60 +
     * 8 + 4 + 20 = 92. If highlighted text needs 70px with margin 2, textWidth becomes 74 and the
     * result becomes 106.
     */
    public int measureWidth() {
        if (!TextUtils.isEmpty(text) && highlighted) {
            Paint textPaint = getTextPaint();
            textPaint.setTextSize(textSize);
            // Text is capped at the x150 dimension, so even very long answers widen the slot only
            // up to that cap plus margins.
            String ellipsizeText = TextUtils.ellipsize(text, (TextPaint) textPaint, AppUtils.getDimensionPixelSize(R.dimen.x150), TextUtils.TruncateAt.END).toString();
            int measureWidth = (int) textPaint.measureText(ellipsizeText, 0, ellipsizeText.length());
            int minWidth = margin * 2 + measureWidth;
            if (minWidth > textWidth) {
                textWidth = minWidth;
            }
        }
        return textWidth + (padding * 2) + circleStrokeWidth + circleSize;
    }

    public int getPadding() {
        return padding;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public int getBaseline() {
        return baseline;
    }

    public int getAnswerState() {
        return answerState;
    }

    public int getNumber() {
        return number;
    }

    public int getCircleSize() {
        return circleSize;
    }

    /**
     * 用来渲染文字的
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Recorded so callers can later read the baseline of the last draw through getBaseline.
        this.baseline = y;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseLine = y + fm.bottom;
        float ascent = y + fm.top;
        // Ellipsized with the layout paint, but drawn with textPaint at textSize, so the
        // truncation point follows the host text size.
        String ellipsizeText = TextUtils.ellipsize(this.text, (TextPaint) paint, AppUtils.getDimensionPixelSize(R.dimen.x150), TextUtils.TruncateAt.END).toString();
        int textMidWidth = textWidth / 2;
        // Centre of the text slot: past the circle, both paddings, the stroke term and the margin,
        // plus half of textWidth.
        int textX = circleSize + (padding * 2) + circleStrokeWidth + margin + textMidWidth;
        textPaint.setTextSize(textSize);

        // When unselected (state 0), the text uses selectedColor. Once selected, answerState 0
        // gives borderColor and any other value gives selectedColor.
        if (selectedState == 0) {
            textPaint.setColor(selectedColor);
        } else {
            if (answerState == 0) {
                textPaint.setColor(borderColor);
            } else {
                textPaint.setColor(selectedColor);
            }
        }
        canvas.drawText(ellipsizeText, 0, ellipsizeText.length(), x + textX, y, textPaint);

        // 画圆圈
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(paint.getColor());
        circlePaint.setAntiAlias(true);

        // The circle uses defaultColor when unselected; otherwise it follows the same answerState
        // rule as the text.
        if (selectedState == 0) {
            circlePaint.setColor(defaultColor);
        } else {
            if (answerState == 0) {
                circlePaint.setColor(borderColor);
            } else {
                circlePaint.setColor(selectedColor);
            }
        }
        // The smaller size lasts only until the next draw, which resets it to textSize first.
        textPaint.setTextSize(AppUtils.getDimensionPixelSize(R.dimen.x12));

        // The circle's top sits at the font's top line, with diameter circleSize, starting padding
        // past x.
        RectF oval = new RectF(x + padding, ascent, x + circleSize + padding, ascent + circleSize);
        circlePaint.setStrokeWidth(circleStrokeWidth);
        circlePaint.setStyle(Paint.Style.FILL);
        canvas.drawOval(oval, circlePaint);

        textPaint.setColor(AppUtils.getColor(R.color.white));
        // Shown one-based, so number 0 draws "1".
        String splitNum = "" + (number + 1);
        canvas.drawText(splitNum, x + circleSize + padding + circlePaint.getStrokeWidth() - textPaint.getTextSize(),
                baseLine - fm.descent - circlePaint.getStrokeWidth(), textPaint);

        // The underline color when unselected is the host paint's color, not defaultColor.
        circlePaint.setStrokeWidth(AppUtils.dpToPx(lineWidth));
        if (selectedState == 0) {
            circlePaint.setColor(paint.getColor());
        } else {
            if (answerState == 0) {
                circlePaint.setColor(borderColor);
            } else {
                circlePaint.setColor(selectedColor);
            }
        }
        // The underline starts where the text slot begins and ends at measureWidth, so it spans
        // the slot, including any widening.
        float startLine = x + circleSize + padding * 2 + circleStrokeWidth;
        float stopLine = x + measureWidth();
        canvas.drawLine(startLine, baseLine, stopLine, baseLine, circlePaint);
    }

    /**
     * Delegates to measureWidth, so a highlighted span can grow its reserved width during layout.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        return measureWidth();
    }

    public String getText() {
        return text;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * The touch arguments are ignored; only the zero-based number and this span are passed on.
     */
    public void dispatchClick(TextView widget, Spannable buffer, boolean touchDown, int x, int y, int topPadding, int startLeftSpace) {
        if (null != clickListener) {
            clickListener.onBadgeClick(widget, number, this);
        }
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Stored and applied to the paint at once, though draw and measureWidth reapply it anyway.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

    public void setAnswerState(int answerState) {
        this.answerState = answerState;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setCircleSize(int circleSize) {
        this.circleSize = circleSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }

    public interface BadgeClickListener {
        void onBadgeClick(TextView widget, int clickedNumber, NumberedBadgeSpan badgeSpan);
    }
}
