/*
 * Lists the user's study plans of one type and lets each plan be added, modified, made current or
 * deleted. Plans load through PlanListPresenter once user info is ready, and again on a sticky
 * UpdatePlanList event or a successful delete; the presenter answers through showPlans,
 * onTopUpdated and onPlanDeleted. showPlans builds a new adapter on each load and wires its row
 * buttons to the presenter or to other screens. planType is read from the intent and replaced by
 * events, and it is shared by every load and forwarded to each screen opened. Going back, or
 * switching the top plan, posts a sticky UpdatePlanMain that carries planType.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanList;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;

import app.download.service.PlanListPresenter;
import app.util.AnimUtil;
import app.util.DateUtil;
import app.ui.listener.OnItemClickListener;
import app.word.ui.adapter.PlanAdapter;
import app.word.ui.view.PlanListView;
import app.word.constant.DelimitedIds;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class WordsPlanActivity extends BaseActivity implements PlanListView {
	private ConstraintLayout backLayout;
	private RelativeLayout containerLayout;
	private TextView toolbarTitleView;
	private NetWorkLayout netWorkLayout;
	
	private RecyclerView recyclerView;
	
	/**
	 * Plan category used for every load and passed on as the "type" extra; it defaults to
	 * DelimitedIds.levelTwo when the intent has none, and an UpdatePlanList event overwrites it.
	 */
	private int planType;

	private PlanListPresenter presenter;
	/**
	 * Backing list given to each adapter; showPlans refills it in place, so the row listeners'
	 * positions index the same list the adapter shows.
	 */
	private List<PlanInfo> planList = new ArrayList<>();
	
	@Override
	public int getLayoutId() {
		return R.layout.layout_toolbar_recyclerview;
	}
	
	@Override
	public void initPresenters() {
		presenter = new PlanListPresenter(this);
		attachPresenter(presenter,this);
	}
	
	@Override
	public void onPlanSaved(boolean success) {}
	
	@Override
	public void onUserInfoLoaded() {}
	
	@Override
	public void onUserInfoReady() {
		// userId comes from BaseActivity, so the first load waits for this callback rather than
		// running in initContent.
		presenter.loadPlans(userId,planType);
	}
	
	@Override
	public void initViews() {
		containerLayout = findViewById(R.id.rlContainer);
		toolbarTitleView = (TextView)findViewById(R.id.toolbarTitle);
		backLayout = (ConstraintLayout)findViewById(R.id.cons_toolbar_Back);
		backLayout.setOnClickListener(this);
		recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		netWorkLayout = (NetWorkLayout)findViewById(R.id.netWorkLayout);
		
		// The container starts fully transparent. Both branches of showPlans fade it in, so
		// any new branch there must do the same or the screen stays blank.
		containerLayout.setAlpha(0);
	}
	
	@Override
	public void initConfig() {
		
	}
	
	@Override
	public void initContent() {
		planType = getIntent().getIntExtra("type", DelimitedIds.levelTwo);
		statusBarConfig.titleBar(R.id.toolbar).init();
		backLayout.setVisibility(View.VISIBLE);
		toolbarTitleView.setText("我的学习计划");
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity,RecyclerView.VERTICAL,false);
		recyclerView.setLayoutManager(layoutManager);
	}
	
	/**
	 * Sticky so that an event posted before this activity registered still arrives; removing it
	 * afterwards stops it from being delivered again on a later registration.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
	public void eventBusWordPlan(UpdatePlanList event){
		planType = event.type;
		EventBus.getDefault().removeStickyEvent(event);
		presenter.loadPlans(userId,planType);
	}
	
	@Override
	public void showPlans(List<PlanInfo> list) {
		// The incoming list is copied rather than kept, so planList stays the one instance the
		// listeners read.
		planList.clear();
		planList.addAll(list);
		
		if (planList.size() == 0){
			// Clearing the adapter drops the old rows, for example after the last plan is deleted.
			recyclerView.setAdapter(null);
			AnimUtil.fadeIn(containerLayout);
			AnimUtil.fadeIn(containerLayout);
			netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
		}
		else{
			netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
			// The listeners below read planList by position rather than holding the adapter, so a
			// fresh adapter per load is enough.
			final PlanAdapter adapter = new PlanAdapter(planList);
			adapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view,int position) {
				}
			});
			adapter.setOnClickAddPlanListener(new PlanAdapter.OnAddPlanListener() {
				@Override
				public void onAdd(int position) {
					Intent intent = new Intent(WordsPlanActivity.this, WordsResActivity.class);
					// "from" is 1 here and 2 in onModify, so the opened screens can tell which
					// button led to them.
					intent.putExtra("type",planType);
					intent.putExtra("from",1);
					startActivity(intent);
				}
			});
			adapter.setOnClickModifyPlanListener(new PlanAdapter.OnModifyPlanListener() {
				@Override
				public void onModify(int position) {
					PlanInfo info = planList.get(position);
					// Modifying is allowed only while the remaining count is above zero; at zero a
					// message is shown instead.
					if (info.getRemainNum() > 0){
						Intent intent = new Intent(WordsPlanActivity.this, PlanSettingsNewActivity.class);
						intent.putExtra("status",1);
						intent.putExtra("type",planType);
						intent.putExtra("planid",info.getID());
						intent.putExtra("from",2);
						startActivity(intent);
					}
					else {
						showMessage(null,"单词已背完，不可修改");
					}
				}
			});
			adapter.setOnClickStudyPlanListener(new PlanAdapter.OnStudyPlanListener() {
				@Override
				public void onStudy(int position) {
					PlanInfo info = planList.get(position);
					// The modify date is stamped locally before the presenter is asked to make
					// this plan the top one; the result comes back in onTopUpdated.
					info.setModifyDate(DateUtil.getCurrentDateTime());
					presenter.switchTopPlan(userId,info.getID(),info.getType());
				}
			});
			adapter.setOnClickActionListener(new PlanAdapter.OnItemActionListener() {
				@Override
				public void onAction(View view,int position) {
					PlanInfo info = planList.get(position);
					// Nothing is removed locally here. On success, onPlanDeleted reloads the
					// whole list.
					presenter.deletePlan(userId,info.getID());
				}
			});
			recyclerView.setAdapter(adapter);
			
			AnimUtil.fadeIn(containerLayout);
		}
	}

	@Override
	public void onTopUpdated(boolean success) {
		// Only success leaves this screen; on failure nothing happens.
		if (success){
			UpdatePlanMain updatePlanMain = new UpdatePlanMain();
			updatePlanMain.type = planType;
			// Sticky so the main screen still receives the plan type if it registers after this
			// post.
			EventBus.getDefault().postSticky(updatePlanMain);
			startPage(WordMainActivity.class,false);
		}
	}
	
	@Override
	public void onPlanDeleted(boolean success) {
		if (success){
			// The list is reloaded from the presenter instead of being patched locally.
			presenter.loadPlans(userId,planType);
			showMessage(null,"删除成功");
		}
		else{
			showMessage(null,"删除失败");
		}
	}
	
	@Override
	public void showPlanDetail(PlanInfo info) {

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Posted on every back navigation, including the toolbar back button, which routes through
		// onClick to here.
		UpdatePlanMain updatePlanMain = new UpdatePlanMain();
		updatePlanMain.type = planType;
		EventBus.getDefault().postSticky(updatePlanMain);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == R.id.cons_toolbar_Back) {
			onBackPressed();
		}
	}
}
