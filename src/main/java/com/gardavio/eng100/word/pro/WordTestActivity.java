/*
 * Runs a word quiz as a pager of question pages, plays each word's pronunciation on request and
 * records every answer before moving on. The launching intent picks the mode: a plan test loads
 * word ids through the presenter, a "tests" list replays given questions, and a "words" id list
 * runs a staged test. Question pages talk back through sticky EventBus events. A play request
 * drives a prepare-then-start cycle on a media player that is rebuilt for each page. A submitted
 * answer is recorded, scored with a short sound and acknowledged through onAnswerSaved, which
 * advances the pager after half a second or opens the result screen after the last page.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.PlayWordPerformEvent;
import com.gardavio.eng100.word.bean.event.WordTestEvent;

import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import app.word.constant.DelimitedIds;
import app.word.constant.WordPaths;
import app.download.service.WordTestPresenter;
import app.word.ui.adapter.TestPagerAdapter;
import app.word.ui.view.WordTestListView;
import app.common.widget.listener.Lifecycle2;
import app.ui.dialog.DoubleButtonDialog;
import app.ui.pager.ViewPagerScroller;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordTestActivity extends BaseActivity implements WordTestListView {
    private ConstraintLayout toolbarLayout;
    private TextView toolbarTitleView;
    private ConstraintLayout backButtonLayout;

    private RelativeLayout containerLayout;

    private NoScrollViewPager viewPager;
    private TextView currentCountView, allCountView;

    private WordTestPresenter presenter;

    private String planId;
    /**
     * Zero-based page being shown. onAnswerSaved and showTestCount keep it in step with the pager,
     * and each play event's position is compared with it so that events from other pages are
     * ignored.
     */
    private int currentIndex = 0;
    private int planType, day;
    /**
     * As playAudio reads it, 0 selects the En audio file and any other value selects the Usa one;
     * the value comes from user settings.
     */
    private int soundType;


    /**
     * For a plan test these ids arrive from the presenter in showWordIds, so the list stays null
     * until then; for a staged test they come from the intent.
     */
    private List<Integer> wordIds;

    private TestPagerAdapter pagerAdapter;
    private DoubleButtonDialog confirmDialog;

    private Word currentWord;
    private PLMediaPlayer player;
    private Handler mainHandler;
    private AudioPrepareTask audioPrepareTask;
    private File audioFile = null;
    /**
     * Set when playback is started in playAudio and cleared when the player reports completion;
     * callers reset it to false before each deliberate replay.
     */
    private boolean audioPlaying = false;
    /**
     * Counts prepared callbacks from the player; it is reset to 0 whenever a play event for the
     * current page is handled.
     */
    private long preparedCount = 0;

    /**
     * True only after preparePlayer has built a player for the current word; every page change
     * clears it, so a play request cannot reach the previous word's player.
     */
    private boolean readyToPlay = false;
    /**
     * Remembers an auto-play request (action type 0) that arrived before the player was ready;
     * preparePlayer consumes it.
     */
    private boolean pendingPlay = false;

    /**
     * 0 means user settings are not loaded yet, so play requests fetch settings first and
     * showUserWordSettings does the playing.
     */
    private int soundCount = 0;
    private SoundPool soundPool;
    /**
     * For the free test this holds the questions to show; for the staged test it collects each
     * answered WordTest and is passed to the result screen.
     */
    private List<WordTest> testList = new ArrayList<>();
    //0 方案 1自由 2分阶段
    private int testType = 0;

    //第二级方案：错词& 对词
    private String wrongIds = "";
    /**
     * Both strings gather ids, each wrapped as "#id#", for the level-two day record saved after
     * the last answer.
     */
    private String rightIds = "";


    @Override
    public void initPresenters() {
        presenter = new WordTestPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_test;
    }

    @Override
    public void onUserInfoReady() {
        if (testType == 0) {
            // Only the plan test asks the presenter for its ids; the other modes already took
            // their data from the intent in initContent.
            presenter.loadWordIds(userId, planId, day);
        }
    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);

        containerLayout = findViewById(R.id.rlContainer);
        viewPager = findViewById(R.id.viewPager);
        currentCountView = findViewById(R.id.tvTestCurrentCount);
        allCountView = findViewById(R.id.tvTestAllCount);

        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void onAnswerSaved(boolean isRight) {

        // A level-two plan test ends by saving one day record instead of opening the results
        // directly.
        if (testType == 0 && planType == DelimitedIds.levelTwo) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Inside this branch testType is 0, so maxIndex is the last word index: with 3
                    // ids and currentIndex 1 the pager moves to page 2 and shows "3", and with
                    // currentIndex 2 the day record is saved.
                    int maxIndex = (testType == 0) ? wordIds.size() - 1 : 0;
                    if (currentIndex < maxIndex) {
                        readyToPlay = false;
                        currentIndex++;
                        viewPager.setCurrentItem(currentIndex, false);
                        currentCountView.setText(String.valueOf(currentIndex + 1));
                    } else {
                        // The result screen opens from onDayRecordSaved once the presenter reports
                        // this save.
                        presenter.saveDayRecord(userId, planId, wrongIds, rightIds, day);

                    }
                }
            }, 500);


        } else {
            // Waits 500 ms before advancing; onDestroy removes the posted runnable if the screen
            // closes first.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Free tests count pages from testList and the other modes from wordIds;
                    // reaching the last index ends the test.
                    int maxIndex = 0;
                    if (testType == 0 || testType == 2) {
                        maxIndex = wordIds.size() - 1;
                    } else if (testType == 1) {
                        maxIndex = testList.size() - 1;
                    }

                    if (currentIndex < maxIndex) {
                        readyToPlay = false;
                        currentIndex++;
                        // A jump without animation to a different page still fires onPageSelected,
                        // which loads the next word and its player.
                        viewPager.setCurrentItem(currentIndex, false);
                        currentCountView.setText(String.valueOf(currentIndex + 1));
                    } else {
                        if (testType == 0) {
                            // A plan test passes only its identifiers, while free and staged tests
                            // hand over the WordTest list.
                            Intent intent = new Intent(activity, PerformResultActivity.class);
                            intent.putExtra("planid", planId);
                            intent.putExtra("type", planType);
                            intent.putExtra("testtype", testType);
                            startActivity(intent);
                            finish();

                        } else if (testType == 2 || testType == 1) {
                            Intent intent = new Intent(activity, PerformResultActivity.class);
                            intent.putExtra("testtype", testType);
                            intent.putParcelableArrayListExtra("tests", (ArrayList<WordTest>) testList);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }, 500);
        }
    }


    /**
     * Viewpage 适配
     */
    private void showPage(int position) {
        currentCountView.setText(String.valueOf(position + 1));

        // The adapter is built once and later calls only move the pager; it is given both wordIds
        // and testList along with the mode.
        if (pagerAdapter == null) {
            pagerAdapter = new TestPagerAdapter(getSupportFragmentManager(), wordIds);
            pagerAdapter.setTestType(testType);
            pagerAdapter.setTests(testList);
            viewPager.setAdapter(pagerAdapter);
        }
        //当前默认进来不播放，等滑动播放
        readyToPlay = false;
        // For the id-based modes the word is also loaded directly below, so it does not depend on
        // a page-change callback.
        viewPager.setCurrentItem(position);

        if (testType == 2 || testType == 0) {
            // Reads currentIndex; every caller passes currentIndex as position.
            int id = wordIds.get(currentIndex);
            presenter.loadWord(id);
        }

    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(toolbarLayout).init();
        backButtonLayout.setVisibility(View.VISIBLE);
        toolbarTitleView.setText("");

        Intent intent = getIntent();
        planId = intent.getStringExtra("planid");
        // Defaults to level one when the extra is absent; the day is read only for level-two plans
        // and stays 0 otherwise.
        planType = intent.getIntExtra("type", DelimitedIds.levelOne);

        if (planType == DelimitedIds.levelTwo) {
            day = intent.getIntExtra("day", 0);
        }
        // Mode precedence: a non-empty "tests" list overrides the extra with 1, and a non-empty
        // "words" list overrides both with 2.
        testType = intent.getIntExtra("testtype", 0);
        List<WordTest> tests = intent.getParcelableArrayListExtra("tests");
        if (tests != null && tests.size() > 0) {
            testList.clear();
            testList.addAll(tests);
            testType = 1;
        }
        wordIds = intent.getIntegerArrayListExtra("words");
        if (wordIds != null && wordIds.size() > 0) {
            testType = 2;
        }

        // Done before any page change, so every animated move uses the slower scroller.
        replaceViewPagerScroller();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change invalidates the old player until preparePlayer builds one for
                // the new word.
                readyToPlay = false;
                if (testType == 0 || testType == 2) {
                    int id = wordIds.get(position);
                    presenter.loadWord(id);

                } else if (testType == 1) {
                    loadCurrentWord();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Plan tests wait for onUserInfoReady to fetch their ids, so nothing is shown here for
        // them.
        if (testType == 1) {
            allCountView.setText(String.valueOf(tests.size()));
            currentIndex = 0;
            showPage(currentIndex);

            loadCurrentWord();
        } else if (testType == 2) {
            allCountView.setText(String.valueOf(wordIds.size()));
            currentIndex = 0;
            showPage(currentIndex);
        }
    }

    @Override
    public void onDayRecordSaved() {
        Intent intent = new Intent(activity, PerformResultActivity.class);
        intent.putExtra("planid", planId);
        intent.putExtra("type", planType);
        intent.putExtra("testtype", testType);
        startActivity(intent);
        finish();
    }

    @Override
    public void showWordTest(WordTest test) {

    }


    //重置展示页
    @Override
    public void showTestCount(int index) {
        currentIndex = index;
        showPage(currentIndex);
    }

    @Override
    public void showWordIds(List<Integer> ids) {
        this.wordIds = ids;
        allCountView.setText(String.valueOf(ids.size()));
        // Other plans ask the presenter for the test count first. The starting page then comes
        // back through showTestCount.
        if (testType == 0 && planType == DelimitedIds.levelTwo) {
            currentIndex = 0;
            showPage(currentIndex);
        } else {
            presenter.checkTestCount(userId, planId);
        }
    }

    @Override
    public void showUserWordSettings(UserWordSettingsInfo setting) {
        // Once soundCount is above 0, later play events skip the settings fetch.
        soundType = setting.getSoundType();
        soundCount = setting.getSoundCount();
        // Plays only when a player is built, which covers a play event that first had to fetch
        // settings; the stored setting's sound type is used.
        if (readyToPlay) {
            audioPlaying = false;
            playAudio(soundType, false);
        }
    }

    @Override
    public void showWord(Word word) {
        // Each loaded word gets a fresh player through preparePlayer.
        this.currentWord = word;
        preparePlayer();
    }


    @Override
    public void onBackPressed() {
        // The delegate's onStop finishes the activity and onStart does nothing, so the back key
        // only leaves through this dialog.
        openWindowDialog(new Lifecycle2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {

        // Releasing the player and clearing mainHandler keep a pending page advance or audio
        // prepare from running after the activity is destroyed.
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (audioPrepareTask != null) {
            audioPrepareTask = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (confirmDialog != null) {
            // commitAllowingStateLoss lets the removal go through even after state has been saved.
            getSupportFragmentManager().beginTransaction().remove(confirmDialog).commitAllowingStateLoss();
            confirmDialog = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void playAudioEvent(WordTestEvent event) {
        // Removing the sticky event keeps it from being delivered again to this or a later
        // subscriber.
        EventBus.getDefault().removeStickyEvent(event);

        int delayType = event.actionType;
        int position = event.position;
        //设置中默认
        int soundType = this.soundType;
        if (position == this.currentIndex) {
            // Action type 1 forces the En file and type 2 the Usa file; any other value keeps the
            // setting, so type 0 with soundType 1 plays the Usa file.
            if (delayType == 1) {
                soundType = 0;
            } else if (delayType == 2) {
                soundType = 1;
            }

            if (readyToPlay) {
                preparedCount = 0;

                if (soundCount > 0) {
                    audioPlaying = false;
                    playAudio(soundType, true);
                } else {
                    presenter.loadSettings(userId);
                }

            } else {
                // Only action type 0 is deferred; a type 1 or type 2 request that arrives before
                // the player is ready is dropped.
                if (delayType == 0) {
                    pendingPlay = true;
                }
            }

        }
    }

    //播放
    private void playAudio(int soundType, boolean showDownloadHint) {
        //播放音频文件

        if (soundType == 0) {
            // The path index passed to WordPaths matches soundType, 0 or 1.
            audioFile = new File(WordPaths.getAudioPath(0, currentWord.getEn_Audio_File()));
        } else {
            audioFile = new File(WordPaths.getAudioPath(1, currentWord.getUsa_Audio_File()));
        }
        if (!audioPlaying) {
            if (audioFile.exists()) {
                audioPlaying = true;
                // The prepare task runs 100 ms later on the main handler, and the player's
                // prepared listener then starts playback.
                mainHandler.postDelayed(audioPrepareTask, 100);

                // Posted as sticky, so a subscriber registered later still receives the sound type
                // that played.
                EventBus.getDefault().postSticky(new PlayWordPerformEvent(soundType));
            } else {
                // Only plays requested from playAudioEvent open the download screen;
                // settings-driven and pending plays do nothing when the file is missing.
                if (showDownloadHint) {
                    Intent intent = new Intent(activity, DownloadAudioActivity.class);
                    intent.putExtra("status", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateEventWordTest(WordTest wordTest) {
        EventBus.getDefault().removeStickyEvent(wordTest);
        if (testType == 0) {

            if (planType == DelimitedIds.levelTwo) {
                //第二级：无论错对，入库
                if (wordTest.isCorrect()) {

                    // For example, a correct answer for word 12 appends "#12#" through
                    // DelimitedIds.appendId, and the joined strings go to saveDayRecord after the
                    // last answer.
                    rightIds = DelimitedIds.appendId(rightIds, "#" + wordTest.getWordID() + "#");
                } else {
                    wrongIds = DelimitedIds.appendId(wrongIds, "#" + wordTest.getWordID() + "#");
                }
                presenter.recordWrongAnswer(userId, wordTest);
            } else {
                //提交答案
                presenter.submitAnswer(userId, planId, wordTest);
            }

        } else if (testType == 2) {
            //装结果
            testList.add(wordTest);
        }

        // A new SoundPool is built for each answer after the previous one is released, so only one
        // feedback pool is held at a time.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                // Status 0 means the sample loaded; playing from this callback keeps the sound
                // from being played before it is ready.
                if (i1 == 0) {
                    soundPool.play(i, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        });
        if (wordTest.isCorrect()) {
            soundPool.load(this, R.raw.sound_success, 1);
        } else {
            soundPool.load(this, R.raw.sound_error, 1);
        }

        // Plan tests are recorded by the calls above; free and staged tests go through
        // updateWrongRecord along with their type.
        if (testType == 1 || testType == 2) {
            presenter.updateWrongRecord(userId, wordTest, testType);
        }

    }

    /**
     * Runs on mainHandler: it stops any current playback, points the player at audioFile and
     * prepares it asynchronously, and the prepared listener then starts it. An IOException from
     * setDataSource is printed and playback does not start.
     */
    public class AudioPrepareTask implements Runnable {
        @Override
        public void run() {
            try {
                if (player != null && audioFile != null) {
                    player.stop();
                    player.setDataSource(audioFile.getPath());
                    player.prepareAsync();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each free-test WordTest carries its word data, so the Word is built from testList at
     * currentIndex instead of being loaded by id.
     */
    private void loadCurrentWord() {
        currentWord = null;
        currentWord = new Word();

        // Reads currentIndex, not the pager position; onAnswerSaved increments currentIndex before
        // it changes the page.
        WordTest currentTest = testList.get(currentIndex);
        currentWord.setId(currentTest.getWordID());
        currentWord.setWord(currentTest.getWord());
        currentWord.setChinese(currentTest.getChinese());
        currentWord.setPart_Of_Speech(currentTest.getPart_Of_Speech());
        currentWord.setEn_Phonetic_Symbol(currentTest.getEn_Phonetic_Symbol());
        currentWord.setEn_Audio_File(currentTest.getEn_Audio_File());
        currentWord.setUsa_Audio_File(currentTest.getUsa_Audio_File());
        currentWord.setUsa_Phonetic_Symbol(currentTest.getUsa_Phonetic_Symbol());
        preparePlayer();
    }

    /**
     * Rebuilds the player for every word: the old one is stopped and released, a handler and a new
     * prepare task are taken, and listeners are attached before readyToPlay is set.
     */
    private void preparePlayer() {
        mainHandler = null;
        audioPrepareTask = null;

        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
        mainHandler = AppUtils.getMainHandler();
        audioPrepareTask = new AudioPrepareTask();

        this.player = new PLMediaPlayer(activity);
        player.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                audioPlaying = false;
            }
        });

        player.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
                preparedCount++;
                player.start();
            }
        });

        // From here on, play events for this page may start audio; a deferred auto-play request is
        // served now, or settings are fetched first while soundCount is still 0.
        readyToPlay = true;
        if (pendingPlay) {
            pendingPlay = false;
            if (soundCount > 0) {
                audioPlaying = false;
                playAudio(soundType, false);
            } else {
                presenter.loadSettings(userId);
            }

        }
    }

    /**
     * Replaces ViewPager's private mScroller field through reflection so that animated page
     * changes take 500 ms; if that fails, the error is printed and the default scroller stays.
     */
    private void replaceViewPagerScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            //设置动画影响速度
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            scroller.setScrollDuration(500);
            scrollerField.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a two-button confirmation dialog, passing its title, message and button labels as
     * arguments and highlighting the right button; the dialog reference is kept so that onDestroy
     * can remove it.
     */
    private void openWindowDialog(Lifecycle2 delegate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        confirmDialog = new DoubleButtonDialog();
        Bundle args = new Bundle();
        args.putString("Title", "提示");
        args.putString("Content", "确定退出吗？");
        args.putString("ActionLeft", "取消");
        args.putString("ActionRight", "确定");
        args.putString("BtnHightLight", "Right");

        confirmDialog.setArguments(args);
        ft.add(confirmDialog, "backwindowdialog");
        // TRANSIT_FRAGMENT_OPEN
        ft.setTransition(4097);
        ft.commitAllowingStateLoss();

        confirmDialog.setOnActionEventListener(delegate);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initConfig() {

    }
}
