/*
 * Shows the samples of one part in a three-column grid and opens a practice screen for the sample
 * the user taps. The part code and title come from the "Part" and "PartName" extras.
 * loadSamples(part, userId, deviceId) requests the list, and it runs again on a NetWorkLayout
 * retry, on a RefreshEvent of type 2 and when the network reconnects. The SampleCallback methods
 * below switch the NetWorkLayout state and fill tableList, which every click listener reads by
 * adapter position. A tap on a sample body opens the practice screen at once. An action tap first
 * checks for a finished, matching download; otherwise it goes through storage, network and Wi-Fi
 * checks to SampleDownloadDialog, whose callback then opens the same screen.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.BranoViaSampleBean;
import com.wh.listen.talk.bean.RefreshEvent;

import app.config.AppDirectories;
import app.listener.OnItemClickListener;
import app.ui.dialog.DownloadPromptDialog;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import app.widget.GridSpacingItemDecoration;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import app.branovia.config.BranoViaConfig;
import app.listen.talk.file.TalkFileUtils;
import app.branovia.ui.SampleDownloadDialog;
import listen.talk.ui.TalkSampleAdapter;
import app.talk.presenter.SamplePresenter;
import app.listen.talk.callback.SampleCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BranoViaSampleActivity extends BaseActivity implements SampleCallback {
    public TextView toolbarTitle;
    public ConstraintLayout toolbarRightLayout;
    public ConstraintLayout toolbarBackLayout;
    public AppCompatImageView toolbarBackImage;
    public ConstraintLayout toolbarLayout;
    public RecyclerView listView;
    public TwinklingRefreshLayout refreshLayout;
    public NetWorkLayout netWorkLayout;

    /**
     * partName is used only as the toolbar title. part is the code sent to loadSamples, handed to
     * the adapter, and written into each bean with setQPart before the bean is passed on.
     */
    private String partName;
    private String part;

    private SamplePresenter samplePresenter;
    private GridLayoutManager gridLayoutManager;
    private TalkSampleAdapter adapter;
    /**
     * showList fills this list in place. The item and action listeners take beans from it by
     * position, so its order must match what the adapter shows.
     */
    private List<BranoViaSampleBean.TableBean> tableList = new ArrayList<>();

    @Override
    public void initPresenters() {
        samplePresenter = new SamplePresenter(this);
        // The token is this class's full name, com.wh.listen.talk.pro.BranoViaSampleActivity.
        samplePresenter.setToken(getClass().getName());
        attachPresenter(samplePresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_refreshlayout;
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void onUserInfoReady() {
        // Requests the sample list. The outcome arrives through the SampleCallback methods below:
        // showList, showListError, showNoNetwork or showRetryView.
        samplePresenter.loadSamples(part, userId, deviceId);
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarRightLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        toolbarBackLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarBackImage = (AppCompatImageView) findViewById(R.id.toolbarImageBack);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        listView = (RecyclerView) findViewById(R.id.listView);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        toolbarBackLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        setupViews();

        // The shared toolbar layout shows only the back area here and hides the right-hand area.
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarBackLayout.setVisibility(View.VISIBLE );
        toolbarRightLayout.setVisibility(View.GONE);
        toolbarBackLayout.setOnClickListener(this);

        Intent intent = getIntent();
        // Without an intent, both values stay null. The title is then blank and loadSamples
        // receives a null part.
        if (intent != null) {
            part = intent.getStringExtra("Part");
            partName = intent.getStringExtra("PartName");
        }

        toolbarTitle.setText(partName);

        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.
                NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // NET_NULL (set by showNoNetwork) opens the system wireless settings. NET_ERROR
                // (set by showListError) retries the same load.
                if (state == NetWorkLayout.NetState.NET_NULL) {//去设置网络
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    samplePresenter.loadSamples(part, userId, deviceId);
                }
            }
        });
    }

    /**
     * The event is sticky, so a RefreshEvent posted before this activity registers is still
     * delivered once it registers. Only eventType 2 triggers a reload; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void OnRefreshEvent(RefreshEvent event) {
        if (event.eventType == 2) {
            samplePresenter.loadSamples(part, userId, deviceId);
        }
    }

    private void setupViews() {
        // Pull-to-refresh, overscroll and load-more are all switched off, so the refresh listener
        // below fetches nothing. Reloads come only from the callers of loadSamples.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);//带有弹性效果的Overscroll回弹。
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        // Both the layout manager and GridSpacingItemDecoration below are given 3 columns. Keep
        // the two numbers equal when changing either one.
        gridLayoutManager = new GridLayoutManager(activity, 3);
        listView.setLayoutManager(gridLayoutManager);
        //添加分割线
        listView.addItemDecoration(
                new GridSpacingItemDecoration(3, AppUtils.getDimensionPixelSize(R.dimen.x6),
                        true));

        DefaultItemAnimator questionItemAnimator = new DefaultItemAnimator();
        // Change animations are off and every duration is 0. As a result, notifyItemChanged after
        // a download dialog redraws the cell in place with no animation.
        questionItemAnimator.setSupportsChangeAnimations(false);
        questionItemAnimator.setChangeDuration(0L);
        questionItemAnimator.setAddDuration(0L);
        questionItemAnimator.setRemoveDuration(0L);

        listView.setItemAnimator(questionItemAnimator);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Closes the load-more indicator 2000 ms after it opens. No data is fetched here.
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
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    /**
     * Forwards to tryDownload. Both action-tap branches in showList call it when the stored
     * download cannot be used.
     */
    private void checkDownloadAgain(int position, BranoViaSampleBean.TableBean bean) {
        tryDownload(position, bean);
    }

    private void tryDownload(final int position, final BranoViaSampleBean.TableBean bean) {
        // The checks run in order: storage, then network, then Wi-Fi. Failing either of the first
        // two shows a message and stops, so the download dialog opens only with free space in
        // LISTEN_DIR_PATH and an available network.
        if (AppUtils.hasEnoughStorage(AppDirectories.LISTEN_DIR_PATH)) {
            if (NetworkUtils.isNetworkAvailable()) {
                // On a non-Wi-Fi connection, DownloadPromptDialog is shown first. showSampleDialog
                // then runs only from that dialog's onStart callback, and its onStop does nothing.
                if (!NetworkUtils.isWifiConnected()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    DownloadPromptDialog dialog = new DownloadPromptDialog();
                    transaction.add(dialog, "downloadpromptdialog");
                    transaction.commitAllowingStateLoss();

                    dialog.setOnActionEventListener(new Lifecycle2() {

                        @Override
                        public void onStart() {
                            showSampleDialog(position, bean);
                        }

                        @Override
                        public void onStop() {

                        }
                    });
                } else {
                    showSampleDialog(position, bean);
                }
            } else {
                showMessage(null, "请检查网络！");
            }
        } else {
            showMessage(null, "手机磁盘空间不足，无法下载！");
        }
    }

    private void showSampleDialog(final int position, final BranoViaSampleBean.TableBean bean) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The dialog receives the position, deviceId as "DeviceToken", userId as "Ucode" and the
        // bean as a Parcelable under "BranoViaSample".
        transaction.setTransition(4097);
        SampleDownloadDialog dialog = new SampleDownloadDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("Position", position);
        bundle.putString("DeviceToken", deviceId);
        bundle.putString("Ucode", userId);
        // setQPart runs before putParcelable so the parceled bean carries this screen's part code.
        bean.setQPart(part);

        bundle.putParcelable("BranoViaSample", bean);
        dialog.setArguments(bundle);
        transaction.add(dialog, "downloadSampleDialog");
        transaction.commitAllowingStateLoss();
        dialog.setOnClickActionListener(new
                                                PageChangeListener() {
                                                    @Override
                                                    public void onPageChanged(int method, int position) {

                                                        // This position is the one the dialog reports; it
                                                        // shadows the outer parameter. That cell is redrawn
                                                        // before the practice screen is started.
                                                        adapter.notifyItemChanged(
                                                                position);

                                                        //采用技巧：已经完成的跳转直接可以下一页试做
                                                        Class<?>
                                                                turnClass = null;
                                                        // Routing rule: answered goes to
                                                        // BranoViaFirstActivity. Otherwise a saved
                                                        // progress count above 0 for this QCode also goes
                                                        // there, and a count of 0 or less goes to
                                                        // BranoViaQuestionActivity. Boolean.valueOf is
                                                        // true only for "true" in any case; null or "1"
                                                        // count as unanswered.
                                                        if (Boolean.valueOf(bean.getIsAnswered())) {
                                                            turnClass = BranoViaFirstActivity.class;
                                                        } else {
                                                            int count = SharedPrefsUtils.getIntPreference(
                                                                    BranoViaConfig.branoViaTag,
                                                                    BranoViaConfig.answerProgressTag.
                                                                            concat(bean.getQCode()), 0);
                                                            if (count <= 0) {
                                                                turnClass = BranoViaQuestionActivity.class;
                                                            } else {
                                                                turnClass =
                                                                        BranoViaFirstActivity.class;
                                                            }
                                                        }
                                                        // These are the same eight extras the item tap and
                                                        // the action tap put in showList, so the practice
                                                        // screens receive the same data whichever of the
                                                        // three paths opens them.
                                                        Intent intent = new Intent(BranoViaSampleActivity.this, turnClass);
                                                        bean.setQPart(part);
                                                        intent.putExtra("QTitle",
                                                                bean.getQTitle());
                                                        intent.putExtra("QPart",
                                                                bean.getQPart());
                                                        intent.putExtra("QCode",
                                                                bean.getQCode());
                                                        intent.putExtra("UserLevel",
                                                                bean.getUserSLevel());
                                                        intent.putExtra("UserMark",
                                                                bean.getUserMark());
                                                        intent.putExtra("AnswerInfo",
                                                                bean.getAnswerInfo());
                                                        intent.putExtra("AnswerDate",
                                                                bean.getAnswerDate());
                                                        intent.putExtra("FullMark",
                                                                bean.getFullMark());

                                                        BranoViaSampleActivity.this.startActivity(intent);
                                                    }
                                                });
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showLoading3() {
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showNoNetwork() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }
    @Override
    public void showList(List<BranoViaSampleBean.TableBean> samples) {
        if (netWorkLayout != null) {
            // A successful load returns the layout to NET_NORMAL before the list is refilled.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }

        // The list is cleared and refilled rather than reassigned, so the listeners created on the
        // first call keep reading the current data from the same list object.
        tableList.clear();
        tableList.addAll(samples);
        // The adapter and its listeners are built once, on the first result. Later results only
        // call notifyDataSetChanged, so the userId and part given to the adapter stay those of the
        // first call.
        if (adapter == null) {
            adapter = new TalkSampleAdapter(this, tableList);
            adapter.setupGridSpan(listView);
            adapter.setUserType(userId);
            adapter.setPart(part);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // When userId is "0", the sample is not opened. LoginActivity starts instead,
                    // with toPageName set to the simple class name of activity.
                    if ("0".equals(userId)) {
                        Intent loginintent = new Intent(activity, LoginActivity.class);
                        loginintent.putExtra("toPageName",
                                activity.getClass().getSimpleName());
                        activity.startActivity(loginintent);
                    } else {
                        BranoViaSampleBean.TableBean bean = tableList.get(position);
                        Class<?> turnClass = null;
                        //采用技巧：已经完成的跳转直接可以下一页试做
                        if (Boolean.valueOf(bean.getIsAnswered())) {
                            turnClass = BranoViaFirstActivity.class;
                        } else {
                            int count = SharedPrefsUtils.getIntPreference(BranoViaConfig.branoViaTag,
                                    BranoViaConfig.answerProgressTag.concat(bean.getQCode()), 0);
                            if (count <= 0) {
                                turnClass = BranoViaQuestionActivity.class;
                            } else {
                                turnClass = BranoViaFirstActivity.class;
                            }
                        }

                        Intent intent = new Intent(BranoViaSampleActivity.this, turnClass);
                        // setQPart runs before getQPart, so the QPart extra is this screen's part
                        // whatever the bean held before.
                        bean.setQPart(part);
                        intent.putExtra("QTitle", bean.getQTitle());
                        intent.putExtra("QPart", bean.getQPart());
                        intent.putExtra("QCode", bean.getQCode());
                        intent.putExtra("UserLevel", bean.getUserSLevel());
                        intent.putExtra("UserMark", bean.getUserMark());
                        intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                        intent.putExtra("AnswerDate", bean.getAnswerDate());
                        intent.putExtra("FullMark", bean.getFullMark());

                        startActivity(intent);

                    }
                }
            });
            // The action tap opens the practice screen only when a finished download task exists
            // and is current. Every other case goes to checkDownloadAgain.
            adapter.setOnClickActionListener(new PageChangeListener() {
                @Override
                public void onPageChanged(int method, int position) {
                    if ("0".equals(userId)) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("toPageName", activity.getClass().getSimpleName());
                        activity.startActivity(intent);
                    } else {
                        BranoViaSampleBean.TableBean bean = tableList.get(position);
                        // The task key is userId followed by QCode. For example, userId "12" and
                        // QCode "A1" give "12A1", so each user and sample pair maps to one task.
                        String key = userId.concat(bean.getQCode());
                        DownloadTask task = OkDownload.getInstance().getTask(key);
                        // Three conditions must all hold: a task exists, its progress status is 5,
                        // and TalkFileUtils.isFileFresh accepts the part and code. The bean's own
                        // QPart is used here, before setQPart below overwrites it.
                        if (task != null && task.progress.status == 5 && TalkFileUtils.isFileFresh(bean.getQPart(), bean.getQCode())) {
                            String hash = (String) task.progress.extra3;
                            // The hash stored in the task's extra3 is compared with the bean's
                            // QHash through isEqualNotEmpty. If that check fails, the sample is
                            // downloaded again instead of opened.
                            if (!AppUtils.isEqualNotEmpty(bean.getQHash(), hash)) {
                                checkDownloadAgain(position, bean);
                                return;
                            }
                            //采用技巧：已经完成的跳转直接可以下一页试做
                            Class<?> turnClass = null;
                            if (Boolean.valueOf(bean.getIsAnswered())) {
                                turnClass = BranoViaFirstActivity.class;
                            } else {
                                int count = SharedPrefsUtils.getIntPreference(BranoViaConfig.branoViaTag,
                                        BranoViaConfig.answerProgressTag.concat(bean.getQCode()), 0);
                                if (count <= 0) {
                                    turnClass = BranoViaQuestionActivity.class;
                                } else {
                                    turnClass = BranoViaFirstActivity.class;
                                }
                            }
                            Intent intent = new Intent(BranoViaSampleActivity.this, turnClass);
                            bean.setQPart(part);
                            intent.putExtra("QTitle", bean.getQTitle());
                            intent.putExtra("QPart", bean.getQPart());
                            intent.putExtra("QCode", bean.getQCode());
                            intent.putExtra("UserLevel", bean.getUserSLevel());
                            intent.putExtra("UserMark", bean.getUserMark());
                            intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                            intent.putExtra("AnswerDate", bean.getAnswerDate());
                            intent.putExtra("FullMark", bean.getFullMark());

                            startActivity(intent);
                        } else {
                            checkDownloadAgain(position, bean);
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showListError(String msg) {
        showMessage(null, msg);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    @Override
    public void showRetryView() {
        // NET_DATA_EMPTY is neither of the two states the layout's click listener acts on, so a
        // tap on the layout in this state does nothing here.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Reloads the list each time the network returns, using the part read in initContent.
        onUserInfoReady();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Every click is first passed to BaseActivity.onClick; only the back area is handled here.
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
