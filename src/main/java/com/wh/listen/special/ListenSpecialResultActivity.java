/*
 * Shows the outcome of one listening unit as a pie chart of correct, wrong and unanswered counts
 * with the correct rate, plus a grid of question cards. The data comes either from a question
 * object passed in the Intent, or, when an AnswerCode extra is present, from the homework
 * presenter's loadAnswerInfo, whose reply arrives in showResult. Both paths end in setupPieChart
 * and then setupSectionGrid, which read the shared topicList and unitName fields. ModelType
 * decides whether the action bar is shown and whether cards open the question screen for review.
 * The finish action posts a close event, and the redo action asks a presenter for a reset.
 */
package com.wh.listen.special;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.bean.PieChartBean;

import app.listen.special.presenter.HomeWorkAnswerPresenter;
import app.listen.special.presenter.ListenSpecialPresenter;
import app.listen.special.presenter.QuestionResetPresenter;
import listen.special.question.QuestionCardAdapter;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.ToastUtil;
import listen.special.view.ListenSpecialPlayView;
import listen.special.view.ListenSpecialResultView;
import listen.special.view.ListenSpecialSubmitView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ListenSpecialResultActivity extends BaseActivity implements ListenSpecialSubmitView, ListenSpecialResultView, ListenSpecialPlayView {
    private RelativeLayout rlPieCharts;
    private PieChart pieChart;
    private TextView tvClassRank, tvQuestionScore, tvPieChartTitle;
    private NoScrollGridView questionSectionOneView;
    private LinearLayout llActionContainer;
    private TextView tvActionLeft, tvActionRight;
    private ConstraintLayout consToolbarBack;
    private TextView toolbarTitle;

    /**
     * Builds the summary JSON for the chart from the topic list, and maps a grid position to a
     * question index.
     */
    private ListenSpecialPresenter listenSpecialPresenter;
    private ListenSpecialQuestion listenSpecialQuestion;
    /**
     * Read from the Intent with a default of 0. Mode 3 shows the action buttons, and mode 4 hides
     * them and turns off card clicks. Other values leave the container as laid out.
     */
    private int modelType;
    private List<ListenSpecialQuestion.TopicListBean> topicList;

    private String workId;
    private PieChartBean pieChartBean;
    private String unitName;
    private String answerVaid, userRanking;
    private HomeWorkAnswerPresenter homeWorkAnswerPresenter;
    private QuestionResetPresenter questionResetPresenter;
    /**
     * A non-empty value makes onUserInfoReady fetch the answers through the homework presenter
     * instead of using the Intent's question object.
     */
    private String answerCode;
    private LinearLayout llClassRank;

    @Override
    public void initPresenters() {
        listenSpecialPresenter = new ListenSpecialPresenter(activity);
        listenSpecialPresenter.setToken(getClass().getName());
        attachPresenter(listenSpecialPresenter, this);

        homeWorkAnswerPresenter = new HomeWorkAnswerPresenter(activity);
        homeWorkAnswerPresenter.setToken(getClass().getName());
        attachPresenter(homeWorkAnswerPresenter, this);

        questionResetPresenter = new QuestionResetPresenter(this);
        questionResetPresenter.setToken(getClass().getName());
        attachPresenter(questionResetPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_special_result;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void onUserInfoReady() {
        // The local path needs topicList already set from the Intent in initContent, while the
        // remote path passes userId and redraws later in showResult.
        if (TextUtils.isEmpty(answerCode)) {
            setupPieChart();
            setupSectionGrid();
        } else {
            homeWorkAnswerPresenter.loadAnswerInfo(userId, answerCode, deviceId);
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        consToolbarBack = findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        rlPieCharts = findViewById(R.id.rlPieCharts);
        pieChart = findViewById(R.id.mPieChart);
        tvClassRank = findViewById(R.id.tvClassRank);
        tvQuestionScore = findViewById(R.id.tvQuestionScore);
        tvPieChartTitle = findViewById(R.id.tvPieChartTitle);
        questionSectionOneView = findViewById(R.id.questionSectionOneView);
        llActionContainer = findViewById(R.id.llActionContainer);
        tvActionLeft = findViewById(R.id.tvActionLeft);
        tvActionRight = findViewById(R.id.tvActionRight);
        llClassRank = (LinearLayout) findViewById(R.id.llClassRank);

        consToolbarBack.setOnClickListener(this);
        tvActionLeft.setOnClickListener(this);
        tvActionRight.setOnClickListener(this);


        // The rank row starts hidden. Nothing in this class shows it again, though initContent
        // still fills its text.
        llClassRank.setVisibility(View.GONE);

        //饼状图
        pieChart.setNoDataText("数据加载中...");
        // The placeholder text stays until setupPieChart calls setData.
        pieChart.setNoDataTextColor(AppUtils.getColor(R.color.text_color_999));
    }

    @Override
    public void showPlayUrl(String url) {
        ToastUtil.showToast(url);
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showTip(String message) {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        workId = intent.getStringExtra("WorkID");
        answerCode = intent.getStringExtra("AnswerCode");
        userRanking = intent.getStringExtra("UserRanking");
        unitName = intent.getStringExtra("QTitle");
        listenSpecialQuestion = intent.getParcelableExtra("ListenSpecialQuestion");
        modelType = intent.getIntExtra("ModelType", 0);

        // A passed question object overrides QTitle with its own unit name. QTitle only titles the
        // toolbar when no object arrives, as on the AnswerCode path.
        if (null != listenSpecialQuestion) {
            topicList = listenSpecialQuestion.getTopicList();
            unitName = listenSpecialQuestion.getUnitName();
            toolbarTitle.setText(unitName);
        } else {
            toolbarTitle.setText(unitName);
        }
        if (modelType == 3) {
            llActionContainer.setVisibility(View.VISIBLE);
        } else if (modelType == 4) {
            llActionContainer.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(userRanking)) {
            //显示班级排名
            tvClassRank.setText(userRanking);
        }

        //设置饼状图属性
        pieChart.setUsePercentValues(true);
        // Slices use percentages of the total. The description, hole, center text and entry labels
        // are turned off, so colors and the legend carry the meaning.
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(0, 0, AppUtils.getDimensionPixelSize(R.dimen.x20), 0);
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawCenterText(false);

        pieChart.setDrawHoleEnabled(false);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setDrawEntryLabels(false);
        pieChart.setDrawCenterText(false);

        // The start angle is fixed and touch rotation is off, but a tap still highlights a slice.
        pieChart.setRotationAngle(0);
        // 触摸旋转
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.getLegend().setEnabled(true);
        // The legend is drawn inside the chart, vertically centred at the right, with line forms.
        // The right extra offset set above leaves room for it, and pixel dimensions are converted
        // with AppUtils before being passed in.
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);

        l.setForm(Legend.LegendForm.LINE);
        l.setFormSize(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x20)));
        l.setFormLineWidth(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x15)));

        l.setDrawInside(true);
        // The legend may take at most 20% of the chart size, and word wrap is off below.
        l.setMaxSizePercent(0.2f);

        l.setYEntrySpace(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x5)));
        l.setYOffset(-AppUtils.getDimensionPixelSize(R.dimen.x5));
        l.setXOffset(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x30)));
        l.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
        l.setTextSize(AppUtils.pxToSp(AppUtils.getDimensionPixelSize(R.dimen.x13)));
        l.setWordWrapEnabled(false);
    }

    @Override
    public void setPlaying(boolean playing) {
        // On true, the question screen reopens in ModelType 1 for the same item and unit, and this
        // screen finishes. listenSpecialQuestion must be non-null, so it must have come from the
        // Intent or from showResult.
        if (playing) {
            Intent intent = new Intent(activity, ListenSpecialQuestionActivity.class);
            intent.putExtra("ItemID", listenSpecialQuestion.getItemID());
            intent.putExtra("ModelType", 1);
            intent.putExtra("UnitCode", listenSpecialQuestion.getUnitCode());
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
        } else if (id == R.id.tvActionLeft) {// 重做本套题
            // Without a workId the reset goes through the reset presenter, keyed by the unit code.
            // With one it goes through the homework presenter.
            if (TextUtils.isEmpty(workId)) {
                questionResetPresenter.resetQuestion(listenSpecialQuestion.getUnitCode(), userId, deviceId);
            } else {
                homeWorkAnswerPresenter.resetAnswer(workId, userId, deviceId);
            }

        } else if (id == R.id.tvActionRight) {// 完成练习
            // Type 1 is posted before leaving, so a subscribed screen such as the entry screen
            // finishes too.
            EventBus.getDefault().post(new EventBusBack(1));
            onBackPressed();
        }
    }


    @Override
    public void showSubmitSuccess(String message) {

    }

    @Override
    public void showSubmitError(String message) {

    }

    /**
     * 填充报表
     */
    private void setupPieChart() {
        // The presenter turns topicList and unitName into JSON, which is parsed into PieChartBean.
        // Its counts and rate come back as strings.
        String roghtStr = listenSpecialPresenter.buildQuestionSummary(topicList, unitName);//导入统计数据
        pieChartBean = JsonUtils.fromJson(roghtStr, PieChartBean.class);
        String rightText = pieChartBean.getCorrectCount();
        String wrongText = pieChartBean.getWrongCount();
        String totolCount = pieChartBean.getCorrectRate();
        String ungOnText = pieChartBean.getNoAnswerCount();

        // The rate string is shown with a percent sign appended; a rate of "75" shows as 75%.
        tvQuestionScore.setText(String.valueOf(totolCount).concat("%"));

        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        // Entries go in a fixed order (correct, wrong, unanswered) that matches the three colors
        // below. Each count string is parsed by Float.valueOf for the slice size and also placed
        // in the legend label, so 3 correct gives a slice of 3 labelled 正确3题.
        yValues.add(new PieEntry(Float.valueOf(rightText), "正确".concat(rightText).concat("题")));
        yValues.add(new PieEntry(Float.valueOf(wrongText), "错误".concat(wrongText).concat("题")));
        yValues.add(new PieEntry(Float.valueOf(ungOnText), "未答".concat(ungOnText).concat("题")));

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x8)));

        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(ColorTemplate.rgb("#5DC78E"));
        colors.add(ColorTemplate.rgb("#ff5959"));
        colors.add(ColorTemplate.rgb("#444349"));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A value text size of 0 keeps slice values from showing, so the legend labels are the
        // visible counts.
        data.setValueTextSize(0);
        data.setValueTextColor(Color.WHITE);
        // The chart is redrawn from scratch on each call. Highlights are cleared, then a 1500 ms Y
        // animation runs with a full 360-degree spin from the current angle.
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);
        // loading chart
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        //圈圈转动动画
        pieChart.spin(1500, pieChart.getRotationAngle(), pieChart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);

    }

    /**
     * 设置题目列表
     */
    private void setupSectionGrid() {
        // Each call builds a new adapter over the current topicList and replaces the previous one.
        final QuestionCardAdapter order = new QuestionCardAdapter(topicList);
        // 跳转到指定页面
        questionSectionOneView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In any mode but 4, a tapped card opens the question screen in ModelType 2 at the
                // index the presenter maps from the grid position. This screen does not finish
                // here, unlike the other navigations in this class.
                if (modelType != 4) {
                    int count = listenSpecialPresenter.findQuestionPosition(position, topicList);
                    Intent intent = new Intent(activity, ListenSpecialQuestionActivity.class);
                    intent.putExtra("ListenSpecialQuestion", listenSpecialQuestion);
                    intent.putExtra("ItemID", listenSpecialQuestion.getItemID());
                    intent.putExtra("UnitCode", listenSpecialQuestion.getUnitCode());
                    intent.putExtra("UnitName", listenSpecialQuestion.getUnitName());
                    intent.putExtra("WorkID", workId);
                    intent.putExtra("Progress", count);
                    intent.putExtra("ModelType", 2);
                    startActivity(intent);
                }
            }
        });
        questionSectionOneView.setAdapter(order);
    }

    @Override
    public void showResult(String json, String answerVaid) {
        // The remote answers replace the question object and the topic list before both views are
        // rebuilt, because the chart and the grid read those fields.
        listenSpecialQuestion = JsonUtils.fromJson(json, ListenSpecialQuestion.class);
        topicList = listenSpecialQuestion.getTopicList();
        this.answerVaid = answerVaid;
        setupPieChart();
        setupSectionGrid();
    }

    @Override
    public void setSubmitEnabled(boolean isEnabled) {
        // Same as setPlaying: on true, reopen the question screen in ModelType 1 for this unit and
        // finish.
        if (isEnabled) {
            Intent intent = new Intent(activity, ListenSpecialQuestionActivity.class);
            intent.putExtra("ItemID", listenSpecialQuestion.getItemID());
            intent.putExtra("ModelType", 1);
            intent.putExtra("UnitCode", listenSpecialQuestion.getUnitCode());
            intent.putExtra("UnitName", unitName);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showRecordSuccess(String message) {

    }

    @Override
    public void showRecordError(String message) {

    }
}
