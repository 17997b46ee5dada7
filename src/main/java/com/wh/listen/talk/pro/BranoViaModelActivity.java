/*
 * Template page of the listening-speaking module that only supplies the activity_listen_talk_model
 * layout; every other base-activity hook here has an empty body, so no views, presenters or data
 * are set up.
 */
package com.wh.listen.talk.pro;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.listen.talk.R;

//听说专项-模板页
public class BranoViaModelActivity extends BaseActivity {
    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_talk_model;
    }

    @Override
    public void initContent() {

    }

    @Override
    public void initPresenters() {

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
}
