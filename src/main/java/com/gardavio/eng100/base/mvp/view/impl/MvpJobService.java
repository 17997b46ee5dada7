/*
 * JobService base that holds one presenter for the service lifetime and requires API 21. onCreate
 * builds it through createPresenter and attaches the service as the view when it is not null.
 * onDestroy detaches it and clears the field, after which getPresenter returns null.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.mvp.presenter.base.AbstractPresenter;
import app.mvp.view.View2;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public abstract class MvpJobService<P extends AbstractPresenter> extends JobService implements View2 {

    private P presenter;

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = createPresenter();
        if (presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null){
            presenter.detachView();
            presenter = null;
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public abstract P createPresenter();
}
