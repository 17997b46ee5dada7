/*
 * Entry page for one listening-and-speaking question, built entirely from the intent extras read
 * in initContent. The part code "1" to "4" picks which score sections are visible. Three states
 * are possible: unanswered with saved progress, which shows a continue or score button with a
 * percentage; unanswered without progress; and answered, which shows stars and score and may be
 * marked as ended when status is "2". Taps lead to a result page, to the question or upload page,
 * or to a reset confirmation dialog. Confirming the reset calls one of two presenters, and the
 * setLoading or setRecording(true) callbacks then open BranoViaQuestionActivity and finish this
 * page.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.BranoViaResultInfo;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.ScoreJsonBean;

import androidx.fragment.app.FragmentTransaction;

import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.NumberFormatter;
import app.branovia.config.BranoViaConfig;
import app.talk.presenter.OralResultPresenter;
import app.talk.presenter.AnswerPresenter;
import app.listen.talk.callback.QuestionView;
import app.listen.talk.callback.ListenControlView;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;

import java.util.List;

/**
 * 听说专项答题首页
 */
public class BranoViaFirstActivity extends BaseActivity implements QuestionView, ListenControlView {
    private ConstraintLayout toolbarLayout;
    private ConstraintLayout backLayout;
    private TextView toolbarTitle;
    private View toolbarLine;
    private LinearLayout topLayout;
    private TextView partTitleText;
    private SimpleRatingBar ratingView;
    private LinearLayout partLayout;
    private LinearLayout resultLayout;
    private TextView allScoreText;
    private TextView scoreText;
    //Part A
    private RelativeLayout partALayout;
    private TextView partAScoreText;
    private RelativeLayout partBLayout;
    private TextView partBScoreText;
    private RelativeLayout partCLayout;
    private TextView partCScoreText;
    private Button reQuestionButton;
    private TextView noAnswerText;
    private LinearLayout resetLayout;
    private Button resetButton;
    private Button comeOnButton;
    //题目title
    private String title;
    //题目类型
    private String part;
    //是否已经答题
    private String isAnswered;
    //答题结果JSON
    private String answerInfo;
    //答题时间
    private String answerDate;
    //答题星级
    private String userLevel;
    //答题分数
    private String userMark;
    //题目id
    private String qCode;
    //题目总分
    private String fullMark;
    //答题编号
    private String answerCode;
    private String workId;
    //状态，2为已结束
    private String status;
    /**
     * Set to true when the reset dialog is shown and back to false by either of the dialog
     * listener's callbacks.
     */
    private boolean dialogShowing;
    private DoubleButtonDialog backDialog;
    private OralResultPresenter presenter;
    private AnswerPresenter resultPresenter;
    /**
     * Whole-number percentage of saved progress, computed in initContent only for parts "2" and
     * "4" and otherwise left at 0; the continue button treats exactly 100 as ready to upload.
     */
    private int progress = 0;

    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        // Each field is filled from an extra of the same meaning, and any absent extra leaves its
        // field null.
        if (intent != null) {
            title = intent.getStringExtra("QTitle");
            part = intent.getStringExtra("QPart");
            qCode = intent.getStringExtra("QCode");
            userLevel = intent.getStringExtra("UserLevel");
            userMark = intent.getStringExtra("UserMark");
            isAnswered = intent.getStringExtra("IsAnswered");
            answerInfo = intent.getStringExtra("AnswerInfo");
            answerDate = intent.getStringExtra("AnswerDate");
            answerCode = intent.getStringExtra("AnswerCode");
            fullMark = intent.getStringExtra("FullMark");
            workId = intent.getStringExtra("WorkID");
            status = intent.getStringExtra("Status");
        }
        // Saved progress is stored in the branoViaTag preferences under answerProgressTag followed
        // by qCode, with a default of 0 meaning nothing has been saved.
        int currentProgress = SharedPrefsUtils.getIntPreference(BranoViaConfig.branoViaTag, BranoViaConfig.answerProgressTag.concat(qCode), 0);
        partTitleText.setText(title);
        toolbarTitle.setText("");
        toolbarLine.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Parts "1" to "3" show only their own section, part "4" shows all three, and any other
        // value leaves the layout's default visibility.
        if ("1".equals(part)) {
            partALayout.setVisibility(View.VISIBLE);
            partBLayout.setVisibility(View.GONE);
            partCLayout.setVisibility(View.GONE);
        } else if ("2".equals(part)) {
            partALayout.setVisibility(View.GONE);
            partBLayout.setVisibility(View.VISIBLE);
            partCLayout.setVisibility(View.GONE);
        } else if ("3".equals(part)) {
            partALayout.setVisibility(View.GONE);
            partBLayout.setVisibility(View.GONE);
            partCLayout.setVisibility(View.VISIBLE);
        } else if ("4".equals(part)) {
            partALayout.setVisibility(View.VISIBLE);
            partBLayout.setVisibility(View.VISIBLE);
            partCLayout.setVisibility(View.VISIBLE);
        }
        //优先判断是否已回答
        if (!Boolean.valueOf(isAnswered)) {
            //未测试
            if (currentProgress > 0) {
                noAnswerText.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                reQuestionButton.setVisibility(View.GONE);
                resetLayout.setVisibility(View.VISIBLE);
                //计算进度百分比
                if ("2".equals(part)) {
                    // Example: part "2" with 6 saved steps gives (int)(6 / 8f * 100) = 75, shown
                    // as "继续练习(75%)"; 3 steps gives 37.5, truncated to 37. For part "4", 10 saved
                    // steps gives 100. Parts "1" and "3" keep progress at 0.
                    progress = (int) (currentProgress / 8f * 100);
                } else if ("4".equals(part)) {
                    progress = (int) (currentProgress / 10f * 100);
                }
                // Only an exact 100 switches the button to the scoring text; every other value,
                // including a count above the step total, shows the continue text with the
                // percentage.
                if (progress == 100) {
                    comeOnButton.setText("继续评分");
                } else {
                    comeOnButton.setText("继续练习(" + progress + "%)");
                }
            } else {
                noAnswerText.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                reQuestionButton.setVisibility(View.VISIBLE);
                resetLayout.setVisibility(View.GONE);
//              星级
                if (!TextUtils.isEmpty(userLevel)) {
                    // Float.valueOf throws NumberFormatException on a non-numeric level, so
                    // userLevel must hold a number when it is not empty.
                    float tests = Float.valueOf(userLevel);
                    ratingView.setRating(tests);
                }
//              分数
                if (!TextUtils.isEmpty(userMark)) {
                    // userMark is overwritten with its two-decimal form, so that formatted string
                    // is the value kept from here on.
                    userMark = NumberFormatter.formatTwoDecimals(Double.valueOf(userMark));
                    scoreText.setText(userMark);
                }
            }
        } else {
            noAnswerText.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            reQuestionButton.setVisibility(View.VISIBLE);
            resetLayout.setVisibility(View.GONE);
//              星级
            if (!TextUtils.isEmpty(userLevel)) {
                float tests = Float.valueOf(userLevel);
                ratingView.setRating(tests);
            } else {
                ratingView.setRating(0f);
            }
//              分数
            if (!TextUtils.isEmpty(userMark)) {
                userMark = NumberFormatter.formatTwoDecimals(Double.valueOf(userMark));
                scoreText.setText(userMark);
            } else {
                scoreText.setText("0");
            }
            //已结束

            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                reQuestionButton.setVisibility(View.VISIBLE);
                reQuestionButton.setBackgroundColor(AppUtils.getColor(R.color.white));
                reQuestionButton.setTextColor(AppUtils.getColor(R.color.text_color_999));
                reQuestionButton.setText("已结束");
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_talk_first;
    }

    @Override
    public void initPresenters() {
        presenter = new OralResultPresenter(this);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
        resultPresenter = new AnswerPresenter(this);
        resultPresenter.setToken(getClass().getName());
        attachPresenter(resultPresenter, this);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        topLayout = findViewById(R.id.llBranoViaTop);
        partTitleText = findViewById(R.id.tvPartTitle);
        ratingView = findViewById(R.id.rattingView);
        partLayout = findViewById(R.id.llBranoViaPart);
        resultLayout = findViewById(R.id.llBranoViaResult);
        allScoreText = findViewById(R.id.tvAllScore);
        scoreText = findViewById(R.id.tvScore);
        partALayout = findViewById(R.id.rlPartA);
        partAScoreText = findViewById(R.id.tvPartAScore);
        partBLayout = findViewById(R.id.rlPartB);
        partBScoreText = findViewById(R.id.tvPartBScore);
        partCLayout = findViewById(R.id.rlPartC);
        partCScoreText = findViewById(R.id.tvPartCScore);
        reQuestionButton = findViewById(R.id.btnReQuestion);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        noAnswerText = findViewById(R.id.tvNoAnswerRecord);
        resetLayout = findViewById(R.id.llResetClickLayout);
        resetButton = findViewById(R.id.btnResetClick);
        comeOnButton = findViewById(R.id.btnComeOn);

        backLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        reQuestionButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        comeOnButton.setOnClickListener(this);
        //设置不可点击
        ratingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (v.getId() == R.id.llBranoViaResult) {
            // Opening results needs the network; answerInfo is URL-decoded before it is passed on.
            // Parts "1" to "3" go to QuestionResultActivity with IsTest "0", part "4" goes to
            // QuestionTestLastResultActivity with IsTest "1" and the answer date, and any other
            // part does nothing.
            if (!NetworkUtils.isNetworkAvailable()) {
                showMessage(null, "请检查网络！");
            } else {
                //解码
                String answerData = TextFormatUtil.urlDecode(answerInfo);
                if ("1".equals(part) || "2".equals(part) || "3".equals(part)) {
                    Intent intent = new Intent(this, QuestionResultActivity.class);
                    intent.putExtra("QPart", part);
                    intent.putExtra("QCode", qCode);
                    intent.putExtra("UserLevel", userLevel);
                    intent.putExtra("FullScore", fullMark);
                    intent.putExtra("QTitle", title);
                    intent.putExtra("AnswerCode", answerCode);
                    intent.putExtra("AnswerInfo", answerData);
                    intent.putExtra("IsTest", "0");
                    intent.putExtra("WorkID", workId);
                    startActivity(intent);
                } else if ("4".equals(part)) {
                    Intent intent = new Intent(this, QuestionTestLastResultActivity.class);
                    intent.putExtra("QPart", part);
                    intent.putExtra("QCode", qCode);
                    intent.putExtra("FullScore", fullMark);
                    intent.putExtra("UserLevel", userLevel);
                    intent.putExtra("QTitle", title);
                    intent.putExtra("AnswerDate", answerDate);
                    intent.putExtra("AnswerCode", answerCode);
                    intent.putExtra("AnswerInfo", answerData);
                    intent.putExtra("IsTest", "1");
                    intent.putExtra("WorkID", workId);
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.btnReQuestion) {
            // The retry and reset buttons share the same order of checks: the ended status first,
            // then the network, and only then the confirmation dialog.
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                showMessage(null, "已结束！");
            } else {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showMessage(null, "请检查网络！");
                } else {
                    //重新答题
                    showRetryDialog();
                }
            }

        } else if (v.getId() == R.id.btnResetClick) {
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                showMessage(null, "已结束！");
            } else {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showMessage(null, "请检查网络！");
                } else {
                    //重置进度
                    showRetryDialog();
                }
            }
        } else if (v.getId() == R.id.btnComeOn) {
            //来吧刷题'
            if (!NetworkUtils.isNetworkAvailable()) {
                showMessage(null, "请检查网络！");
            } else {
                // At exactly 100 percent the upload page opens, otherwise the question page; in
                // both cases finish() removes this page from the back stack.
                if (progress == 100) {
                    //调整到上传
                    Intent intent = new Intent(activity, QuestionPagerUploadActivity.class);
                    intent.putExtra("QCode", qCode);
                    intent.putExtra("QPart", part);
                    intent.putExtra("QTitle", title);
                    intent.putExtra("FullScore", fullMark);
                    intent.putExtra("WorkID", workId);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, BranoViaQuestionActivity.class);
                    intent.putExtra("QTitle", title);
                    intent.putExtra("QPart", part);
                    intent.putExtra("QCode", qCode);
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("FullMark", fullMark);
                    startActivity(intent);
                    finish();
                }

            }
        }

    }

    private void showRetryDialog() {
        dialogShowing = true;
        // commitAllowingStateLoss lets the dialog be added even after the activity's state has
        // been saved, where a plain commit would throw.
        FragmentTransaction backTransaction = getSupportFragmentManager().beginTransaction();
        backDialog = new DoubleButtonDialog();
        Bundle backBundle = new Bundle();
        backBundle.putString("Title", "重新答题");
        backBundle.putString("Content", "重新答题将重置答题记录\n是否继续？");
        backBundle.putString("ActionLeft", "取消");
        backBundle.putString("ActionRight", "确定");
        backBundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(backBundle);
        backTransaction.add(backDialog, "backwindowdialog");
        //设置Fragment切换动画
        backTransaction.setTransition(4097);
        backTransaction.commitAllowingStateLoss();
        // onStart only clears the flag; onStop starts the reset, and the presenter's response then
        // arrives through setLoading or setRecording.
        backDialog.setOnActionEventListener(new Lifecycle2() {

            @Override
            public void onStart() {
                dialogShowing = false;
            }

            @Override
            public void onStop() {
                dialogShowing = false;
                //重新答题
                if (TextUtils.isEmpty(workId)) {
                    presenter.uploadAndExtract(qCode, part, userId, deviceId);
                } else {
                    resultPresenter.submitAnswer(workId, userId, deviceId);
                }
            }
        });
    }

    /**
     * This callback and the other empty QuestionView and ListenControlView callbacks below take no
     * action on this page.
     */
    @Override
    public void showQuestion(QuestionInfo questionInfo) {

    }

    @Override
    public void showRecordInfo(String recordData, String playFlag, String partData, String questionCode) {
    }

    @Override
    public void showPlayUrl(String url) {

    }

    @Override
    public void setLoading(boolean reload) {
        // The reload flag is not read: any call opens the question page with the same extras the
        // continue button sends, then finishes this page.
        Intent intent = new Intent(this, BranoViaQuestionActivity.class);
        intent.putExtra("WorkID", workId);
        intent.putExtra("QTitle", title);
        intent.putExtra("QPart", part);
        intent.putExtra("QCode", qCode);
        intent.putExtra("WorkID", workId);
        intent.putExtra("FullMark", fullMark);
        startActivity(intent);
        finish();
    }

    @Override
    public void showScore(ScoreJsonBean scoreJsonBean, String fullScore) {

    }

    @Override
    public void showPrompt(String prompt) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showTalkResult(BranoViaResultInfo scoreBean) {

    }

    @Override
    public void setRecording(boolean show) {
        // Only true navigates; setRecording(false) leaves the page as it is.
        if (show) {
            Intent intent = new Intent(this, BranoViaQuestionActivity.class);
            intent.putExtra("WorkID", workId);
            intent.putExtra("QTitle", title);
            intent.putExtra("QPart", part);
            intent.putExtra("QCode", qCode);
            intent.putExtra("WorkID", workId);
            intent.putExtra("FullMark", fullMark);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showList(List<QuestionInfo.PartInfo> partInfo) {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showListError(String message) {

    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {

    }
}
