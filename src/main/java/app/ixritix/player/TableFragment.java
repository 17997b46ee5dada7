/*
 * Shows the answer sheet as a grid of questions with a submit button, using the tables in the
 * activity-scoped QuestionViewModel. onDataLoaded and the REFRESH_QUESTION_TABLE event pass the
 * tables to TablePresenter.loadAllQuestions, and showQuestionList fills the grid with the list it
 * receives. Submit asks the presenter to count unanswered questions; setCurrentIndex treats its
 * argument as that count, posting SUBMIT_TEST_ANSWER_RESULT at once for zero and otherwise showing
 * a confirm dialog first. A grid tap asks the presenter for a section, and setPosition posts
 * SKIP_QUESTION_PAGE with the position it is given.
 */
package app.ixritix.player;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import app.question.adapter2.SampleQuestionCardAdapter;
import app.listen.request.QuestionViewModel;
import app.homework.answer.TablePresenter;
import app.ixritix.view.QuestionListView;
import app.ui.dialog.AppFragment;
import app.ui.dialog.DoubleButtonDialog;
import app.ui.dialog.ViewClicks;
import app.common.widget.listener.Lifecycle2;

import com.gardavio.eng100.base.view.NoScrollGridView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.EventBusAction;
import com.gardavio.eng100.ixritix.bean.EventBusBean;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;


import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

public class TableFragment extends AppFragment implements QuestionListView {

    private NoScrollGridView sheetGridView;

    private Button submitButton;

    private TablePresenter presenter;

    /**
     * Holds the last list passed to showQuestionList.
     */
    private List<SampleQuestionInfo.TableBean.QuestionListBean> answers = new ArrayList<SampleQuestionInfo.TableBean.QuestionListBean>();

    private DoubleButtonDialog confirmDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question_table;
    }

    @Override
    public void onViewInflated(View view) {
        sheetGridView = view.findViewById(R.id.sheetGridView);
        submitButton = view.findViewById(R.id.submitResult);

        // Clicks go through ViewClicks.throttleClicks, and each accepted click reads the tables
        // fresh from the model so the latest answers are counted.
        ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
            @Override
            public void onClick(View content) {
                QuestionViewModel model = ViewModelProviders.of(activity).get(QuestionViewModel.class);
                List<SampleQuestionInfo.TableBean> list1 = model.getTables();
                // Needs initPresenters to have set presenter before the first tap.
                presenter.countUnanswered(list1);
            }
        }, submitButton);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void onDataLoaded() {
        QuestionViewModel model = ViewModelProviders.of(activity).get(QuestionViewModel.class);
        List<SampleQuestionInfo.TableBean> list = model.getTables();
        // Also relies on initPresenters having run before data is loaded.
        presenter.loadAllQuestions(list);
    }

    @Override
    public void showQuestionList(List<SampleQuestionInfo.TableBean.QuestionListBean> answers) {
        this.answers.clear();
        this.answers.addAll(answers);
        SampleQuestionCardAdapter adapter = new SampleQuestionCardAdapter(answers);
        adapter.setMode(0);
        sheetGridView.setAdapter(adapter);
        // The item listener is replaced together with the adapter on each refresh.
        sheetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                QuestionViewModel model = ViewModelProviders.of(activity).get(QuestionViewModel.class);
                // When getHasAudio is true, taps do nothing; otherwise the presenter maps grid
                // position i to a section using the current tables.
                boolean is_all_audio = model.getHasAudio();
                if (!is_all_audio) {
                    List<SampleQuestionInfo.TableBean> list = model.getTables();
                    presenter.findSectionIndex(list, i);
                }
            }
        });
    }

    @Override
    public void setCurrentIndex(int index) {
        // The argument is the unanswered count: 0 submits without asking, and 3 opens the dialog
        // with 3 in its prompt.
        if (index == 0) {
            EventBus.getDefault().post(EventBusAction.SUBMIT_TEST_ANSWER_RESULT);
        } else {
            //弹出对话框确认是否要提交
            showUnfinishedDialog(index, new Lifecycle2() {
                @Override
                public void onStart() {
                    //确认提交
                    EventBus.getDefault().post(EventBusAction.SUBMIT_TEST_ANSWER_RESULT);
                }

                @Override
                public void onStop() {

                }
            });
        }
    }

    @Override
    public void setPosition(int position) {
        EventBusBean bean = new EventBusBean();
        bean.action = EventBusAction.SKIP_QUESTION_PAGE;
        // The position travels in intAction, so a subscriber on the default bus can switch to that
        // page.
        bean.intAction = position;
        EventBus.getDefault().post(bean);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Non-sticky and delivered on the main thread, so the grid is rebuilt on the UI thread; only
     * REFRESH_QUESTION_TABLE is acted on.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusAction action) {
        switch (action) {
            case REFRESH_QUESTION_TABLE:
                // Skips the refresh if the event arrives before initPresenters has set the
                // presenter.
                if (presenter != null) {
                    QuestionViewModel model = ViewModelProviders.of(activity).get(QuestionViewModel.class);
                    List<SampleQuestionInfo.TableBean> list = model.getTables();
                    presenter.loadAllQuestions(list);
                }
                break;
        }
    }

    private void showUnfinishedDialog(int count, final Lifecycle2 listener){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        confirmDialog = new DoubleButtonDialog();
        Bundle data = new Bundle();
        // Same prompt as the answer card: a count of 4 puts 4 between the two fixed parts.
        String content = "你还有".concat(String.valueOf(count).concat("道题没有答，是否要提交？"));
        data.putString("Title", "提交答案");
        data.putString("Content", content);
        data.putString("ActionLeft", "提交答案");
        data.putString("ActionRight", "继续答题");
        confirmDialog.setArguments(data);
        // A new dialog is created on each call and added under the same tag as the answer card's
        // dialog.
        ft.add(confirmDialog, "backwindowdialog");
        ft.commitAllowingStateLoss();
        // Commits are applied later on the main thread, so the listener is in place before the
        // dialog can be tapped.
        confirmDialog.setOnActionEventListener(listener);
    }

    @Override
    public void initPresenters() {
        // Built with the activity and attached to this fragment as the view it reports to.
        presenter = new TablePresenter(activity);
        attachPresenter(presenter, this);
    }
}
