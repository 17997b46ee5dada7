/*
 * Lists the samples of one class and book, and opens class analysis for a tapped sample or the
 * student invitation screen from the finish-create row. initContent reads the class and book
 * fields from the launching Intent, then onUserInfoReady asks the SamplePresenter for samples,
 * which arrive through the TestCallback method onSampleLoaded. sampleList is shared with the
 * adapter: each load refills it in place and the adapter is created once, so clicks index the
 * current rows. Samples are requested again when the network reconnects and when a sticky refresh
 * event of type 1 arrives, and the adapter is released on destroy.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.RefreshBookEventBus;
import com.gardavio.eng100.ixritix.bean.RefreshSampleEventBus;
import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.wh.eng100.teacher.hw.R;

import app.ixritix.callback.TestCallback;
import app.practice.presenter.SamplePresenter;
import app.homework.adapter.SampleAdapter;
import app.common.widget.listener.ViewClickListener;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SampleListActivity extends BaseActivity implements TestCallback {

    /**
     * These fields are filled from the launching Intent in initContent; any of them is null if its
     * extra is absent or the Intent is null.
     */
    private String bookCode;
    private String classCode;
    private String bookName;
    private String gradeClassStr;
    /**
     * Forwarded both to the sample request and to the analysis screen.
     */
    private String answerType;
    private String classStr;
    private String gradeStr;
    private String schoolStr;
    private String shareInfo;

    public TextView titleView;
    private TextView classCodeView;
    public LinearLayout hintLayout;
    private LinearLayout finishCreateLayout;
    public TwinklingRefreshLayout refreshLayout;
    public NetWorkLayout netWorkLayout;
    public ConstraintLayout toolbarLayout;
    public ConstraintLayout backLayout;
    public RecyclerView sampleRecycler;


    private SamplePresenter presenter;
    private SampleAdapter adapter;
    /**
     * The adapter's backing list; it is cleared and refilled rather than replaced, so the adapter
     * created in onSampleLoaded keeps seeing current data.
     */
    private List<SampleInfo.TableBean> sampleList = new ArrayList<>();

    /**
     * Pull gestures are all disabled and the listener only calls the defaults, so samples load
     * only through onUserInfoReady.
     */
    private void initRefreshLayout() {
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        sampleRecycler.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout tkRefreshLayout) {
                super.onLoadMore(tkRefreshLayout);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout tkRefreshLayout) {
                super.onRefresh(tkRefreshLayout);
            }
        });
    }

    private void initToolbar() {
        // Replaces the base class's status bar config with one that lays the toolbar under a
        // transparent status bar with dark icons.
        statusBarConfig = ImmersionBar.with(this);
        statusBarConfig.titleBar(toolbarLayout).transparentStatusBar()
                .fullScreen(false)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        // The navigation bar colour is set only from Android 8.0 upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            statusBarConfig.navigationBarColor(R.color.navigationBarColor);
        }
        statusBarConfig.init();

        // Spaces are stripped from the book name only when a grade-class string is present.
        if (!TextUtils.isEmpty(gradeClassStr)) {
            bookName = bookName.replaceAll(" ", "");
        }
        // The title is the grade-class string, two spaces, then the book name, e.g. "G3C2" and
        // "Book 1" give "G3C2  Book1".
        titleView.setText(gradeClassStr.concat("  ").concat(bookName));
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initPresenters() {
        presenter = new SamplePresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sample_list;
    }

    @Override
    public void onUserInfoReady() {
        // Also called after a reconnect and after a refresh event; each call requests the whole
        // list for the class, book and answer type taken from the Intent.
        presenter.requestSample(userId, classCode, bookCode, answerType, deviceId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);
        sampleRecycler = findViewById(R.id.sample_list_view);

        refreshLayout = findViewById(R.id.refresh_layout);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        hintLayout = findViewById(R.id.llHint);
        classCodeView = findViewById(R.id.tvClassCode);
        finishCreateLayout = findViewById(R.id.llFinishCreate);
        // Both the finish-create row and the back area route to onClick.
        finishCreateLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        // The extras must be read before initToolbar, which builds the title from them.
        Intent intent = getIntent();
        if (intent != null) {
            bookCode = intent.getStringExtra("BookCode");
            classCode = intent.getStringExtra("ClassCode");
            bookName = intent.getStringExtra("BookName");
            gradeClassStr = intent.getStringExtra("GradeClassStr");
            answerType = intent.getStringExtra("AnswerType");

            classStr = intent.getStringExtra("ClassStr");
            gradeStr = intent.getStringExtra("GradeStr");
            schoolStr = intent.getStringExtra("SchoolStr");
            shareInfo = intent.getStringExtra("ShareInfo");
        }
        initToolbar();
        initRefreshLayout();
        classCodeView.setText(classCode);
    }

    @Override
    public void showRetryView() {
        // The network overlay returns to normal and the empty hint is shown in its place.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        hintLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        super.showLoading2();
    }

    @Override
    public void hideLoading() {
        super.hideLoading2();
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        return true;
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Requests samples again on reconnection; a successful onSampleLoaded then returns the
        // overlay from NET_ERROR or NET_NULL to normal.
        onUserInfoReady();
    }

    @Override
    public void onSampleLoaded(SampleInfo sampleInfo) {
        List<SampleInfo.TableBean> table;
        if (netWorkLayout != null) {
            // Any successful load resets the overlay to normal before the rows are examined.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        table = sampleInfo.getTable();
        // A missing or empty table clears rows from an earlier load and shows the hint.
        if (table == null || table.size() == 0) {
            hintLayout.setVisibility(View.VISIBLE);
            sampleList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        hintLayout.setVisibility(View.GONE);
        // Cleared and refilled in place instead of reassigned, so the existing adapter and its
        // click listener keep pointing at the same list.
        sampleList.clear();
        sampleList.addAll(table);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // Created only on the first non-empty load; an empty first load leaves the recycler
            // without an adapter until rows arrive.
            adapter = new SampleAdapter(activity, sampleList, new ViewClickListener() {
                @Override
                public void onViewClick(View view, int position) {
                    // The position indexes the shared list, so it matches the rows shown after any
                    // refill.
                    SampleInfo.TableBean bean = sampleList.get(position);
                    Intent analysisIntent = new Intent(activity, ClassAnalysisActivity.class);
                    analysisIntent.putExtra("ClassCode", classCode);
                    analysisIntent.putExtra("QuestionCode", bean.getQCode());
                    analysisIntent.putExtra("RightRite", bean.getRate());
                    analysisIntent.putExtra("QuestionTitle", bean.getTitleText());
                    analysisIntent.putExtra("GradeClassStr", gradeClassStr);
                    analysisIntent.putExtra("AnswerType", answerType);
                    startActivity(analysisIntent);
                }
            });
            sampleRecycler.setAdapter(adapter);
        }
    }

    @Override
    public void onInputChanged(String content) {

    }

    @Override
    public void onAudioPlay(String path) {
        // Shows the given path as a message, hides the empty hint and puts the overlay into its
        // error state.
        showMessage(null, path);
        hintLayout.setVisibility(View.GONE);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClose() {
        // Hides the hint and switches the overlay to NET_NULL.
        hintLayout.setVisibility(View.GONE);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void onSubmit(int paperType, String recordName, String recordId) {

    }

    @Override
    public void onBookSelected(BookInfo.TableBean bookInfo) {

    }

    @Override
    public void onResultReady(int code, String guid, String serverUrl, String paperName, String paperDownDir, String evalText, String audioUrl) {

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (vId == R.id.llFinishCreate) {
            // Passes the class and share fields read from the launching Intent on to the invite
            // screen unchanged.
            Intent intent = new Intent(activity, InviteStudentActivity.class);
            intent.putExtra("ClassCode", classCode);
            intent.putExtra("ClassStr", classStr);
            intent.putExtra("GradeStr", gradeStr);
            intent.putExtra("SchoolStr", schoolStr);
            intent.putExtra("ShareInfo", shareInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Adapter resources are released before the base class tears down the activity; the null
        // check covers a screen that never got a non-empty load.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventActionDownload(RefreshSampleEventBus event) {
        // Removed first, so the sticky event is not delivered again to a later subscriber.
        EventBus.getDefault().removeStickyEvent(event);
        // Type 1 posts book-refresh events of type 2 and then type 1 before reloading this
        // screen's samples; any other type is only consumed.
        if (event.getType() == 1) {
            EventBus.getDefault().post(new RefreshBookEventBus(2));
            EventBus.getDefault().post(new RefreshBookEventBus(1));
            onUserInfoReady();
        }
    }

}
