/*
 * Shows one class: header data from the launching Intent, plus two tabs that share one list. The
 * point tab asks the presenter for point data. showItemPoint then fills the list and builds a JSON
 * string that a WebView page reads through a JavaScript bridge to draw a radar chart. The homework
 * tab asks for a finish rate and a student list. These come back through showDetailError, which
 * draws the left pie chart, and showStudentList. Every callback replaces the list's adapter.
 * Sticky EventBus events update the grade, class and status after an edit, or close the screen.
 */
package com.wh.teacher.homework;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.BaseWebView;
import com.gardavio.eng100.base.view.NoListView;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.ClassBeanEvent;
import com.wh.teacher.homework.bean.ClassDetailItemPointBean;
import com.wh.teacher.homework.bean.ClassDetailStudentBean;
import com.wh.teacher.homework.bean.GradeClassEvent;

import app.homework.adapter.ClassDetailPointAdapter;
import app.homework.adapter.ClassDetailStudentAdapter;
import app.homework.presenter.ClassDetailPresenter;
import app.homework.view.ClassDetailView;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.NumberFormatter;
import app.util.TextFormatUtil;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 班级详情
 */
public class ClassDetailActivity extends BaseActivity implements ClassDetailView {

    //布局
    private RelativeLayout toolbar;
    private TextView toolbarTitle;//Bar标题
    private ConstraintLayout backButton;//Bar按钮
    private LinearLayout editButton;//Bar按钮
    private ImageView backImage;//Bar图标
    private LinearLayout inviteButton, copyButton;//Bar按钮

    private NestedScrollView scrollView;//滚动布局
    private TextView stuNumText, schoolNameText;//页眉-底部信息
    private TextView pointTab, homeworkTab;//页眉-中部布局
    private RelativeLayout rightChartContainer;//右饼图布局
    private LinearLayout pointContainer, homeworkContainer;//页眉-饼图布局
    private PieChart leftPieChart;//左饼图布局
    private PieChart rightPieChart;//右饼图布局
    private NoListView listView;//页脚-列表布局
    private BaseWebView radarWebView;//页脚-雷达图布局
    private LinearLayout radarContainer;//页脚容器
    private LinearLayout pieChartContainer;//页眉饼图容器
    /**
     * nameLabel, finishLabel and markLabel are the list's column headers. onUserInfoReady and
     * onClick relabel them for the active tab.
     */
    private TextView rankText, nameLabel, classCodeText;
    private TextView finishLabel, markLabel;
    private TextView finishRateText, markRateText;

    //变量
    private ClassDetailStudentAdapter studentAdapter;
    /**
     * Backing list for the student adapter. It is cleared and refilled on each result.
     */
    private List<ClassDetailStudentBean.TableBean> studentList = new ArrayList<>();
    private ClassDetailPointAdapter pointAdapter;
    /**
     * Backing list for the point adapter, replaced the same way.
     */
    private List<ClassDetailItemPointBean.TableBean> pointList = new ArrayList<>();

    private ClassDetailPresenter presenter;
    /**
     * Kept as the raw extra string. Boolean.valueOf treats only "true", in any case, as true, so
     * null or any other text means no homework.
     */
    private String isExistHomework;

    private String gradeStr;
    private String classStr;
    private String schoolName;
    private String status;
    private String studentCount;
    private String shareInfo;
    private String classId;
    private String classCode;
    /**
     * JSON handed to the radar page by ChartJsBridge.getChartsData. It is rebuilt before each page
     * load.
     */
    private String radarData;

    //复制
    private ClipboardManager clipboardManager;
    private ClipData clipData;


    @Override
    public int getLayoutId() {
        return R.layout.activity_class_detail;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Registering the toolbar as the title bar lets the status bar color sit behind it.
        statusBarConfig.titleBar(R.id.toolbar).statusBarColor(R.color.window_background_29db85).init();
    }

    @Override
    public void initPresenters() {
        presenter = new ClassDetailPresenter(activity);
        // Token is the class name.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backButton = findViewById(R.id.cons_toolbar_Back);
        editButton = findViewById(R.id.cons_toolbar_Eidt);
        backImage = findViewById(R.id.toolbarImageBack);
        inviteButton = findViewById(R.id.btnInvite);
        copyButton = findViewById(R.id.btnCopy);
        stuNumText = findViewById(R.id.tvStuNum);
        schoolNameText = findViewById(R.id.tvSchoolName);
        pointContainer = findViewById(R.id.llPointContainer);
        homeworkContainer = findViewById(R.id.llHomeworkContainer);
        pointTab = findViewById(R.id.tvPoint);
        homeworkTab = findViewById(R.id.tvHomework);
        leftPieChart = findViewById(R.id.mPieChartLeft);
        rightPieChart = findViewById(R.id.mPieChartRight);
        listView = findViewById(R.id.listView);
        radarWebView = findViewById(R.id.radarWebView);
        pieChartContainer = findViewById(R.id.llPieChart);
        rankText = findViewById(R.id.tvStuRank);
        nameLabel = findViewById(R.id.tvStuName);
        classCodeText = findViewById(R.id.tvClassCode);
        finishLabel = findViewById(R.id.tvFinish);
        markLabel = findViewById(R.id.tvStuMark);
        finishRateText = findViewById(R.id.tvFinishRage);
        markRateText = findViewById(R.id.tvMarkRage);
        rightChartContainer = findViewById(R.id.rlPieChartsRight);
        rightChartContainer = findViewById(R.id.rlPieChartsRight);
        radarContainer = findViewById(R.id.llTestRadarContainer);
        scrollView = findViewById(R.id.nestedScrollView);


        // All header buttons and tab containers route to onClick, which branches on the view id.
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        pointContainer.setOnClickListener(this);
        homeworkContainer.setOnClickListener(this);
        leftPieChart.setNoDataText("等待加载中...");
        rightPieChart.setNoDataText("等待加载中...");
        rightPieChart.setNoDataTextColor(AppUtils.getColor(R.color.text_color_999));
        leftPieChart.setNoDataTextColor(AppUtils.getColor(R.color.text_color_999));
        // Only the left pie chart is used: showDetailError passes leftPieChart to setupPieChart.
        rightChartContainer.setVisibility(View.GONE);
    }

    @Override
    public void initContent() {
        // If the Intent or an extra is missing, the matching field stays null.
        Intent intent = getIntent();
        if (intent != null) {
            classId = intent.getStringExtra("ID");
            classCode = intent.getStringExtra("ClassCode");
            classStr = intent.getStringExtra("ClassStr");

            gradeStr = intent.getStringExtra("GradeStr");
            schoolName = intent.getStringExtra("SchoolName");
            status = intent.getStringExtra("Status");

            shareInfo = intent.getStringExtra("ShareInfo");
            studentCount = intent.getStringExtra("StudentCount");
            isExistHomework = intent.getStringExtra("IsExsitHomeWork");
        }

        // Title is the grade text followed directly by the class text, with no separator.
        toolbarTitle.setText(gradeStr.concat(classStr));
        backImage.setImageResource(R.drawable.vector_drawable_white_back);
        toolbarTitle.setTextColor(AppUtils.getColor(R.color.white));
        listView.setFocusable(false);

        stuNumText.setText(studentCount);
        schoolNameText.setText(schoolName);
        classCodeText.setText(classCode);
        clipboardManager = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
        // The homework tab and the pie-chart area appear only when the extra is "true".
        if (Boolean.valueOf(isExistHomework)) {
            pieChartContainer.setVisibility(View.VISIBLE);
            homeworkContainer.setVisibility(View.VISIBLE);
        } else {
            pieChartContainer.setVisibility(View.GONE);
            homeworkContainer.setVisibility(View.GONE);
            // With no homework tab, the point tab gets the plain text color instead of the section
            // highlight.
            pointTab.setTextColor(AppUtils.getColor(R.color.text_color_333));
        }
    }

    /**
     * Opens on the point tab, with the same headers and visibility that a tap on the point tab
     * sets, and loads its data through the cached request.
     */
    @Override
    public void onUserInfoReady() {
        nameLabel.setText("考点");
        finishLabel.setText("");
        markLabel.setText("正确率");
        pieChartContainer.setVisibility(View.GONE);
        radarContainer.setVisibility(View.VISIBLE);
        presenter.requestItemPointsCached(classCode, userId, deviceId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void showRetryView() {
    }

    @Override
    public void showDetailStatus(String status) {
        ToastUtil.showToast(status);
    }

    @Override
    public void showDetailTitle(String title) {
        ToastUtil.showToast(title);
    }

    @Override
    public void showDetailMessage(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void showDetailNote(String msg) {
        ToastUtil.showToast(msg);
    }

    /**
     * The string is used as the completion percentage, not shown. setupPieChart parses it with
     * Float.valueOf, so non-numeric text throws NumberFormatException there.
     */
    @Override
    public void showDetailError(String error) {
        rateValue = error;
        setupPieChart(leftPieChart, 0);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    //考点数据
    @Override
    public void showItemPoint(ClassDetailItemPointBean itemPoint) {
        // Cleared first so repeated results replace the list rather than append to it. An empty
        // table leaves the list empty, since showRetryView does nothing.
        pointList.clear();

        // An empty table still reaches the adapter and the radar step below, so the chart is drawn
        // with the summary rates alone.
        List<ClassDetailItemPointBean.TableBean> table = itemPoint.getTable();
        if (table.size() == 0) {
            showRetryView();
        } else {
            pointList.addAll(table);
        }

        String longRightRate = itemPoint.getLongRightRate();
        String monologueRightRate = itemPoint.getMonologueRightRate();
        String shortRightRate = itemPoint.getShortRightRate();

        listView.setVisibility(View.VISIBLE);

        // A new adapter replaces whatever adapter the shared list held, including the student
        // adapter.
        pointAdapter = new ClassDetailPointAdapter(activity, pointList);
        listView.setAdapter(pointAdapter);
        // Scrolls back to the top so the refreshed list is seen from its start.
        scrollView.smoothScrollTo(0, 0);

        // Builds the bridge JSON with rates in short, long, monologue order and inserted as-is. If
        // x140 resolves to 280 and the rates are 0.5, 0.6 and 0.7, the result is
        // {"Height":280,"Data":"[0.5,0.6,0.7]"}; Data is a string that holds the array.
        radarData = "{\"Height\":" + AppUtils.getDimensionPixelSize(R.dimen.x140) + ",\"Data\":\"[" + shortRightRate + "," + longRightRate + "," + monologueRightRate + "]\"}";

        setupRadarWebView();
    }

    @Override
    public void showDetailSummary(String shortRightRate, String longRightRate, String monologueRightRate) {
        // Same layout as showItemPoint, but the height comes from x130.
        radarData = "{\"Height\":" + AppUtils.getDimensionPixelSize(R.dimen.x130) + ",\"Data\":\"[" + shortRightRate + "," + longRightRate + "," + monologueRightRate + "]\"}";
        setupRadarWebView();
    }

    //完成情况
    @Override
    public void showStudentList(List<ClassDetailStudentBean.TableBean> table) {
        // Clear then add, so a repeated result replaces rows rather than adding to them.
        studentList.clear();
        studentList.addAll(table);

        listView.setVisibility(View.VISIBLE);
        studentAdapter = new ClassDetailStudentAdapter(activity, studentList);
        listView.setAdapter(studentAdapter);
        scrollView.smoothScrollTo(0, 0);
    }

    //饼形图
    private void setupPieChart(PieChart pieChart, int requestType) {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);// 隐藏图表注释
        pieChart.setExtraOffsets(0.0f, 0.0f, 0.0f, 0.0f);
        pieChart.setDragDecelerationFrictionCoef(1f);// 设置手动滑动摩擦系数。在停止拖动后图表的旋转有多快。0表示它立即停止。1是一个无限的量。
        pieChart.setDrawCenterText(false);//不绘制中间文本
        pieChart.setDrawHoleEnabled(true); // 是否绘制饼状图中间的圆
        pieChart.setHoleColor(Color.TRANSPARENT); // 设置中间圆的颜色
        Legend legend = pieChart.getLegend();// 获得图例
        legend.setEnabled(false);// 隐藏图例
        pieChart.setHoleRadius(85);
        pieChart.setCenterText("");
        pieChart.setDrawEntryLabels(false);
        // 设置初始旋转角度
        pieChart.setRotationAngle(0);
        // 设置是否可以手动旋转
        pieChart.setRotationEnabled(false);
        // 设置是否在点击的时候突出某一块饼形图
        pieChart.setHighlightPerTapEnabled(true);
        // 动画
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);// 设置绘制的动画
        // 添加数据
        ArrayList<PieEntry> values = new ArrayList<>();
        if (requestType == 0) {
            float rate = Float.valueOf(rateValue);
            finishRateText.setText(NumberFormatter.formatTwoDecimals(rate));
            // The rate is formatted by NumberFormatter, and that text is parsed back so the slice
            // matches the number shown.
            float completeRate = Float.valueOf(NumberFormatter.formatTwoDecimals(rate));
            values.add(new PieEntry(completeRate, ""));
            values.add(new PieEntry(100 - completeRate, ""));
        } else {
            float rate = Float.valueOf(rateValue);
            markRateText.setText(NumberFormatter.formatTwoDecimals(rate));
            float correctRate = Float.valueOf(NumberFormatter.formatTwoDecimals(rate));
            values.add(new PieEntry(correctRate, ""));
            values.add(new PieEntry(100 - correctRate, ""));
        }

        PieDataSet dataSet = new PieDataSet(values, "");
        dataSet.setSliceSpace(0f); // 设置饼块之间的间隔
        // The selection shift is given in dp, so the x2 pixel size is converted first.
        dataSet.setSelectionShift(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x2)));// 设置饼块选中时偏离饼图中心的距离
        ArrayList<Integer> colors = new ArrayList<>();

        // Colors apply in entry order: the first is the rate slice, the second is the remainder.
        colors.add(ColorTemplate.rgb("#59f8ab"));
        colors.add(ColorTemplate.rgb("#f7f7f7"));

        dataSet.setColors(colors);

        dataSet.setFormLineWidth(0.5f);
        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PercentFormatter());
        // Slice values are hidden: zero text size and a transparent color.
        pieData.setValueTextSize(0f);
        pieData.setValueTextColor(Color.TRANSPARENT);
        pieChart.setData(pieData);
        // Clears any highlighted slice left from earlier data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
        // 绘制动画
        pieChart.spin(1500, pieChart.getRotationAngle(), pieChart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);

    }

    //Web雷达图
    private void setupRadarWebView() {
        radarWebView.setHorizontalScrollBarEnabled(false);
        radarWebView.setVerticalScrollBarEnabled(false);
        radarWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        WebSettings mWebSettings = radarWebView.getSettings();

        // A value of 2 is MIXED_CONTENT_COMPATIBILITY_MODE.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.setMixedContentMode(2);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Forces software rendering of the WebView on API 19 and above.
            radarWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setDisplayZoomControls(false);//隐藏Zoom缩放按钮
        mWebSettings.setSupportZoom(true); // 可以缩放
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 支持内容重新布局
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setBlockNetworkImage(false); // 图片加载
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptEnabled(true); // 设置js可用
        // 优先加载
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);//多媒体播放视频

        // Registered before the page is loaded, so its scripts can reach the bridge under the name
        // "android".
        radarWebView.addJavascriptInterface(new ChartJsBridge(), "android");
        radarWebView.setWebViewClient(new WebViewClient() {// 解决跳转到手机默认浏览器问题
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Calls the page's loadECharts function once the page has finished loading, so the
                // function exists when it is called.
                radarWebView.loadUrl("javascript:loadECharts()");

            }
        });
        // The asset holds URL-encoded HTML. It is decoded, then loaded with no base URL.
        String fileContent = FileUtils.readAssetFile(activity, "homeRadar.dat");
        String decode = TextFormatUtil.urlDecode(fileContent);
        radarWebView.loadDataWithBaseURL(null, decode, "text/html", "utf-8", null);
    }

    //Web Bridge
    public class ChartJsBridge {
        @JavascriptInterface
        public void hideLoadingView() {

        }

        @JavascriptInterface
        public String getChartsData() {
            return radarData;
        }
    }

    /**
     * Written by showDetailError and read by setupPieChart.
     */
    private String rateValue;

    /**
     * Puts the text on the clipboard as plain text labelled "text", then confirms with a toast.
     */
    public void copyText(String text) {
        clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.showToast("已复制");
    }

    @Override
    public void onClick(View v) {
        // Base handling runs before the id checks.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.cons_toolbar_Eidt) {//编辑班级
            // Passes the current class fields; grade, class and status may already have been
            // updated by onEventClassGrade.
            Intent editIntent = new Intent(this, EditGradeClassActivity.class);
            editIntent.putExtra("ID", classId);
            editIntent.putExtra("SchoolName", schoolName);
            editIntent.putExtra("ClassCode", classCode); //code
            editIntent.putExtra("ClassStr", classStr); //班级
            editIntent.putExtra("GradeStr", gradeStr); //年级
            editIntent.putExtra("Status", status);
            editIntent.putExtra("ShareInfo", shareInfo);
            startActivity(editIntent);
        } else if (id == R.id.btnCopy) {
            copyText(classCode);//复制班级码
        } else if (id == R.id.btnInvite) {
            Intent inviteIntent = new Intent(activity, InviteStudentActivity.class);
            inviteIntent.putExtra("ClassCode", classCode);
            inviteIntent.putExtra("ClassStr", classStr);
            inviteIntent.putExtra("GradeStr", gradeStr);
            inviteIntent.putExtra("SchoolName", schoolName);
            inviteIntent.putExtra("ShareInfo", shareInfo);
            startActivity(inviteIntent);
        } else if (id == R.id.llPointContainer) {
            // The list stays hidden until showItemPoint makes it visible with the new data.
            listView.setVisibility(View.GONE);
            // The point tab gets the highlight color only when a homework tab exists to contrast
            // with.
            if (Boolean.valueOf(isExistHomework)) {
                pointTab.setTextColor(AppUtils.getColor(R.color.text_section_color));
            } else {
                pointTab.setTextColor(AppUtils.getColor(R.color.text_color_333));
            }

            homeworkTab.setTextColor(AppUtils.getColor(R.color.text_color_333));
            nameLabel.setText("考点");
            finishLabel.setText("");
            markLabel.setText("正确率");
            radarContainer.setVisibility(View.VISIBLE);
            pieChartContainer.setVisibility(View.GONE);
            presenter.requestItemPointsCached(classCode, userId, deviceId);
        } else if (id == R.id.llHomeworkContainer) {
            pointTab.setTextColor(AppUtils.getColor(R.color.text_color_333));
            homeworkTab.setTextColor(AppUtils.getColor(R.color.text_section_color));
            listView.setVisibility(View.GONE);
            nameLabel.setText("姓名");
            finishLabel.setText("作业完成度");
            markLabel.setText("作业得分率");
            radarContainer.setVisibility(View.GONE);
            pieChartContainer.setVisibility(View.VISIBLE);
            // Two separate requests: the finish rate arrives through showDetailError, and the rows
            // arrive through showStudentList, which shows the list again.
            presenter.requestFinishRate(classCode, userId, deviceId);
            presenter.requestStudents(classCode, userId, deviceId);
        }
    }

    @Override
    public void onDestroy() {
        // Releases both adapters, if created, before the base teardown.
        if (studentAdapter != null) studentAdapter.release();
        if (pointAdapter != null) pointAdapter.release();
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventClassGrade(GradeClassEvent gradeClassEvent) {
        // Only events tagged page 2 are handled. The event is removed and re-posted as sticky with
        // page 1, so it is no longer handled here but stays available to page-1 subscribers.
        if (gradeClassEvent.getPage() != 2) return;
        EventBus.getDefault().removeStickyEvent(gradeClassEvent);
        gradeClassEvent.setPage(1);
        EventBus.getDefault().postSticky(gradeClassEvent);
        gradeStr = gradeClassEvent.getGradeStr();
        classStr = gradeClassEvent.getClassStr();
        status = gradeClassEvent.getStatus();
        // The null check guards against delivery before the views are bound.
        if (toolbarTitle != null) toolbarTitle.setText(gradeStr.concat(classStr));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventGradeClass(ClassBeanEvent event) {
        // Status 3 closes this screen.
        if (event.getStatus() == 3) finish();
    }

}
