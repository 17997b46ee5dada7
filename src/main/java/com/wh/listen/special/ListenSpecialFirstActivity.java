/*
 * Shows the entry screen for one listening unit. It copies the unit's identifiers and any earlier
 * result from the launching Intent, and once user info is ready it shows either the score and
 * answer date or a no-record state whose resume button is labelled with saved progress. Saved
 * progress and partial answers live in shared preferences under keys built from a path prefix plus
 * userId plus unitCode. Resume reads those keys, and a fresh start removes them. Clicks lead to
 * the result screen, to a reset request through one of two presenters, to a fresh question screen,
 * or to resuming with the saved answers, and an event of type 1 closes the screen.
 */
package com.wh.listen.special;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import app.listen.special.cache.ListenSpecialPaths;
import app.listen.special.presenter.HomeWorkAnswerPresenter;
import app.listen.special.presenter.QuestionResetPresenter;
import app.util.DateUtil;
import app.util.JsonUtils;
import app.util.NumberFormatter;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.util.ToastUtil;
import listen.special.view.ListenSpecialPlayView;
import listen.special.view.ListenSpecialResultView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListenSpecialFirstActivity extends BaseActivity implements ListenSpecialPlayView, ListenSpecialResultView {
    private LinearLayout llBranoViaTop;
    private TextView tvPartTitle;
    private TextView tvPartSubTitle;
    private TextView tvAnswerTime;
    private LinearLayout llBranoViaPart, llBranoViaResult, llResetClickLayout;
    private LinearLayout llBranoViaTime;

    private TextView toolbarTitle, tvNoAnswerRecord;
    private ConstraintLayout consToolbarBack, toolbar;
    private Button btnReQuestion, btnResetClick, btnComeOn;
    private TextView tvScore;
    private View viewToolbarLine;
    /**
     * Filled from Intent extras in initContent. isAnswered and rightRate arrive as strings and are
     * parsed in updateAnswerState. An empty workId selects the non-homework reset path in onClick.
     */
    private String itemId, itemName, unitName, answerInfo, answerDate, isAnswered, rightRate, unitCode, workId;
    private QuestionResetPresenter questionResetPresenter;
    private HomeWorkAnswerPresenter homeWorkAnswerPresenter;

    /**
     * 刷新各个控件的显示内容
     */
    private void updateAnswerState() {
        // Boolean.valueOf is true only for a case-insensitive "true", so a null or any other text
        // takes the unanswered branch.
        if (Boolean.valueOf(isAnswered)) {
            //已作答，显示答题结果
            String finalRightRate = NumberFormatter.formatTwoDecimals(Double.valueOf(rightRate));
            // rightRate goes through Double.valueOf and is shown with two decimals. A null or
            // non-numeric extra would throw before any view is updated.
            tvScore.setText(finalRightRate);

            // The raw answerDate string is reformatted by DateUtil to a year-month-day pattern
            // before display.
            String dateStr = DateUtil.convertDateString(answerDate, "y-MM-dd");
            tvAnswerTime.setText(dateStr);
            llBranoViaResult.setVisibility(View.VISIBLE);
            llBranoViaTime.setVisibility(View.VISIBLE);
            tvNoAnswerRecord.setVisibility(View.GONE);
            btnReQuestion.setVisibility(View.VISIBLE);
            llResetClickLayout.setVisibility(View.GONE);
        } else {
            llBranoViaResult.setVisibility(View.GONE);
            llBranoViaTime.setVisibility(View.GONE);
            tvNoAnswerRecord.setVisibility(View.VISIBLE);
            btnReQuestion.setVisibility(View.GONE);
            llResetClickLayout.setVisibility(View.VISIBLE);


            //更新继续做题的按钮百分比显示
            String temp = SharedPrefsUtils.getStringPreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerProgressDirName.concat(userId.concat(unitCode)));
            // The stored value holds two integers joined by "###": the current index first, the
            // total second. If nothing is stored, the resume button keeps its layout text.
            if (!TextUtils.isEmpty(temp)) {
                String[] infos = temp.split("###");
                int index = Integer.valueOf(infos[0]);
                int total = Integer.valueOf(infos[1]);
                String sectionProgress;
                // Index 1 or below shows 0%, and index equal to total - 1 shows 100%. Between them
                // (index - 1) is scaled over (total - 2). Example: index 4 with total 10 gives 3 *
                // 100 / 8 = 37.5.
                if (index <= 1) {
                    sectionProgress = 0 + "";
                } else if ((index + 1) == total) {
                    sectionProgress = 100 + "";
                } else {
                    float percent = (index - 1) * 100.0f / ((total - 2) * 1.0f);
                    sectionProgress = NumberFormatter.formatTwoDecimals(percent);
                }
                // The percent is only written when saved progress exists, so the label reflects
                // the last stored position.
                btnComeOn.setText("继续答题（" + sectionProgress + "%）");
            }
        }
    }

    @Override
    public void initPresenters() {
        // The reset presenter is built from this activity, while the homework presenter below uses
        // the inherited activity field. Both use the class name as token and are attached with
        // this screen as their view.
        questionResetPresenter = new QuestionResetPresenter(this);
        questionResetPresenter.setToken(getClass().getName());
        attachPresenter(questionResetPresenter, this);

        homeWorkAnswerPresenter = new HomeWorkAnswerPresenter(activity);
        homeWorkAnswerPresenter.setToken(getClass().getName());
        attachPresenter(homeWorkAnswerPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_special_first;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void onUserInfoReady() {
        // The answer-state UI waits for user info because the unanswered branch builds its
        // preference key from userId.
        updateAnswerState();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Runs the base status bar setup, then registers the toolbar view as its title bar.
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        this.toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        this.consToolbarBack = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);

        llBranoViaTop = (LinearLayout) findViewById(R.id.llBranoViaTop);
        tvPartTitle = (TextView) findViewById(R.id.tvPartTitle);

        tvAnswerTime = (TextView) findViewById(R.id.tvAnswerTime);
        llBranoViaPart = (LinearLayout) findViewById(R.id.llBranoViaPart);
        llBranoViaResult = (LinearLayout) findViewById(R.id.llBranoViaResult);
        tvScore = (TextView) findViewById(R.id.tvScore);
        btnReQuestion = (Button) findViewById(R.id.btnReQuestion);

        viewToolbarLine = findViewById(R.id.view_toolbar_line);
        tvNoAnswerRecord = (TextView) findViewById(R.id.tvNoAnswerRecord);
        llResetClickLayout = (LinearLayout) findViewById(R.id.llResetClickLayout);
        btnResetClick = (Button) findViewById(R.id.btnResetClick);
        btnComeOn = (Button) findViewById(R.id.btnComeOn);
        llBranoViaTime = (LinearLayout) findViewById(R.id.llBranoViaTime);
        tvPartSubTitle = (TextView) findViewById(R.id.tvPartSubTitle);

        // The back area, the result row and both buttons below all route to onClick. The back
        // listener is set again in initContent.
        consToolbarBack.setOnClickListener(this);

        llBranoViaResult.setOnClickListener(this);
        btnReQuestion.setOnClickListener(this);
        btnResetClick.setOnClickListener(this);
        btnComeOn.setOnClickListener(this);
    }

    @Override
    public void showPlayUrl(String url) {
        // The received URL is only shown as a toast, and nothing starts playing here.
        ToastUtil.showToast(url);
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showTip(String message) {

    }

    @Override
    public void showResult(String json, String answerVaid) {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        Intent intent = getIntent();

        // Extras are read only when an Intent exists; otherwise every string field stays null.
        if (null != intent) {
            itemId = intent.getStringExtra("ItemID");
            workId = intent.getStringExtra("WorkID");
            itemName = intent.getStringExtra("ItemName");
            unitName = intent.getStringExtra("UnitName");
            unitCode = intent.getStringExtra("UnitCode");
            answerInfo = intent.getStringExtra("AnswerInfo");
            answerDate = intent.getStringExtra("AnswerDate");
            isAnswered = intent.getStringExtra("IsAnswered");
            rightRate = intent.getStringExtra("RightRate");
        }

        // The toolbar is shown with an empty title and no divider, and the unit and item names go
        // into the part headers instead.
        toolbar.setVisibility(View.VISIBLE);
        toolbarTitle.setText("");
        viewToolbarLine.setVisibility(View.GONE);

        consToolbarBack.setVisibility(View.VISIBLE);
        consToolbarBack.setOnClickListener(this);
        tvPartSubTitle.setText(unitName);
        tvPartTitle.setText(itemName);
    }

    @Override
    public void setPlaying(boolean playing) {
        // On true, both stored keys for this user and unit are removed first, so the question
        // screen opened in ModelType 1 finds no old progress or answers. This screen then
        // finishes.
        if (playing) {
            //清除做题进度
            SharedPrefsUtils.removePreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerProgressDirName.concat(userId.concat(unitCode)));
            //清除答案
            SharedPrefsUtils.removePreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerTextDirName.concat(userId.concat(unitCode)));

            Intent intent = new Intent(this, ListenSpecialQuestionActivity.class);
            intent.putExtra("ItemID", itemId);
            intent.putExtra("ModelType", 1);
            intent.putExtra("UnitCode", unitCode);
            intent.putExtra("UnitName", unitName);
            startActivity(intent);
            finish();
        }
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
    public void showWarning(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llBranoViaResult) { //查看结果
            // The field itself is replaced by its URL-decoded form, which is then parsed into the
            // question bean that travels to the result screen.
            answerInfo = TextFormatUtil.urlDecode(answerInfo);
            ListenSpecialQuestion listenSpecialQuestion = JsonUtils.fromJson(answerInfo, ListenSpecialQuestion.class);
            Intent intent = new Intent(this, ListenSpecialResultActivity.class);
            intent.putExtra("ItemID", itemId);
            // ModelType 2 plus the parsed question is what the result screen reads. unitName
            // travels as QTitle, which titles that screen only when no question object arrives.
            intent.putExtra("ModelType", 2);

            intent.putExtra("WorkID", workId);
            intent.putExtra("UnitCode", unitCode);
            intent.putExtra("QTitle", unitName);
            intent.putExtra("ListenSpecialQuestion", listenSpecialQuestion);

            startActivity(intent);
            finish();
        } else if (id == R.id.btnReQuestion || id == R.id.btnResetClick) {//重做本套题 / 点击重做
            // For an answered unit, reset is requested through a presenter: with no workId through
            // the reset presenter, with one through the homework presenter. For an unanswered unit
            // the question screen opens directly, and stored progress is left in place.
            if (Boolean.valueOf(isAnswered)) {
                if (TextUtils.isEmpty(workId)) {
                    questionResetPresenter.resetQuestion(unitCode, userId, deviceId);
                } else {
                    homeWorkAnswerPresenter.resetAnswer(workId, unitCode, deviceId);
                }
            } else {
                Intent intent2 = new Intent(this, ListenSpecialQuestionActivity.class);
                intent2.putExtra("ItemID", itemId);
                intent2.putExtra("ModelType", 1);
                intent2.putExtra("UnitCode", unitCode);
                intent2.putExtra("UnitName", unitName);
                startActivity(intent2);
                finish();
            }
        } else if (id == R.id.btnComeOn) {//继续做题
            String temp = SharedPrefsUtils.getStringPreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerProgressDirName.concat(userId.concat(unitCode)));
            String partResult = SharedPrefsUtils.getStringPreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerTextDirName.concat(userId.concat(unitCode)));
            // The index stays 0 when no progress string is stored.
            int index = 0;
            // Resume only proceeds when saved answer text exists; without it the click does
            // nothing and the screen stays open.
            if (!TextUtils.isEmpty(partResult)) {
                if (!TextUtils.isEmpty(temp)) {
                    String[] infos = temp.split("###");
                    index = Integer.valueOf(infos[0]);
                }

                ListenSpecialQuestion myBranoVia = JsonUtils.fromJson(partResult, ListenSpecialQuestion.class);
                Intent continuation = new Intent(this, ListenSpecialQuestionActivity.class);
                continuation.putExtra("ItemID", itemId);
                continuation.putExtra("ModelType", 1);
                // Progress carries the saved index, and the stored answers go along as the parsed
                // question bean.
                continuation.putExtra("Progress", index);

                continuation.putExtra("UnitCode", unitCode);
                continuation.putExtra("UnitName", unitName);
                continuation.putExtra("ListenSpecialQuestion", myBranoVia);
                startActivity(continuation);
                finish();
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusBack(EventBusBack eventBusBack) {
        // Type 1 is posted by the result screen's finish action, so this screen closes along with
        // it.
        if (eventBusBack.getType() == 1) {// 关闭页面
            finish();
        }
    }

    @Override
    public void setSubmitEnabled(boolean isEnabled) {
        // Same steps as setPlaying: on true, clear both stored keys, open the question screen in
        // ModelType 1, then finish.
        if (isEnabled) {

            //清除做题进度
            SharedPrefsUtils.removePreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerProgressDirName.concat(userId.concat(unitCode)));
            //清除答案
            SharedPrefsUtils.removePreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerTextDirName.concat(userId.concat(unitCode)));

            Intent intent = new Intent(this, ListenSpecialQuestionActivity.class);
            intent.putExtra("ItemID", itemId);
            intent.putExtra("ModelType", 1);
            intent.putExtra("UnitCode", unitCode);
            intent.putExtra("UnitName", unitName);
            startActivity(intent);
            finish();
        }
    }
}
