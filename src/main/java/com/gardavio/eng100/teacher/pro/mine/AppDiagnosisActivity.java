/*
 * Shows the app diagnosis screen from activity_app_diagnosis and sends taps on its back row and
 * diagnosis button to the activity's click handler. onClick first passes each tap to the base
 * class, then closes the screen when the back row was tapped; no other view id has a branch of its
 * own.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.teacher.R;

public class AppDiagnosisActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView contentText;
    private ConstraintLayout backLayout;
    private RoundTextView diagnosisButton;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // As on the About screen, the status bar follows the toolbar and takes the daylight window
        // background colour.
        statusBarConfig.titleBar(R.id.toolbar)
                .statusBarColor(R.color.windowBackground_daylight)
                .init();
    }

    @Override
    public void initConfig() {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.cons_toolbar_Back);
        contentText = findViewById(R.id.tvAppDiagnosisContent);
        diagnosisButton = findViewById(R.id.actionAppDiagnosis);
        progressBar = findViewById(R.id.diagnosisProgressBar);

        diagnosisButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {

    }

    @Override
    public void initPresenters() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_diagnosis;
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
}
