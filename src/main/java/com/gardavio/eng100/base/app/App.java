/*
 * Application subclass that keeps a static instance and a main-looper Handler and installs
 * MultiDex before anything else. onCreate runs device and app initialisation directly and posts
 * push setup to run after onCreate returns.
 */
package com.gardavio.eng100.base.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;

import app.config3.AppInitializer;
import app.push.PushInit;
import app.util.DeviceInfo;

public class App extends Application {
	public static Handler mainHandler;
	public static String pushAction = "eng100-teacher-register-push-action";
	public static boolean isDebug = false;
	/** Read by SplashActivity: true skips the start-up security check (AppSecurity). */
	public static boolean skipSecurityCheck = false;
	/**
	 * Set in onCreate; getInstance and getMainHandler return null before then.
	 */
	private static App instance;
	private String gardavioChannel = "push_gardavio";
	private String umengChannel = "umeng_push";

	public static App getInstance() {
		return instance;
	}

	public static Handler getMainHandler() {
		return mainHandler;
	}

	public static Thread getMainThread() {
		// 主线程
		// Looper.getMainLooper() 主线程的Looper对象
		return Looper.getMainLooper().getThread();
	}

	public static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run in attachBaseContext, before onCreate, so that classes in secondary dex files
		// can be loaded.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());

		//初始化推送服务
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				PushInit.init(App.this);
			}
		});

		DeviceInfo.disableHiddenApiWarning();
		AppInitializer.init(this);

	}

}
