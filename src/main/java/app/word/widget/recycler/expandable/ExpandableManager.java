/*
 * Keeps expanded state by adapter position rather than by holder, so a recycled holder shows the
 * state of the position it is bound to. Every change goes through apply, which sets the expandable
 * part's visibility and notifies the listener.
 */
package app.word.widget.recycler.expandable;

import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps which positions are expanded, shows or hides each bound item's expandable part and tells
 * the listener, with the item's arrow view.
 */
public class ExpandableManager<VH extends ExpandableItem> {

    public interface ExpandableListener {
        void onCollapsed(View view);

        void onExpanded(View view);
    }

    private final Set<Integer> expanded = new HashSet<>();
    private final Map<VH, Integer> positions = new HashMap<>();
    private ExpandableListener listener;

    public void setOnExpandableListener(ExpandableListener listener) {
        this.listener = listener;
        for (Map.Entry<VH, Integer> entry : positions.entrySet()) {
            apply(entry.getKey(), expanded.contains(entry.getValue()));
        }
    }

    public void bind(VH item, int position) {
        // Holders are the map keys, so rebinding a holder overwrites its old position.
        positions.put(item, position);
        apply(item, expanded.contains(position));
    }

    public void toggle(VH item) {
        Integer position = positions.get(item);
        if (position == null) return;
        // remove returns true only if the position was expanded, so a collapsed position is added
        // and expanded while an expanded one collapses.
        boolean expand = !expanded.remove(position);
        if (expand) expanded.add(position);
        apply(item, expand);
    }

    private void apply(VH item, boolean expand) {
        item.getRootView().setVisibility(expand ? View.VISIBLE : View.GONE);
        if (listener != null) {
            if (expand) listener.onExpanded(item.getArrowView());
            else listener.onCollapsed(item.getArrowView());
        }
    }
}
