/*
 * Loads the resource categories through ForumPresenter and shows them as tabs over a ViewPager of
 * category pages. The tabs and pager stay hidden until the presenter calls showList with the
 * categories. showNoNetwork and showListError hide them again and switch NetWorkLayout to the
 * matching state. Tapping that layout either opens wireless settings or retries the request, and a
 * network reconnect retries only while no categories are held.
 */
package com.gardavio.eng100.teacher.pro.resource;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.ForumInfo;

import app.mvp.view.ListView2;
import app.ui.presenter.ForumPresenter;
import app.util.AppUtils;

import com.gyf.immersionbar.ImmersionBar;
import g.s.a.e.b.resource.adapter.ResourcePagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源列表，按分类分页显示
 */
public class ResourceActivity
        extends BaseActivity
        implements ListView2<ForumInfo.TableBean>
{
    //ToolBar
    public ConstraintLayout toolbarLayout;
    public ConstraintLayout consToolbarRight;
    public TextView toolbarTitle;
    public ConstraintLayout consToolbarBack;
    public AppCompatImageView toolbarRightImage;


    public TabLayout tabLayout;
    public ViewPager viewPager;
    public NetWorkLayout netWorkLayout;

    /**
     * Filled only by showList. While it is empty, onNetworkConnected asks for the categories
     * again.
     */
    private List<ForumInfo.TableBean> tables = new ArrayList<>();
    private ForumPresenter presenter;
    private PopupWindow popupWindow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_resource;
    }

    @Override
    public void initPresenters()
    {
        presenter = new ForumPresenter(activity);
        // The presenter's token is this activity's class name.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void initViews()
    {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarRightImage = findViewById(R.id.toolbarImageRight);
        consToolbarRight = findViewById(R.id.cons_toolbar_Right);
        consToolbarBack = findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        // Only the back area gets a click listener. The right image is made visible but has no
        // listener.
        consToolbarBack.setOnClickListener(this);
    }

    @Override
    public void initConfig() { }

    @Override
    public void initContent()
    {
        initToolbar();
        // The tab bar width is the x320 dimension minus 40dp, set before anything is shown.
        tabLayout.getLayoutParams().width = AppUtils.getDimensionPixelSize(R.dimen.x320) -
                AppUtils.dpToPx(40);
        tabLayout.requestLayout();
        // Both stay hidden until showList succeeds.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // Only NET_NULL and NET_ERROR respond to taps. Tapping the NET_DATA_EMPTY state
                // set by showRetryView does nothing.
                if (state == NetWorkLayout.NetState.NET_NULL)
                    AppUtils.openWirelessSettings(activity);
                else if (state == NetWorkLayout.NetState.NET_ERROR)
                    presenter.refreshForum(deviceId);
            }
        });
        presenter.refreshForum(deviceId);
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Reloads only while no categories have been loaded.
        if (tables != null && tables.size() == 0)
            presenter.refreshForum(deviceId);
    }

    @Override
    public void showList(List<ForumInfo.TableBean> list)
    {
        // Clearing first means each result replaces the list rather than adding to it.
        tables.clear();
        tables.addAll(list);

        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        // The new height is the currently measured height plus the action bar height.
        tabLayout.getLayoutParams().height = tabLayout.getMeasuredHeight() + ImmersionBar.getActionBarHeight(this);
        tabLayout.requestFocus();
        initTabs();
        // The network receiver is registered after success as well as after failures.
        registerNetReceiver();
    }

    @Override
    public void showRetryView() {
        // Unlike the error paths, this leaves the tab and pager visibility unchanged.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showLoading3() { }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showNoNetwork() {
        // Both failure paths hide the content and register the receiver so a reconnect can trigger
        // a retry.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        registerNetReceiver();
    }

    @Override
    public void showListError(String message) {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        registerNetReceiver();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.cons_toolbar_Back)
            onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the base class tears down.
        unregisterNetReceiver();
        super.onDestroy();
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void onUserInfoReady() {
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        // Returning true turns on the base class's network monitoring for this screen.
        return true;
    }

    private void initToolbar()
    {
        setupStatusBarTranslucent(true);
        toolbarTitle.setText("");
        toolbarRightImage.setVisibility(View.VISIBLE);
        consToolbarBack.setVisibility(View.VISIBLE);
    }

    // 通过反射设置各个Tab的外边距（单位dp）
    private void setTabMargins(TabLayout tabLayout, int leftDp, int rightDp, int bottomDp) {
        try {
            Field mTabStrip = tabLayout.getClass().getDeclaredField("mTabStrip");
            mTabStrip.setAccessible(true);
            LinearLayout llTab = null;
            try {
                llTab = (LinearLayout) mTabStrip.get(tabLayout);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            int left = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, leftDp, Resources.getSystem().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, rightDp, Resources.getSystem().getDisplayMetrics());
            int bottom = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, bottomDp, Resources.getSystem().getDisplayMetrics());

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                params.bottomMargin = bottom;
                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void initTabs()
    {
        for (int i = 0; i < tables.size(); i++)
            tabLayout.addTab(tabLayout.newTab().setText(tables.get(i).getFText()), i);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // The adapter receives the same list object that showList fills.
        ResourcePagerAdapter adapter = new ResourcePagerAdapter(getSupportFragmentManager(), tables);
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the tabs added in the loop
        // above are replaced by the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }
}
