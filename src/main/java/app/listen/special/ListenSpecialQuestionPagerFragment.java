/*
 * Lists one question's items in a vertical RecyclerView driven by QuestionAdapter. initData reads
 * the question, pager position, model type and action type from the arguments and builds the list
 * with the question's section text as header. setModelType can later switch the answer state on
 * the live adapter. After each setup or switch, the list scrolls back to the first row.
 */
package app.listen.special;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import app.ui.dialog.AppFragment;
import listen.special.question.QuestionAdapter;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class ListenSpecialQuestionPagerFragment extends AppFragment {

    private RecyclerView recyclerView;
    private QuestionAdapter questionAdapter;

    private ListenSpecialQuestion question;
    private int pagerPosition;
    private int modelType;
    private int actionType;
    private String sectionText;

    @Override
    public void initPresenters() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_listen_question_pager;
    }

    /**
     * setupRecycler uses recyclerView, so onViewInflated must have bound it before this runs. When
     * arguments exist they must hold a question, because its section text is read at once.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            question = bundle.getParcelable("ListenSpecialQuestion");
            pagerPosition = bundle.getInt("PagerPosition");
            modelType = bundle.getInt("ModelType");
            actionType = bundle.getInt("ActionType");

            sectionText = question.getSectionText();
            setupRecycler();
        }
    }

    @Override
    public void onViewInflated(View root) {
        recyclerView = root.findViewById(R.id.questionView);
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

    /**
     * Before the adapter exists, only the field changes, and setupRecycler applies it later.
     * Afterwards the answer state and display mode are reapplied, and every row is rebound with
     * notifyDataSetChanged.
     */
    public void setModelType(int modelType) {
        this.modelType = modelType;
        if (questionAdapter != null) {
            questionAdapter.setAnswerState(modelType);
            questionAdapter.setDisplayMode(actionType);
            questionAdapter.notifyDataSetChanged();
            // The scroll is posted so it runs after the pending layout of the rebound rows. The
            // null check covers a view that went away before the post ran.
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

    private void setupRecycler() {
        // Vertical and not reversed, so position 0 is the top row that the posted scroll returns
        // to.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // The pager position goes both to the constructor and to setViewMode. The answer state and
        // display mode are set before the adapter is attached, so the first layout already uses
        // them.
        questionAdapter = new QuestionAdapter(question, pagerPosition);
        questionAdapter.setViewMode(pagerPosition);
        questionAdapter.setAnswerState(modelType);
        questionAdapter.setDisplayMode(actionType);
        questionAdapter.setHeaderText(sectionText);
        recyclerView.setAdapter(questionAdapter);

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
