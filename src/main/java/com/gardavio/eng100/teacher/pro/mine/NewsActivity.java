/*
 * Shows a messages screen with a titled toolbar and a visible back button. No presenter is
 * attached and nothing is loaded. Once user info is ready, the NetWorkLayout is set to the
 * empty-data state, the only content state this class sets.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.teacher.R;

/**
 * @description 类描述：消息
 */

public class NewsActivity extends BaseActivity {
    public TextView toolbarTitle;
    public ConstraintLayout backButtonLayout;
    public ConstraintLayout toolbarLayout;
    public NetWorkLayout netWorkLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_news;
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void onUserInfoReady() {
        // No messages are fetched, so the empty-data view is what the user sees.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        setupStatusBarTranslucent(true);
        toolbarTitle.setText("消息");
        backButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first, then the back button closes the screen.
        super.onClick(v);
        if(v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
}
