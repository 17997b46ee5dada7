/*
 * Runs one day's word session in a pager that cannot be swiped: review words fill the first
 * positions, and new words follow. After user info is ready, the presenter sends today's record to
 * showTodayRecord, which moves the pager to the resume point. Each page change calls
 * checkWordLimit, which leads to showWordLimitStatus, loadWord, showWord and finally audio
 * playback, driven by the stored sound settings. EventBus events from the pages mark a word,
 * advance, or request playback. When the index passes the last word, the presenter decides whether
 * the test screen or the result screen opens next.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.WordPerformEvent;
import com.gardavio.eng100.word.bean.event.PlayWordPerformEvent;

import app.word.constant.DelimitedIds;
import app.word.constant.WordPaths;
import app.download.service.PlanStudyPresenter;
import app.word.ui.adapter.StudyPagerAdapter;
import app.word.ui.view.WordSchedulerView;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import app.ui.pager.ViewPagerScroller;
import app.ui.pager.transformer.CustomPageTransformer;

import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WordPerformActivity extends BaseActivity implements WordSchedulerView {
    private ConstraintLayout toolbarBackLayout;
    private TextView toolbarTitle;

    private RelativeLayout container;
    private ProgressBar studyProgressBar;
    private TextView studyCurrentCount;
    private TextView reviewCurrentCount;
    private TextView studyAllCount;
    private TextView reviewAllCount;
    private NoScrollViewPager viewPager;
    private StudyPagerAdapter pagerAdapter;
    private PlanStudyPresenter presenter;
    private LinearLayout reviewContainer;
    private PlanInfo planInfo = null;
    /**
     * Index into the combined list: 0 to reviewSize-1 are review words, and a later index i means
     * newWordIds[i - reviewSize]. With 3 review and 5 new words, index 4 is newWordIds[1].
     */
    private int currentIndex = 0;// 当前页面index
    private PlanRecord planRecord = null;
    private String planId;
    private int currentWordSource = 0;// 0:复习 1:新学
    private int planType = 0;
    private File audioFile;
    private MediaPlayer mediaPlayer;
    private AudioPrepareHandler audioPrepareHandler;
    private int unusedCounter = 0;
    /**
     * Filled in showTodayRecord and then only read; their sizes split currentIndex into the review
     * part and the new part.
     */
    private List<Integer> newWordIds = new ArrayList<>();
    private List<Integer> reviewWordIds = new ArrayList<>();

    /**
     * Gate for the mark actions; set back to true only in showTodayRecord, showNotKnownWord and
     * showMasteredWord.
     */
    private boolean canGoFormAction = false;// 是否可以执行下一步/不认识
    /**
     * Set by checkAudio once the audio file exists; onPrepared starts playback only while this or
     * canPlay is true.
     */
    private boolean audioReady = false;
    /**
     * Counts automatic plays of the current word; onCompletion compares it with soundCount to
     * decide whether to replay.
     */
    private int playCount = 0;// 播放次数
    private int soundCount = 0;// 设置中的音频播放次数
    private int soundType = 0;// 默认播放音乐type
    private boolean autoPlay = false;// 是否自动播放
    /**
     * True after a manual play request (event 3); suppresses the automatic replay loop and is
     * cleared when playback completes.
     */
    private boolean canPlay = false;// 是否可以播放

    private Word currentWord= null;// 当前单词对应的bean
    private DoubleButtonDialog backDialog;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_perform;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initPresenters() {
        presenter = new PlanStudyPresenter(this);
        attachPresenter(presenter,this);
    }

    @Override
    public void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarBackLayout.setOnClickListener(this);

        container = findViewById(R.id.rlContainer);
        viewPager = findViewById(R.id.viewPager);
        studyProgressBar = findViewById(R.id.studyProgressBar);
        studyCurrentCount = findViewById(R.id.tvStudyCurrentCount);
        reviewCurrentCount = findViewById(R.id.tvReviewCurrentCount);
        studyAllCount = findViewById(R.id.tvStudyAllCount);
        reviewAllCount = findViewById(R.id.tvReviewAllCount);
        reviewContainer = findViewById(R.id.llReviewContainer);
        container.setAlpha(0f);
    }

    /**
     * Sound settings arrive here after showWord or event 3 calls loadSettings, so currentWord must
     * already be set. The file path is rebuilt because soundType may have changed; a nonzero type
     * switches to the US audio file. Playback is attempted if auto play is on or a manual request
     * is pending, and the download screen is never opened from this path.
     */
    @Override
    public void showWordSettings(UserWordSettingsInfo userWordSettingsInfoss) {
        soundCount = userWordSettingsInfoss.getSoundCount();
        autoPlay = userWordSettingsInfoss.isAutoPlay()==1;
        soundType = userWordSettingsInfoss.getSoundType();
        //0英音    1美音
        audioFile = new File(WordPaths.getAudioPath(0,currentWord.getEn_Audio_File()));
        if(soundType != 0){
            audioFile = new File(WordPaths.getAudioPath(1,currentWord.getUsa_Audio_File()));
        }

        // 自动播放
        if(autoPlay || canPlay){
            checkAudio(false);
        }
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        // When no type extra is passed, planType falls back to DelimitedIds.levelOne.
        planType = intent.getIntExtra("type", DelimitedIds.levelOne);
        planId =intent.getStringExtra("planid");
        // 侵入式状态栏
        statusBarConfig.titleBar(R.id.toolbar).init();
        toolbarTitle.setText("");
        toolbarBackLayout.setVisibility(View.VISIBLE);

        // Runs before an adapter is attached, so every page change uses the 500 ms scroller.
        initViewPagerScroller();// 初始化ViewPager滚动
        audioPrepareHandler = new AudioPrepareHandler();
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        viewPager.setPageTransformer(false,new CustomPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each selected page starts unloaded: the old word's audio is released, and
            // checkWordLimit leads to showWordLimitStatus loading the word at the new index.
            @Override
            public void onPageSelected(int position) {
                // 页面切换
                wordLoaded = false;
                currentIndex = position;
                releasePlayer();
                presenter.checkWordLimit(reviewWordIds.size(),newWordIds.size(),currentIndex);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The loading view stays up until showTodayRecord hides it and makes the container
        // visible.
        showLoading2();

        // 焦点监听
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }

        };

        requestAudioFocus();
    }

    @Override
    public void onUserInfoReady() {
        presenter.prepareTodayRecord(userId,planId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * The id lists are copied into the fields before the adapter is built, because later index
     * math reads the fields.
     */
    @Override
    public void showTodayRecord(List<Integer> newIds, List<Integer> reviewIds, PlanInfo info, PlanRecord record) {
        newWordIds.clear();
        reviewWordIds.clear();
        newWordIds.addAll(newIds);
        reviewWordIds.addAll(reviewIds);

        planInfo = info;
        planRecord = record;

        // 初始化PagerAdapter
        pagerAdapter = new StudyPagerAdapter(getSupportFragmentManager(),newIds,reviewIds);
        viewPager.setAdapter(pagerAdapter);
        // 自动将滚动到当前进度所在位置
        int reviewWordCount = DelimitedIds.countIds(record.getReviewWords());
        int totalWordCount = DelimitedIds.countIds(record.getWordList());
        int studyWordCount = record.getStudyCount();
        // 新学还是复习单词
        if(reviewWordCount>record.getReviewCount()){
            // 当前复习还有未完成
            currentIndex =record.getReviewCount();
        }else{
            if(totalWordCount>studyWordCount){
                // 已完成复习   当前学习还有未完成  今日未完成
                currentIndex =  reviewWordCount+studyWordCount;
            }
        }
        viewPager.setCurrentItem(currentIndex);

        studyAllCount.setText(String.valueOf(newIds.size()));
        // Hides the review counters when there is nothing to review; the next branch shows them
        // again when the index lies in the review range.
        if(reviewIds.size() == 0){
            reviewContainer.setVisibility(View.GONE);
        }
        if(currentIndex < reviewIds.size()){
            // 当前单词 复习
            reviewContainer.setVisibility(View.VISIBLE);
            currentWordSource = 0;
            // The new-word counter reads 0 while review is still in progress.
            studyCurrentCount.setText(String.valueOf(0));
        }else{
            // 当前单词为新学
            currentWordSource = 1;
            studyCurrentCount.setText(String.valueOf(record.getStudyCount()));
        }
        reviewCurrentCount.setText(String.valueOf(record.getReviewCount()));
        reviewAllCount.setText(String.valueOf(reviewWordCount));

        // 计算进度
        studyProgressBar.setMax(newIds.size());
        studyProgressBar.setProgress(record.getStudyCount());

        presenter.checkWordLimit(reviewIds.size(),newIds.size(),currentIndex);
        // Actions and the view are enabled only once the record and adapter are in place.
        canGoFormAction = true;
        container.setAlpha(1f);
        hideLoading2();
    }

    /**
     * Cleared on every page change and set at the end of showWord, so a tap during loading cannot
     * mark a word.
     */
    private boolean wordLoaded = false;
    /**
     * Handles message 0 by pointing the current player at audioFile and preparing it
     * asynchronously; other message codes are ignored, and errors are only printed.
     */
    public class AudioPrepareHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    try {

                        if(null != mediaPlayer&&null != audioFile){
                            mediaPlayer.setDataSource(audioFile.getPath());
                            mediaPlayer.prepareAsync();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 初始化 ViewPager 过渡速率
     */
    private void initViewPagerScroller() {
        try {
            // Uses reflection to swap ViewPager's private mScroller for one with a fixed duration.
            // If that fails, the stack trace is printed and the default scroller stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            ViewPagerScroller scroller1 = new ViewPagerScroller(viewPager.getContext());
            // 时间可根据自己需求改
            scroller1.setScrollDuration(500);
            scroller.set(viewPager, scroller1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh player each time, so a replay is a full release, create and prepare cycle.
     */
    private void preparePlayer(){
        // 准备音频播放器
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 音频播放次数
                if(playCount<soundCount&&!canPlay){
                    preparePlayer();
                }else{
                    audioReady = false;
                    playCount = 0;
                    canPlay = false;
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                if(audioReady || canPlay){
                    if(autoPlay) playCount+=1;
                    mp.start();
                    // Tells subscribers that playback has started.
                    EventBus.getDefault().post(new PlayWordPerformEvent(0));
                }
            }
        });
        // Nothing is prepared once completion has cleared both flags, which stops the replay loop.
        if(null !=mediaPlayer && null !=audioFile &&(audioReady || canPlay)){

            try {
                mediaPlayer.setDataSource(audioFile.getPath());
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delivered on the main thread, so the pager and views can be changed directly. Codes: 0 not
     * known, 1 mastered, 2 next word, 3 play audio.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void eventBusAction(WordPerformEvent eventModel) {
        switch (eventModel.actionType) {
            case 0:
                // 点击不认识单词
                if(canGoFormAction && wordLoaded){
                    // Actions stay blocked until the presenter calls showNotKnownWord, so a
                    // double tap cannot mark the same word twice.
                    canGoFormAction = false;
                    audioReady = false;
                    playCount = 0;
                    canPlay = false;
                    presenter.markNotKnown(reviewWordIds,newWordIds,currentIndex,currentWordSource,planRecord,planInfo);
                }
                break;
            // Same guard and audio reset as case 0, but the presenter marks the word as mastered.
            case 1:
                if(canGoFormAction && wordLoaded){
                    canGoFormAction = false;
                    audioReady = false;
                    playCount = 0;
                    canPlay = false;
                    presenter.markMastered(reviewWordIds,newWordIds,currentIndex,currentWordSource,planRecord,planInfo);
                }
                break;
            case 2:
                // 进入下一个单词
                ++currentIndex;
                // Unlike showNotKnownWord, this path does not re-enable canGoFormAction.
                viewPager.setCurrentItem(currentIndex,false);
                updateProgress();
                break;
            // A manual play request. If soundCount is set, the settings are already loaded and a
            // missing file opens the download screen. Otherwise the settings are loaded first, and
            // showWordSettings plays because canPlay is now true.
            case 3:
                canPlay = true;
                // 判断是否加载音频
                if(soundCount>0){
                    checkAudio(true);
                }else{
                    presenter.loadSettings(userId);
                }
                break;
        }
    }

    /**
     * 更新界面 进度信息
     */
    private void updateProgress(){
        // Advances the study bar only when the new-word offset passes its current progress;
        // otherwise the index counts as review progress. With 3 review words and progress 0, index
        // 2 gives -1 and updates the review count, while index 4 gives 1 and sets the bar to 1.
        if(currentIndex-reviewWordIds.size()>studyProgressBar.getProgress()){
            // 学习
            studyProgressBar.setProgress(currentIndex-reviewWordIds.size());
            studyCurrentCount.setText(String.valueOf(currentIndex-reviewWordIds.size()));
        }else{
            reviewCurrentCount.setText(String.valueOf(currentIndex));
        }

        // The index equals the total only after the last word; the presenter's answer arrives in
        // showHasNotKnown.
        if(currentIndex == reviewWordIds.size()+newWordIds.size()){
            // 学习复习结束
            presenter.hasNotKnownWords(userId,planId);
        }
    }

    @Override
    public void showNotKnownWord(int currentIndex) {
        // 进入下一个单词
        ++this.currentIndex;
        viewPager.setCurrentItem(this.currentIndex,false);
        updateProgress();
        canGoFormAction = true;
    }

    /**
     * Resets the play state for the new word. If settings are loaded and auto play is on, audio is
     * checked now; otherwise the settings are fetched, and showWordSettings plays if auto play is
     * on. wordLoaded is set last, which opens the mark actions.
     */
    @Override
    public void showWord(Word word) {
        currentWord = word;
        audioFile = new File(WordPaths.getAudioPath(0,word.getEn_Audio_File()));
        if(soundType != 0){
            audioFile = new File(WordPaths.getAudioPath(1,word.getUsa_Audio_File()));
        }
        playCount = 0;
        canPlay = false;
        if(soundCount>0&&autoPlay){
            checkAudio(false);
        }else{
            presenter.loadSettings(userId);
        }

        wordLoaded = true;
    }

    @Override
    public void showWordLimitStatus(int newSource) {
        // Source 0 reads the review list at currentIndex, and source 1 reads the new list at
        // currentIndex minus the review size; an index outside the chosen range would throw.
        currentWordSource = newSource;
        if(currentWordSource == 0){
            // 复习单词
            presenter.loadWord(reviewWordIds.get(currentIndex));
        }else{
            // 新学单词
            presenter.loadWord(newWordIds.get(currentIndex-reviewWordIds.size()));
        }
        releasePlayer();

    }

    @Override
    public void showHasNotKnown(boolean shouldConsolidate) {
        // Both branches pass planid and type on and close this screen, so back does not return to
        // the finished session.
        if(shouldConsolidate){
            // 进入巩固测试
            Intent  intent = new Intent(this, WordTestActivity.class);
            intent.putExtra("planid",planId);
            intent.putExtra("type",planType);
            startActivity(intent);
            finish();

        }else{
            // 结束页
            Intent  intent = new Intent(this, PerformResultActivity.class);
            intent.putExtra("planid",planId);
            intent.putExtra("type",planType);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showMasteredWord(int from) {
        // 查看单词详情
        Intent intent = new Intent(activity, WordDetailActivity.class);
        if(currentIndex<reviewWordIds.size()){
            intent.putExtra("wordid",reviewWordIds.get(currentIndex));
            intent.putExtra("word",currentWord.getWord());
            intent.putExtra("partOfSpeech",currentWord.getPart_Of_Speech());
            intent.putExtra("chinese",currentWord.getChinese());
            intent.putExtra("enPhoneticSymbol",currentWord.getEn_Phonetic_Symbol());
            intent.putExtra("usPhoneticSymbol",currentWord.getUsa_Phonetic_Symbol());
        }else{
            intent.putExtra("wordid",newWordIds.get(currentIndex-reviewWordIds.size()));
            intent.putExtra("word",currentWord.getWord());
            intent.putExtra("partOfSpeech",currentWord.getPart_Of_Speech());
            intent.putExtra("chinese",currentWord.getChinese());
            intent.putExtra("enPhoneticSymbol",currentWord.getEn_Phonetic_Symbol());
            intent.putExtra("usPhoneticSymbol",currentWord.getUsa_Phonetic_Symbol());
        }
        intent.putExtra("action", 1);
        startActivity(intent);
        canGoFormAction = true;


    }

    /**
     * Proceeds when no audio is prepared yet or a manual request is pending. If the file is
     * missing, only a showDownload call opens the download screen with status 1; automatic calls
     * do nothing.
     */
    private void checkAudio(boolean showDownload){
        if(!audioReady || canPlay){
            if(audioFile.exists()){
                audioReady = true;
                preparePlayer();
            }else if(showDownload){
                Intent intent = new Intent(activity, DownloadAudioActivity.class);
                intent.putExtra("status", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Safe to call repeatedly, since the field is nulled after release. It also drops every
     * pending callback and message on handler.
     */
    private void releasePlayer(){
        if(null != mediaPlayer){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 申请音频焦点
     */
    private void requestAudioFocus(){
        // The AudioManager is fetched lazily, because abandonAudioFocus sets it back to null.
        if(audioManager == null){
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if(audioManager != null){
            // Requests lasting focus for the music stream.
            int requestResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (requestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String msg = "request audio focus fail. " + requestResult;
            }
        }


    }

    /**
     * 释放音频焦点
     */
    private void abandonAudioFocus(){
        // Nulling the manager makes a second call do nothing, since both the back-dialog exit and
        // onDestroy call this method.
        if(audioManager != null){
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        openWindowDialog(new Lifecycle2() {
            @Override
            public void onStart() {

            }

            // The exit path: focus is released, UpdatePlanMain is posted with the plan type so
            // subscribers can refresh, and then the activity finishes.
            @Override
            public void onStop() {
                abandonAudioFocus();
                UpdatePlanMain eventModel = new UpdatePlanMain();
                eventModel.type = planType;
                EventBus.getDefault().post(eventModel);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    private void openWindowDialog(Lifecycle2 event) {

        // The dialog texts are passed as arguments under the keys that DoubleButtonDialog reads:
        // Title, Content, ActionLeft, ActionRight and BtnHightLight.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        backDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", "确定退出吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);
        transaction.add(backDialog, "backwindowdialog");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // This commit does not throw if the activity's state is already saved. The listener is
        // attached right after the commit.
        transaction.commitAllowingStateLoss();
        backDialog.setOnActionEventListener(event);

    }

    /**
     * Releases the player and focus and resets the play flags. The dialog is removed if one was
     * opened, so it is not left attached.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        abandonAudioFocus();
        audioReady = false;
        canPlay = false;
        if(null != backDialog) {
            getSupportFragmentManager().beginTransaction().remove(backDialog).commitAllowingStateLoss();
            backDialog = null;
        }
        super.onDestroy();
    }
}
