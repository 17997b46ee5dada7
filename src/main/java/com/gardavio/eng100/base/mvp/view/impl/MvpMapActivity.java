/*
 * Activity base that keeps several presenters, each paired with the view it was attached to.
 * onCreate makes the map, sets activity to this and then calls initPresenters, where subclasses
 * call attachPresenter. onDestroy detaches every presenter in attach order and drops the map.
 */
package com.gardavio.eng100.base.mvp.view.impl;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.mvp.presenter.Presenter;
import app.mvp.view.View2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class MvpMapActivity extends AppCompatActivity {

    private Map<Presenter, View2> presenterMap;

    public AppCompatActivity activity;
    public abstract void initPresenters();
    /**
     * Ignored entirely, attachView included, before onCreate and after onDestroy, because the map
     * is null then.
     */
    public void attachPresenter(Presenter presenter, View2 view2){
        if (presenterMap != null){
            presenter.attachView(view2);
            presenterMap.put(presenter, view2);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterMap = new LinkedHashMap<>();
        activity = this;
        initPresenters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenterMap != null){
            Set<Presenter> keys = presenterMap.keySet();
            for (Presenter key : keys){
                key.detachView();
            }
        }
        presenterMap = null;

    }
}
