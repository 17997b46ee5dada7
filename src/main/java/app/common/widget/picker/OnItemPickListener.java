package app.common.widget.picker;

/**
 * Told when a wheel settles on an item.
 */
public interface OnItemPickListener {
    void onItemPicked(int index, Object item);
}
