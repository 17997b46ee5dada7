/*
 * Provides a screen with one text field for writing a message, which the send button passes to
 * GameMessagePresenter. The base activity calls initPresenters, initViews and initContent.
 * initContent reads the activity code from the launching intent, and submitMessage later sends it
 * together with the inherited userId and deviceId. The keyboard is raised 600 ms after
 * initContent. Most GameView callbacks are empty here. Loading and messages map to the base
 * activity's helpers, and a warning closes the screen one second later.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;

import app.util.KeyboardUtils;
import app.game.listener.GameView;
import app.game.presenter.GameMessagePresenter;

public class EditMessageActivity extends BaseActivity implements GameView {
    private String activityCode;
    private GameMessagePresenter presenter;
    public RelativeLayout toolbar;
    public LinearLayout backContainer;
    public LinearLayout sendContainer;
    public TextView titleText;
    private EditText messageEdit;

    @Override
    public void initPresenters() {
        // The field keeps the presenter so submitMessage can reach it after setup.
        attachPresenter(presenter = new GameMessagePresenter(this), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_message;
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.rlToolbar);
        backContainer = findViewById(R.id.llContainerBack);
        sendContainer = findViewById(R.id.llSend);
        titleText = findViewById(R.id.toolbarTitle);
        messageEdit = findViewById(R.id.editMessage);
        backContainer.setOnClickListener(this);
        sendContainer.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            // This stays null if the intent has no "ActivityCode" extra, and it is passed to the
            // presenter unchanged.
            activityCode = intent.getStringExtra("ActivityCode");
        }
        statusBarConfig.titleBar(toolbar).init();
        titleText.setText("说点什么");
        // The Runnable runs on the handler 600 ms later, after initContent has returned, and
        // requests the soft keyboard for the message field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(activity, messageEdit);
            }
        }, 600);
    }

    @Override
    public void showMessage(GameMessage data) {

    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showToast(String message) {
        // This calls the base two-argument showMessage, not the empty one-argument GameView
        // callback above.
        showMessage(null, message);
    }

    @Override
    public void showWarning(String message) {
        showMessage(null, message);
        // The warning stays visible for 1000 ms before the screen is left through onBackPressed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 1000);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The view id tells apart the back and send containers, which both use this activity as
        // their listener.
        if (id == R.id.llContainerBack) {
            KeyboardUtils.showKeyboard(activity, messageEdit);
            onBackPressed();
        } else if (id == R.id.llSend) {
            submitMessage();
        }
    }

    private void submitMessage() {
        // The text is sent as typed, with no trimming or empty check here.
        presenter.submitMessage(userId, activityCode, messageEdit.getText().toString(), deviceId);
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showRank(GameRank record) {

    }

    @Override
    public void showMessageDetail(GameMessage data) {

    }
}
