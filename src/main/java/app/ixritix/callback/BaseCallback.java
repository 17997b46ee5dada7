/*
 * Marker callback type that adds nothing to the BaseView contract.
 */
package app.ixritix.callback;

import app.common.widget.listener.BaseView;

public interface BaseCallback extends BaseView {
}
