/*
 * Shows the outcome of a two-section answer sheet: a pie chart of correct, wrong and unanswered
 * counts, a mark of 1.5 per correct answer, question-card grids for each section, an optional
 * class rank and a list of wrong-question items, plus buttons to redo, leave or share a
 * screenshot. initContent reads the launch extras and decides which controls are visible, and
 * onUserInfoReady then posts a sticky refresh event and starts the presenter requests. Results
 * come back through view callbacks: showProgressText parses the question sheet and asks for a
 * score report, showAudioPath parses the chart figures and draws the chart and sections, and
 * showTable fills the wrong-question list. populateSections reads questionInfo, so questionInfo
 * must be set before showAudioPath runs. tableBeans is shared between showTable and the screenshot
 * flow.
 */
package com.gardavio.eng100.ixritix.pro.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent;
import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoListView;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.CommonQuestionInfo;
import com.gardavio.eng100.ixritix.bean.CommonQuestionType;
import com.gardavio.eng100.ixritix.bean.PieChartBean;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.RefreshCommonEventBus;
import com.gardavio.eng100.ixritix.bean.RefreshSampleEventBus;

import app.config.AppDirectories;
import app.listener.OnItemClickListener;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.NumberFormatter;
import app.listen.api.ListenApi;
import app.question.adapter2.QuestionCardAdapter;
import app.homework.answer.AnswerPresenter;
import app.homework.answer.QuestionPresenter;
import app.homework.answer.ScorePresenter;
import app.ixritix.view.AudioView;
import app.ixritix.view.IxriTixView;
import app.ixritix.view.ResultView;
import app.ixritix.view.QuestionView;
import app.question.adapter.CommonQuestionTypeAdapter;
import app.question.presenter.SimilarQuestionPresenter;
import app.question.view.SimilarQuestionView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Implements five view interfaces so that all four presenters can report back to this one screen;
 * many of those callbacks have empty bodies here.
 */
public class QuestionResultDetailActivity extends BaseActivity implements AudioView, QuestionView, ResultView, IxriTixView, SimilarQuestionView {
    /**
     * The four presenters are created, tokened and attached to this activity in initPresenters and
     * stay null until then.
     */
    private ScorePresenter detailPresenter;
    private QuestionPresenter workPresenter;
    private AnswerPresenter commonPresenter;
    private SimilarQuestionPresenter listPresenter;
    private ConstraintLayout toolbar;
    private ConstraintLayout backLayout;
    private AppCompatButton rankingButton;
    private ConstraintLayout rightLayout;
    private ImageView shareIcon;
    private LinearLayout snackBarLayout;
    private TextView snackBarTitle;

    private RelativeLayout resultContainer;
    private NestedScrollView scrollContainer;
    private TextView toolbarTitle;
    private TextView markText;
    private TextView scoreText;
    private RelativeLayout sectionOneLayout;
    private TextView sectionOneText;
    private TextView sectionOneMarkText;
    private NoScrollGridView sectionTwoGrid;
    private RelativeLayout sectionTwoLayout;
    private TextView sectionTwoText;
    private TextView sectionTwoMarkText;
    private NoScrollGridView sectionOneGrid;
    private LinearLayout actionContainer;
    private PieChart pieChart;
    private TextView classRankText;
    private TextView actionLeftText;
    private TextView actionRightText;
    private LinearLayout classRankLayout;
    private LinearLayout wrongQuestionContainer;
    private TextView wrongQuestionCountText;
    private NoListView wrongQuestionList;
    private LinearLayout contentContainer;
    /**
     * Holds the latest wrong-question entries from showTable; captureAndShare checks whether it is
     * empty to decide if the list container comes back after a screenshot.
     */
    private List<CommonQuestionType.TableBean> tableBeans=new ArrayList<>();

    private String titleText;
    private String bookCode;
    private String bookTitle;
    private String bookType;
    private String workId;
    private String qCode;
    private String status;
    private String titleAudio;
    private String answerType;
    private String answerCode;

    private int modelType;
    /**
     * Rank text from the launch extras; populateSections shows the rank row only when this parses
     * to a number above zero.
     */
    private String userRanking;
    private String extraText;
    private int promptType;

    /**
     * The parsed question sheet, taken either from the launch extras or from showProgressText.
     * populateSections and computePagerIndex index its first two sections directly, and the card
     * taps pass it on to the question screen.
     */
    private QuestionInfo questionInfo;
    /**
     * Chart and section figures parsed in showAudioPath; null until that callback runs.
     */
    private PieChartBean pieChartBean;
    /**
     * Written by captureAndShare; it is true only after the image file has been saved.
     */
    private boolean captureSuccess;
    private SoundPool soundPool;
    private boolean promptQuestionSuccess;
    /**
     * Set in onResume the first time no network is found, so the delayed warning is scheduled at
     * most once per activity instance.
     */
    private boolean networkErrorShown = false;
    /**
     * Holds the most recently shown top popup. The delayed dismiss reads this field when it runs,
     * so it acts on whichever popup was shown last.
     */
    private PopupWindow snackBarPopup = null;

    /**
     * Inflates a one-line message, shows it in a full-width popup directly under the toolbar, and
     * closes it after delay milliseconds on the main handler. The popup is focusable, so it takes
     * input focus from the activity while it is showing.
     */
    private void showTopSnackBar(String msg, long delay) {
        View snackBarView = LayoutInflater.from(activity).inflate(R.layout.layout_snackbar_top, null);
        TextView messageText = snackBarView.findViewById(R.id.tvTopSnackBarTitle);
        messageText.setText(msg);
        int popWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int popHeight = AppUtils.getDimensionPixelSize(R.dimen.x30);
        snackBarPopup = new PopupWindow(snackBarView, popWidth, popHeight, true);
        snackBarPopup.setFocusable(true);
        snackBarPopup.setBackgroundDrawable(new BitmapDrawable());
        snackBarPopup.setOutsideTouchable(false);
        snackBarPopup.setTouchable(true);
        snackBarPopup.showAsDropDown(toolbar, 0, 0);
        snackBarPopup.update();
        Handler mainHandler = AppUtils.getMainHandler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss if the popup is already closed or if the base class has
                // flagged the activity as destroyed, so no dismiss runs after teardown.
                if (snackBarPopup.isShowing() && !destroyed) {
                    snackBarPopup.dismiss();
                }
            }
        }, delay);
    }

    /**
     * Opens the share board, centred on screen and offering four platforms, to share the saved
     * image file compressed with the SCALE style. Only a completed share gives feedback, through
     * the two-argument showMessage from the base class. Start, error and cancel are ignored.
     */
    private void shareImage(File file) {
        SHARE_MEDIA[] displayList = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
        };
        ShareAction action = new ShareAction(activity);
        action.setDisplayList(displayList);
        action.setCallback(new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                showMessage(null, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        });
        UMImage imageMedia = new UMImage(activity, file);
        imageMedia.compressStyle = UMImage.CompressStyle.SCALE;
        action.withMedia(imageMedia);
        ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
        shareBoardConfig.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        action.open(shareBoardConfig);
    }

    /**
     * Requests the first page of wrong-question items unless answerType is "1". With a workId it
     * uses requestAnswerSpecialItem; otherwise it uses requestHomeworkSpecialItem. For answerType
     * "1" nothing is requested, so no list arrives through this path.
     */
    private void loadQuestionData() {
        if (!"1".equals(answerType) && !TextUtils.isEmpty(workId)) {
            listPresenter.requestAnswerSpecialItem(userId, answerCode, 1, deviceId);
        } else if (!"1".equals(answerType)) {
            listPresenter.requestHomeworkSpecialItem(userId, answerCode, 1, deviceId);
        }
    }

    /**
     * Fills both sections from pieChartBean and questionInfo. Each section's mark is its correct
     * count times 1.5, and each card grid lists that section's data items. The section labels are
     * fixed text for 5 and 15 questions with 7.5 and 22.5 full marks, which equal 5 × 1.5 and 15 ×
     * 1.5. questionInfo must hold at least two sections.
     */
    private void populateSections() {
        pieChartBean.getSectionOneFullMark();
        pieChartBean.getSectionTwoFullMark();

        int sectionOneCorrectCount = pieChartBean.getSectionOneQCorrect();
        int sectionTwoCorrectCount = pieChartBean.getSectionTwoQCorrect();

        pieChartBean.getSectionOneQCount();
        pieChartBean.getSectionTwoQCount();

        // Example: 4 correct answers in section one give 4 × 1.5 = 6.0, which is then passed to
        // formatTwoDecimals for display.
        String sectionOneMarkString = NumberFormatter.formatTwoDecimals(sectionOneCorrectCount * 1.5f);

        String sectionTwoMarkString = NumberFormatter.formatTwoDecimals(sectionTwoCorrectCount * 1.5f);
        sectionOneMarkText.setText(sectionOneMarkString);
        sectionTwoMarkText.setText(sectionTwoMarkString);
        sectionOneText.setText("第一节（共5题，满分7.5）");
        sectionTwoText.setText("第二节（共15题，满分22.5）");

        // initContent may have hidden the rank row; a positive rank shows it again here, while "0"
        // or a negative value leaves its visibility unchanged.
        if (!TextUtils.isEmpty(userRanking)) {
            int classRank = Integer.valueOf(userRanking);
            if (classRank > 0) {
                classRankLayout.setVisibility(View.VISIBLE);
                classRankText.setText(userRanking);
            }
        }
        List<QuestionInfo.SectionBean> sectionList = questionInfo.getSection();
        List<QuestionInfo.SectionBean.DataBean> sectionOneList = sectionList.get(0).getData();
        QuestionCardAdapter sectionOneAdapter = new QuestionCardAdapter(sectionOneList);
        sectionOneGrid.setAdapter(sectionOneAdapter);
        // A card tap opens QuestionV1Activity with ModelType 3 at the pager page computed for that
        // card, passing the sheet and the launch extras through.
        sectionOneGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
                int targetIndex = computePagerIndex(1, position);
                Intent intent = new Intent(activity, QuestionV1Activity.class);
                intent.putExtra("PagerIndex", targetIndex);
                intent.putExtra("ModelType", 3);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("BookType", bookType);
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("WorkID", workId);
                intent.putExtra("QCode", qCode);
                intent.putExtra("QuestionInfo", questionInfo);
                startActivity(intent);
            }
        });

        List<QuestionInfo.SectionBean.DataBean> sectionTwoList = sectionList.get(1).getData();
        QuestionCardAdapter sectionTwoAdapter = new QuestionCardAdapter(sectionTwoList);
        sectionTwoGrid.setAdapter(sectionTwoAdapter);
        // Same launch as in section one, except that the page comes from computePagerIndex(2,
        // position), which offsets past the section-one pages.
        sectionTwoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
                int targetIndex = computePagerIndex(2, position);
                Intent intent = new Intent(activity, QuestionV1Activity.class);
                intent.putExtra("PagerIndex", targetIndex);
                intent.putExtra("ModelType", 3);
                intent.putExtra("TitleText", titleText);
                intent.putExtra("TitleAudio", titleAudio);
                intent.putExtra("BookType", bookType);
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("WorkID", workId);
                intent.putExtra("QCode", qCode);
                intent.putExtra("BookCode", bookCode);
                intent.putExtra("QuestionInfo", questionInfo);
                startActivity(intent);
            }
        });
    }

    /**
     * Draws the three-slice chart in the fixed order correct, wrong, unanswered, and adds the
     * colours in that same order, so the two lists must stay aligned index by index. The total
     * mark is the correct count × 1.5 (14 correct → 21.0). The rate text is the bean's correctRate
     * followed by "%", so 70 becomes "70%".
     */
    private void populatePieChart() {
        int correctCount = pieChartBean.getCorrectCount();
        int wrongCount = pieChartBean.getWrongCount();
        int correctRate = pieChartBean.getCorrectRate();
        int unansweredCount = pieChartBean.getNoAnswerCount();
        
        float rawScore = correctCount * 1.5f;
        String markString = NumberFormatter.formatTwoDecimals(rawScore);
        markText.setText(markString);
        scoreText.setText(String.valueOf(correctRate).concat("%"));
        List<PieEntry> entries = new ArrayList<PieEntry>();
        // The legend labels carry the counts; for example, 3 wrong answers produce the label 错误3题.
        entries.add(new PieEntry(correctCount, "正确".concat(String.valueOf(correctCount)).concat("题")));
        entries.add(new PieEntry(wrongCount, "错误".concat(String.valueOf(wrongCount)).concat("题")));
        entries.add(new PieEntry(unansweredCount, "未答".concat(String.valueOf(unansweredCount)).concat("题")));
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x8)));
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(ColorTemplate.rgb("#5DC78E"));
        colors.add(ColorTemplate.rgb("#ff5959"));
        colors.add(ColorTemplate.rgb("#444349"));
        dataSet.setColors(colors);
        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PercentFormatter());
        // A value text size of 0 hides the percent labels on the slices, which leaves the legend
        // as the only text.
        pieData.setValueTextSize(0f);
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);
        // Clears any tapped slice, then runs a 1.5 s fill animation and a full 360° spin from the
        // current angle at the same time. The spin works even though initContent disables touch
        // rotation.
        pieChart.highlightValues(null);
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        pieChart.spin(1500, 
            pieChart.getRotationAngle(),
            pieChart.getRotationAngle() + 360,
            Easing.EasingOption.EaseInCubic);
    }

    /**
     * Saves resultContainer as an image at a fixed path and opens the share board. Any exception
     * leaves captureSuccess false. The loading indicator shown before the delayed capture is
     * always hidden, and the hidden controls always shown again, in finally.
     */
    private void captureAndShare() {
        try {
            captureSuccess = false;
            // The file path is a fixed constant, so every share writes its image to the same
            // location.
            Bitmap bitmap = BitmapUtils.createBitmapFromView(resultContainer);
            String filePath = AppDirectories.QUESTION_CARD_IMAGE_PATH;
            FileUtils.saveBitmap(bitmap, filePath);
            File file = new File(filePath);
            // The flag becomes true once the file is saved. An exception from saving or from
            // opening the board falls into catch, which resets the flag.
            captureSuccess = true;
            shareImage(file);
        } catch (Exception e) {
            e.printStackTrace();
            captureSuccess = false;
        } finally {
            backLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            // The action bar comes back only for non-homework results without status "2",
            // matching initContent, which hides it whenever workId is set or status is "2".
            if (TextUtils.isEmpty(workId) && !"2".equals(status)) {
                actionContainer.setVisibility(View.VISIBLE);
            }
            // Mirrors showTable: the wrong-question container comes back only when entries exist,
            // because onClick hid it for the screenshot.
            if (tableBeans.size()==0){
                wrongQuestionContainer.setVisibility(View.GONE);
            }else {
                wrongQuestionContainer.setVisibility(View.VISIBLE);
            }
            // Pairs with the showLoading2 call in the share branch of onClick.
            hideLoading2();
        }
    }

    /**
     * Shows a five-second top warning two seconds after being called. The warning says answers
     * will be submitted automatically when the app restarts. onResume calls this at most once
     * because of networkErrorShown.
     */
    private void showNetworkErrorDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTopSnackBar("当前没有连接网络，重启app会自动提交!", 5000L);
            }
        }, 2000L);
    }

    /**
     * Each presenter gets this class name as its token and is attached with this activity as its
     * view, so their results arrive through the view methods below.
     */
    @Override
    public void initPresenters() {
        detailPresenter = new ScorePresenter(activity);
        detailPresenter.setToken(getClass().getName());
        attachPresenter(detailPresenter, this);
        workPresenter = new QuestionPresenter(activity);
        workPresenter.setToken(getClass().getName());
        attachPresenter(workPresenter, this);
        commonPresenter = new AnswerPresenter(activity);
        commonPresenter.setToken(getClass().getName());
        attachPresenter(commonPresenter, this);
        listPresenter=new SimilarQuestionPresenter(activity);
        listPresenter.setToken(getClass().getName());
        attachPresenter(listPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_result_detail;
    }

    /**
     * Posts a sticky refresh event with type 1: the homework event when workId is set, the sample
     * event otherwise. If questionInfo came with the extras, the report is built at once. The
     * answer is then loaded with loadAnswerOnline when workId is set or a sheet exists, and with
     * fetchAnswerRecord otherwise. No answer request is made when answerCode is empty.
     */
    @Override
    public void onUserInfoReady() {
        if (!TextUtils.isEmpty(workId)) {
            EventBus.getDefault().postSticky(new RefreshHomeworkEvent(1));
        } else {
            EventBus.getDefault().postSticky(new RefreshSampleEventBus(1));
        }
        if (questionInfo != null) {
            // 数据以及准确，则直接绘制，否则，需要重新加载数据获取
            detailPresenter.buildScoreReport(questionInfo, titleText);
        }
        loadQuestionData();
        if (!TextUtils.isEmpty(answerCode)) {
            if (!TextUtils.isEmpty(workId) || questionInfo != null) {
                commonPresenter.loadAnswerOnline(userId, answerCode, deviceId);
            } else {
                detailPresenter.fetchAnswerRecord(userId, answerCode, deviceId);
            }
        }
    }

    /**
     * Registers the toolbar as the title bar with the status bar helper supplied by the base
     * class.
     */
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    /**
     * Binds views and click handlers; the pie chart shows a waiting text until populatePieChart
     * sets its data. snackBarLayout is an inline banner driven by initContent, separate from the
     * popup in showTopSnackBar.
     */
    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        rankingButton = findViewById(R.id.toolbarRanking);
        rightLayout = findViewById(R.id.cons_toolbar_Right);
        shareIcon = findViewById(R.id.toolbarImageRight);
        snackBarLayout = findViewById(R.id.llSnackBar);
        snackBarTitle = findViewById(R.id.tvTopSnackBarTitle);

        resultContainer = findViewById(R.id.rlResultContainer);
        scrollContainer = findViewById(R.id.nestedContainer);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        markText = findViewById(R.id.tvMark);
        scoreText = findViewById(R.id.tvQuestionScore);
        sectionOneLayout = findViewById(R.id.rlSectionOne);
        sectionOneText = findViewById(R.id.tvSectionOne);
        sectionOneMarkText = findViewById(R.id.tvSectionOneMark);
        sectionTwoGrid = findViewById(R.id.questionSectionTwoView);
        sectionTwoLayout = findViewById(R.id.rlSectionTwo);
        sectionTwoText = findViewById(R.id.tvSectionTwo);
        sectionTwoMarkText = findViewById(R.id.tvSectionTwoMark);
        sectionOneGrid = findViewById(R.id.questionSectionOneView);
        actionContainer = findViewById(R.id.llActionContainer);
        pieChart = findViewById(R.id.mPieChart);
        classRankText = findViewById(R.id.tvClassRank);
        actionLeftText = findViewById(R.id.tvActionLeft);
        actionRightText = findViewById(R.id.tvActionRight);
        classRankLayout = findViewById(R.id.llClassRank);
        wrongQuestionContainer=findViewById(R.id.llWrongQuestionContainer);
        wrongQuestionCountText=findViewById(R.id.tvWrongQuestionCount);
        wrongQuestionList = findViewById(R.id.wrongQuestionListView);
        contentContainer = findViewById(R.id.llContainer);

        actionLeftText.setOnClickListener(this);
        actionRightText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        backLayout.setVisibility(View.VISIBLE);
        pieChart.setNoDataTextColor(AppUtils.getColor(R.color.text_color_999));
        pieChart.setNoDataText("等待加载中...");
        rightLayout.setVisibility(View.VISIBLE);
        shareIcon.setImageResource(R.drawable.ic_share);
        rightLayout.setOnClickListener(this);
    }

    /**
     * Reads every launch extra and then sets visibility. Status "2" or a non-empty workId hides
     * the bottom action bar, and status "2" also removes the scroll view's padding. The rank row
     * keeps its layout state only when workId is set and promptType is 1, though populateSections
     * may show it again later. Finally it configures the pie chart and its legend.
     */
    @Override
    public void initContent() {
        Intent intent = getIntent();
        // Without an intent, every field keeps its default (null, 0 or false), and the empty
        // checks below treat that as a non-homework result with no prompt.
        if (intent!=null){
            titleText = intent.getStringExtra("TitleText");
            workId = intent.getStringExtra("WorkID");
            qCode = intent.getStringExtra("QCode");
            status = intent.getStringExtra("Status");
            bookCode = intent.getStringExtra("BookCode");
            bookTitle = intent.getStringExtra("BookTitle");
            bookType = intent.getStringExtra("BookType");
            answerType = intent.getStringExtra("AnswerType");
            answerCode = intent.getStringExtra("AnswerCode");
            titleAudio = intent.getStringExtra("TitleAudio");
            userRanking = intent.getStringExtra("UserRanking");
            modelType = intent.getIntExtra("ModelType", 0);
            questionInfo = intent.getParcelableExtra("QuestionInfo");
            promptQuestionSuccess = intent.getBooleanExtra("isPromptQuestionSuccess", false);
            promptType = intent.getIntExtra("promptType", 0);
        }

        toolbarTitle.setText(titleText);

        if (!TextUtils.isEmpty(status) && "2".equals(status)) {
            actionContainer.setVisibility(View.GONE);
            scrollContainer.setPadding(0, 0, 0, 0);
        } else {
            actionContainer.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(workId)) {
            // 非作业练习
            classRankLayout.setVisibility(View.GONE);
        } else {
            actionContainer.setVisibility(View.GONE);
        }

        // promptType 1 shows a green success banner and 2 shows a red failure banner; any other
        // value hides the banner.
        if (promptType == 1) {
            snackBarLayout.setVisibility(View.VISIBLE);
            snackBarTitle.setTextColor(AppUtils.getColor(R.color.text_color_green));
            snackBarTitle.setText(AppUtils.getString(R.string.QuestionResultSuccessPrompt));
        } else if (promptType == 2) {
            // 提交作答失败
            classRankLayout.setVisibility(View.GONE);
            snackBarLayout.setVisibility(View.VISIBLE);
            snackBarTitle.setTextColor(AppUtils.getColor(R.color.red_eb444f_color));
            snackBarTitle.setText(AppUtils.getString(R.string.QuestionResultFailurePrompt));
        } else {
            classRankLayout.setVisibility(View.GONE);
            snackBarLayout.setVisibility(View.GONE);
        }

        // Percent mode turns slice values into percentages of the total, but populatePieChart
        // hides them with a zero text size.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(0, 0.f, AppUtils.getDimensionPixelSize(R.dimen.x20), 0.f);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawCenterText(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setDrawEntryLabels(false);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationAngle(0);
        // Touch rotation is off, so only the programmatic spin in populatePieChart turns the
        // chart.
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);
        // The legend is drawn inside the chart, vertical and right-aligned, with line-shaped
        // markers; its sizes come from dimension resources converted from pixels.
        Legend mLegend = pieChart.getLegend();
        mLegend.setEnabled(true);
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        mLegend.setOrientation(Legend.LegendOrientation.VERTICAL);
        mLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        mLegend.setForm(Legend.LegendForm.LINE);
        mLegend.setFormSize(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x20)));
        mLegend.setFormLineWidth(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x15)));
        mLegend.setDrawInside(true);
        mLegend.setMaxSizePercent(0.2f);
        mLegend.setYEntrySpace(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x5)));
        mLegend.setYOffset(-AppUtils.getDimensionPixelSize(R.dimen.x5));
        mLegend.setXOffset(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x30)));
        mLegend.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
        mLegend.setTextSize(AppUtils.pxToSp(AppUtils.getDimensionPixelSize(R.dimen.x13)));//设置字体大小
        mLegend.setWordWrapEnabled(false);
    }

    /**
     * When finished is true, reports the answer with flag "1", restarts the test in
     * QuestionRealModelActivity with AnswerType "2" and ModelType 5, and closes this screen. This
     * is the same launch as the non-homework redo in onClick, minus ProgressIndex. False does
     * nothing.
     */
    @Override
    public void setFinished(boolean finished) {
        if (finished){
            ListenApi.reportAnswer(userId,qCode,workId,answerType,"1");
            Intent intent = new Intent(activity, QuestionRealModelActivity.class);
            intent.putExtra("BookCode", bookCode);
            intent.putExtra("QCode", qCode);
            intent.putExtra("TitleText", titleText);
            intent.putExtra("BookTitle", bookTitle);
            intent.putExtra("BookType", bookType);
            intent.putExtra("WorkID", workId);
            intent.putExtra("TitleAudio", titleAudio);
            intent.putExtra("AnswerType", "2");
            intent.putExtra("ModelType", 5);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Parses the chart figures from JSON and redraws the chart and both sections; populateSections
     * then needs questionInfo to be set already.
     */
    @Override
    public void showAudioPath(String json) {
        pieChartBean = JsonUtils.fromJson(json, PieChartBean.class);
        populatePieChart();
        populateSections();
    }

    /**
     * Forwards activity results to the share SDK so that the callbacks registered in shareImage
     * are delivered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back calls onBackPressed. The left action redoes the test: for answerType "2" it saves the
     * homework answer through workPresenter when workId is set, and otherwise reports and
     * relaunches QuestionRealModelActivity. For answerType "1" it relaunches QuestionV1Activity
     * with ModelType 1, and other types do nothing. The right action posts a sticky
     * EventBusBack(1) before leaving.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }else if (id == R.id.tvActionLeft){
            if ("2".equals(answerType)){
                if (!TextUtils.isEmpty(workId)){
                    workPresenter.saveAnswer(workId,userId,deviceId);
                }else {
                    ListenApi.reportAnswer(userId,qCode,workId,answerType,"1");
                    Intent intent = new Intent(activity, QuestionRealModelActivity.class);
                    intent.putExtra("BookCode", bookCode);
                    intent.putExtra("QCode", qCode);
                    intent.putExtra("TitleText", titleText);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", titleAudio);
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("ProgressIndex", 0);
                    intent.putExtra("AnswerType", "2");
                    intent.putExtra("ModelType", 5);
                    startActivity(intent);
                    finish();
                }

            }else if ("1".equals(answerType)){

                Intent intent1 = new Intent(activity, QuestionV1Activity.class);
                intent1.putExtra("BookTitle", bookTitle);
                intent1.putExtra("QCode", qCode);
                intent1.putExtra("BookCode", bookCode);
                intent1.putExtra("TitleText", titleText);
                intent1.putExtra("TitleAudio", titleAudio);
                intent1.putExtra("AnswerType", "1");
                intent1.putExtra("BookType", bookType);
                intent1.putExtra("ModelType", 1);
                startActivity(intent1);
                finish();
            }
        }else if (id == R.id.tvActionRight){
            EventBus.getDefault().postSticky(new EventBusBack(1));
            onBackPressed();
        }else if (id == R.id.cons_toolbar_Right){
            // Hides the toolbar buttons, action bar and wrong-question list, then scrolls to the
            // top and waits 200 ms before capturing, because visibility and scroll changes are
            // only drawn in later frames. captureAndShare restores the controls afterwards.
            backLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
            actionContainer.setVisibility(View.GONE);
            wrongQuestionContainer.setVisibility(View.GONE);
            scrollContainer.smoothScrollTo(0, 0);
            showLoading2();
            Handler mainHandler = AppUtils.getMainHandler();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureAndShare();
                }
            }, 200L);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the share SDK before the base class tears down.
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks connectivity on every resume but schedules the warning only once.
        if (!NetworkUtils.isNetworkAvailable() && !this.networkErrorShown) {
            networkErrorShown = true;
            showNetworkErrorDelayed();
        }
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    /**
     * Sticky subscriber that runs on the main thread. Removing the sticky event first keeps it
     * from being delivered again later. Type 1 reloads the wrong-question list using the same rule
     * as loadQuestionData; other types are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void refreshCommonEventBus(RefreshCommonEventBus refreshCommonEventBus) {
        EventBus.getDefault().removeStickyEvent(refreshCommonEventBus);
        if (refreshCommonEventBus.getType() == 1) {
            if (!"1".equals(answerType) && !TextUtils.isEmpty(workId)) {
                listPresenter.requestAnswerSpecialItem(userId, answerCode, 1, deviceId);
            } else if (!"1".equals(answerType)) {
                listPresenter.requestHomeworkSpecialItem(userId, answerCode, 1, deviceId);
            }

        }
    }

    /**
     * Empty callback: tips from the presenters are not shown on this screen.
     */
    @Override
    public void showTip(String msg) {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void dismissView() {

    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showHomeworkError(String msg) {

    }

    @Override
    public void showResult(String result, String reportPath) {

    }

    @Override
    public void showProgressText(String questionData, String audioPath) {
        // Parses the question sheet from JSON, replacing any sheet from the extras, keeps
        // audioPath in extraText, and asks for a score report.
        questionInfo = JsonUtils.fromJson(questionData, QuestionInfo.class);
        extraText = audioPath;
        detailPresenter.buildScoreReport(questionInfo, titleText);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void showLoadError(String error) {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showTable(List<CommonQuestionType.TableBean> tables) {
        // Copies the entries into tableBeans, which captureAndShare checks later. An empty list
        // hides the container and keeps the old adapter. Otherwise the count is shown (3 entries →
        // "3") and a new adapter is set.
        tableBeans.clear();
        tableBeans.addAll(tables);
        if (tableBeans.size()==0){
            wrongQuestionContainer.setVisibility(View.GONE);
        }else {
            wrongQuestionContainer.setVisibility(View.VISIBLE);
            wrongQuestionCountText.setText(String.valueOf(tableBeans.size()));
            CommonQuestionTypeAdapter commonQuestionTypeAdapter=new CommonQuestionTypeAdapter(tableBeans);
            commonQuestionTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Reads from the passed-in list, which held the same entries as tableBeans
                    // when this adapter was made, and opens the common-question route with the
                    // item's ids plus this screen's answerCode.
                    CommonQuestionType.TableBean tableBean=tables.get(position);
                    ARouter.getInstance().build("/listen/commonquestion").
                            withString("itemID",tableBean.getItemID()).
                            withString("itemName",tableBean.getItemName()).
                            withString("workID",tableBean.getWorkID()).
                            withString("questionCode",tableBean.getQuestionCode()).
                            withString("answerCode",answerCode).
                            navigation();
                }
            });
            wrongQuestionList.setAdapter(commonQuestionTypeAdapter);
        }
    }

    @Override
    public void showSimilarQuestion(CommonQuestionInfo commonQuestionInfo) {

    }

    @Override
    public void showSimilarError(String error) {

    }

    /**
     * This one-argument showMessage is empty, unlike the two-argument form used in shareImage, so
     * messages sent through it are dropped.
     */
    @Override
    public void showMessage(String msg) {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showQuestion(QuestionInfo info) {

    }

    @Override
    public void showSummary(String summary) {

    }

    @Override
    public void showSubmitSuccess(String message) {

    }

    @Override
    public void showSubmitError(String message) {

    }

    @Override
    public void setTitleText(String titleText) {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initConfig() {

    }

    /**
     * Maps a card tap to a pager page. Section 1 returns the position unchanged. Section 2 walks
     * section two's groups and their question lists, counting questions in a flat sequence, and
     * when the count equals position it returns the group index plus the number of section-one
     * groups. Any other sectionType returns 0.
     */
    public int computePagerIndex(int sectionType, int position) {
        //类型   1：第一节，2：第二节
        int index = 0;
        QuestionInfo.SectionBean sectionBean;
        if (sectionType== 1){
            sectionBean=questionInfo.getSection().get(0);
            sectionBean.getData();
            return position;
        }
        if (sectionType== 2) {
            sectionBean=questionInfo.getSection().get(1);
            List<QuestionInfo.SectionBean.DataBean> dataBeans = sectionBean.getData();
            index = 0;
            // Example: section one has 5 groups and each section-two group holds 3 questions.
            // Position 4 is the second question of group 1, so the result is 1 + 5 = 6. A position
            // past the last question ends both loops and returns the total question count.
            for (int i = 0; i < dataBeans.size(); i++) {
                List<QuestionInfo.SectionBean.DataBean.QuestionListBean> questionBeanList = dataBeans.get(i).getQuestionList();
                for (int y = 0; y < questionBeanList.size(); y++) {
                    if (index== position) {
                        return i+questionInfo.getSection().get(0).getData().size();
                    }
                    index++;
                }
            }
        }
        return index;
    }
}
