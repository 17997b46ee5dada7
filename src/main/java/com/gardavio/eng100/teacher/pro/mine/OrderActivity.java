/*
 * Lists the user's orders and lets each one be paid or opened, using the order presenter for
 * loading and payment. Orders are fetched when user info is ready, on pull-to-refresh, and when
 * the user taps the NetWorkLayout in its error state. showList refills the shared orders list that
 * the adapter was built on. Tapping an unpaid row asks the presenter for payment info, which comes
 * back through showPayResult with the row's position and opens the pay dialog; a successful
 * payment marks that row paid in place. A paid row opens the sample test screen for its book.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.pro.sample.PayDialogFragment;
import com.gardavio.eng100.ixritix.pro.sample.SampleTestActivity;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.OrderInfo;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.common.widget.listener.ViewClickListener;
import app.study.sample.ui.OrderListAdapter;
import app.util.AppUtils;
import g.s.a.e.b.d.order.OrderView;
import teacher.presenter.OrderPresenter;

import java.util.ArrayList;
import java.util.List;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * @description 类描述：我的订单
 */

public class OrderActivity extends BaseActivity implements OrderView {
    public TextView toolbarTitle;
    public ConstraintLayout backButtonLayout;
    public RecyclerView orderListView;
    public TwinklingRefreshLayout refreshLayout;
    public NetWorkLayout netWorkLayout;

    private OrderPresenter orderPresenter;
    private OrderListAdapter orderAdapter;
    private PayDialogFragment payDialog;

    /**
     * Shared with the adapter from initRecyclerView on. showList clears and refills it rather than
     * replacing it, and the positions passed by clicks and payment callbacks index into it.
     */
    private List<OrderInfo.TableBean> orders = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public void initPresenters() {
        orderPresenter = new OrderPresenter(activity);
        // The token is this activity's fully qualified class name.
        orderPresenter.setToken(getClass().getName());
        attachPresenter(orderPresenter, this);
    }

    @Override
    public void onUserInfoReady() {
        // First load; pull-to-refresh and the error view call the same method.
        orderPresenter.fetchOrders(userId, deviceId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backButtonLayout =  findViewById(R.id.cons_toolbar_Back);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        orderListView = findViewById(R.id.orderListView);
        refreshLayout = findViewById(R.id.refresh_layout);

        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        initToolbar();
        initRecyclerView();
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // Tapping the error view retries the load, and tapping the no-network view opens
                // the system wireless settings instead; taps in other states do nothing.
                if (state == NetWorkLayout.NetState.NET_ERROR) {
                    orderPresenter.fetchOrders(userId, deviceId);
                } else if (state == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
    }

    private void initRecyclerView() {
        // Pull-to-refresh is on and load-more is off, so each refresh reloads the whole list.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        orderListView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        orderListView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is created once, on the still-empty orders list, so showList only has to
        // notify it.
        orderAdapter = new OrderListAdapter(this, orders, new ViewClickListener() {
            @Override
            public void onViewClick(View view, final int position) {
                OrderInfo.TableBean order = orders.get(position);
                final String oCode = order.getOCode();
                String oState = order.getOState();
                String bookCode = order.getBookCode();
                String bookName = order.getBookName();
                String picture = order.getPicture();
                String bookPrice = order.getBookPrice();
                // OState chooses the action: 0 requests payment for this position, 1 opens the
                // sample test screen, and -1 or any other value does nothing.
                if ("0".equals(oState)) {         // 未支付
                    orderPresenter.requestPay(position, userId, oCode, deviceId);
                } else if ("1".equals(oState)) {  // 已支付
                    Intent intent = new Intent(OrderActivity.this, SampleTestActivity.class);
                    // A book record is built from the order's code, name, picture and price plus
                    // fixed values for type, subject count and charge flag. It is sent with
                    // BookCode, BookTitle and a Page extra of 6.
                    BookInfo.TableBean book = new BookInfo.TableBean();
                    book.setBookCode(bookCode);
                    book.setBookName(bookName);
                    book.setBookType("2");
                    book.setSubjectCount("60");
                    book.setPicture(picture);
                    book.setIsCharge("1");
                    book.setPrice(bookPrice);
                    intent.putExtra("BookInfo", book);
                    intent.putExtra("BookCode", order.getBookCode());
                    intent.putExtra("BookTitle", order.getBookName());
                    intent.putExtra("Page", 6);
                    startActivity(intent);
                } else if ("-1".equals(oState)) {

                }
            }
        });
        orderListView.setAdapter(orderAdapter);
        // Progress-style header for the pull gesture, tinted with the app's main color.
        ProgressLayout partyHeader = new ProgressLayout(activity);
        partyHeader.setColorSchemeColors(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(partyHeader);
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
                // Reloads the whole list; showList or showListError then ends the refresh
                // animation.
                orderPresenter.fetchOrders(userId, deviceId);
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    private void initToolbar() {
        setupStatusBarTranslucent(true);
        toolbarTitle.setText("我的订单");
        backButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showList(List<OrderInfo.TableBean> orderList) {
        // Clears any error or empty view and stops the refresh indicator before the rows are
        // replaced.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        orders.clear();
        orders.addAll(orderList);
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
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

    @Override
    public void showLoading3() { }

    @Override
    public void showNoNetwork() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void showRetryView() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showListError(String message) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        // Stops the refresh indicator on failure as well, so a failed pull does not leave it
        // spinning.
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        showMessage(null, message);
    }

    @Override
    public void onBackPressed() {
        // When statusCallback is absent or does not handle back, a fragment on the back stack is
        // popped first. The activity closes only when the back stack is empty, and nothing happens
        // if the callback handles back.
        if (statusCallback == null || !statusCallback.isBackHandled()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first, then the back button goes through onBackPressed above.
        super.onClick(v);
        if(v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void showOrderError(String message) {
        // Payment request failures show only a message; the list and the NetWorkLayout state are
        // left unchanged.
        showMessage(null, message);
    }

    @Override
    public void showPayResult(int position, PayInfo payInfo) {
        // position is the index that requestPay received from the clicked row. The order's code
        // and name go to the dialog along with the pay info and the user and device ids.
        final OrderInfo.TableBean order = orders.get(position);
        final String bookCode = order.getBookCode();
        final String bookName = order.getBookName();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(4097);
        payDialog = new PayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BookCode", bookCode);
        bundle.putString("BookTitle", bookName);
        bundle.putParcelable("PayInfo", payInfo);
        bundle.putString("UCode", userId);
        bundle.putString("DeviceToken", deviceId);
        payDialog.setArguments(bundle);
        fragmentTransaction.add(payDialog, "payDialog");
        // Adds the dialog immediately, and does not throw if the activity state has already been
        // saved.
        fragmentTransaction.commitNowAllowingStateLoss();
        payDialog.setOnPayListener(new PayDialogFragment.PayCallback() {
            @Override
            public void onPaySuccess() {
                // On success the same row is marked paid and only that row is redrawn, so a later
                // tap on it opens the sample test instead of paying; the dialog is then removed.
                OrderInfo.TableBean order_ = orders.get(position);
                order_.setOState("1");
                orderAdapter.notifyItemRangeChanged(position, 1);
                if (payDialog != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(payDialog);
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onPayFailed() {

            }
        });
    }

}
