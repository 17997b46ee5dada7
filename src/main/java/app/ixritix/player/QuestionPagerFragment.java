/*
 * Shows one table of questions from a view model shared with the host activity as a vertical list.
 * initData takes the table index from the "position" argument, reads three settings from the view
 * model into paperCode, modelType and answerMode, and passes the chosen table's questions to
 * setupRecyclerView. The list view must already be found by onViewInflated at that point. Tapping
 * a question opens a routed page that carries that question's identifiers, and setModelType later
 * switches the adapter's question type in place.
 */
package app.ixritix.player;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;


import app.common.widget.listener.PageChangeListener;
import app.listen.request.QuestionViewModel;
import app.question.adapter2.QuestionAdapter;
import app.ui.dialog.AppFragment;

import java.util.List;
import com.alibaba.android.arouter.launcher.ARouter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * 以列表显示一组试题的页面
 */
public class QuestionPagerFragment extends AppFragment {

    public RecyclerView recyclerView;
    private QuestionAdapter adapter;
    /**
     * Index into the view model's table list. It comes from the "position" argument, stays 0 when
     * there are no arguments, and is also passed to the adapter as the section type.
     */
    private int position = 0;
    private int modelType;
    private String paperCode;
    private int answerMode;

    public QuestionPagerFragment() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question_pager;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
        }
        // Scoped to the activity, so every fragment of that activity reads the same tables and
        // settings.
        QuestionViewModel viewModel = ViewModelProviders.of(activity).get(QuestionViewModel.class);
        paperCode = viewModel.getStem();
        modelType = viewModel.getPosition();
        answerMode = viewModel.getCount();
        List<SampleQuestionInfo.TableBean> tables = viewModel.getTables();
        if (tables != null && tables.size() > 0) {
            // position must be below the table count, because get throws otherwise. An empty or
            // null table list leaves the list without an adapter.
            List<SampleQuestionInfo.TableBean.QuestionListBean> questions = tables.get(position).getQuestionList();
            setupRecyclerView(questions);
        }
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onViewInflated(View rootView) {
        recyclerView = rootView.findViewById(R.id.question_view);
    }

    private void setupRecyclerView(final List<SampleQuestionInfo.TableBean.QuestionListBean> questions) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new QuestionAdapter(questions, modelType);
        adapter.setQuestionType(modelType);
        adapter.setSectionTitle(paperCode);
        adapter.setSectionType(position);
        adapter.setMode(answerMode);
        adapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int id, final int index) {
                // index is the tapped row, so it selects the question shown there, and that
                // question's five string fields become route extras.
                SampleQuestionInfo.TableBean.QuestionListBean questionListBean = questions.get(index);
                ARouter.getInstance().build("/listen/commonquestion")
                        .withString("itemID", questionListBean.getItemID())
                        .withString("itemName", questionListBean.getItemName())
                        .withString("workID", questionListBean.getWorkID())
                        .withString("questionCode", questionListBean.getQuestionCode())
                        .withString("answerCode", questionListBean.getCommonAnswerCode())
                        .navigation();
            }
        });
        recyclerView.setAdapter(adapter);
        // Posted so the scroll runs after the adapter's first layout pass. The null check covers
        // the public field being cleared before the message runs.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    public void setModelType(int modelType) {
        String msg = "TopicPagerFragment--modelType:" + modelType;
        // Before setupRecyclerView has run, only the field changes, and it is applied when the
        // adapter is created. After that, the whole list is rebound and brought back to the top.
        this.modelType = modelType;
        if (adapter != null) {
            adapter.setQuestionType(modelType);
            adapter.notifyDataSetChanged();
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            });
        }
    }
}
