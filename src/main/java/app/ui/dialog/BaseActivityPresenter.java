/*
 * Presenter base that rejects a null activity, keeps the activity weakly, carries a settable token
 * and fixed success and error code strings, and drops the activity reference when its view is
 * detached.
 */
package app.ui.dialog;

import androidx.appcompat.app.AppCompatActivity;

import app.mvp.presenter.base.AbstractPresenter;
import app.mvp.view.View2;

import java.lang.ref.WeakReference;

public abstract class BaseActivityPresenter<V extends View2> extends AbstractPresenter<V> {

    private WeakReference<AppCompatActivity> activityRef;

    public final String successCode = "0000";
    public final String errorCode = "6007";

    private String token;

    public BaseActivityPresenter(AppCompatActivity activity) {
        if (activity == null) {
            throw new NullPointerException("context is null");
        }
        activityRef = new WeakReference<>(activity);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void detachView() {
        super.detachView();
        if (activityRef != null)
            activityRef.clear();
        // After detachView, getActivity returns null for good, since nothing restores the
        // reference.
        activityRef = null;
    }

    public AppCompatActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }
}
