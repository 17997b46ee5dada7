/*
 * Lists the user's saved records of one model type and opens a record's questions when a row is
 * tapped. initContent reads ModelType from the intent, sets the title, prepares the list and wires
 * the network layout. onUserInfoReady asks RecordQueryPresenter for the records, and the answer
 * arrives through the ListView2 callbacks. showList replaces the rows. The no-network, error and
 * empty callbacks set the NetWorkLayout state, and that state decides what a tap on the network
 * layout does.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.RecordInfo;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;
import com.gardavio.eng100.ixritix.pro.question.QuestionActivity;
import com.gardavio.eng100.teacher.R;

import app.util.JsonUtils;
import app.study.sample.ui.RecordListAdapter;
import app.common.widget.listener.ViewClickListener;
import app.mvp.view.ListView2;
import teacher.presenter.RecordQueryPresenter;

import java.util.ArrayList;
import java.util.List;

public class DownloadRecordActivity extends BaseActivity implements ListView2<RecordInfo>{
    public ConstraintLayout backLayout;
    public TextView titleView;
    public ConstraintLayout toolbarLayout;

    public RecyclerView recordRecyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public NetWorkLayout netWorkLayout;

    /**
     * The model type comes from the "ModelType" extra and defaults to 1. It is sent with every
     * query, picks the screen title and decides how a tapped row opens.
     */
    private int modelType;

    private RecordQueryPresenter downloadPresenter;
    private RecordListAdapter recordAdapter;
    /**
     * The activity owns this list. showList refills it in place and hands the same instance to the
     * adapter, so an adapter position indexes it directly.
     */
    private List<RecordInfo> recordList = new ArrayList<>();

    private void initRefreshLayout() {
        // All pull gestures are off, so the refresh listener below only calls the adapter's
        // default methods and is never triggered by the user.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setEnableKeepIView(false);

        recordRecyclerView.setLayoutManager(new NoLinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        recordRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Each row is separated from the next by a vertical divider.
        recordRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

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
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }
        });
    }

    private void initTitleBar() {
        toolbarLayout.setVisibility(View.VISIBLE);
        // Model type 1 titles the screen "Download records", and any other value uses "Answer
        // card".
        if (modelType == 1) {
            titleView.setText("下载记录");
        } else {
            titleView.setText("答题卡");
        }
        backLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void initPresenters() {
        downloadPresenter = new RecordQueryPresenter(activity);
        downloadPresenter.setToken(getClass().getName());
        attachPresenter(downloadPresenter, this);
    }

    @Override
    public void onUserInfoReady() {
        // The network layout reruns this same query after an error.
        downloadPresenter.queryRecords(userId, modelType);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // The status bar follows the toolbar with no colour override, unlike the other screens
        // that set the daylight colour.
        statusBarConfig.titleBar(toolbarLayout)
                .init();
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = findViewById(R.id.toolbar);

        recordRecyclerView = findViewById(R.id.recordList);
        refreshLayout = findViewById(R.id.refreshLayout);
        netWorkLayout = findViewById(R.id.netWorkLayout);

        backLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();

        if (intent != null) {
            // A null intent leaves modelType at its field default of 0. The title then reads
            // "Answer card", and no click branch matches, so tapping a row does nothing.
            this.modelType = intent.getIntExtra("ModelType", 1);
        }

        initTitleBar();

        initRefreshLayout();

        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState netState) {
                // NET_ERROR comes from showListError, so a tap retries the query. NET_NULL comes
                // from showNoNetwork, so a tap opens the wireless settings. Any other state
                // ignores the tap.
                if (netState == NetWorkLayout.NetState.NET_ERROR) {
                    downloadPresenter.queryRecords(userId, modelType);
                } else if (netState == NetWorkLayout.NetState.NET_NULL) {
                    //跳转到设置界面
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void initConfig() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_card;
    }

    @Override
    public void onUserInfoLoaded() {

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
    public void showRetryView() {
        // The retry callback shows the empty-data state, and a tap on the network layout does
        // nothing in that state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    @Override
    public void showLoading3() {
    }

    @Override
    public void showList(List<RecordInfo> list) {
        // The normal state clears any earlier error or empty view before the rows appear.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);

        recordList.clear();
        recordList.addAll(list);

        // Each call builds a new adapter over the refilled list, so the view shows the new data
        // from the top instead of updating in place.
        recordAdapter = new RecordListAdapter(recordList,
                new ViewClickListener() {
                    @Override
                    public void onViewClick(View view, int position) {
                        RecordInfo info = recordList.get(position);

                        String rawJson = info.getJson();

                        // A model type 3 record carries its questions as JSON; they are parsed
                        // into SampleQuestionInfo, and the table is sent as "SampleQuestionList".
                        // A type 1 record with version "2" goes through the ARouter path
                        // "/question/answer" with answerType 1, and its bookType string is parsed
                        // to an int: "2" becomes 2, and a non-numeric value throws
                        // NumberFormatException. Other type 1 records fall through to the branch
                        // below.
                        if (modelType == 3) {
                            SampleQuestionInfo sampleQuestionInfo;
                            List<SampleQuestionInfo.TableBean> questionList;

                            sampleQuestionInfo = JsonUtils.fromJson(rawJson, SampleQuestionInfo.class);
                            questionList = sampleQuestionInfo.getTable();

                            Intent startIntent = new Intent(activity, QuestionActivity.class);
                            startIntent.putParcelableArrayListExtra("SampleQuestionList",
                                    (ArrayList<? extends Parcelable>) questionList);

                            startIntent.putExtra("QCode", info.getQCode());
                            startIntent.putExtra("QTitle", info.getQTitle());
                            startIntent.putExtra("BookType", info.getBookType());
                            startIntent.putExtra("BookCode", info.getBookCode());
                            startIntent.putExtra("BookTitle", info.getBookTitle());

                            startIntent.putExtra("TitleAudio", info.getTitleAudio());
                            startIntent.putExtra("TitleText", info.getTitleText());

                            startIntent.putExtra("ModelType", modelType);
                            startActivity(startIntent);

                        } else if (modelType == 1 && "2".equals(info.getVersion())) {
                            // a version-2 paper opens as SampleTestActivity opens one
                            ARouter.getInstance().build("/question/answer")
                                    .withString("bookCode", info.getBookCode())
                                    .withInt("bookType", Integer.valueOf(info.getBookType()))
                                    .withInt("answerType", 1)
                                    .withString("qPCode", info.getQCode())
                                    .withString("qPTitle", info.getQTitle())
                                    .withString("version", info.getVersion())
                                    .navigation();
                        } else if (modelType == 1) {
                            // Every record in the list becomes a SampleInfo.TableBean, version-2
                            // records included, and the tapped position is sent as QuestionIndex.
                            // Tapping the third of five rows sends a five-item list with index 2.
                            // The book type goes into QType.
                            List<SampleInfo.TableBean> sampleList = new ArrayList<>();

                            for (RecordInfo recordInfo : recordList) {
                                SampleInfo.TableBean bean = new SampleInfo.TableBean();
                                bean.setBookCode(recordInfo.getBookCode());
                                bean.setQCode(recordInfo.getQCode());
                                bean.setQType(recordInfo.getBookType());
                                bean.setTitleText(recordInfo.getQTitle());
                                bean.setTitleAudio(recordInfo.getTitleAudio());
                                bean.setTitleText(recordInfo.getTitleText());

                                sampleList.add(bean);
                            }

                            Intent startIntent = new Intent(activity, QuestionActivity.class);
                            startIntent.putParcelableArrayListExtra("QuestionList",
                                    (ArrayList<? extends Parcelable>) sampleList);
                            // The index refers to the full list built above, which follows the
                            // order of recordList.
                            startIntent.putExtra("QuestionIndex", position);

                            startIntent.putExtra("QCode", info.getQCode());
                            startIntent.putExtra("BookCode", info.getBookCode());
                            startIntent.putExtra("BookTitle", info.getBookTitle());
                            startIntent.putExtra("BookType", info.getBookType());
                            startIntent.putExtra("TitleAudio", info.getTitleAudio());
                            startIntent.putExtra("TitleText", info.getTitleText());

                            startIntent.putExtra("ModelType", modelType);
                            startActivity(startIntent);
                        }
                    }
                });

        recordRecyclerView.setAdapter(recordAdapter);
    }

    @Override
    public void showNoNetwork() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void showListError(String errorInfo) {
        // Besides the message, the error state makes a tap on the network layout rerun the query.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, errorInfo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }
}
