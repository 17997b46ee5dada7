/*
 * Clickable span on the suffix of the expanded text. Tapping it puts the shortened text back in
 * the TextView and detaches the view's click listener for a moment. CollapseSpanRestoreTask puts
 * the listener back afterwards.
 */
package com.gardavio.eng100.base.view;

import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.gardavio.eng100.base.R;

public class CollapseSpan extends ClickableSpan {
    public final SpannableString shortSpan;
    public final View.OnClickListener listener;
    public final TextView textView;
    public final MoreTextView owner;

    public CollapseSpan(MoreTextView owner, TextView textView, SpannableString shortSpan, View.OnClickListener listener) {
        this.owner = owner;
        this.textView = textView;
        this.shortSpan = shortSpan;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // shortSpan holds an ExpandSpan that points back at the full text, so each tap only swaps
        // one prepared string for the other.
        textView.setText(shortSpan);
        textView.setOnClickListener(null);
        // The Handler uses the calling thread's looper. The listener stays detached until the
        // restore task runs there about 20 ms later.
        new Handler().postDelayed(new CollapseSpanRestoreTask(this), 20);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The suffix is drawn in the primary colour with no underline, so it does not look like a
        // plain link.
        ds.setColor(textView.getResources().getColor(R.color.colorPrimary));
        ds.setAntiAlias(true);
        ds.setUnderlineText(false);
    }
}
