/*
 * Dialog base class, built on AppCompatDialog, that acts as the View2 for one presenter made by
 * createPresenter. The presenter is created and attached in onCreate, then detached and dropped in
 * onDetachedFromWindow. onAttachedToWindow rebuilds it when the window comes back without a new
 * onCreate. A null from createPresenter simply leaves the dialog without a presenter.
 */
package app.ui.base.mvp;

import android.content.Context;
import android.os.Bundle;

import app.mvp.presenter.base.AbstractPresenter;
import app.mvp.view.View2;

public abstract class PresenterActivity<P extends AbstractPresenter> extends androidx.appcompat.app.AppCompatDialog implements View2 {

    private P presenter;

    public PresenterActivity(Context themeResId) {
        super(themeResId);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A Dialog runs onCreate only once, so after a detach this is what restores a presenter;
        // the null check stops a second one being made when attach directly follows onCreate.
        if (presenter == null) {
            presenter = createPresenter();
            if (presenter != null) {
                presenter.attachView(this);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
    }

    public abstract P createPresenter();
}
