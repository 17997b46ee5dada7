/*
 * Callback for a click on an item addressed by a group position and a child position.
 */
package app.common.widget.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View clickedView, int groupPosition, int childPosition);
}
