package com.wh.listen.talk.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;

import app.listen.talk.callback.TalkView;
import app.talk.presenter.EngineServerPresenter;

/**
 * Background scoring of a mock test (part "4"): EngineServerPresenter builds the engine rules of
 * every part, scores them and uploads the answer; the outcome is broadcast with the ACTION_* actions.
 */
public class EngineServer extends Service implements TalkView {
    public static final String ACTION_LOAD_SUCCESS = "com.wh.listen.talk.engine.LOAD_SUCCESS";
    public static final String ACTION_LOAD_FAILURE = "com.wh.listen.talk.engine.LOAD_FAILURE";
    public static final String ACTION_REVIEW_SUCCESS = "com.wh.listen.talk.engine.REVIEW_SUCCESS";
    public static final String ACTION_REVIEW_FAILURE = "com.wh.listen.talk.engine.REVIEW_FAILURE";

    private EngineServerPresenter presenter;

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = new EngineServerPresenter(this);
        presenter.attachView(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            presenter.loadPartInfos(intent.getStringExtra("UserID"), intent.getStringExtra("QPart"),
                    intent.getStringExtra("Part"), intent.getStringExtra("QCode"), intent.getStringExtra("AnswerID"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void showStepText(int taskType, String text) {
    }

    @Override
    public void showResult(String title, Map<String, String> texts) {
        sendBroadcast(new Intent(ACTION_REVIEW_SUCCESS).putExtra("Result", title));
    }

    @Override
    public void showError(String errorText) {
        sendBroadcast(new Intent(ACTION_LOAD_FAILURE).putExtra("Message", errorText));
    }

    @Override
    public void showTip(String tipText) {
        sendBroadcast(new Intent(ACTION_LOAD_SUCCESS).putExtra("Result", tipText));
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
