/*
 * Shows a screen that lists special books together with banners in one vertical RecyclerView.
 * initPresenters creates a book presenter and a banner presenter, and onUserInfoReady asks both
 * for data. Their callbacks, showBookInfo and showBanners, refill lists shared with the adapter
 * and then call updateAdapter. updateAdapter builds the adapter on its first run and only
 * refreshes it after that. A login event repeats both requests, and tapping a book opens either
 * the login screen or the book's detail screen.
 */
package com.gardavio.eng100.ixritix.pro.special;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialBookInfo;


import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import app.listener.OnItemClickListener;
import app.presenter.banner.BannerPresenter;
import app.view.banner.BannerView;
import app.util.AppUtils;
import app.util.MathUtils;
import app.special.list.SpecialBookAdapter;
import special.answer.presenter.SpecialBookPresenter;
import special.answer.view.SpecialBookView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.recyclerview.widget.DefaultItemAnimator;

public class SpecialBooksActivity extends BaseActivity implements SpecialBookView, BannerView {

    private SpecialBookAdapter adapter;
    /**
     * The adapter is built around this list object, so it is only ever cleared and refilled here
     * and never reassigned. Otherwise the adapter would keep showing a stale list.
     */
    private List<SpecialBookInfo.TableBean> specialBooks = new ArrayList<>();
    private BannerPresenter dataPresenter;
    private SpecialBookPresenter listPresenter;
    /**
     * Passed to the adapter by reference for the same reason as specialBooks.
     */
    private List<BannerInfo.TableBean> banners = new ArrayList<>();
    /**
     * Holds one randomly chosen incentive line per book and is handed to the adapter through
     * setSubjectNames.
     */
    private List<String> incentives = new ArrayList<>();
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NetWorkLayout netWorkLayout;
    private ConstraintLayout toolbarLayout;
    private ConstraintLayout backButtonLayout;
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    public void initPresenters() {
        listPresenter = new SpecialBookPresenter(activity);
        // The book presenter gets the simple class name as its token, while the banner presenter
        // below gets the fully qualified name.
        listPresenter.setToken(getClass().getSimpleName());
        attachPresenter(listPresenter, this);

        dataPresenter = new BannerPresenter(activity);
        dataPresenter.setToken(getClass().getName());
        attachPresenter(dataPresenter, this);
    }

    @Override
    public void onUserInfoReady() {
        // The two requests run independently, so either callback can arrive first. updateAdapter
        // copes with any order.
        listPresenter.refreshBooks(userId, "2", deviceId);
        dataPresenter.loadBanner(deviceId, "2");
    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.listView);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void initContent() {
        setupStatusBarTranslucent(true);
        titleView.setText("专项训练");
        backButtonLayout.setVisibility(View.VISIBLE);
        initRefreshLayout();
    }


    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void hideNoData() {

    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showMessage(String message) {

    }

    private void initRefreshLayout() {
        // Pull-to-refresh, overscroll and load-more are all turned off, and the listener below
        // only delegates to the superclass.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Setting change animations off and every duration to zero makes notifyDataSetChanged
        // redraw rows at once instead of animating them.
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
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

        });
    }

    @Override
    public void showBookInfo(SpecialBookInfo specialBookInfo) {
        // Clearing and then adding all replaces the contents while keeping the list instance the
        // adapter already holds.
        specialBooks.clear();
        specialBooks.addAll(specialBookInfo.getTable());
        // netWorkLayout is checked for null before it is switched back to the normal state.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        updateAdapter();
    }

    @Override
    public void showBanners(List<BannerInfo.TableBean> list) {
        banners.clear();
        banners.addAll(list);
        updateAdapter();
    }

    @Override
    public void showSmallBanners(List<SmallBannerInfo.TableBean> list) {

    }

    private void updateAdapter() {
        // The work is posted to the handler, so the lists are read when the runnable executes, not
        // at the moment of the call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Pick one random incentive line per book whenever the counts no longer match
                if (specialBooks.size() > 0 && incentives.size() != specialBooks.size()) {
                    // The incentive lines are regenerated only when the counts differ. For
                    // example, with 4 books and no incentives, 4 is not 0, so 4 indices are drawn.
                    // If a banner callback comes later and there are still 4 books, the lines are
                    // kept. With 0 books, incentives stay as they are.
                    String[] incentives2 = AppUtils.getStringArray(R.array.sample_incentive);
                    // Asks for specialBooks.size() indices between 0 and the array length minus
                    // one, then maps each one to its line.
                    List<Integer> integers = MathUtils.randomUniqueInts(0, incentives2.length - 1, specialBooks.size());
                    incentives.clear();
                    for (int index : integers) {
                        incentives.add(incentives2[index]);
                    }
                }
                // The adapter is built on the first run, with the click handler and its
                // RecyclerView binding. Later runs only push the incentive lines and call
                // notifyDataSetChanged, which works because the adapter shares the same list
                // objects.
                if (adapter != null) {
                    adapter.setSubjectNames(incentives);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new SpecialBookAdapter(SpecialBooksActivity.this, banners, specialBooks);
                    adapter.setSubjectNames(incentives);
                    adapter.setOnClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // When userId equals secondaryValue, the login screen is opened with
                            // the name of this page instead of the book. The return stops the
                            // detail screen from opening.
                            if (userId.equals(secondaryValue)) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                intent.putExtra("toPageName", activity.getClass().getSimpleName());
                                startActivity(intent);
                                return;
                            }
                            // The click position is used directly as an index into specialBooks.
                            SpecialBookInfo.TableBean specialBook = specialBooks.get(position);
                            Intent intent = new Intent(SpecialBooksActivity.this, SpecialItemActivity.class);
                            intent.putExtra("SpecialBookInfo", specialBook);
                            startActivity(intent);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                }
                // Called after every update, whether or not the adapter was just created.
                refreshLayout.finishRefreshing();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the toolbar back area is handled here, after the superclass has seen the click.
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventAllMain(EventBusType eventBusType) {
        super.onEventAllMain(eventBusType);
        if (eventBusType == EventBusType.LGOIN) {
            listPresenter.refreshBooks(userId, "2", deviceId);
            dataPresenter.loadBanner(deviceId, "2");
        }
    }

}
