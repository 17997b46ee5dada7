// Stand-in for the LyricView the app ships under com.xy.lyricview: shows LRC text ("[mm:ss.xx]line"), the line at the
// current time highlighted and kept in the middle. Dragging the text picks a line (released: onPlayerClicked with its
// time and text); a tap calls onClicked.
package com.xy.lyricview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC text into two lists, start times and lines, sorted by time, with a line repeated once
 * for each time tag it carries. It draws them centred, the chosen line in the highlight colour and
 * the rest in the hint colour, scrolled by offset so that the chosen line sits at mid-height.
 * setCurrentTimeMillis picks the last line whose time is not past the given time, and does nothing
 * while a drag runs. A vertical drag beyond the touch slop moves offset between the first and last
 * line, and on release the nearest line's time and text go to onPlayerClicked. A release without a
 * drag calls onClicked, and a cancel snaps back to the current line.
 */
public class LyricView extends View {

    public interface OnPlayerClickListener {
        /** A line was picked by dragging: its start time (ms) and text. */
        void onPlayerClicked(long progress, String content);

        /** The view was tapped. */
        void onClicked();
    }

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    private final List<Long> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private final int touchSlop;
    private int hintColor = Color.GRAY;
    private int highLightColor = Color.WHITE;
    private int currentLine;
    private float offset;
    private float downY;
    private float downOffset;
    private boolean dragging;
    private OnPlayerClickListener listener;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        lineHeight = 36 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** LRC text; a line without a time tag takes the time of the line before it (0 for the first). */
    public void setLyric(String lyric) {
        List<long[]> order = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        if (lyric != null) {
            for (String raw : lyric.split("\n")) {
                Matcher m = TIME_TAG.matcher(raw);
                int end = 0;
                List<Long> tags = new ArrayList<>();
                while (m.find() && m.start() == end) {
                    String fraction = m.group(3) == null ? "0" : m.group(3);
                    long ms = (long) (Double.parseDouble("0." + fraction) * 1000);
                    tags.add(Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000 + ms);
                    end = m.end();
                }
                String text = raw.substring(end).trim();
                if (tags.isEmpty()) {
                    if (text.isEmpty()) continue;
                    tags.add(order.isEmpty() ? 0 : order.get(order.size() - 1)[0]);
                }
                for (long time : tags) {
                    order.add(new long[]{time, texts.size()});
                    texts.add(text);
                }
            }
        }
        Collections.sort(order, (a, b) -> Long.compare(a[0], b[0]));
        times.clear();
        lines.clear();
        for (long[] entry : order) {
            times.add(entry[0]);
            lines.add(texts.get((int) entry[1]));
        }
        currentLine = 0;
        offset = 0;
        invalidate();
    }

    public void setHintColor(int color) {
        hintColor = color;
        invalidate();
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
        invalidate();
    }

    public void setOnPlayerClickListener(OnPlayerClickListener listener) {
        this.listener = listener;
    }

    private int lineAt(long millis) {
        int line = 0;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i) <= millis) line = i;
        }
        return line;
    }

    /** Follows the playing position (not while the user drags). */
    public void setCurrentTimeMillis(long millis) {
        if (dragging) return;
        scrollToCurrentTimeMillis(millis);
    }

    /** Shows the line at this time in the middle at once. */
    public void scrollToCurrentTimeMillis(long millis) {
        currentLine = lineAt(millis);
        offset = currentLine * lineHeight;
        invalidate();
    }

    /** Clears the text and the position. */
    public void reset() {
        setLyric(null);
        dragging = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        int picked = dragging ? Math.round(offset / lineHeight) : currentLine;
        for (int i = 0; i < lines.size(); i++) {
            float y = center + i * lineHeight - offset;
            if (y < -lineHeight || y > getHeight() + lineHeight) continue;
            paint.setColor(i == picked ? highLightColor : hintColor);
            canvas.drawText(lines.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downOffset = offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) dragging = true;
                if (dragging && !lines.isEmpty()) {
                    offset = Math.max(0, Math.min((lines.size() - 1) * lineHeight, downOffset + downY - event.getY()));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    if (!lines.isEmpty()) {
                        int line = Math.round(offset / lineHeight);
                        if (listener != null) listener.onPlayerClicked(times.get(line), lines.get(line));
                    }
                } else if (listener != null) {
                    listener.onClicked();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                offset = currentLine * lineHeight;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
