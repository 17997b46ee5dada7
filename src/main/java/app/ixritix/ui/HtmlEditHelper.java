/*
 * Turns HTML containing ### placeholders into text with numbered, clickable badge spans in a
 * TextView, and routes taps on those badges. setHtmlText rewrites each placeholder into an edit
 * tag. Its tag handler builds one NumberedBadgeSpan per tag, numbers the badges in order, fills
 * their text from the replacements map and keeps them in spans. updateSpan and getSpanTexts then
 * address badges by that same number. The custom movement method maps a touch to a character
 * offset, records the touched badge as currentSpan and dispatches its click. putReplacement,
 * setEnabled and setPadding only affect badges built by a later setHtmlText call.
 */
package app.ixritix.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

public class HtmlEditHelper {

    private static final String EDIT_TAG = "edit";

    private static final String PLACEHOLDER = "###"; //help to insert span

    /**
     * Each placeholder becomes this text, so the opening edit tag sits between two non-breaking
     * spaces and the leading one is already in the output when the tag handler runs.
     */
    private static final String EDIT_REPLACEMENT = "&nbsp;<edit>&nbsp;";

    private Activity activity;

    private Fragment fragment;

    private TextView textView;

    /**
     * Used as the badge text size rather than as spacing; setPadding only affects badges built
     * afterwards.
     */
    private int padding = AppUtils.getDimensionPixelSize(R.dimen.x16);

    private boolean enabled = false;

    private int currentIndex = 0;

    private List<NumberedBadgeSpan> spans;

    private NumberedBadgeSpan currentSpan;

    /**
     * A single RectF reused by getSpanBounds, so each call overwrites the object the previous call
     * returned.
     */
    private RectF bounds;

    /**
     * Read from the TextView paint on the first getSpanBounds call and reused for every later
     * call.
     */
    private int ascent;

    private int descent;

    /**
     * Badge texts keyed by the zero-based order of placeholders in the HTML, read while
     * setHtmlText builds the badges.
     */
    private Map<Integer, String> replacements = new HashMap<Integer, String>();


    public HtmlEditHelper(Activity act, TextView textView) {
        this.activity = act;
        this.textView = textView;
        spans = new ArrayList<NumberedBadgeSpan>();
    }

    public HtmlEditHelper(Fragment frag, TextView textView) {
        this.fragment = frag;
        this.textView = textView;
        this.spans = new ArrayList<NumberedBadgeSpan>();
    }

    public void putReplacement(int index, String desc) {
        replacements.put(index, desc);
    }

    /**
     * Rebuilds all badges from scratch: old spans are dropped, index is passed to every new
     * badge's selected state, and linkMovement is installed so taps reach the badges.
     */
    public void setHtmlText(String htmlText, int index) {
        spans.clear();
        currentIndex = index;
        textView.setMovementMethod(linkMovement);
        htmlText = htmlText.replaceAll(PLACEHOLDER, EDIT_REPLACEMENT);
        Spanned html = Html.fromHtml(htmlText, null, new Html.TagHandler() {
            // Counts edit tags in document order and serves as both the replacements key and the
            // badge number. For "a ### b ###" with putReplacement(1, "cat"), the first badge is 0
            // with empty text and the second is 1 showing "cat". Each call creates a new handler,
            // so the count restarts at 0.
            int editIndex = 0;

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (tag.equalsIgnoreCase(EDIT_TAG) && opening) {
                    NumberedBadgeSpan span = new NumberedBadgeSpan();
                    span.setSelectedState(index);
                    span.setTextSize(padding);
                    span.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x4));
                    span.setTextWidth(AppUtils.getDimensionPixelSize(R.dimen.x50));
                    span.setCircleSize(AppUtils.getDimensionPixelSize(R.dimen.x20));
                    span.setHighlighted(enabled);
                    String givenText = replacements.get(editIndex);
                    if (TextUtils.isEmpty(givenText)) {
                        span.setText("");
                    } else {
                        span.setText(givenText);

                        // The badge grows to fit its text. The text is ellipsized to measureWidth,
                        // measured, and padded by the x8 dimension. Width only ever increases, so
                        // the x50 default acts as a minimum.
                        Paint paint = span.getTextPaint();
                        CharSequence ellipsize = TextUtils.ellipsize(givenText,
                                (TextPaint) paint, span.measureWidth(), TextUtils.TruncateAt.END);
                        String displayText = ellipsize.toString();
                        int textWidth = (int) paint.measureText(displayText, 0, displayText.length()) + AppUtils.getDimensionPixelSize(R.dimen.x8);
                        if (textWidth > span.getTextWidth()) {
                            span.setTextWidth(textWidth);
                        }
                    }
                    // The activity is checked before the fragment. If neither implements the
                    // listener, any placeholder throws here; HTML without placeholders never
                    // reaches this point.
                    if (activity instanceof NumberedBadgeSpan.BadgeClickListener) {
                        span.setOnClickListener((NumberedBadgeSpan.BadgeClickListener) activity);
                    } else if (fragment instanceof NumberedBadgeSpan.BadgeClickListener) {
                        span.setOnClickListener((NumberedBadgeSpan.BadgeClickListener) fragment);
                    } else {
                        throw new IllegalArgumentException("unImplements ReplaceSpan.OnClickListener");
                    }
                    // Numbers and list positions match, so spans.get(n) is badge n.
                    span.setNumber(editIndex++);
                    spans.add(span);
                    // Covers only the single character just appended, which is the leading &nbsp;.
                    output.setSpan(span, output.length() - 1, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });

        textView.setText(html);
    }

    /**
     * 获取SpannableString中span对应的区域
     */
    public RectF getSpanBounds(NumberedBadgeSpan span) {


        // Needs the TextView to be laid out already, because the layout supplies all line and
        // offset geometry.
        Layout layout = textView.getLayout();
        Spannable spannable = (Spannable) textView.getText();
        //获取span对应字符串的start, end
        int spanStart = spannable.getSpanStart(span);
        int spanEnd = spannable.getSpanEnd(span);

        // 获取span对应的字符串在第几行
        int spanStartLine = layout.getLineForOffset(spanStart);
        int spanEndLine = layout.getLineForOffset(spanEnd);

        if (bounds == null) {
            bounds = new RectF();
            Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
            ascent = (int) fm.ascent;
            descent = (int) fm.descent;
        }
        // The left edge is the start offset's primary position and the right edge is the end
        // offset's secondary position. The height is the start line's baseline plus the font
        // ascent (negative) and descent, so a badge that wraps lines gets only the first line's
        // height.
        bounds.left = layout.getPrimaryHorizontal(spanStart);
        bounds.right = layout.getSecondaryHorizontal(spanEnd);

        int lineBaseline = layout.getLineBaseline(spanStartLine);
        bounds.top = lineBaseline + ascent;
        bounds.bottom = lineBaseline + descent;
        return bounds;
    }


    public NumberedBadgeSpan getCurrentSpan() {
        return currentSpan;
    }

    /**
     * Returns the texts in badge-number order, one per placeholder.
     */
    public List<String> getSpanTexts() {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < spans.size(); i++) {
            NumberedBadgeSpan span = spans.get(i);
            texts.add(span.getText());
        }
        return texts;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void removeReplacement(int index) {
        replacements.remove(index);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Indices outside the current badge list are ignored. invalidate redraws the view so the new
     * text and answer state appear.
     */
    public void updateSpan(String text, int index, int answerState) {
        if (textView == null || spans == null || spans.size() == 0
                || index < 0 || index > spans.size() - 1) {
            return;
        }
        NumberedBadgeSpan span = spans.get(index);
        span.setText(text);
        span.setAnswerState(answerState);
        textView.invalidate();
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Handles only DOWN and UP touches. Coordinates are shifted by total padding and scroll into
     * layout space, mapped to a line and character offset, and badges touching that offset are
     * looked up.
     */
    private LinkMovementMethod linkMovement = new LinkMovementMethod() {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                NumberedBadgeSpan[] link = buffer.getSpans(off, off, NumberedBadgeSpan.class);

                if (link.length != 0) {
                    // The click fires on DOWN, which also records currentSpan; UP over a badge is
                    // only consumed. Other touches return false without calling the superclass, so
                    // they get no link handling here.
                    if (action == MotionEvent.ACTION_DOWN) {
                        currentSpan = link[0];
                        link[0].dispatchClick(widget, buffer, true, x, y, line , off);
                    }
                    return true;
                }
            }

            return false;
        }
    };
}
