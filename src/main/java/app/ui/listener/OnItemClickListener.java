/*
 * Callback for a click on a list item, given the clicked view and the item's position.
 */
package app.ui.listener;

import android.view.View;

/**
 * 列表项单击回调。
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
