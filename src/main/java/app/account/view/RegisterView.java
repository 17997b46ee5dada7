/*
 * Adds message, tip, countdown and alert-image callbacks to the credential errors for a
 * registration screen.
 */
package app.account.view;

public interface RegisterView extends CredentialView {

    void showRequestError(String errorMessage);
    void showLoginError(String errorMessage);
    void showTip(String message);
    void showHint(String message);
    void showAlertImage(String url);
    void showCodeSent(String message);
    void showCountdown(String time);
}
