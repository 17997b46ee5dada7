/*
 * Screen titled for applying to become a teacher, with a toolbar whose back area acts like the
 * system back key. BaseActivity.onCreate calls initViews before initContent, so the title view is
 * found before its text is set.
 */
package com.gardavio.eng100.base.ui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.R;

public class CertificationPromptActivity extends BaseActivity {
private ConstraintLayout toolbarBackLayout;
private TextView toolbarTitleView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_certification_prompt;
	}

	@Override
	public void setupStatusBar() {
		super.setupStatusBar();
		// Adds the toolbar as the title bar on the configuration the superclass already built and
		// applied, then applies it once more.
		statusBarConfig
				.titleBar(R.id.toolbar)
				.init();
	}

	@Override
	public boolean isStatusBarEnabled() {
		return true;
	}

	@Override
	public void initViews() {
		toolbarBackLayout=findViewById(R.id.cons_toolbar_Back);
		toolbarTitleView=findViewById(R.id.toolbarTitle);
		
		toolbarBackLayout.setOnClickListener(this);
	}

	@Override
	public void initContent() {
		String title="申请成为教师";
		toolbarTitleView.setText(title);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.cons_toolbar_Back) {
			onBackPressed();
		}
	}

	@Override
	public void onUserInfoLoaded() {

	}

	@Override
	public void onUserInfoReady() {

	}

	@Override
	public void initConfig() {

	}

	@Override
	public void initPresenters() {

	}
}
