/*
 * Abstract Service base. onCreate builds the presenter-to-view map, then calls initView and
 * initData in that order, so subclasses can register callbacks inside those hooks. onStartCommand
 * hands each intent to handleIntent, and onDestroy detaches every registered presenter.
 */
package com.gardavio.eng100.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.mvp.presenter.Presenter;
import app.mvp.view.View2;

import java.util.LinkedHashMap;
import java.util.Map;

// 服务的基类
public abstract class BaseService extends Service {
	public Service service;
	/**
	 * Keeps insertion order, so presenters are detached in the order they were registered. It is
	 * null after onDestroy, which makes registerCallback do nothing.
	 */
	private Map<Presenter, View2> callbacks;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		callbacks = new LinkedHashMap<>();
		service = this;
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (callbacks != null) {
			for (Presenter presenter : callbacks.keySet()) {
				presenter.detachView();
			}
		}
		callbacks = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// Asks the system to restart the service and redeliver the last intent if the process is
		// killed.
		return Service.START_REDELIVER_INTENT;
	}

	public void registerCallback(Presenter presenter, View2 callback) {
		if (callbacks != null) {
			presenter.attachView(callback);
			callbacks.put(presenter, callback);
		}
	}

	abstract public void initData();

	abstract public void initView();

	abstract public void handleIntent(Intent intent);
}
