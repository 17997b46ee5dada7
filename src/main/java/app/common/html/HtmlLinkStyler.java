/*
 * Colours the text of tags that Html hands to a tag handler. An opening tag drops a zero-length
 * Mark at the current end of the output. The closing tag takes the last Mark returned, removes it,
 * and spans the text appended since then with the default colour of textColors.
 */
package app.common.html;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

/**
 * Html tag handler for the agreement text: the text of tags Html does not know keeps the text
 * view's own colour.
 */
public class HtmlLinkStyler implements Html.TagHandler {
    private final Context context;
    private final ColorStateList textColors;

    public HtmlLinkStyler(Context context, ColorStateList textColors) {
        this.context = context;
        this.textColors = textColors;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            // SPAN_MARK_MARK keeps this empty mark at the opening point while the tag's text is
            // appended after it.
            output.setSpan(new Mark(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            return;
        }
        Mark[] marks = output.getSpans(0, output.length(), Mark.class);
        if (marks.length == 0) {
            return;
        }
        Mark mark = marks[marks.length - 1];
        int start = output.getSpanStart(mark);
        output.removeSpan(mark);
        // Example: with the mark at 2 and the output now "abcd", the span covers 2 to 4. An empty
        // tag (start equals length) or a null textColors gets no span, though the mark is still
        // removed.
        if (start < output.length() && textColors != null) {
            output.setSpan(new ForegroundColorSpan(textColors.getDefaultColor()), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class Mark {
    }
}
