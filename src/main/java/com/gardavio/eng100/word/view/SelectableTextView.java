/*
 * Turns each run of English letters, apostrophes and hyphens into its own tappable span. setText
 * builds the spans, and LinkMovementMethod routes taps to them. select then adds a background and
 * a foreground colour mark and reports the word. The latest pair of marks is kept in marks, so
 * single select can remove it on the next tap.
 */
package com.gardavio.eng100.word.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import app.study.common.word.listener.OnWordClickListener;

/**
 * Text whose English words can be tapped: the tapped word is marked with the select colours and
 * handed to the OnWordClickListener. With single select on, only the last tapped word stays marked.
 */
public class SelectableTextView extends AppCompatTextView {

    private boolean singleSelect;
    private int selectBackColor, selectFrontColor;
    private OnWordClickListener listener;
    private Object[] marks;

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod is what dispatches touches to ClickableSpan; highlight colour 0 hides
        // the tap flash over the span.
        setHighlightColor(0);
    }

    public void setEnableSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setSelectTextBackColor(int color) {
        this.selectBackColor = color;
    }

    public void setSelectTextFrontColor(int color) {
        this.selectFrontColor = color;
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(null, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int i = 0;
        // Scans in runs: in "don't stop!" the spans cover [0,5) "don't" and [6,10) "stop". Digits,
        // spaces and other punctuation split words and get no span.
        while (i < text.length()) {
            if (!isWordChar(text.charAt(i))) {
                i++;
                continue;
            }
            int start = i;
            while (i < text.length() && isWordChar(text.charAt(i))) i++;
            final int wordStart = start, wordEnd = i;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // getText() is a Spannable because super.setText below is given
                    // BufferType.SPANNABLE, so marks can be added to the displayed text.
                    select((Spannable) getText(), wordStart, wordEnd);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                }
            }, start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private static boolean isWordChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'' || c == '-';
    }

    private void select(Spannable text, int start, int end) {
        // Only the pair from the previous tap is removed. Without single select, earlier marks
        // stay and the field is simply overwritten.
        if (singleSelect && marks != null) {
            for (Object mark : marks) text.removeSpan(mark);
        }
        // Both colours are 0 until their setters are called.
        marks = new Object[]{new BackgroundColorSpan(selectBackColor), new ForegroundColorSpan(selectFrontColor)};
        for (Object mark : marks) text.setSpan(mark, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (listener != null) listener.onWordClick(text.subSequence(start, end).toString());
    }
}
