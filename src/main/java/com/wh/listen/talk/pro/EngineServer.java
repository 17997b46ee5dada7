/*
 * Scores a test's parts in the background, one part per start command: each start stores the
 * intent's ids in fields and asks the presenter to load and score that part. Results arrive in
 * showResult, which keeps one PartBean per result and uploads the set when the third arrives.
 * Because the ids live in fields, each result is tagged with the part of the latest start. showTip
 * and showError broadcast a success or failure text and stop the service.
 */
package com.wh.listen.talk.pro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.wh.listen.talk.bean.PartBean;

import app.listen.talk.callback.TalkView;
import app.talk.presenter.EngineServerPresenter;

/**
 * Background scoring of a mock test (part "4"): each start scores one part ("Part" 1 to 3) with
 * EngineServerPresenter; once the three are scored, their sum is uploaded as the answer. The outcome
 * is broadcast with the ACTION_* actions.
 */
public class EngineServer extends Service implements TalkView {
    public static final String ACTION_LOAD_SUCCESS = "com.wh.listen.talk.engine.LOAD_SUCCESS";
    public static final String ACTION_LOAD_FAILURE = "com.wh.listen.talk.engine.LOAD_FAILURE";
    public static final String ACTION_REVIEW_SUCCESS = "com.wh.listen.talk.engine.REVIEW_SUCCESS";
    public static final String ACTION_REVIEW_FAILURE = "com.wh.listen.talk.engine.REVIEW_FAILURE";

    private EngineServerPresenter presenter;
    /**
     * Collected across start commands; a start with Part "1" clears it and begins a new set.
     */
    private final List<PartBean> beans = new ArrayList<>();
    private String userId;
    private String qPart;
    private String part;
    private String qCode;
    private String answerId;

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = new EngineServerPresenter(this);
        presenter.attachView(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            userId = intent.getStringExtra("UserID");
            qPart = intent.getStringExtra("QPart");
            part = intent.getStringExtra("Part");
            qCode = intent.getStringExtra("QCode");
            answerId = intent.getStringExtra("AnswerID");
            if ("1".equals(part)) {
                beans.clear();
            }
            presenter.loadPartInfos(userId, qPart, part, qCode, answerId);
        }
        // Not sticky: if the process is killed, the service is not restarted with a null intent,
        // so an interrupted set is not resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void showStepText(int taskType, String text) {
    }

    @Override
    public void showResult(String title, Map<String, String> texts) {
        PartBean bean = new PartBean();
        bean.setPart(part);
        bean.setQPart(qPart);
        bean.setJson(title);
        bean.setFileMap(texts);
        beans.add(bean);
        // Only the third result uploads: with parts 1, 2 and 3, the third call passes all three
        // beans, and a fourth result finds size 4 and does not upload again.
        if (beans.size() == 3) {
            presenter.uploadScores(userId, qCode, beans, answerId);
        }
        // Sent for every result, the third included.
        sendBroadcast(new Intent(ACTION_REVIEW_SUCCESS).putExtra("Result", title));
    }

    @Override
    public void showError(String errorText) {
        sendBroadcast(new Intent(ACTION_LOAD_FAILURE).putExtra("Message", errorText));
        stopSelf();
    }

    @Override
    public void showTip(String tipText) {
        sendBroadcast(new Intent(ACTION_LOAD_SUCCESS).putExtra("Result", tipText));
        stopSelf();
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
