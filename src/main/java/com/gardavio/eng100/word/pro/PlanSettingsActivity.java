/*
 * Lets the user set how many words to study each day for a plan, and previews the finish date that
 * results. The "status" extra chooses between building a new plan from a resource (0) and editing
 * an existing plan by id (1). The presenter returns the plan to showPlanDetail, which stores it,
 * caps the daily count with its remaining words, sets the starting count and computes the days.
 * The plus and minus buttons change everyNum by stepNum and recompute the days, and Finish either
 * stamps a new id and dates or bumps the version before saving. onPlanSaved posts the sticky
 * refresh event that matches the calling screen and opens that screen.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanList;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.UpdateScheduleEvent;

import app.util.AnimUtil;
import app.util.AppUtils;
import app.util.DateUtil;
import app.word.constant.DelimitedIds;
import app.download.service.PlanListPresenter;
import app.word.ui.view.PlanListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlanSettingsActivity extends BaseActivity implements PlanListView {

    private ConstraintLayout container;
    private ConstraintLayout backLayout;
    private Button finishButton;
    private TextView toolbarTitle;
    private TextView resourceTitleText;
    private TextView wordsCountText;
    private TextView everyWordCountText;
    private TextView planDayText;

    /**
     * Upper bound for the daily count. It is replaced by the plan's remaining word count in
     * showPlanDetail.
     */
    private int remainNum = 30;

    private int defaultEveryNum = 30;  // 默认每天学多少词
    private int stepNum = 5;  // 步进多少词

    private PlanListPresenter presenter;

    private int resourceId;
    private String planId;

    private int status = 0;  // 界面状态（创建计划或修改计划）

    private int cate = DelimitedIds.typeTwo;  // 资源类型

    private int source; // 界面来源

    private int type = DelimitedIds.levelOne;

    /**
     * Null until showPlanDetail runs. Until then, onClick ignores every button except back.
     */
    private PlanInfo planInfo = null;

    @Override
    public void initPresenters() {
        presenter = new PlanListPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_plan_settings;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.cons_toolbar_Back);
        container = findViewById(R.id.consContainer);
        backLayout.setOnClickListener(this);

        finishButton = findViewById(R.id.btnFinish);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        resourceTitleText = findViewById(R.id.tvResourceTitle);
        wordsCountText = findViewById(R.id.tvWordsCount);
        findViewById(R.id.btnSubtract).setOnClickListener(this);
        everyWordCountText = findViewById(R.id.tvEveryWordCount);
        findViewById(R.id.btnPlus).setOnClickListener(this);
        planDayText = findViewById(R.id.tvPlanDay);

        finishButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).init();
        backLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("调整计划");

        Intent intent = getIntent();
        planId = intent.getStringExtra("planid");
        status = intent.getIntExtra("status", 0);
        type = intent.getIntExtra("type", DelimitedIds.levelOne);
        cate = intent.getIntExtra("cate", DelimitedIds.typeTwo);
        source = intent.getIntExtra("from", 1);
        resourceId = intent.getIntExtra("resourceid", 0);

        // Level two starts at 15 words a day and level one at 30; any other type keeps the field's
        // initial 30.
        if (type == DelimitedIds.levelTwo) {
            defaultEveryNum = 15;
        } else if (type == DelimitedIds.levelOne) {
            defaultEveryNum = 30;
        }

        // The form stays hidden until showPlanDetail fades it in.
        container.setAlpha(0f);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoReady() {
        // A status other than 0 or 1 loads nothing, so the form stays hidden and every button but
        // back does nothing.
        if (status == 0) {
            presenter.loadPlanDetail(userId, cate, resourceId, type);
        } else if (status == 1) {
            presenter.loadPlan(userId, planId);
        }
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (planInfo == null) {
            return;
        } else if (id == R.id.btnFinish) {
            // In create mode, a fresh UUID makes the save produce a new plan, and that plan gets
            // creation and modify stamps plus the default top level. In edit mode, only the
            // version is incremented and the modify date refreshed.
            if (status == 0) {
                // 创建新的计划
                planInfo.setID(AppUtils.generateUuid());  // 使用新的UUID
                planInfo.setCreateDate(DateUtil.getCurrentDateTime());
                planInfo.setModifyDate(DateUtil.getCurrentDateTime());
                planInfo.setIsTop(DelimitedIds.defaultLevel);
            } else {
                planInfo.setVersion(planInfo.getVersion() + 1);
                planInfo.setModifyDate(DateUtil.getCurrentDateTime());
            }

            presenter.savePlan(userId, type, planInfo);
        } else if (id == R.id.btnSubtract) {
            // 减小每天学习单词数量
            int tempNum = planInfo.getEveryNum();
            // The strict comparison means a count can only shrink while it is above stepNum. From
            // 30 it steps down to 5, and at 5 the warning is shown instead.
            if (tempNum > stepNum) {
                tempNum -= stepNum;
                everyWordCountText.setText(String.valueOf(tempNum));
                planInfo.setEveryNum(tempNum);
                refreshDayCount();
            } else {
                showMessage(null, "单词数不能低于" + stepNum);
            }

        } else if (id == R.id.btnPlus) {
            int tempNum = planInfo.getEveryNum();
            // The count must stay below remainNum. With remainNum 32 and a count of 25 it goes to
            // 30; at 30, 35 is not below 32, so the warning is shown instead.
            if (tempNum + stepNum < remainNum) {
                tempNum += stepNum;
                everyWordCountText.setText(String.valueOf(tempNum));
                planInfo.setEveryNum(tempNum);
                refreshDayCount();
            } else {
                showMessage(null, "剩余单词数不足");
            }
        }
    }

    /**
     * Rounds the day count up, and needs everyNum above zero. For example, 100 remaining words at
     * 30 a day gives 100 / 30 = 3 with remainder 10, so 4 days. The finish date is 3 days from
     * today, because today counts as the first day. dayNum becomes the days already finished plus
     * these 4.
     */
    private void refreshDayCount() {
        int tempRemainNum = planInfo.getRemainNum();
        int tempEveryNum = planInfo.getEveryNum();
        int tempDayCount = tempRemainNum / tempEveryNum;
        if (tempRemainNum % tempEveryNum > 0) {
            tempDayCount++;
        }

        String tempPlanDay = DateUtil.getDateAfterDays(tempDayCount - 1);

        planDayText.setText(tempPlanDay);
        wordsCountText.setText(String.valueOf(tempRemainNum));
        planInfo.setEveryNum(tempEveryNum);
        planInfo.setDayNum(planInfo.getFinishDay() + tempDayCount);
    }

    @Override
    public void onPlanSaved(boolean isSuccess) {
        if (isSuccess) {
            // The "from" extra, which defaults to 1, chooses which refresh event to post and which
            // screen to open. Any other value neither posts nor navigates.
            if (source == 1) {
                UpdatePlanMain event = new UpdatePlanMain();
                event.type = type;
                EventBus.getDefault().postSticky(event);

                startPage(WordMainActivity.class, false);
            } else if (source == 2) {
                UpdatePlanList event = new UpdatePlanList();
                event.type = type;
                EventBus.getDefault().postSticky(event);

                startPage(WordsPlanActivity.class, false);
            } else if (source == 3) {
                // Passes the fixed values 1 to the schedule event's constructor and to setType.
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
    public void showPlanDetail(PlanInfo planInfo) {
        this.planInfo = planInfo;

        // The loaded plan's resourceId replaces the one from the Intent.
        resourceId = planInfo.getResourceID();

        // Replaces the initial 30 as the upper bound that the plus button checks.
        remainNum = planInfo.getRemainNum();

        resourceTitleText.setText(planInfo.getParentName().concat(" - ").concat(planInfo.getPlanName()));

        // Creating a plan always starts from defaultEveryNum, even if that exceeds the remaining
        // words; editing keeps the stored daily count.
        if (status == 0) {
            planInfo.setEveryNum(defaultEveryNum);
            everyWordCountText.setText(String.valueOf(defaultEveryNum));
        } else if (status == 1) {
            int tempEveryNum = planInfo.getEveryNum();
            everyWordCountText.setText(String.valueOf(tempEveryNum));
        }

        refreshDayCount();

        AnimUtil.fadeIn(container);
    }

    /**
     * Part of the PlanListView contract; this screen neither deletes plans nor lists them, so
     * these callbacks do nothing.
     */
    @Override
    public void onPlanDeleted(boolean isSuccess) {

    }

    @Override
    public void showPlans(List<PlanInfo> planList) {

    }

    @Override
    public void onTopUpdated(boolean isSuccess) {

    }
}
