/*
 * Shows one test's question list in a vertical RecyclerView through an AnswerAdapter. The test
 * bean, its position and the display mode arrive in the fragment arguments and are read in
 * initListeners, which also builds the adapter. setModeType can later switch the mode of a list
 * that is already built, and onDestroyView releases the adapter.
 */
package app.game.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.game.R;
import com.gardavio.eng100.game.bean.GameTestBean;

import app.ui.dialog.AppFragment;
import app.activity.listener.ResultListener;

import java.util.List;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.gyf.immersionbar.ImmersionBar;

public class QuestionFragment extends AppFragment {

    private List<GameTestBean.QuestionListBean> questions;
    private RecyclerView questionView;
    private AnswerAdapter adapter;
    /**
     * 当前的界面模式
     */
    private int modeType;
    /**
     * Parcelable test passed under the GameTestBean key; when it is absent, no adapter is created
     * and the list stays empty.
     */
    private GameTestBean testBean;
    private int index;

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_game_answer;
    }

    @Override
    public void onViewInflated(View view) {
        questionView = view.findViewById(R.id.questionView);
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void initListeners() {
        Bundle arguments = getArguments();
        // Missing arguments leave index, testBean and modeType at their defaults, and a missing
        // ModeType key reads as 0. When arguments exist, the ModeType read here replaces any value
        // stored earlier through setModeType.
        if (arguments != null) {
            index = arguments.getInt("Index");
            testBean = arguments.getParcelable("GameTestBean");
            modeType = arguments.getInt("ModeType");
        }
        if (testBean != null) {
            questions = testBean.getQuestionList();
            questionView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            questionView.setItemAnimator(new DefaultItemAnimator());
            adapter = new AnswerAdapter(activity, questions);
            adapter.setMode(modeType);
            adapter.setExtraBottomMargin(ImmersionBar.getNavigationBarHeight(activity));
            adapter.setOnAnswerChangeListener(new ResultListener() {
                @Override
                public void onResult(int code, String message) {
                }
            });
            questionView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void loadDataInBackground() {
    }

    @Override
    public void onDataLoaded() {

    }

    public void setModeType(int modeType) {
        String msg = "TopicPagerFragment--modelType:" + modeType;
        // The mode is stored even before the adapter exists. Once the adapter exists, the whole
        // list is rebound so the rows pick up the new mode.
        this.modeType = modeType;
        if (adapter != null) {
            adapter.setMode(modeType);
            adapter.notifyDataSetChanged();
            // Scrolling is posted so it runs after the layout queued by notifyDataSetChanged,
            // returning the list to the first question.
            questionView.post(new Runnable() {
                @Override
                public void run() {
                    if (questionView != null) {
                        questionView.scrollToPosition(0);
                    }
                }
            });
        }
    }
}
