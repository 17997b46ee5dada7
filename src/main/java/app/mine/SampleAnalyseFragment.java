/*
 * Shows per-question analysis rows for one question code and class. onDataLoaded calls
 * SimpleAnalysePresenter.loadTable with the values initListeners copies from the arguments, plus
 * localIp, so the arguments must be read first. Results refill samples in place: the first result
 * creates the adapter with rightRate, and later results only notify it. The adapter is released in
 * onDestroy.
 */
package app.mine;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.teacher.bean.SimpleAnalyseInfo;
import com.wh.tlbfb.qv.R;

import app.study.sample.ui.QuestionAnalyseAdapter;
import app.common.widget.listener.ViewClickListener;
import app.ui.dialog.AppFragment;
import app.mvp.view.ListView2;
import teacher.presenter.SimpleAnalysePresenter;

import java.util.ArrayList;
import java.util.List;

public class SampleAnalyseFragment extends AppFragment implements ListView2<SimpleAnalyseInfo.TableBean> {
    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public NetWorkLayout netWorkLayout;


    private SimpleAnalysePresenter presenter;
    private QuestionAnalyseAdapter adapter;

    /**
     * These defaults survive only when there is no bundle at all; with a bundle, getString returns
     * null for a missing key and replaces them.
     */
    private String questionCode = "";
    private String answerType;
    private String classCode = "";
    private String rightRate = "0";

    private List<SimpleAnalyseInfo.TableBean> samples = new ArrayList<>();


    @Override
    public void onViewInflated(View rootView) {
        recyclerView = rootView.findViewById(R.id.sample_list_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        netWorkLayout = rootView.findViewById(R.id.netWorkLayout);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListeners() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            questionCode = bundle.getString("QuestionCode");
            classCode = bundle.getString("ClassCode");
            rightRate = bundle.getString("RightRate");

            answerType = bundle.getString("AnswerType");
        }

        initRecyclerView();
    }

    @Override
    public void onDataLoaded() {
        presenter.loadTable(questionCode, classCode, answerType, localIp);
    }

    @Override
    public void loadDataInBackground() {
    }

    private void initRecyclerView() {
        // Refresh and load-more gestures are all off, so new rows come only from onDataLoaded.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        NoLinearLayoutManager noLinearLayoutManager = new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(noLinearLayoutManager);
    }

    @Override
    public void initPresenters() {
        presenter = new SimpleAnalysePresenter(activity);
        attachPresenter(presenter, this);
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
    public void showList(List<SimpleAnalyseInfo.TableBean> sampleList) {
        samples.clear();
        samples.addAll(sampleList);

        // The field's current value picks the path. The first result creates the adapter over
        // samples with rightRate, and later results just notify it, so the adapter keeps the
        // rightRate it was built with.
        RecyclerView.Adapter adapter = this.adapter;
        if (null != adapter) {
            this.adapter.notifyDataSetChanged();
        } else {
            this.adapter = new QuestionAnalyseAdapter(activity, samples, rightRate, new ViewClickListener() {
                @Override
                public void onViewClick(View view, int position) {

                }
            });
            recyclerView.setAdapter(this.adapter);
        }

    }

    public void showRetryView() {
        // Sets the normal state, whereas QuestionCardListFragment's showRetryView sets the
        // empty-data state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);

    }

    @Override
    public void showListError(String error) {
        // The message is shown through the activity before the layout switches to its error state.
        activity.showMessage(null, error);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void showNoNetwork() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public int getLayoutId() {
        return com.gardavio.eng100.teacher.R.layout.fragment_sample_analyse;
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after a first showList, so the null check guards release.
        if (null != adapter) {
            adapter.release();
        }
        super.onDestroy();
    }
}
