/*
 * Shows the About screen. It binds the toolbar and the menu rows, makes the activity the click
 * listener of each row, and sets the title to "About us" in initContent. onClick routes each row
 * either to another page inside the app or to LoadWebActivity. LoadWebActivity receives the
 * agreement URL in the "url" extra and the page heading in the "title" extra.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.teacher.R;

import app.config.ApiUrls;

public class AboutActivity extends BaseActivity {
    public ConstraintLayout toolbarLayout;
    public ConstraintLayout backLayout;
    public TextView titleView;

    private RelativeLayout rootLayout;
    private ImageView logoImage;
    private LinearLayout companyIntroLayout;
    private LinearLayout weixinLayout;
    private LinearLayout userPolicyLayout;
    private LinearLayout privacyPolicyLayout;
    private LinearLayout extraLayout;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // The status bar follows the toolbar view and takes the daylight window background colour.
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
        toolbarLayout = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);

        rootLayout = findViewById(R.id.rlRootView);
        logoImage = findViewById(R.id.imageLogo);
        companyIntroLayout = findViewById(R.id.llCompanyIntroduce);
        weixinLayout = findViewById(R.id.llWeiXinPublic);
        userPolicyLayout = findViewById(R.id.llUserPolicy);
        privacyPolicyLayout = findViewById(R.id.llPrivacyPolicy);

        // The activity listens to all five rows, so every tap ends in onClick below, which tells
        // the rows apart only by view id.
        backLayout.setOnClickListener(this);
        companyIntroLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        userPolicyLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        titleView.setText("关于我们");
        // The back row is made visible here, because the toolbar layout does not show it by
        // itself.
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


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
        int id = v.getId();
        // The back row goes through onBackPressed, so any back handling in the base class also
        // runs for it.
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llCompanyIntroduce) {
            startPage(IntroductionActivity.class, true);
        } else if (id == R.id.llWeiXinPublic) {
            startPage(PublicCommunityActivity.class, true);
        } else if (id == R.id.llUserPolicy) {
            // Both agreement pages use one server path and differ only in the id query value: 1
            // opens the terms of service and 2 the privacy policy. ApiUrls puts the base URL in
            // front of the path.
            String htmlUrl = ApiUrls.withBaseUrl("/AgreeMent/Index/?id=1");
            Intent htmlIntent = new Intent(activity, LoadWebActivity.class);
            htmlIntent.putExtra("url", htmlUrl);
            htmlIntent.putExtra("title", "使用服务协议");
            startActivity(htmlIntent);
        } else if (id == R.id.llPrivacyPolicy) {
            String htmlUrl = ApiUrls.withBaseUrl("/AgreeMent/Index/?id=2");
            Intent htmlIntent = new Intent(activity, LoadWebActivity.class);
            htmlIntent.putExtra("url", htmlUrl);
            htmlIntent.putExtra("title", "隐私政策");
            startActivity(htmlIntent);
        }

    }
}
