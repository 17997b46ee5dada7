/*
 * Shows the listening question books as a list and opens a tapped book in SampleTestActivity.
 * BookListPresenter fetches the books and answers through the ListView2 callbacks. showList pushes
 * the result into a TableViewModel LiveData, whose observer creates the adapter on the first
 * delivery and replaces its items afterwards. The loading flag is set before each request and
 * cleared by the result callbacks, and the list swallows touches while it is set. NetWorkLayout
 * taps either retry the request or open wireless settings. Event-bus messages either redraw the
 * rows or reload the whole list.
 */
package com.gardavio.eng100.ixritix.pro.book;

import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.mvp.view.ListView2;
import app.ui.dialog.AppFragment;
import app.view.banner.BannerView;
import app.common.widget.listener.ViewClickListener;
import app.presenter.banner.BannerPresenter;
import app.util.NetworkUtils;
import app.listen.adapter.BookListAdapter;
import app.book.present.BookListPresenter;
import app.listen.viewmodel.TableViewModel;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.RefreshBookEventBus;
import com.gardavio.eng100.ixritix.pro.sample.SampleTestActivity;


import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import org.greenrobot.eventbus.EventBus;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class BookListActivity extends BaseActivity implements  ListView2<BookInfo.TableBean>
        , BannerView {

    public TextView titleView;
    public ConstraintLayout rightToolbar;
    public ConstraintLayout backToolbar;
    public AppCompatImageView backImage;
    public ConstraintLayout toolbar;
    public RecyclerView listView;
    public TwinklingRefreshLayout refreshLayout;
    private BookListPresenter bookPresenter;
    private BannerPresenter basePresenter;
    private BookListAdapter bookAdapter;
    public NetWorkLayout netWorkLayout;
    public AppFragment backHandler;
    /**
     * Set to true when a request starts. Cleared by showList, showRetryView, showListError,
     * showLoading3 and showNoNetwork. While true, every touch on the list is consumed, so each
     * result path must clear it or the list stays frozen.
     */
    private boolean loading;
    private TableViewModel viewModel;

    /**
     * Marks a load as in progress before asking the presenter for books. userId and deviceId are
     * inherited fields not declared in this class, and the literal "2" is passed through
     * unchanged.
     */
    private void loadBookList() {
        loading = true;
        bookPresenter.loadBookData(
                userId,
                deviceId,
                "2");
    }

    /**
     * Configures a vertical list with pull-to-refresh, overscroll and load-more all switched off,
     * so the list is normally filled through loadBookList calls.
     */
    private void initRecyclerView() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        listView.setLayoutManager(new NoLinearLayoutManager(
                BookListActivity.this, RecyclerView.VERTICAL, false));
        // Change animations are off and every duration is zero, so setItems and
        // notifyDataSetChanged redraw rows at once with no fades or slides.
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

            // onRefresh is the only override that does work: it reloads the books. The other
            // overrides just defer to the base adapter.
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadBookList();
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }

        });
        // Block touches on the list while a load is in progress
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event before RecyclerView sees it, which blocks
                // scrolling and item clicks. Returning false lets them through.
                return loading;
            }
        });
    }

    private void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        titleView.setText("听力试题");
        backToolbar.setVisibility(View.VISIBLE);
        rightToolbar.setVisibility(View.GONE);
    }

    /**
     * Both presenters are tagged with this class name and attached with this activity as their
     * view, so their results arrive through the view interfaces this class implements.
     */
    @Override
    public void initPresenters() {
        bookPresenter = new BookListPresenter(activity);
        bookPresenter.setToken(getClass().getName());
        attachPresenter(bookPresenter, this);
        basePresenter = new BannerPresenter(activity);
        basePresenter.setToken(getClass().getName());
        attachPresenter(basePresenter, this);
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_book_list;
    }

    /**
     * The list is set up and loaded only once user info is ready, because the request sends userId
     * and deviceId.
     */
    @Override
    public void onUserInfoReady() {
        initRecyclerView();
        loadBookList();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        rightToolbar = findViewById(R.id.cons_toolbar_Right);
        backToolbar = findViewById(R.id.cons_toolbar_Back);
        backImage = findViewById(R.id.toolbarImageBack);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.book_list_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        backToolbar.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        showToolbar();
        // For NET_NULL, a tap retries only when the network is available; otherwise it opens the
        // system wireless settings and returns without setting loading. For NET_ERROR, a tap
        // retries at once. Both retries set loading first, just as loadBookList does.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState netState) {
                if (netState == NetWorkLayout.NetState.NET_NULL) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        BookListActivity.this.startActivity(
                                new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        return;
                    }
                    loading = true;
                    bookPresenter.loadBookData(userId,
                            deviceId,
                            "2");
                } else if (netState == NetWorkLayout.NetState.NET_ERROR) {
                    loading = true;
                    bookPresenter.loadBookData(userId,
                            deviceId,
                            "2");
                }

            }
        });
        // A ViewModelProvider scoped to this activity returns the same TableViewModel across
        // configuration changes, so the observed list survives when the activity is recreated.
        viewModel = new ViewModelProvider(this).get(TableViewModel.class);
        viewModel.getTableList().observe(this, new Observer<List<BookInfo.TableBean>>() {
            @Override
            public void onChanged(List<BookInfo.TableBean> tableBeans) {
                // On the first delivery the observer builds the BookListAdapter with the item
                // click listener, gives it userId through setToken and binds it to the list. Later
                // deliveries only replace its items. Because onBackPressed sets bookAdapter to
                // null, a delivery after that builds a fresh adapter.
                if (null != bookAdapter) {
                    bookAdapter.setItems(tableBeans);
                } else {
                    bookAdapter = new BookListAdapter(activity, tableBeans, new BookItemClickListener());
                    bookAdapter.setToken(userId);
                    listView.setAdapter(bookAdapter);
                }
            }
        });
    }

    @Override
    public void initConfig() {
        setupStatusBarTranslucent(true);
    }


    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    public void showList(List<BookInfo.TableBean> l) {
        // Clears loading and restores the normal network state before publishing the list.
        // setValue must run on the main thread, and it hands the list to the observer registered
        // in initContent.
        loading = false;
        if (null != netWorkLayout) netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        refreshLayout.finishRefreshing();
        viewModel.getTableList().setValue(l);
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void hideNoData() {

    }

    @Override
    public void showRetryView() {
        // Clears loading and switches NetWorkLayout to its empty-data state.
        loading = false;
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showBanners(List<BannerInfo.TableBean> tableBeans) {

    }

    @Override
    public void showSmallBanners(List<SmallBannerInfo.TableBean> smallBannerInfos) {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showListError(String msg) {
        loading = false;
        // Showing NET_ERROR means a later tap on the layout retries through the listener set in
        // initContent. The message itself is shown by the inherited showMessage.
        if (null != netWorkLayout) netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, msg);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showLoading3() {
        // Only clears loading; no indicator is shown or hidden here.
        loading = false;
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showNoNetwork() {
        loading = false;
        // The NET_NULL state makes the next tap on the layout check connectivity first, and it may
        // open wireless settings.
        if (null != netWorkLayout) netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onBackPressed() {
        // backHandler gets the first chance to consume the back press. With an empty fragment back
        // stack, the adapter is released and dropped, DOWNLOAD_HOME is posted on the default
        // EventBus, and the default back handling then runs. Otherwise only the top fragment is
        // popped.
        if (backHandler != null && backHandler.isBackHandled()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (null != bookAdapter) {
                bookAdapter.release();
                bookAdapter = null;
            }
            EventBus.getDefault().post(EventBusType.DOWNLOAD_HOME);
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Opens SampleTestActivity for the tapped book. It passes the parcelled book along with its
     * code, its name, page 5 and the row position as extras.
     */
    public class BookItemClickListener implements ViewClickListener {
        @Override
        public void onViewClick(View v, int position) {
            // Out-of-range positions are ignored. For example, with 3 items, position 3 or -1
            // returns without starting anything.
            if (position >= bookAdapter.getItems().size() || position < 0) return;
            BookInfo.TableBean book = bookAdapter.getItems().get(position);
            Intent intent = new Intent(BookListActivity.this, SampleTestActivity.class);
            intent.putExtra("BookInfo", book);
            intent.putExtra("BookCode", book.getBookCode());
            intent.putExtra("BookTitle", book.getBookName());
            intent.putExtra("Page", 5);
            intent.putExtra("Position", position);
            startActivity(intent);
        }
    }

    @Override
    public void onEventAllMain(EventBusType event) {
        super.onEventAllMain(event);
        // DOWNLOAD_REFRESH redraws every row and then removes the sticky event, so it is not
        // delivered again to later sticky subscribers.
        if (event == EventBusType.DOWNLOAD_REFRESH) {
            if (null != bookAdapter) bookAdapter.notifyDataSetChanged();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread. A RefreshBookEventBus of type 2 triggers a
     * full reload, and other types are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBookEventBus(RefreshBookEventBus refreshBookEventBus) {
        if (refreshBookEventBus.getType() == 2) {
            loadBookList();
        }
    }
}
