/*
 * Screen for writing or editing the note on one word. The id from the launching intent first loads
 * any existing note text; when that comes back empty, the word itself is loaded and shown as the
 * editor's hint. The submit button sends the text to ReviewPresenter.addNote and leaves the screen
 * on success. Leaving through onBackPressed hides the keyboard and posts a sticky UpdateNotes(1),
 * which NotesActivity handles by reloading its list. Most callbacks of the two implemented view
 * interfaces are empty here.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateNotes;

import app.util.KeyboardUtils;
import app.download.service.ReviewPresenter;
import app.download.service.WordSearchPresenter;
import app.word.ui.view.WordSettingsView;
import app.word.ui.view.GenericListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EditNotesActivity extends BaseActivity implements GenericListView<Word, WordDetail>, WordSettingsView {


    /**
     * The search presenter loads the word used for the hint; the review presenter loads and saves
     * the note text.
     */
    private WordSearchPresenter notePresenter;
    private ReviewPresenter wordPresenter;

    private ConstraintLayout toolbarBackLayout;
    private EditText noteEditText;
    private Button promptButton;
    private TextView titleText;
    /**
     * Taken from the "id" extra, 0 when absent. NotesActivity puts the note's word id here, and
     * the value is used both to load note content and to load the word.
     */
    private int noteId;
    private int maxNoteLength = 50;
    private int sourceType = 0;

    @Override
    public void initPresenters() {
        notePresenter = new WordSearchPresenter(this);
        wordPresenter = new ReviewPresenter(this);
        attachPresenter(notePresenter, this);
        attachPresenter(wordPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_notes;
    }

    @Override
    public void onUserInfoReady() {
        // Loading needs both userId and noteId, so it waits for the user info; the result arrives
        // in showNoteContent.
        wordPresenter.loadNoteContent(userId, noteId);
    }


    @Override
    public void initViews() {
        toolbarBackLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        titleText = (TextView) findViewById(R.id.toolbarTitle);
        noteEditText = (EditText) findViewById(R.id.editNotes);
        promptButton = (Button) findViewById(R.id.btnPrompt);
        // Both views route their clicks to this activity's onClick.
        promptButton.setOnClickListener(this);
        toolbarBackLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            noteId = intent.getIntExtra("id", 0);
            sourceType = intent.getIntExtra("from", 0);
        }
        statusBarConfig.titleBar(R.id.toolbar).init();
        toolbarBackLayout.setVisibility(View.VISIBLE);
        titleText.setText("笔记");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnPrompt) {
            // The loading indicator stays until onNoteSaved hides it. The text is sent as typed,
            // so an empty editor submits an empty string.
            showLoading2();
            wordPresenter.addNote(noteId, noteEditText.getText().toString(), userId);
        }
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
    public void showWords(List<Word> allLists) {

    }

    @Override
    public void showCollectWords(List<Word> details) {

    }

    @Override
    public void showWord(WordDetail wordDetail) {

    }

    @Override
    public void showWordSettings(UserWordSettingsInfo userWordSettingsInfo) {

    }

    @Override
    public void showSearchResults(List<WordDetail> wordDetails) {

    }

    @Override
    public void showWordList(List<WordDetail> wordDetails) {

    }

    @Override
    public void onNoteDeleted(boolean result, int id) {

    }

    @Override
    public void showWrongTests(List<WordTest> results) {

    }

    @Override
    public void showPlanStatus(int action) {

    }

    @Override
    public void onCollectRemoved(Boolean success, int action) {

    }

    @Override
    public void onWrongDeleted(boolean success, int action) {

    }

    @Override
    public void onWordRemovedFromList(Boolean success, int action) {

    }

    @Override
    public void showNotes(NoteRecord notes) {

    }

    @Override
    public void showWordText(String errorMessage) {

    }

    @Override
    public void showNoteContent(String content) {
        // Non-empty text fills the editor. Null or "" instead fetches the word, and showWordDetail
        // answers by setting its spelling as the hint.
        if (!TextUtils.isEmpty(content)) {
            if (noteEditText != null) {
                noteEditText.setText(content);
            }
        } else {
            notePresenter.loadWord(noteId);
        }
    }

    @Override
    public void showWordDetail(Word word) {
        // Only the hint is set, so the editor text itself stays empty.
        String wordStr = word.getWord();
        if (noteEditText != null) {
            noteEditText.setHint(wordStr);
        }
    }

    @Override
    public void onNoteSaved(boolean result) {
        // Both outcomes hide the loading indicator. On failure the user stays here with the typed
        // text intact and sees a message.
        if (result) {
            hideLoading2();
            // Leaving through onBackPressed also posts the refresh event for the notes list.
            onBackPressed();
        } else {
            hideLoading2();
            showMessage(null, "提交失败");
        }

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onStrangeDropped(boolean result) {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showCollectCheck(boolean result) {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void onBackPressed() {
        if (noteEditText != null) {
            KeyboardUtils.hideKeyboard(activity, noteEditText);
        }
        // Posted sticky, so the event is still delivered to a subscriber that registers after this
        // post; NotesActivity reloads its notes for actionType 1.
        EventBus.getDefault().postSticky(new UpdateNotes(1));
        super.onBackPressed();
    }
}
