package app.word.slide;

import com.gardavio.eng100.word.view.slidelayout.SlideItemLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the rows an adapter has slid open, so that closeAll closes them.
 */
public class SlideItemManager {

    private final Set<SlideItemLayout> slideItemSet = new HashSet<>();

    public Set<SlideItemLayout> getSlideItemSet() {
        return slideItemSet;
    }

    public void closeAll() {
        for (SlideItemLayout item : slideItemSet) {
            item.close();
        }
        slideItemSet.clear();
    }
}
