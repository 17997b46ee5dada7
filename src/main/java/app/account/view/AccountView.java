/*
 * Callbacks AccountPresenter uses to report verification state, messages and an alert image, on
 * top of credential errors.
 */
package app.account.view;

import com.gardavio.eng100.base.ui.login.view.UserState;

public interface AccountView extends CredentialView {

    void showVerificationState(UserState state);
    void showPasswordState(UserState state);
    void showSuccessMessage(String successMessage);
    void showErrorMessage(String errorMessage);
    void showAlertImage(String url);
}
