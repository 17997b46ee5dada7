/*
 * Word search screen. Typing in the box asks WordSearchPresenter for matches in the user's book
 * version, and results come back through showWords(List), which refills wordList and refreshes one
 * SlideWordAdapter. With the box empty, the list shows the user's saved search history from
 * StudyFileStore instead. Tapping a word adds it to that history and opens WordDetailActivity with
 * the word's fields as extras. Sliding an item asks ReviewPresenter to remove it, and
 * onWordRemovedFromList then drops it from the list. The keyboard opens 500 ms after the first
 * resume.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetail;
import com.gardavio.eng100.word.bean.WordTest;

import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.util.KeyboardUtils;
import app.word.constant.StudyFileStore;
import app.word.ui.adapter.SlideWordAdapter;
import app.ui.listener.OnItemClickListener;
import app.download.service.ReviewPresenter;
import app.download.service.WordSearchPresenter;
import app.word.ui.view.GenericListView;
import app.word.ui.view.WordSettingsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查单词
 */
public class QueryWordActivity extends BaseActivity implements GenericListView<Word, WordDetail>,
        WordSettingsView {

    private EditText searchInput;

    private WordSearchPresenter queryPresenter;

    private ReviewPresenter recordPresenter;

    /**
     * Read from the user's word settings in onUserInfoLoaded and sent with every query.
     */
    private int bookVersion;

    private SlideWordAdapter adapter;

    private RecyclerView wordListView;

    /**
     * Backing list for the adapter. Every update clears and refills it in place, and onDestroy
     * sets it to null.
     */
    private List<Word> wordList = new ArrayList<Word>();

    /**
     * Last raw text seen by afterTextChanged, used to skip repeat queries; it is empty or null
     * after the box is cleared or the screen is quit.
     */
    private String searchKeyword;

    /**
     * Makes onResume open the keyboard only on the first resume.
     */
    private boolean resumed = false;

    private Runnable showKeyboardTask;

    @Override
    public void initPresenters() {
        attachPresenter(queryPresenter = new WordSearchPresenter(this), this);
        attachPresenter(recordPresenter = new ReviewPresenter(this), this);
    }

    @Override
    public void onUserInfoLoaded() {

        bookVersion = StudyFileStore.getUserWordSettings(userId).getBookVersion();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_query_word;
    }

    @Override
    public void onUserInfoReady() {
        loadWords();
    }

    @Override
    public void initViews() {
        searchInput = findViewById(R.id.editLikeWord);

        Button queryQuitBtn = findViewById(R.id.btnQueryQuit);

        wordListView = findViewById(R.id.wordListView);

        queryQuitBtn.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is queried only when it differs from the previous raw text. The
                // comparison is untrimmed while the query is trimmed, so typing "cat " after "cat"
                // sends "cat" again, and text of only spaces sends an empty query.
                if (s != null && !TextUtils.isEmpty(s.toString())) {

                    if (!s.toString().equals(searchKeyword)) {
                        queryPresenter.loadWordsByBook(s.toString().trim(), bookVersion);
                    }

                    searchKeyword = s.toString();
                } else {
                    // Clearing the box empties the list at once, then refills it from search
                    // history; with no history the list stays empty.
                    searchKeyword = "";
                    wordList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    loadWords();
                }
            }


        });
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.llLikeWord).init();
        wordListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        if (v.getId() == R.id.btnQueryQuit) {

            // Clears the keyword and the list without notifying the adapter, then goes back.
            KeyboardUtils.hideKeyboard(activity, searchInput);

            searchKeyword = null;

            wordList.clear();

            onBackPressed();
        }

    }

    /**
     * 加载已保存的搜索单词
     */
    private void loadWords() {
        // The list is replaced only when history has entries; a null or empty history leaves the
        // list as it was.
        List<Word> searchWords = StudyFileStore.getSearchWords(userId);

        if (searchWords != null && searchWords.size() > 0) {

            wordList.clear();

            wordList.addAll(searchWords);

            showWords();
        }
    }

    /**
     * Builds and attaches the adapter on first use, passing it wordList; later calls only notify
     * it, since the list is changed in place.
     */
    private void showWords() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SlideWordAdapter(wordList);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {

                    KeyboardUtils.hideKeyboard(activity, searchInput);

                    Word word = wordList.get(pos);

                    // The tapped word is saved to search history before navigating, so it shows
                    // the next time the box is empty.
                    StudyFileStore.addSearchWord(userId, word);

                    Intent intent = new Intent(QueryWordActivity.this, WordDetailActivity.class);

                    intent.putExtra("wordid", word.getId());
                    intent.putExtra("word", word.getWord());
                    intent.putExtra("partOfSpeech", word.getPart_Of_Speech());
                    intent.putExtra("chinese", word.getChinese());
                    intent.putExtra("enPhoneticSymbol", word.getEn_Phonetic_Symbol());
                    intent.putExtra("usPhoneticSymbol", word.getUsa_Phonetic_Symbol());

                    startActivity(intent);
                }
            });

            adapter.setOnClickActionListener(new PageChangeListener() {
                @Override
                public void onPageChanged(int pos, int mainPos) {
                    // mainPos, not pos, indexes wordList, and it is passed on to the presenter
                    // along with the word id.
                    Word word = wordList.get(mainPos);

                    recordPresenter.removeCollectWord(userId, word.getId(), mainPos);
                }
            });

            wordListView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a keyboard task still pending from onResume so it cannot run after destruction.
        if (showKeyboardTask != null) {
            AppUtils.getMainHandler().removeCallbacks(showKeyboardTask);
        }
        wordList.clear();
        wordList = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
            if (searchInput != null) {
                // Runs 500 ms after the first resume and sets a text input type with the
                // email-address variation before showing the keyboard.
                showKeyboardTask = new Runnable() {
                    @Override
                    public void run() {
                        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        KeyboardUtils.showKeyboard(activity, searchInput);
                    }
                };
                AppUtils.getMainHandler().postDelayed(showKeyboardTask, 500);
            }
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
    public void showRetryView() {

    }

    @Override
    public void showWords(List<Word> dataList) {

        // Presenter results replace the whole list.
        wordList.clear();

        wordList.addAll(dataList);

        showWords();
    }

    @Override
    public void showCollectWords(List<Word> dataList) {

    }

    @Override
    public void showWordDetail(Word word) {

    }

    @Override
    public void showWordList(List<WordDetail> wordDetailList) {

    }

    @Override
    public void showWrongTests(List<WordTest> testList) {

    }

    @Override
    public void showPlanStatus(int progress) {

    }

    @Override
    public void showWord(WordDetail wordDetail) {

    }

    @Override
    public void showWordText(String msg) {

    }

    @Override
    public void showWordSettings(UserWordSettingsInfo userWordSettingsInfo) {

    }

    @Override
    public void onStrangeDropped(boolean refreshWord) {

    }

    @Override
    public void onNoteDeleted(boolean isMaster, int imageRes) {

    }

    @Override
    public void showNotes(NoteRecord noteRecord) {

    }

    @Override
    public void showNoteContent(String msg) {

    }

    @Override
    public void onWordRemovedFromList(Boolean masterWord, int position) {
        // Removes the row only when masterWord is true and the adapter exists. position must be a
        // valid wordList index, and notifyItemRemoved updates just that row.
        if (adapter != null) {
            if (masterWord) {
                wordList.remove(position);

                adapter.notifyItemRemoved(position);
            }
        }
    }

    @Override
    public void showCollectCheck(boolean isOnline) {

    }

    @Override
    public void onNoteSaved(boolean refreshWord) {

    }

    @Override
    public void showSearchResults(List<WordDetail> wordDetailList) {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onCollectRemoved(Boolean collected, int position) {

    }

    @Override
    public void onWrongDeleted(boolean collected, int imgRes) {

    }

}
