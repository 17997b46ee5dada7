/*
 * Shows the stored result of a three-part oral test and opens a result screen for each part. The
 * intent supplies the codes, title, date and either the answer JSON or an answer code. Once user
 * info is ready, the JSON is parsed at once or first fetched through AnswerPresenter. In test
 * mode, showScore, the callback that takes the parsed ScoreJsonBean, then fills the total, star
 * rating, date and part scores. Part taps open QuestionResultActivity, and the re-practice button
 * opens a confirmation dialog whose callback asks OralResultPresenter to upload and extract.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.BranoViaResultInfo;
import com.wh.listen.talk.bean.OralAnswerInfoBean;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.RefreshEvent;
import com.wh.listen.talk.bean.ScoreJsonBean;

import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.JsonUtils;
import app.util.NumberFormatter;
import app.util.SharedPrefsUtils;
import app.branovia.config.BranoViaConfig;
import app.talk.presenter.AnswerPresenter;
import app.talk.presenter.OralResultPresenter;
import app.listen.talk.callback.ListenControlView;
import app.listen.talk.callback.QuestionView;

import androidx.fragment.app.FragmentTransaction;

import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the view for both presenters and as the click listener for every tappable view, with
 * onClick dispatching by view id.
 */
public class QuestionTestLastResultActivity extends BaseActivity implements QuestionView, ListenControlView {

    private OralResultPresenter resultPresenter;
    private AnswerPresenter answerPresenter;
    private ConstraintLayout toolbarLayout;
    private ConstraintLayout backLayout;
    private ImageView backImage;
    private TextView titleView;
    private View toolbarLine;
    private TextView partAScoreView;
    private TextView partBScoreView;
    private TextView partCScoreView;
    private TextView allScoreView;
    private Button rePracticeButton;
    private RelativeLayout partARelativeLayout;
    private RelativeLayout partBRelativeLayout;
    private RelativeLayout partCRelativeLayout;
    private SimpleRatingBar ratingBar;
    private TextView dateView;
    /**
     * Created anew on each re-practice tap and added by tag, so no earlier instance is reused.
     */
    private DoubleButtonDialog confirmDialog;
    /**
     * Set only in showScore; test-mode part taps read it, so they depend on a score having arrived
     * first.
     */
    private OralAnswerInfoBean oralAnswer;
    /**
     * Compared with "1" to choose test mode; any other value, null included, leaves the score
     * views unfilled and sends the whole answer JSON to each part screen.
     */
    private String isTest;
    private String answerCode;
    private String qCode;
    private String qPart;
    private String fullScore;
    private String qTitle;
    private String answerDate;
    /**
     * Raw answer JSON, taken from the intent or replaced by showRecordInfo after a record lookup.
     */
    private String answerInfo;
    private ScoreJsonBean scoreBean;
    /**
     * JSON as handed back to showScore; non-test part taps forward it unchanged.
     */
    private String answerJson;
    /**
     * Set true when the dialog opens and cleared by either dialog callback.
     */
    private boolean dialogShowing;

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_test_last_result;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Lays out the toolbar under a transparent status bar, which suits the transparent toolbar
        // colours set in initContent.
        statusBarConfig.titleBar(R.id.toolbar).transparentStatusBar().init();
    }

    @Override
    public void initViews() {
        backLayout =   findViewById(R.id.cons_toolbar_Back);
        backImage = findViewById(R.id.toolbarImageBack);
        toolbarLayout =  findViewById(R.id.toolbar);
        titleView= findViewById(R.id.toolbarTitle);
        toolbarLine = findViewById(R.id.view_toolbar_line);

        partARelativeLayout=findViewById(R.id.rlPartA);
        partBRelativeLayout=findViewById(R.id.rlPartB);
        partCRelativeLayout=findViewById(R.id.rlPartC);

        partAScoreView=findViewById(R.id.tvPartAScore);
        partBScoreView=findViewById(R.id.tvPartBScore);
        partCScoreView=findViewById(R.id.tvPartCScore);

        rePracticeButton=findViewById(R.id.btnRePractice);
        dateView=findViewById(R.id.tvTestDate);
        allScoreView=findViewById(R.id.tvAllScore);
        ratingBar=findViewById(R.id.rattingView);

        // The three part rows, back area and re-practice button all route to onClick below.
        partARelativeLayout.setOnClickListener(this);
        partBRelativeLayout.setOnClickListener(this);
        partCRelativeLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        rePracticeButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        // Without an intent every extra stays null, and setText(null) on the title shows an empty
        // title.
        if (intent!=null){
            qCode = intent.getStringExtra("QCode");
            qPart=intent.getStringExtra("QPart");
            qTitle = intent.getStringExtra("QTitle");
            answerDate=intent.getStringExtra("AnswerDate");
            fullScore=intent.getStringExtra("FullScore");
            answerInfo=intent.getStringExtra("AnswerInfo");
            answerCode=intent.getStringExtra("AnswerCode");
            isTest=intent.getStringExtra("IsTest");
        }

        // Makes the toolbar blend with the page: transparent background and divider, white title
        // and white back arrow.
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
        titleView.setTextColor(AppUtils.getColor(R.color.white));
        titleView.setText(qTitle);
        backImage.setImageResource(R.drawable.vector_drawable_white_back);
        toolbarLine.setBackgroundColor(AppUtils.getColor(R.color.translate));
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initPresenters() {
        resultPresenter = new OralResultPresenter(this);
        resultPresenter.setToken(getClass().getName());
        attachPresenter(resultPresenter, this);

        answerPresenter = new AnswerPresenter(activity);
        answerPresenter.setToken(getClass().getName());
        attachPresenter(answerPresenter, this);

    }

    /**
     * Opens a two-button confirm dialog whose text warns that practising again resets the practice
     * record. Only the onStop callback reaches the presenter, with the current qCode and qPart.
     */
    private void showRePracticeDialog() {
        dialogShowing = true;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        confirmDialog = new DoubleButtonDialog();
        Bundle bds=new Bundle();
        bds.putString("Title", "重新练习");
        bds.putString("Content", "选择重新练习将重置练习记录，是否继续？");
        bds.putString("ActionLeft", "取消");
        bds.putString("ActionRight", "确定");
        bds.putString("BtnHightLight", "Right");
        confirmDialog.setArguments(bds);
        ft.add(confirmDialog, "backwindowdialog");
        // 4097: fragment open transition
        ft.setTransition(4097);
        // Commits synchronously and tolerates a saved instance state, so the dialog is in place
        // before the listener is set below.
        ft.commitNowAllowingStateLoss();

        confirmDialog.setOnActionEventListener(new Lifecycle2() {
            @Override
            public void onStart() {
                dialogShowing = false;
            }

            @Override
            public void onStop() {
                dialogShowing=false;
                // Asks the result presenter to upload and extract for this question and part,
                // keyed by the current user and device.
                resultPresenter.uploadAndExtract(qCode,qPart,userId,deviceId);
            }
        });
    }

    @Override
    public void showListError(String msg) {

    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {
        // There are two ways in. With AnswerInfo in the intent, the score is parsed at once.
        // Otherwise, if there is an AnswerCode, the record is fetched first and comes back through
        // showRecordInfo. With both empty, nothing is loaded and the score views stay as laid out.
        // This waits for user info because the record lookup passes userId and deviceId. The saved
        // answer progress of the mock test is cleared, as the part result screen does.
        SharedPrefsUtils.removePreference(BranoViaConfig.branoViaTag, BranoViaConfig.answerProgressTag.concat(qCode));
        if (TextUtils.isEmpty(answerInfo)){
            if (!TextUtils.isEmpty(answerCode)){
                answerPresenter.loadAnswer(userId,answerCode,deviceId);
            }
        }else {
            resultPresenter.parseScoreJson(answerInfo);
        }
    }


    /**
     * These question, list, recording and playback callbacks have no use on this screen and are
     * left empty.
     */
    @Override
    public void showQuestion(QuestionInfo question) {

    }

    @Override
    public void showList(List<QuestionInfo.PartInfo> list) {

    }

    /**
     * Replaces the intent's answer and date with the fetched record, so the date shown comes from
     * the record; sourceCode and sourcePart are not used.
     */
    @Override
    public void showRecordInfo(String answerJson, String answerDate, String sourceCode, String sourcePart) {
        this.answerInfo=answerJson;
        this.answerDate=answerDate;
        resultPresenter.parseScoreJson(answerJson);
    }

    /**
     * Stores the bean and JSON before the mode check, so part taps have data in both modes, but
     * only test mode writes to the views.
     */
    @Override
    public void showScore(ScoreJsonBean data, String answerJson) {
        this.scoreBean=data;
        this.answerJson=answerJson;
        ScoreJsonBean.ScoreInfoBean score = data.getScoreInfo();
        oralAnswer=score.getOralAnswerInfo();
        if ("1".equals(isTest)){
            String scoreA=oralAnswer.getPartA().getInfo().getScore();
            String scoreB=oralAnswer.getPartB().getInfo().getScore();
            String scoreC=oralAnswer.getPartC().getInfo().getScore();

            // Each part score is passed through NumberFormatter only when non-empty; an empty or
            // null score is shown as it came.
            if (!TextUtils.isEmpty(scoreA)){
                scoreA= NumberFormatter.parseToIntString(scoreA);
            }
            if (!TextUtils.isEmpty(scoreB)){
                scoreB=NumberFormatter.parseToIntString(scoreB);
            }
            if (!TextUtils.isEmpty(scoreC)){
                scoreC=NumberFormatter.parseToIntString(scoreC);
            }

            String allScore=score.getScore();
            String evalueLevel=score.getSLevel();
            allScoreView.setText(allScore);
            // The star count comes from the level string, e.g. "3" sets the bar to 3.0 stars.
            ratingBar.setRating(Float.valueOf(evalueLevel));
            // With no date, the field is cleared rather than left showing the layout's text.
            if (!TextUtils.isEmpty(answerDate)){
                String displayAnswerTime= DateUtil.formatChineseDate(answerDate);
                dateView.setText(displayAnswerTime);
            }else {
                dateView.setText("");
            }
            partAScoreView.setText(scoreA);
            partBScoreView.setText(scoreB);
            partCScoreView.setText(scoreC);
        }
    }

    /**
     * Back and re-practice are handled in both modes; the remaining ids are the three part rows,
     * each sending its part number and full score (20, 16 or 24).
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int cid = view.getId();
        if (cid == R.id.cons_toolbar_Back){
            onBackPressed();
        }else if (cid==R.id.btnRePractice){
            showRePracticeDialog();
        }else {
            if ("1".equals(isTest)){
                //手动组织成单个部分的json结构
                if (cid == R.id.rlPartA){
                    String submitAnswerInfo="{\"PartA\":".concat(JsonUtils.toJson(oralAnswer.getPartA())).concat("}");
                    Intent intent=new Intent(activity, QuestionResultActivity.class);
                    intent.putExtra("QCode",qCode);
                    intent.putExtra("IsTest",isTest);
                    intent.putExtra("QPart","1");
                    intent.putExtra("FullScore","20");
                    intent.putExtra("AnswerInfo",submitAnswerInfo);
                    intent.putExtra("QTitle",qTitle);
                    startActivity(intent);
                }else if (cid == R.id.rlPartB){
                    // E.g. for part B this sends {"PartB":<part B serialized by JsonUtils>} with
                    // QPart "2" and FullScore "16", so the part screen receives only that part.
                    String submitAnswerInfo="{\"PartB\":".concat(JsonUtils.toJson(oralAnswer.getPartB())).concat("}");
                    Intent intent=new Intent(activity, QuestionResultActivity.class);
                    intent.putExtra("QCode",qCode);
                    intent.putExtra("IsTest",isTest);
                    intent.putExtra("QPart","2");
                    intent.putExtra("FullScore","16");
                    intent.putExtra("AnswerInfo",submitAnswerInfo);
                    intent.putExtra("QTitle",qTitle);
                    startActivity(intent);
                }else  if (cid == R.id.rlPartC){
                    String submitAnswerInfo="{\"PartC\":".concat(JsonUtils.toJson(oralAnswer.getPartC())).concat("}");
                    Intent intent=new Intent(activity, QuestionResultActivity.class);
                    intent.putExtra("QCode",qCode);
                    intent.putExtra("IsTest",isTest);
                    intent.putExtra("QPart","3");
                    intent.putExtra("FullScore","24");
                    intent.putExtra("AnswerInfo",submitAnswerInfo);
                    intent.putExtra("QTitle",qTitle);
                    startActivity(intent);
                }
            }else {
                // Outside test mode each part screen gets the full answer JSON and picks its own
                // part using QPart.
                if (cid == R.id.rlPartA){
                    Intent intent=new Intent(activity, QuestionResultActivity.class);
                    intent.putExtra("QCode",qCode);
                    intent.putExtra("IsTest",isTest);
                    intent.putExtra("QPart","1");
                    intent.putExtra("FullScore","20");
                    intent.putExtra("AnswerInfo",answerJson);
                    intent.putExtra("QTitle",qTitle);
                    startActivity(intent);
                }else if (cid == R.id.rlPartB){
                    Intent intent=new Intent(activity, QuestionResultActivity.class);
                    intent.putExtra("QCode",qCode);
                    intent.putExtra("IsTest",isTest);
                    intent.putExtra("QPart","2");
                    intent.putExtra("FullScore","16");
                    intent.putExtra("AnswerInfo",answerJson);
                    intent.putExtra("QTitle",qTitle);
                    startActivity(intent);
                }else if (cid == R.id.rlPartC){
                    Intent intent=new Intent(activity, QuestionResultActivity.class);
                    intent.putExtra("QCode",qCode);
                    intent.putExtra("IsTest",isTest);
                    intent.putExtra("QPart","3");
                    intent.putExtra("FullScore","24");
                    intent.putExtra("AnswerInfo",answerJson);
                    intent.putExtra("QTitle",qTitle);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Posts the refresh events before the base teardown, so subscribers are told as the screen
     * closes, whatever way it is left.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().post(new RefreshEvent(2));
        EventBus.getDefault().post(new RefreshEvent(1));
        super.onDestroy();
    }


    @Override
    public void setRecording(boolean recording) {

    }

    @Override
    public void showTalkResult(BranoViaResultInfo result) {

    }

    @Override
    public void showPlayUrl(String url) {

    }

    @Override
    public void showPrompt(String prompt) {

    }

    @Override
    public void showRetryView() {

    }
}
