/*
 * Shows the list of listening-and-speaking topics and opens a topic's sample page when a row is
 * tapped. initViews binds the toolbar, list, refresh layout and network placeholder, and
 * initContent then dereferences those views, so they must be bound first. The list request goes
 * through TalkPresenter once user info is ready, on a placeholder retry, or when a sticky
 * RefreshEvent of type 1 arrives. The presenter answers through the TalkListCallback methods,
 * which switch the NetWorkLayout state and rebuild the adapter from tableBeans.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.BranoViaBean;
import com.wh.listen.talk.bean.RefreshEvent;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import app.talk.presenter.TalkPresenter;
import app.listen.talk.callback.TalkListCallback;
import app.listener.OnItemClickListener;
import listen.talk.ui.TalkBookAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//听说专项

public class BranoViaActivity extends BaseActivity implements TalkListCallback {
    //标题栏
    public TextView titleView;
    public ConstraintLayout rightLayout;
    public ConstraintLayout backLayout;
    public AppCompatImageView backImage;
    public ConstraintLayout toolbarLayout;
    //网络缺省页
    public NetWorkLayout netWorkLayout;
    //列表
    public RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter and the row click handler; showList replaces its
     * contents, so a row position always indexes the latest response.
     */
    private List<BranoViaBean.TableBean> tableBeans = new ArrayList<>();
    public TwinklingRefreshLayout refreshLayout;
    private TalkPresenter presenter;
    public boolean isRegisterEventBus() {
        return true;
    }

    @Override
    public void initContent() {
        toolbarLayout.setVisibility(View.VISIBLE);
        titleView.setText("听说专项");
        backLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(this);
        // NET_NULL opens the system wireless settings and NET_ERROR repeats the list request; any
        // other state, such as NET_NORMAL or NET_DATA_EMPTY, ignores the tap.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                if (netState == NetWorkLayout.NetState.NET_NULL) {
                    //跳转到无线网络设置
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (netState == NetWorkLayout.NetState.NET_ERROR) {//重新加载
                    presenter.loadTalks(userId, deviceId);
                }
            }
        });
        setupRefresh();
    }

    private void setupRefresh() {

        //控制刷新
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);


        recyclerView.setLayoutManager(new NoLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Zero durations and no change animations make a freshly set adapter's rows appear at once
        // instead of cross-fading.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout twinklingLayout) {
                super.onLoadMore(twinklingLayout);
                // Posted on the base class handler; twinklingLayout.finishLoadmore() runs 2000 ms later no
                // matter what loading happened in between.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        twinklingLayout.finishLoadmore();
                    }
                }, 2000);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout twinklingLayout) {
                super.onRefresh(twinklingLayout);
                refreshData();
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    private void refreshData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    public void initPresenters() {
        // The presenter is tagged with this class name and attached through the base class; its
        // results come back through showList, showListError, showNoNetwork and showRetryView.
        presenter = new TalkPresenter(this);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void onUserInfoReady() {
        // Both user-info callbacks end here, because onUserInfoLoaded forwards to this method, so
        // either one starts the same list request with the inherited userId and deviceId.
        presenter.loadTalks(userId, deviceId);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        rightLayout = findViewById(R.id.cons_toolbar_Right);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        backImage = findViewById(R.id.toolbarImageBack);
        toolbarLayout = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onUserInfoLoaded() {
        onUserInfoReady();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void showListError(String message) {
        // The null check lets an error arriving before initViews has bound the placeholder still
        // reach showMessage.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
        showMessage(null, message);
    }

    @Override
    public void showList(List<BranoViaBean.TableBean> branoViaBeanList) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        // Clearing before addAll keeps only the latest response; a new adapter is then built and
        // set, rather than notifying the old one.
        tableBeans.clear();
        tableBeans.addAll(branoViaBeanList);
        TalkBookAdapter adapter = new TalkBookAdapter(this,tableBeans);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter built on tableBeans, so it indexes the same
                // list the row was drawn from.
                BranoViaBean.TableBean bean = tableBeans.get(position);
                Intent intent = new Intent(BranoViaActivity.this, BranoViaSampleActivity.class);
                // These extra keys must match what BranoViaSampleActivity reads.
                intent.putExtra("Part", bean.getPartSign());
                intent.putExtra("PartName", bean.getPartName());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showRetryView() {
        // The presenter's retry signal is shown as the empty-data placeholder state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showLoading3() {
    }

    @Override
    public void showNoNetwork() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void showLoading() {
        // Loading indicators are delegated to the base class's showLoading2 and hideLoading2.
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    /**
     * Because the subscription is sticky, a RefreshEvent posted before this activity registered is
     * still delivered on registration, on the main thread; eventType 1 reloads the list, and every
     * other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void OnRefreshEvent(RefreshEvent refreshEvent) {
        if (refreshEvent.eventType == 1) {
            presenter.loadTalks(userId, deviceId);
        }
    }
    public boolean hasToolbar() {
        return true;
    }

    public void initListeners() {
    }
}
