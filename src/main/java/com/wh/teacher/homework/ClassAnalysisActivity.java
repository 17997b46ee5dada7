/*
 * Shows how one class did on a piece of work identified by WorkID, or on a single question when no
 * WorkID is given. The display uses two ring charts and a student tab and a sample tab that share
 * one list. initContent reads every parameter from intent extras as text, and the WorkID decides
 * which presenter serves the loads: ClassAnalysisPresenter when it is present, AnalysisPresenter
 * when it is empty. Both presenters are attached with this activity as their view, and the view
 * callbacks swap adapters into listView and move NetWorkLayout between its normal, empty and null
 * states. The text code in workType picks the header labels, the charts shown and the result
 * screen a tapped student row opens, while currentTab keeps tab clicks and network recovery aimed
 * at the tab on screen.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.ShareInfo;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoListView;
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry;
import com.gardavio.eng100.ixritix.pro.question.QuestionResultDetailActivity;
import com.wh.eng100.teacher.hw.R;
import com.wh.listen.special.ListenSpecialResultActivity;
import com.wh.listen.talk.pro.QuestionResultActivity;
import com.wh.listen.talk.pro.QuestionTestLastResultActivity;
import com.wh.teacher.homework.bean.ClassAnalysisBean;
import com.wh.teacher.homework.bean.SampleAnalysisBean;
import com.wh.teacher.homework.bean.StuAnalysisBean;

import app.listener.OnItemClickListener;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.NumberFormatter;
import app.util.TextFormatUtil;
import app.util.ToastUtil;
import app.base.share.listener.ShareListenerAdapter;
import app.homework.adapter.ClassAnalysisAdapter;
import app.homework.adapter.SampleAnalysisAdapter;
import app.homework.adapter.StuAnalysisAdapter;
import app.homework.adapter.StudentAnalysisAdapter;
import app.homework.presenter.AnalysisPresenter;
import app.homework.presenter.ClassAnalysisPresenter;
import app.homework.view.ClassAnalysisView;
import app.homework.view.SampleAnalysisView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both view interfaces so that either presenter can report into this one screen; the
 * fields keep the intent extras as strings plus the list state of both tabs.
 */
public class ClassAnalysisActivity extends BaseActivity implements ClassAnalysisView, SampleAnalysisView {

    private RelativeLayout toolbarLayout;
    private ConstraintLayout backButtonLayout;
    private RelativeLayout toolbarContainer;
    private ImageView backImage;
    private TextView titleView;
    private TextView gradeClassView;
    private PieChart leftPieChart;
    private PieChart rightPieChart;
    private TextView stuAnalysisTab;
    private View stuAnalysisLine;
    private TextView sampleAnalysisTab;
    private View sampleAnalysisLine;
    private RelativeLayout sampleAnalysisLayout;
    private RelativeLayout stuAnalysisLayout;
    private NoListView listView;
    /**
     * Set from the response's showSimlar flag in showClassAnalysis and kept at its last value when
     * a response leaves the flag empty; it decides whether the last header and the adapter's score
     * column show.
     */
    private boolean showSimilar = false;
    /**
     * These four header labels belong to the shared list, and their text, weight and visibility
     * change with mode, work type and tab, so none of them has a fixed meaning.
     */
    private TextView rankLabelView;
    private TextView nameLabelView;
    private TextView markLabelView;
    private TextView commonLabelView;
    private LinearLayout tabContainer;
    private NetWorkLayout netWorkLayout;
    private TextView averMarkView;
    private TextView fullMarkView;
    private TextView answerCountView;
    private TextView classStuCountView;
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private LinearLayout rankContainer;
    private View tabTopLine;
    /**
     * Backing list for the class table; the adapter and the row click handler both index into it,
     * so it is cleared and refilled in place.
     */
    private List<ClassAnalysisBean.TableBean> classTableList = new ArrayList<>();
    private ClassAnalysisAdapter classAnalysisAdapter;
    /**
     * Filled by showSampleList, while showSampleItems fills sampleItems instead; each of them
     * feeds a newly built SampleAnalysisAdapter.
     */
    private List<SampleAnalysisBean.TableBean> sampleTableList = new ArrayList<>();
    private SampleAnalysisAdapter sampleAnalysisAdapter;
    private NestedScrollView scrollView;
    /**
     * 0 for the student tab and 1 for the sample tab; onClick compares against it so a tap on the
     * tab already shown reloads nothing, and onNetworkConnected uses it to pick what to reload.
     */
    private int currentTab = 0;
    private String gradeClassStr;
    /**
     * Counts and marks stay as text from the intent or from showSampleSummary; setupPieChart
     * parses them with Float.valueOf only when it draws.
     */
    private String stuCount;
    private String answeredCount;
    private String averMark;
    private String fullMark;
    private String classCode;
    /**
     * Empty or absent means question mode: the question presenter is used, the urge button stays
     * hidden and the sample tab drops the header row.
     */
    private String workId;
    private ClassAnalysisPresenter analysisPresenter;
    private AnalysisPresenter questionPresenter;
    private String questionCode;
    private String answerType;
    /**
     * A numeric code compared as text, from "1" to "15"; it picks header labels, which charts show
     * and the screen a row opens, and "15" switches to the per-student layout.
     */
    private String workType;
    private List<StuAnalysisBean.TableBean> stuTableList = new ArrayList<>();
    private StuAnalysisAdapter stuAnalysisAdapter;
    private String questionTitle;
    /**
     * Holds the URL-encoded share JSON exactly as showAnalysisNote received it; it is decoded
     * again on every use.
     */
    private String shareJson;
    private List<SampleAnalysisBean.TableBean> sampleItems = new ArrayList<>();
    private LinearLayout urgedHomeworkButton;
    private String bookCode;
    private String bookTitle;
    private String beginTime;
    private String endTime;
    private String createTime;
    /**
     * When it equals "2", initContent hides the urge button in work mode.
     */
    private String status;
    private String version;
    private RelativeLayout topLayout;

    @Override
    public void initConfig() {
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        return true;
    }

    @Override
    public void onUserInfoLoaded() {
    }

    /**
     * Each presenter gets the class name as its token and this activity as its view, so one screen
     * receives results from both; analysisPresenter serves work mode and questionPresenter serves
     * question mode.
     */
    @Override
    public void initPresenters() {
        analysisPresenter = new ClassAnalysisPresenter(activity);
        analysisPresenter.setToken(getClass().getName());
        attachPresenter(analysisPresenter, this);
        questionPresenter = new AnalysisPresenter(activity);
        questionPresenter.setToken(getClass().getName());
        attachPresenter(questionPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_class_analysis;
    }

    /**
     * Draws a two-slice ring: type 0 is average against full mark, and any other type is answered
     * students against class size. Values are turned into percentages but never drawn, the legend
     * and labels are off, and the chart animates in twice, once with animateY and once with a full
     * spin. Each call rebuilds the data from the current fields, so a later call simply redraws
     * the chart.
     */
    private void setupPieChart(PieChart chart, int type) {
        //使用百分比显示数值
        chart.setUsePercentValues(true);
        //不显示描述
        chart.getDescription().setEnabled(false);
        //设置饼Padding  和整个View相关
        chart.setExtraOffsets(0, 0, 0, 0);
        //拖动的递减摩擦系数  范围在[0,1]
        chart.setDragDecelerationFrictionCoef(1f);
        //不绘制中心文字
        chart.setDrawCenterText(false);
        //绘制中间圆孔
        chart.setDrawHoleEnabled(true);
        //圆孔颜色设为透明
        chart.setHoleColor(Color.TRANSPARENT);
        //获得Legend对象 通过该对象设置底部的示例
        Legend legend = chart.getLegend();
        //不显示Legend
        legend.setEnabled(false);
        //设置中间开孔占饼的百分比  取值0-100
        chart.setHoleRadius(85);
        //不在饼上展示标签
        chart.setDrawEntryLabels(false);
        //设置开始绘制饼的角度
        chart.setRotationAngle(0);
        //不允许触摸旋转
        chart.setRotationEnabled(false);
        //点击饼之后有放大效果
        chart.setHighlightPerTapEnabled(true);
        //设置动画
        chart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        //创建PieEntry数据
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Type 0 slices are the average and the rest up to the full mark: averMark "72.50" and
        // fullMark "100.00" give 72.5 and 27.5, which is 72.5% in the first colour. Both strings
        // must hold numeric text, because Float.valueOf throws on null or non-numeric input.
        if (type == 0) {
            float averMarkF = Float.valueOf(averMark);
            float fullMarkF = Float.valueOf(fullMark);
            entries.add(new PieEntry(averMarkF, ""));
            entries.add(new PieEntry(fullMarkF - averMarkF, ""));
        } else {
            float answeredCountF = Float.valueOf(answeredCount);
            float stuCountF = Float.valueOf(stuCount);
            entries.add(new PieEntry(answeredCountF, ""));
            // The remainder is clamped at zero when more students answered than the class holds:
            // 30 of 40 gives slices 30 and 10, while 45 of 40 gives 45 and 0, a full first-colour
            // ring.
            if (stuCountF >= answeredCountF)
                entries.add(new PieEntry(stuCountF - answeredCountF, ""));
            else
                entries.add(new PieEntry(0, ""));
        }
        //设置PieDataSet数据
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setSliceSpace(0f);// 块之间无间隔
        // 设置选中高亮的块变大效果
        pieDataSet.setSelectionShift(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x2)));


        //添加颜色集合
        ArrayList<Integer> colors = new ArrayList<>();
        // Colours follow entry order, so the first slice (average or answered) is white and the
        // remainder is green.
        colors.add(ColorTemplate.rgb("#ffffff"));
        colors.add(ColorTemplate.rgb("#59f8ab"));
        pieDataSet.setColors(colors);

        //设置图例线宽
        pieDataSet.setFormLineWidth(0.2f);

        //创建PieData数据
        PieData pieData = new PieData(pieDataSet);
        //设置百分比显示
        pieData.setValueFormatter(new PercentFormatter());
        // A zero text size and a transparent colour keep the percent labels from drawing, even
        // though PercentFormatter is set.
        pieData.setValueTextSize(0);
        pieData.setValueTextColor(Color.TRANSPARENT);
        //设置PieData数据
        chart.setData(pieData);

        //将所有数据设置为不高亮
        chart.highlightValues(null);
        //刷新布局
        chart.invalidate();
        //开启动画
        chart.spin(1500, chart.getRotationAngle(), chart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);
    }

    /**
     * Opens the share board for a web link built from the ShareInfo URL, title, text and image.
     * The board offers five social platforms as targets, and only a failure gets feedback, the
     * 分享失败 (share failed) toast.
     */
    private void shareContent(ShareInfo shareInfo) {
        final SHARE_MEDIA[] displayList = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE,
        };
        ShareAction shareAction = new ShareAction(activity)
                .setDisplayList(displayList)
                .setCallback(new ShareListenerAdapter() {
                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        super.onError(platform, t);
                        ToastUtil.showToast("分享失败");
                    }
                });

        String pageUrl = shareInfo.getPageUrl();
        UMImage image = new UMImage(activity, shareInfo.getShareImage());
        UMWeb web = new UMWeb(pageUrl, shareInfo.getShareTitle(), shareInfo.getShareContent(), image);
        shareAction.withMedia(web);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE);
        shareAction.open(config);
    }

    /**
     * URL-decodes the JSON before parsing it into ShareInfo; the reassignment changes only the
     * local parameter, so the shareJson field keeps the encoded text.
     */
    private void shareFromJson(String shareJson) {
        shareJson = TextFormatUtil.urlDecode(shareJson);
        ShareInfo shareInfo = JsonUtils.fromJson(shareJson, ShareInfo.class);
        shareContent(shareInfo);
    }

    /**
     * Hides the list and puts NetWorkLayout into NET_NULL before the toast, the same pattern that
     * showSubmitResult and showWarning follow.
     */
    @Override
    public void showAnalysisMessage(String message) {
        listView.setVisibility(View.GONE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        ToastUtil.showToast(message);
    }

    /**
     * Starts the first load of the student tab using the userId and deviceId inherited from the
     * base class. Work mode requests either per-student data (workType "15") or the class table.
     * Question mode fires loadStatistics and loadStuAnalysis one after the other without waiting
     * between them.
     */
    @Override
    public void onUserInfoReady() {
        if (!TextUtils.isEmpty(workId)) {
            if ("15".equals(workType)) {
                analysisPresenter.loadStudentAnalysis(userId, deviceId, workId, classCode);
            } else {
                analysisPresenter.loadClassAnalysisOnline(userId, deviceId, workId, classCode);
            }
        } else {
            questionPresenter.loadStatistics(userId, deviceId, questionCode, answerType, classCode);
            questionPresenter.loadStuAnalysis(classCode, questionCode, answerType, deviceId);
        }

    }

    /**
     * Ties the status bar to the toolbar view in the green header colour; workType "15" redoes
     * this in the daylight colour in initContent.
     */
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).statusBarColor(R.color.window_background_29db85).init();
    }

    /**
     * Caches the share JSON before sharing it, so later presses of the urge button open the share
     * board without another request.
     */
    @Override
    public void showAnalysisNote(String shareJson) {
        this.shareJson = shareJson;
        shareFromJson(shareJson);
    }

    /**
     * Delegates to the base class's second loading style, and hideLoading mirrors it.
     */
    @Override
    public void showLoading() {
        showLoading2();
    }

    /**
     * Binds every view field and sends clicks on both tabs, back and urge to onClick. initContent
     * dereferences these fields, so this has to run before it. Both charts show a white waiting
     * message until setupPieChart gives them data.
     */
    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarContainer = findViewById(R.id.rlToolbar);
        backImage = findViewById(R.id.toolbarImageBack);
        titleView = findViewById(R.id.toolbarTitle);
        gradeClassView = findViewById(R.id.tvGradeClass);
        leftPieChart = findViewById(R.id.mPieChartLeft);
        rightPieChart = findViewById(R.id.mPieChartRight);
        stuAnalysisTab = findViewById(R.id.tvStuAnalysis);
        stuAnalysisLine = findViewById(R.id.lineStuAnalysis);
        sampleAnalysisTab = findViewById(R.id.tvSampleAnalysis);
        sampleAnalysisLine = findViewById(R.id.lineSampleAnalysis);
        sampleAnalysisLayout = findViewById(R.id.rlSampleAnalysis);
        stuAnalysisLayout = findViewById(R.id.rlStuAnalysis);
        listView = findViewById(R.id.listView);
        rankLabelView = findViewById(R.id.tvStuRank);
        nameLabelView = findViewById(R.id.tvStuName);
        markLabelView = findViewById(R.id.tvStuMarkRightRage);
        commonLabelView = findViewById(R.id.tvStuCommon);
        tabContainer = findViewById(R.id.llTabContainer);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        averMarkView = findViewById(R.id.tvAverMark);
        fullMarkView = findViewById(R.id.tvFullMark);
        answerCountView = findViewById(R.id.tvAnswerCount);
        classStuCountView = findViewById(R.id.tvClassStuCount);
        leftContainer = findViewById(R.id.llLeftContainer);
        rightContainer = findViewById(R.id.llRightContainer);
        rankContainer = findViewById(R.id.llRankContainer);
        tabTopLine = findViewById(R.id.viewTabTopLine);
        scrollView = findViewById(R.id.nestedScrollView);
        urgedHomeworkButton = findViewById(R.id.btnUrgedHomework);
        topLayout = findViewById(R.id.rlClassAnalysisTop);
        sampleAnalysisLayout.setOnClickListener(this);
        stuAnalysisLayout.setOnClickListener(this);
        backButtonLayout.setOnClickListener(this);
        urgedHomeworkButton.setOnClickListener(this);
        backImage.setImageResource(R.drawable.vector_drawable_white_back);
        leftPieChart.setNoDataText("等待加载中...");
        rightPieChart.setNoDataText("等待加载中...");
        rightPieChart.setNoDataTextColor(AppUtils.getColor(R.color.white));
        leftPieChart.setNoDataTextColor(AppUtils.getColor(R.color.white));
    }

    /**
     * Reads every screen parameter from the intent as a string and then lays out the header for
     * the current mode. In work mode the average and full marks are reformatted with
     * NumberFormatter and stored back before any chart is drawn, so the charts and later extras
     * such as FullScore use the reformatted text. Apart from here, showSampleSummary is the only
     * place the charts get data.
     */
    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            gradeClassStr = intent.getStringExtra("GradeClassStr");
            stuCount = intent.getStringExtra("StuCount");
            answeredCount = intent.getStringExtra("AnsweredCount");
            answerType = intent.getStringExtra("AnswerType");
            averMark = intent.getStringExtra("AverMark");
            fullMark = intent.getStringExtra("FullMark");
            classCode = intent.getStringExtra("ClassCode");
            workId = intent.getStringExtra("WorkID");
            questionCode = intent.getStringExtra("QuestionCode");
            workType = intent.getStringExtra("WorkType");
            questionTitle = intent.getStringExtra("QuestionTitle");
            bookCode = intent.getStringExtra("BookCode");
            bookTitle = intent.getStringExtra("BookTitle");
            beginTime = intent.getStringExtra("BeginTime");
            endTime = intent.getStringExtra("EndTime");
            createTime = intent.getStringExtra("CreateTime");
            status = intent.getStringExtra("Status");
        }
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.window_background_29db85));
        titleView.setTextColor(AppUtils.getColor(R.color.white));
        titleView.setText(questionTitle);
        gradeClassView.setText(gradeClassStr);
        listView.setFocusable(false);
        // Any non-empty WorkID means work mode; the urge button is shown at once and then settled
        // by status below.
        if (!TextUtils.isEmpty(workId)) {
            urgedHomeworkButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(averMark)) {
                averMark = NumberFormatter.formatTwoDecimals(Float.valueOf(averMark));
                averMarkView.setText(averMark);
            }
            if (!TextUtils.isEmpty(fullMark)) {
                fullMark = NumberFormatter.formatTwoDecimals(Float.valueOf(fullMark));
                fullMarkView.setText(fullMark + "分");
            }
            if (!TextUtils.isEmpty(answeredCount))
                answerCountView.setText(answeredCount);
            if (!TextUtils.isEmpty(stuCount))
                classStuCountView.setText(stuCount + "人");
            // The answered-against-class ring is drawn for every work type, so answeredCount and
            // stuCount need numeric text here even when a branch below hides its container.
            setupPieChart(rightPieChart, 1);

            // Each branch sets the mark header and hides what that work type lacks. Types 3 to 5
            // and 11 to 12 show accuracy (正确率), drop the average chart and hide the last header;
            // types 6 to 8 hide the tab bar; type 10 hides the last header. Types 1, 2, 13 and 14
            // keep both charts, and type 9 matches no branch here.
            if ("1".equals(workType) || "2".equals(workType)) {
                markLabelView.setText("分数");
                setupPieChart(leftPieChart, 0);
                setupPieChart(rightPieChart, 1);
            } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {
                markLabelView.setText("正确率");
                commonLabelView.setVisibility(View.GONE);
                leftContainer.setVisibility(View.GONE);
                setupPieChart(rightPieChart, 1);
            } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType)) {
                markLabelView.setText("分数");
                tabContainer.setVisibility(View.GONE);
                setupPieChart(leftPieChart, 0);
                setupPieChart(rightPieChart, 1);
            } else if ("10".equals(workType)) {
                markLabelView.setText("分数");
                commonLabelView.setVisibility(View.GONE);
                setupPieChart(leftPieChart, 0);
                setupPieChart(rightPieChart, 1);
            } else if ("11".equals(workType) || "12".equals(workType)) {
                markLabelView.setText("正确率");
                commonLabelView.setVisibility(View.GONE);
                leftContainer.setVisibility(View.GONE);
                setupPieChart(rightPieChart, 1);
            } else if ("13".equals(workType) || "14".equals(workType)) {
                markLabelView.setText("分数");
                setupPieChart(leftPieChart, 0);
                setupPieChart(rightPieChart, 1);
            } else if ("15".equals(workType)) {
                leftContainer.setVisibility(View.GONE);
                rightContainer.setVisibility(View.GONE);
                tabContainer.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                gradeClassView.setVisibility(View.GONE);
                toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.windowBackground_daylight));
                titleView.setTextColor(AppUtils.getColor(R.color.text_color_333));
                ((RelativeLayout.LayoutParams) toolbarContainer.getLayoutParams()).topMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
                backImage.setImageResource(R.drawable.vector_drawable_black_back);
                // The margin and the header weight are changed on the existing LayoutParams
                // objects, which does not re-measure by itself, hence the requestLayout calls.
                toolbarLayout.requestLayout();
                toolbarContainer.requestLayout();
                rankLabelView.setText("姓名");
                ((LinearLayout.LayoutParams) rankLabelView.getLayoutParams()).weight = 1;
                rankLabelView.requestLayout();
                nameLabelView.setText("剩余错题数");
                markLabelView.setText("已消灭");
                commonLabelView.setText("今日消灭");
                // Re-applies the status bar config in the daylight colour, replacing the green set
                // in setupStatusBar.
                statusBarConfig.titleBar(R.id.toolbar).statusBarColor(R.color.windowBackground_daylight).init();
            }
            // Status "2" hides the urge button, and any other value, including none, shows it.
            if (!TextUtils.isEmpty(status) && "2".equals(status)) {
                urgedHomeworkButton.setVisibility(View.GONE);
            } else {
                urgedHomeworkButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Without a WorkID the last header reads 分数 (score) and the urge button stays hidden.
            commonLabelView.setText("分数");
            urgedHomeworkButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void showLoadError(String message) {
        ToastUtil.showToast(message);
    }

    /**
     * Fills the student tab in work mode, building a new adapter over classTableList on each call.
     * An empty or missing table falls through to showRetryView.
     */
    @Override
    public void showClassAnalysis(final ClassAnalysisBean classAnalysisBean) {
        listView.setVisibility(View.VISIBLE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        // Boolean.valueOf gives true only for "true" in any letter case, so a flag such as "1"
        // turns the column off; an empty flag keeps the previous value.
        String showSimlar = classAnalysisBean.getShowSimlar();
        if (!TextUtils.isEmpty(showSimlar))
            showSimilar = Boolean.valueOf(showSimlar);
        if (showSimilar)
            commonLabelView.setVisibility(View.VISIBLE);
        else {
            // Type "15" keeps the last header (今日消灭) whatever the flag says.
            if ("15".equals(workType))
                commonLabelView.setVisibility(View.VISIBLE);
            else
                commonLabelView.setVisibility(View.GONE);
        }
        List<ClassAnalysisBean.TableBean> tableBeanList = classAnalysisBean.getTable();
        if (tableBeanList == null || tableBeanList.size() == 0)
            showRetryView();
        else {
            classTableList.clear();
            classTableList.addAll(tableBeanList);
            // The class size shown becomes the row count of this response, replacing the intent's
            // StuCount: 38 rows show 38人 even if the intent said 40.
            classStuCountView.setText(classTableList.size() + "人");
            classAnalysisAdapter = new ClassAnalysisAdapter(activity, classTableList);
            classAnalysisAdapter.setQuestionType(workType);
            // Score visibility in the rows follows the same showSimilar flag as the header.
            classAnalysisAdapter.setShowScore(showSimilar);
            classAnalysisAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Routes a tapped student to the result screen for the work type. Unanswered
                    // rows only toast the student's name with 还未答题 (not answered yet), and show
                    // nothing when the name is empty. The rank sent on is the row position plus
                    // one, so the third row reports "3", which makes the table's order the
                    // ranking.
                    ClassAnalysisBean.TableBean tableBean = classTableList.get(position);
                    if ("1".equals(workType) || "2".equals(workType)) {
                        double rightRate = tableBean.getRightRate();
                        String answerInfo = tableBean.getAnswerInfo();
                        String workID = tableBean.getWorkID();
                        double mark = tableBean.getMark();
                        String userName = tableBean.getRealName();
                        String answerCode = tableBean.getAnswerCode();
                        boolean isAnswered = Boolean.valueOf(tableBean.getIsAnswered());
                        String questionVersion = tableBean.getQuestionVersion();
                        if (isAnswered) {
                            // A missing version or "1" opens the detail activity; "2" goes through
                            // the /question/result route; any other version opens nothing.
                            if (!TextUtils.isEmpty(questionVersion) && !"1".equals(questionVersion)) {
                                if ("2".equals(questionVersion)) {
                                    ARouter.getInstance()
                                            .build("/question/result")
                                            .withString("bookCode", "")
                                            .withInt("bookType", 2)
                                            .withString("qPCode", questionCode)
                                            .withString("qPTitle", questionTitle)
                                            .withString("resultData", "")
                                            .withString("answerCode", answerCode)
                                            .withInt("answerType", 2)
                                            .withString("workID", workID)
                                            .withString("userRanking", String.valueOf(position + 1))
                                            .withString("version", questionVersion)
                                            .withInt("showType", 1)
                                            .withBoolean("isPromptQuestionSuccess", true)
                                            .navigation();
                                }
                            } else {
                                // Mark and RightRate travel as String.valueOf of the doubles, so a
                                // mark of 85 arrives as "85.0", and ModelType is passed as the int
                                // 4.
                                Intent intent = new Intent(activity, QuestionResultDetailActivity.class);
                                intent.putExtra("TitleText", questionTitle);
                                intent.putExtra("Mark", String.valueOf(mark));
                                intent.putExtra("RightRate", String.valueOf(rightRate));
                                intent.putExtra("AnswerCode", answerCode);
                                intent.putExtra("UserRanking", String.valueOf(position + 1));
                                intent.putExtra("WorkID", workID);
                                intent.putExtra("ModelType", 4);
                                intent.putExtra("isPromptQuestionSuccess", true);
                                startActivity(intent);
                            }
                        } else if (!TextUtils.isEmpty(userName))
                            ToastUtil.showToast(userName + "还未答题！");
                    } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {
                        double rightRate = tableBean.getRightRate();
                        String answerInfo = tableBean.getAnswerInfo();
                        String workID = tableBean.getWorkID();
                        double mark = tableBean.getMark();
                        String userName = tableBean.getRealName();
                        String answerCode = tableBean.getAnswerCode();
                        boolean isAnswered = Boolean.valueOf(tableBean.getIsAnswered());
                        if (isAnswered) {
                            // Types 3 to 5 open ListenSpecialResultActivity with the same mark,
                            // accuracy, answer code, rank and row work ID as the detail screen.
                            Intent intent = new Intent(activity, ListenSpecialResultActivity.class);
                            intent.putExtra("QTitle", questionTitle);
                            intent.putExtra("Mark", String.valueOf(mark));
                            intent.putExtra("RightRate", String.valueOf(rightRate));
                            intent.putExtra("AnswerCode", answerCode);
                            intent.putExtra("UserRanking", String.valueOf(position + 1));
                            intent.putExtra("WorkID", workID);
                            intent.putExtra("ModelType", 4);
                            startActivity(intent);
                        } else if (!TextUtils.isEmpty(userName))
                            ToastUtil.showToast(userName + "还未答题！");
                    } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType) || "9".equals(workType)) {
                        String answerInfo = tableBean.getAnswerInfo();
                        String userName = tableBean.getRealName();
                        String answerCode = tableBean.getAnswerCode();
                        boolean isAnswered = Boolean.valueOf(tableBean.getIsAnswered());

                        if (isAnswered) {
                            // Types 6, 7 and 8 differ only in QPart, "1", "2" and "3". They send
                            // the screen's workId and FullScore (the reformatted fullMark) rather
                            // than row values, with IsTest "0".
                            if ("6".equals(workType)) {
                                Intent intent = new Intent(activity, QuestionResultActivity.class);
                                intent.putExtra("QPart", "1");
                                intent.putExtra("QCode", questionCode);
                                intent.putExtra("FullScore", fullMark);
                                intent.putExtra("QTitle", questionTitle);
                                intent.putExtra("WorkID", workId);
                                intent.putExtra("AnswerCode", answerCode);
                                intent.putExtra("AnswerInfo", answerInfo);
                                intent.putExtra("IsTest", "0");
                                startActivity(intent);
                            } else if ("7".equals(workType)) {
                                Intent intent = new Intent(activity, QuestionResultActivity.class);
                                intent.putExtra("QPart", "2");
                                intent.putExtra("QCode", questionCode);
                                intent.putExtra("FullScore", fullMark);
                                intent.putExtra("QTitle", questionTitle);
                                intent.putExtra("WorkID", workId);
                                intent.putExtra("AnswerCode", answerCode);
                                intent.putExtra("AnswerInfo", answerInfo);
                                intent.putExtra("IsTest", "0");
                                startActivity(intent);
                            } else if ("8".equals(workType)) {
                                Intent intent = new Intent(activity, QuestionResultActivity.class);
                                intent.putExtra("QPart", "3");
                                intent.putExtra("QCode", questionCode);
                                intent.putExtra("FullScore", fullMark);
                                intent.putExtra("QTitle", questionTitle);
                                intent.putExtra("WorkID", workId);
                                intent.putExtra("AnswerCode", answerCode);
                                intent.putExtra("AnswerInfo", answerInfo);
                                intent.putExtra("IsTest", "0");
                                startActivity(intent);
                            } else if ("9".equals(workType)) {
                                // Type 9 opens the test result screen with QPart "3", IsTest "1"
                                // and an empty AnswerDate.
                                Intent intent = new Intent(activity, QuestionTestLastResultActivity.class);
                                intent.putExtra("QPart", "3");
                                intent.putExtra("QCode", questionCode);
                                intent.putExtra("FullScore", fullMark);
                                intent.putExtra("QTitle", questionTitle);
                                intent.putExtra("WorkID", workId);
                                intent.putExtra("AnswerCode", answerCode);
                                intent.putExtra("AnswerDate", "");
                                intent.putExtra("AnswerInfo", answerInfo);
                                intent.putExtra("IsTest", "1");
                                startActivity(intent);
                            }
                        } else if (!TextUtils.isEmpty(userName)) {
                            ToastUtil.showToast(userName + "还未答题！");
                        }
                    } else if ("10".equals(workType)) {
                        String userName = tableBean.getRealName();
                        String answerCode = tableBean.getAnswerCode();
                        boolean isAnswered = Boolean.valueOf(tableBean.getIsAnswered());
                        if (isAnswered) {
                            // Integer.valueOf throws on null or non-integer text, so type 10 needs
                            // a numeric AnswerType extra.
                            ARouter.getInstance().build("/listenspeak/result")
                                    .withInt("answerType", Integer.valueOf(answerType))
                                    .withString("bookCode", bookCode)
                                    .withString("qPCode", questionCode)
                                    .withString("qPTitle", questionTitle)
                                    .withString("workID", workId)
                                    .withString("answerCode", answerCode)
                                    .withString("version", version)
                                    .withInt("showType", 1)
                                    .navigation();
                        } else if (!TextUtils.isEmpty(userName))
                            ToastUtil.showToast(userName + "还未答题！");

                    } else if ("11".equals(workType) || "12".equals(workType)) {
                        String answerCode = tableBean.getAnswerCode();
                        String userName = tableBean.getRealName();
                        boolean isAnswered = Boolean.valueOf(tableBean.getIsAnswered());
                        if (isAnswered) {
                            // Practice work (11, 12) and test work (13, 14) share the
                            // /fullmarks/result route and differ only in the AnswerTypeEntry
                            // passed as answerType.
                            ARouter.getInstance().build("/fullmarks/result")
                                    .withInt("answerType", AnswerTypeEntry.PRACTICE.getType())
                                    .withString("bookCode", bookCode)
                                    .withString("qPCode", questionCode)
                                    .withString("qPTitle", questionTitle)
                                    .withString("workID", workId)
                                    .withString("workType", workType)
                                    .withString("answerCode", answerCode)
                                    .withString("version", version)
                                    .withString("userRanking", String.valueOf(position + 1))
                                    .withInt("showType",1)
                                    .navigation();
                        } else if (!TextUtils.isEmpty(userName))
                            ToastUtil.showToast(userName + "还未答题！");
                    } else if ("13".equals(workType) || "14".equals(workType)) {
                        String answerCode = tableBean.getAnswerCode();
                        String userName = tableBean.getRealName();
                        boolean isAnswered = Boolean.valueOf(tableBean.getIsAnswered());

                        if (isAnswered) {
                            if ("13".equals(workType) || "14".equals(workType)) {
                                ARouter.getInstance().build("/fullmarks/result")
                                        .withInt("answerType", AnswerTypeEntry.TEST.getType())
                                        .withString("bookCode", bookCode)
                                        .withString("qPCode", questionCode)
                                        .withString("qPTitle", questionTitle)
                                        .withString("workID", workId)
                                        .withString("workType", workType)
                                        .withString("answerCode", answerCode)
                                        .withString("userRanking", String.valueOf(position + 1))
                                        .withString("version", version)
                                        .withInt("showType",1)
                                        .navigation();
                            }
                        } else if (!TextUtils.isEmpty(userName))
                            ToastUtil.showToast(userName + "还未答题！");
                    }
                }
            });
            // Scrolling the NestedScrollView back to the top makes a refreshed table start at its
            // first row.
            listView.setAdapter(classAnalysisAdapter);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Detaches the adapter and the click listener as well as hiding the list, so stale rows cannot
     * be tapped, and then shows the empty-data state.
     */
    @Override
    public void showRetryView() {
        listView.setVisibility(View.GONE);
        listView.setOnItemClickListener(null);
        listView.setAdapter(null);
        netWorkLayout.setVisibility(View.VISIBLE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    /**
     * Only toasts, so the list and NetWorkLayout keep whatever state they had; showLoadError
     * behaves the same way.
     */
    @Override
    public void showSampleError(String message) {
        ToastUtil.showToast(message);
    }

    /**
     * Per-student rows from getStudentsData go into a StudentAnalysisAdapter with no click
     * routing, and null or empty data shows the empty state instead.
     */
    @Override
    public void showStudentAnalysis(ClassAnalysisBean analysisBean) {
        listView.setVisibility(View.VISIBLE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        List<ClassAnalysisBean.StudentsDataBean> studentsData = analysisBean.getStudentsData();
        if (studentsData == null || studentsData.size() == 0)
            showRetryView();
        else {
            StudentAnalysisAdapter studentAnalysisAdapter = new StudentAnalysisAdapter(activity, studentsData);
            listView.setAdapter(studentAnalysisAdapter);
        }
    }

    /**
     * Works like showSampleList but fills sampleItems and leaves the scroll position alone;
     * setMode receives the raw workId, which is empty in question mode.
     */
    @Override
    public void showSampleItems(List<SampleAnalysisBean.TableBean> tableList) {
        listView.setVisibility(View.VISIBLE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        sampleItems.clear();
        sampleItems.addAll(tableList);
        sampleAnalysisAdapter = new SampleAnalysisAdapter(activity, sampleItems);
        sampleAnalysisAdapter.setMode(workId);
        listView.setAdapter(sampleAnalysisAdapter);
    }

    /**
     * The received string is shown as a toast unchanged.
     */
    @Override
    public void showSampleNote(String shareJson) {
        ToastUtil.showToast(shareJson);
    }

    /**
     * Handled like showWarning: the list is hidden, NetWorkLayout goes to NET_NULL, and the
     * message is toasted.
     */
    @Override
    public void showSubmitResult(String message) {
        listView.setVisibility(View.GONE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        ToastUtil.showToast(message);
    }

    /**
     * Reloads the shown tab whenever connectivity returns: the sample tab its sample rows, as its
     * tab click does, the student tab the initial load.
     */
    @Override
    public void onNetworkConnected(){
        super.onNetworkConnected();
        if (currentTab == 1) {
            if (!TextUtils.isEmpty(workId)) {
                analysisPresenter.loadSampleAnalysisOnline(userId, deviceId, workId, classCode);
            } else {
                questionPresenter.loadSampleAnalysis(questionCode, classCode, answerType, deviceId);
            }
        } else {
            onUserInfoReady();
        }
    }

    /**
     * Handles back, the two tabs and the urge button. A tab switch runs only when it changes
     * currentTab. It moves the underline, relabels the shared header row, and clears the list and
     * its adapter before requesting data so old rows never sit under new headers.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.rlSampleAnalysis) {
            // In work mode the sample tab relabels the first three headers to question number,
            // accuracy and wrong count and hides the last one, and weight 1 widens the first
            // column. In question mode the whole header row is hidden instead.
            if (currentTab != 1) {
                currentTab = 1;
                sampleAnalysisLine.setVisibility(View.VISIBLE);
                stuAnalysisLine.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.GONE);
                tabTopLine.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(workId)) {
                    rankContainer.setVisibility(View.GONE);
                } else {
                    commonLabelView.setVisibility(View.GONE);
                    rankLabelView.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) rankLabelView.getLayoutParams()).weight = 1;
                    rankLabelView.requestLayout();
                    nameLabelView.setVisibility(View.VISIBLE);
                    markLabelView.setVisibility(View.VISIBLE);
                    rankLabelView.setText("题号");
                    nameLabelView.setText("正确率");
                    markLabelView.setText("错误人数");
                }
                listView.setOnItemClickListener(null);
                listView.setAdapter(null);
                urgedHomeworkButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(workId)) {
                    analysisPresenter.loadSampleAnalysisOnline(userId, deviceId, workId, classCode);
                } else {
                    questionPresenter.loadSampleAnalysis(questionCode, classCode, answerType, deviceId);
                }
            }
        } else if (id == R.id.rlStuAnalysis) {
            // Restores the student headers: the rank weight goes back to 0.5, the first two labels
            // reset to rank and name, and the mark header follows the same workType table as
            // initContent.
            if (currentTab != 0) {
                currentTab = 0;
                sampleAnalysisLine.setVisibility(View.INVISIBLE);
                stuAnalysisLine.setVisibility(View.VISIBLE);
                rankContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(workId)) {
                    commonLabelView.setVisibility(View.VISIBLE);
                    rankLabelView.setVisibility(View.VISIBLE);
                    nameLabelView.setVisibility(View.VISIBLE);
                    markLabelView.setVisibility(View.VISIBLE);
                    rankLabelView.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) rankLabelView.getLayoutParams()).weight = 0.5f;
                    rankLabelView.setText("排名");
                    nameLabelView.setText("姓名");

                    if ("1".equals(workType) || "2".equals(workType)) {
                        markLabelView.setText("分数");
                    } else if ("3".equals(workType) || "4".equals(workType) || "5".equals(workType)) {
                        markLabelView.setText("正确率");
                        commonLabelView.setVisibility(View.GONE);
                    } else if ("6".equals(workType) || "7".equals(workType) || "8".equals(workType)) {
                        markLabelView.setText("分数");
                        tabContainer.setVisibility(View.GONE);
                    } else if ("10".equals(workType)) {
                        markLabelView.setText("分数");
                        commonLabelView.setVisibility(View.GONE);
                    } else if ("11".equals(workType) || "12".equals(workType)) {
                        markLabelView.setText("正确率");
                        commonLabelView.setVisibility(View.GONE);
                        leftContainer.setVisibility(View.GONE);
                    } else if ("13".equals(workType) || "14".equals(workType)) {
                        markLabelView.setText("分数");
                    }
                }
                tabTopLine.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);

                listView.setOnItemClickListener(null);
                listView.setAdapter(null);
                // Work mode reloads the class table and shows the urge button again; question mode
                // reloads only the student list.
                if (!TextUtils.isEmpty(workId)) {
                    urgedHomeworkButton.setVisibility(View.VISIBLE);
                    analysisPresenter.loadClassAnalysisOnline(userId, deviceId, workId, classCode);
                } else {
                    urgedHomeworkButton.setVisibility(View.GONE);
                    questionPresenter.loadStuAnalysis(classCode, questionCode, answerType, deviceId);
                }
            }
        } else if (id == R.id.btnUrgedHomework) {
            // A cached shareJson opens the share board at once; otherwise loadAnalysisData is
            // requested, and showAnalysisNote both caches and shares what comes back.
            if (!TextUtils.isEmpty(shareJson))
                shareFromJson(shareJson);
            else
                analysisPresenter.loadAnalysisData(userId, deviceId, workId, classCode);
        }
    }

    /**
     * Releases whichever adapters were created before the base teardown; each of them stays null
     * if its list never loaded.
     */
    @Override
    public void onDestroy() {
        if (classAnalysisAdapter != null)
            classAnalysisAdapter.release();
        if (stuAnalysisAdapter != null)
            stuAnalysisAdapter.release();
        if (sampleAnalysisAdapter != null)
            sampleAnalysisAdapter.release();
        super.onDestroy();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    /**
     * Replaces the sample rows and scrolls back to the top; the new adapter replaces the field
     * that onDestroy releases.
     */
    @Override
    public void showSampleList(List<SampleAnalysisBean.TableBean> tableList) {
        listView.setVisibility(View.VISIBLE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        sampleTableList.clear();
        sampleTableList.addAll(tableList);
        sampleAnalysisAdapter = new SampleAnalysisAdapter(activity, sampleTableList);
        sampleAnalysisAdapter.setMode(workId);
        listView.setAdapter(sampleAnalysisAdapter);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Overwrites the stored counts and marks with the summary and redraws both rings from them, so
     * all four strings must hold numeric text. Unlike initContent, this uses the marks as given,
     * without reformatting.
     */
    @Override
    public void showSampleSummary(String fullMarkStr, String averMarkStr, String stuCountStr, String answeredCountStr) {
        fullMark = fullMarkStr;
        averMark = averMarkStr;
        stuCount = stuCountStr;
        answeredCount = answeredCountStr;
        if (!TextUtils.isEmpty(fullMark)) {
            fullMarkView.setText(fullMark + "分");
        }
        averMarkView.setText(averMark);

        answerCountView.setText(answeredCount);
        if (!TextUtils.isEmpty(stuCount))
            classStuCountView.setText(stuCount + "人");
        setupPieChart(leftPieChart, 0);
        setupPieChart(rightPieChart, 1);
    }

    /**
     * Fills the student list in question mode. The rows are copied into stuTableList, but the
     * adapter and the click handler use the tableList argument itself.
     */
    @Override
    public void showStuAnalysisList(List<StuAnalysisBean.TableBean> tableList) {
        listView.setVisibility(View.VISIBLE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        stuTableList.clear();
        stuTableList.addAll(tableList);
        stuAnalysisAdapter = new StuAnalysisAdapter(activity, tableList);
        stuAnalysisAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                StuAnalysisBean.TableBean tableBean = tableList.get(position);
                String questionVersion = tableBean.getQuestionVersion();
                double mark = tableBean.getMark();
                String answerCode = tableBean.getAnswerCode();
                // A negative mark means the student has not answered, so -1 gives the 未答题 message
                // while 0 counts as answered.
                if (mark < 0) {
                    showMessage(null, "未答题");
                } else if (!TextUtils.isEmpty(questionVersion) && !"1".equals(questionVersion)) {
                    if ("2".equals(questionVersion)) {
                        ARouter.getInstance()
                                .build("/question/result")
                                .withString("bookCode", "")
                                .withInt("bookType", 2)
                                .withString("qPCode", tableBean.getQuestionCode())
                                .withString("qPTitle", questionTitle)
                                .withString("userRanking", String.valueOf(position + 1))
                                .withString("resultData", "")
                                .withString("answerCode", answerCode)
                                .withInt("answerType", 2)
                                .withString("workID", workId)
                                .withString("version", questionVersion)
                                .withInt("showType", 1)
                                .withBoolean("isPromptQuestionSuccess", true)
                                .navigation();
                    }
                } else {
                    Intent intent = new Intent(activity, QuestionResultDetailActivity.class);
                    intent.putExtra("TitleText", questionTitle);
                    intent.putExtra("Mark", String.valueOf(tableBean.getMark()));
                    intent.putExtra("QCode", questionCode);
                    intent.putExtra("RightRate", String.valueOf(tableBean.getRightRate()));
                    intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                    // The rank is the row's place, and WorkID is empty because there is no homework
                    // here. The class table sends the row's work ID.
                    intent.putExtra("UserRanking", String.valueOf(position + 1));
                    intent.putExtra("WorkID", "");
                    intent.putExtra("ModelType", 4);
                    intent.putExtra("isPromptQuestionSuccess", true);
                    startActivity(intent);
                }
            }
        });
        listView.setAdapter(stuAnalysisAdapter);
    }

    /**
     * Hides the list behind the NET_NULL state and toasts the message.
     */
    @Override
    public void showWarning(String message) {
        listView.setVisibility(View.GONE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        ToastUtil.showToast(message);
    }

    /**
     * Does nothing, so messages sent through this callback are not shown.
     */
    @Override
    public void showSampleMessage(String message) {

    }
}
