package app.logout.view;

import app.common.widget.listener.BaseView;

/**
 * Receives the logout result as either success text or error text.
 */
public interface LogOutView extends BaseView {
    void showSuccess(String msg);

    void showError(String error);
}
