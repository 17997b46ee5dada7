/*
 * Lists the books in the user's orders and opens a book's sample tests on tap. After initViews
 * binds the views and initContent sets the header and the network-retry handler, onUserInfoReady
 * sets up the list and asks the presenter for books. The presenter answers through showList,
 * showListError or showNoNetwork. showList replaces the shared bookList and calls
 * updateBookAdapter, which posts work to the handler that assigns random subtitles and creates or
 * refreshes the adapter. The same bookList is used by the adapter, the click listener, the saved
 * instance state and the static getter. Leaving the screen releases the adapter and posts a
 * DOWNLOAD_HOME event.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.pro.sample.SampleTestActivity;
import com.gardavio.eng100.teacher.R;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import app.util.MathUtils;
import app.study.sample.ui.BookListAdapter;
import app.mvp.view.ListView2;
import app.book.present.BookListPresenter;
import app.common.widget.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * 我的订单界面
 */

public class MyBookActivity extends BaseActivity implements ListView2<BookInfo.TableBean> {

    public ConstraintLayout rightButtonLayout;
    public ConstraintLayout backButtonLayout;//toolbar左右按钮
    public AppCompatImageView rightImageView;
    public AppCompatImageView backImageView;
    public TextView toolbarTitle;//toolbar标题
    public ConstraintLayout toolbarLayout;//toolbar群布局
    /**
     * This class never assigns it. When it is set and reports the back press as handled,
     * onBackPressed does nothing more.
     */
    public AppFragment backHandler;
    public RecyclerView bookListView; //书籍列表
    public TwinklingRefreshLayout refreshLayout; //刷新布局
    public NetWorkLayout netWorkLayout;//网络异常提示

    private BookListPresenter presenter;
    private BookListAdapter bookAdapter;
    /**
     * It is only ever mutated in place with clear and addAll, never reassigned, so the instance
     * given to the adapter and read by the click listener stays the same object. This also keeps
     * the ArrayList cast in onSaveInstanceState valid.
     */
    private List<BookInfo.TableBean> bookList = new ArrayList<>();
    /**
     * Holds one subtitle per book. updateBookAdapter rebuilds it only when its size differs from
     * bookList.
     */
    private List<String> incentiveList = new ArrayList<>();

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public void initPresenters() {
        presenter = new BookListPresenter(activity);
        // The class name serves as the presenter's token.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // 如果是重建，恢复数据
        if (savedInstanceState != null){
            // Reads the list saved under the same key in onSaveInstanceState. A missing or empty
            // list leaves bookList unchanged.
            List<BookInfo.TableBean> bookInfos = savedInstanceState.getParcelableArrayList("OrderBookList");
            if (bookInfos != null && bookInfos.size() > 0){
                bookList.clear();
                bookList.addAll(bookInfos);
            }
        }
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void onUserInfoReady() {
        // on the main thread: the list's views are set up here
        initRefreshLayout();
        loadOrderBooks();
    }

    @Override
    public void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        rightButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        rightImageView = (AppCompatImageView) findViewById(R.id.toolbarImageRight);
        backImageView = (AppCompatImageView) findViewById(R.id.toolbarImageBack);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        bookListView = (RecyclerView) findViewById(R.id.book_list_view);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        showOrderHeader();
        //添加监听，测试当前的网络异常是否可重新加载
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState currentState) {
                // In the no-network state a tap opens the system wireless settings. After a load
                // error it asks the presenter for books again with the same user, device and "2"
                // arguments.
                if (currentState == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                } else if (currentState == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.loadBookData(userId, deviceId, "2");
                }
            }
        });
    }

    @Override
    public void showList(List<BookInfo.TableBean> list) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        bookList.clear();
        bookList.addAll(list);
        //刷新断点续传缓存
        OkDownload.restore(DownloadManager.getInstance().getAll());
        updateBookAdapter();
    }

    @Override
    public void initConfig() {
        setupStatusBarTranslucent(true);
    }

    @Override
    public void showLoading3() {
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    public void showRetryView() {
        // Switches the status layout to the empty-data state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showListError(String s) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
        showMessage(null, s);
    }

    @Override
    public void showNoNetwork() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    private void loadOrderBooks() {
        // Always requests with the type argument "2".
        presenter.loadTestBook(userId, deviceId, "2");
    }

    /**
     * Returns the activity's live list itself, not a copy, as a raw List.
     */
    public static List getBookList(MyBookActivity activity) {
        return activity.bookList;
    }

    private void initRefreshLayout() {
        // All pull gestures are turned off here, so the refresh and load-more callbacks below are
        // not triggered by the user unless they are enabled again.
        refreshLayout.setEnableRefresh(false); //禁用下拉检测
        refreshLayout.setEnableOverScroll(false); //禁用越界回弹
        refreshLayout.setEnableLoadmore(false); //禁用上拉加载
        refreshLayout.setAutoLoadMore(false); //关闭自动加载，防止一拉到底
        bookListView.setLayoutManager(new NoLinearLayoutManager(this, RecyclerView.VERTICAL, false));//线性
        // Zero durations and no change animations make notifyDataSetChanged redraw rows at once,
        // with no fade or flicker.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        bookListView.setItemAnimator(animator);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more fetches nothing. It only ends the indicator after 2000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 2000);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                //加载订单列表
                loadOrderBooks();
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    private void showOrderHeader() {
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("我的订单");
        backButtonLayout.setVisibility(View.VISIBLE);
        rightButtonLayout.setVisibility(View.GONE);
    }

    private void updateBookAdapter() {
        // The update is posted to the handler, so it runs after the current message rather than
        // inside the presenter's callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //为书籍列表随机分配对应的副标题
                if (bookList.size() > 0 &&
                        (incentiveList.size() != bookList.size())) {
                    String[] incentiveArray = AppUtils.getStringArray(R.array.sample_incentive);
                    List<Integer> incentives = MathUtils.randomUniqueInts(0, incentiveArray.length - 1, bookList.size());
                    incentiveList.clear();
                    for (int i : incentives) {
                        incentiveList.add(incentiveArray[i]);
                    }
                }
                if (bookAdapter != null) {
                    bookAdapter.setTags(incentiveList);
                    bookAdapter.notifyDataSetChanged();
                } else {
                    // The adapter is built only on the first update. setCategory receives userId
                    // and setDownloadDir receives deviceId.
                    bookAdapter = new BookListAdapter(activity, bookList, new BookItemClickListener());
                    bookAdapter.setCategory(userId);
                    bookAdapter.setDownloadDir(deviceId);
                    bookAdapter.setTags(incentiveList);
                    bookListView.setAdapter(bookAdapter);
                }
                // Called on both branches so any refresh indicator always ends after an update.
                refreshLayout.finishRefreshing();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A pressed back first pops any fragment on the back stack. Only with an empty stack is
        // the adapter released and nulled, the DOWNLOAD_HOME event posted and the activity closed.
        if (backHandler == null || !backHandler.isBackHandled()) {
            //检测当前是否有片段
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (bookAdapter != null) {
                    bookAdapter.release();
                    bookAdapter = null;
                }
                EventBus.getDefault().post(EventBusType.DOWNLOAD_HOME);
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click routed here goes back. The back button is the only view this class
        // registers.
        super.onClick(v);
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventAllMain(EventBusType eventType) {
        super.onEventAllMain(eventType);
        // A change in download state redraws all rows. The sticky event is then removed so it is
        // not delivered again to later subscribers.
        if (eventType == EventBusType.DOWNLOAD_REFRESH) {
            //下载状态有变化
            if (bookAdapter != null) {
                bookAdapter.notifyDataSetChanged();
            }
            EventBus.getDefault().removeStickyEvent(eventType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存数据
        if (bookList != null && bookList.size() > 0){
            outState.putParcelableArrayList("OrderBookList", (ArrayList) bookList);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_list;
    }

    /**
     * Opens the sample test screen for the tapped book. The position indexes bookList directly,
     * and the book is passed whole as well as by code, name, a fixed page value of 5 and its
     * position.
     */
    public class BookItemClickListener implements ViewClickListener {
        @Override
        public void onViewClick(View v, int position) {
            BookInfo.TableBean book = bookList.get(position);
            //打开听力试题列表
            Intent sampleIntent = new Intent(MyBookActivity.this, SampleTestActivity.class);
            sampleIntent.putExtra("BookInfo", book);
            sampleIntent.putExtra("BookCode", book.getBookCode());
            sampleIntent.putExtra("BookTitle", book.getBookName());
            sampleIntent.putExtra("Page", 5);
            sampleIntent.putExtra("Position", position);
            startActivity(sampleIntent);
        }
    }

}
