/*
 * An empty screen that only gives BaseActivity the activity_download layout; every lifecycle hook
 * it overrides has an empty body.
 */
package com.gardavio.eng100.teacher.pro.mine;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.teacher.R;

public class DownloadActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initContent() {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void onUserInfoLoaded() {

    }
}
