/*
 * Lets the user submit a listening-test answer sheet or go back, then opens the result screen once
 * the submission succeeds. initListeners reads the pager position, model type, work ID and
 * question from the arguments, and onDataLoaded creates a fresh UUID token. A tap on the submit
 * button passes that state, with the device info and local IP, to
 * ListenSpecialPresenter.submitQuestion. The presenter answers through showSubmitSuccess or
 * showRecordSuccess, which clear the unit's cached answers and replace this screen with
 * ListenSpecialResultActivity, or through the error callbacks, which show a message.
 */
package app.listen.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wh.listen.special.ListenSpecialResultActivity;
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import app.util.SharedPrefsUtils;
import app.listen.special.cache.ListenSpecialPaths;
import app.listen.special.presenter.ListenSpecialPresenter;
import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import listen.special.view.ListenSpecialSubmitView;

public class ListenSpecialQuestionCardFragment extends AppFragment implements ListenSpecialSubmitView {

    public TextView titleView;
    public Button submitButton;
    public Button backButton;

    private ListenSpecialPresenter presenter;
    private ListenSpecialQuestion question;
    private int pagerPosition;
    private int modelType;
    private String workId;
    private String token;

    @Override
    public void initPresenters() {
        presenter = new ListenSpecialPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    /**
     * Blanks two preference entries in the ListenSpecialPaths.shareDirName store. The keys are the
     * answer-text or answer-progress prefix followed by deviceInfo and the unit code, so only this
     * device's cache for this unit is reset. The question must be non-null here.
     */
    private void clearUnitCache() {
        SharedPrefsUtils.putStringPreference(ListenSpecialPaths.shareDirName,
                ListenSpecialPaths.answerTextDirName.concat(deviceInfo.concat(question.getUnitCode())), "");

        SharedPrefsUtils.putStringPreference(ListenSpecialPaths.shareDirName,
                ListenSpecialPaths.answerProgressDirName.concat(deviceInfo.concat(question.getUnitCode())), "");
    }

    /**
     * Both success callbacks run the same steps. They send ModelType as the constant 3, not the
     * modelType field. Calling finish afterwards removes the answering screen, so Back from the
     * result does not return to it.
     */
    @Override
    public void showSubmitSuccess(String msg) {
        clearUnitCache();

        Intent intent = new Intent(activity, ListenSpecialResultActivity.class);
        intent.putExtra("ListenSpecialQuestion", question);
        intent.putExtra("ModelType", 3);
        intent.putExtra("WorkID", workId);
        startActivity(intent);
        activity.finish();
    }

    @Override
    public void showRecordSuccess(String msg) {
        clearUnitCache();

        Intent intent = new Intent(activity, ListenSpecialResultActivity.class);
        intent.putExtra("ListenSpecialQuestion", question);
        intent.putExtra("ModelType", 3);
        intent.putExtra("WorkID", workId);
        startActivity(intent);
        activity.finish();
    }

    @Override
    public void showRecordError(String msg) {
        showMessage(null, msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_question_card;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onViewInflated(View root) {
        titleView = root.findViewById(R.id.tv_sample_title);
        submitButton = root.findViewById(R.id.submit_result);
        backButton = root.findViewById(R.id.btnComeBack);
        // Both buttons route to this fragment's onClick, which tells them apart by view ID.
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initListeners() {
        // Any key missing from the arguments leaves its field at 0 or null, and the submit call
        // then sends those values.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                pagerPosition = bundle.getInt("PagerPosition");
                modelType = bundle.getInt("ModelType");
                workId = bundle.getString("WorkID");
                question = bundle.getParcelable("ListenSpecialQuestion");
            }
        }

        // The shared layout's title is hidden on this card.
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void loadDataInBackground() {
    }

    @Override
    public void onDataLoaded() {
        // The submit click sends this token, so it stays null until onDataLoaded has run.
        token = AppUtils.generateUuid();
    }

    @Override
    public void showRetryView() {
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
    public void showSubmitError(String msg) {
        showMessage(null, msg);
    }

    /**
     * Only the field is updated; the result intents keep sending the constant 3.
     */
    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        // The presenter chooses the callback, submit or record success or error, that reports the
        // outcome.
        if (id == R.id.submit_result) {
            //交卷
            presenter.submitQuestion(token, workId, question, deviceInfo, localIp);
        } else if (id == R.id.btnComeBack) {
            // Back is delegated to the host activity's own back handling.
            activity.onBackPressed();
        }
    }

    /**
     * These three lifecycle overrides only call super and add no state handling.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
