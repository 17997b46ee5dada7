/*
 * Shows the teacher's classes in a pull-to-refresh list and sends taps to the create-class,
 * invite-student and class-detail screens. Every reload goes through presenter.loadClassList with
 * deviceInfo and localIp. It is triggered on first data load, on pull refresh, on network
 * reconnect, on taps on the network layout, and by two sticky EventBus events. Results come back
 * through showList, showRetryView or showListError. showList refills the shared classList and
 * builds the adapter on the first non-empty result, then only notifies it afterwards.
 */
package app.homework.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.wh.eng100.teacher.hw.R;
import com.wh.teacher.homework.ClassDetailActivity;
import com.wh.teacher.homework.CreateClassActivity;
import com.wh.teacher.homework.InviteStudentActivity;
import com.wh.teacher.homework.bean.ClassBeanEvent;
import com.wh.teacher.homework.bean.ClassListBean;
import com.wh.teacher.homework.bean.GradeClassEvent;

import app.common.widget.listener.PageChangeListener;
import app.homework.adapter.ClassListAdapter;
import app.homework.presenter.ClassListPagePresenter;
import app.homework.view.ClassListPageView;
import app.listener.OnItemClickListener;
import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.gyf.immersionbar.ImmersionBar;

public class ClassManageFragment extends AppFragment implements ClassListPageView {
    private NetWorkLayout netWorkLayout;
    private ClassListPagePresenter presenter;
    /**
     * Obtained in initListeners, so copyToClipboard must not be called before that has run.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    /**标题栏*/
    private ConstraintLayout toolbarLayout;
    private ConstraintLayout toolbarBackLayout;
    private TextView titleView;
    /**
     * Both this container and createClassButton open CreateClassActivity in onClick.
     */
    private ConstraintLayout createButtonContainer;
    /**
     * Shown when the list is empty or showRetryView runs, and hidden whenever showList gets at
     * least one class.
     */
    private LinearLayout middleContainer;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**列表数据*/
    private List<ClassListBean.TableBean> classList = new ArrayList<>();
    /**
     * Created on the first showList call that returns at least one class, then reused and only
     * notified on later results.
     */
    private ClassListAdapter adapter;
    /**创建班级按钮*/
    private LinearLayout createClassButton;

    /**
     * Uses refreshLayout and recyclerView assigned in onViewInflated, so it must run after that.
     * It only enables pull-down refresh; load-more and overscroll are switched off.
     */
    private void initRefresh() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        final ProgressLayout headerView = new ProgressLayout(activity);
        headerView.setColorSchemeColors(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);
        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // All item animations last zero and change animations are off, so every
        // notifyDataSetChanged redraws rows at once instead of fading them.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);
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
                // Pull refresh sends the same request as the first load; the spinner is stopped by
                // finishRefreshing in showList or showListError.
                presenter.loadClassList(deviceInfo,localIp);
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    /**
     * titleBar(toolbarLayout) makes ImmersionBar fit the toolbar below the status bar. The
     * navigation bar colour is set only on API 26 (O) and later, and nothing takes effect until
     * init() is called.
     */
    private void initStatusBar(){
        immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(toolbarLayout)
                .statusBarColor(R.color.statusBarTranslateColor)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_class_manange;
    }

    @Override
    public void onViewInflated(View root) {
        toolbarLayout = root.findViewById(R.id.toolbar);
        toolbarBackLayout = root.findViewById(R.id.cons_toolbar_Back);
        titleView = (TextView) root.findViewById(R.id.toolbarTitle);
        createButtonContainer = root.findViewById(R.id.consBtnContainer);
        middleContainer = root.findViewById(R.id.llMiddleContainer);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        recyclerView = root.findViewById(R.id.listView);
        netWorkLayout = root.findViewById(R.id.netWorkLayout);
        createClassButton = root.findViewById(R.id.btnCreateClass);

        toolbarBackLayout.setVisibility(View.GONE);

        createButtonContainer.setOnClickListener(this);
        createClassButton.setOnClickListener(this);

        // In the no-network state, a tap opens the system wireless settings while the device is
        // still offline, and reloads once it is online. In the error state, a tap always reloads.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                if (netState ==NetWorkLayout.NetState.NET_NULL){
                    if (!NetworkUtils.isNetworkAvailable()){
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }else {
                        presenter.loadClassList(deviceInfo,localIp);
                    }
                }else if (netState ==NetWorkLayout.NetState.NET_ERROR){
                    presenter.loadClassList(deviceInfo,localIp);
                }
            }
        });
    }

    @Override
    public void showLoading() {
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void showNoNetwork() {

    }

    /**
     * Example: a result of three classes hides middleContainer, shows createClassButton and builds
     * the adapter with both click listeners. A later result of zero classes shows middleContainer,
     * hides createClassButton and only notifies the existing adapter.
     */
    @Override
    public void showList(List<ClassListBean.TableBean> tableBeans) {
        // Resetting to NET_NORMAL removes any error overlay left by an earlier showListError.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        if (refreshLayout!=null){
            refreshLayout.finishRefreshing();
        }
        middleContainer.setVisibility(View.GONE);
        // classList is the object passed to the adapter's constructor, so it is refilled in place
        // rather than reassigned.
        classList.clear();
        classList.addAll(tableBeans);
        if (classList.size()==0){
            middleContainer.setVisibility(View.VISIBLE);
            createClassButton.setVisibility(View.GONE);
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }else {
            createClassButton.setVisibility(View.VISIBLE);
            middleContainer.setVisibility(View.GONE);
            if (adapter==null){
                adapter = new ClassListAdapter(activity,classList);
                // Action 1 opens InviteStudentActivity with five extras; any other action opens
                // ClassDetailActivity with the same nine extras as a plain item tap.
                adapter.setOnClickActionListener(new PageChangeListener() {
                    @Override
                    public void onPageChanged(int action, int position) {
                        // position is used directly as an index into classList, so it must match
                        // the adapter's row order.
                        final ClassListBean.TableBean tableBean = classList.get(position);
                        if (action==1){
                            Intent intent =new  Intent(activity,InviteStudentActivity.class);
                            intent.putExtra("ClassCode",tableBean.getClassCode());
                            intent.putExtra("ClassStr",tableBean.getClassStr());
                            intent.putExtra("GradeStr",tableBean.getGradeStr());
                            intent.putExtra("ShareInfo",tableBean.getShareInfo());
                            intent.putExtra("SchoolName",tableBean.getSchoolName());
                            startActivity(intent);
                        }else {
                            Intent intent =new Intent(activity, ClassDetailActivity.class);
                            intent.putExtra("ID", tableBean.getID());
                            intent.putExtra("ShareInfo", tableBean.getShareInfo());
                            intent.putExtra("ClassCode", tableBean.getClassCode());
                            intent.putExtra("ClassStr", tableBean.getClassStr());
                            intent.putExtra("GradeStr", tableBean.getGradeStr());
                            intent.putExtra("SchoolName", tableBean.getSchoolName());
                            intent.putExtra("Status", tableBean.getStatus());
                            intent.putExtra("StudentCount", tableBean.getStuCount());
                            intent.putExtra("IsExsitHomeWork", tableBean.getIsExsitHomeWork());
                            startActivity(intent);
                        }
                    }
                });
                // A tap on the row itself behaves like a non-1 action and opens the class detail
                // screen.
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        ClassListBean.TableBean tableBean = classList.get(position);
                        Intent intent =new Intent(activity, ClassDetailActivity.class);
                        intent.putExtra("ID", tableBean.getID());
                        intent.putExtra("ShareInfo", tableBean.getShareInfo());
                        intent.putExtra("ClassCode", tableBean.getClassCode());
                        intent.putExtra("ClassStr", tableBean.getClassStr());
                        intent.putExtra("GradeStr", tableBean.getGradeStr());
                        intent.putExtra("SchoolName", tableBean.getSchoolName());
                        intent.putExtra("Status", tableBean.getStatus());
                        intent.putExtra("StudentCount", tableBean.getStuCount());
                        intent.putExtra("IsExsitHomeWork", tableBean.getIsExsitHomeWork());
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Empties the list and shows the empty-state container rather than the error overlay.
     */
    @Override
    public void showRetryView() {
        classList.clear();
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        middleContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void initPresenters() {
        // The token is this class's name; attachPresenter links the presenter to this fragment as
        // its view.
        presenter = new ClassListPagePresenter(activity);
        presenter.setToken(this.getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void initData(Bundle savedState) {

    }

    @Override
    public void initListeners() {
        titleView.setText("班级管理");
        // Also runs initStatusBar and initRefresh, which depend on views found in onViewInflated.
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        initStatusBar();
        initRefresh();
    }

    @Override
    public void onDataLoaded() {
        presenter.loadClassList(deviceInfo,localIp);
    }

    /**
     * Returning true opts into network monitoring; onNetworkConnected below reloads the list
     * through onDataLoaded.
     */
    @Override
    public boolean isNetworkMonitorEnabled() {
        return true;
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        onDataLoaded();
    }

    /**
     * msg is not shown; the NET_ERROR overlay is the only feedback, and tapping it reloads.
     */
    @Override
    public void showListError(String msg) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        if (refreshLayout!=null){
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * Puts info on the clipboard as plain text and shows a short toast.
     */
    public void copyToClipboard(String info){
        clipData = ClipData.newPlainText("text", info);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.showToast("已复制");
    }

    /**
     * Sticky, so the most recent ClassBeanEvent is also delivered when this fragment registers.
     * Status 1 and status 4 both reload the list; any other status is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onClassBeanEvent(ClassBeanEvent classBeanEvent){
        if (classBeanEvent.getStatus()==1){
            presenter.loadClassList(deviceInfo,localIp);
        }else if (classBeanEvent.getStatus()==4) {
            presenter.loadClassList(deviceInfo,localIp);
        }

    }

    @Override
    public void onClick(View v) {
        // The base click handling runs first, then the two create-class controls are matched by
        // view id.
        super.onClick(v);
        switch (v.getId()){
            case R.id.consBtnContainer:
                startActivity(new Intent(activity,CreateClassActivity.class));
                break;
            case R.id.btnCreateClass:
                startActivity(new Intent(activity,CreateClassActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Sticky like onClassBeanEvent; only events whose page is 1 trigger a reload.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventClassGrade(GradeClassEvent gradeClassEvent) {
        if (gradeClassEvent.getPage() == 1) {
            presenter.loadClassList(deviceInfo,localIp);
        }
    }
}
