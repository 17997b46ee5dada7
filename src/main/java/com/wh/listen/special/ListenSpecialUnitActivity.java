/*
 * Shows the units of one listening-practice item in a three-column grid and routes each tap either
 * to a question page or to a download flow. Intent extras set the ids and toolbar title, and the
 * presenter loads the units with them. showList fills the shared units list and, on its first
 * call, builds the adapter and wires its two click handlers. A unit that is already downloaded and
 * whose hash matches opens ListenSpecialFirstActivity or ListenSpecialQuestionActivity, depending
 * on its answered flag and any saved progress; any other unit goes through requestDownload and
 * then showDownloadDialog. A reconnect or an EventBusRefresh of type 2 reloads the list.
 */
package com.wh.listen.special;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.wh.listen.special.bean.EventBusRefresh;
import com.wh.listen.special.bean.ListenSpecialUnit;

import app.config.AppDirectories;
import app.listener.OnItemClickListener;
import app.ui.dialog.DownloadPromptDialog;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import app.widget.GridSpacingItemDecoration;
import app.listen.special.DownloadDialog;
import listen.special.question.UnitAdapter;
import app.listen.special.cache.ListenSpecialPaths;
import app.listen.special.presenter.ListenSpecialUnitPresenter;
import listen.special.view.ListenSpecialUnitView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ListenSpecialUnitView so the presenter can push the unit list and load states back,
 * and also serves as the click listener for the toolbar back area.
 */
public class ListenSpecialUnitActivity extends BaseActivity implements ListenSpecialUnitView {

    private ConstraintLayout backLayout;
    private ConstraintLayout toolbarLayout;
    private TextView toolbarTitleView;
    private ListenSpecialUnitPresenter specialUnitPresenter;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private NetWorkLayout netWorkLayout;

    /**
     * Handed to UnitAdapter by reference, so showList refills this same instance in place rather
     * than replacing it; both click handlers read a unit from it by adapter position.
     */
    private List<ListenSpecialUnit.TableBean> units = new ArrayList<>();
    private UnitAdapter adapter;

    /**
     * Read from the launching intent in initContent. itemId also becomes the adapter's root
     * directory, and it goes into every opened page and into the download dialog's arguments.
     */
    private String cateId;
    private String itemId;
    private String itemName;

    @Override
    public void initPresenters() {
        specialUnitPresenter = new ListenSpecialUnitPresenter(activity);
        attachPresenter(specialUnitPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    public void onUserInfoReady() {
        // Uses ids from the intent plus the inherited userId and deviceId, so cateId and itemId
        // stay null until initContent has run. onNetworkConnected and the refresh event also call
        // this method.
        specialUnitPresenter.loadUnits(cateId, itemId, userId, deviceId);
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig
                .titleBar(R.id.toolbar)
                .init();
    }

    @Override
    public void initViews() {
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        // The click is routed to onClick, which reacts only to the cons_toolbar_Back id.
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        cateId = intent.getStringExtra("CateID");
        itemId = intent.getStringExtra("ItemID");
        itemName = intent.getStringExtra("ItemName");
        // Needs toolbarTitleView, so initViews must have run before this method.
        toolbarTitleView.setText(itemName);
        setupRecyclerView();

    }

    @Override
    public void showList(List<ListenSpecialUnit.TableBean> list) {
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);

        // Clearing then adding keeps the list object the adapter holds; a null list would throw at
        // addAll.
        units.clear();
        units.addAll(list);

        // The first call builds the adapter and its listeners; every later call only tells the
        // existing adapter to redraw the refilled list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new UnitAdapter(activity, units);
            adapter.setupGridSpan(recyclerView);
            adapter.setWorkId(userId);
            adapter.setRootDir(itemId);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // A userId of "0" sends the user to LoginActivity instead, passing this
                    // activity's simple class name as toPageName, and nothing else happens.
                    if ("0".equals(userId)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("toPageName", activity.getClass().getSimpleName());
                        activity.startActivity(intent);
                        return;
                    }

                    ListenSpecialUnit.TableBean bean = units.get(position);
                    Class<?> clz = ListenSpecialFirstActivity.class;
                    // Boolean.valueOf gives true only for the text "true" in any case, so a null
                    // or other flag counts as not answered. Answered units always open
                    // ListenSpecialFirstActivity. Unanswered units pick their page from the
                    // progress saved under the key answerProgressDirName + userId + unitCode.
                    if (!Boolean.valueOf(bean.getIsAnswered())) {
                        String answerInfo = SharedPrefsUtils.getStringPreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerProgressDirName.concat(userId.concat(bean.getUnitCode())));
                        if (!TextUtils.isEmpty(answerInfo)) {
                            String[] answerInfoes = answerInfo.split("###");
                            // The saved text is split on "###" and its first field is parsed as an
                            // int. For example, "3###..." gives 3 and opens
                            // ListenSpecialFirstActivity, while "0###..." gives 0 and opens
                            // ListenSpecialQuestionActivity. A first field that is not a number
                            // makes Integer.valueOf throw NumberFormatException.
                            int lastDoPosition = Integer.valueOf(answerInfoes[0]);
                            clz = lastDoPosition > 0 ? ListenSpecialFirstActivity.class : ListenSpecialQuestionActivity.class;
                        } else {
                            clz = ListenSpecialQuestionActivity.class;
                        }
                    }

                    Intent intent = new Intent(ListenSpecialUnitActivity.this, clz);
                    intent.putExtra("ItemID", itemId);
                    intent.putExtra("ItemName", itemName);
                    intent.putExtra("UnitCode", bean.getUnitCode());
                    intent.putExtra("UnitName", bean.getUnitName());
                    intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                    intent.putExtra("AnswerDate", bean.getAnswerDate());
                    intent.putExtra("IsAnswered", bean.getIsAnswered());
                    intent.putExtra("RightRate", bean.getRightRate());
                    startActivity(intent);

                }
            });
            adapter.setOnClickActionListener(new PageChangeListener() {

                @Override
                public void onPageChanged(int action, int position) {
                    if ("0".equals(userId)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("toPageName", activity.getClass().getSimpleName());
                        activity.startActivity(intent);
                        return;
                    }

                    ListenSpecialUnit.TableBean bean = units.get(position);

                    // The download key is userId followed by unitCode, so userId "12" and unit
                    // code "A3" look up task "12A3". The same concatenation keys the saved answer
                    // progress.
                    String downloadKey = userId.concat(bean.getUnitCode());
                    DownloadTask task = OkDownload.getInstance().getTask(downloadKey);

                    // Counts as downloaded only when all three hold: a task exists for the key,
                    // its progress status equals 5, and ListenSpecialPaths reports the unit file
                    // cached for this user and item. If any one fails, the unit is downloaded.
                    boolean isDownloaded = task != null && task.progress.status == 5 && ListenSpecialPaths.isFileCached(userId, bean.getUnitCode(), itemId);

                    if (isDownloaded) {
                        // 文件校验不一致时重新下载，否则直接进入答题页面
                        if (!AppUtils.isEqualNotEmpty(bean.getFileHash(), (String) task.progress.extra3)) {
                            requestDownload(position, bean);
                            return;
                        }

                        // Unlike the item-click path, any non-empty saved progress chooses
                        // ListenSpecialFirstActivity here, with no check on the stored position.
                        Class<?> clz = Boolean.valueOf(bean.getIsAnswered()) ? ListenSpecialFirstActivity.class :
                                (!TextUtils.isEmpty(SharedPrefsUtils.getStringPreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerProgressDirName.concat(userId.concat(bean.getUnitCode())))) ?
                                        ListenSpecialFirstActivity.class : ListenSpecialQuestionActivity.class);

                        Intent intent = new Intent(ListenSpecialUnitActivity.this, clz);
                        intent.putExtra("ItemID", itemId);
                        intent.putExtra("ItemName", itemName);
                        intent.putExtra("UnitCode", bean.getUnitCode());
                        intent.putExtra("UnitName", bean.getUnitName());
                        intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                        intent.putExtra("AnswerDate", bean.getAnswerDate());
                        intent.putExtra("IsAnswered", bean.getIsAnswered());
                        intent.putExtra("RightRate", bean.getRightRate());
                        startActivity(intent);
                    } else {
                        // 需要下载
                        requestDownload(position, bean);
                    }
                }

            });
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Reloads the unit list once the network returns, so an earlier failed load is retried.
        onUserInfoReady();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        return true;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showRetryView() {
        // Shows the data-empty state on the network layout; the list contents are left as they
        // are.
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);

    }

    @Override
    public void showListError(String msg) {
        // Shows the presenter's message and then switches the network layout to its error state.
        showMessage(null, msg);
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void showNoNetwork() {

        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    /***
     * 初始化刷新控件和列表
     */
    private void setupRecyclerView() {

        // Refresh, overscroll and load-more are all turned off, so the listener set below only
        // forwards to its base class.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        // The span count of 3 is repeated in the spacing decoration; the two values must stay
        // equal for the spacing to line up with the columns.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);

        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(3, AppUtils.getDimensionPixelSize(R.dimen.x6), true);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        // Change animations are off and all durations are zero, so notifyDataSetChanged redraws
        // the items at once without animating them.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0L);
        itemAnimator.setAddDuration(0L);
        itemAnimator.setRemoveDuration(0L);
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
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }


    /**
     * 发起下载
     *
     * @param position
     * @param bean
     */
    private void requestDownload(int position, ListenSpecialUnit.TableBean bean) {
        // The checks run in a fixed order: free storage under LISTEN_DIR_PATH, then network
        // availability, then Wi-Fi. Each failed check shows a message and returns before any
        // dialog is created.
        if (!AppUtils.hasEnoughStorage(AppDirectories.LISTEN_DIR_PATH)) {
            showMessage(null, "手机磁盘空间不足，无法下载！");
            return;
        }
        // 1.网络检查
        if (!NetworkUtils.isNetworkAvailable()) {
            showMessage(null, "请检查网络！");
            return;
        }
        // 2.是否wifi环境？
        if (!NetworkUtils.isWifiConnected()) {//非wifi环境
            // Off Wi-Fi a prompt dialog is added first, and the download dialog opens only from
            // the prompt's onStart callback. onStop does nothing, so nothing is downloaded unless
            // onStart fires.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            DownloadPromptDialog dialog = new DownloadPromptDialog();
            transaction.add(dialog, "downloadpromptdialog");
            transaction.commitAllowingStateLoss();
            dialog.setOnActionEventListener(new Lifecycle2() {
                @Override
                public void onStart() {
                    showDownloadDialog(position, bean);
                }

                @Override
                public void onStop() {
                }
            });
        } else {//wifi环境
            showDownloadDialog(position, bean);
        }
    }

    /***
     * 弹出下载窗口，完成后进入对应页面
     * @param position
     * @param bean
     */
    private void showDownloadDialog(int position, ListenSpecialUnit.TableBean bean) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(4097);
        DownloadDialog downloadSampleDialog = new DownloadDialog();
        // Gives DownloadDialog the position, item id, deviceId as DeviceToken, userId as Ucode,
        // and the unit bean as a Parcelable, so it can run the download on its own.
        Bundle args = new Bundle();
        args.putInt("Position", position);
        args.putString("ItemID", itemId);
        args.putString("DeviceToken", deviceId);
        args.putString("Ucode", userId);
        args.putParcelable("ListenSpecialUnit", bean);
        downloadSampleDialog.setArguments(args);
        transaction.add(downloadSampleDialog, "downloadSampleDialog");
        transaction.commitAllowingStateLoss();
        downloadSampleDialog.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int curPage, int totalPage) {
                // The callback ignores both int arguments. It redraws the grid so the unit's state
                // can update, then opens a page using the same rule as the download-button path.
                adapter.notifyDataSetChanged();

                Class<?> clz = Boolean.valueOf(bean.getIsAnswered()) ? ListenSpecialFirstActivity.class :
                        (!TextUtils.isEmpty(SharedPrefsUtils.getStringPreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerProgressDirName.concat(userId.concat(bean.getUnitCode())))) ?
                                ListenSpecialFirstActivity.class : ListenSpecialQuestionActivity.class);

                Intent intent = new Intent(ListenSpecialUnitActivity.this, clz);
                intent.putExtra("ItemID", itemId);
                intent.putExtra("ItemName", itemName);
                intent.putExtra("UnitCode", bean.getUnitCode());
                intent.putExtra("UnitName", bean.getUnitName());
                intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                intent.putExtra("AnswerDate", bean.getAnswerDate());
                intent.putExtra("IsAnswered", bean.getIsAnswered());
                intent.putExtra("RightRate", bean.getRightRate());
                startActivity(intent);
            }
        });
    }

    //刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRmoveQuestionCard(EventBusRefresh eventBusRefresh) {
        // Only events of type 2 reload the units, with the same ids as onUserInfoReady; all other
        // types are ignored.
        if (eventBusRefresh.getType() == 2) {
            specialUnitPresenter.loadUnits(cateId, itemId, userId, deviceId);
        }
    }

}
