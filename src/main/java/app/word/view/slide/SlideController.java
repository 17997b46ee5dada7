package app.word.view.slide;

import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;

/**
 * What a row's content needs from its swipe layout: the state, and closing it.
 */
public interface SlideController {

    SlideItemLayout.SlidingType getCurrentSate();

    void close();
}
