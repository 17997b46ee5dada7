/*
 * Shows the answer sheet for a finished listening exercise: a pie chart of correct, wrong and
 * unanswered counts with the correct rate, and a grid of the questions. Arguments supply the
 * question set and a mode number. Mode 4 uses an immersive status bar with a back toolbar, hides
 * the review and exit buttons and ignores grid taps. The base fragment's hooks run in order:
 * onViewInflated binds views, initListeners reads arguments, and only then does onDataLoaded build
 * the chart from the presenter's summary, which the share text also uses.
 */
package app.listen.special;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.bean.PieChartBean;

import app.answer.db.AnswerRecordDao;
import app.config.AppDirectories;
import app.config.PrefKeys;
import app.listen.special.presenter.ListenSpecialPresenter;
import listen.special.question.QuestionCardAdapter;
import listen.special.view.ListenSpecialSubmitView;
import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.SharedPrefsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

public class QuestionCardFragment extends AppFragment implements ListenSpecialSubmitView {

	private static final String TAG = QuestionCardFragment.class.getSimpleName();
	private TextView rightCountView;
	private TextView wrongCountView;
	private ConstraintLayout backToolbar;
	private AppCompatButton rankingButton;
	private ConstraintLayout rightToolbar;
	private Button reviewButton;
	private Button backButton;
	private NoScrollGridView questionGrid;
	private ConstraintLayout toolbar;
	private TextView titleView;
	private PieChart pieChart;
	private TextView pieChartTitle;
	private TextView noAnswerCountView;
	private RelativeLayout pieChartLayout;

	private ListenSpecialQuestion question;
	private List<ListenSpecialQuestion.TopicListBean> topicList;

	private ListenSpecialPresenter presenter;
	private String paperId;
	/**
	 * Mode number from the arguments. A value of 4 switches the screen to its read-only layout;
	 * any other value gives the normal answer-sheet layout.
	 */
	private int modelType;

	private String pendingText = "";
	/**
	 * Parsed summary set in loadPieData. The share handler reads its title and correct rate, so
	 * sharing depends on onDataLoaded having run.
	 */
	private PieChartBean pieChartBean;
	/**
	 * Review action type sent with EventBusAction1. While it stays -1, the event carries -2
	 * instead.
	 */
	private int actionType = -1;


	private void initQuestionGrid() {
		QuestionCardAdapter adapter = new QuestionCardAdapter(topicList);
		// The presenter maps a tapped grid position to a question position and is handed that
		// position with this fragment. In mode 4 taps do nothing.
		questionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (modelType != 4) {
					int questionPosition = presenter.findQuestionPosition(position, topicList);
					presenter.postFragmentAction(QuestionCardFragment.this, questionPosition);
				}
			}
		});
		questionGrid.setAdapter(adapter);
	}

	/**
	 * Builds a fixed pie with no hole, labels, description or touch rotation and fills it through
	 * loadPieData. It then plays a 1500 ms vertical grow animation and a full spin.
	 */
	private void initPieChart() {
		// Slices are drawn as shares of the total, so the three counts appear as percentages.
		pieChart.setUsePercentValues(true);
		pieChart.getDescription().setEnabled(false);
		pieChart.setExtraOffsets(0, 0, AppUtils.getDimensionPixelSize(R.dimen.x20), 0);
		pieChart.setDragDecelerationFrictionCoef(0.95f);
		pieChart.setDrawCenterText(false);
		pieChart.setDrawHoleEnabled(false);
		pieChart.setHoleColor(Color.WHITE);
		pieChart.setDrawEntryLabels(false);
		pieChart.setDrawCenterText(false);
		//设置初始旋转角度
		pieChart.setRotationAngle(0);
		// 触摸旋转
		pieChart.setRotationEnabled(false);
		//点击选中 效果
		pieChart.setHighlightPerTapEnabled(true);
		loadPieData();
		pieChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
		// The legend is disabled here, so the settings below take effect only if it is enabled
		// again.
		Legend l = pieChart.getLegend();
		l.setEnabled(false);
		l = pieChart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		l.setOrientation(Legend.LegendOrientation.VERTICAL);
		l.setForm(Legend.LegendForm.LINE);
		l.setFormSize(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x20)));
		l.setFormLineWidth(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x15)));
		l.setDrawInside(false);
		l.setYEntrySpace(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.y5)));
		l.setYOffset(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.y20)));
		l.setXOffset(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x25)));
		l.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
		l.setTextSize(AppUtils.pxToSp(AppUtils.getDimensionPixelSize(R.dimen.x13)));
		l.setWordWrapEnabled(false);
		// Turns the chart from its current angle (0, set above) through a full 360 degrees in 1500
		// ms, so it ends where it started.
		pieChart.spin(1500, pieChart.getRotationAngle(), (pieChart.getRotationAngle() + 360), Easing.EasingOption.EaseInCubic);
	}

	/**
	 * Mode 4 gets an immersive bar padded by the status-bar view, plus the back toolbar and a
	 * fixed title. Other modes fit the bar to the main toolbar, use the string-resource title and
	 * hide both side toolbars. The ranking button is hidden in every mode.
	 */
	private void updateViewsForMode() {
		rankingButton.setVisibility(View.GONE);
		if (modelType == 4) {
			initImmersionBar(true);
			immersionBar.statusBarView(R.id.statusBarView).init();
			backToolbar.setVisibility(View.VISIBLE);
			titleView.setText("答题卡");
		} else {
			initImmersionBar(false);
			immersionBar.titleBar(toolbar).init();
			titleView.setText(AppUtils.getString(R.string.answer_sheet_title));
			backToolbar.setVisibility(View.GONE);
			rightToolbar.setVisibility(View.GONE);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_statistical_listen_special_question_card;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	/**
	 * Routes both toolbars and both buttons to onClick. This must run before initListeners, which
	 * changes the visibility of some of these views.
	 */
	@Override
	public void onViewInflated(View view) {
		backToolbar = view.findViewById(R.id.cons_toolbar_Back);
		rankingButton = view.findViewById(R.id.toolbarRanking);
		rightToolbar = view.findViewById(R.id.cons_toolbar_Right);
		reviewButton = view.findViewById(R.id.review_questions_btn);
		backButton = view.findViewById(R.id.statistical_btn_back);
		questionGrid = view.findViewById(R.id.questionCardView);
		toolbar = view.findViewById(R.id.toolbar);
		titleView = view.findViewById(R.id.toolbarTitle);
		pieChart = view.findViewById(R.id.mPieChart);
		pieChartTitle = view.findViewById(R.id.tvPieChartTitle);
		pieChartLayout = view.findViewById(R.id.rlPieCharts);
		rightCountView = view.findViewById(R.id.tvRightCount);
		wrongCountView = view.findViewById(R.id.tvWrongCount);
		noAnswerCountView = view.findViewById(R.id.tvNoAnswerCount);
		backToolbar.setOnClickListener(this);
		rightToolbar.setOnClickListener(this);
		reviewButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void initListeners() {
		// Without arguments, modelType stays 0 and topicList stays unset, yet the chart and grid
		// later read topicList.
		Bundle arguments = getArguments();
		if (arguments != null) {
			question = arguments.getParcelable("ListenSpecialQuestion");
			modelType = arguments.getInt("ModelType");
			topicList = question.getTopicList();
		}
		if (modelType == 4) {
			reviewButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		}
		updateViewsForMode();
		// Outside mode 4, listeners are told that the window dialog is no longer open.
		if (modelType != 4) {
			EventBus.getDefault().post(EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE);
		}
	}

	@Override
	public void onDataLoaded() {
		// Sets the first-run flag and posts a sticky refresh event, so subscribers that register
		// later still receive it.
		SharedPrefsUtils.putBooleanPreference(PrefKeys.SYSTEM_SHARED_NAME, PrefKeys.APP_FIRST_RUN, true);
		EventBus.getDefault().postSticky(EventBusType.REFRESH_QUESTION_CARD);
		// 饼图初始化
		initPieChart();
		// 加载答题卡
		initQuestionGrid();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// The back toolbar hands off to the activity's back handling.
		if (id == R.id.cons_toolbar_Back) {
			activity.onBackPressed();
		} else if (id == R.id.cons_toolbar_Right) {
			// 将饼图转换为Bitmap ,并分享至其他平台
			try {
				// The drawing-cache snapshot of the chart layout is written to the fixed
				// question-card path and attached to the share event.
				pieChartLayout.setDrawingCacheEnabled(true);
				Bitmap bitmap = pieChartLayout.getDrawingCache();
				String saveFilePath = AppDirectories.QUESTION_CARD_IMAGE_PATH;
				//将Bitmap 保存到文件中
				FileUtils.saveBitmap(bitmap, saveFilePath);
				EventActionShare eventActionShare = new EventActionShare();
				//添加图片
				eventActionShare.setShareImage(saveFilePath);
				// Title and rate come from pieChartBean. Float.valueOf throws if the rate string
				// is not numeric.
				String title = pieChartBean.getTitle();
				Float correctRate = Float.valueOf(pieChartBean.getCorrectRate());
				AnswerRecordDao answerRecordDao = new AnswerRecordDao(AppUtils.getAppContext());
				// The profile is looked up by device info. Blank fields become empty strings so
				// that the concat calls below never receive null.
				UserInfo userInfo = answerRecordDao.getUserInfoByCode(deviceInfo);
				String realName = userInfo.getRealName();
				String schoolName = userInfo.getSchoolName();
				String grade = userInfo.getGrade();
				String classStr = userInfo.getClassStr();

				if (TextUtils.isEmpty(realName)) {
					realName = "";
				}
				if (TextUtils.isEmpty(schoolName)) {
					schoolName = "";
				}
				if (TextUtils.isEmpty(grade)) {
					grade = "";
				}
				if (TextUtils.isEmpty(classStr)) {
					classStr = "";
				}
				//添加分享文本
				String shareMsg = "";
				// Rate bands are: up to 90; above 90 and below 95; 95 to 99 inclusive; above 99.
				// For example, 92.5 picks the second message and 99.5 the last.
				if (correctRate <= 90) {
					shareMsg = shareMsg.concat("Pool!继续努力！");
				} else if (correctRate > 90 && correctRate < 95) {
					shareMsg = shareMsg.concat("Good!要再接再厉！");
				} else if (correctRate >= 95 && correctRate <= 99) {
					shareMsg = shareMsg.concat("Very Good!离满分一线之隔!");
				} else {
					shareMsg = shareMsg.concat("God Like!我就是大神，你懂得！");
				}
				// The message joins school, grade, class and name, then the paper title and the
				// rate. A rate of 85 prints as 85.0%, because String.valueOf is applied to a
				// Float.
				shareMsg = shareMsg.concat(schoolName).concat(grade).concat(classStr).concat(realName).concat("同学,解答").concat(title)
						.concat("正确率为：".concat(String.valueOf(correctRate)).concat("%"));
				eventActionShare.setShareContent(shareMsg);
				eventActionShare.setShareUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.listening");
				// Posted sticky, so a share handler that subscribes after this tap still gets the
				// event.
				EventBus.getDefault().postSticky(eventActionShare);

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.review_questions_btn) {
			EventBusAction1 eventBusAction1 = new EventBusAction1();
			eventBusAction1.setFragment(this);
			if (actionType == -1) {
				eventBusAction1.setType(-2);
			} else {
				eventBusAction1.setType(actionType);
			}
			// Subscribers receive this fragment together with the review type to act on.
			EventBus.getDefault().post(eventBusAction1);
		} else if (id == R.id.statistical_btn_back) {
			// Finishes the whole host activity rather than just leaving this fragment.
			activity.finish();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Drops the chart and toolbar references before the view hierarchy goes away. It also unhooks
	 * the grid listener, whose anonymous class holds this fragment.
	 */
	@Override
	public void onDestroyView() {
		pieChart = null;
		if (toolbar != null) {
			toolbar = null;
		}
		if (questionGrid != null) {
			questionGrid.setOnItemClickListener(null);
		}

		super.onDestroyView();
	}

	/**
	 * 活动内存不足时的数据备份
	 *
	 * @param outState bundle
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the question set is saved; topicList is rebuilt from it when state is restored.
		if (question != null) {
			outState.putParcelable("ListenSpecialQuestion", question);
		}
	}

	/**
	 * 恢复数据
	 *
	 * @param savedInstanceState bundle
	 */
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Replaces the question set and rebuilds topicList from the saved bundle, so the chart and
		// grid use the saved data.
		if (savedInstanceState != null) {
			question = savedInstanceState.getParcelable("ListenSpecialQuestion");
			topicList = question.getTopicList();
		}
	}

	@Override
	public void initPresenters() {
		// The presenter's token is this class's name. attachPresenter links the presenter to this
		// view for the callbacks below, which this screen leaves empty.
		presenter = new ListenSpecialPresenter(activity);
		presenter.setToken(getClass().getName());
		attachPresenter(presenter, this);
	}

	@Override
	public void showSubmitSuccess(String msg) {

	}

	@Override
	public void showRecordSuccess(String msg) {

	}

	@Override
	public void loadDataInBackground() {

	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void showLoading() {

	}

	@Override
	public void showSubmitError(String msg) {

	}

	@Override
	public void showRecordError(String msg) {

	}

	@Override
	public void showRetryView() {

	}

	/**
	 * Gets a JSON summary of topicList from the presenter and parses it into pieChartBean. The
	 * counts then fill the title, the three count labels and the three slices.
	 */
	private void loadPieData() {
		String paperData = presenter.buildQuestionSummary(topicList, paperId);
		pieChartBean = JsonUtils.fromJson(paperData, PieChartBean.class);
		String correctCount = pieChartBean.getCorrectCount();
		String wrongCount = pieChartBean.getWrongCount();
		String correctRate = pieChartBean.getCorrectRate();
		String noAnswerCount = pieChartBean.getNoAnswerCount();
		//设置绘制饼图的标题 文本
		String label = "正确率：";
		label = label.concat(String.valueOf(correctRate)).concat("%");
		SpannableString s = new SpannableString(label);
		// The span starts after the four-character prefix and stops before the trailing percent
		// sign, so only the number is enlarged. For rate 85, the label is 正确率：85% and the span
		// covers indices 4 to 6.
		s.setSpan(new AbsoluteSizeSpan(AppUtils.getDimensionPixelSize(R.dimen.x17), false), 4, s.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		pieChartTitle.setText(s);
		rightCountView.setText("正确".concat(String.valueOf(correctCount).concat("题")));
		wrongCountView.setText("错误".concat(String.valueOf(wrongCount).concat("题")));
		noAnswerCountView.setText("未答".concat(String.valueOf(noAnswerCount).concat("题")));
		ArrayList<PieEntry> entries = new ArrayList<>();
		// Each count string is parsed to a float. The entry order (correct, wrong, unanswered)
		// must match the color order below.
		entries.add(new PieEntry(Float.valueOf(correctCount), "正确".concat(correctCount).concat("题")));
		entries.add(new PieEntry(Float.valueOf(wrongCount), "错误".concat(wrongCount).concat("题")));
		entries.add(new PieEntry(Float.valueOf(noAnswerCount), "未答".concat(noAnswerCount).concat("题")));
		PieDataSet dataSet = new PieDataSet(entries, "");
		dataSet.setSliceSpace(0f);
		dataSet.setSelectionShift(AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x8)));
		ArrayList<Integer> colors = new ArrayList<>();
		colors.add(ColorTemplate.rgb("#ff2eac86"));
		colors.add(ColorTemplate.rgb("#ff5959"));
		colors.add(ColorTemplate.rgb("#444349"));
		dataSet.setColors(colors);
		PieData data = new PieData(dataSet);
		data.setValueFormatter(new PercentFormatter());
		// A value text size of 0 hides the slice percentages; the count labels above carry the
		// numbers instead.
		data.setValueTextSize(0f);
		data.setValueTextColor(Color.WHITE);
		pieChart.setData(data);
		//清除选中
		pieChart.highlightValues(null);
		pieChart.invalidate();
	}
}
