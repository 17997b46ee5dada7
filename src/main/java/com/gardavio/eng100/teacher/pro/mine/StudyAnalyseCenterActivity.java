/*
 * Hosts two analysis tabs for one sample, "by student" and "by question", backed by
 * StudyAnalyseFragment and SampleAnalyseFragment. Both fragments receive the same argument bundle
 * built from the intent extras. An EventBus subscriber running on the main thread stacks a
 * QuestionCardDetailFragment over rlContainer for each EventActionShowQuestionCardView it
 * receives. onBackPressed pops that stack before finishing.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gardavio.eng100.base.bean.eventbus.EventActionShowQuestionCardView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.teacher.R;

import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;

import app.ui.dialog.AppFragment;
import app.mine.SampleAnalyseFragment;
import app.mine.QuestionCardDetailFragment;
import app.mine.StudyAnalyseFragment;
import app.study.sample.ui.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyAnalyseCenterActivity extends BaseActivity {

    public TextView titleView;
    public ConstraintLayout backLayout;
    public ConstraintLayout toolbarLayout;

    private String questionCode;
    private String classCode;
    private String rightRate;
    private String sampleTitle;
    private String answerType;

    private List<AppFragment> fragments = new ArrayList<>();

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_analyse_center;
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
    public void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        backLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            questionCode = intent.getStringExtra("QuestionCode");
            classCode = intent.getStringExtra("ClassCode");
            // The value is read under "RightRite" and forwarded as "RightRate". Each key has to
            // stay in step with the code on its own side.
            rightRate = intent.getStringExtra("RightRite");
            sampleTitle = intent.getStringExtra("SampleTitle");
            answerType = intent.getStringExtra("AnswerType");
        }
        initStatusBar();
        // Clearing first means the list holds exactly the two fragments added below.
        fragments.clear();
        AppFragment sampleAnalyseFragment = new SampleAnalyseFragment();
        AppFragment studyAnalyseFragment = new StudyAnalyseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("QuestionCode", questionCode);
        bundle.putString("ClassCode", classCode);
        bundle.putString("RightRate", rightRate);
        bundle.putString("SampleTitle", sampleTitle);
        bundle.putString("AnswerType", answerType);
        sampleAnalyseFragment.setArguments(bundle);
        // Both fragments share one Bundle instance with identical arguments.
        studyAnalyseFragment.setArguments(bundle);
        // Page order is study analysis first and sample analysis second, which the tab titles set
        // at the end of this method follow.
        fragments.add(studyAnalyseFragment);
        fragments.add(sampleAnalyseFragment);
        // With a limit of 2, both pages are kept alive when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        // setupWithViewPager removes existing tabs and recreates them from the pager adapter. That
        // is why the titles are set only after this call, since earlier ones would be discarded.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("按学生分析");
        tabLayout.getTabAt(1).setText("按题目分析");
    }

    private void initStatusBar() {
        statusBarConfig = ImmersionBar.with(this);
        // titleBar pads the toolbar so it sits below the translucent status bar, with dark
        // status-bar text.
        statusBarConfig.titleBar(toolbarLayout)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor)
                .navigationBarColor(R.color.navigationBarColor)
                .init();
        // The title comes from the "SampleTitle" extra, so it is empty when that extra is missing.
        titleView.setText(sampleTitle);
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // statusCallback can consume back first. Otherwise a stacked detail fragment is popped,
        // and the activity finishes only when the stack is empty.
        if (statusCallback == null || !statusCallback.isBackHandled()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * 发射Fragment.
     *
     * @param mEventActionShowQuestionCardView 查看答题卡EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showQuestionCardView(EventActionShowQuestionCardView mEventActionShowQuestionCardView) {
        // Each event adds a new detail fragment on top of rlContainer and records it on the back
        // stack, so back removes it again. The answers and student name come from the event, while
        // the title and answer type come from this activity's extras.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment questionCardDetailFragment = new QuestionCardDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("RightAnswer", mEventActionShowQuestionCardView.rightAnswer);
        bundle.putString("UserAnswer", mEventActionShowQuestionCardView.userAnswer);
        bundle.putString("StudentName", mEventActionShowQuestionCardView.realName);
        bundle.putString("SampleTitle", sampleTitle);
        bundle.putString("AnswerType", answerType);
        questionCardDetailFragment.setArguments(bundle);
        transaction.add(R.id.rlContainer, questionCardDetailFragment, "questionCardDetailFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
