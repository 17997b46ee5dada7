/*
 * Shows one class's samples for one book and opens an analysis screen for the row the user taps.
 * initListeners reads the class, book and answer-type codes from the arguments, then sets up the
 * toolbar and the list. onDataLoaded passes those codes to SamplePresenter, and results come back
 * through the TestCallback methods. sampleList is the same object the adapter holds, so callbacks
 * change it in place and then notify the adapter. hintLayout and netStateLayout together show the
 * outcome each callback sets.
 */
package app.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.widget.listener.ViewClickListener;
import app.ixritix.callback.TestCallback;
import app.practice.presenter.SamplePresenter;
import app.study.sample.ui.SampleAdapter;
import app.ui.dialog.AppFragment;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.gardavio.eng100.teacher.pro.mine.StudyAnalyseCenterActivity;
import com.wh.listen.talk.R;

import java.util.ArrayList;
import java.util.List;
import com.gyf.immersionbar.ImmersionBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class SampleListFragment extends AppFragment implements TestCallback {

    public TextView toolbarTitle;
    public ConstraintLayout backButtonLayout;
    public ConstraintLayout toolbarLayout;
    public RecyclerView sampleListView;
    public TwinklingRefreshLayout refreshLayout;
    public NetWorkLayout netStateLayout;
    public LinearLayout hintLayout;

    private SampleAdapter adapter;
    /**
     * Each of these is filled from the fragment arguments and stays null when the bundle or its
     * key is missing.
     */
    private String bookCode;
    private String classCode;
    private String bookName;
    private String className;
    private String answerType;

    /**
     * This list is passed to SampleAdapter by reference, so it must be changed in place and never
     * reassigned, or notifyDataSetChanged would show a stale list.
     */
    private List<SampleInfo.TableBean> sampleList = new ArrayList<>();
    private SamplePresenter presenter;

    @Override
    public int getLayoutId() {
        return com.gardavio.eng100.teacher.R.layout.fragment_sample_list;
    }

    @Override
    public void initPresenters() {
        presenter = new SamplePresenter(activity);
        // The presenter is tagged with this class's fully qualified name,
        // app.mine.SampleListFragment, before it is attached.
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void onViewInflated(View view) {
        toolbarTitle = view.findViewById(com.gardavio.eng100.teacher.R.id.toolbarTitle);
        backButtonLayout = view.findViewById(com.gardavio.eng100.teacher.R.id.cons_toolbar_Back);
        toolbarLayout = view.findViewById(com.gardavio.eng100.teacher.R.id.toolbar);
        sampleListView = view.findViewById(com.wh.tlbfb.qv.R.id.sample_list_view);
        refreshLayout = view.findViewById(com.wh.tlbfb.qv.R.id.refresh_layout);
        netStateLayout = view.findViewById(com.wh.tlbfb.qv.R.id.netWorkLayout);
        hintLayout = view.findViewById(com.gardavio.eng100.teacher.R.id.llHint);
        // The back button is routed to onClick on this fragment, which matches it by view id.
        backButtonLayout.setOnClickListener(this);
    }


    @Override
    public void initData(Bundle savedArguments) {

    }

    @Override
    public void initListeners() {
        // The arguments are read before initToolbar, which builds the title from className and
        // bookName. classCode and answerType must also be set before onDataLoaded sends the
        // request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookCode = bundle.getString("BookCode");
            classCode = bundle.getString("ClassCode");
            bookName = bundle.getString("BookName");
            className = bundle.getString("ClassName");
            answerType = bundle.getString("AnswerType");
        }
        initToolbar();
        initSampleList();
    }

    @Override
    public void onDataLoaded() {
        // deviceInfo and localIp are not declared here and come from the base class. The other
        // three arguments are the codes read in initListeners.
        presenter.requestSample(deviceInfo, classCode, bookCode, answerType, localIp);
    }

    @Override
    public void onSampleLoaded(SampleInfo sampleInfo) {
        // A successful load hides the retry hint and returns the network layout to its normal
        // state.
        hintLayout.setVisibility(View.GONE);
        if (netStateLayout != null) {
            netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        List<SampleInfo.TableBean> sampleList = sampleInfo.getTable();
        // Rows are appended rather than replacing the list. For example, two loads of 5 rows each
        // leave 10 rows.
        this.sampleList.addAll(sampleList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRetryView() {
        // On failure the network layout is set to normal and the retry hint is shown, so the hint
        // carries the failure to the user.
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        hintLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoading() {
        // Loading indicators are delegated to the host activity.
        activity.showLoading2();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void loadDataInBackground() {
    }

    @Override
    public void onRetry() {
    }

    //UI Toolbar
    private void initToolbar() {
        // immersionBar is a field from the base class. titleBar(toolbarLayout) keeps the toolbar
        // below the transparent status bar.
        immersionBar = ImmersionBar.with(this);
        immersionBar
                .titleBar(toolbarLayout)
                .transparentStatusBar()
                .fullScreen(false)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        // The navigation bar colour is applied only on Android 8.0 (API 26) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        // init() applies all of the settings chained above, so it has to run after them.
        immersionBar.init();

        // Spaces are removed from the book name only when a class name is present. For example,
        // className "Class 1" and bookName "Book A" give the title "Class 1  BookA".
        if (!TextUtils.isEmpty(className)) {
            bookName = bookName.replaceAll(" ", "");
        }

        toolbarTitle.setText(className.concat("  ").concat(bookName));
        backButtonLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener, and it is matched by its id.
        if (v.getId() == com.gardavio.eng100.teacher.R.id.cons_toolbar_Back) {
            activity.onBackPressed();
        }
    }

    //UI List Sample
    private void initSampleList() {
        // Pull-to-refresh, overscroll and load-more are all turned off, so rows arrive only
        // through onSampleLoaded.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);

        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        sampleListView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Each override only calls the default, so the listener adds no behaviour.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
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
            public void onLoadMore(TwinklingRefreshLayout twinklingRefreshLayout) {
                super.onLoadMore(twinklingRefreshLayout);
            }
        });

        // The adapter receives the same sampleList object, so rows appended later appear after
        // notifyDataSetChanged.
        adapter = new SampleAdapter(activity, sampleList, new ViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                // position indexes sampleList directly. That row's question code, rate and title,
                // plus this screen's class code and answer type, are passed as extras to
                // StudyAnalyseCenterActivity.
                SampleInfo.TableBean bean = sampleList.get(position);

                Intent intent = new Intent(activity, StudyAnalyseCenterActivity.class);
                intent.putExtra("ClassCode", classCode);
                intent.putExtra("QuestionCode", bean.getQCode());
                intent.putExtra("RightRite", bean.getRate());
                intent.putExtra("SampleTitle", bean.getTitleText());
                intent.putExtra("AnswerType", answerType);
                startActivity(intent);
            }
        });
        sampleListView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // adapter is null if initSampleList never ran. It is released before the base class tears
        // down the view.
        if(adapter != null) adapter.release();
        super.onDestroyView();
    }

    /**
     * This method and the next three TestCallback methods are not used by this screen and are left
     * empty.
     */
    @Override
    public void onBookSelected(BookInfo.TableBean bean) {

    }

    @Override
    public void onSubmit(int since, String testCode, String right) {

    }

    @Override
    public void onResultReady(int code, String testCode, String msg, String rate, String errorResult, String wrong, String loseSubject) {

    }

    @Override
    public void onInputChanged(String msg) {

    }

    @Override
    public void onAudioPlay(String error) {
        // The error text is shown as a message, the hint is hidden, and the network layout
        // switches to its error state.
        showMessage(null, error);
        hintLayout.setVisibility(View.GONE);
        if (netStateLayout != null) {
            netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }

    }

    @Override
    public void onClose() {
        // Hides the hint and puts the network layout in its NET_NULL state.
        hintLayout.setVisibility(View.GONE);
        if (netStateLayout != null) {
            netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }
}
