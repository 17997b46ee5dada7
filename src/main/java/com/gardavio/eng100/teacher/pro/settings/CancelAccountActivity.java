/*
 * Shows a static account-cancellation screen whose only interaction is the toolbar back button,
 * which closes it; the empty overrides leave presenters, config and user-info callbacks unused.
 * initContent writes into titleView, so initViews must run before it.
 */
package com.gardavio.eng100.teacher.pro.settings;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.teacher.R;

/**
 * SettingsActivity.showSuccess navigates to this route after storing the cancellation flag.
 */
@Route(path = "/main/cancelaccount")
public class CancelAccountActivity extends BaseActivity {

    private TextView titleView;
    private ConstraintLayout backLayout;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar)
                .statusBarColor(R.color.windowBackground_daylight)
                .init();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        // Routes back-button taps to onClick below, where the view id selects the action.
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        titleView.setText("注销");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            this.onBackPressed();
        }
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initPresenters() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancel_account;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }


    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }
}
