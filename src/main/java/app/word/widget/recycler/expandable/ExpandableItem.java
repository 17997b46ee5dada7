package app.word.widget.recycler.expandable;

import android.view.View;

/**
 * A row that folds open: getRootView is the part shown only when expanded, getArrowView the
 * indicator handed to the listener.
 */
public interface ExpandableItem {

    View getRootView();

    View getArrowView();
}
