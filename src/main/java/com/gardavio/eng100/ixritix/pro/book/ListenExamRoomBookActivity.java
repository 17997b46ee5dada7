/*
 * Lists the mock listening exam room books, reached through the ARouter path on the class, and
 * opens a tapped book in SampleTestActivity. Once user info is ready it calls loadOverCourse on
 * BookListPresenter, which answers through the ListView2 callbacks. showList copies each result
 * into items and then either builds the ExamBookAdapter over that list or hands the new list to
 * the existing adapter. A row tap copies the book's title into its name before passing the book
 * on.
 */
package com.gardavio.eng100.ixritix.pro.book;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.mvp.view.ListView2;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.listen.adapter.ExamBookAdapter;
import app.book.present.BookListPresenter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.pro.sample.SampleTestActivity;


import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;
import androidx.recyclerview.widget.DefaultItemAnimator;

@Route(path = "/listen/listenexamroombook")
public class ListenExamRoomBookActivity extends BaseActivity implements ListView2<BookInfo.TableBean> {
    /**
     * showList clears and refills this list in place on every result. It is the list given to
     * ExamBookAdapter when that adapter is first created.
     */
    private List<BookInfo.TableBean> items = new ArrayList<>();
    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    public TextView titleView;

    public ConstraintLayout rightToolbar;

    public ConstraintLayout backToolbar;

    public AppCompatImageView backImage;

    public ConstraintLayout toolbar;

    public RecyclerView listView;

    public TwinklingRefreshLayout refreshLayout;
    private NetWorkLayout netWorkLayout;

    private ExamBookAdapter adapter;
    private BookListPresenter presenter;

    @Override
    public void initPresenters() {
        // The presenter is tagged with this class name and attached with this activity as its
        // view, so its results come back through the ListView2 callbacks below.
        presenter = new BookListPresenter(this);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    public void onUserInfoReady() {
        // Loading waits for user info because the request sends userId and deviceId.
        loadBookList();
    }

    private void loadBookList() {
        // Calls loadOverCourse rather than loadBookData, and sets no loading flag and blocks no
        // touches.
        presenter.loadOverCourse(userId, deviceId);
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        rightToolbar = findViewById(R.id.cons_toolbar_Right);
        backToolbar = findViewById(R.id.cons_toolbar_Back);
        backImage = findViewById(R.id.toolbarImageBack);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        // Paints the refresh container with the window background color from resources.
        refreshLayout.setBackgroundColor(AppUtils.getColor(R.color.windowBackground));
        backToolbar.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        showToolbar();
        initRecyclerView();
    }

    @Override
    public void initConfig() {
        setupStatusBarTranslucent(true);
    }

    /**
     * All refresh gestures are disabled, and the item animator has change animations off and zero
     * durations, so list updates redraw at once.
     */
    private void initRecyclerView() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        listView.setLayoutManager(new NoLinearLayoutManager(
                this, RecyclerView.VERTICAL, false));
        DefaultItemAnimator questionItemAnimator = new DefaultItemAnimator();
        questionItemAnimator.setSupportsChangeAnimations(false);
        questionItemAnimator.setChangeDuration(0);
        questionItemAnimator.setAddDuration(0);
        questionItemAnimator.setRemoveDuration(0);
        listView.setItemAnimator(questionItemAnimator);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // onRefresh is the only override that reloads; the others just defer to the base
                // adapter.
                loadBookList();
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    private void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        titleView.setText("听力考场模拟");
        backToolbar.setVisibility(View.VISIBLE);
        rightToolbar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void showListError(String msg) {

    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void showList(List<BookInfo.TableBean> l) {
        // For a result of 4 books, items becomes exactly those 4. The first call builds the
        // adapter over items, and later calls hand l itself to setItems. finishRefreshing ends any
        // running refresh animation.
        if (null != netWorkLayout) netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        items.clear();
        items.addAll(l);
        if (null != adapter) {
            adapter.setItems(l);
        } else {
            adapter = new ExamBookAdapter(activity, items, new BookItemClickListener());
            listView.setAdapter(adapter);
        }
        refreshLayout.finishRefreshing();
    }

    @Override
    public void showRetryView() {
        // Switches NetWorkLayout to its empty-data state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * Before parcelling the book, its title is copied into its name, so the book's name and the
     * BookTitle extra hold the same string. Page 5 and the row position are passed along with it.
     */
    public class BookItemClickListener implements ViewClickListener {
        @Override
        public void onViewClick(View v, int position) {
            BookInfo.TableBean book = adapter.getItems().get(position);
            Intent intent = new Intent(ListenExamRoomBookActivity.this, SampleTestActivity.class);
            book.setBookName(book.getTitle());
            intent.putExtra("BookInfo", book);
            intent.putExtra("BookCode", book.getBookCode());
            intent.putExtra("BookTitle", book.getTitle());
            intent.putExtra("Page", 5);
            intent.putExtra("Position", position);
            startActivity(intent);
        }
    }
}
