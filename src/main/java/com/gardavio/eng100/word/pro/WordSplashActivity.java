/*
 * Shows a sync screen that starts downloading the user's data through DownloadPresenter once user
 * info is ready, reporting progress on a 0–100 bar and a status label. Each message reported
 * through showMessage reveals a retry button that restarts the same download. On completion, it
 * waits one second, writes false to the WORD_DATA_SYNC preference, opens WordMainActivity with a
 * fade and finishes. onDestroy cancels that pending step.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;

import app.config.PrefKeys;
import app.util.SharedPrefsUtils;
import app.util.ToastUtil;
import app.download.service.DownloadPresenter;
import app.word.ui.view.PlanView;

public class WordSplashActivity extends BaseActivity implements PlanView {
    private TextView statusView;
    private TextView toolbarTitle;
    private DownloadPresenter syncPresenter;
    private RoundTextView syncButton;
    private ProgressBar progressBar;
    private ConstraintLayout toolbarLayout;
    private ConstraintLayout backLayout;
    /**
     * A no-argument Handler uses the looper of the thread that creates the activity; it carries
     * the delayed hand-off to the main screen so that onDestroy can cancel it.
     */
    private final Handler finishHandler = new Handler();

    @Override
    public void initPresenters() {
        syncPresenter = new DownloadPresenter(activity);
        attachPresenter(syncPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_splash;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onDownloadStart(String fileName, String tipMsg, int progress) {
        String loadingText = "下载：" + fileName + ",进度：" + progress + "%";
        // progress is read as a percentage against setMax(100); the label shows the presenter's
        // tip text rather than the file name.
        progressBar.setProgress(progress);
        statusView.setText(tipMsg);
    }

    @Override
    public void onUserInfoReady() {
        statusView.setText("数据同步加载中...");
        syncPresenter.download(userId, deviceId);
    }

    @Override
    public void initContent() {
        //数据同步
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        statusView = (TextView) findViewById(R.id.tvAsyncData);
        syncButton = (RoundTextView) findViewById(R.id.btnSync);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgress);
        statusBarConfig.titleBar(toolbarLayout).init();
        // The back row is hidden, so it cannot be used to leave the screen while syncing.
        backLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(this);
        progressBar.setMax(100);
        toolbarTitle.setText("同步数据");
        syncButton.setVisibility(View.GONE);
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setText("数据同步加载中...");
                // Hides the retry button before restarting; only showMessage shows it again.
                syncButton.setVisibility(View.GONE);
                syncPresenter.download(userId, deviceId);
            }
        });
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void showMessage(String error) {
        // A reported message is treated as a stopping point: it is toasted, kept in the status
        // label and the retry button appears.
        ToastUtil.showSingleToast(error);
        statusView.setText(error);
        syncButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUrlListLoaded() {

    }

    @Override
    public void onDownloadFinish() {
        progressBar.setProgress(100);
        statusView.setText("同步完成");
        finishHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Writes false to WORD_DATA_SYNC in the ENG100_CACHE_DIR preferences before
                // opening the main screen.
                SharedPrefsUtils.putBooleanPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.WORD_DATA_SYNC, false);
                Intent intent = new Intent(WordSplashActivity.this, WordMainActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }, 1000);
    }

    @Override
    public void onDownloadError() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
    @Override
    public void onDestroy() {
        // Removing all callbacks drops the delayed launch if the activity is destroyed within that
        // second.
        finishHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
