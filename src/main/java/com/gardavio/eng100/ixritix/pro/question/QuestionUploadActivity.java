/*
 * Reads the answered paper and its identifiers from the launching intent. It submits them through
 * AnswerRecordPresenter once user info is ready, since the submit needs userId and deviceId.
 * Either presenter result, a full result or a summary, leads to the result screen through
 * openResult. openResult forwards the same identifiers and finishes this screen, so back does not
 * return here.
 */
package com.gardavio.eng100.ixritix.pro.question;

import android.content.Intent;
import android.widget.TextView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.homework.answer.AnswerRecordPresenter;
import app.ixritix.view.ResultView;
import app.util.TextFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 真题模式交卷：提交 QuestionNewRealModelActivity 答完的试卷，然后打开成绩页
 */
public class QuestionUploadActivity extends BaseActivity implements ResultView {

    private AnswerRecordPresenter submitPresenter;
    private TextView promptText;

    private String workId;
    private String qCode;
    private String bookCode;
    private String bookType;
    private String titleText;
    private String titleAudio;
    private String answerType;
    private QuestionInfo questionInfo;
    /**
     * Starts empty and stays that way when the intent has no sample list, so the presenter always
     * receives a non-null list.
     */
    private List<SampleQuestionInfo.TableBean> sampleQuestionList = new ArrayList<>();

    @Override
    public void initPresenters() {
        submitPresenter = new AnswerRecordPresenter(activity);
        attachPresenter(submitPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_upload;
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void initViews() {
        promptText = findViewById(R.id.tvUploadPrompt);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        workId = intent.getStringExtra("WorkID");
        qCode = intent.getStringExtra("QCode");
        bookCode = intent.getStringExtra("BookCode");
        bookType = intent.getStringExtra("BookType");
        titleText = intent.getStringExtra("TitleText");
        titleAudio = intent.getStringExtra("TitleAudio");
        answerType = intent.getStringExtra("AnswerType");
        questionInfo = intent.getParcelableExtra("QuestionInfo");
        List<SampleQuestionInfo.TableBean> list = intent.getParcelableArrayListExtra("SampleQuestionInfo");
        if (list != null) sampleQuestionList.addAll(list);
        // The prompt reads "Submitting answers…" while the request runs.
        promptText.setText("正在提交答案…");
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void onUserInfoReady() {
        // A fresh random id is generated on each call, so every submit carries a different one.
        submitPresenter.submitAnswer(workId, titleText, bookCode, bookType, answerType, TextFormatUtil.randomUuid(),
                userId, deviceId, qCode, questionInfo, sampleQuestionList);
    }

    @Override
    public void showResult(String answerCode, String userRanking) {
        // promptType 1 marks a full result that carries the answer code and ranking.
        openResult(answerCode, userRanking, 1);
    }

    @Override
    public void showSummary(String tips) {
        // promptType 2 sends an empty code and ranking; the tips text is not passed on.
        openResult("", "", 2);
    }

    private void openResult(String answerCode, String userRanking, int promptType) {
        Intent intent = new Intent(this, QuestionResultDetailActivity.class);
        intent.putExtra("ModelType", 6);
        intent.putExtra("QCode", qCode);
        // titleText goes out under both QTitle and TitleText.
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("TitleAudio", titleAudio);
        intent.putExtra("UserRanking", userRanking);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("WorkID", workId);
        intent.putExtra("QuestionInfo", questionInfo);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("AnswerCode", answerCode);
        intent.putExtra("promptType", promptType);
        startActivity(intent);
        // Finishing after startActivity takes the upload screen off the back stack.
        finish();
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showRetryView() {
    }
}
