/*
 * Lists the user's collected words and lets them hear a word's pronunciation, remove it, open its
 * details, or start a test on all of them. onUserInfoReady asks ReviewPresenter for the
 * collection, and showCollectWords fills wordList, builds the adapter and fades in the container,
 * which initViews leaves fully transparent. Removal goes out through deleteWrongRecord and comes
 * back through onCollectRemoved with the same position. Playing needs soundType: while it is -1, a
 * tap loads the word settings, and showWordSettings caches the type and plays the word at
 * currentIndex. A sticky UpdateTestResult event with actionType 2 reloads the list.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateTestResult;

import app.common.widget.listener.PageChangeListener;
import app.util.AnimUtil;
import app.util.AppUtils;
import app.word.constant.WordPaths;
import app.word.ui.adapter.CollectWordAdapter;
import app.ui.listener.OnItemClickListener;
import app.download.service.ReviewPresenter;
import app.word.ui.view.WordSettingsView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordCollectActivity extends BaseActivity implements WordSettingsView {
    private TextView toolbarTitle;
    private ConstraintLayout backButtonLayout;
    private TextView rightButton;
    private ReviewPresenter presenter;
    private RecyclerView recyclerView;
    private CollectWordAdapter adapter;

    /**
     * Cleared and refilled rather than replaced, so an adapter built on this list sees every
     * change.
     */
    private List<Word> wordList = new ArrayList<>();
    private PLMediaPlayer mediaPlayer;
    /**
     * -1 means settings not loaded yet. 0 picks the En audio file via getAudioPath(0, ...); any
     * other value picks the Usa file via getAudioPath(1, ...).
     */
    private int soundType = -1;
    /**
     * Position of the last word tapped for sound. showWordSettings reads it when the settings
     * arrive.
     */
    private int currentIndex = -1;
    private NetWorkLayout netWorkLayout;
    private RelativeLayout rootContainer;

    @Override
    public int getLayoutId() {
        return R.layout.layout_toolbar_recyclerview;
    }

    @Override
    public void initPresenters() {
        presenter = new ReviewPresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    public void onUserInfoReady() {
        // Loading waits for userId, which is why it is not started in initContent.
        presenter.loadCollectWords(userId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initViews() {
        rootContainer = findViewById(R.id.rlContainer);
        backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        rightButton = findViewById(R.id.tvRightBtn);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        backButtonLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Alpha 0 hides the whole container until showCollectWords fades it in, whether or not the
        // list is empty.
        rootContainer.setAlpha(0);
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).init();
        toolbarTitle.setText("收藏");
        backButtonLayout.setVisibility(View.VISIBLE);

        rightButton.setText("检测");
        rightButton.setBackgroundColor(AppUtils.getColor(R.color.translate));

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.tvRightBtn) {
            // Collects the ids of all words in list order as the "words" extra for
            // WordTestActivity. If the list is empty, a message is shown instead.
            if(wordList.size() > 0) {
                ArrayList<Integer> idList = new ArrayList<>();
                for (Word w : wordList) {
                    idList.add(w.getId());
                }
                Intent intent = new Intent(activity, WordTestActivity.class);
                intent.putIntegerArrayListExtra("words", idList);
                startActivity(intent);
            } else {
                showMessage(null, "没有单词数据！");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops and releases the player, then nulls the field.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Stops and releases any current player and makes a new one whose prepared listener starts
     * playback. setDataSource is then always called on a player that has never had a source.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = new PLMediaPlayer(activity);
        mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                mediaPlayer.start();
            }
        });
    }

    @Override
    public void showLoading() {
        // The view's loading calls map onto the base activity's showLoading2 and hideLoading2.
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void onStrangeDropped(boolean allSuccess) {

    }

    @Override
    public void showWrongTests(List<WordTest> words) {

    }

    @Override
    public void showNoteContent(String errCode) {

    }

    @Override
    public void showCollectWords(final List<Word> words) {
        // Copies into wordList. The adapter below is built on wordList.
        this.wordList.clear();
        this.wordList.addAll(words);

        // When empty, the state view shows NET_DATA_EMPTY and the test button is hidden. An
        // existing adapter is notified so its rows disappear, since it shares the now-cleared
        // wordList. The method returns before building a new adapter.
        if(this.wordList.size() == 0) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
            rightButton.setVisibility(View.GONE);

            //fade in
            AnimUtil.fadeIn(rootContainer);
            return;
        }

        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        rightButton.setVisibility(View.VISIBLE);
        // The click handlers below index wordList by adapter position.
        adapter = new CollectWordAdapter(wordList);
        // Action id 0 removes the word and id 1 plays it; other ids do nothing.
        adapter.setOnClickActionListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int id, int position) {
                Word word = wordList.get(position);
                // The position passed to deleteWrongRecord comes back to onCollectRemoved, which
                // removes that index.
                if (id == 0) {
                    //从收藏记录里删除该单词
                    presenter.deleteWrongRecord(userId, word.getId(), position);
                } else if (id == 1) {
                    //播放声音
                    currentIndex = position;
                    // A player is created on first play and replaced for each new source. onPrepared starts playback,
                    // so prepareAsync leads straight into play.
                    if (mediaPlayer == null) {
                        mediaPlayer = new PLMediaPlayer(activity);
                        mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
                            @Override
                            public void onCompletion() {
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                            @Override
                            public void onPrepared(int i) {
                                mediaPlayer.start();
                            }
                        });
                    }

                    // With soundType known, the path is chosen directly. For example, soundType 1
                    // gives getAudioPath(1, getUsa_Audio_File()). A missing file opens
                    // DownloadAudioActivity with status 1 instead of playing.
                    if (soundType >= 0) {
                        File audioFile;
                        if (soundType == 0) {
                            audioFile = new File(WordPaths.getAudioPath(0, word.getEn_Audio_File()));
                        } else {
                            audioFile = new File(WordPaths.getAudioPath(1, word.getUsa_Audio_File()));
                        }

                        if (audioFile.exists()) {
                            try {
                                resetPlayer();
                                mediaPlayer.setDataSource(audioFile.getPath());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(activity, DownloadAudioActivity.class);
                            intent.putExtra("status", 1);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        }
                    } else {
                        // currentIndex was just set from the tapped position, so the settings
                        // load. showWordSettings then plays this word and caches soundType for
                        // later taps.
                        if (currentIndex >= 0) {
                            presenter.loadWordSettings(userId);
                        }
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens WordDetailActivity with the word's id and display fields as extras, taken
                // from wordList at the tapped position.
                Word collectWord = wordList.get(position);
                Intent intent = new Intent(activity, WordDetailActivity.class);
                intent.putExtra("wordid", collectWord.getId());
                intent.putExtra("word", collectWord.getWord());
                intent.putExtra("partOfSpeech", collectWord.getPart_Of_Speech());
                intent.putExtra("chinese", collectWord.getChinese());
                intent.putExtra("enPhoneticSymbol", collectWord.getEn_Phonetic_Symbol());
                intent.putExtra("usPhoneticSymbol", collectWord.getUsa_Phonetic_Symbol());
                startActivity(intent);
            }
        });

        // A new adapter is built and set on every non-empty load, replacing the previous one.
        recyclerView.setAdapter(adapter);

        //fade in
        AnimUtil.fadeIn(rootContainer);
    }

    @Override
    public void onNoteDeleted(boolean allSuccess, int pos) {

    }

    @Override
    public void onWordRemovedFromList(Boolean result, int pos) {

    }

    @Override
    public void onCollectRemoved(Boolean result, int pos) {
        // Removes the row from wordList first and then notifies the adapter, which shares the
        // list, so the row count and the list size stay in step.
        this.wordList.remove(pos);
        adapter.notifyItemRemoved(pos);
    }

    @Override
    public void showPlanStatus(int allCount) {

    }

    @Override
    public void showNotes(NoteRecord result) {

    }

    @Override
    public void onWrongDeleted(boolean startTest, int testId) {

    }

    @Override
    public void showCollectCheck(boolean success) {

    }

    /**
     * Delivered on the main thread. Because it is sticky, an event posted before registration is
     * also delivered when the subscriber registers. Only actionType 2 reloads the collection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateEventWrongAnswer(UpdateTestResult result) {
        if (result.actionType == 2) {
            presenter.loadCollectWords(userId);
        }
    }

    @Override
    public void onNoteSaved(boolean islocked) {

    }

    @Override
    public void showWordSettings(UserWordSettingsInfo settingsInfo) {
        // Caching the type means later taps in the click handler skip the settings load and play
        // directly.
        soundType = settingsInfo.getSoundType();
        // Uses the index stored by the tap that triggered the settings load.
        Word word = wordList.get(currentIndex);
        String filePath = null;
        if (soundType == 0) {
            filePath = WordPaths.getAudioPath(0, word.getEn_Audio_File());
        } else {
            filePath = WordPaths.getAudioPath(1, word.getUsa_Audio_File());
        }
        File audioFile = new File(filePath);
        // Same choice as the click path: play the file if it exists, otherwise open the download
        // screen with status 1.
        if (audioFile.exists()) {
            try {
                resetPlayer();
                mediaPlayer.setDataSource(audioFile.getPath());
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //跳转到下载界面
            Intent intent = new Intent(activity, DownloadAudioActivity.class);
            intent.putExtra("status", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override
    public void showRetryView() {

    }
}
