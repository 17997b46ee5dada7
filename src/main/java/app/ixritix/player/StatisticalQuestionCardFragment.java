/*
 * Shows the result card for a set of answered questions: a pie chart of correct, wrong and
 * unanswered counts, a score, and a grid with one cell per question. Arguments supply the question
 * code, table position, title, mode, student name and question list. initPresenters must create
 * the presenter before onDataLoaded, because updatePieChartData asks it for the score JSON that
 * fills pieChartBean. Clicks post EventBus events for the host to act on, start the ranking
 * screen, or snapshot the chart area and post a sticky share event. Mode 4 hides the navigation
 * buttons and ignores grid taps, and mode 3 hides only the next button.
 */
package app.ixritix.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActionShare;
import com.gardavio.eng100.base.bean.eventbus.EventBusAction1;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.PieChartBean;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.config.AppDirectories;
import app.config.PrefKeys;
import app.answer.db.AnswerRecordDao;
import app.homework.answer.SampleResultPresenter;
import app.ixritix.view.ActionView;
import app.question.adapter2.SampleQuestionCardAdapter;
import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.TextFormatUtil;
import app.util.SharedPrefsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * A simple {@link Fragment} subclass.
 */
public class StatisticalQuestionCardFragment extends AppFragment implements ActionView {

    private static final String TAG = StatisticalQuestionCardFragment.class.getSimpleName();

    private TextView toolbarTitle;
    private TextView pieChartTitle;
    private TextView questionScoreView;
    private TextView tvRightCount, tvWrongCount, tvNoAnswerCount;
    private NoScrollGridView questionCardGrid;
    private PieChart pieChart;
    private ConstraintLayout backToolbar;
    private ConstraintLayout toolbar;
    private ConstraintLayout rightToolbar;
    private RelativeLayout pieChartsLayout;
    private AppCompatButton rankingButton;
    private Button reviewButton, backButton, nextButton;

    /**
     * Passed to the ranking screen; stays empty when no arguments were given.
     */
    private String questionCode = "";
    private String studentName;
    private String titleText;
    private String answerType = "1";
    /**
     * Table index of these questions. -1 means none was given, and the review button then sends -2
     * instead.
     */
    private int position = -1;
    private int modelType;//试题模式，4：报告模式
    /**
     * Handed to the grid adapter, and read by the grid's click listener and by the score
     * calculation.
     */
    private List<SampleQuestionInfo.TableBean.QuestionListBean> questions = new ArrayList<>();

    private SampleResultPresenter presenter;
    /**
     * Set only by updatePieChartData; the share branch of onClick reads its title and rate.
     */
    private PieChartBean pieChartBean;

    public StatisticalQuestionCardFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_statistical_question_card;
    }

    @Override
    public void onViewInflated(View rootView) {
        backToolbar = rootView.findViewById(R.id.cons_toolbar_Back);
        rankingButton = rootView.findViewById(R.id.toolbarRanking);
        rightToolbar = rootView.findViewById(R.id.cons_toolbar_Right);
        reviewButton = rootView.findViewById(R.id.review_questions_btn);
        backButton = rootView.findViewById(R.id.statistical_btn_back);
        nextButton = rootView.findViewById(R.id.statistical_btn_next);
        questionCardGrid = rootView.findViewById(R.id.questionCardView);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbarTitle = rootView.findViewById(R.id.toolbarTitle);
        pieChart = (PieChart) rootView.findViewById(R.id.mPieChart);
        pieChartTitle = rootView.findViewById(R.id.tvPieChartTitle);
        pieChartsLayout = rootView.findViewById(R.id.rlPieCharts);
        questionScoreView = rootView.findViewById(R.id.tvQuestionScore);
        tvRightCount = rootView.findViewById(R.id.tvRightCount);
        tvWrongCount = rootView.findViewById(R.id.tvWrongCount);
        tvNoAnswerCount = rootView.findViewById(R.id.tvNoAnswerCount);
        // This fragment is the single click handler, and onClick tells the six views apart by
        // their ids.
        backToolbar.setOnClickListener(this);
        rankingButton.setOnClickListener(this);
        rightToolbar.setOnClickListener(this);
        reviewButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListeners() {
        // Values missing from the arguments fall back to Bundle defaults: null for strings and 0
        // for ModelType. A mode of 0 takes the non-report paths everywhere.
        Bundle bundle = getArguments();
        if (bundle != null) {
            questionCode = bundle.getString("QCode");
            // Arguments without "Position" leave it at -1.
            position = bundle.getInt("Position", -1);
            titleText = bundle.getString("TitleText");
            modelType = bundle.getInt("ModelType");
            studentName = bundle.getString("StudentName");
            answerType = bundle.getString("AnswerType");
            List<SampleQuestionInfo.TableBean.QuestionListBean> list = bundle.getParcelableArrayList("Questions");
            // An empty or missing list keeps whatever questions already holds.
            if (list != null && list.size() > 0) {
                questions.clear();
                questions.addAll(list);
            }
        }
        if (modelType == 3) {
            nextButton.setVisibility(View.INVISIBLE);
        } else if (modelType == 4) {
            reviewButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
        // Runs after modelType is set, because the toolbar layout depends on it.
        updateToolbar();
        if (modelType != 4) {
            // Report mode skips this event; every other mode posts it when the card is set up.
            EventBus.getDefault().post(EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE);
        }
    }

    @Override
    public void onDataLoaded() {
        // Records in preferences that the answer sheet was shown, then posts a sticky refresh so
        // that a subscriber registering later still receives it.
        SharedPrefsUtils.putBooleanPreference(PrefKeys.SYSTEM_SHARED_NAME, PrefKeys.ANSWER_QUESTION_SHOWN, true);
        EventBus.getDefault().postSticky(EventBusType.REFRESH_QUESTION_CARD);
        // The chart comes first because it builds pieChartBean from questions. The grid needs only
        // questions, plus the presenter when a cell is tapped.
        setupPieChart();
        setupQuestionGrid();
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void initPresenters() {
        presenter = new SampleResultPresenter(activity);
        presenter.setToken(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void postActionEvent(Fragment fragment, int pager) {
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first, then the view id selects one of six branches. Any other id
        // does nothing more.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            activity.onBackPressed();
        } else if (id == R.id.toolbarRanking) {
            // Opened by action plus two categories, so any activity whose filter matches all of
            // them handles it. The question code is the only extra.
            Intent intent = new Intent();
            intent.addCategory("eng100");
            intent.addCategory("ixritix");
            intent.setAction("com.gardavio.eng100.intent.action.listen_test.rank");
            intent.putExtra("QuestionCode", questionCode);
            startActivity(intent);
        } else if (id == R.id.cons_toolbar_Right) {
            try {
                // Enabling the drawing cache makes getDrawingCache return a bitmap of the chart
                // area as it is currently drawn.
                pieChartsLayout.setDrawingCacheEnabled(true);
                //获取Bitmap图像
                Bitmap bitmap = pieChartsLayout.getDrawingCache();
                //输出
                String imgPath = AppDirectories.QUESTION_CARD_IMAGE_PATH;
                FileUtils.saveBitmap(bitmap, imgPath);

                EventActionShare eventActionShare = new EventActionShare();
                eventActionShare.setShareImage(imgPath);
                // pieChartBean is filled by updatePieChartData, so this branch depends on
                // onDataLoaded having run.
                String title = pieChartBean.getTitle();
                int correctRate = pieChartBean.getCorrectRate();
                AnswerRecordDao dao = new AnswerRecordDao(AppUtils.getAppContext());
                UserInfo userinfo = dao.getUserInfoByCode(deviceInfo);
                String name = userinfo.getRealName();
                String school = userinfo.getSchoolName();
                String grade = userinfo.getGrade();
                String classs = userinfo.getClassStr();
                // Empty or null profile fields become empty strings, because String.concat throws
                // on a null argument.
                if (TextUtils.isEmpty(name)) {
                    name = "";
                }
                if (TextUtils.isEmpty(school)) {
                    school = "";
                }
                if (TextUtils.isEmpty(grade)) {
                    grade = "";
                }
                if (TextUtils.isEmpty(classs)) {
                    classs = "";
                }
                String content;
                // The rate picks one of four messages: up to 90, 91 to 94, 95 to 99, and above 99.
                // A rate of 93, for example, gets the second message.
                if (correctRate <= 90) {
                    content = "Pool!继续努力！";
                } else if (correctRate > 90 && correctRate < 95) {
                    content = "Good!要再接再厉！";
                } else if (correctRate >= 95 && correctRate <= 99) {
                    content = "Very Good!离满分一线之隔!";
                } else {
                    content = "God Like!我就是大神，你懂得！";
                }
                // The message is followed by school, grade, class and name run together, then the
                // title and the rate with a percent sign. For example, a rate of 93 ends in
                // "正确率为：93%".
                content = content.concat(school).concat(grade).concat(classs).concat(name)
                        .concat("同学,解答").concat(title).concat("正确率为：")
                        .concat(String.valueOf(correctRate)).concat("%");
                eventActionShare.setShareContent(content);
                eventActionShare.setShareUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.gardavio.eng100.listening");
                // Posted sticky so the share handler receives it even if it subscribes after this
                // click.
                EventBus.getDefault().postSticky(eventActionShare);

            } catch (IOException e) {
                // If saving the bitmap fails, the trace is printed and no share event is posted.
                e.printStackTrace();
            }
        } else if (id == R.id.review_questions_btn) {
            EventBusAction1 action1 = new EventBusAction1();
            action1.setFragment(this);
            // Review events carry the table position, or -2 when there is none. This keeps them
            // apart from -1, which the next button sends.
            if (position == -1) {
                action1.setType(-2);
            } else {
                action1.setType(position);
            }
            EventBus.getDefault().post(action1);
        } else if (id == R.id.statistical_btn_back) {
            // This button ends the whole activity, while the toolbar back bar goes through
            // onBackPressed.
            activity.finish();
        } else if (id == R.id.statistical_btn_next) {
            EventBusAction1 action2 = new EventBusAction1();
            action2.setFragment(StatisticalQuestionCardFragment.this);
            action2.setType(-1);
            EventBus.getDefault().post(action2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the questions and the grid's item listener, whose anonymous class holds this
        // fragment and its questions. The chart stays for the next view (AppFragment reuses its
        // rootView), whose initListeners fills the new list again from the arguments.
        questions.clear();
        questions = new ArrayList<>();
        if (toolbar != null) {
            toolbar = null;
        }
        if (questionCardGrid != null) {
            questionCardGrid.setOnItemClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restored values only override when present: an empty code and a position of -1 (also
        // given for an absent key) are ignored, and a missing list leaves questions as they are.
        if (savedInstanceState != null) {
            String qCode = savedInstanceState.getString("QCode");
            if (!TextUtils.isEmpty(qCode)) {
                questionCode = qCode;
            }
            int pos = savedInstanceState.getInt("Position", -1);
            if (pos != -1) {
                position = pos;
            }
            List<SampleQuestionInfo.TableBean.QuestionListBean> list = savedInstanceState.getParcelableArrayList("Question");
            if (list != null && list.size() > 0) {
                questions.clear();
                questions.addAll(list);
            }
        }
    }

    /**
     * 设置试题卡信息
     */
    private void setupQuestionGrid() {
        // A new adapter is built on each call over the current questions list.
        SampleQuestionCardAdapter questionCardAdapter = new SampleQuestionCardAdapter(questions);
        // The listener's position parameter is the tapped cell's index in questions and hides the
        // field of the same name. The question's pager number is what goes to the presenter.
        questionCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (modelType != 4) {//非报告模式下才响应格子的点击事件
                    int pager = questions.get(position).getPager();
                    presenter.postActionEvent(StatisticalQuestionCardFragment.this, pager);
                }
            }
        });
        questionCardGrid.setAdapter(questionCardAdapter);
    }

    private void setupPieChart() {
        // Slices show shares of the total rather than raw counts, and the extra right offset
        // leaves room beside the chart.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);//不显示文字描述
        pieChart.setExtraOffsets(0, 0, AppUtils.getDimensionPixelSize(R.dimen.x20), 0);

        pieChart.setDragDecelerationFrictionCoef(0.95f);//设置转动时的阻尼系数
        pieChart.setDrawCenterText(false);//设置饼状图中间是否显示文字
        pieChart.setDrawHoleEnabled(false);//饼状图中间是否显示圆圈背景
        pieChart.setHoleColor(Color.WHITE);//设置圆圈背景颜色
        pieChart.setDrawEntryLabels(false);//设置饼状图扇形上面是否显示文字
        pieChart.setDrawCenterText(false);//中间是否显示文字
        pieChart.setRotationAngle(0);//设置起始角度
        pieChart.setRotationEnabled(false);//手指转动
        pieChart.setHighlightPerTapEnabled(true);

        updatePieChartData();//更新数据

        pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        Legend l = pieChart.getLegend();//设置比例图,饼状图右下角的提示文字
        // While the legend is disabled, the styling set below is not drawn.
        l.setEnabled(false);
        l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);//设置显示在比例块 横向靠那个位置，哪个方向开始显示
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);//显示的方式
        l.setForm(Legend.LegendForm.LINE);//设置比例块为实线样式
        l.setFormSize((float) AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x20)));
        l.setFormLineWidth((float) AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x15)));
        l.setDrawInside(false);//是否绘制在图标里面
        l.setYEntrySpace((float) AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.y5)));// 设置比例块之间的纵向间距
        l.setYOffset((float) AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.y20)));// 设置比例块Y轴偏移量
        l.setXOffset((float) AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x25)));//设置比例块X轴偏移量
        l.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));//设置提示文字颜色
        l.setTextSize((float) AppUtils.pxToSp(AppUtils.getDimensionPixelSize(R.dimen.x13)));//设置提示文字大小
        l.setWordWrapEnabled(false);

        /** 设置饼状图每次开启的动画效果
         * @param durationmills //动画总的运行时间,标准单位为毫秒,
         * @param fromangle // 动画开始的角度,饼状图是从0度开始顺时针转动的,
         * @param toangle //动画转到的角度,
         * @param easing //设置动画效果样式
         */
        pieChart.spin(1500, pieChart.getRotationAngle(), pieChart.getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);
    }

    private void updateToolbar() {
        // The teacher flag comes from the local answer record store; "1" hides the ranking button
        // in the non-report modes.
        AnswerRecordDao dao = new AnswerRecordDao(AppUtils.getAppContext());
        String loginIsTeacher = dao.getLoginIsTeacher();
        // Report mode pads the status bar through a dedicated view, shows the back bar and titles
        // the card with the student's name when one is given. Other modes pad the toolbar itself,
        // hide the back and right bars and use the string resource title.
        if (modelType == 4) {//报告模式
            initImmersionBar(true);
            immersionBar.statusBarView(R.id.statusBarView).init();
            backToolbar.setVisibility(View.VISIBLE);
            rankingButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(studentName)) {
                toolbarTitle.setText(studentName.concat("  答题卡"));
            } else {
                toolbarTitle.setText("答题卡");
            }
        } else {//查看和做题模式
            initImmersionBar(false);
            immersionBar.titleBar(toolbar).init();
            toolbarTitle.setText(AppUtils.getString(R.string.answer_sheet_title));
            backToolbar.setVisibility(View.GONE);
            if ("1".equals(loginIsTeacher)) {//老师就不显示右边的排行按等，学生显示
                rankingButton.setVisibility(View.GONE);
            } else {
                rankingButton.setVisibility(View.VISIBLE);
            }
            rightToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 更新饼状图的数据
     */
    private void updatePieChartData() {
        // The presenter turns the question list and title into JSON with the counts and rate. That
        // JSON is parsed back into pieChartBean, which feeds the fields below and the share text.
        String jsonStr = presenter.buildScoreJsonFromList(questions, titleText);
        pieChartBean = JsonUtils.fromJson(jsonStr, PieChartBean.class);
        int correctCount = pieChartBean.getCorrectCount();//正确数
        int wrongCount = pieChartBean.getWrongCount();//错误数
        int correctRate = pieChartBean.getCorrectRate();//正确率
        int noAnswerCount = pieChartBean.getNoAnswerCount();//未做
        String pieChartTitleStr = String.valueOf(correctRate);
        String str = "正确率：" + pieChartTitleStr + "%";
        SpannableString spannableString1 = new SpannableString(str);
        // The span starts after the four-character label and stops before the percent sign, so
        // only the digits grow. A rate of 85 gives "正确率：85%", length 7, with the span covering 4
        // to 6.
        spannableString1.setSpan(new AbsoluteSizeSpan(AppUtils.getDimensionPixelSize(R.dimen.x17), false), 4, spannableString1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pieChartTitle.setText(spannableString1);//正确率

        questionScoreView.setVisibility(View.VISIBLE);
        // Each correct answer is worth 1.5 points, and wrong or unanswered ones add nothing. For
        // example, 12 correct gives "18.0" before TextFormatUtil.formatDecimal.
        String score = String.valueOf(correctCount * 1.5);
        score = TextFormatUtil.formatDecimal(score);
        String questionScoreViewStr = "分数：" + score;
        SpannableString spannableString2 = new SpannableString(questionScoreViewStr);
        // Here the span runs from after the three-character label to the end, enlarging the whole
        // score.
        spannableString2.setSpan(new AbsoluteSizeSpan(AppUtils.getDimensionPixelSize(R.dimen.x17), false), 3, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        questionScoreView.setText(spannableString2);//分数
        // The counts are also shown as text; 12 correct reads "正确12题".
        tvRightCount.setText("正确".concat(String.valueOf(correctCount).concat("题")));
        tvWrongCount.setText("错误".concat(String.valueOf(wrongCount).concat("题")));
        tvNoAnswerCount.setText("未答".concat(String.valueOf(noAnswerCount).concat("题")));

        ArrayList<PieEntry> yValues = new ArrayList<>();
        //添加饼状图数据集合
        yValues.add(new PieEntry(correctCount, "正确".concat(String.valueOf(correctCount).concat("题"))));
        yValues.add(new PieEntry(wrongCount, "错误".concat(String.valueOf(wrongCount).concat("题"))));
        yValues.add(new PieEntry(noAnswerCount, "未答".concat(String.valueOf(noAnswerCount).concat("题"))));

        // The data set label is empty; with the legend disabled it is not drawn anyway.
        PieDataSet dataSet = new PieDataSet(yValues, "");
        //三部分之间的间隙
        dataSet.setSliceSpace(0);
        //突显的距离
        dataSet.setSelectionShift((float) AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x8)));

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ColorTemplate.rgb("#ff2eac86"));
        colors.add(ColorTemplate.rgb("#ff5959"));
        colors.add(ColorTemplate.rgb("#444349"));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A text size of zero keeps slice values from being drawn, so the counts appear only in
        // the text views above.
        data.setValueTextSize(0f);//文字大小
        data.setValueTextColor(Color.WHITE);//文字显示颜色
        pieChart.setData(data);
        // undo all highlights
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }
}
