/*
 * Shows how each student answered one question in one class, and broadcasts a student's answers
 * when their row is tapped. initListeners reads the class, question and answer-type codes from the
 * arguments, and onDataLoaded passes them to StudentAnalysePresenter. Results arrive through the
 * ListView2 methods. showList refills dataList in place; it creates the adapter on its first call
 * and only notifies it afterwards. A tap posts an EventActionShowQuestionCardView on the default
 * EventBus instead of opening a screen, so whichever subscriber receives it decides what to show.
 */
package app.mine;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.widget.listener.ViewClickListener;
import app.mvp.view.ListView2;
import app.study.sample.ui.StudentAnalyseAdapter;
import app.ui.dialog.AppFragment;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.eventbus.EventActionShowQuestionCardView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.teacher.bean.StudentAnalyseInfo;
import com.wh.tlbfb.qv.R;

import teacher.presenter.StudentAnalysePresenter;

import java.util.ArrayList;
import java.util.List;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import org.greenrobot.eventbus.EventBus;

public class StudyAnalyseFragment extends AppFragment implements ListView2<StudentAnalyseInfo.DataBean> {

    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;
    public NetWorkLayout netStateLayout;

    private StudentAnalyseAdapter adapter;
    private StudentAnalysePresenter presenter;
    /**
     * These are filled from the arguments and stay null when the bundle or its key is missing.
     */
    private String sampleTitle;
    private String questionCode;
    private String classCode;
    private String answerType;

    /**
     * Once the adapter exists it holds this list, which is cleared and refilled in place on every
     * showList call.
     */
    private List<StudentAnalyseInfo.DataBean> dataList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return com.gardavio.eng100.teacher.R.layout.fragment_study_analyse;
    }

    @Override
    public void onViewInflated(View view) {
        // These ids come from the com.wh.tlbfb.qv resources, while the layout comes from the
        // teacher resources.
        recyclerView = view.findViewById(R.id.sample_list_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        netStateLayout = view.findViewById(R.id.netWorkLayout);
    }

    @Override
    public void initData(Bundle savedArguments) {

    }

    @Override
    public void initListeners() {
        // The keys are the same strings SampleListFragment puts on its intent extras.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sampleTitle = bundle.getString("SampleTitle");
            questionCode = bundle.getString("QuestionCode");
            classCode = bundle.getString("ClassCode");
            answerType = bundle.getString("AnswerType");
        }
        initRecyclerView();
    }

    @Override
    public void initPresenters() {
        presenter = new StudentAnalysePresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    public void onDataLoaded() {
        // This needs classCode, questionCode and answerType to be read in initListeners first.
        presenter.loadAnalyse(classCode, questionCode, answerType, localIp);
    }

    @Override
    public void showLoading3() {
    }

    @Override
    public void showRetryView() {
        // The retry view sets the network layout back to normal and changes nothing else.
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
    }

    @Override
    public void showList(List<StudentAnalyseInfo.DataBean> dataBeans) {
        // Clearing and then adding keeps the list object the adapter holds. For example, a first
        // call with 3 rows creates the adapter; a later call with 2 rows leaves exactly 2 rows and
        // only notifies.
        dataList.clear();
        dataList.addAll(dataBeans);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter is created here rather than in initRecyclerView, so the RecyclerView has
            // no adapter until the first result arrives.
            adapter = new StudentAnalyseAdapter(dataList, new ViewClickListener() {
                @Override
                public void onViewClick(View view, int position) {
                    // The tapped row's right answer, user answer and real name are copied into a
                    // new event. Any subscriber to that event type handles the display.
                    StudentAnalyseInfo.DataBean bean = dataList.get(position);
                    String rightAnswer = bean.getRightAnswer();
                    String userAnswer = bean.getUserAnswer();
                    String realName = bean.getRealName();
                    EventActionShowQuestionCardView event = new EventActionShowQuestionCardView();
                    event.realName = realName;
                    event.rightAnswer = rightAnswer;
                    event.userAnswer = userAnswer;
                    EventBus.getDefault().post(event);
                }
            });
            recyclerView.setAdapter(adapter);
        }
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
    public void showNoNetwork() {
        // With no network, the layout is set to its NET_NULL state.
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void loadDataInBackground() {
    }

    @Override
    public void showListError(String error) {
        // The error text is shown through the activity, and the network layout switches to its
        // error state.
        activity.showMessage(null, error);
        netStateLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    private void initRecyclerView() {
        // Refresh, overscroll and load-more are all off. The listener below only calls the
        // defaults, so the list changes only through showList.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);

        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        recyclerView.setLayoutManager(new NoLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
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

    }
}
