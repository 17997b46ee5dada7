/*
 * Field-level error callbacks that CredentialPresenter's mobile and password checks report to.
 */
package app.account.view;

import com.gardavio.eng100.base.ui.login.view.UserState;

import app.common.widget.listener.BaseView;

public interface CredentialView extends BaseView {

    void showMobileError(UserState state);
    void showPasswordError(UserState state);
}
