/*
 * A NestedScrollView that pages by whole screen heights. onScrollChanged records the offset and
 * allows touch handling only when that offset is an exact multiple of the screen height. On
 * release after a vertical drag of more than 50 px, it moves currentPager within 0 to maxPager − 1
 * and posts a smooth scroll one screen up or down. Drag progress and release are reported to an
 * optional ScrollRefreshListener. Move events never reach the scroll view's own drag handling, so
 * movement happens only through the snap.
 */
package com.gardavio.eng100.game;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import app.util.ScreenUtils;

import com.gyf.immersionbar.ImmersionBar;

public class GameGalleryScrollview extends NestedScrollView {
    /**
     * This is the screen height plus the navigation bar height, recomputed on each measure. The
     * cast in onMeasure requires the view to be created with an Activity context.
     */
    private int screenHeight;
    private int screenWidth;
    private int currentPager = 0;
    private int maxPager = 4;
    private boolean scrollingDown = false;
    /**
     * This is true only while resting on a page boundary, and it is cleared while a snap scroll is
     * running.
     */
    private boolean snapEnabled = true;
    private boolean interceptEnabled = false;
    /**
     * swipeThreshold is the smallest drag, in raw pixels, that counts as a page swipe.
     */
    private float downY = 0, moveY = 0, swipeThreshold = 50;
    private int scrollY = 0;
    private ScrollRefreshListener scrollListener;

    public GameGalleryScrollview(@NonNull Context context) {
        super(context);
    }

    public GameGalleryScrollview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GameGalleryScrollview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenHeight = ScreenUtils.getScreenHeight(getContext()) + ImmersionBar.getNavigationBarHeight((Activity) getContext());
        screenWidth = ScreenUtils.getScreenWidth(getContext());
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        String log = "l:" + l + ",t:" + t + ",old:" + oldt;
        scrollY = t;
        String a = "滚动值：t:" + scrollY;
        snapEnabled = false;
        // With screenHeight 2000, t = 4000 re-enables touches and t = 3990 blocks them until the
        // scroll lands on a boundary.
        if (scrollY % screenHeight == 0) {
            snapEnabled = true;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!snapEnabled) {
            // Between pages, the gesture is refused entirely.
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                moveY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A downY of 0 or less means the DOWN event was missed or reset after a release,
                // so the first move becomes the start point.
                if (downY <= 0) {
                    downY = ev.getRawY();
                }
                float mY = ev.getRawY();
                // Raw Y grows as the finger goes down, so a positive moveY is a downward drag.
                moveY = (mY - downY);
                if (moveY > 0) {
                    scrollingDown = true;
                } else if (moveY < 0) {
                    scrollingDown = false;
                }
                if (moveY != 0) {
                    if (scrollListener != null) {
                        scrollListener.onScrollRefresh(scrollingDown, false, moveY, scrollY, currentPager);
                    }
                }
                String a = "downY:" + downY + ",moveY:" + moveY + ",mY:" + mY + ",scrollY:" + scrollY + ",currentPager:" + currentPager;
                // super is never called for moves, so the view does not follow the finger, and
                // only the listener sees the drag.
                return false;
            case MotionEvent.ACTION_UP:
                String a1 = "downY:" + downY + ",moveY:" + moveY + ",scrollY:" + scrollY + ",currentPager:" + currentPager;
                if (scrollListener != null) {
                    // The release is reported with moveY 0 before the snap is decided.
                    scrollListener.onScrollRefresh(false, true, 0, scrollY, currentPager);
                }
                if (Math.abs(moveY) > swipeThreshold) {
                    if (scrollY % screenHeight == 0) {//停留在页面当中位置
                        a1 = "一整个屏：scrollY:" + scrollY + ",moveY:" + moveY;
                        // A downward drag away from the top moves to the next pager and scrolls
                        // one screen toward the top: scrollY 4000 goes to 2000. At most maxPager −
                        // 1 is reached.
                        if (scrollY > 0 && moveY > 0) {//滑动到下一页
                            if (currentPager < maxPager - 1) {
                                currentPager += 1;
                                scrollingDown = true;
                                // Touches stay blocked until onScrollChanged lands on the next
                                // multiple of screenHeight.
                                snapEnabled = false;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // scrollY is read when the Runnable runs, not when it was
                                        // posted.
                                        smoothScrollTo(0, scrollY - screenHeight);
                                    }
                                });
                            }
                        } else if (moveY < 0) {//滚动起来
                            a1 = "滚动起来：scrollY:" + scrollY + ",moveY:" + moveY;
                            scrollingDown = false;
                            if (currentPager > 0) {
                                currentPager -= 1;
                                snapEnabled = false;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        smoothScrollTo(0, scrollY + screenHeight);
                                    }
                                });
                            }
                        }
                        moveY = 0;
                        downY = 0;
                        return false;
                    }
                } else {//滑动距离过小，不考虑
                    moveY = 0;
                    downY = 0;
                    return false;
                }
            //移动完毕 重置
            moveY = 0;
            downY = 0;
            return false;
        }
        // Actions other than down, move and up, such as cancel, go to NestedScrollView.
        return super.onTouchEvent(ev);
    }

    /**
     * One listener is kept and each call replaces it. Null is allowed, because each report checks
     * for it.
     */
    public void setOnScrollChangeRefresh(ScrollRefreshListener listener) {
        scrollListener = listener;
    }

    public interface ScrollRefreshListener {
        /**
         * release is true only for the finger-up report, which always passes moveY 0 and
         * scrollDown false.
         */
        void onScrollRefresh(boolean scrollDown, boolean release, float moveY, float scrollY, int currentPager);
    }

}
