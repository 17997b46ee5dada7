/*
 * Started-service base that holds one presenter. onCreate builds it with createPresenter and
 * attaches the service as its view when it is not null, and onDestroy detaches and clears it.
 * onBind returns null, so a client that binds gets no binder, and onStartCommand returns the
 * default Service result.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.mvp.presenter.base.AbstractPresenter;
import app.mvp.view.View2;

public abstract class MvpService<P extends AbstractPresenter> extends Service implements View2 {

    private P presenter;

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = createPresenter();
        if (presenter != null)
            presenter.attachView(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null){
            presenter.detachView();
            presenter = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public P getPresenter() {
        return presenter;
    }

    public abstract P createPresenter();
}
