/*
 * Shows a ranking list for the question code passed in the "QuestionCode" extra. The list is
 * loaded through RankPresenter, which answers through the RankView callbacks below. The first load
 * starts in onUserInfoReady, and both pull-to-refresh and the network-error view reload it with
 * the same userId, questionCode and deviceId. Each successful result builds a fresh
 * RankListAdapter, while failures and empty states are expressed as NetWorkLayout states, whose
 * clicks either retry or open the wireless settings.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.RankInfo;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import app.answer.db.AnswerRecordDao;
import app.util.AppUtils;
import app.study.sample.ui.RankListAdapter;
import g.s.a.e.b.d.order.RankView;
import teacher.presenter.RankPresenter;

public class RankListActivity extends BaseActivity implements RankView {

    public TextView titleView;
    public ConstraintLayout backLayout;
    public ConstraintLayout toolbarLayout;

    public RecyclerView rankList;
    public TwinklingRefreshLayout refreshLayout;

    private RankPresenter presenter;

    public NetWorkLayout netWorkLayout;

    private RankInfo rankInfo = null;
    /**
     * Starts as "", but initContent overwrites it with the extra, which is null when the extra is
     * missing.
     */
    private String questionCode = "";
    private String headPic;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rank_list;
    }

    @Override
    public void initPresenters() {
        presenter = new RankPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void onUserInfoLoaded() {
        // Reads the locally stored user record for userId and keeps its head-picture path.
        headPic = new AnswerRecordDao(AppUtils.getAppContext()).getUserInfoByCode(userId).getHeadPic();
    }

    @Override
    public void onUserInfoReady() {
        // This is the first load, started once the inherited userId and deviceId are available.
        presenter.loadRank(userId, questionCode, deviceId);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        rankList = (RecyclerView) findViewById(R.id.rankListView);

        backLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            questionCode = intent.getStringExtra("QuestionCode");
        }
        titleView.setText("排行榜");
        backLayout.setVisibility(View.VISIBLE);
        setupStatusBarTranslucent(true);
        initRefreshLayout();
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                // NET_ERROR retries the same request in place, and NET_NULL sends the user to the
                // system wireless settings instead.
                if (netState == NetWorkLayout.NetState.NET_ERROR) {//网络错误
                    presenter.loadRank(userId, questionCode, deviceId);
                } else if (netState == NetWorkLayout.NetState.NET_NULL) {
                    RankListActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
    }

    private void initRefreshLayout() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        // Load-more is off, so pull-down refresh is the only gesture that reloads the list.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        rankList.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        rankList.setItemAnimator(new DefaultItemAnimator());

        ProgressLayout headerView = new ProgressLayout(activity);
        headerView.setColorSchemeColors(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout twinklingRefreshLayout) {
                super.onLoadMore(twinklingRefreshLayout);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout twinklingRefreshLayout) {
                super.onRefresh(twinklingRefreshLayout);
                // A refresh reloads the whole ranking. The spinner is stopped again in
                // showRankList or showRankError.
                presenter.loadRank(userId, questionCode, deviceId);
            }
        });
    }

    @Override
    public void showRankList(RankInfo rankInfo) {
        // On success the view returns to the normal state and the refresh header stops spinning,
        // so it does not stay open after a pull-down.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        this.rankInfo = rankInfo;
        // A new adapter is created for every result, replacing the previous one rather than
        // updating it.
        RankListAdapter adapter = new RankListAdapter(this, rankInfo);
        // The head image path is derived from userId through AppUtils, not taken from headPic.
        adapter.setHeadPath(AppUtils.getHeaderImagePath(userId));
        rankList.setAdapter(adapter);
    }

    @Override
    public void showRankEmpty() { }

    @Override
    public void showRankError(String errorCode) {
        // Refreshing is finished here too, so a failed pull-down does not leave the header
        // spinning. This state also makes a tap retry, as set up in initContent.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    @Override
    public void showRetryView() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideRankLoading() {
        // This switches to NET_NULL, which the click listener in initContent maps to opening the
        // wireless settings.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int vId = view.getId();
        if (vId == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

}
