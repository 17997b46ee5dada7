/*
 * Grades one finished answer, then moves on to a result screen. For parts "1" to "3", the grade is
 * requested through OralPresenter.submitPart. For part "4", the EngineServer service is started
 * once per sub-part and reports back through broadcasts caught by EngineActionReceiver. The
 * PracticeView callbacks share state: showAnswer stores resultCode, answerData and scoreDetails,
 * and showHint stores resultId and routes on resultCode, so a result code has to be stored before
 * showHint reads it. showSentence marks a failure and chooses the retry path that a tap on
 * tvGrading later takes.
 */
package com.wh.listen.talk.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.listen.talk.R;

import app.util.DateUtil;
import app.util.NetworkUtils;

import app.talk.presenter.OralPresenter;
import app.listen.talk.callback.PracticeView;

import java.util.Map;

/**
 * 上传阅卷界面。
 */
public class QuestionPagerUploadActivity extends BaseActivity implements PracticeView {

    private ConstraintLayout backLayout;
    private TextView toolbarTitle;
    private ImageView progressImage;
    private TextView talkTitle;
    private TextView gradingButton;
    private TextView gradePrompt;

    private OralPresenter presenter;
    private RotateAnimation spinAnimation;

    private String part;
    private String qCode;
    private String qTitle;
    private String fullScore;
    /**
     * Both start empty, so the first submitPart sends empty strings. Later values come from
     * showHint and showAnswer.
     */
    private String resultId = "";
    private String answerData = "";
    /**
     * Gates the grading button: onClick ignores taps on tvGrading while this is false.
     */
    private boolean canRetry = false;
    /**
     * In showHint, 0 routes to a result screen and -1 offers a retry. The value stays 0 until
     * showAnswer or the receiver sets it.
     */
    private int resultCode;
    /**
     * At 0, a retry calls submitPart again. At 1 or 2, both set by showSentence, a retry calls
     * uploadAnswer.
     */
    private int retryState = 0;
    private Map<String, String> scoreDetails;
    private EngineActionReceiver engineReceiver;
    /**
     * The last part (1 to 3) of a mock test handed to EngineServer; it uploads the three together.
     */
    private int enginePart = 0;


    /**
     * Each turn takes 500 ms around the image centre and repeats at a constant speed until
     * showHint or onDestroy cancels it.
     */
    private void startRotateAnimation() {
        //旋转当前控件360度，顺时针旋转
        spinAnimation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(500);
        spinAnimation.setFillAfter(true);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setInterpolator(new LinearInterpolator());
        spinAnimation.setRepeatCount(Animation.INFINITE);
        progressImage.setAnimation(spinAnimation);
        spinAnimation.start();
    }

    @Override
    public void initPresenters() {
        presenter = new OralPresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_talk_question_pager_upload;
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void onUserInfoReady() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Part "4" is scored by EngineServer, one part after another. Offline, nothing is sent
            // and a tap retries submitPart, because retryState is still 0.
            if (!"4".equals(part)) {
                presenter.submitPart(userId, part, qCode, resultId, answerData, deviceId);
            } else {
                startEngine();
            }
        } else {
            // For part "4", a tap instead restarts EngineServer from sub-part 1, because onClick
            // checks the part before retryState.
            canRetry = true;
            gradePrompt.setText("评分失败，请点击重试!");
        }
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        progressImage = (ImageView) findViewById(R.id.imageProgress);
        talkTitle = (TextView) findViewById(R.id.tvTalkTitle);
        gradingButton = (TextView) findViewById(R.id.tvGrading);
        gradePrompt = (TextView) findViewById(R.id.tvGradePrompt);
        backLayout.setOnClickListener(this);
        gradingButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        part = intent.getStringExtra("QPart");
        qCode = intent.getStringExtra("QCode");
        qTitle = intent.getStringExtra("QTitle");
        fullScore = intent.getStringExtra("FullScore");

        if ("1".equals(part)) {
            toolbarTitle.setText("模仿朗读");
        } else if ("2".equals(part)) {
            toolbarTitle.setText("角色扮演");
        } else if ("3".equals(part)) {
            toolbarTitle.setText("故事复述");
        } else if ("4".equals(part)) {
            toolbarTitle.setText("模拟试题");
            // The receiver is registered only for part "4", which is why onDestroy checks it for
            // null before unregistering.
            engineReceiver = new EngineActionReceiver();
            IntentFilter filter = new IntentFilter(EngineServer.ACTION_LOAD_SUCCESS);
            filter.addAction(EngineServer.ACTION_LOAD_FAILURE);
            filter.addAction(EngineServer.ACTION_REVIEW_SUCCESS);
            filter.addAction(EngineServer.ACTION_REVIEW_FAILURE);
            registerReceiver(engineReceiver, filter);
        }

        talkTitle.setText(qTitle);
        startRotateAnimation();
    }

    @Override
    public void showHint(String resultId, String data) {
        this.resultId = resultId;
        if (spinAnimation != null) {
            spinAnimation.cancel();
        }
        // A resultCode other than -1 or 0 only stops the spinner and leaves the prompt and
        // canRetry unchanged.
        if (resultCode == -1) {
            canRetry = true;
            gradePrompt.setText("评分失败，请点击重试!");
        } else if (resultCode == 0) {
            canRetry = false;
            gradePrompt.setText("评分成功，等待跳转!");
            // Part "4" opens QuestionTestLastResultActivity with IsTest "1" and the current
            // date-time as AnswerDate. Other parts open QuestionResultActivity with IsTest "0".
            // Both branches finish this screen.
            if ("4".equals(part)) {
                Intent intent = new Intent(activity,
                        QuestionTestLastResultActivity.class);
                intent.putExtra("QCode", qCode);
                intent.putExtra("QPart", part);
                intent.putExtra("IsTest", "1");
                intent.putExtra("QTitle", qTitle);
                intent.putExtra("AnswerDate", DateUtil.getCurrentDateTime());
                intent.putExtra("FullScore", fullScore);
                intent.putExtra("AnswerInfo", data);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(activity, QuestionResultActivity.class);
                intent.putExtra("QCode", qCode);
                intent.putExtra("QPart", part);
                intent.putExtra("IsTest", "0");
                intent.putExtra("FullScore", fullScore);
                intent.putExtra("QTitle", qTitle);
                intent.putExtra("AnswerInfo", data);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void showNotice(String result) {

    }

    @Override
    public void onReset() {
        showMessage(null, "数据为空");
    }

    @Override
    public void showAnswer(int resultCode, String result, String answerData,
                           Map<String, String> scoreDetails) {
        this.answerData = answerData;
        this.resultCode = resultCode;
        this.scoreDetails = scoreDetails;
    }

    @Override
    public void showSentence(String result) {
        showMessage(null, result);
        canRetry = true;
        // Example: a failure after resultCode 0 sets retryState 1, so the next tap calls
        // uploadAnswer with false. After -1 it sets 2, and the tap passes true. Any other code
        // leaves retryState as it was.
        if (resultCode == 0) {
            retryState = 1;
        } else if (resultCode == -1) {
            retryState = 2;
        }
        gradePrompt.setText("评分失败，请点击重试!");
    }

    @Override
    public void setStepText(int errorCode, String text) {
        // Only code 41030 changes the prompt; the text argument and every other code are ignored.
        switch (errorCode) {
            case 41030:
                gradePrompt.setText("评分较为耗时，请耐心等待!");
                break;
            default:
                break;

        }
    }

    public class EngineActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // LOAD_SUCCESS forces resultCode to 0 before calling showHint, so this path goes to
            // the result screen with the "Result" extra as AnswerInfo.
            if (EngineServer.ACTION_LOAD_SUCCESS.equals(action)) {
                resultCode = 0;
                showHint(resultId, intent.getStringExtra("Result"));
            } else if (EngineServer.ACTION_LOAD_FAILURE.equals(action)) {
                showSentence(intent.getStringExtra("Message"));
            } else if (EngineServer.ACTION_REVIEW_SUCCESS.equals(action)) {
                // Sub-parts are chained: each REVIEW_SUCCESS starts the next one, going from 1 to
                // 2 to 3. Once enginePart is 3, REVIEW_SUCCESS starts nothing more.
                if (enginePart < 3) {
                    startEngine();
                }
            } else if (EngineServer.ACTION_REVIEW_FAILURE.equals(action)) {
                showSentence(intent.getStringExtra("Message"));
            }
        }
    }

    private void startEngine() {
        // The counter is incremented before use, so the first call after a reset to 0 sends Part
        // "1". deviceId is sent as "AnswerID".
        enginePart++;
        Intent intent = new Intent(activity, EngineServer.class);
        intent.putExtra("UserID", userId);
        intent.putExtra("QPart", part);
        intent.putExtra("Part", String.valueOf(enginePart));
        intent.putExtra("QCode", qCode);
        intent.putExtra("AnswerID", deviceId);
        startService(intent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (view.getId() == R.id.tvGrading) {
            if (canRetry) {
                if ("4".equals(part)) {
                    // A part "4" retry clears canRetry and restarts from sub-part 1. Further taps
                    // are ignored until another failure sets canRetry again.
                    canRetry = false;
                    enginePart = 0;
                    startEngine();
                } else if (retryState == 0) {
                    presenter.submitPart(userId, part, qCode, resultId, answerData, deviceId);
                } else {
                    // uploadAnswer receives false after a success code and true otherwise. For
                    // example, retryState 2 with resultCode -1 passes true.
                    if (resultCode == 0) {
                        presenter.uploadAnswer(false, resultId, userId, qCode, part,
                                answerData, scoreDetails, deviceId);
                    } else {
                        presenter.uploadAnswer(true, resultId, userId, qCode, part,
                                answerData, scoreDetails, deviceId);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (spinAnimation != null) {
            spinAnimation.cancel();
        }
        if (engineReceiver != null) {
            unregisterReceiver(engineReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
