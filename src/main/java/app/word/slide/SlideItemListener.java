/*
 * Four callbacks for a swipe row's slide start, movement, closing and opening, each given the row
 * concerned.
 */
package app.word.slide;

import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;

/**
 * Callbacks of a swipe-to-reveal row.
 */
public interface SlideItemListener {

    void onSlideStart(SlideItemLayout slideItemLayout);

    void onSliding(SlideItemLayout slideItemLayout);

    void onClosed(SlideItemLayout slideItemLayout);

    void onOpened(SlideItemLayout slideItemLayout);
}
