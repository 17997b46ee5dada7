/*
 * Shows the students of one class in a list and lets the teacher remove a student after confirming
 * in a two-button dialog. The class code comes from the launching Intent in initContent. When user
 * info has loaded, the presenter is asked for the list, and the result arrives in showList. A
 * confirmed removal is sent to the presenter with the row position, and showStudentPosition then
 * drops that row locally. The NetWorkLayout switches between normal, empty and error states;
 * tapping it opens wireless settings when there is no network, or reloads after an error.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NetWorkLayout.NetState;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.bean.StudentManageBean;

import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.PageChangeListener;
import app.homework.adapter.StudentManageAdapter;
import app.homework.presenter.StudentManagePresenter;
import app.homework.view.StudentManageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class StudentManagerActivity extends BaseActivity implements StudentManageView {
    private NetWorkLayout netWorkLayout;

    private ConstraintLayout backLayout;
    private TextView titleView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private StudentManageAdapter adapter;
    private DoubleButtonDialog dialog;

    private StudentManagePresenter presenter;

    /**
     * Backing list handed to the adapter. showList refills this same list in place, and the dialog
     * and removal callbacks index into it by position, so its order must stay in step with the
     * adapter rows.
     */
    private List<StudentManageBean.TableBean> students = new ArrayList<>();
    /**
     * Read from the "ClassCode" Intent extra in initContent. It stays null if the extra or the
     * Intent is missing. It is sent with every load and removal request.
     */
    private String classCode;

    @Override
    public void initPresenters() {
        // The presenter must exist before onUserInfoLoaded or the network-retry tap, because both
        // call it directly.
        presenter = new StudentManagePresenter(activity);
        attachPresenter(presenter, this);
        attachPresenter(presenter, this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {
        // Sends whatever classCode initContent read from the Intent, along with userId and
        // deviceId held by the base activity.
        presenter.loadStudentList(userId, classCode, deviceId);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Pads the toolbar under the status bar and tints the bar with the daylight window
        // background colour.
        statusBarConfig.titleBar(R.id.toolbar)
                .statusBarColor(R.color.windowBackground_daylight)
                .init();
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);
        backLayout.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.listView);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        findViewById(R.id.view_toolbar_line);

        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetState netState) {
                // Only these two states react to a tap. No network opens the system wireless
                // settings, an error reruns the same load as onUserInfoLoaded, and any other state
                // is ignored.
                if (netState == NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (netState == NetState.NET_ERROR) {
                    //重新加载数据
                    presenter.loadStudentList(StudentManagerActivity.this.userId, classCode, deviceId);
                }
            }
        });
    }

    @Override
    public void initContent() {
        titleView.setText("学生管理");
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the key is absent, so classCode can still be null
            // after this.
            classCode = intent.getStringExtra("ClassCode");
        }
        initRefresh();
    }

    /**
     * Turns off pull-to-refresh, overscroll and load-more, so the list changes only through
     * presenter callbacks. The refresh listener set below only delegates each event to super and
     * adds no behaviour.
     */
    private void initRefresh() {
        //设置是否可以下拉刷新
        refreshLayout.setEnableRefresh(false);
        //是否启用Overscroll
        refreshLayout.setEnableOverScroll(false);
        //设置是否开启加载更多
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        //设置recyclerView
        NoLinearLayoutManager manager = new NoLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Disabling change animations and zeroing every duration makes rows appear and disappear
        // instantly. This matters because a removal redraws the whole list with
        // notifyDataSetChanged.
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);
        //设置回调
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
            public void onRefresh(TwinklingRefreshLayout twinklingRefreshLayout) {
                super.onRefresh(twinklingRefreshLayout);
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    private void openWindowDialog(Lifecycle2 lifecycle2) {
        // Each call builds a new dialog and overwrites the dialog field, so only the most recent
        // dialog is referenced.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        dialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", "确定要移除吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        // The argument keys and values are read by DoubleButtonDialog; "Right" marks the confirm
        // button as the highlighted one.
        bundle.putString("BtnHightLight", "Right");
        dialog.setArguments(bundle);
        fragmentTransaction.add(dialog, "backwindowdialog");
        // Commits synchronously and is allowed even after the activity state has been saved, so
        // the dialog is attached before its listener is set on the next line.
        fragmentTransaction.commitNowAllowingStateLoss();
        dialog.setOnActionEventListener(lifecycle2);
    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void showNoNetwork() {

    }

    /**
     * Only the second loading style is used; the showLoading3 and showNoNetwork hooks do nothing.
     */
    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showList(List<StudentManageBean.TableBean> list) {
        // Each call switches to the normal state, replaces the list contents and builds a fresh
        // adapter. A row click opens the confirm dialog, and the dialog's onStop callback is
        // treated as the confirmation that submits the removal.
        netWorkLayout.setCurrentState(NetState.NET_NORMAL);
        students.clear();
        students.addAll(list);
        adapter = new StudentManageAdapter(this, students);
        adapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int page, final int position) {
                openWindowDialog(new Lifecycle2() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {
                        // The position is captured at click time, but the bean is looked up only
                        // when the dialog stops. The presenter receives both the position and that
                        // student's user code.
                        StudentManageBean.TableBean bean = students.get(position);
                        presenter.submitStudentRecord(position, userId, bean.getUserCode(), classCode, deviceId);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showStudentPosition(int position) {
        // The check runs before the removal. For example, with one student left, that row is
        // removed, the list becomes empty, and the empty state is shown.
        if (students.size() == 1) {
            netWorkLayout.setCurrentState(NetState.NET_DATA_EMPTY);
        }
        // Removes by the position the presenter echoes back, then redraws every row.
        students.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * The retry callback shows the empty state, while showListError shows the error state and ignores
     * its Message.
     */
    @Override
    public void showRetryView() {
        netWorkLayout.setCurrentState(NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showListError(String Message) {
        // The Message argument is not shown to the user.
        netWorkLayout.setCurrentState(NetState.NET_ERROR);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The back area in the toolbar acts like the system back button.
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
}
