/*
 * Keeps an index into a WheelAdapter and draws itemsVisible rows centred on it, each row twice the
 * text size tall. Touch input goes through scrollBy, which wraps or clamps the index according to
 * canLoop and tells the listener only when the index actually changes. setAdapter and
 * setCurrentItem move the index without notifying. The measured height is the row height times
 * itemsVisible, so both text size and row count set the view's height.
 */
package com.gardavio.eng100.base.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.common.widget.picker.OnItemPickListener;
import app.common.widget.picker.WheelAdapter;

/**
 * A vertical wheel: the selected item in the middle, its neighbours above and below. Dragging moves
 * the selection one item per item height; the listener hears the item it settles on.
 */
public class WheelView extends View {
    private WheelAdapter<?> adapter;
    private OnItemPickListener listener;
    private LineConfig lineConfig = new LineConfig();
    private LineConfig.DividerType dividerType = LineConfig.DividerType.FILL;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean canLoop = true;
    /**
     * The centre row's index. setCurrentItem and scrollBy keep it within 0 to count-1, while
     * setAdapter resets it to 0 even for an empty adapter.
     */
    private int currentItem;
    private int itemsVisible = 5;
    private float textSize;
    private int selectedTextColor = 0xFF333333;
    private int unSelectedTextColor = 0xFF999999;
    /**
     * The Y the current drag is measured from. It moves to the finger after each counted step, so
     * any leftover fraction of a row is dropped.
     */
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Goes back to the first row without calling the listener.
        currentItem = 0;
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnItemPickListener(OnItemPickListener listener) {
        this.listener = listener;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setTextSize(float sp) {
        if (sp > 0) {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
            requestLayout();
        }
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setUnSelectedTextColor(int color) {
        unSelectedTextColor = color;
        invalidate();
    }

    public void setLineConfig(LineConfig config) {
        if (config != null) {
            lineConfig = config;
        }
    }

    public void setDividerType(LineConfig.DividerType type) {
        dividerType = type;
    }

    public void setDividerColor(int color) {
        lineConfig.setColor(color);
    }

    public void setItemsVisible(int count) {
        // count | 1 forces an odd number so one row sits exactly in the centre: 4 becomes 5, 6
        // becomes 7, and 0 or any negative value ends at 1.
        itemsVisible = Math.max(1, count | 1);
        requestLayout();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = count();
        if (count > 0) {
            // Clamped, not wrapped, even when the wheel loops: 12 on a 10-item adapter selects 9.
            // Ignored while there are no items.
            currentItem = Math.max(0, Math.min(index, count - 1));
            invalidate();
        }
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // A row is twice the text size in pixels: 16 sp at density 3 is 48 px of text and 96 px
        // per row.
        return (int) (textSize * 2);
    }

    /**
     * Moves the selection by steps items (wrapping when the wheel loops) and tells the listener.
     */
    public void scrollBy(int steps) {
        int count = count();
        if (count == 0 || steps == 0) {
            return;
        }
        int next = currentItem + steps;
        if (canLoop) {
            // The double modulo keeps the result non-negative: from 1 with steps -3 on 10 items,
            // -2 % 10 is -2, and adding 10 then taking % 10 gives 8.
            next = ((next % count) + count) % count;
        } else {
            // Without looping, the index stops at the first or last item.
            next = Math.max(0, Math.min(next, count - 1));
        }
        // The listener is skipped when clamping leaves the index unchanged, for example when
        // dragging past the last item.
        if (next != currentItem) {
            currentItem = next;
            invalidate();
            if (listener != null) {
                listener.onItemPicked(currentItem, adapter.getItem(currentItem));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows of 96 px ask for 480 px; resolveSize keeps that within the parent's limit.
        int height = itemHeight() * itemsVisible;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true claims the gesture, so the MOVE and UP events come to this view.
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up gives positive steps, toward later items; the int cast
                // truncates toward zero, so less than one row counts as nothing.
                int steps = (int) ((downY - event.getY()) / itemHeight());
                if (steps != 0) {
                    scrollBy(steps);
                    downY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Counts half rows and rounds the remainder up: 0.6 rows gives half 1, and 1/2 +
                // 1%2 = 1 step; 0.4 gives 0; -0.6 gives -1.
                int half = (int) ((downY - event.getY()) * 2 / itemHeight());
                scrollBy(half / 2 + half % 2);
                // Calling performClick on release lets click listeners and accessibility services
                // see the gesture as a click.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        int h = itemHeight();
        int centerY = getHeight() / 2;
        paint.setTextSize(textSize);
        if (lineConfig.isVisible()) {
            paint.setColor(lineConfig.getColor());
            // WRAP shortens the dividers to the middle half: on a 400 px view they run from 100 to
            // 300.
            float left = dividerType == LineConfig.DividerType.FILL ? 0 : getWidth() / 4f;
            float right = getWidth() - left;
            // The two lines sit half a row above and below the centre, framing the selected row.
            canvas.drawLine(left, centerY - h / 2f, right, centerY - h / 2f, paint);
            canvas.drawLine(left, centerY + h / 2f, right, centerY + h / 2f, paint);
        }
        // For five rows the offsets run from -2 to 2; integer division of an odd count keeps them
        // symmetric.
        for (int offset = -itemsVisible / 2; offset <= itemsVisible / 2; offset++) {
            int index = currentItem + offset;
            if (canLoop && count > 0) {
                // When looping, rows past either end wrap around. Otherwise they fall outside
                // 0..count-1 and are skipped, leaving blank rows at the ends. With no adapter,
                // count is 0 and every row is skipped.
                index = ((index % count) + count) % count;
            }
            if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(offset == 0 ? selectedTextColor : unSelectedTextColor);
            Object item = adapter.getItem(index);
            // Subtracting the average of descent and ascent centres the glyphs vertically on the
            // row's middle.
            float y = centerY + offset * h - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(item), getWidth() / 2f, y, paint);
        }
    }
}
