/*
 * Shows the entry screen for one listening question and routes the user from there. initContent
 * copies the launching Intent's string extras into fields. onUserInfoReady combines those fields
 * with the stored answer record from ListenApi to pick which score, date, result and button views
 * are visible. The click handlers, setFinished and the reset dialog then navigate onward. For a
 * version of "2" they use the ARouter paths "/question/answer" or "/question/result"; for an empty
 * or "1" version they start QuestionV1Activity, QuestionRealModelActivity or
 * QuestionResultDetailActivity with explicit extras. resultData, hasResult, answerInfo and
 * scorePercent are set while the screen is prepared and read later by onClick, and most routes
 * call finish.
 */
package com.gardavio.eng100.ixritix.pro.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;

import app.db.update.model.AnswerRecord;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.NumberFormatter;
import app.util.TextFormatUtil;
import app.homework.answer.QuestionPresenter;
import app.ixritix.view.QuestionView;
import app.listen.api.ListenApi;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import com.alibaba.android.arouter.launcher.ARouter;
import androidx.fragment.app.FragmentTransaction;

/**
 * Acts as the QuestionView that the presenter reports to; several of those callbacks are left
 * empty because the screen's content comes from Intent extras and ListenApi instead.
 */
public class QuestionFirstActivity extends BaseActivity implements QuestionView {

    /**
     * Created in initPresenters; in the shown code it is only used to call saveAnswer when the
     * reset dialog is confirmed for a question that has a workId.
     */
    private QuestionPresenter presenter;


    @Override
    public void initPresenters() {
        presenter = new QuestionPresenter(activity);
        // The token is this class's fully qualified name, so it is the same for every instance of
        // this screen.
        presenter.setToken(this.getClass().getName());
        // Binds the presenter to this activity as its view, so later presenter callbacks such as
        // showLoading and showTip land in the methods below.
        attachPresenter(presenter, this);
    }

    private ConstraintLayout cons_toolbar_Back;
    private TextView toolbarTitle;
    private View view_toolbar_line;
    private LinearLayout llSampleTop; // 教材标题布局
    private LinearLayout llSampleResult; // 结果布局
    private LinearLayout llResetClickLayout; // 点击重做布局
    private LinearLayout llBranoViaPart;
    private TextView tvBookTitle; // 教材标题
    private TextView tvSampleTitle; // 题目标题
    private TextView tvScore;
    private TextView tvNoAnswerRecord;
    private TextView tvAllScore;
    private TextView tvAnswerDate;
    private Button btnReQuestion;
    private Button btnResetClick;
    private Button btnComeOn;
    private RoundTextView tvActionCheck;
    private TextView tvQuestionPrompt;
    private TextView tvAnswerDateTitle;

    private String bookTitle; // 教材标题
    private String titleText; // 题目标题
    private String titleAudio; // 题目音频
    private String answerInfo; // 答题信息
    private String bookCode;// 教材code
    private String bookType;// 教材类型
    private String answerCode;
    /**
     * Parsed with Boolean.valueOf, so only "true" in any letter case counts as answered; a value
     * such as "1" counts as not answered.
     */
    private String isAnswered;// 是否已答题
    private String answerType; // 答题类型
    /**
     * onUserInfoReady shows the passed-in result only when this equals answerType, e.g. a practice
     * result is not shown on an exam entry.
     */
    private String currentAnswerType; // 当前答题类型
    private String qCode; // 题目CODE
    private String status; // 作业状态，2=已结束
    private String answerDate;
    private String userMark;
    private String userRanking;
    private String workId;
    /**
     * Selects the navigation scheme. "2" uses ARouter paths, while empty or "1" uses explicit
     * activity classes; any other value makes several branches below do nothing.
     */
    private String version;
    /**
     * Holds the stored record's wrong count, shown as a percentage on the continue button, and is
     * forced to 100 once stored answer data exists.
     */
    private int scorePercent;
    /**
     * Starts empty so that, without a stored record, TextUtils.isEmpty sends onClick into the
     * no-record branches; onUserInfoReady replaces it with the record's answer data.
     */
    private String resultData = "";
    /**
     * Set from ListenApi.checkPurchase in onUserInfoReady; it decides whether the result click is
     * allowed offline and what isPromptQuestionSuccess is passed.
     */
    private boolean hasResult;
    private int retryCount = 0;

    /**
     * Set to true when the reset dialog is built and cleared by either of its callbacks.
     */
    private boolean resetPending;

    private DoubleButtonDialog resetDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_question_first;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Applies the toolbar as the title bar on top of the base status-bar setup, which must run
        // first.
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {

        cons_toolbar_Back = findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        view_toolbar_line = findViewById(R.id.view_toolbar_line);
        llSampleTop = findViewById(R.id.llSampleTop);
        tvBookTitle = findViewById(R.id.tvBookTitle);
        tvSampleTitle = findViewById(R.id.tvSampleTitle);
        llSampleResult = findViewById(R.id.llSampleResult);
        tvScore = findViewById(R.id.tvScore);
        tvNoAnswerRecord = findViewById(R.id.tvNoAnswerRecord);
        llBranoViaPart = findViewById(R.id.llBranoViaPart);
        tvAllScore = findViewById(R.id.tvAllScore);
        btnReQuestion = findViewById(R.id.btnReQuestion);
        llResetClickLayout = findViewById(R.id.llResetClickLayout);
        btnResetClick = findViewById(R.id.btnResetClick);
        btnComeOn = findViewById(R.id.btnComeOn);
        tvAnswerDate = findViewById(R.id.tvAnswerDate);
        tvActionCheck = findViewById(R.id.tvActionCheck);
        tvQuestionPrompt = findViewById(R.id.tvQuestionPrompt);
        tvAnswerDateTitle = findViewById(R.id.tvAnswerDateTitle);

        // All six views share this activity's onClick, which dispatches by view id. The reset
        // buttons share one route, and the result panel and check label share another.
        cons_toolbar_Back.setOnClickListener(this);
        btnComeOn.setOnClickListener(this);
        btnResetClick.setOnClickListener(this);
        btnReQuestion.setOnClickListener(this);
        llSampleResult.setOnClickListener(this);
        tvActionCheck.setOnClickListener(this);

        // The divider under the toolbar is hidden on this screen.
        view_toolbar_line.setVisibility(View.GONE);

    }

    @Override
    public void showQuestion(QuestionInfo questionInfo) {
    }

    @Override
    public void onUserInfoReady() {

        // Stays false when isAnswered is null or empty, so the no-record panel is shown.
        boolean isReal = false;

        if(!TextUtils.isEmpty(isAnswered)){

            isReal = Boolean.valueOf( isAnswered);

        }

        // Picks the date label from the answer type, "1" for practice and "2" for exam; other
        // types keep the layout's label.
        if ("1".equals(answerType)) {
            tvAnswerDateTitle.setText("练习时间:");
        } else if ("2".equals(answerType)) {
            tvAnswerDateTitle.setText("考试时间:");
        }

        // A non-empty workId overrides the practice or exam label set just above.
        if(!TextUtils.isEmpty(workId)){

            tvAnswerDateTitle.setText("答题时间:");

        }

        // Worked example: with isAnswered "true" and both answerType and currentAnswerType "1",
        // the stored result panel shows. With currentAnswerType "2", the no-record panel shows
        // instead. currentAnswerType is only dereferenced when isReal is true.
        if(isReal&&currentAnswerType.equals(answerType)){

            // The score shows for version "1" with any answer type, or for version "2" only when
            // answerType is "2"; version "2" with answerType "1" hides it.
            if(("2".equals(version)&&"2".equals(answerType))||"1".equals(version)){

                tvScore.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(userMark)){

                    // The formatted value overwrites userMark, so the later QuestionV1Activity
                    // routes pass it on in formatted form as "UserMark".
                    userMark = NumberFormatter.formatDecimalString(userMark);

                    tvScore.setText(userMark+"分");

                }

            }else {

                tvScore.setVisibility(View.GONE);

            }

            if(!TextUtils.isEmpty(answerDate)){

                tvAnswerDate.setText(DateUtil.formatIsoDate(answerDate));

            }

            // Result mode: the result panel, check label and redo button show, and the no-record
            // text and reset layout hide.
            llSampleResult.setVisibility(View.VISIBLE);

            tvActionCheck.setVisibility(View.VISIBLE);

            tvNoAnswerRecord.setVisibility(View.GONE);

            btnReQuestion.setVisibility(View.VISIBLE);

            llResetClickLayout.setVisibility(View.GONE);

        }else {

            // No-record mode, the inverse of the branch above: the no-record text and the reset
            // layout show in place of the result views.
            llSampleResult.setVisibility(View.GONE);

            tvActionCheck.setVisibility(View.GONE);

            tvNoAnswerRecord.setVisibility(View.VISIBLE);

            btnReQuestion.setVisibility(View.GONE);

            llResetClickLayout.setVisibility(View.VISIBLE);

            // Only the message changes here; the ended handling below also restyles the redo
            // button.
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {

                tvNoAnswerRecord.setText("未答题，已结束");

            }

        }


        // 判断试题是否已经结束
        if (!TextUtils.isEmpty(status) && "2".equals(status)) {
            // Runs after the panels above, so for an ended question the redo button is shown even
            // in no-record mode, relabelled and recoloured. Clicks on it are still refused in
            // onClick.
            btnReQuestion.setVisibility(View.VISIBLE);

            btnReQuestion.setBackgroundColor(AppUtils.getColor(R.color.white));
            btnReQuestion.setTextColor(AppUtils.getColor(R.color.text_color_999));
            btnReQuestion.setText("已结束");

            // Reports with the same five identifiers used on every route in this class, each time
            // this method runs for an ended question.
            ListenApi.reportAnswer(userId, qCode, workId, answerType, version);

        }

        // 查询库中是否有答题记录
        if (this.hasResult = ListenApi.checkPurchase(userId, qCode, workId, answerType, version)) {

            // 此处获得已有的作答记录
            AnswerRecord answerRecord2 = ListenApi.createRecord(userId, "", qCode, workId, answerType, version);

            // 答题进度
            this.scorePercent = answerRecord2.getWrongCount();

            // Reached only when ListenApi.checkPurchase returned true, a result also kept in
            // hasResult. Because this block runs last, the stored record overrides the visibility
            // chosen from isAnswered: the continue and reset buttons show and the redo button
            // hides.
            if( answerRecord2 != null){

                llResetClickLayout.setVisibility(View.VISIBLE);
                btnComeOn.setVisibility(View.VISIBLE);
                btnResetClick.setVisibility(View.VISIBLE);
                btnReQuestion.setVisibility(View.GONE);

                // From here on, whether this is empty decides between the with-record and
                // no-record routes of the continue button.
                this.resultData = answerRecord2.getAnswerData();

                // 判断作答结果是否为空
                if (!TextUtils.isEmpty(resultData)) {
                    tvNoAnswerRecord.setVisibility(View.GONE);
                    tvActionCheck.setVisibility(View.VISIBLE);
                    // Taken from the stored record, replacing the value that came in with the
                    // Intent.
                    this.answerInfo = answerRecord2.getAnswerInfo();

                    if (!TextUtils.isEmpty(answerInfo)) {
                        // Kept decoded so the version "2" result route can pass it as
                        // "questionInfo".
                        answerInfo = TextFormatUtil.urlDecode(answerInfo);
                    }

                    // 显示答题时间
                    String answerDate = answerRecord2.getAnswerDate();
                    // 显示分数
                    String resultScore = NumberFormatter.formatDecimalString(answerRecord2.getScore());

                    llSampleResult.setVisibility(View.VISIBLE);

                    // When stored answers exist, progress is treated as complete whatever the
                    // wrong count was, and the button switches to submitting.
                    scorePercent = 100;

                    btnComeOn.setText("提交答案");

                    if (!TextUtils.isEmpty(resultScore)) {
                        // Shows the score only when the formatted stored score is non-empty;
                        // otherwise the score view keeps the state set above.
                        tvScore.setVisibility(View.VISIBLE);
                        tvScore.setText(resultScore + "分");
                    }


                    if (!TextUtils.isEmpty(answerDate)) {
                        tvAnswerDate.setVisibility(View.VISIBLE);
                        tvAnswerDate.setText(DateUtil.formatIsoDate(answerDate));
                    }

                    // Replaces the prompt with the result-failure text from resources whenever
                    // stored answer data exists.
                    tvQuestionPrompt.setText(AppUtils.getString(R.string.QuestionResultFailurePrompt));

                }else{

                    // Worked example: a wrong count of 40 gives the label "继续答题(40%)".
                    btnComeOn.setText("继续答题("+scorePercent+"%)");

                }

            }

        }

    }

    @Override
    public void initContent() {
        // Every value is read as a string extra; an absent extra leaves its field null, which the
        // TextUtils.isEmpty and "x".equals(field) checks elsewhere tolerate.
        Intent i = getIntent();

        bookTitle = i.getStringExtra("BookTitle");
        titleText = i.getStringExtra("TitleText");
        titleAudio = i.getStringExtra("TitleAudio");
        answerInfo = i.getStringExtra("AnswerInfo");
        answerDate = i.getStringExtra("AnswerDate");
        isAnswered = i.getStringExtra("IsAnswered");
        userMark =i.getStringExtra("UserMark");
        userRanking =i.getStringExtra("UserRanking");
        bookCode = i.getStringExtra("BookCode");
        bookType = i.getStringExtra("BookType");
        answerCode = i.getStringExtra("AnswerCode");
        answerType = i.getStringExtra("AnswerType");
        currentAnswerType = i.getStringExtra("CurrentAnswerType");

        qCode = i.getStringExtra("QCode");
        workId = i.getStringExtra("WorkID");
        status = i.getStringExtra("Status");
        version = i.getStringExtra("Version");


        // The toolbar title is blanked because the book and question titles are shown in the body
        // instead.
        toolbarTitle.setText("");

        tvBookTitle.setText(bookTitle);
        tvSampleTitle.setText(titleText);

    }

    @Override
    public void dismissView() {
    }

    @Override
    public void setFinished(boolean isFinished) {

        // Routes to the answering screen by answerType, then by version. Version "2" goes through
        // ARouter, and an empty or "1" version starts an explicit activity. Any other version or
        // answer type does nothing and the screen stays open. Each route reports through ListenApi
        // before leaving.
        if ("1".equals(answerType)) {

            if (!TextUtils.isEmpty(version) && !"1".equals(version)) {

                if ("2".equals(version)) {

                    ListenApi.reportAnswer( userId, qCode, workId, answerType, version);

                    // Integer.parseInt requires bookType to be a decimal integer string; null or
                    // text such as "A" throws NumberFormatException before navigation.
                    ARouter.getInstance()
                            .build("/question/answer")
                            .withString("bookCode", bookCode)
                            .withInt("bookType", Integer.parseInt(bookType))
                            .withInt("answerType", 1)
                            .withString("qPCode", qCode)
                            .withString("qPTitle", titleText)
                            .withString("workID",workId)
                            .withString("version", version)
                            .navigation();

                    finish();

                }


            } else {

                ListenApi.reportAnswer( userId, qCode, workId, answerType, version);

                // The practice screen receives the full set of earlier answer extras with
                // ModelType 1.
                Intent intent = new Intent(activity, QuestionV1Activity.class);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("QCode", qCode);
                intent.putExtra("WorkID", workId);
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("BookType", bookType);
                intent.putExtra("IsAnswered", isAnswered);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("AnswerDate", answerDate);
                intent.putExtra("AnswerInfo", answerInfo);
                intent.putExtra("UserMark", userMark);
                intent.putExtra("ModelType", 1);
                startActivity(intent);

                finish();

            }

        } else if ("2".equals(answerType)) {

            if (!TextUtils.isEmpty(version) && !"1".equals(version)) {

                if ("2".equals(version)) {

                    ListenApi.reportAnswer( userId, qCode, workId, answerType, version);

                    ARouter.getInstance()
                            .build("/question/answer")
                            .withString("bookCode", bookCode)
                            .withInt("bookType", Integer.parseInt(bookType))
                            .withInt("answerType", 2)
                            .withString("qPCode", qCode)
                            .withString("qPTitle", titleText)
                            .withString("workID",workId)
                            .withString("version", version)
                            .navigation();

                    finish();

                }


            } else {

                ListenApi.reportAnswer( userId, qCode, workId, answerType, version);

                // The exam screen gets fewer extras, a fixed AnswerType of "2" and ModelType 5.
                Intent intent = new Intent(activity, QuestionRealModelActivity.class);
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("QCode", qCode);
                intent.putExtra("WorkID", workId);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("BookType", bookType);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("AnswerType", "2");
                intent.putExtra("ModelType", 5);
                startActivity(intent);
                finish();

            }

        }
    }

    @Override
    public void onClick(View v) {
        // Runs the base click handling first; the id checks below then pick this screen's action.
        super.onClick(v);
        Intent intent;
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            // 返回按钮点击
            onBackPressed();
        } else if (id == R.id.btnReQuestion || id == R.id.btnResetClick) { // 重新答题 / 点击重做

            // An ended question (status "2") refuses redo from both buttons with a message, and no
            // dialog opens.
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                showMessage(null,"已结束！");
                return;
            }

            // 显示重新答题dialog
            showResetDialog();

        } else if (id == R.id.btnComeOn) { // 继续答题

            // 判断网络不可用且有答题记录时
            if (!NetworkUtils.isNetworkAvailable() && !TextUtils.isEmpty(resultData)) {
                // 显示无网络
                showMessage(null, AppUtils.getNoNetworkPrompt());
                // Reached only when offline and a stored answer exists; offline with no stored
                // answer falls through to the no-record routes.
                return;
            }

            // 有答题记录时
            if(!TextUtils.isEmpty(resultData)){

                // With stored answers, version "1" chooses the activity by answerType and marks it
                // with IsPromptQuestion. An empty version matches neither "1" nor "2" here, so
                // nothing happens.
                if ("1".equals(version)) {
                    if ("1".equals(answerType)) {
                        intent = new Intent(activity, QuestionV1Activity.class);
                        intent.putExtra("BookCode", bookCode);
                        intent.putExtra("QCode", qCode);
                        intent.putExtra("TitleText", titleText);
                        intent.putExtra("BookTitle", bookTitle);
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("TitleAudio", titleAudio);
                        intent.putExtra("AnswerType", "1");
                        intent.putExtra("CurrentAnswerType", answerType);
                        intent.putExtra("Version", version);
                        intent.putExtra("ModelType", 1);
                        intent.putExtra("IsPromptQuestion", true);
                        startActivity(intent);
                    } else {
                        intent = new Intent(activity, QuestionRealModelActivity.class);
                        intent.putExtra("BookCode", bookCode);
                        intent.putExtra("QCode", qCode);
                        intent.putExtra("TitleText", titleText);
                        intent.putExtra("BookTitle", bookTitle);
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("TitleAudio", titleAudio);
                        intent.putExtra("WorkID", workId);
                        intent.putExtra("AnswerType", "2");
                        intent.putExtra("ModelType", 5);
                        intent.putExtra("Version", version);
                        intent.putExtra("IsPromptQuestion", true);
                        startActivity(intent);
                    }
                    finish();
                }

                else

                if ("2".equals(version)) {

                    // Maps answerType "1" to 1 and anything else, including null, to 2.
                    int realAnswerType;

                    if ("1".equals(answerType)) {

                        realAnswerType = 1;

                    } else {

                        realAnswerType = 2;

                    }


                    ARouter.getInstance()
                            .build("/question/answer")
                            .withString("bookCode", bookCode)
                            .withInt("bookType", Integer.parseInt(bookType))
                            .withInt("answerType", realAnswerType)
                            .withString("qPCode", qCode)
                            .withString("qPTitle", titleText)
                            .withString("workID",workId)
                            .withString("version", version)
                            .withBoolean("isPromptQuestion",true)
                            .navigation();

                    finish();

                }

            }else {

                // 显示无测评记录答题

                if (!TextUtils.isEmpty(version) && !"1".equals(version)) {

                    // No stored answers and a version other than empty or "1": only version "2"
                    // navigates, and other versions leave the screen as it is.
                    if ("2".equals(version)) {

                        int realAnswerType;

                        if ("1".equals(answerType)) {

                            realAnswerType = 1;

                        } else {

                            realAnswerType = 2;

                        }

                        ARouter.getInstance()
                                .build("/question/answer")
                                .withString("bookCode", bookCode)
                                .withInt("bookType", Integer.parseInt(bookType))
                                .withInt("answerType", realAnswerType)
                                .withString("qPCode", qCode)
                                .withString("qPTitle", titleText)
                                .withString("workID",workId)
                                .withString("version", version)
                                .navigation();

                        finish();

                    }


                } else {

                    // With an empty or "1" version and no stored answers, this always opens the
                    // exam screen with AnswerType "2", whatever answerType holds.
                    intent = new Intent(activity, QuestionRealModelActivity.class);
                    intent.putExtra("BookCode", bookCode);
                    intent.putExtra("QCode", qCode);
                    intent.putExtra("TitleText", titleText);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", titleAudio);
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("AnswerType", "2");
                    intent.putExtra("ModelType", 5);
                    startActivity(intent);
                    finish();

                }

            }

        } else if (id == R.id.llSampleResult || id == R.id.tvActionCheck) { // 检查内容 / 查看结果

            // 判断网络不可用且无答题记录时
            if (!NetworkUtils.isNetworkAvailable() && !hasResult) {
                // 显示无网络
                showMessage(null, "请检查网络！");
                // Offline is refused only when no stored record was found; with hasResult true the
                // result screen can still open offline.
                return;
            }

            // 按版本区分结果页
            if (!TextUtils.isEmpty(version) && !"1".equals(version)) {

                // The version "2" result route parses answerType and bookType as integers, so both
                // must be numeric. Unlike the answer routes, this one does not finish the screen.
                if ("2".equals(version)) {

                    ARouter.getInstance()
                            .build("/question/result")
                            .withString("bookCode", bookCode)
                            .withInt("bookType", Integer.parseInt(bookType))
                            .withString("qPCode", qCode)
                            .withString("qPTitle", titleText)
                            .withString("resultData", resultData)
                            .withString("questionInfo", answerInfo)
                            .withString("answerCode", answerCode)
                            .withInt("answerType", Integer.parseInt(answerType))
                            .withString("workID",workId)
                            .withString("version", version)
                            .withString("userRanking", userRanking)
                            .withBoolean("isPromptQuestionSuccess",true)
                            .navigation();

                }

            } else {

                // The result-detail screen is started without finish, so returning leads back
                // here.
                intent = new Intent(activity, QuestionResultDetailActivity.class);
                intent.putExtra("TitleText", titleText);
                if (!TextUtils.isEmpty(answerInfo)) {
                    // Decoded and parsed from JSON into a QuestionInfo only when present;
                    // otherwise the "QuestionInfo" extra is omitted.
                    intent.putExtra("QuestionInfo", JsonUtils.fromJson(TextFormatUtil.urlDecode(answerInfo), QuestionInfo.class)); // 试题资料
                }
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("UserRanking", userRanking);
                intent.putExtra("QCode", qCode);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("BookType", bookType);
                intent.putExtra("WorkID", workId);
                intent.putExtra("Status", status);
                intent.putExtra("ModelType", 6);
                // Inverts hasResult, e.g. a stored record found gives false and none found gives
                // true.
                intent.putExtra("isPromptQuestionSuccess",!hasResult);
                startActivity(intent);

            }

        }
    }

    /**
     * Builds a two-button confirmation dialog and attaches the listener that performs the reset.
     * The dialog fragment is added through a transaction rather than shown directly.
     */
    private void showResetDialog() {

        resetPending = true;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        resetDialog = new DoubleButtonDialog();
        Bundle args = new Bundle();

        // These argument keys configure the dialog's title, message, both button labels and which
        // button is highlighted.
        args.putString("Title", "重新答题");
        args.putString("Content", "重新答题将重置答题记录\n是否继续？");
        args.putString("ActionLeft", "取消");
        args.putString("ActionRight", "确定");
        args.putString("BtnHightLight", "Right");
        resetDialog.setArguments(args);

        ft.add(resetDialog, "backwindowdialog");
        // 4097 = 打开 Fragment 的过渡动画
        ft.setTransition(4097);
        // commitAllowingStateLoss lets the add go through even after the activity state is saved;
        // the cost is that the dialog may be lost when that state is restored.
        ft.commitAllowingStateLoss();

        resetDialog.setOnActionEventListener(new Lifecycle2() {

            @Override
            public void onStart() {

                // This callback only clears the pending flag and leaves the screen and record
                // untouched.
                resetPending = false;

            }

            @Override
            public void onStop() {

                // This callback performs the reset route; which dialog button triggers it is
                // decided inside DoubleButtonDialog.
                resetPending = false;

                // Without a workId the reset simply reopens the answering screen. With one, the
                // answer is submitted through the presenter and the screen is not finished here.
                if(TextUtils.isEmpty(workId)){

                    // An empty or "1" version picks the practice or exam activity by answerType,
                    // the same split as setFinished. Any other version except "2" does nothing.
                    if(TextUtils.isEmpty(version)||"1".equals(version)){

                        if ("1".equals(answerType)) {

                            ListenApi.reportAnswer( userId, qCode, workId, answerType, version);

                            Intent intent = new Intent(activity, QuestionV1Activity.class);
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("QCode", qCode);
                            intent.putExtra("BookCode", bookCode);
                            intent.putExtra("TitleText", titleText);
                            intent.putExtra("TitleAudio", titleAudio);
                            intent.putExtra("AnswerType", answerType);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("IsAnswered", isAnswered);
                            intent.putExtra("AnswerCode", answerCode);
                            intent.putExtra("AnswerDate", answerDate);
                            intent.putExtra("AnswerInfo", answerInfo);
                            intent.putExtra("UserMark", userMark);
                            intent.putExtra("ModelType", 1);
                            startActivity(intent);

                            finish();

                        } else {

                            ListenApi.reportAnswer( userId, qCode, workId, answerType, version);

                            Intent intent = new Intent(activity, QuestionRealModelActivity.class);
                            intent.putExtra("BookCode", bookCode);
                            intent.putExtra("QCode", qCode);
                            intent.putExtra("TitleText", titleText);
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("TitleAudio", titleAudio);
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("ModelType", 5);
                            startActivity(intent);
                            finish();

                        }

                    }else

                        if("2".equals(version)) {

                            // Same answer-type mapping as the continue route: "1" gives 1 and
                            // anything else gives 2.
                            int realAnswerType;

                            if ("1".equals(answerType)) {

                                realAnswerType = 1;

                            } else {

                                realAnswerType = 2;

                            }

                            ListenApi.reportAnswer( userId, qCode, workId, answerType, version);

                            ARouter.getInstance()
                                    .build("/question/answer")
                                    .withString("bookCode", bookCode)
                                    .withInt("bookType", Integer.parseInt(bookType))
                                    .withInt("answerType", realAnswerType)
                                    .withString("qPCode", qCode)
                                    .withString("qPTitle", titleText)
                                    .withString("workID",workId)
                                    .withString("version", version)
                                    .navigation();

                            finish();

                    }

                }else {

                    // 做作业的提交答案的接口
                    presenter.saveAnswer(workId,userId, deviceId);

                }

            }

        });

    }

    @Override
    public void onUserInfoLoaded() {

    }


    @Override
    public void showLoading() {
        // Delegates to the base class's loading indicator.
        showLoading2();
    }


    @Override
    public void showRetryView() {
    }


    @Override
    public void hideLoading() {
        // Delegates to the base class, pairing with showLoading above.
        hideLoading2();
    }


    @Override
    public void showTip(String msg) {
        // Presenter messages are shown through the base class's showMessage.
        showMessage(null,msg);
    }

    @Override
    public void showLoadError(String msg) {
    }

    /**
     * Sticky subscription delivered on the main thread, so an event posted before this screen
     * subscribes is still received.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBusBack(EventBusBack eventBusBack) {
        if (eventBusBack.getType() == 1) {
            // The sticky event is removed before finishing so it is not delivered again to later
            // subscribers; other event types are left in place.
            EventBus.getDefault().removeStickyEvent(eventBusBack);
            finish();
        }
    }

}
