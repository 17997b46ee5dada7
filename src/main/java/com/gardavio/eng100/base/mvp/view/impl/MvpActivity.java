/*
 * Activity base that owns one presenter for its lifetime. createPresenter runs after
 * super.onCreate, and the result, if not null, is attached with this activity as its view.
 * onDestroy detaches and drops it, so getPresenter returns null before onCreate and after
 * onDestroy.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.mvp.presenter.base.AbstractPresenter;
import app.mvp.view.View2;

public abstract class MvpActivity<P extends AbstractPresenter> extends AppCompatActivity implements View2{

    private P presenter;

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    public abstract P createPresenter();
}
