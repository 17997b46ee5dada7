/*
 * Shows a list of sample test papers and routes each tap to a download, answering, audio or review
 * screen. The list is either the general exam list (book type "1", sent with an empty code) or the
 * samples of one book. initData reads page, book and scan extras from the Intent, and
 * onUserInfoReady calls loadData; on page 6 the scanned result is first resolved into a book
 * through onBookSelected, and only then are samples requested. onSampleLoaded fills the shared
 * sampleInfo and rebuilds the adapter, whose click listener checks login and OkDownload tasks
 * before it opens screens or calls requestAnswerStatus. Payment runs through PayPresenter and
 * ItemActionListener, and sticky EventBus events for payment, login and download completion
 * trigger reloads.
 */
package com.gardavio.eng100.ixritix.pro.sample;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActivateCode;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.EventBusPay;
import com.gardavio.eng100.ixritix.bean.RefreshBookEventBus;
import com.gardavio.eng100.ixritix.bean.RefreshSampleEventBus;
import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.gardavio.eng100.ixritix.pro.question.AudioPlayerActivity;
import com.gardavio.eng100.ixritix.pro.question.QuestionFirstActivity;
import com.gardavio.eng100.ixritix.pro.question.QuestionRealModelActivity;
import com.gardavio.eng100.ixritix.pro.question.QuestionV1Activity;


import app.listener.ResultCallback;
import app.config.AppDirectories;
import app.answer.db.AnswerRecordDao;
import app.mvp.view.PayView;
import app.ui.dialog.DownloadPromptDialog;
import app.presenter.banner.BannerPresenter;
import app.view.banner.BannerView;
import app.common.widget.listener.Lifecycle2;
import app.common.widget.listener.PageChangeListener;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.listen.api.ListenApi;
import app.ixritix.download.SampleDownloadDialog;
import ixritix.sample.list.SampleListAdapter;
import app.practice.presenter.PayPresenter;
import app.practice.presenter.SamplePresenter;
import app.ixritix.callback.TestCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import com.alibaba.android.arouter.launcher.ARouter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * Serves as the view for SamplePresenter, BannerPresenter and PayPresenter together, so sample,
 * banner and payment callbacks all land on this one instance and share the fields below.
 */
public class SampleTestActivity extends BaseActivity implements TestCallback, BannerView, PayView {
    /**
     * Replaced in initData by getStringExtra, which returns null when the "BookCode" extra is
     * missing, so this "0" default survives only if the Intent itself is null; onBookSelected also
     * overwrites it.
     */
    private String bookCode = "0";
    /**
     * Only "1" and "2" lead to a sample request in loadData, onRefresh and the login handler. "1"
     * always sends an empty book code and "2" sends bookCode; any other type taken from bookInfo
     * requests nothing.
     */
    private String bookType = "1";
    private String bookTitle;
    /**
     * Page number from the Intent. Page 1 forces book type "1" and disables pay and activate;
     * pages 5 and 6 show the book title; page 6 makes loadData resolve the book from qrResult
     * first. A missing extra gives 0, which matches no toolbar branch.
     */
    private int page = 1;
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView sampleRecyclerView;
    private SampleListAdapter sampleAdapter;
    private SamplePresenter samplePresenter;
    /**
     * Either the parcelable from the Intent or the book delivered to onBookSelected, and it may be
     * null; the hash check in the click handler, the mini program path and showPayInfo all
     * dereference it.
     */
    private BookInfo.TableBean bookInfo;
    /**
     * One instance for the whole activity: onSampleLoaded copies fields into it instead of
     * replacing it, and the click handler, onSubmit and onResultReady all index its getTable()
     * with row positions.
     */
    private SampleInfo sampleInfo = new SampleInfo();
    public NetWorkLayout netWorkLayout;
    private BannerPresenter bannerPresenter;
    /**
     * Refilled in place by showBanners and handed by reference to every new adapter.
     */
    private List<BannerInfo.TableBean> bannerList = new ArrayList<>();
    private boolean bannerLoaded, loadFlag;
    private PayDialogFragment payDialog;
    public ConstraintLayout toolbarLayout, rightToolbarLayout, backToolbarLayout;
    public TextView titleView;
    /**
     * Used only for requestPayInfo from ItemActionListener; its answers arrive through the PayView
     * methods such as showPayInfo, showOrderError and showPayFailure.
     */
    private PayPresenter sampleDownloadPresenter;
    /**
     * Set when a pay request is sent, so repeated taps send only one request. showPayFailure,
     * showOrderResult, showOrderError and onEventBusPay clear it; showPayInfo does not, so it
     * stays set while the order screen is open until one of those arrives.
     */
    private boolean isPaying = false;
    private int position = 0;
    /**
     * Scan result passed to requestBookTable when page is 6; it is read only from the Intent.
     */
    private String qrResult;
    /**
     * Holds the action index of the latest item tap, written by the click listener in
     * setupAdapter.
     */
    private int clickAction = 1;
    public LinearLayout downloadContainer;

    /**
     * Builds the three presenters, gives each the class name as its token and attaches each to
     * this activity as its view. They must exist before onUserInfoReady runs loadData, because
     * loadData calls samplePresenter directly.
     */
    @Override
    public void initPresenters() {
        samplePresenter = new SamplePresenter(activity);
        samplePresenter.setToken(getClass().getName());
        attachPresenter(samplePresenter, this);

        bannerPresenter = new BannerPresenter(activity);
        bannerPresenter.setToken(getClass().getName());
        attachPresenter(bannerPresenter, this);

        sampleDownloadPresenter = new PayPresenter(activity);
        sampleDownloadPresenter.setToken(getClass().getName());
        attachPresenter(sampleDownloadPresenter, this);
    }

    @Override
    public int getLayoutId() {
        // Layout that supplies the toolbar, list, refresh and network views that initViews looks
        // up by id.
        return R.layout.fragment_sample_test;
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void initContent() {
    }

    @Override
    public void onUserInfoLoaded() {
    }

    /**
     * Starts the first load; initData only reads extras and wires views, so no sample request goes
     * out until this callback.
     */
    @Override
    public void onUserInfoReady() {
        loadData();
    }

    /**
     * Chooses between a sample request and a book lookup from page and bookType, which initData,
     * onBookSelected or a retry have set before the call.
     */
    public void loadData() {
        // Page 6 has no book yet, so it first requests the book table for the scanned result.
        // onBookSelected then sets page 5 and calls back here for the samples.
        if (page != 6) {
            // Example: page 5 with bookType "2" and bookCode "B1" calls loadSample(userId, "2",
            // "B1", deviceId), while page 1 forces type "1" and calls loadSample(userId, "1", "",
            // deviceId). A type such as "3" from bookInfo matches neither branch and sends
            // nothing.
            if ("2".equals(bookType)) {
                samplePresenter.loadSample(userId, bookType, bookCode, deviceId);
            } else if ("1".equals(bookType)) {
                samplePresenter.loadSample(userId, "1", "", deviceId);
            }
        } else {
            samplePresenter.requestBookTable(qrResult);
        }
    }

    /**
     * Only the back and right toolbar areas get this activity as their click listener; onClick
     * acts on the back id alone, so taps on the right area do nothing here.
     */
    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        rightToolbarLayout = findViewById(R.id.cons_toolbar_Right);
        backToolbarLayout = findViewById(R.id.cons_toolbar_Back);
        titleView = findViewById(R.id.toolbarTitle);
        sampleRecyclerView = findViewById(R.id.sample_list_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        downloadContainer = findViewById(R.id.llDownloadContainer);
        backToolbarLayout.setOnClickListener(this);
        rightToolbarLayout.setOnClickListener(this);
    }

    /**
     * Extras must be read before initToolbar, which uses page and bookTitle. initRefreshLayout
     * installs the layout manager before any data arrives, and setupAdapter attaches the adapter
     * later.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            bookInfo = intent.getParcelableExtra("BookInfo");
            bookTitle = intent.getStringExtra("BookTitle");
            bookCode = intent.getStringExtra("BookCode");
            // A missing "Page" extra gives 0, which is not 1, so bookType then comes from bookInfo
            // or falls back to "2".
            page = intent.getIntExtra("Page", 0);
            position = intent.getIntExtra("Position", 0);
            qrResult = intent.getStringExtra("QRResult");
            // Example: page 1 gives "1" whatever the other extras hold; page 5 with a BookInfo of
            // type "3" gives "3"; page 6 with no BookInfo gives "2" until onBookSelected replaces
            // it.
            if (page == 1) {
                bookType = "1";
            } else {
                if (bookInfo != null) {
                    bookType = bookInfo.getBookType();
                } else {
                    bookType = "2";
                }
            }
        }
        initToolbar();
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState currentState) {
                // NET_NULL opens the system wireless settings. Any state other than NET_NULL and
                // NET_ERROR, such as NET_DATA_EMPTY, falls through and does nothing on tap.
                if (currentState == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (currentState == NetWorkLayout.NetState.NET_ERROR) {
                    // The retry goes through loadData, so page 6 resolves its book first and type
                    // "1" sends an empty code.
                    loadData();
                }
            }
        });
        initRefreshLayout();
    }

    /**
     * When statusCallback is set it may consume the back press first; the back-stack logic below
     * runs only when it reports the press as not handled.
     */
    @Override
    public void onBackPressed() {
        if (statusCallback == null || !statusCallback.isBackHandled()) {
            // When getSupportFragmentManager().getBackStackEntryCount() returns 0 the activity finishes. Any other value runs getSupportFragmentManager().popBackStack() and
            // the screen stays.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // For book pages a sticky DOWNLOAD_REFRESH is posted before the activity finishes,
                // so a subscriber that registers later still receives it; the general list of type
                // "1" posts nothing.
                if (!"1".equals(bookType)) {
                    EventBus.getDefault().postSticky(EventBusType.DOWNLOAD_REFRESH);
                }
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * 支付成功处理
     */
    private void onPaySuccess() {
        // Marks the local copy as paid first so the redraw below shows it at once. For type "2" a
        // fresh loadSample then replaces the data; other types keep only this local change.
        if (sampleInfo != null) {
            sampleInfo.setIsPay("1");
        }
        if (sampleAdapter != null) {
            sampleAdapter.notifyDataSetChanged();
        }
        if ("2".equals(bookType)) {
            samplePresenter.loadSample(userId, bookType, bookCode, deviceId);
        }
    }

    /**
     * 设置列表适配器
     */
    private void setupAdapter() {
        // Runs after every sample or banner callback and builds a new adapter each time, so the
        // list reflects the current sampleInfo and bannerList. Any refresh indicator is closed
        // first.
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        // The teacher flag is read from the local answer database on every rebuild and passed to
        // the adapter together with the user id.
        AnswerRecordDao answerDao = new AnswerRecordDao(AppUtils.getAppContext());
        String isTeacher = answerDao.getLoginIsTeacher();
        // The adapter receives the same bannerList, sampleInfo and bookInfo references, plus an
        // ItemActionListener for the pay and activate buttons.
        sampleAdapter = new SampleListAdapter(this, deviceId, bookType,
                bannerList, sampleInfo, bookInfo, new ItemActionListener());
        sampleAdapter.setUserId(userId);
        sampleAdapter.setIsTeacher(isTeacher);
        sampleRecyclerView.setAdapter(sampleAdapter);
        // 点击事件
        sampleAdapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int currentAction, int position) {
                clickAction = currentAction;
                //用户没有登录，跳转到登录页面
                if ("0".equals(userId)) {
                    Intent intentLogin = new Intent(SampleTestActivity.this.activity, LoginActivity.class);
                    intentLogin.putExtra("toPageName", SampleTestActivity.this.activity.getClass().getSimpleName());
                    SampleTestActivity.this.activity.startActivity(intentLogin);
                    return;
                }
                //点击套卷、听力、口语之前,判断该条目的样题是否下载过，
                //如果没有下载过，则下载该样题
                SampleInfo.TableBean TableBean = sampleInfo.getTable().get(position);
                // Two tasks are looked up in OkDownload: one keyed by the book code and one per
                // sample, keyed by userId plus qCode; only status 7 lets a check pass. A missing
                // task, any other status or a hash difference ends in downloadSample and a return,
                // so navigation below runs only for rows that passed every check.
                DownloadTask task = OkDownload.getInstance().getTask(TableBean.getBookCode());
                if (task == null || task.progress.status != 7) {
                    //如果该条目全部样题没有下载过（或者下载不完成）
                    if ("1".equals(bookType)) {
                        //再次判断是否样题被下载
                        String sampleName = userId.concat(TableBean.getQCode());
                        DownloadTask taskSample = OkDownload.getInstance().getTask(sampleName);
                        if (taskSample == null || taskSample.progress.status != 7) {
                            //没有下载样题，那么下载样题
                            downloadSample(currentAction, position, TableBean);
                            return;
                        }
                    } else {
                        //图书类型不为1时，直接下载样题
                        downloadSample(currentAction, position, TableBean);
                        return;
                    }
                } else {
                    // With the book task at status 7, the book's file hash from bookInfo is
                    // compared with the hash stored in the task's extra3, so bookInfo must be
                    // non-null here. Any result from isEqualNotEmpty other than true downloads
                    // again.
                    if (!AppUtils.isEqualNotEmpty(bookInfo.getFileHash(), (String) task.progress.extra3)) {
                        //如果该条目全部样题下载过（并且下载完成），但是hash值不相同（这种情况出现在主听力文件更新后，点击下载）
                        downloadSample(currentAction, position, TableBean);
                        return;
                    } else {
                        //如果该条目全部样题下载过（并且下载完成），但是hash值相同
                        String sampleName = userId.concat(TableBean.getQCode());
                        DownloadTask taskSample1 = OkDownload.getInstance().getTask(sampleName);
                        if (taskSample1 == null || taskSample1.progress.status != 7) {
                            //没有下载样题，那么下载样题
                            downloadSample(currentAction, position, TableBean);
                            return;
                        }
                        if (!AppUtils.isEqualNotEmpty(TableBean.getFileHash(), (String) taskSample1.progress.extra3)) {
                            //如果该条目全部样题下载过（并且下载完成），但是hash值不相同（这种情况出现在主听力文件更新后，没有点击过下载）
                            downloadSample(currentAction, position, TableBean);
                            return;
                        }
                    }
                }

                // A version that is empty or "1" selects the older Activities through Intents.
                // Other versions go through ARouter routes, and action 4 acts only for version
                // "2".
                String version = TableBean.getVersion();
                String qCode = TableBean.getQCode();
                // Online, no screen opens here. The request carries answer type "1" and the row
                // position, which matches the position parameter that onResultReady and onSubmit
                // use to index the table.
                if (currentAction == 1) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        //有网时，请求答题信息
                        samplePresenter.requestAnswerStatus(userId, position, "1", TableBean.getQCode(), deviceId);
                    } else {
                        //没网时
                        Class targetClass;
                        // Offline, a true result from ListenApi.checkPurchase for answer type "1"
                        // picks QuestionFirstActivity whatever the version; otherwise the version
                        // decides.
                        boolean isAnalysis = ListenApi.checkPurchase(userId, TableBean.getQCode(), "", "1", version);
                        if (isAnalysis) {
                            targetClass = QuestionFirstActivity.class;
                        } else if (TextUtils.isEmpty(version) || "1".equals(version)) {
                            // The row's version is normalised to "1", so the Version extra below
                            // reads "1" for an empty value.
                            TableBean.setVersion("1");
                            targetClass = QuestionV1Activity.class;
                        } else {
                            // Integer.valueOf throws NumberFormatException if bookType is null or
                            // not numeric; "1" and "2" parse to 1 and 2.
                            ARouter.getInstance().build("/question/answer")
                                    .withString("bookCode", TableBean.getBookCode())
                                    .withInt("bookType", Integer.valueOf(bookType))
                                    .withInt("answerType", 1)
                                    .withString("qPCode", TableBean.getQCode())
                                    .withString("qPTitle", TableBean.getTitleText())
                                    .withString("version", TableBean.getVersion())
                                    .navigation();
                            return;
                        }
                        // AnswerType is fixed at "1" while CurrentAnswerType carries the row's own
                        // answer type; ModelType is 1 here, against 5 for action 3 and 3 for
                        // action 4.
                        Intent intent = new Intent(SampleTestActivity.this.activity, targetClass);
                        intent.putExtra("BookCode", TableBean.getBookCode());
                        intent.putExtra("QCode", TableBean.getQCode());
                        intent.putExtra("TitleText", TableBean.getTitleText());
                        intent.putExtra("IsAnswered", TableBean.getIsAnswered());
                        intent.putExtra("BookTitle", bookTitle);
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("AnswerCode", TableBean.getAnswerCode());
                        intent.putExtra("TitleAudio", TableBean.getTitleAudio());
                        intent.putExtra("AnswerType", "1");
                        intent.putExtra("CurrentAnswerType", TableBean.getAnswerType());
                        intent.putExtra("AnswerInfo", TableBean.getAnswerInfo());
                        intent.putExtra("AnswerDate", TableBean.getAnswerDate());
                        intent.putExtra("UserMark", TableBean.getUserMark());
                        intent.putExtra("AnswerCode", TableBean.getAnswerCode());
                        intent.putExtra("Version", TableBean.getVersion());
                        intent.putExtra("ModelType", 1);
                        startActivity(intent);
                    }
                } else if (currentAction == 2) {
                    if (TextUtils.isEmpty(version) || "1".equals(version)) {
                        Intent intent = new Intent(SampleTestActivity.this.activity, AudioPlayerActivity.class);
                        intent.putExtra("BookTitle", bookTitle);
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("QCode", TableBean.getQCode());
                        intent.putExtra("BookCode", TableBean.getBookCode());
                        intent.putExtra("QTitle", TableBean.getTitleText());
                        intent.putExtra("TitleText", TableBean.getTitleText());
                        intent.putExtra("TitleAudio", TableBean.getTitleAudio());
                        intent.putExtra("AnswerType", "1");
                        intent.putExtra("ModelType", 1);
                        SampleTestActivity.this.startActivity(intent);
                    } else {
                        ARouter.getInstance().build("/question/audioplayer")
                                .withString("bookCode", TableBean.getBookCode())
                                .withString("qPCode", TableBean.getQCode())
                                .withString("qPTitle", TableBean.getTitleText())
                                .navigation();
                    }
                } else if (currentAction == 3) {
                    // Same flow as action 1, but with answer type "2", QuestionRealModelActivity
                    // as the older fallback and ModelType 5.
                    if (NetworkUtils.isNetworkAvailable()) {
                        samplePresenter.requestAnswerStatus(userId, position, "2", TableBean.getQCode(), deviceId);
                    } else {
                        Class targetClass;
                        boolean isAnalysis = ListenApi.checkPurchase(userId, TableBean.getQCode(), "", "2", version);
                        if (isAnalysis) {
                            targetClass = QuestionFirstActivity.class;
                        } else if (TextUtils.isEmpty(version) || "1".equals(version)) {
                            targetClass = QuestionRealModelActivity.class;
                        } else {
                            ARouter.getInstance().build("/question/answer")
                                    .withString("bookCode", TableBean.getBookCode())
                                    .withInt("bookType", Integer.valueOf(bookType))
                                    .withInt("answerType", 2)
                                    .withString("qPCode", TableBean.getQCode())
                                    .withString("qPTitle", TableBean.getTitleText())
                                    .withString("version", TableBean.getVersion())
                                    .navigation();
                            return;
                        }
                        Intent intent = new Intent(SampleTestActivity.this.activity, targetClass);
                        // Both branches put the same keys with the same values, so the Intent does
                        // not depend on bookType; only the order of the calls differs.
                        if ("1".equals(bookType)) {
                            intent.putExtra("BookCode", TableBean.getBookCode());
                            intent.putExtra("QCode", TableBean.getQCode());
                            intent.putExtra("TitleText", TableBean.getTitleText());
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("TitleAudio", TableBean.getTitleAudio());
                            intent.putExtra("IsAnswered", TableBean.getIsAnswered());
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("CurrentAnswerType", TableBean.getAnswerType());
                            intent.putExtra("AnswerCode", TableBean.getAnswerCode());
                            intent.putExtra("AnswerDate", TableBean.getAnswerDate());
                            intent.putExtra("AnswerInfo", TableBean.getAnswerInfo());
                            intent.putExtra("UserMark", TableBean.getUserMark());
                            intent.putExtra("ModelType", 5);
                            intent.putExtra("Version", TableBean.getVersion());
                        } else {
                            intent.putExtra("BookCode", TableBean.getBookCode());
                            intent.putExtra("QCode", TableBean.getQCode());
                            intent.putExtra("TitleText", TableBean.getTitleText());
                            intent.putExtra("IsAnswered", TableBean.getIsAnswered());
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("AnswerCode", TableBean.getAnswerCode());
                            intent.putExtra("TitleAudio", TableBean.getTitleAudio());
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("CurrentAnswerType", TableBean.getAnswerType());
                            intent.putExtra("AnswerInfo", TableBean.getAnswerInfo());
                            intent.putExtra("AnswerDate", TableBean.getAnswerDate());
                            intent.putExtra("UserMark", TableBean.getUserMark());
                            intent.putExtra("AnswerCode", TableBean.getAnswerCode());
                            intent.putExtra("ModelType", 5);
                            intent.putExtra("Version", TableBean.getVersion());
                        }
                        SampleTestActivity.this.startActivity(intent);
                    }
                } else if (currentAction == 4) {
                    // Review mode. A version that is empty or "1" opens QuestionV1Activity at
                    // pager 0 with ModelType 3 and an empty WorkID; "2" opens the ARouter answer
                    // route with isTestReview true; any other version, such as "3", does nothing.
                    if (TextUtils.isEmpty(version) || "1".equals(version)) {
                        Intent intent = new Intent(SampleTestActivity.this.activity, QuestionV1Activity.class);
                        intent.putExtra("PagerIndex", 0);
                        intent.putExtra("ModelType", 3);
                        intent.putExtra("TitleText", TableBean.getTitleText());
                        intent.putExtra("TitleAudio", TableBean.getTitleAudio());
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("WorkID", "");
                        intent.putExtra("QCode", qCode);
                        intent.putExtra("AnswerType", "1");
                        intent.putExtra("ActionType", 1);
                        SampleTestActivity.this.startActivity(intent);
                    } else if ("2".equals(version)) {
                        ARouter.getInstance().build("/question/answer")
                                .withString("bookCode", TableBean.getBookCode())
                                .withInt("bookType", Integer.parseInt(bookType))
                                .withString("qPCode", TableBean.getQCode())
                                .withString("qPTitle", TableBean.getTitleText())
                                .withInt("answerType", 1)
                                .withInt("actionType", 1)
                                .withString("workID", "")
                                .withString("version", version)
                                .withInt("currentPager", 0)
                                .withBoolean("isTestReview", true)
                                .navigation();
                    }
                }
            }
        });
        // 微信小程序
        sampleAdapter.setOnSkipWXListener(new ResultCallback() {

            // The data argument is ignored. The network check and the installed-client check each
            // show a toast and stop before any request is built.
            @Override
            public void onResult(String data) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast("请检查网络！");
                    return;
                }
                // createWXAPI gets this activity and the app id string; isWXAppInstalled returns
                // false when no WeChat client is present.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                //判断是否安装了微信客户端
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showToast("您没有安装微信客户端！");
                    return;
                }

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID";
                // The book name and code from bookInfo are placed into the query string as they
                // are, with no URL encoding, so bookInfo must be non-null when this listener
                // fires.
                req.path = "pages/book/info?appid=YOUR_MINI_PROGRAM_APP_ID&bookname=" + bookInfo.getBookName() + "&bookcode=" + bookInfo.getBookCode() + "&from=android";  //拉起小程序页面的可带参路径，不填默认拉起小程序首页

                // Asks WeChat for the release build of the mini program.
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            }
        });
    }

    /**
     * Page 1 shows a fixed title; pages 5 and 6 show bookTitle, which on page 6 may still be null
     * until onBookSelected sets it. Any other page leaves the title and back button as the layout
     * defines them.
     */
    private void initToolbar() {
        toolbarLayout.setVisibility(View.VISIBLE);
        setupStatusBarTranslucent(true);
        if (page == 1) {
            titleView.setText("高考真题");
            backToolbarLayout.setVisibility(View.VISIBLE);
        } else if (page == 5) {
            titleView.setText(bookTitle);
            backToolbarLayout.setVisibility(View.VISIBLE);
        } else if (page == 6) {
            titleView.setText(bookTitle);
            backToolbarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All refresh, overscroll and load-more gestures are switched off, so the refresh listener
     * below runs only if refreshing is started some other way.
     */
    private void initRefreshLayout() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        // Vertical and not reversed.
        sampleRecyclerView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Change animations and all durations are turned off, so notifyDataSetChanged after a
        // payment or a download redraws rows with no fade or slide.
        DefaultItemAnimator questionItemAnimator = new DefaultItemAnimator();
        questionItemAnimator.setSupportsChangeAnimations(false);
        questionItemAnimator.setChangeDuration(0L);
        questionItemAnimator.setAddDuration(0L);
        questionItemAnimator.setRemoveDuration(0L);
        sampleRecyclerView.setItemAnimator(questionItemAnimator);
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
                // Repeats the sample request from loadData but never its page-6 book lookup.
                if ("2".equals(bookType)) {
                    samplePresenter.loadSample(userId, bookType, bookCode, deviceId);
                } else if ("1".equals(bookType)) {
                    samplePresenter.loadSample(userId, "1", "", deviceId);
                }
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    /**
     * Adds SampleDownloadDialog as a fragment, with the row's codes, hashes and titles in its
     * arguments. When the dialog reports a completed download, the tap is routed again through the
     * listener below.
     */
    private void showDownloadDialog(int currentAction, int position, SampleInfo.TableBean tableBean) {
        //弹出全部下载对话框
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.setTransition(4097);
        SampleDownloadDialog sampleDownloadDialog = new SampleDownloadDialog();
        //传递必要参数
        Bundle args = new Bundle();
        // The book fields start empty and are filled only for non-"1" types that have a bookInfo,
        // so the general list sends an empty book URL, hash and name.
        String bookDownloadUrl = "";
        String bookDownloadHash = "";
        String bookName = "";
        if (!"1".equals(bookType) && bookInfo != null) {
            bookDownloadUrl = bookInfo.getFileUrl();
            bookDownloadHash = bookInfo.getFileHash();
            bookName = bookInfo.getBookName();
        }
        args.putString("BookCode", tableBean.getBookCode());
        args.putString("SampleCode", tableBean.getQCode());
        args.putString("Version", tableBean.getVersion());
        args.putString("BookFileUrl", bookDownloadUrl);
        args.putString("BookFileHash", bookDownloadHash);
        args.putString("BookTitle", bookName);
        args.putString("SampleFileHash", tableBean.getFileHash());
        args.putString("TitleAudio", tableBean.getTitleAudio());
        args.putString("TitleText", tableBean.getTitleText());
        args.putString("BookType", bookType);
        // The callback below receives its own action type and position and routes with those, not
        // with the currentAction and position given to this method.
        args.putInt("Position", position);
        args.putString("DeviceToken", deviceId);
        args.putString("UCode", userId);
        args.putInt("ActionType", currentAction);
        sampleDownloadDialog.setArguments(args);
        fm.add(sampleDownloadDialog, "downloadSampleDialog");
        // commitAllowingStateLoss avoids the exception a plain commit throws after the activity
        // state is saved. The commit runs later on the main thread, so the listener set just below
        // is in place before the dialog attaches.
        fm.commitAllowingStateLoss();
        sampleDownloadDialog.setOnDownloadActionListener(new SampleDownloadDialog.DownloadActionListener() {
            @Override
            public void onDownloadResult(boolean isDownload, int currentActionType, int pos) {
                // A false result returns here without touching the list.
                if (!isDownload) {
                    return;
                }
                // The list is redrawn first, so its rows re-bind before navigation starts.
                sampleAdapter.notifyDataSetChanged();
                tableBean.getAnswerType();
                String version = tableBean.getVersion();
                boolean isAnswered = Boolean.valueOf(tableBean.getIsAnswered());
                String qCode = tableBean.getQCode();
                // Offline, every action stops here with a toast, including playback and review,
                // which the tap handler runs without a network check.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast("请检查网络！");
                    return;
                }
                // From here the routing matches the tap handler in setupAdapter, using pos and
                // currentActionType from the dialog and the captured tableBean.
                if (currentActionType == 1) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        samplePresenter.requestAnswerStatus(userId, pos, "1", tableBean.getQCode(), deviceId);
                    } else {
                        Class targetClass;
                        boolean isAnalysis = ListenApi.checkPurchase(userId, tableBean.getQCode(), "", "1", version);

                        if (isAnalysis) {
                            targetClass = QuestionFirstActivity.class;
                        } else if (TextUtils.isEmpty(version) || "1".equals(version)) {
                            tableBean.setVersion("1");
                            targetClass = QuestionV1Activity.class;
                        } else {
                            ARouter.getInstance().build("/question/answer")
                                    .withString("bookCode", tableBean.getBookCode())
                                    .withInt("bookType", Integer.valueOf(bookType))
                                    .withInt("answerType", 1)
                                    .withString("qPCode", tableBean.getQCode())
                                    .withString("qPTitle", tableBean.getTitleText())
                                    .withString("version", tableBean.getVersion())
                                    .navigation();
                            return;
                        }
                        Intent intent = new Intent(SampleTestActivity.this.activity, targetClass);
                        intent.putExtra("BookCode", tableBean.getBookCode());
                        intent.putExtra("QCode", tableBean.getQCode());
                        intent.putExtra("TitleText", tableBean.getTitleText());
                        intent.putExtra("IsAnswered", tableBean.getIsAnswered());
                        intent.putExtra("BookTitle", bookTitle);
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                        intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                        intent.putExtra("AnswerType", "1");
                        intent.putExtra("CurrentAnswerType", tableBean.getAnswerType());
                        intent.putExtra("AnswerInfo", tableBean.getAnswerInfo());
                        intent.putExtra("AnswerDate", tableBean.getAnswerDate());
                        intent.putExtra("UserMark", tableBean.getUserMark());
                        intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                        intent.putExtra("Version", tableBean.getVersion());
                        intent.putExtra("ModelType", 1);
                        startActivity(intent);
                    }
                } else if (currentActionType == 2) {
                    if (TextUtils.isEmpty(version) || "1".equals(version)) {
                        Intent intent = new Intent(SampleTestActivity.this.activity, AudioPlayerActivity.class);
                        intent.putExtra("BookTitle", bookTitle);
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("QCode", tableBean.getQCode());
                        intent.putExtra("BookCode", tableBean.getBookCode());
                        intent.putExtra("QTitle", tableBean.getTitleText());
                        intent.putExtra("TitleText", tableBean.getTitleText());
                        intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                        intent.putExtra("AnswerType", "1");
                        intent.putExtra("ModelType", 1);
                        SampleTestActivity.this.startActivity(intent);
                    } else {
                        ARouter.getInstance().build("/question/audioplayer")
                                .withString("bookCode", tableBean.getBookCode())
                                .withString("qPCode", tableBean.getQCode())
                                .withString("qPTitle", tableBean.getTitleText())
                                .navigation();
                    }
                } else if (currentActionType == 3) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        samplePresenter.requestAnswerStatus(userId, pos, "2", tableBean.getQCode(), deviceId);
                    } else {
                        Class targetClass;
                        boolean isAnalysis = ListenApi.checkPurchase(userId, tableBean.getQCode(), "", "2", version);
                        if (isAnalysis) {
                            targetClass = QuestionFirstActivity.class;
                        } else if (TextUtils.isEmpty(version) || "1".equals(version)) {
                            targetClass = QuestionRealModelActivity.class;
                        } else {
                            ARouter.getInstance().build("/question/answer")
                                    .withString("bookCode", tableBean.getBookCode())
                                    .withInt("bookType", Integer.valueOf(bookType))
                                    .withInt("answerType", 2)
                                    .withString("qPCode", tableBean.getQCode())
                                    .withString("qPTitle", tableBean.getTitleText())
                                    .withString("version", tableBean.getVersion())
                                    .navigation();
                            return;
                        }
                        Intent intent = new Intent(SampleTestActivity.this.activity, targetClass);
                        if ("1".equals(bookType)) {
                            intent.putExtra("BookCode", tableBean.getBookCode());
                            intent.putExtra("QCode", tableBean.getQCode());
                            intent.putExtra("TitleText", tableBean.getTitleText());
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                            intent.putExtra("IsAnswered", tableBean.getIsAnswered());
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("CurrentAnswerType", tableBean.getAnswerType());
                            intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                            intent.putExtra("AnswerDate", tableBean.getAnswerDate());
                            intent.putExtra("AnswerInfo", tableBean.getAnswerInfo());
                            intent.putExtra("UserMark", tableBean.getUserMark());
                            intent.putExtra("ModelType", 5);
                            intent.putExtra("Version", tableBean.getVersion());
                            // The second put replaces the first; version holds the value read at
                            // the start of this callback.
                            intent.putExtra("Version", version);
                        } else {
                            intent.putExtra("BookCode", tableBean.getBookCode());
                            intent.putExtra("QCode", tableBean.getQCode());
                            intent.putExtra("TitleText", tableBean.getTitleText());
                            intent.putExtra("IsAnswered", tableBean.getIsAnswered());
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                            intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("CurrentAnswerType", tableBean.getAnswerType());
                            intent.putExtra("AnswerInfo", tableBean.getAnswerInfo());
                            intent.putExtra("AnswerDate", tableBean.getAnswerDate());
                            intent.putExtra("UserMark", tableBean.getUserMark());
                            intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                            intent.putExtra("ModelType", 5);
                            intent.putExtra("Version", tableBean.getVersion());
                            intent.putExtra("Version", version);
                        }
                        SampleTestActivity.this.startActivity(intent);
                    }
                } else if (currentActionType == 4) {
                    // As in the tap handler, a version other than empty, "1" or "2" opens nothing.
                    if (TextUtils.isEmpty(version) || "1".equals(version)) {
                        Intent intent = new Intent(SampleTestActivity.this.activity, QuestionV1Activity.class);
                        intent.putExtra("PagerIndex", 0);
                        intent.putExtra("ModelType", 3);
                        intent.putExtra("TitleText", tableBean.getTitleText());
                        intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("WorkID", "");
                        intent.putExtra("QCode", qCode);
                        intent.putExtra("AnswerType", "1");
                        intent.putExtra("ActionType", 1);
                        SampleTestActivity.this.startActivity(intent);
                    } else if ("2".equals(version)) {
                        ARouter.getInstance().build("/question/answer")
                                .withString("bookCode", tableBean.getBookCode())
                                .withInt("bookType", Integer.parseInt(bookType))
                                .withString("qPCode", tableBean.getQCode())
                                .withString("qPTitle", tableBean.getTitleText())
                                .withInt("answerType", 1)
                                .withInt("actionType", 1)
                                .withString("workID", "")
                                .withString("version", version)
                                .withInt("currentPager", 0)
                                .withBoolean("isTestReview", true)
                                .navigation();
                    }
                }
            }
        });
    }


    /**
     * Shows the data-empty state along with the error text; a tap on the layout in that state does
     * nothing, because the listener from initData handles only NET_NULL and NET_ERROR.
     */
    @Override
    public void onInputChanged(String error) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
        showMessage(null, error);
    }

    /**
     * Clearing isPaying lets the pay button send a new request after a failure.
     */
    @Override
    public void showPayFailure(String error) {
        isPaying = false;
        showMessage(null, error);
    }

    @Override
    public void showNoData() {

    }


    /**
     * Ends the paying state; the order code and message are not used.
     */
    @Override
    public void showOrderResult(String orderCode, String message) {
        isPaying = false;
    }

    /**
     * Opens the screen for the row at position, choosing by version, buyOrFree and answer state;
     * unlike onResultReady, it takes the answer fields from the row itself.
     */
    @Override
    public void onSubmit(int position, String buyOrFree, String bookCode) {
        // position must index sampleInfo's current table, or get throws IndexOutOfBoundsException.
        SampleInfo.TableBean tableBean = sampleInfo.getTable().get(position);
        // Read before the setVersion below, so for an empty version checkPurchase and the Version
        // extra get the original empty value while the row itself becomes "1".
        String version = tableBean.getVersion();
        String isAnsweredStr = tableBean.getIsAnswered();
        boolean isAnswered = false;
        if (!TextUtils.isEmpty(isAnsweredStr)) {
            // Boolean.valueOf gives true only for "true" in any letter case, so "1" or "yes" count
            // as not answered.
            isAnswered = Boolean.valueOf(isAnsweredStr);
        }
        Intent intent = null;
        Class targetClass;
        if (TextUtils.isEmpty(version) || "1".equals(version)) {
            tableBean.setVersion("1");
            // Reaching the else-if means buyOrFree is not "1", so on this version path one of the
            // two branches always sets intent.
            if (isAnswered || "1".equals(buyOrFree)) {
                // In this branch checkPurchase gets buyOrFree as the answer type, and IsAnswered
                // is sent as "false" whatever the row says.
                boolean isAnalysis = ListenApi.checkPurchase(userId, tableBean.getQCode(), "", buyOrFree, version);
                targetClass = !isAnalysis ? QuestionV1Activity.class : QuestionFirstActivity.class;
                intent = new Intent(activity, targetClass);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("QCode", tableBean.getQCode());
                intent.putExtra("BookCode", tableBean.getBookCode());
                intent.putExtra("TitleText", tableBean.getTitleText());
                intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                intent.putExtra("AnswerType", buyOrFree);
                intent.putExtra("CurrentAnswerType", buyOrFree);
                intent.putExtra("BookType", bookType);
                intent.putExtra("IsAnswered", "false");
                intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                intent.putExtra("AnswerDate", tableBean.getAnswerDate());
                intent.putExtra("AnswerInfo", tableBean.getAnswerInfo());
                intent.putExtra("UserMark", tableBean.getUserMark());
                intent.putExtra("Version", version);
                intent.putExtra("ModelType", 1);
            } else if (!"1".equals(buyOrFree)) {
                boolean isAnalysis = ListenApi.checkPurchase(userId, tableBean.getQCode(), "", "2", version);
                // isAnswered is always false here, since an answered row took the first branch, so
                // the target depends only on checkPurchase.
                targetClass = isAnswered || isAnalysis ? QuestionFirstActivity.class : QuestionRealModelActivity.class;
                intent = new Intent(activity, targetClass);
                // Both branches set the same keys and values; only the order of the calls differs.
                if ("1".equals(bookType)) {
                    intent.putExtra("BookCode", tableBean.getBookCode());
                    intent.putExtra("QCode", tableBean.getQCode());
                    intent.putExtra("TitleText", tableBean.getTitleText());
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                    intent.putExtra("IsAnswered", isAnsweredStr);
                    intent.putExtra("AnswerType", buyOrFree);
                    intent.putExtra("CurrentAnswerType", buyOrFree);
                    intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                    intent.putExtra("AnswerDate", tableBean.getAnswerDate());
                    intent.putExtra("AnswerInfo", tableBean.getAnswerInfo());
                    intent.putExtra("UserMark", tableBean.getUserMark());
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", version);
                } else {
                    intent.putExtra("BookCode", tableBean.getBookCode());
                    intent.putExtra("QCode", tableBean.getQCode());
                    intent.putExtra("TitleText", tableBean.getTitleText());
                    intent.putExtra("IsAnswered", isAnsweredStr);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                    intent.putExtra("AnswerType", buyOrFree);
                    intent.putExtra("CurrentAnswerType", buyOrFree);
                    intent.putExtra("AnswerInfo", tableBean.getAnswerInfo());
                    intent.putExtra("AnswerDate", tableBean.getAnswerDate());
                    intent.putExtra("UserMark", tableBean.getUserMark());
                    intent.putExtra("AnswerCode", tableBean.getAnswerCode());
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", version);
                }
            }
        } else {
            // Example: a buyOrFree of "1" gives 1, while "2", "0" or null give 2; "" + answerType
            // then turns it back into "1" or "2" for checkPurchase and the extras.
            int answerType = "1".equals(buyOrFree) ? 1 : 2;
            boolean isAnalysis = ListenApi.checkPurchase(userId, tableBean.getQCode(), "", "" + answerType, version);
            // Unanswered rows without a true checkPurchase go to the ARouter answer route and
            // return; every other row opens QuestionFirstActivity.
            if (!isAnswered && !isAnalysis) {
                ARouter.getInstance().build("/question/answer")
                        .withString("bookCode", tableBean.getBookCode())
                        .withInt("bookType", Integer.valueOf(bookType))
                        .withInt("answerType", answerType)
                        .withString("qPCode", tableBean.getQCode())
                        .withString("qPTitle", tableBean.getTitleText())
                        .withString("version", tableBean.getVersion())
                        .navigation();
                return;
            }
            intent = new Intent(activity, QuestionFirstActivity.class);
            intent.putExtra("BookTitle", bookTitle);
            intent.putExtra("QCode", tableBean.getQCode());
            intent.putExtra("BookCode", tableBean.getBookCode());
            intent.putExtra("TitleText", tableBean.getTitleText());
            intent.putExtra("TitleAudio", tableBean.getTitleAudio());
            intent.putExtra("AnswerType", "" + answerType);
            intent.putExtra("CurrentAnswerType", "" + answerType);
            intent.putExtra("BookType", bookType);
            intent.putExtra("IsAnswered", isAnsweredStr);
            intent.putExtra("AnswerCode", tableBean.getAnswerCode());
            intent.putExtra("AnswerDate", tableBean.getAnswerDate());
            intent.putExtra("AnswerInfo", tableBean.getAnswerInfo());
            intent.putExtra("UserMark", tableBean.getUserMark());
            intent.putExtra("Version", version);
            intent.putExtra("ModelType", 1);
        }
        // Every path that reaches this line has set intent.
        startActivity(intent);
    }

    /**
     * Resets the network layout first, then copies the charge delay, pay flag and table into the
     * existing sampleInfo. A null result keeps the old content but still rebuilds the adapter.
     */
    @Override
    public void onSampleLoaded(SampleInfo sampleInfoData) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        if (sampleInfoData != null) {
            sampleInfo.setChargeDelay(sampleInfoData.getChargeDelay());
            sampleInfo.setIsPay(sampleInfoData.getIsPay());
            sampleInfo.setTable(sampleInfoData.getTable());
            if (bookInfo != null) {
                List<SampleInfo.TableBean> sampleList = sampleInfoData.getTable();
                if (sampleList != null) {
                    // Example: a table of 12 rows sets the book's subject count to "12"; a null
                    // table leaves it unchanged.
                    bookInfo.setSubjectCount(String.valueOf(sampleList.size()));
                }
            }
        }
        setupAdapter();
    }

    /**
     * Shows the data-empty state; in that state the listener from initData ignores a tap on the
     * layout.
     */
    @Override
    public void showRetryView() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    /**
     * Replaces the book, code, type and title with the resolved book and sets page 5 before
     * calling loadData, so that call requests samples instead of looking up the book again.
     * currentBook must be non-null.
     */
    @Override
    public void onBookSelected(BookInfo.TableBean currentBook) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        bookInfo = currentBook;
        bookCode = currentBook.getBookCode();
        bookType = currentBook.getBookType();
        bookTitle = currentBook.getBookName();
        page = 5;
        // An empty book name keeps the current title text.
        if (!TextUtils.isEmpty(bookTitle)) {
            titleView.setText(bookTitle);
        }
        loadData();
    }

    @Override
    public void showSmallBanners(List<SmallBannerInfo.TableBean> bannerList) {

    }

    /**
     * Opens the order screen with the price, coupon and balance fields from the pay info plus
     * bookCode, bookTitle and bookInfo's picture; bookInfo must be non-null here, and isPaying
     * stays set.
     */
    @Override
    public void showPayInfo(PayInfo tableBean) {
        Intent intent = new Intent(activity, PayOrderActivity.class);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("BookTitle", bookTitle);
        intent.putExtra("BookImage", bookInfo.getPicture());
        intent.putExtra("PayPrice", tableBean.getPayPrice());
        intent.putExtra("Price", tableBean.getPrice());
        intent.putExtra("UserCouponID", tableBean.getUserCouponID());
        intent.putExtra("DiscountPrice", tableBean.getDiscountPrice());
        intent.putExtra("CouponValue", tableBean.getCouponValue());
        intent.putExtra("CouponID", tableBean.getCouponID());
        intent.putExtra("UserBalance", tableBean.getUserBalance());
        startActivity(intent);

    }

    /**
     * Same routing as onSubmit, except that the answer code, date, info, user mark and IsAnswered
     * come from the parameters instead of the row.
     */
    @Override
    public void onResultReady(int position, String isAnsweredStr, String buyOrFree, String answerCode,
                                       String answerDate, String answerInfo, String userMark) {
        // position must be a valid index into sampleInfo's current table.
        SampleInfo.TableBean tableBean = sampleInfo.getTable().get(position);
        boolean isAnswered = false;
        if (!TextUtils.isEmpty(isAnsweredStr)) {
            isAnswered = Boolean.valueOf(isAnsweredStr);
        }
        // Read before setVersion, so checkPurchase and the Version extra see the original value,
        // for example "" rather than "1".
        String version = tableBean.getVersion();
        Class targetClass;
        Intent intent = null;
        if (TextUtils.isEmpty(version) || "1".equals(version)) {
            tableBean.setVersion("1");
            // Unlike onSubmit, an answered row whose buyOrFree is not "1" takes the else branch
            // here and, because it is answered, opens QuestionFirstActivity.
            if ("1".equals(buyOrFree)) {
                boolean isAnalysis = ListenApi.checkPurchase(userId, tableBean.getQCode(), "", "1", version);
                targetClass = isAnswered || isAnalysis ? QuestionFirstActivity.class : QuestionV1Activity.class;
                intent = new Intent(activity, targetClass);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("QCode", tableBean.getQCode());
                intent.putExtra("BookCode", tableBean.getBookCode());
                intent.putExtra("TitleText", tableBean.getTitleText());
                intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                intent.putExtra("AnswerType", buyOrFree);
                intent.putExtra("CurrentAnswerType", buyOrFree);
                intent.putExtra("BookType", bookType);
                intent.putExtra("IsAnswered", isAnsweredStr);
                // 答案code(value)
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("AnswerDate", answerDate);
                intent.putExtra("AnswerInfo", answerInfo);
                intent.putExtra("UserMark", userMark);
                intent.putExtra("Version", version);
                intent.putExtra("ModelType", 1);
            } else {
                boolean isAnalysis = ListenApi.checkPurchase(userId, tableBean.getQCode(), "", "2", version);
                targetClass = isAnswered || isAnalysis ? QuestionFirstActivity.class : QuestionRealModelActivity.class;
                intent = new Intent(activity, targetClass);
                // Both branches set the same keys and values; only the order of the calls differs.
                if ("1".equals(bookType)) {
                    intent.putExtra("BookCode", tableBean.getBookCode());
                    intent.putExtra("QCode", tableBean.getQCode());
                    intent.putExtra("TitleText", tableBean.getTitleText());
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                    intent.putExtra("IsAnswered", isAnsweredStr);
                    intent.putExtra("AnswerType", buyOrFree);
                    intent.putExtra("CurrentAnswerType", buyOrFree);
                    intent.putExtra("AnswerCode", answerCode);
                    intent.putExtra("AnswerDate", answerDate);
                    intent.putExtra("AnswerInfo", answerInfo);
                    intent.putExtra("UserMark", userMark);
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", version);
                } else {
                    intent.putExtra("BookCode", tableBean.getBookCode());
                    intent.putExtra("QCode", tableBean.getQCode());
                    intent.putExtra("TitleText", tableBean.getTitleText());
                    intent.putExtra("IsAnswered", isAnsweredStr);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                    intent.putExtra("AnswerType", buyOrFree);
                    intent.putExtra("CurrentAnswerType", buyOrFree);
                    // 答案info(value)
                    intent.putExtra("AnswerInfo", answerInfo);
                    intent.putExtra("AnswerDate", answerDate);
                    intent.putExtra("UserMark", userMark);
                    // 答案code(value)
                    intent.putExtra("AnswerCode", answerCode);
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", version);
                }
            }
        } else {
            // Example: a buyOrFree of "1" gives answer type 1, and any other value gives 2.
            int answerType = "1".equals(buyOrFree) ? 1 : 2;
            boolean isAnalysis = ListenApi.checkPurchase(userId, tableBean.getQCode(), "", "" + answerType, version);
            // With isAnswered false and a false checkPurchase, the ARouter route opens and the
            // method returns; otherwise QuestionFirstActivity receives the answer fields from the
            // parameters.
            if (!isAnswered && !isAnalysis) {
                ARouter.getInstance().build("/question/answer")
                        .withString("bookCode", tableBean.getBookCode())
                        .withInt("bookType", Integer.valueOf(bookType))
                        .withInt("answerType", answerType)
                        .withString("qPCode", tableBean.getQCode())
                        .withString("qPTitle", tableBean.getTitleText())
                        .withString("version", tableBean.getVersion())
                        .navigation();
                return;
            }
            intent = new Intent(activity, QuestionFirstActivity.class);
            intent.putExtra("BookTitle", bookTitle);
            intent.putExtra("QCode", tableBean.getQCode());
            intent.putExtra("BookCode", tableBean.getBookCode());
            intent.putExtra("TitleText", tableBean.getTitleText());
            intent.putExtra("TitleAudio", tableBean.getTitleAudio());
            intent.putExtra("AnswerType", "" + answerType);
            intent.putExtra("CurrentAnswerType", "" + answerType);
            intent.putExtra("BookType", bookType);
            intent.putExtra("IsAnswered", isAnsweredStr);
            intent.putExtra("AnswerCode", answerCode);
            intent.putExtra("AnswerDate", answerDate);
            intent.putExtra("AnswerInfo", answerInfo);
            intent.putExtra("UserMark", userMark);
            intent.putExtra("Version", version);
            intent.putExtra("ModelType", 1);
        }
        startActivity(intent);
    }

    /**
     * Shows the error and switches to NET_ERROR, so a tap on the layout calls loadData again.
     */
    @Override
    public void onAudioPlay(String error) {
        showMessage(null, error);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    /**
     * bannerList must be non-null, since addAll throws on null. The shared list is cleared and
     * refilled in place, then the adapter is rebuilt with the current sampleInfo.
     */
    @Override
    public void showBanners(List<BannerInfo.TableBean> bannerList) {
        this.bannerList.clear();
        this.bannerList.addAll(bannerList);
        bannerLoaded = true;
        setupAdapter();
    }

    /**
     * NET_NULL makes a tap on the layout open the wireless settings.
     */
    @Override
    public void onClose() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void showOrderError(String error) {
        isPaying = false;
        showMessage(null, error);
    }

    /**
     * Handles only the back id, and sends it through onBackPressed so the back-stack and sticky
     * event rules there still apply.
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    /**
     * 当执行下载时，任务调度
     */
    private void downloadSample(final int currentAction, int position, final SampleInfo.TableBean tableBean) {
        //弹出下载提示框
        ensureSampleDownload(currentAction, position, tableBean);
    }

    /**
     * 弹出提示下载框
     */
    private void ensureSampleDownload(final int currentAction, final int position, final SampleInfo.TableBean tableBean) {
        //判断磁盘空间 是否可以下载书籍的全部样题
        boolean isSpaceEnough = AppUtils.hasEnoughStorage(AppDirectories.LISTEN_DIR_PATH);
        // The checks run in order: storage, then network, then Wi-Fi. A failure in either of the
        // first two shows a message and stops before any dialog is added.
        if (!isSpaceEnough) {
            showMessage(null, "手机磁盘空间不足，无法下载！");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showMessage(null, "请检查网络！");
            return;
        }
        //判断是否wifi环境
        boolean isWifi = NetworkUtils.isWifiConnected();
        // On a connection other than Wi-Fi a DownloadPromptDialog is added first, and only its
        // onStart callback continues to showDownloadDialog; onStop does nothing, so that path ends
        // the flow.
        if (!isWifi) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            DownloadPromptDialog downloadPromptDialog = new DownloadPromptDialog();
            fm.add(downloadPromptDialog, "downloadpromptdialog");
            fm.commitAllowingStateLoss();
            downloadPromptDialog.setOnActionEventListener(new Lifecycle2() {
                @Override
                public void onStart() {
                    showDownloadDialog(currentAction, position, tableBean);
                }

                @Override
                public void onStop() {

                }
            });
        } else {
            // On Wi-Fi the download dialog opens with no prompt.
            showDownloadDialog(currentAction, position, tableBean);
        }
    }

    /**
     * The adapter is released and dropped, and an added pay dialog is removed with
     * commitAllowingStateLoss because the state may already be saved by now; both steps happen
     * before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (sampleAdapter != null) {
            sampleAdapter.release();
            sampleAdapter = null;
        }
        if (payDialog != null && payDialog.isAdded()) {
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.remove(payDialog);
            fm.commitAllowingStateLoss();
        }

        super.onDestroy();
    }


    /**
     * Any activation event reloads through loadData, so a page 6 whose book is not yet resolved
     * looks the book up again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventActivateCode(EventActivateCode bus) {
        loadData();
    }


    /**
     * 下载完成刷新事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventActionDownload(RefreshSampleEventBus bus) {
        // The sticky event is removed first, so it is handled once and is not delivered again on a
        // later registration.
        EventBus.getDefault().removeStickyEvent(bus);
        // Only type 1 acts: it posts non-sticky RefreshBookEventBus events of types 2 and 1, then
        // reloads this list. Other types are removed and ignored.
        if (bus.getType() == 1) {
            //如果是下载了样题,刷新上个页面
            EventBus.getDefault().post(new RefreshBookEventBus(2));
            EventBus.getDefault().post(new RefreshBookEventBus(1));
            loadData();
        }
    }

    /**
     * 登录成功处理
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventBusType type) {
        // The base handler runs before the sticky event is removed. Only LGOIN then reloads
        // samples, with the same type rules as loadData but without the page-6 lookup.
        super.onEventAllMain(type);
        EventBus.getDefault().removeStickyEvent(type);
        if (type == EventBusType.LGOIN) {
            if ("2".equals(bookType)) {
                samplePresenter.loadSample(userId, bookType, bookCode, deviceId);
            } else if ("1".equals(bookType)) {
                samplePresenter.loadSample(userId, "1", "", deviceId);
            }
        }
    }

    @Override
    public void showLoading() {
        // Delegates to the base class loading indicator, as hideLoading does with hideLoading2.
        showLoading2();
    }

    @Override
    public void onRetry() {

    }

    public void onPayEnd() {

    }

    public void onPayCancel() {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void hideNoData() {

    }

    /**
     * 支付结果
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBusPay(EventBusPay bus) {
        // Removed first so a later registration does not handle the same result again. isPaying is
        // cleared for every result, and only error code 0 runs onPaySuccess.
        EventBus.getDefault().removeStickyEvent(bus);
        int errorCode = bus.getType();
        isPaying = false;
        if (errorCode == 0) { // 成功
            onPaySuccess();
        }
    }

    /**
     * 列表条目按钮点击处理
     */
    public class ItemActionListener implements ViewClickListener {

        /**
         * Private, so instances are created only inside this activity, by setupAdapter.
         */
        private ItemActionListener() {
        }

        /**
         * An actionIndex of -1 requests payment and -2 opens activation; page 1 ignores both, and
         * other indexes do nothing after the login check.
         */
        @Override
        public void onViewClick(View view, int actionIndex) {
            // Compares userId with secondaryValue ("0" until a user is loaded), like the "0" check
            // in the action handler.
            if (secondaryValue.equals(userId)) {
                Intent intentLogin = new Intent(activity, LoginActivity.class);
                intentLogin.putExtra("toPageName", activity.getClass().getSimpleName());
                startActivity(intentLogin);
                return;
            }
            if (actionIndex == -1) {
                //点击支付按钮
                if (page != 1 && !isPaying) {
                    // The flag is set before the request, so any further tap before a pay callback
                    // arrives is ignored.
                    isPaying = true;
                    sampleDownloadPresenter.requestPayInfo(userId, bookCode, deviceId);
                }
            } else if (actionIndex == -2) {
                //点击激活按钮
                if (page != 1) {
                    // An implicit Intent resolved by its action and both categories; startActivity
                    // throws ActivityNotFoundException if no installed component matches. The
                    // extras carry from 1 and the current bookCode.
                    Intent intent = new Intent();
                    intent.addCategory("eng100");
                    intent.addCategory("gardavio");
                    intent.setAction("com.gardavio.eng100.intent.action.app.classcode");
                    intent.putExtra("from", 1);
                    intent.putExtra("BookCode", bookCode);
                    startActivity(intent);
                }
            }
        }
    }
}
