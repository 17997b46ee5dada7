/*
 * Shared mobile and password checks for account presenters: each check returns true when the input
 * passes, and otherwise reports a UserState to the given view and returns false.
 */
package app.account.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.gardavio.eng100.base.ui.login.view.UserState;

import app.account.view.CredentialView;
import app.mvp.view.View2;
import app.ui.dialog.BaseActivityPresenter;
import app.util.RegexUtils;

public abstract class CredentialPresenter<V extends View2> extends BaseActivityPresenter<V> {

    public CredentialPresenter(AppCompatActivity context) {
        super(context);
    }

    /**
     * Empty input is reported as MOBILE_EMPTY before the RegexUtils format check runs. view is
     * used only on failure, but it must then be non-null.
     */
    public boolean validateMobile(String mobile, CredentialView view) {
        boolean ok;
        if (TextUtils.isEmpty(mobile)) {
            view.showMobileError(UserState.MOBILE_EMPTY);
            ok = false;
        } else if (!RegexUtils.isMobile(mobile)) {
            view.showMobileError(UserState.MOBILE_IRREGULARITY);
            ok = false;
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Works in the same order for passwords: PASSWORD_EMPTY comes first, then PASSWORD_ERROR for
     * anything RegexUtils.isPassword rejects.
     */
    public boolean validatePassword(String password, CredentialView view) {
        boolean ok;
        if (TextUtils.isEmpty(password)) {
            view.showPasswordError(UserState.PASSWORD_EMPTY);
            return false;
        }
        if (!RegexUtils.isPassword(password)) {
            view.showPasswordError(UserState.PASSWORD_ERROR);
            return false;
        } else {
            ok = true;
        }
        return ok;
    }
}
