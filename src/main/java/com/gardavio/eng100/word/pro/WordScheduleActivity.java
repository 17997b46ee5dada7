/*
 * Shows a word study plan as a four-column grid of days and routes taps to the study screen or the
 * plan settings. Once user info is ready, PlanProgressPresenter loads the day list into
 * showSchedule, and PlanListPresenter loads the plan into showPlanDetail. Tapping an item whose
 * isFinish flag is set asks the presenter to check that day; its showDayStatus callback then opens
 * StudyWordPerformActivity for that day's number. The finishStatus value set by showPlanDetail
 * decides whether the right toolbar button resets the plan or opens the plan settings. Sticky
 * EventBus events and onTopUpdated repeat both loads, and the event handlers also sync records.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.WordSchedulerInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.UpdateScheduleEvent;

import app.ui.dialog.ActionPromptDialog;
import app.common.widget.listener.Lifecycle2;
import app.util.AppUtils;
import app.util.ToastUtil;
import app.widget.GridSpacingItemDecoration;
import app.word.constant.DelimitedIds;
import app.word.ui.adapter.WordSchedulerAdapter;
import app.ui.listener.OnItemClickListener;
import app.download.service.PlanListPresenter;
import app.download.service.PlanProgressPresenter;
import app.download.service.SyncPresenter2;
import app.word.ui.view.PlanListView;
import app.word.ui.view.SchedulerListView;
import app.word.ui.view.SyncView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for three presenters at once, so it must implement every callback of all three
 * interfaces, even the ones it leaves empty.
 */
public class WordScheduleActivity extends BaseActivity implements SchedulerListView, PlanListView, SyncView {


    /**
     * 学习单词时间计划
     */

    private ConstraintLayout backButtonLayout;
    private TextView toolbarTitle, rightButton;
    private PlanProgressPresenter schedulePresenter;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Starts empty and is replaced by each showSchedule call; the click listener and showDayStatus
     * index into it by list position.
     */
    private List<WordSchedulerInfo> wordSchedules = new ArrayList<>();
    private WordSchedulerAdapter scheduleAdapter;
    /**
     * Comes from the "planid" intent extra and is passed unchanged to every presenter call and to
     * both screens this one starts; getStringExtra gives null if the extra is absent.
     */
    private String planId;
    private PlanListPresenter planPresenter;
    private PlanInfo planInfo;
    /**
     * Stays 0 until showPlanDetail copies the plan's finish flag here; only the value 1 makes the
     * right button reset the plan instead of editing it.
     */
    private int finishStatus = 0;
    private SyncPresenter2 syncPresenter;

    @Override
    public void initPresenters() {
        schedulePresenter = new PlanProgressPresenter(this);
        attachPresenter(schedulePresenter, this);
        planPresenter = new PlanListPresenter(activity);
        attachPresenter(planPresenter, this);
        syncPresenter = new SyncPresenter2(this);
        // The token is the class's simple name, "WordScheduleActivity".
        syncPresenter.setToken(this.getClass().getSimpleName());
        attachPresenter(syncPresenter, this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    public void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        recyclerView = findViewById(R.id.recyclerView);
        rightButton=findViewById(R.id.tvRightBtn);
        rightButton.setOnClickListener(this);

        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).init();
        toolbarTitle.setText("学单词");
        backButtonLayout.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("改计划");

        planId = getIntent().getStringExtra("planid");
        // The span count of 4 here matches the 4 given to the spacing decoration below, so the
        // gaps line up with the columns.
        layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        int sp5 = AppUtils.getDimensionPixelSize(R.dimen.x10);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, sp5, true));

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.tvRightBtn) {  //右上设置

            // The reset call sits in the dialog's onStart callback, while onStop does nothing, so
            // nothing changes unless that callback runs.
            if(finishStatus==1){  //已完成学习计划，重置计划

                ActionPromptDialog dialog = new ActionPromptDialog(activity, new Lifecycle2() {
                    @Override
                    public void onStart() {
                        planPresenter.switchTopPlan(userId, planId, DelimitedIds.levelTwo);
                    }

                    @Override
                    public void onStop() {

                    }
                });

                dialog.setTitle("提示");
                dialog.setContent("确定要重置学习计划？");
                dialog.setStyle(1);
                dialog.show();

            }else{  //修改计划

                // The settings screen gets status 1, type levelTwo, this plan's id and a "from"
                // value of 3.
                Intent intent = new Intent(this, PlanSettingsNewActivity.class);
                intent.putExtra("status", 1);
                intent.putExtra("type", DelimitedIds.levelTwo);
                intent.putExtra("planid", planId);
                intent.putExtra("from", 3);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onUserInfoReady() {
        // Both loads run together; their results arrive separately in showSchedule and
        // showPlanDetail.
        schedulePresenter.loadDaySchedule(userId, planId);
        planPresenter.loadPlan(userId,planId);
    }

    @Override
    public void onTopUpdated(boolean isToDay) {

        // Reloads only when the callback reports today; otherwise the grid and button keep their
        // current state.
        if (isToDay) {
            schedulePresenter.loadDaySchedule(userId, planId);
            planPresenter.loadPlan(userId,planId);
        }

    }

    @Override
    public void showDayStatus(int position, int type) {
        // Takes the day number stored in the item rather than deriving it from the position; for
        // example, position 0 opens the day that item reports, not necessarily day 1.
        int dayCount = wordSchedules.get(position).getDay();

        Intent toLearnWord = new Intent(activity, StudyWordPerformActivity.class);
        toLearnWord.putExtra("planid",planId);
        toLearnWord.putExtra("day",dayCount);
        startActivity(toLearnWord);
    }
    @Override
    public void showSchedule(List<WordSchedulerInfo> planInfoList) {
        // The click listener and showDayStatus read this field when they run, so a reload switches
        // them to the newest list.
        wordSchedules = planInfoList;
        scheduleAdapter = new WordSchedulerAdapter(planInfoList);
        scheduleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only days whose item reports isFinish can be opened; checkDayStatus gets the
                // list position, which showDayStatus later uses to index wordSchedules.
                if (wordSchedules.get(position).isFinish())
                    schedulePresenter.checkDayStatus(userId, planId, position);
                else
                    ToastUtil.showToast("还未解锁！");
            }


        });

        // The span setup runs before the adapter is attached, so the first layout already uses the
        // adapter's span rules.
        scheduleAdapter.setupGridSpan(recyclerView);
        recyclerView.setAdapter(scheduleAdapter);
    }

    @Override
    public void showPlanDetail(PlanInfo planInfo) {
        this.planInfo=planInfo;
       // Only the value 1 counts as finished; any other value, including 0, shows the edit label
       // and leads to the settings screen.
       int  isFinish=planInfo.getIsFinish();
       finishStatus= isFinish;
        if(isFinish==1){  //计划已完成
          rightButton.setText("重置计划");
        }else{
            rightButton.setText("改计划");
        }
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusUpdateStudyPlan(final UpdatePlanMain event) {
        // Removing the sticky event stops EventBus from delivering it again the next time a
        // subscriber registers.
        EventBus.getDefault().removeStickyEvent(event);
        // Events of any other type are dropped here, though they have still been removed as
        // sticky.
        if (event.type==DelimitedIds.levelTwo) {

            schedulePresenter.loadDaySchedule(userId, planId);
            planPresenter.loadPlan(userId,planId);

            // Records sync only after a matching event, never on the first load.
            syncPresenter.syncRecords(userId,deviceId);
        }
    }
    /**
     * These view callbacks are empty, so loading, retry, error and success states change nothing
     * on this screen.
     */
    @Override
    public void showRetryView() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showSuccess(String message) {

    }
    @Override
    public void showUpdate(String id, String type) {

    }

    @Override
    public void showPlans(List<PlanInfo> planList) {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onPlanSaved(boolean isSuccess) {

    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateWordSchedule(final UpdateScheduleEvent event) {
        // Unlike the plan event handler, this one reloads and syncs whatever the event's type is.
        EventBus.getDefault().removeStickyEvent(event);
        event.getType();
        schedulePresenter.loadDaySchedule(userId, planId);
        planPresenter.loadPlan(userId,planId);
        syncPresenter.syncRecords(userId,deviceId);
    }
    @Override
    public void onPlanDeleted(boolean isSuccess) {

    }
    @Override
    public void showDictionary(String context) {

    }
}
