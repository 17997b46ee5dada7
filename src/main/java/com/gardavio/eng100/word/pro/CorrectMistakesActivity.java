/*
 * Screen for reporting a mistake in a word. The word and its id come from the launching intent,
 * and the word becomes the toolbar title. Tapping the mistakes row opens a MistakesDialog, and the
 * chosen mistake is stored and shown in a label. The prompt button reads that label and the
 * request text field. Every click first hides the soft keyboard.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;

import app.download.service.SubmitPresenter;
import app.util.KeyboardUtils;
import app.word.ui.MistakesDialog;
import app.word.ui.view.SubmitView;

public class CorrectMistakesActivity extends BaseActivity implements SubmitView {

    private ConstraintLayout toolbarLayout, backLayout;
    private TextView titleView;
    private TextView promptButton;
    private EditText requestEdit;
    private TextView mistakesView;
    private RelativeLayout mistakesLayout;
    /**
     * Holds -1 when the intent carries no "wordid" extra.
     */
    private int wordId;
    private String word;
    private SubmitPresenter presenter;
    /**
     * Set only by the dialog callback, and null until the user picks a mistake.
     */
    private String selectedMistake;

    @Override
    public void initPresenters() {
        presenter = new SubmitPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_correct_mistakes;
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);

        promptButton = findViewById(R.id.btnPrompt);
        mistakesLayout = findViewById(R.id.rlMistakes);
        mistakesView = findViewById(R.id.tvMistakes);
        requestEdit = findViewById(R.id.editRequestMistakes);


        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);

        promptButton.setOnClickListener(this);
        mistakesLayout.setOnClickListener(this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        // Both extras are read under lowercase keys, "word" and "wordid", which the caller must
        // use.
        word = intent.getStringExtra("word");
        wordId = intent.getIntExtra("wordid", -1);

        titleView.setText(word);
        // Applies the status bar adjustment to the toolbar layout itself, not to a resource id.
        statusBarConfig.titleBar(toolbarLayout).init();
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
    public void showSubmitError(String error) {
    }

    @Override
    public void showSubmitSuccess(String result) {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Runs before the id dispatch, so the keyboard closes whichever view was tapped.
        KeyboardUtils.hideKeyboard(activity, requestEdit);


        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.rlMistakes) {
            MistakesDialog mistakesDialog = new MistakesDialog(activity);
            // The listener writes into this activity's fields, so the choice outlives the dialog.
            mistakesDialog.setOnMistakeItemClickListener(new MistakesDialog.OnMistakeItemClickListener() {
                @Override
                public void onMistakeSelected(String mistake) {
                    selectedMistake = mistake;
                    // Keeps the label in step with selectedMistake, so the prompt branch can read
                    // the choice back from the view.
                    mistakesView.setText(selectedMistake);
                }
            });
            mistakesDialog.show();
        } else if (id == R.id.btnPrompt) {
            // Reads the shown label text, which reflects the last dialog choice.
            String selectedMistakes = mistakesView.getText().toString();

            String requestText = requestEdit.getText().toString();
        }

    }

    @Override
    public void onContentChanged() {
        // onContentChanged can run before the views are looked up, so the null check avoids
        // touching a missing view.
        super.onContentChanged();
        if (mistakesView != null) {
            // Re-enables the mistakes label and makes it focusable each time the content view
            // changes.
            mistakesView.setEnabled(true);
            mistakesView.setFocusable(true);
        }
    }
}
