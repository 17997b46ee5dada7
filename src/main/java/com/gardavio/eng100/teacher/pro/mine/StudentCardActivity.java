/*
 * Lists one student's answer records, identified by the "UserCode" extra, using StuRecordPresenter
 * and the ListView2 callbacks. The first load runs in onUserInfoReady, and pull-to-refresh repeats
 * it. showList refills the shared records list and notifies the adapter. Tapping a record turns
 * its comma-separated right and user answers into per-question entries and opens
 * StatisticalQuestionCardFragment in rlContainer. onBackPressed pops fragments before finishing
 * the activity.
 */
package com.gardavio.eng100.teacher.pro.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.StuRecordInfo;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import app.mvp.view.ListView2;
import app.common.widget.listener.ViewClickListener;
import app.util.AppUtils;
import app.ixritix.player.StatisticalQuestionCardFragment;
import app.study.sample.ui.RecordAdapter;
import teacher.presenter.StuRecordPresenter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class StudentCardActivity extends BaseActivity implements ListView2<StuRecordInfo.TableBean> {

    public TextView titleView;
    public ConstraintLayout backLayout;
    public ConstraintLayout toolbarLayout;

    public NetWorkLayout netWorkLayout;

    public RecyclerView recordList;
    public TwinklingRefreshLayout refreshLayout;

    private StuRecordPresenter presenter;
    private RecordAdapter adapter;
    /**
     * showList refills this same list object and then notifies the adapter, and the click handler
     * below indexes into it by adapter position.
     */
    private List<StuRecordInfo.TableBean> records = new ArrayList<>();

    private String studentName;
    private String userCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_card;
    }

    @Override
    public void initPresenters() {
        presenter = new StuRecordPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {
        presenter.loadRecords(userId, userCode, deviceId);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        recordList = (RecyclerView) findViewById(R.id.recordList);

        backLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void initContent() {
        setupStatusBarTranslucent(true);
        Intent intent = getIntent();
        if (intent != null) {
            userCode = intent.getStringExtra("UserCode");
            studentName = intent.getStringExtra("StudentName");
        }
        toolbarLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(studentName)) {
            // The title falls back to a generic label when the "StudentName" extra is missing or
            // empty.
            titleView.setText(studentName.concat("的答题记录"));
        } else {
            titleView.setText("答题记录");
        }
        backLayout.setVisibility(View.VISIBLE);
        initRecordList();
    }

    private void initRecordList() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableOverScroll(true);
        // Only pull-down refresh is enabled, and load-more is off.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        recordList.setLayoutManager(new NoLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recordList.setItemAnimator(new DefaultItemAnimator());
        recordList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        ProgressLayout headerView = new ProgressLayout(this);
        headerView.setColorSchemeColors(AppUtils.getColor(R.color.app_main_color));
        refreshLayout.setHeaderView(headerView);

        adapter = new RecordAdapter(records, new ViewClickListener() {
            @Override
            public void onViewClick(View view, int position) {
                StuRecordInfo.TableBean tableBean = records.get(position);
                String questionCode = tableBean.getQuestionCode();
                // String.split drops trailing empty strings, so the appended space keeps a blank
                // final answer as an entry. For example, user "A,," becomes "A,, " and splits to
                // ["A",""," "], while right "A,B,C" splits to ["A","B","C "].
                String strRight = tableBean.getRightAnswer().concat(" ");
                String strUser = tableBean.getUserAnswer().concat(" ");

                ArrayList<Parcelable> userAnswers = new ArrayList<>();
                String[] userAnswerArray = strUser.split(",");
                String[] rightAnswerArray = strRight.split(",");
                // The loop runs once per right-answer entry and reads the user entry at the same
                // index. In the example above it yields A/A correct, B/"" wrong, and C/"" wrong.
                for (int i = 0; i < rightAnswerArray.length; i++) {
                    SampleQuestionInfo.TableBean.QuestionListBean answer = new SampleQuestionInfo.TableBean.QuestionListBean();
                    String strRightAnswer = rightAnswerArray[i].trim();
                    String strUserAnswer = userAnswerArray[i];
                    // Both sides are trimmed, which removes the appended space and any
                    // padding. An empty entry becomes "" and counts as unanswered.
                    strUserAnswer = TextUtils.isEmpty(strUserAnswer) ? "" : strUserAnswer.trim();
                    boolean isCorrect = strRightAnswer.equals(strUserAnswer);
                    answer.setRightAnswer(strRightAnswer);
                    answer.setSelectorAnswer(strUserAnswer);
                    answer.setCorrect(isCorrect);
                    userAnswers.add(answer);
                }

                Bundle bundle = new Bundle();
                // The fragment receives the per-question entries under "Questions" along with the
                // record's question code and the student's name.
                bundle.putParcelableArrayList("Questions", userAnswers);
                bundle.putString("QCode", questionCode);
                bundle.putString("QTitle", " ");
                bundle.putInt("ModelType", 4);
                bundle.putString("StudentName", studentName);
                addFragment(bundle, new StatisticalQuestionCardFragment(), R.id.rlContainer, true);
            }
        });
        recordList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout twinklingRefreshLayout) {
                super.onLoadMore(twinklingRefreshLayout);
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
            public void onRefresh(TwinklingRefreshLayout twinklingRefreshLayout) {
                super.onRefresh(twinklingRefreshLayout);
                // A refresh repeats the initial load, and showList or showListError then stops the
                // header.
                presenter.loadRecords(userId, userCode, deviceId);
            }
        });
    }

    @Override
    public void showList(List<StuRecordInfo.TableBean> list) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        // The spinner is stopped first, then the contents are replaced in place, so the adapter
        // sees the new rows on notifyDataSetChanged.
        refreshLayout.finishRefreshing();
        records.clear();
        records.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void showRetryView() {
        // A retry request is shown as the data-empty state of the network layout.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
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
    public void showListError(String msg) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        refreshLayout.finishRefreshing();
    }

    @Override
    public void showNoNetwork() {
        // NET_NULL is used when there is no network.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void onBackPressed() {
        // statusCallback gets the first chance to consume back. After that, back pops a stacked
        // fragment if one exists and finishes the activity only when the back stack is empty.
        if (statusCallback == null || !statusCallback.isBackHandled()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

}
