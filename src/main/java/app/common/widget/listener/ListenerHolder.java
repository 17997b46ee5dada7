/*
 * Contract for receiving a MultiPresenterFragment through setItemClickListener.
 */
package app.common.widget.listener;

import app.ui.base.mvp.MultiPresenterFragment;

public interface ListenerHolder {
    void setItemClickListener(MultiPresenterFragment activity);
}
