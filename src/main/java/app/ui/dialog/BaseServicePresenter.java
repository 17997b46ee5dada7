/*
 * Presenter base for a Service that rejects a null service and keeps it weakly so getContext can
 * return it. It carries a settable token and fixed code strings, and it releases the service
 * reference when the view is detached.
 */
package app.ui.dialog;

import android.app.Service;
import android.content.Context;

import app.mvp.presenter.base.AbstractPresenter;
import app.mvp.view.View2;

import java.lang.ref.WeakReference;

public class BaseServicePresenter<V extends View2> extends AbstractPresenter<V> {

    private WeakReference<Service> serviceRef;

    public final String successCode = "0000";
    public final String errorCode = "6007";

    private String token;

    public BaseServicePresenter(Service service) {
        if (service == null) {
            throw new NullPointerException("context is null");
        }
        serviceRef = new WeakReference<>(service);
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
        if (serviceRef != null)
            serviceRef.clear();
        // After detaching, getContext returns null because nothing resets the reference.
        serviceRef = null;
    }

    public Context getContext() {
        return serviceRef != null ? serviceRef.get() : null;
    }
}
