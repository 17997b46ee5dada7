/*
 * Slides a content child sideways over a menu child and snaps it open or closed. onFinishInflate
 * picks the two children. onInterceptTouchEvent claims the gesture once it is clearly horizontal,
 * and onTouchEvent moves the content within the menu's width, then settles it on release.
 * slidingType, downX and downY are shared by these methods across one gesture. open and close are
 * where the listener hears about the final state.
 */
package com.gardavio.eng100.word.view.slidelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.word.slide.SlideItemListener;
import app.word.view.slide.SlideController;

/**
 * Swipe-to-reveal row: the SlideContentLayout child slides sideways over the other children (the
 * action menu). With SlideDirection.Right the menu sits at the right edge and the content moves
 * left; with Left the other way round. A drag past half the menu width opens the row.
 */
public class SlideItemLayout extends FrameLayout implements SlideController {

    public enum SlidingType {Close, Sliding, Open}

    public enum SlideDirection {Left, Right}

    private SlidingType slidingType = SlidingType.Close;
    private SlideDirection slideDirection = SlideDirection.Right;
    private SlideItemListener listener;
    /**
     * contentView is the child that gets translated. menuView is the first other child; its width
     * bounds the slide, and setSlideDirection changes its gravity.
     */
    private View contentView, menuView;
    private float downX, downY;
    private boolean dragging;
    /**
     * Device-scaled distance in pixels that a finger must travel horizontally before this layout
     * takes the gesture from its children.
     */
    private final int touchSlop;

    public SlideItemLayout(Context context) {
        this(context, null);
    }

    public SlideItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SlideContentLayout) {
                contentView = child;
                ((SlideContentLayout) child).setSlideLayout(this);
            } else if (menuView == null) {
                menuView = child;
            }
        }
        // Without a SlideContentLayout child, the last child serves as the content.
        if (contentView == null && getChildCount() > 0) contentView = getChildAt(getChildCount() - 1);
        // Moving the content to the end of the child order makes it draw over the menu, so the
        // menu shows only where the content has slid away.
        if (contentView != null) contentView.bringToFront();
    }

    /**
     * Changes the state without telling the listener. Only Close also resets the translation, so
     * Open or Sliding leave the content where it is.
     */
    public void setSlidingType(SlidingType type) {
        slidingType = type;
        if (contentView != null && type == SlidingType.Close) contentView.setTranslationX(0);
    }

    /**
     * END gravity for Right and START for Left put the menu under the edge the content uncovers,
     * centred vertically.
     */
    public void setSlideDirection(SlideDirection direction) {
        slideDirection = direction;
        if (menuView != null) {
            LayoutParams lp = (LayoutParams) menuView.getLayoutParams();
            lp.gravity = (direction == SlideDirection.Right ? android.view.Gravity.END : android.view.Gravity.START)
                    | android.view.Gravity.CENTER_VERTICAL;
            menuView.setLayoutParams(lp);
        }
    }

    public void setOnSlidingItemListener(SlideItemListener listener) {
        this.listener = listener;
    }

    @Override
    public SlidingType getCurrentSate() {
        return slidingType;
    }

    @Override
    public void close() {
        if (contentView != null) contentView.setTranslationX(0);
        slidingType = SlidingType.Close;
        if (listener != null) listener.onClosed(this);
    }

    public void open() {
        if (contentView != null) contentView.setTranslationX(maxOffset());
        slidingType = SlidingType.Open;
        if (listener != null) listener.onOpened(this);
    }

    /**
     * Fully open translation, signed by direction. For example, a 240 px menu gives -240 for Right
     * and +240 for Left. It is 0 with no menu, or before the menu has been laid out.
     */
    private int maxOffset() {
        int width = menuView == null ? 0 : menuView.getWidth();
        return slideDirection == SlideDirection.Right ? -width : width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Takes the gesture only when horizontal travel beats both the slop and the
                // vertical travel, so vertical scrolling stays with the parent. For example, with
                // a slop of 8, dx 20 and dy 5 starts a drag, while dx 20 and dy 30 does not.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps ancestors, such as a scrolling list, from taking the rest of this
                    // gesture away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null) listener.onSlideStart(this);
                    // Returning true routes the following events to onTouchEvent, and the child
                    // that had the touch receives a cancel.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until a drag has been claimed, touches get the FrameLayout default handling.
        if (!dragging || contentView == null) return super.onTouchEvent(ev);
        int max = maxOffset();
        // A drag that begins on an open row is measured from the open offset, so dragging back
        // toward 0 closes it.
        float base = slidingType == SlidingType.Open ? max : 0;
        float offset = base + ev.getX() - downX;
        // Clamps to the range between 0 and max. With max -240, a raw -300 becomes -240 and a raw
        // +30 becomes 0.
        offset = max < 0 ? Math.max(max, Math.min(0, offset)) : Math.min(max, Math.max(0, offset));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                contentView.setTranslationX(offset);
                if (listener != null) listener.onSliding(this);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Settles by the release position. With max -240, an offset of -130 opens (130 >
                // 120), while -100 closes. When the menu width is 0, release always closes.
                if (max != 0 && Math.abs(offset) > Math.abs(max) / 2f) open();
                else close();
                return true;
        }
        // Other actions, such as an extra pointer, are consumed without moving the content.
        return true;
    }
}
