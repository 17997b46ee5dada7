/*
 * Lists answer-card records from RecordQueryPresenter and opens QuestionActivity for a tapped
 * record. Every query in the class is presenter.queryRecords(deviceInfo, 3). A query starts from
 * onDataLoaded, from a login or refresh-card event, or from a retry tap while the network layout
 * is in its error state. The presenter replies through the ListView2 callbacks: showList fills
 * records and builds an adapter, and the three state callbacks switch the network layout. The
 * toolbar shows a fixed title with the back area hidden, and refresh and load-more gestures are
 * off.
 */
package app.mine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;
import com.gardavio.eng100.ixritix.pro.question.QuestionActivity;
import com.wh.listen.talk.R;

import app.study.sample.ui.RecordListAdapter;
import app.common.widget.listener.ViewClickListener;
import app.ui.dialog.AppFragment;
import app.mvp.view.ListView2;
import app.util.JsonUtils;
import teacher.presenter.RecordQueryPresenter;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.gyf.immersionbar.ImmersionBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import org.greenrobot.eventbus.EventBus;

public class QuestionCardListFragment extends AppFragment implements ListView2<RecordInfo> {
    public TextView toolbarTitle;
    public ConstraintLayout backLayout;
    public ConstraintLayout toolbar;
    public RecyclerView recordList;
    public TwinklingRefreshLayout refreshLayout;
    public NetWorkLayout netWorkLayout;

    private RecordQueryPresenter presenter;
    private RecordListAdapter adapter;

    /**
     * Backing list for the adapter. It is cleared and refilled in place, and the row click handler
     * indexes into it by adapter position.
     */
    private List<RecordInfo> records = new ArrayList<>();

    @Override
    public void onViewInflated(View rootView) {
        toolbarTitle = rootView.findViewById(com.gardavio.eng100.teacher.R.id.toolbarTitle);
        backLayout = rootView.findViewById(com.gardavio.eng100.teacher.R.id.cons_toolbar_Back);
        toolbar = rootView.findViewById(com.gardavio.eng100.teacher.R.id.toolbar);
        recordList = rootView.findViewById(com.wh.tlbfb.qv.R.id.recordList);
        refreshLayout = rootView.findViewById(com.wh.tlbfb.qv.R.id.refreshLayout);
        netWorkLayout = rootView.findViewById(com.wh.tlbfb.qv.R.id.netWorkLayout);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListeners() {
        initStatusBar();
        initRecycler();
        // What a retry tap does depends on the layout state. The error state re-runs the query,
        // the no-network state opens the system wireless settings, and any other state does
        // nothing.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                if (state == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.queryRecords(deviceInfo, 3);
                } else if (state == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
    }

    private void initStatusBar() {
        immersionBar = ImmersionBar.with(this);
        // titleBar(toolbar) lets ImmersionBar place the toolbar below a colored status bar with
        // dark icons. The options, including the navigation bar color on API 26 and above, are
        // applied by init(), so they must all be set before that call.
        immersionBar
                .titleBar(toolbar)
                .statusBarColor(com.wh.tlbfb.qv.R.color.statusBarTranslateColor)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //单独指定导航栏颜色
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();

        toolbar.setVisibility(View.VISIBLE);
        toolbarTitle.setText("答题卡");

        backLayout.setVisibility(View.GONE);

    }

    private void initRecycler() {
        // Every refresh and load-more gesture is disabled, so the listener callbacks below, which
        // only call super, are not reached by user pulls.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setEnableKeepIView(false);

        // Vertical list with default item animations and a divider between rows.
        recordList.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recordList.setItemAnimator(new DefaultItemAnimator());
        recordList.addItemDecoration(new DividerItemDecoration(activity, RecyclerView.VERTICAL));

        /**
         * 下拉，上拉刷新和加载更多
         */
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == com.gardavio.eng100.teacher.R.id.cons_toolbar_Back) {
            isBackHandled();
        }
    }

    @Override
    public void onEventAllMain(EventBusType type) {
        super.onEventAllMain(type);
        // Login and a refresh-card event both re-run the same query. The null check covers events
        // that arrive while presenter is still unset. The sticky refresh event is then removed, so
        // a later subscriber does not receive it again and query a second time.
        if (type.equals(EventBusType.LGOIN)) {
            if (presenter != null) {
                presenter.queryRecords(deviceInfo, 3);
            }
        } else if (type == EventBusType.REFRESH_QUESTION_CARD) {
            if (presenter != null) {
                presenter.queryRecords(deviceInfo, 3);
            }
            EventBus.getDefault().removeStickyEvent(type);
        }
    }

    @Override
    public void onDataLoaded() {
        // The result comes back through showList or one of the error and state callbacks.
        presenter.queryRecords(deviceInfo, 3);
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void initPresenters() {
        presenter = new RecordQueryPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return com.wh.tlbfb.qv.R.layout.activity_question_card;
    }

    @Override
    public void showLoading() {
        activity.showLoading2();
    }

    @Override
    public void showLoading3() {
    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void showList(List<RecordInfo> sampleList) {
        // Any result returns the layout to its normal state before the rows are shown, even when
        // sampleList is empty.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        records.clear();
        records.addAll(sampleList);
        // Each call builds a new adapter over the same records list instead of notifying the
        // previous one.
        adapter = new RecordListAdapter(records, new ViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                // Decodes the record's stored JSON into SampleQuestionInfo and passes its table,
                // together with the record's code, title, book and audio fields, to
                // QuestionActivity.
                RecordInfo recordInfo = records.get(position);
                String sampleQuestionInfoJson = recordInfo.getJson();
                SampleQuestionInfo sampleQuestionInfo = JsonUtils.fromJson(sampleQuestionInfoJson, SampleQuestionInfo.class);
                List<SampleQuestionInfo.TableBean> sampleQuestionInfoList = sampleQuestionInfo.getTable();

                String answerType = recordInfo.getAnswerType();
                // An empty or missing answer type is sent as "1", the same default
                // QuestionCardDetailFragment starts with.
                if (TextUtils.isEmpty(answerType)) {
                    answerType = "1";
                }

                Intent intent = new Intent(activity, QuestionActivity.class);
                // The cast requires getTable() to return an ArrayList of Parcelable items at
                // runtime; any other List type throws ClassCastException here.
                intent.putParcelableArrayListExtra("SampleQuestionList", (ArrayList<? extends Parcelable>) sampleQuestionInfoList);
                intent.putExtra("QCode", recordInfo.getQCode());
                intent.putExtra("QTitle", recordInfo.getQTitle());
                intent.putExtra("BookType", recordInfo.getBookType());
                intent.putExtra("BookCode", recordInfo.getBookCode());
                intent.putExtra("BookTitle", recordInfo.getBookTitle());
                intent.putExtra("TitleAudio", recordInfo.getTitleAudio());
                intent.putExtra("TitleText", recordInfo.getTitleText());
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("ModelType", 3);
                startActivity(intent);
            }
        });
        recordList.setAdapter(adapter);
    }

    @Override
    public void showRetryView() {
        // State mapping: no data shows the empty state; an error shows the error state plus a
        // message; showNoNetwork shows the no-network state, which the retry handler turns into
        // opening the settings.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showListError(String error) {
        // Sets the error state so that the next retry tap re-runs the query, then shows the error
        // text.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, error);
    }

    @Override
    public void showNoNetwork() {
        // In this state a retry tap opens the wireless settings instead of querying again.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }
}
