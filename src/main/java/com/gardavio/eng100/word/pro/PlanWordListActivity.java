/*
 * Shows a plan's words in a vertical list and reads them aloud one after another, highlighting and
 * scrolling to each word as it plays. The word list and the user's sound settings arrive through
 * presenter callbacks once user info is ready. The play button then drives a loop: playCurrentWord
 * picks the audio file and schedules message 1, handleMessage builds a MediaPlayer for it, and the
 * completion listener either repeats the word or advances wordIndex. The shared playing flag is
 * the stop signal: a second tap, screen off, an incoming call, pausing or opening a word clears
 * it, and each loop step checks it before going on.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;

import network.monitor.ScreenStateMonitor;
import app.util.AppUtils;
import app.util.WakeLockUtil;
import app.word.constant.WordPaths;
import app.word.constant.DelimitedIds;
import app.word.ui.adapter.SlideWordAdapter;
import app.ui.listener.OnItemClickListener;
import app.download.service.StudyPlanPresenter;
import app.download.service.WordListPresenter;
import app.word.ui.view.WordTestView;
import app.word.ui.view.WordListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlanWordListActivity extends BaseActivity
        implements WordTestView, WordListView {
    private TextView toolbarTitle;
    private ConstraintLayout toolbarBackLayout;
    private RecyclerView recyclerView;
    private SlideWordAdapter wordAdapter;
    private ImageButton playButton;
    private ProgressBar audioProgressBar;

    private LinearLayoutManager layoutManager;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private PhoneReceiver phoneReceiver;
    private MediaPlayer mediaPlayer;
    /**
     * Null until showSettings runs; supplies soundType (0 picks the English path, anything else
     * the US one) and soundCount (plays per word).
     */
    private UserWordSettingsInfo userSettings;

    private AudioManager audioManager;


    /**
     * category and resourceId come from intent extras in initContent and are passed to loadWords.
     */
    private int category;
    private int listType;
    private int resourceId;
    /**
     * The activity's own list; the adapter is given this same instance, so adapter positions and
     * wordIndex refer to the same words.
     */
    private List<Word> wordList = new ArrayList<>();

    private WordListPresenter wordPresenter;
    private StudyPlanPresenter planPresenter;


    /**
     * Increased each time a prepared player starts; reset to 0 once it reaches soundCount and the
     * loop moves to the next word.
     */
    private int soundIndex = 0; // 单词重复发音次数索引
    /**
     * Position in wordList of the word being played; the progress bar shows wordIndex + 1 after
     * each word finishes.
     */
    private int wordIndex = 0; // 播放单词列表索引

    private boolean playing = false;

    private ScreenStateMonitor audioStateHelper;
    /**
     * Set by playCurrentWord for the current word; null means the word has no audio path, and
     * handleMessage then skips it without playing.
     */
    private File audioFile = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_plan_word_list;
    }

    @Override
    public void initPresenters() {
        // Both presenters report back through this activity's view interfaces (showWords,
        // showSettings and the other callbacks).
        attachPresenter(planPresenter = new StudyPlanPresenter(this), this);
        attachPresenter(wordPresenter = new WordListPresenter(this), this);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void onUserInfoReady() {
        // Loading waits for userId; the results arrive in showWords and showSettings.
        wordPresenter.loadWords(userId, category, resourceId);
        planPresenter.loadSettings(userId);
    }

    @Override
    public void showWordStudied(int wordCount) {

    }

    @Override
    public void showPlanRecord(List<Integer> list, PlanInfo planInfo, PlanRecord planRecord) {

    }

    @Override
    public void showSettings(UserWordSettingsInfo userSettings) {
        this.userSettings = userSettings;
    }

    @Override
    public void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        recyclerView = findViewById(R.id.recyclerView);
        playButton = findViewById(R.id.imagePlayAudio);
        audioProgressBar = findViewById(R.id.audioProgressBar);

        toolbarBackLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).init();

        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("单词列表");

        Intent intent = getIntent();
        // Missing extras fall back to category typeThree, list type levelOne and resource id 0.
        category = intent.getIntExtra("cate", DelimitedIds.typeThree);
        listType = intent.getIntExtra("type", DelimitedIds.levelOne);
        resourceId = intent.getIntExtra("resourceid", 0);

        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

        // Finishes the two-step scroll started by scrollToPosition for a target below the visible
        // range, aligning it once the list comes to rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    if (scrollPending){
                        scrollPending = false;
                        scrollToPosition(recyclerView, pendingScrollPosition);
                    }
                }
            }
        });

        // Focus is requested once here and given up in onBackPressed or onDestroy.
        requestAudioFocus();

        // Turning the screen off stops the loop by clearing playing; a sound already under way
        // still finishes, but no next word starts.
        audioStateHelper = new ScreenStateMonitor(AppUtils.getAppContext());
        audioStateHelper.start(new ScreenStateMonitor.ScreenStateListener() {
            @Override public void onScreenOff()   {
                resetPlayButton();
            }
            @Override public void onScreenOn()    {
            }
            @Override public void onUserPresent() {
            }
        });

        // Registered at most once and unregistered in onDestroy.
        if (phoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

            phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
                @Override
                public void onCallStarted() {
                    resetPlayButton();
                }

                @Override
                public void onCallEnded() {

                }
            });
            registerReceiver(phoneReceiver, filter);
        }
    }

    @Override
    public void showWords(List<Word> wordList) {
        this.wordList.clear();
        this.wordList.addAll(wordList);
        // A new adapter is built for each delivered list, so a reload replaces the old one.
        wordAdapter = new SlideWordAdapter(this.wordList);
        wordAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opening a word's details also stops the playback loop.
                Word w = PlanWordListActivity.this.wordList.get(position);
                Intent intent = new Intent(PlanWordListActivity.this, WordDetailActivity.class);
                intent.putExtra("wordid", w.getId());
                intent.putExtra("word", w.getWord());
                intent.putExtra("partOfSpeech", w.getPart_Of_Speech());
                intent.putExtra("chinese", w.getChinese());
                intent.putExtra("enPhoneticSymbol", w.getEn_Phonetic_Symbol());
                intent.putExtra("usPhoneticSymbol", w.getUsa_Phonetic_Symbol());

                startActivity(intent);
                resetPlayButton();
            }
        });
        wordAdapter.setSlideEnabled(false);
        recyclerView.setAdapter(wordAdapter);

        // The maximum equals the word count, so the bar fills after the last word: with 20 words,
        // finishing index 19 sets progress to 20.
        audioProgressBar.setMax(this.wordList.size());
    }


    @Override
    public void onBackPressed() {
        // Audio focus is given up before leaving, and again in onDestroy for any other exit.
        abandonAudioFocus();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            this.onBackPressed();
        }  else if (id == R.id.imagePlayAudio) {
            // Taps are ignored until the settings have loaded, since playback reads soundType and
            // soundCount from them.
            if (userSettings == null) {
                return;
            }

            if (!playing) {
                playing = true;
                // Clears any pending step and releases a leftover player so an earlier run cannot
                // sound alongside the new one.
                handler.removeMessages(1);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // A finished run restarts from the top: with 10 words, wordIndex 10 is reset to 0
                // and the bar emptied.
                if (wordList.size() <= wordIndex) {
                    wordIndex = 0;
                    audioProgressBar.setProgress(0);
                }
                playButton.setImageResource(R.drawable.ic_play_state);
                playCurrentWord();
            } else {
                // Stopping only clears the flag and icon; the completion listener then returns
                // without advancing, and onPrepared will not start a newly prepared player.
                playing = false;
                playButton.setImageResource(R.drawable.ic_stop_state);
            }
        }
    }

    @Override
    public void showWord(Word word) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is the delayed step scheduled by playCurrentWord and by the completion
        // listener between repetitions.
        if (msg.what == 1) {
            // no audio file for this word: just advance to the next one
            if (audioFile == null) {
                // A word without audio counts as done at once; playCurrentWord ends the loop when
                // the index passes the end of the list.
                audioProgressBar.setProgress(wordIndex + 1);
                wordIndex++;
                if (playing) {
                    playCurrentWord();
                }
            } else {
                try {
                    // If the data source cannot be set, playback stops and the icon is reset.
                    preparePlayer();
                } catch (IOException e) {
                    e.printStackTrace();
                    playing = false;
                    playButton.setImageResource(R.drawable.ic_stop_state);
                }
            }
        }

        return super.handleMessage(msg);
    }

    @Override
    public void onDestroy() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
        if (audioStateHelper != null) {
            audioStateHelper.stop();
            audioStateHelper = null;
        }

        // Teardown releases the player, then drops every queued message so no delayed step runs
        // after destruction.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // With handler null, resetPlayButton does nothing from here on.
            handler = null;
        }

        abandonAudioFocus();

        super.onDestroy();
    }

    /**
     * Acts only while playing; used by the screen, phone, pause and item-click paths to stop the
     * loop without touching the player.
     */
    private void resetPlayButton() {
        if (playing && handler != null) {
            playing = false;

            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_stop_state);
            }
        }


    }

    /**
     * Builds a fresh player for audioFile, which handleMessage has checked is non-null;
     * prepareAsync returns at once and onPrepared starts the sound only if playing is still set.
     */
    private void preparePlayer() throws IOException {
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                String msg = "准备播放：" + playing;
                if (playing) {
                    mp.start();
                    soundIndex++;
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The finished player is released so each repetition gets a new one, built when
                // message 1 is handled.
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                if (!playing) {
                    return;
                }

                // move on once the word has been played the configured number of times
                int soundCount = userSettings.getSoundCount();
                // With soundCount 2: after the first play soundIndex is 1, so message 1 replays
                // the word after 500 ms; after the second it is 2, so it resets to 0 and the loop
                // advances.
                if (soundIndex >= soundCount) {
                    soundIndex = 0;

                    audioProgressBar.setProgress(wordIndex + 1);
                    wordIndex++;

                    if (playing) {
                        playCurrentWord();
                    }
                } else {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        });
        // Keeps the CPU running while a sound plays.
        mediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);

        mediaPlayer.setDataSource(audioFile.getPath());
        mediaPlayer.prepareAsync();
    }

    private void requestAudioFocus() {
        if (audioManager == null) {
            // Fetched lazily; abandonAudioFocus clears it, so a later request fetches the service
            // again.
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager != null) {
            // Asks for lasting focus on the music stream.
            int res = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String mgs = "request audio focus fail. " + res;
            }
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            // Clearing audioManager makes a second call, such as onDestroy after onBackPressed, do
            // nothing.
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * Three outcomes per word: the file exists, so it is selected, scrolled to and message 1 is
     * sent after 500 ms; the path is empty, so audioFile becomes null and the word is still
     * selected and scheduled to be skipped; or the path names a missing file, so playback stops.
     */
    private void playCurrentWord() {
        if (wordList.size() > wordIndex) {
            Word word = wordList.get(wordIndex);
            int soundType = userSettings.getSoundType();
            int soundCount = userSettings.getSoundCount();
            if (soundType == 0) {
                // Type 0 uses the English file field of the word; the else branch uses the US
                // field with type 1 and otherwise does the same.
                String enFilePath = WordPaths.getAudioPath(0, word.getEn_Audio_File());
                if (!TextUtils.isEmpty(enFilePath)) {
                    File file = new File(enFilePath);
                    if (file.exists()) {
                        audioFile = file;
                        scheduleScrollTo(wordIndex);
                        wordAdapter.setSelectedPosition(wordIndex);
                        handler.sendEmptyMessageDelayed(1, 500);
                    } else {
                        // A missing downloaded file ends the run, rewinds to the first word and
                        // opens the audio download screen with status 1.
                        playing = false;
                        wordIndex = 0;
                        audioProgressBar.setProgress(0);
                        playButton.setImageResource(R.drawable.ic_stop_state);

                        Intent intent = new Intent(activity, DownloadAudioActivity.class);
                        intent.putExtra("status", 1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                } else {
                    audioFile = null;
                    scheduleScrollTo(wordIndex);
                    wordAdapter.setSelectedPosition(wordIndex);
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            } else {
                String usAudioFile = WordPaths.getAudioPath(1, word.getUsa_Audio_File());
                if (!TextUtils.isEmpty(usAudioFile)) {
                    File file = new File(usAudioFile);
                    if (file.exists()) {
                        audioFile = file;
                        scheduleScrollTo(wordIndex);
                        wordAdapter.setSelectedPosition(wordIndex);
                        handler.sendEmptyMessageDelayed(1, 500);
                    } else {
                        playing = false;
                        wordIndex = 0;
                        audioProgressBar.setProgress(0);
                        playButton.setImageResource(R.drawable.ic_stop_state);

                        Intent intent = new Intent(activity, DownloadAudioActivity.class);
                        intent.putExtra("status", 1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                } else {
                    audioFile = null;
                    scheduleScrollTo(wordIndex);
                    wordAdapter.setSelectedPosition(wordIndex);
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        } else {
            // Past the last word: the loop ends and the icon returns to its stopped state.
            playing = false;
            playButton.setImageResource(R.drawable.ic_stop_state);
        }
    }


    /**
     * Set by the third branch of scrollToPosition and consumed by the idle scroll listener.
     */
    private boolean scrollPending;
    private int pendingScrollPosition;

    /**
     * Brings the target item to the top, using the layout positions of the first and last attached
     * children to choose a case; e.g. with positions 3 to 8 visible and target 5, child 2 is found
     * and the list scrolls by its top offset.
     */
    private void scrollToPosition(RecyclerView recyclerView, int position) {
        int firstVisiblePosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastVisibleItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() -1));
        if (position < firstVisiblePosition) {
            // A target above the visible range is brought in with a smooth scroll toward it.
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastVisibleItem) {
            int movePosition = position - firstVisiblePosition;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            // target is below the visible range: scroll there, then align it to the top once scrolling stops
            recyclerView.smoothScrollToPosition(position);
            pendingScrollPosition = position;
            scrollPending = true;
        }
    }


    /**
     * Posting the scroll defers it until the queued layout work, such as the selection change just
     * made, has run.
     */
    private void scheduleScrollTo(final int pos) {
        recyclerView.post(new Runnable() {
            @Override public void run() {
                if (pos != -1) {
                    scrollToPosition(recyclerView, pos);
                } else {
                    scrollToPosition(recyclerView, pos + 1);
                }
            }
        });
    }


    /**
     * Leaving the screen stops the loop and releases the wake lock acquired in onStart.
     */
    @Override
    public void onPause() {
        super.onPause();

        resetPlayButton();

        WakeLockUtil.releaseWakeLock();
    }

    @Override
    public void onStart() {
        super.onStart();

        WakeLockUtil.acquireWakeLock(activity);
    }
}
