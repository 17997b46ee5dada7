/*
 * Lets the user set or adjust a word-study plan by choosing either a number of days or a number of
 * words per day on two linked wheels. The other value is derived by rounding-up division of the
 * remaining words. Intent extras read in initContent decide whether onUserInfoReady asks the
 * presenter for a new plan's defaults or for an existing plan. The loaded PlanInfo arrives in
 * showPlanDetail, which fills the summary texts, builds both wheels and fades the hidden container
 * in. Wheel picks write everyNum and dayNum into the shared planInfo, the confirm button stamps it
 * before saving, and onPlanSaved then posts a sticky EventBus event and opens the page chosen by
 * the "from" extra.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.picker.LineConfig;
import com.gardavio.eng100.base.view.picker.WheelView;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanList;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.UpdateScheduleEvent;

import app.util.AnimUtil;
import app.util.AppUtils;
import app.util.DateUtil;
import app.word.constant.DelimitedIds;
import app.word.ui.view.PlanListView;
import app.download.service.PlanListPresenter;
import app.common.widget.picker.OnItemPickListener;
import app.common.widget.picker.WheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义计划
 */
public class PlanSettingsNewActivity extends BaseActivity implements PlanListView {
    private ConstraintLayout backLayout;
    private ConstraintLayout containerLayout;
    private TextView rightButton;

    private TextView studyNumText;
    private TextView wordAllNumText;
    private TextView remainDayNumText;
    private TextView everyDayNumText;
    private TextView remainWordNumText;

    private LinearLayout wheelViewLayout;
    private WheelView dayWheel;
    private WheelView wordCountWheel;
    /**
     * Only passed to the presenter when an existing plan is edited (status 1).
     */
    private String planId;
    private PlanListPresenter presenter;

    /**
     * showPlanDetail overwrites this with the plan's remaining word count, so the 30 is only an
     * initial value.
     */
    private int remainNum = 30;
    /**
     * Words-per-day preset for new plans: initContent sets 15 for levelTwo and 30 for levelOne,
     * and any other type keeps 30.
     */
    private int defaultEveryNum = 30;
    /**
     * Lowest entry on the words-per-day wheel, and the divisor for the longest day entry: 250
     * remaining words give at most ceil(250/5) = 50 days.
     */
    private int minEveryNum = 5;
    private ProgressBar progressBar;
    /**
     * 0 means a new plan and 1 an existing plan being edited; onUserInfoReady loads nothing for
     * any other value.
     */
    private int status = 0;
    private int category = DelimitedIds.typeTwo;
    private int type = DelimitedIds.levelOne;
    private TextView hintText;
    private TextView titleText;
    /**
     * Stays null until showPlanDetail runs, so onClick ignores confirm until then; both wheel
     * listeners change this same object.
     */
    private PlanInfo planInfo = null;
    private int resourceId;
    /**
     * Chooses the event and page that follow a successful save (1, 2 or 3); with any other value
     * nothing happens after saving.
     */
    private int from;

    //计算总天数
    private void updateDayNum() {
        // Same rounding-up as ceilDivide: 250 words at 30 a day give 8 full days plus a remainder,
        // so 9. everyNum must not be zero. The stored dayNum adds the plan's finished days, so it
        // counts the whole plan, not just what is left.
        int remainNum = planInfo.getRemainNum();
        int everyNum = planInfo.getEveryNum();
        int dayNum = remainNum / everyNum;
        if (remainNum % everyNum > 0) {
            dayNum++;
        }
        planInfo.setEveryNum(everyNum);
        planInfo.setDayNum(dayNum + planInfo.getFinishDay());

    }

    @Override
    public void initPresenters() {
        presenter = new PlanListPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_plan_new_settings;
    }

    @Override
    public void onUserInfoReady() {
        // Relies on status, category, resourceId, type and planId having been read from the intent
        // in initContent; userId is inherited.
        if (status == 0) {
            //如果是新建计划，要获取常规信息
            presenter.loadPlanDetail(userId, category, resourceId, type);
        } else if (status == 1) {
            //如果是编辑计划，要获取计划详细信息
            presenter.loadPlan(userId, planId);
        }
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.cons_toolbar_Back);
        containerLayout = findViewById(R.id.consContainer);
        rightButton = findViewById(R.id.tvRightBtn);
        backLayout.setOnClickListener(this);
        studyNumText = findViewById(R.id.tvStudyNum);
        wordAllNumText = findViewById(R.id.tvWordAllNum);
        remainDayNumText = findViewById(R.id.tvRemainDayNum);
        everyDayNumText = findViewById(R.id.tvEveryDayNum);

        remainWordNumText = findViewById(R.id.tvRemainWordNum);
        wheelViewLayout = findViewById(R.id.wheelViewLayout);
        progressBar = findViewById(R.id.finishProgressBar);
        titleText = findViewById(R.id.toolbarTitle);

        rightButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).init();
        backLayout.setVisibility(View.VISIBLE);
        titleText.setText("调整计划");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(AppUtils.getColor(R.color.app_main_20cb89));
        rightButton.setText("确定");

        // Missing extras fall back to a new plan (status 0), levelOne, typeTwo, from 1 and
        // resource 0.
        Intent intent = getIntent();
        planId = intent.getStringExtra("planid");
        status = intent.getIntExtra("status", 0);
        type = intent.getIntExtra("type", DelimitedIds.levelOne);
        category = intent.getIntExtra("cate", DelimitedIds.typeTwo);
        from = intent.getIntExtra("from", 1);
        resourceId = intent.getIntExtra("resourceid", 0);

        if (type == DelimitedIds.levelTwo) {
            defaultEveryNum = 15;
        } else if (type == DelimitedIds.levelOne) {
            defaultEveryNum = 30;
        }
        // Kept invisible until showPlanDetail has built the wheels and calls AnimUtil.fadeIn.
        containerLayout.setAlpha(0f);
    }

    @Override
    public void onPlanSaved(boolean isSuccess) {
        if (isSuccess) {

            // Sticky posts keep the last event on the bus, so the page started next can still
            // receive it if it registers after the post.
            if (from == 1) {
                UpdatePlanMain updatePlanMain = new UpdatePlanMain();
                updatePlanMain.type = type;
                EventBus.getDefault().postSticky(updatePlanMain);
                startPage(WordMainActivity.class, false);
            } else if (from == 2) {
                UpdatePlanList updatePlanList = new UpdatePlanList();
                updatePlanList.type = type;
                EventBus.getDefault().postSticky(updatePlanList);
                startPage(WordsPlanActivity.class, false);
            } else if (from == 3) {
                UpdateScheduleEvent event = new UpdateScheduleEvent(1);
                event.setType(1);
                EventBus.getDefault().postSticky(event);
                startPage(WordScheduleActivity.class, false);
            }
        } else {
            showMessage(null, "创建失败！");
        }
    }

    @Override
    public void showPlanDetail(final PlanInfo planInfo) {
        this.planInfo = planInfo;
        // The plan's own resource id replaces the one taken from the intent.
        resourceId = planInfo.getResourceID();

        remainNum = planInfo.getRemainNum();
        // This final local shadows the field, so both wheel listeners capture the value fixed at
        // load time.
        final int remainNum = planInfo.getRemainNum();
        // averageNum holds the plan's total word count; finished = total - remaining drives the
        // progress bar and study count.
        final int averageNum = planInfo.getWordCount();
        final int everyWordCount = planInfo.getEveryNum();
        int finishedNum = averageNum - remainNum;
        studyNumText.setText(String.valueOf(finishedNum));
        wordAllNumText.setText(String.valueOf(averageNum));
        progressBar.setMax(averageNum);
        progressBar.setProgress(finishedNum);
        final int everyNum;
        final int dayNum;
        final List<String> days = new ArrayList<>();
        final List<String> words = new ArrayList<>();
        // New plans take the type's default words per day and edited plans keep their stored
        // value; any other status leaves dayNum at 0 and the summary texts unset.
        if (status == 0) {
            planInfo.setEveryNum(defaultEveryNum);
            everyNum = planInfo.getEveryNum();
            //未完成单词除以每天完成单词数的天数
            dayNum = ceilDivide(remainNum, everyNum);
            everyDayNumText.setText(String.valueOf(everyNum).concat("词"));
            remainDayNumText.setText(String.valueOf(dayNum).concat("天"));
            remainWordNumText.setText(String.valueOf(remainNum).concat("个"));
        } else if (status == 1) {
            everyNum = everyWordCount;
            dayNum = ceilDivide(remainNum, everyNum);
            everyDayNumText.setText(String.valueOf(everyNum).concat("词"));
            remainDayNumText.setText(String.valueOf(dayNum).concat("天"));
            remainWordNumText.setText(String.valueOf(remainNum).concat("个"));
        } else {
            everyNum = everyWordCount;
            dayNum = 0;
        }
        //生成数据
        int maxDayNum;
        int minDayNum;
        // Days run from the fewest (at most 100 words a day) to the most (at least minEveryNum, 5,
        // a day). With 250 remaining the list is 3 to 50, 48 entries; with 80 remaining it is 1 to
        // 16.
        if (remainNum > 100) {
            maxDayNum = ceilDivide(remainNum, 100);
            minDayNum = ceilDivide(remainNum, 5);
        } else {
            maxDayNum = 1;
            minDayNum = ceilDivide(remainNum, 5);
        }
        for (int i = maxDayNum; i <= minDayNum; i++) {
            days.add(String.valueOf(i).concat("天"));
        }
        int maxWordNum;
        int minWordNum = minEveryNum;
        // Words per day run from 5 up to 100, or up to the remaining count when that is 100 or
        // less; with 80 remaining the list is 5 to 80.
        if (remainNum > 100) {
            maxWordNum = 100;
        } else {
            maxWordNum = remainNum;
        }
        for (int j = minWordNum; j <= maxWordNum; j++) {
            words.add(String.valueOf(j).concat("个"));
        }
        // Initial positions are found by label text, so labels must be built exactly like the list
        // entries; indexOf gives -1 when nothing matches. Example: 250 remaining at 30 a day gives
        // 9 days, index 6 in the 3 to 50 list, and "30个" sits at index 25.
        int dayIndex = days.indexOf(String.valueOf(dayNum).concat("天"));
        int everyIndex = words.indexOf(String.valueOf(everyNum).concat("个"));

        // Writes the initial choice into planInfo, so confirming without touching a wheel still
        // saves matching everyNum and dayNum.
        planInfo.setEveryNum(everyNum);
        planInfo.setDayNum(dayNum + planInfo.getFinishDay());

        //初始化WheelView

        wheelViewLayout.setOrientation(LinearLayout.HORIZONTAL);
        wheelViewLayout.setGravity(Gravity.CENTER);
        wheelViewLayout.setWeightSum(2);
        // Both wheels share these params; weight 1 each against weightSum 2 gives each wheel half
        // the row width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        dayWheel = new WheelView(this);
        dayWheel.setCanLoop(false);
        dayWheel.setCurrentItem(dayIndex);
        dayWheel.setDividerType(LineConfig.DividerType.FILL);
        dayWheel.setDividerColor(AppUtils.getColor(R.color.line_border_app_theme_color));
        dayWheel.setSelectedTextColor(AppUtils.getColor(R.color.app_main_20cb89));
        dayWheel.setTextSize(25f);
        dayWheel.setItemsVisible(7);
        dayWheel.setTypeface(Typeface.DEFAULT);
        dayWheel.setSelected(true);
        dayWheel.setLayoutParams(layoutParams);
        dayWheel.setUnSelectedTextColor(AppUtils.getColor(R.color.text_color_333));
        WheelAdapter dayWheelAdapter = new WheelAdapter(days);
        dayWheel.setAdapter(dayWheelAdapter);
        // Picking a day count derives words per day by rounding up, then moves the other wheel and
        // updates the texts and planInfo. Example: 250 remaining over 7 days gives ceil(250/7) =
        // 36, label "36个". wordCountWheel is assigned further down, before either wheel is added
        // to the layout.
        dayWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object item) {
                // 正则提取数字
                String first = extractFirstNumber(String.valueOf(item));
                if (!TextUtils.isEmpty(first)) {
                    int day = Integer.valueOf(first);
                    int every = ceilDivide(remainNum, day);
                    String wordNum = String.valueOf(every).concat("个");
                    int wordIndex = words.indexOf(wordNum);
                    wordCountWheel.setCurrentItem(wordIndex);
                    remainDayNumText.setText(String.valueOf(item));
                    everyDayNumText.setText(String.valueOf(every).concat("词"));
                    PlanSettingsNewActivity.this.planInfo.setEveryNum(every);
                    PlanSettingsNewActivity.this.planInfo.setDayNum(day + PlanSettingsNewActivity.this.planInfo.getFinishDay());
                }
            }
        });
        wordCountWheel = new WheelView(this);
        wordCountWheel.setCanLoop(false);
        wordCountWheel.setCurrentItem(everyIndex);
        wordCountWheel.setDividerType(LineConfig.DividerType.FILL);
        wordCountWheel.setDividerColor(AppUtils.getColor(R.color.line_border_app_theme_color));
        wordCountWheel.setSelectedTextColor(AppUtils.getColor(R.color.app_main_20cb89));
        wordCountWheel.setTextSize(25f);
        wordCountWheel.setItemsVisible(7);
        wordCountWheel.setSelected(true);
        wordCountWheel.setLayoutParams(layoutParams);
        wordCountWheel.setUnSelectedTextColor(AppUtils.getColor(R.color.text_color_333));
        WheelAdapter everyWheelAdapter = new WheelAdapter(words);
        wordCountWheel.setAdapter(everyWheelAdapter);
        // Mirror of the day listener: 40 words a day with 250 remaining gives ceil(250/40) = 7
        // days and selects "7天". The digit text from the label is reused for the summary.
        wordCountWheel.setOnItemPickListener(new OnItemPickListener() {
            @Override
            public void onItemPicked(int index, Object item) {
                // 正则提取数字
                String every = PlanSettingsNewActivity.this.extractFirstNumber(String.valueOf(item));
                if (!TextUtils.isEmpty(every)) {
                    int everyWordNum = Integer.valueOf(every);
                    int dayNum = ceilDivide(remainNum, everyWordNum);
                    String dayStr = String.valueOf(dayNum).concat("天");
                    int dayIndex = days.indexOf(dayStr);
                    dayWheel.setCurrentItem(dayIndex);
                    remainDayNumText.setText(dayStr);
                    everyDayNumText.setText(every.concat("词"));
                    PlanSettingsNewActivity.this.planInfo.setEveryNum(everyWordNum);
                    PlanSettingsNewActivity.this.planInfo.setDayNum(dayNum + PlanSettingsNewActivity.this.planInfo.getFinishDay());
                }
            }
        });
        wheelViewLayout.addView(dayWheel);
        wheelViewLayout.addView(wordCountWheel);


        // Reveals the container that initContent set to alpha 0.
        AnimUtil.fadeIn(containerLayout);
    }

    //天花板算法
    public int ceilDivide(int dividend, int divisor) {
        // Rounds integer division up for non-negative values: 250/30 is 8 remainder 10, so 9,
        // while 240/30 is exactly 8. A divisor of 0 throws ArithmeticException.
        int result = 0;
        if (dividend % divisor != 0) {
            result = dividend / divisor + 1;
        } else {
            result = dividend / divisor;
        }
        return result;
    }

    //第一个数字
    public String extractFirstNumber(String str) {
        // Returns the first run of digits, so "36个" yields "36"; text without digits yields an
        // empty string, which the listeners skip.
        Matcher m = Pattern.compile("\\d+").matcher(str);
        return m.find() ? m.group(0) : "";
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showPlans(List<PlanInfo> planInfoList) {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onTopUpdated(boolean isSuccess) {

    }

    @Override
    public void onPlanDeleted(boolean isSuccess) {

    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; then back closes the screen and the right button
        // saves.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.tvRightBtn) {
            if (planInfo == null) {
                return;
            }
            //创建ID
            if (status == 0) {
                planInfo.setID(AppUtils.generateUuid());
                planInfo.setCreateDate(DateUtil.getCurrentDateTime());
                planInfo.setModifyDate(DateUtil.getCurrentDateTime());
                planInfo.setIsTop(DelimitedIds.defaultLevel);
            } else {
                int VERSION = planInfo.getVersion();
                planInfo.setVersion(VERSION + 1);
                planInfo.setModifyDate(DateUtil.getCurrentDateTime());
            }
            // planInfo already holds the wheel choices; onPlanSaved reacts to the success flag
            // reported back.
            presenter.savePlan(userId, type, planInfo);
        }
    }
}
