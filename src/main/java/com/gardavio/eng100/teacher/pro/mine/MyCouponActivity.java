/*
 * Shows the signed-in user's coupons in a vertical list, with the coupon presenter as the data
 * source. The base activity drives setup through getLayoutId, initPresenters, initViews and
 * initContent. Once user info is ready, the screen clears a preference flag and asks the presenter
 * for coupons, and the presenter reports back through the ListView2 callbacks. showList fills the
 * shared coupons list and creates the adapter on first use, while the empty, error and no-network
 * callbacks switch the NetWorkLayout state instead.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.pro.book.BookListActivity;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.CouponInfo;

import androidx.recyclerview.widget.DefaultItemAnimator;

import app.common.widget.listener.ViewClickListener;
import app.config.PrefKeys;
import app.mvp.view.ListView2;
import app.study.sample.ui.CouponAdapter;
import app.util.SharedPrefsUtils;
import teacher.presenter.CouponPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 类描述：我的优惠券
 */

public class MyCouponActivity extends BaseActivity implements ListView2<CouponInfo.TableBean> {
    public RelativeLayout containerLayout;
    public ConstraintLayout toolbarLayout;
    public TextView toolbarTitle;
    public ConstraintLayout backButtonLayout;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public NetWorkLayout netWorkLayout;

    private CouponPresenter couponPresenter;
    private CouponAdapter couponAdapter;
    /**
     * Backing list for the adapter. showList refills it in place and never reassigns it, so the
     * adapter built on the first call keeps working on this same list object.
     */
    private List<CouponInfo.TableBean> coupons = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.container_toolbar_recyclerview;
    }

    @Override
    public void initPresenters() {
        couponPresenter = new CouponPresenter(activity);
        attachPresenter(couponPresenter, this);
    }

    @Override
    public void onUserInfoReady() {
        // Resets the MY_COUPON_NEW_FUNCTION flag to false in the ENG100_CACHE_DIR preferences each
        // time this screen receives user info, before the coupon load starts.
        SharedPrefsUtils.putBooleanPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.MY_COUPON_NEW_FUNCTION, false);
        // Uses the inherited userId and deviceId; results arrive in showList or in one of the
        // state callbacks below.
        couponPresenter.loadCoupons(userId, deviceId);
    }

    @Override
    public void onUserInfoLoaded() { }

    @Override
    public void initViews() {
        containerLayout = findViewById(R.id.rlContainer);
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.list_view);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() { }

    @Override
    public void initContent() {
        initToolbar();
        initRefreshAndList();
    }

    private void initRefreshAndList() {
        // Pull-to-refresh, overscroll and load-more are all off, so the list changes only when
        // showList is called.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        recyclerView.setLayoutManager(new NoLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        final DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are turned off and the add, remove and change durations are set to
        // zero, so rows are swapped without any animation when the list is refilled.
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0l);
        itemAnimator.setAddDuration(0l);
        itemAnimator.setRemoveDuration(0l);
        recyclerView.setItemAnimator(itemAnimator);
    }

    private void initToolbar() {
        setupStatusBarTranslucent(true);
        toolbarTitle.setText("优惠券");
        backButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showLoading3() { }

    @Override
    public void showNoNetwork() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void showList(List<CouponInfo.TableBean> list) {
        coupons.clear();
        coupons.addAll(list);
        // The first result creates the adapter and attaches it to the RecyclerView; later results
        // only notify it, because coupons already holds the new rows.
        if (couponAdapter != null) {
            couponAdapter.notifyDataSetChanged();
        } else {
            couponAdapter = new CouponAdapter(coupons, new ViewClickListener() {
                @Override
                public void onViewClick(View view, int position) {
                    // Any coupon opens the book list with no extras; the clicked position is not
                    // used.
                    Intent textListIntent = new Intent(activity, BookListActivity.class);
                    startActivity(textListIntent);
                }
            });
            recyclerView.setAdapter(couponAdapter);
        }
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showRetryView() {
        // Empty-data state; the coupons list itself is left as it was.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showListError(String message) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, message);
    }

    /* --------------------------------------- Touch Action ------------------------------ */

    @Override
    public void onClick(View v) {
        // Only the toolbar back button is handled here; clicks with any other id do nothing.
        switch (v.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
        }
    }

}
