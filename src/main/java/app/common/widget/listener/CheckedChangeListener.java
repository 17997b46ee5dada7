/*
 * Callback reporting a toggle's new checked state together with its list position.
 */
package app.common.widget.listener;

import android.widget.CompoundButton;

public interface CheckedChangeListener {
    void onCheckedChanged(int position, CompoundButton buttonView, boolean isChecked);
}
