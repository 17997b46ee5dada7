/*
 * Shows the answer-card screen with a submit and a back button, using data held in the
 * activity-scoped QuestionViewModel. onDataLoaded copies the stem and the question tables into
 * this fragment. On submit, trySubmit counts questions with no selected answer: with none it posts
 * the table list on the default EventBus, otherwise it opens a two-button dialog whose onStart
 * callback posts the tables and whose onStop callback posts an event carrying the first unanswered
 * question's page. Back posts a sticky EventBusBack and then hands control to the activity's back
 * handling.
 */
package app.ixritix.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.listen.request.QuestionViewModel;
import app.homework.answer.AnswerRecordPresenter;
import app.ixritix.view.ResultView;
import app.ui.dialog.AppFragment;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;

import com.gardavio.eng100.base.bean.eventbus.EventBusAction1;
import com.gardavio.eng100.base.bean.eventbus.EventBusBack;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;


import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

/**
 * 答题卡详情
*/
public class QuestionCardFragment extends AppFragment implements ResultView {

    /** 试题的标题内容 */
    public TextView sampleTitle;

    //提交答案按钮
    public Button submitButton;

    //返回按钮
    public Button backButton;

    /**
     * Stem from the view model; it is written to the title view only when non-empty.
     */
    private String title;

    private AnswerRecordPresenter presenter;

    private DoubleButtonDialog backDialog;

    /**
     * Local copy of the view model's tables; a null or empty list from the model leaves the
     * previous copy in place.
     */
    private List<SampleQuestionInfo.TableBean> tables = new ArrayList<SampleQuestionInfo.TableBean>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question_card;
    }

    @Override
    public void onViewInflated(View view) {
        sampleTitle = view.findViewById(R.id.tv_sample_title);
        submitButton = view.findViewById(R.id.submit_result);
        backButton = view.findViewById(R.id.btnComeBack);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListeners() {
        // Hidden here, and onDataLoaded only sets its text, so in this class the stem stays
        // hidden.
        sampleTitle.setVisibility(View.GONE);
    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void onDataLoaded() {
        // ViewModelProviders.of(activity) scopes the model to the activity, so every fragment that
        // asks this way gets the same instance.
        QuestionViewModel model = ViewModelProviders.of(activity).get(QuestionViewModel.class);
        title = model.getStem();
        List<SampleQuestionInfo.TableBean> list = model.getTables();
        if(list != null && list.size() > 0) {
            tables.clear();
            tables.addAll(list);
        }
        if (!TextUtils.isEmpty(title)) {
            sampleTitle.setText(title);
        }
    }


    @Override
    public void showRetryView() {

    }

    @Override
    public void showLoading() {
        activity.showLoading2();
    }

    @Override
    public void showResult(String result, String actual) {

    }

    @Override
    public void showSummary(String summary) {

    }

    @Override
    public void hideLoading() {
        activity.hideLoading2();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.submit_result) {
            trySubmit();
        } else if (id == R.id.btnComeBack) {
            // A sticky post keeps the event for subscribers that register after the back
            // navigation.
            EventBus.getDefault().postSticky(new EventBusBack(1));
            activity.onBackPressed();
        }
    }

    //尝试交卷
    private void trySubmit(){
        // count tallies blank answers across all tables; position keeps the page of the first
        // blank only, since first is cleared once it is recorded. Example: answered, blank on page
        // 3, blank on page 5 gives count 2 and position 3.
        int count = 0;
        boolean first = true;
        int position = 0;
        try{
            for(SampleQuestionInfo.TableBean table : tables){
                for(SampleQuestionInfo.TableBean.QuestionListBean question : table.getQuestionList()){
                    if(TextUtils.isEmpty(question.getSelectorAnswer())){
                        if(first){
                            position = question.getPager();
                            first = false;
                        }
                        ++count;
                    }
                }
            }

            if(count > 0){
                // Copied into a local because position is reassigned, and the anonymous class
                // below can only capture a value that does not change.
                int pager = position;
                showUnfinishedDialog(count, new Lifecycle2() {
                    @Override
                    public void onStart() {
                        // Submitting anyway posts the same table list as the all-answered path.
                        EventBus.getDefault().post(tables);
                    }

                    @Override
                    public void onStop() {
                        //回到第一道未作答的题处
                        EventBusAction1 action = new EventBusAction1();
                        action.setFragment(QuestionCardFragment.this);
                        action.setType(-3);
                        // Carries the first unanswered page so a subscriber can move back to it.
                        action.setExtra1(pager);
                        EventBus.getDefault().post(action);
                        // Removes the dialog added in showUnfinishedDialog; allowing state loss
                        // lets this run even after the activity has saved its state.
                        getChildFragmentManager().beginTransaction().remove(backDialog).commitAllowingStateLoss();
                    }
                });
            }else{
                // Nothing is blank, so the tables are posted with no dialog.
                EventBus.getDefault().post(tables);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void showUnfinishedDialog(int count, final Lifecycle2 listener){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        backDialog = new DoubleButtonDialog();
        Bundle data = new Bundle();
        // Puts the count between the two fixed parts of the prompt, so a count of 2 shows 2 in the
        // middle of the sentence.
        String content = "你还有".concat(String.valueOf(count).concat("道题没有答，是否要提交？"));
        data.putString("Title", "提交答案");
        data.putString("Content", content);
        data.putString("ActionLeft", "提交答案");
        data.putString("ActionRight", "继续答题");
        backDialog.setArguments(data);
        // Added through a transaction by tag; commitAllowingStateLoss avoids an exception when
        // state is already saved, at the cost of the dialog not being restored.
        ft.add(backDialog, "backwindowdialog");
        ft.commitAllowingStateLoss();
        // Commits are applied later on the main thread, so the listener is in place before the
        // dialog can be tapped.
        backDialog.setOnActionEventListener(listener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void initPresenters() {
        // Built with the activity and attached to this fragment as its view.
        presenter = new AnswerRecordPresenter(activity);
        attachPresenter(presenter, this);
    }
}
