/*
 * Wraps a list of wheel items as given, or an empty list for null, without copying it.
 */
package app.common.widget.picker;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a wheel shows.
 */
public class WheelAdapter<T> {
    private final List<T> items;

    public WheelAdapter(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    public int getItemsCount() {
        return items.size();
    }

    public T getItem(int index) {
        // An index outside 0 to size-1 gives null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int indexOf(T item) {
        return items.indexOf(item);
    }
}
