/*
 * Shows one student's answer card. The correct and given answers from the arguments are normalized
 * by the presenter and split on commas into two arrays for the grid adapter. The same normalized
 * strings go back to the presenter as a score JSON, which drives the pie chart, the accuracy
 * title, the score and the three count texts. initListeners calls the presenter, so initPresenters
 * must already have set it, and the views bound in onViewInflated must exist before any of this
 * runs. A tap on the toolbar back area leaves the screen through the activity.
 */
package app.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.ixritix.bean.PieChartBean;
import com.wh.listen.fullmarks.R;

import app.homework.answer.SampleResultPresenter;
import app.ixritix.view.ActionView;
import app.study.sample.ui.QuestionCardAdapter;
import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.TextFormatUtil;

import java.util.ArrayList;

public class QuestionCardDetailFragment extends AppFragment implements ActionView {
    private static final String TAG = QuestionCardDetailFragment.class.getSimpleName();

    public TextView toolbarTitle;
    public ConstraintLayout backLayout;
    public AppCompatButton rankingButton;
    public ConstraintLayout toolbar;

    public NoScrollGridView questionGridView;
    public RelativeLayout containerLayout;

    public PieChart pieChart;
    private TextView pieChartTitle;
    private TextView scoreText;
    private TextView rightCountText;
    private TextView wrongCountText;
    private TextView noAnswerCountText;

    /**
     * Parsed form of the presenter's score JSON; it is set and read only in loadChartData.
     */
    private PieChartBean pieChartBean;
    private SampleResultPresenter presenter;

    /**
     * Comma-split forms of rightAnswer and userAnswer, built in initListeners and handed together
     * to QuestionCardAdapter.
     */
    private String[] rightAnswers;
    private String[] userAnswers;

    private String sampleTitle;
    private String studentName;
    private String rightAnswer;
    private String userAnswer;
    /**
     * Starts as "1" but is replaced by the "AnswerType" argument whenever a bundle exists, which
     * is null if that key is missing.
     */
    private String answerType = "1";


    @Override
    public void onViewInflated(View rootView) {
        toolbarTitle = rootView.findViewById(com.gardavio.eng100.teacher.R.id.toolbarTitle);
        backLayout = rootView.findViewById(com.gardavio.eng100.teacher.R.id.cons_toolbar_Back);
        rankingButton = rootView.findViewById(com.wh.tlbfb.qv.R.id.toolbarRanking);
        toolbar = rootView.findViewById(com.gardavio.eng100.teacher.R.id.toolbar);
        questionGridView = rootView.findViewById(com.wh.tlbfb.qv.R.id.questionCardView);
        containerLayout = rootView.findViewById(com.wh.listen.talk.R.id.rlContainer);
        pieChart = rootView.findViewById(com.wh.tlbfb.qv.R.id.mPieChart);
        pieChartTitle = rootView.findViewById(com.wh.tlbfb.qv.R.id.tvPieChartTitle);
        scoreText = rootView.findViewById(com.wh.listen.talk.R.id.tvQuestionScore);
        rightCountText = rootView.findViewById(com.wh.tlbfb.qv.R.id.tvRightCount);
        wrongCountText = rootView.findViewById(com.wh.tlbfb.qv.R.id.tvWrongCount);
        noAnswerCountText = rootView.findViewById(com.wh.tlbfb.qv.R.id.tvNoAnswerCount);
        // Only the back area registers this fragment as its click listener; onClick picks it out
        // by id.
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListeners() {
        // With no bundle, the answer, name and title fields stay null and are passed to
        // normalizeAnswers as they are.
        Bundle bundle = getArguments();
        if (null != bundle) {
            studentName = bundle.getString("StudentName");
            sampleTitle = bundle.getString("SampleTitle");
            rightAnswer = bundle.getString("RightAnswer");
            userAnswer = bundle.getString("UserAnswer");

            answerType = bundle.getString("AnswerType");
        }
        // Reads studentName, so it must run after the arguments above are copied.
        showToolbarTitle();

        // presenter comes from initPresenters; a null here means that setup did not run before
        // this method.
        rightAnswer = presenter.normalizeAnswers(rightAnswer);
        userAnswer = presenter.normalizeAnswers(userAnswer);

        // String.split drops trailing empty items, so "A,B," gives two entries while "A,,B" keeps
        // an empty middle one, and "" gives one empty entry. The two arrays can therefore differ
        // in length.
        rightAnswers = rightAnswer.split(",");
        userAnswers = userAnswer.split(",");

        // initChart reaches loadChartData, which reads rightAnswer and userAnswer, so both must
        // already be normalized at this point.
        initChart();
        initGridView();
    }

    private void initGridView() {
        // Both arrays go to one adapter. The item click listener below has an empty body, so
        // tapping a cell does nothing.
        QuestionCardAdapter adapter = new QuestionCardAdapter(rightAnswers, userAnswers);
        questionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        questionGridView.setAdapter(adapter);
    }

    /**
     * Configures the chart, then sets its data before animateY, so the intro animation has entries
     * to draw. It then styles the legend and finally starts the spin.
     */
    private void initChart() {
        //饼状图设置显示的是百分比
        pieChart.setUsePercentValues(true);
        //设置饼状图不显示右下角的Description
        pieChart.getDescription().setEnabled(false);
        //设置饼状图距离上下左右的偏移
        pieChart.setExtraOffsets(0f, 0f, AppUtils.getDimensionPixelSize(R.dimen.x20), 0f);
        //设置转盘的阻力大小  0-1 越小阻力越大
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        //设置中间不显示文字
        pieChart.setDrawCenterText(false);
        //设置中间孔洞是否显示
        pieChart.setDrawHoleEnabled(false);
        //设置孔洞改为白色
        pieChart.setHoleColor(Color.WHITE);
        //设置饼状图上不显示标签
        pieChart.setDrawEntryLabels(false);
        pieChart.setDrawCenterText(false);
        //设置饼状图偏移角度
        pieChart.setRotationAngle(0f);
        //设置触摸是否可改变饼状图位置
        pieChart.setRotationEnabled(false);
        //设置点击一部分后是否高亮显示
        pieChart.setHighlightPerTapEnabled(true);
        //加载动态数据
        loadChartData();
        //设置饼状图进入页面后自动播放动画
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        //设置比例图样式
        Legend l = pieChart.getLegend();
        // The legend is disabled, so the alignment, form, offset and text settings that follow
        // only take effect if it is enabled again.
        l.setEnabled(false);
        //设置比例图显示的位置在饼状图的中间垂直显示
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        //设置比例图显示的位置在饼状图的右边水平显示
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        //设置比例图显示为线条样式
        l.setForm(Legend.LegendForm.LINE);
        //设置比例图图形的大小
        l.setFormSize(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x20)));
        //设置比例图线条的宽度
        l.setFormLineWidth(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(com.gardavio.eng100.base.R.dimen.x15)));
        //设置比例图是否显示在饼状图里面
        l.setDrawInside(false);
        //设置比例图每行之间的距离
        l.setYEntrySpace(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.y5)));
        //设置比例图在Y轴方向的偏移
        l.setYOffset(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.y20)));
        //设置比例图在X轴方向的偏移
        l.setXOffset(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x25)));
        l.setTextColor(AppUtils.getColor(com.wh.listen.talk.R.color.mine_gray_text_color_daylight));
        l.setTextSize(AppUtils.pxToSp(AppUtils.getDimensionPixelSize(R.dimen.x13)));
        l.setWordWrapEnabled(false);

        // Runs alongside the 1500 ms animateY above and turns the pie one full turn from the
        // current angle, 0 after setRotationAngle, to 360. Touch rotation is disabled, so this
        // animation is the only rotation.
        pieChart.spin(1500, pieChart.getRotationAngle(), pieChart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);
    }

    /**
     * Sets up the status bar through the base class's immersionBar, which initImmersionBar
     * creates. It shows the back area, hides the ranking button and writes the title.
     */
    private void showToolbarTitle() {
        initImmersionBar(false);
        immersionBar.statusBarView(com.wh.tlbfb.qv.R.id.statusBarView).init();

        backLayout.setVisibility(View.VISIBLE);
        rankingButton.setVisibility(View.GONE);

        // TextUtils.isEmpty covers both null and "", so a missing name gives the plain title.
        // Otherwise the name and two spaces come before it.
        if (!TextUtils.isEmpty(studentName)) {
            toolbarTitle.setText(studentName.concat("  ").concat("答题卡"));
        } else {
            toolbarTitle.setText("答题卡");
        }
    }

    /**
     * A single score JSON from the presenter feeds the title, the score, the three count texts and
     * the three slices, so they all show the same counts. The JSON must parse into a bean, because
     * its getters are called directly.
     */
    private void loadChartData() {
        String json = presenter.buildScoreJson(rightAnswer, userAnswer, sampleTitle);
        pieChartBean = JsonUtils.fromJson(json, PieChartBean.class);
        int right = pieChartBean.getCorrectCount();
        int wrong = pieChartBean.getWrongCount();
        int correctRate = pieChartBean.getCorrectRate();
        int noAnswerCount = pieChartBean.getNoAnswerCount();

        //设置样式
        String string = String.valueOf(correctRate);
        // The prefix 正确率： is four characters, so the span from 4 to length-1 enlarges only the
        // digits. For example, rate 85 gives 正确率：85% of length 7, and the span covers indexes 4
        // and 5, leaving % at normal size.
        String text = "正确率：" + string + "%";
        SpannableString spannableString = new SpannableString(text);
        // With dip set to false the size is read as pixels, which matches getDimensionPixelSize.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x17), false);
        spannableString.setSpan(absoluteSizeSpan, 4, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pieChartTitle.setText(spannableString);

        scoreText.setVisibility(View.VISIBLE);
        // Each correct answer is worth 1.5 points. For example, 8 correct gives 12.0, which
        // formatDecimal then reformats as a string.
        String score = TextFormatUtil.formatDecimal(String.valueOf(right * 1.5d));
        String scoreText_ = "分数：" + score;
        SpannableString ss = new SpannableString(scoreText_);
        // The prefix 分数： is three characters, so the span from 3 to the end covers the whole
        // number.
        ss.setSpan(new AbsoluteSizeSpan(AppUtils.getDimensionPixelSize(com.wh.tlbfb.qv.R.dimen.x17), false), 3, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreText.setText(ss);

        rightCountText.setText("正确".concat(String.valueOf(right)).concat("题"));
        wrongCountText.setText("错误".concat(String.valueOf(wrong)).concat("题"));
        noAnswerCountText.setText("未答".concat(String.valueOf(noAnswerCount)).concat("题"));

        //饼状图数据
        ArrayList<PieEntry> entries = new ArrayList<>();
        //设置饼状图各模块所占的比例
        entries.add(new PieEntry(right, "正确".concat(String.valueOf(right)).concat("题")));
        // Entries hold raw counts, and setUsePercentValues turns them into shares of the total.
        // For example, 6, 3 and 1 become 60%, 30% and 10%.
        entries.add(new PieEntry(wrong, "错误".concat(String.valueOf(wrong)).concat("题")));
        entries.add(new PieEntry(noAnswerCount, "未答".concat(String.valueOf(noAnswerCount)).concat("题")));

        //设置数据
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        //设置饼状图之间的间距为0
        pieDataSet.setSliceSpace(0f);
        //设置饼状图点击触摸后模块偏移
        pieDataSet.setSelectionShift(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(com.wh.listen.talk.R.dimen.x8)));

        //设置颜色的集合
        ArrayList<Integer> colors = new ArrayList<>();
        // Colors are matched to entries by index: first to correct, second to wrong, third to
        // unanswered. Reordering either list changes which slice gets which color.
        colors.add(ColorTemplate.rgb("#ff2eac86"));
        colors.add(ColorTemplate.rgb("#ff5959"));
        colors.add(ColorTemplate.rgb("#444349"));
        pieDataSet.setColors(colors);

        PieData pieData = new PieData(pieDataSet);
        //百分比显示
        pieData.setValueFormatter(new PercentFormatter());
        // With text size 0 the percent labels are not visibly drawn, so the formatter and text
        // color only matter if the size is raised.
        pieData.setValueTextSize(0f);
        pieData.setValueTextColor(Color.WHITE);

        pieChart.setData(pieData);
        // Clears any highlight left from earlier data before invalidate redraws the chart.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back area is handled here; every click first goes to the base class's onClick
        // above.
        if (v.getId() == com.gardavio.eng100.teacher.R.id.cons_toolbar_Back) {
            activity.onBackPressed();
        }
    }

    @Override
    public void postActionEvent(Fragment fragment, int done) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The chart and toolbar references are dropped and the grid's listener is detached before
        // the base teardown. The other view fields keep their references.
        if (null != pieChart) {
            pieChart = null;
        }
        if (null != toolbar) {
            toolbar = null;
        }
        if (null != questionGridView) {
            questionGridView.setOnItemClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public boolean isBackHandled() {
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void initPresenters() {
        // The token is the class name. attachPresenter binds the presenter to this fragment as its
        // ActionView, and this must happen before initListeners uses the presenter.
        presenter = new SampleResultPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return com.gardavio.eng100.teacher.R.layout.fragment_question_card_detail;
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void loadDataInBackground() {

    }
}
