/*
 * Replacement span that draws its own content string on a filled background rectangle in place of
 * the covered characters. getSize and draw both ellipsize content to the layout paint's text size
 * times its character count and measure the result, so the reserved width equals the drawn box
 * width. Drawing uses the externally supplied textPaint for the glyphs and the layout paint only
 * for measuring and font metrics. A touch handler outside this class calls dispatchClick, which
 * forwards the stored position to the SpanClickListener and marks the span as clicked. content and
 * textPaint must be set before the span is laid out or drawn.
 */
package app.ixritix.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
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

public class ClickableTextSpan extends ReplacementSpan {

    private int maxLines = 1;
    private int maxWidth = 0;
    // 文本到边框的间距
    private int horizontalPadding = AppUtils.getDimensionPixelSize(R.dimen.x4);
    @ColorInt
    private int underlineColor = AppUtils.getColor(R.color.text_color_ccc);

    private int extraSpace = 0;

    private int position = 0;

    // span的文本大小
    private int textSize = AppUtils.getDimensionPixelSize(R.dimen.x14);

    @ColorInt
    private int highlightColor = AppUtils.getColor(R.color.app_main_light_color);

    @ColorInt
    private int borderColor = AppUtils.getColor(R.color.line_border_red_color);

    // 文本颜色
    @ColorInt
    private int textColor = AppUtils.getColor(R.color.text_color_666);

    // 文本背景色
    @ColorInt
    private int backgroundColor = AppUtils.getColor(R.color.translate);

    // 标示该元件是否被点击
    private boolean clicked = false;

    private int offset = 0;

    /**
     * Must be non-null before layout, because getSize and draw both call content.length().
     */
    private String content;
    private int contentWidth;
    /**
     * Stays null until setTextPaint is called; draw writes to it, so it must be set before the
     * first draw.
     */
    private TextPaint textPaint = null;
    private String url;

    private SpanClickListener clickListener;

    /**
     * Receives the span itself along with its position, so the handler can read or update its
     * state, such as clicked.
     */
    public interface SpanClickListener {
        void onSpanClick(TextView widget, int position, ClickableTextSpan badgeSpan);
    }

    public String getUrl() {
        return url;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * The ellipsize limit is the paint's text size times the character count. For example, 14px
     * and 5 characters give a 70px limit, which rarely truncates. The box runs from y + fm.top to
     * y + fm.bottom, and because top is negative, y=100, top=-20, bottom=5 gives a box from 80 to
     * 105. The text is drawn with centre alignment at x + width/2, which matches the box only if
     * textPaint's size is close to the layout paint's.
     */
    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        String itemInfo = "content：" + content + ",start:" + start + ",end:" + end + ",x:" + x + ",y:" + y + ",top:" + top + ",bottom:" + bottom;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseLine = y + fm.bottom;
        float ascent = y + fm.top;
        String ellipsizeText = TextUtils.ellipsize(content, (TextPaint) paint, paint.getTextSize() * content.length(), TextUtils.TruncateAt.END).toString();
        int width = (int) paint.measureText(ellipsizeText, 0, ellipsizeText.length());

        // A fresh fill paint is built on every draw, so backgroundColor changes apply on the next
        // redraw.
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(backgroundColor);
        borderPaint.setStrokeWidth(1);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Path path = new Path();
        path.moveTo(x, ascent);
        path.lineTo(x + width, ascent);
        path.lineTo(x + width, baseLine);
        path.lineTo(x, baseLine);
        path.close();
        canvas.drawPath(path, borderPaint);
        canvas.drawText(ellipsizeText, 0, ellipsizeText.length(), x + width / 2f, y, textPaint);
    }

    public int getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    /**
     * Returns the same width that draw fills. fm is left untouched, so the line height comes from
     * the surrounding text.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        String ellipsizeText = TextUtils.ellipsize(content, (TextPaint) paint, paint.getTextSize() * content.length(), TextUtils.TruncateAt.END).toString();
        int measureWidth = (int) paint.measureText(ellipsizeText, 0, ellipsizeText.length());
        String itemInfo = "content：" + content + ",width:" + measureWidth + ",start:" + start + ",end:" + end;
        return measureWidth;
    }

    public String getContent() {
        return content;
    }

    /**
     * Applies textSize each time it is fetched, so setTextSize takes effect only once a caller
     * goes through this getter.
     */
    public Paint getTextPaint() {
        textPaint.setTextSize(textSize);
        return textPaint;
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Only the widget is used; the touch coordinates and padding arguments are ignored. clicked
     * becomes true only when a listener exists.
     */
    public void dispatchClick(TextView widget, Spannable buffer, boolean touchDown, int x, int y, int topPadding, int startLeftSpace) {
        if (null != clickListener) {
            clickListener.onSpanClick(widget, position, this);
            clicked = true;
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setOnClickListener(SpanClickListener listener) {
        this.clickListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }
}
