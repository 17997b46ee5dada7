/*
 * Shows a scrolling list of message rows for the activity code in the launching intent, one page
 * at a time, through GameMessagePresenter. The first request is sent from onUserInfoReady, and the
 * presenter answers through the GameView callbacks. showMessage replaces the list and sets a fresh
 * MessageAdapter, while showMessageDetail appends the next page. Reaching the bottom asks for the
 * rows after the last shown item's ID, so each page depends on the one before. NetWorkLayout shows
 * the error state and lets the user retry or open wireless settings.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;


import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import app.game.ui.MessageAdapter;
import app.game.listener.GameView;
import app.game.presenter.GameMessagePresenter;

import java.util.ArrayList;
import java.util.List;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class MessageActivity extends BaseActivity implements GameView {

    public ConstraintLayout toolbar;
    public ConstraintLayout rightButton;
    public ConstraintLayout backButton;
    public TextView titleView;

    public NetWorkLayout netWorkLayout;

    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;


    /**
     * Read from the ActivityCode extra in initContent and sent with every request; it stays null
     * if the intent lacks that extra.
     */
    private String activityCode;

    private MessageAdapter adapter;
    private GameMessagePresenter presenter;
    /**
     * The list handed to the adapter: showMessage clears and refills it, and showMessageDetail
     * appends to it before telling the adapter which positions were added.
     */
    private List<GameMessage.TableBean> messageList = new ArrayList<>();

    @Override
    public void initConfig() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    public void onUserInfoReady() {
        // Requests the first page with userId and deviceId from BaseActivity and the activityCode
        // read in initContent; if that hook has not run yet, activityCode is still null here.
        presenter.requestMessage(userId, activityCode, deviceId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initPresenters() {
        presenter = new GameMessagePresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        rightButton = findViewById(R.id.cons_toolbar_Right);
        backButton = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);

        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refresh_layout);

        netWorkLayout = findViewById(R.id.netWorkLayout);

        // Both toolbar buttons route to onClick below, which acts only on the back button.
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            activityCode = intent.getStringExtra("ActivityCode");
        }

        statusBarConfig.titleBar(toolbar).init();
        titleView.setText("同学说");

        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState state) {
                // No connection opens the system wireless settings; a failed request is retried
                // from the first page rather than resuming paging.
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    MessageActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.requestMessage(userId, activityCode, deviceId);
                }
            }
        });

        initRefreshLayout();

    }

    /**
     * 初始化刷新控件
     */
    private void initRefreshLayout() {
        // Pull-down refresh and overscroll are off, so the only gesture served is loading more at
        // the bottom, started automatically when the end is reached.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        //上下拉刷新
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setAutoLoadMore(true);
        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity,RecyclerView.VERTICAL,false));
        // Zero durations and no change animations make appended rows appear at once instead of
        // animating in.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setAddDuration(0);
        itemAnimator.setRemoveDuration(0);
        recyclerView.setItemAnimator(itemAnimator);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The last row's ID is the paging cursor: with 20 rows shown, the request asks for
                // what follows the ID of the row at index 19.
                if (messageList.size() > 0) {
                    GameMessage.TableBean tableBean = messageList.get(messageList.size() - 1);
                    presenter.requestMessageDetail(tableBean.getID(), userId, activityCode, deviceId);
                } else {
                    // With nothing loaded there is no cursor and no request, so the load-more
                    // indicator is closed here or nothing would close it.
                    refreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    @Override
    public void showRank(GameRank gameRank) {

    }

    @Override
    public void showMessage(GameMessage gameMessage) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        // Replacing rather than appending means a retry from the error view starts the list over,
        // with a new adapter each time.
        messageList.clear();
        messageList.addAll(gameMessage.getTable());
        adapter = new MessageAdapter(this, messageList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showRetryView() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    @Override
    public void showWarning(String warning) {

    }

    @Override
    public void showToast(String toast) {
        // Also closes the load-more footer, so a notice that arrives instead of a page does not
        // leave it spinning.
        showMessage(null, toast);
        refreshLayout.finishLoadmore();
    }

    @Override
    public void showMessageDetail(GameMessage gameMessage) {
        refreshLayout.finishLoadmore();
        // This local list shadows the field, hence the explicit this. on the field below.
        List<GameMessage.TableBean> messageList = gameMessage.getTable();
        if (messageList.size() > 0) {
            // Example: 20 rows shown and a page of 10 arrives, so the rows land at 20 to 29 and
            // the adapter is told of 10 insertions from position 20; an empty page changes
            // nothing.
            int insertStart = this.messageList.size();
            this.messageList.addAll(messageList);
            adapter.notifyItemRangeInserted(insertStart, messageList.size());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            this.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only once showMessage has run.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

}
