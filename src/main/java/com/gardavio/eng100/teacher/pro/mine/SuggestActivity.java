/*
 * Collects a feedback text and a contact, sends both with userId and deviceId through
 * FeedbackPresenter, and leaves the screen shortly after a successful submit. Clicks on back,
 * submit and the QQ button all arrive in onClick. The presenter's replies come back through
 * showReportResult, showMessage, showError and onSuccess, and each of them only displays its text
 * with showMessage(null, ...).
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.teacher.R;

import teacher.presenter.FeedbackPresenter;
import g.s.a.e.b.d.order.ReportView;

/**
 * This is the feedback screen: the opinion and a contact are sent to the server; the QQ button opens a chat.
 */
public class SuggestActivity extends BaseActivity implements ReportView {
    public TextView titleView;
    public ConstraintLayout backLayout;
    public ConstraintLayout toolbarLayout;
    public Button qqButton;
    public EditText contentEdit;
    public EditText contactEdit;
    public Button submitButton;

    private FeedbackPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_suggest;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initPresenters() {
        presenter = new FeedbackPresenter(activity);
        // The token is set before attaching, so the presenter is tied to this screen's class name;
        // this activity then receives its callbacks as the view.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void showReportResult(String resultInfo) {
        showMessage(null, resultInfo);
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        qqButton = findViewById(R.id.btnQQ);
        contentEdit = findViewById(R.id.etSuggestContent);
        contactEdit = findViewById(R.id.etSuggestContact);
        submitButton = findViewById(R.id.btnSubmitSuggest);
        // All three clickable views use this activity as their listener, so their handling lives
        // in the switch in onClick.
        submitButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        qqButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        setupStatusBarTranslucent(true);
        titleView.setText("意见反馈");
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(String msg) {
        showMessage(null, msg);
    }

    @Override
    public void onSuccess(String result) {
        showMessage(null, result);
        // The 800 ms delay on the inherited handler keeps the success message in view before
        // onBackPressed closes the screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 800);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.btnSubmitSuggest:
                // Both fields are trimmed, so input of only spaces is sent as an empty string;
                // nothing is checked here before the presenter is called.
                presenter.submitFeedback(userId, contentEdit.getText().toString().trim(), contactEdit.getText().toString().trim(), deviceId);
                break;
            case R.id.btnQQ:
                // The chat intent is started only when the package lookup finds the app; otherwise
                // a message says it is not installed.
                if (isAppInstalled(this, "com.tencent.mobileqq")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
                    startActivity(intent);
                } else {
                    showMessage(null, "您没有安装QQ");
                }
                break;
        }
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showError(String msg) {
        showMessage(null, msg);
    }

    @Override
    public void showRetryView() {

    }

    /**
     * 判断这手机是否有某个应用
     *
     * @param context     上下文
     * @param packageName 包名（例如qq是com.tencent.mobileqq）
     * @return 是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is caught
            // and turned into false; a successful lookup returns true at once.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
