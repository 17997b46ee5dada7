/*
 * Callback for a click on a view, with the position that view belongs to.
 */
package app.common.widget.listener;

import android.view.View;

public interface ViewClickListener {
    void onViewClick(View view, int position);
}
