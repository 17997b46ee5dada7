/*
 * Delayed task that reattaches the span's saved listener to its TextView. With a null listener the
 * view keeps none.
 */
package com.gardavio.eng100.base.view;

public class ExpandSpanRestoreTask implements Runnable {
    public final ExpandSpan span;

    public ExpandSpanRestoreTask(ExpandSpan span) {
        this.span = span;
    }

    @Override
    public void run() {
        if (span.listener != null) {
            span.textView.setOnClickListener(span.listener);
        }
    }
}
