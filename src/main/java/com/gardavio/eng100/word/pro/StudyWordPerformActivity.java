/*
 * Runs one day of a word study plan: it loads the plan record through the presenter and pages
 * through the word ids in a ViewPager. For each word it plays the British or American audio a set
 * number of times, records the learner reading the word, scores the recording with the
 * speech-evaluation engine, and opens the test screen once the last word is passed. Presenter
 * callbacks (showPlanRecord, showWord, showSettings) lead into playWordAudio, which posts
 * PlayWordRunnable to the handler. That runnable rebuilds the MediaPlayer in initPlayer, whose
 * completion listener posts it again until playCount reaches soundCount. Page actions arrive as
 * sticky WordPerformEvent codes 4 to 8, and progress goes back out as PlayWordPerformEvent codes.
 * The flags playing, ready, replayRequested and recorded are shared by all these paths and are
 * reset when the page changes.
 */
package com.gardavio.eng100.word.pro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanvatia.aiengine.EvalResult;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.event.UpdateScheduleEvent;
import com.gardavio.eng100.word.bean.event.WordPerformEvent;
import com.gardavio.eng100.word.bean.event.PlayWordPerformEvent;
import com.gardavio.eng100.word.view.WaveLineView;
import com.wh.chvoxlib.AIEngineCommon;
import com.wh.chvoxlib.CoreType;
import com.wh.chvoxlib.OnAIEngineListener;

import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.PermissionHelper;
import app.util.ToastUtil;
import app.ui.dialog.DoubleButtonDialog;
import app.ui.dialog.ViewClicks;
import app.common.widget.listener.Lifecycle2;
import app.word.constant.DelimitedIds;
import app.word.constant.WordPaths;
import app.word.ui.adapter.WordFragmentPagerAdapter;
import app.download.service.StudyPlanPresenter;
import app.word.ui.view.WordTestView;
import app.ui.pager.ViewPagerScroller;
import app.pager.scroll.transform.DepthPageTransformer;
import app.recorder.RecordCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.disposables.Disposable;

/**
 * 功能：学习页面
 */

public class StudyWordPerformActivity extends BaseActivity implements WordTestView {

    private TextView toolbarTitle;//标题
    private View toolbarLine;//toolbar底线
    private ConstraintLayout toolbarBackLayout;//返回按钮
    private ConstraintLayout toolbarLayout;//toolbar容器

    private ImageView toolbarBackIcon;//返回按钮图标
    /**
     * waveTipView is the label shown with the recording wave; currentCountText shows the 1-based
     * position of the current word and allCountText the total.
     */
    private TextView waveTipView, currentCountText, allCountText;
    private WaveLineView waveLineView;
    private NoScrollViewPager viewPager;
    private Button nextButton;

    /**
     * Created anew by openWindowDialog on each back press and removed from the fragment manager in
     * onDestroy.
     */
    private DoubleButtonDialog backConfirmDialog;

    private StudyPlanPresenter presenter;
    private PlanInfo planInfo;
    private PlanRecord planRecord;
    /**
     * planId and day are read from the launching intent in initContent, sent to loadPlanRecord and
     * passed on to the test screen.
     */
    private String planId;
    private int day;

    /**
     * Null until the first recording, when startEvaluation takes the AIEngineCommon singleton;
     * destroyEngine keeps the reference, so isIdle can still query it afterwards.
     */
    private AIEngineCommon aiEngine;
    private Disposable disposable;

    /**
     * Word ids in page order; both the page index and wordIndex index into this list.
     */
    private List<Integer> wordIds = new ArrayList<>();
    private Word currentWord;

    /**
     * A fresh player is built for every single play in initPlayer and fully released by
     * stopPlayback or releasePlayer, never paused and reused.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The two files are resolved in showWord; playWordAudio points currentAudioFile at enAudioFile
     * for type 0 and at usAudioFile for any other type.
     */
    private File enAudioFile, usAudioFile, currentAudioFile;
    private PlayWordRunnable playWordRunnable;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioManager audioManager;

    private boolean playing = false;//是否正在播放
    /**
     * playCount is raised in onPrepared each time a play actually starts and is compared with
     * soundCount in onCompletion; soundCount stays 0 until showSettings runs.
     */
    private int playCount = 0;//播放次数
    private int soundCount = 0;//播放次数设置
    private boolean autoPlay = false;//是否自动化播放
    private boolean ready = false;//准备就绪数据获取
    private int soundType = 0;//播放音标设置
    /**
     * Zero-based index of the current page; once it reaches wordIds.size() the session ends and
     * the test screen opens.
     */
    private int wordIndex = 0;//当前学习单词记录
    /**
     * The engine records to this temporary file and replays the learner's recording from it.
     */
    private String recordPath = WordPaths.getTempFile(WordPaths.recordTempName);
    private boolean recordFailed = false;//是否录音失败
    /**
     * Set by a tap on a phonetic button: initPlayer then plays even when autoplay is off, and
     * onCompletion stops after that single play and clears the flag.
     */
    private boolean replayRequested = false;//是否需要重新播放
    /**
     * Set only when a score arrives and cleared on each page change; it gates replaying the
     * recording (action 7).
     */
    private boolean recorded = false;//是否录音

    /**
     * Replaces ViewPager's private mScroller field by reflection with a ViewPagerScroller, so each
     * animated setCurrentItem lasts 1000 ms; on any failure the stack trace is printed and the
     * default scroller stays.
     */
    private void setupPageScroller() {
        // 设置ViewPager的滑动速度
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            // 修改滑动动画的时长
            scroller.setScrollDuration(1000);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the MediaPlayer flag is off and the engine is neither recording nor playing
     * audio; a null engine counts as idle for both engine checks.
     */
    private boolean isIdle() {
        return (null == aiEngine || !aiEngine.isRunning)
                && !playing
                && (null == aiEngine || !aiEngine.isPlayAudio);
    }

    /**
     * Message code for the 10-second recording timeout: showRecordingUi schedules it and
     * handleMessage stops the engine when it fires.
     */
    private int recordTimeoutWhat = 179026945;

    @Override
    public void initPresenters() {
        presenter = new StudyPlanPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_word_perform;
    }

    /**
     * Requests the plan record for the user, plan and day; it depends on planId and day, which are
     * only set in initContent.
     */
    @Override
    public void onUserInfoReady() {
        presenter.loadPlanRecord(userId, planId, day);
    }

    @Override
    public void initViews() {
        //标题
        toolbarTitle = findViewById(R.id.toolbarTitle);
        //toolbar底部横线
        toolbarLine = findViewById(R.id.view_toolbar_line);
        //toolbar返回按钮
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        //toolbar返回按钮Icon
        toolbarBackIcon = findViewById(R.id.toolbarImageBack);
        //录音音浪
        waveLineView = findViewById(R.id.waveLineView);
        waveTipView = findViewById(R.id.tvWaveLineView);
        //toolbar容器
        toolbarLayout = findViewById(R.id.toolbar);
        // 点击监听
        toolbarBackLayout.setOnClickListener(this);
        // 页面容器
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        currentCountText = findViewById(R.id.tvStudyCurrentCount);
        allCountText = findViewById(R.id.tvStudyAllCount);
        nextButton = findViewById(R.id.btnNextWord);

        // 下一个单词
        ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
            @Override
            public void onClick(View view) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ready) {
                            playing = false;
                            playCount = 0;
                            // 禁用该按钮，防止快速点击
                            nextButton.setEnabled(false);
                            // Moves to the next page, which triggers onPageSelected, or opens the
                            // test screen after the last word.
                            showWordStudied(0);
                            // 播放录音
                            playRecordedAudio();
                            // 隐藏评测弹框
                            hideWaveView(true);
                            // The engine is stopped and then destroyed, so a recording on the
                            // previous word does not carry over.
                            stopEngine();
                            destroyEngine();
                        }
                    }
                });

            }
        }, nextButton);

        // 点击评测弹窗，立即停止评测
        ViewClicks.throttleClicks(new ViewClicks.ClickListener<View>() {
            @Override
            public void onClick(View view) {
                stopEngine();
            }
        }, waveLineView);
    }

    @Override
    public void initContent() {
        //透明状态栏
        statusBarConfig
                .titleBar(R.id.toolbar)
                .transparentStatusBar()
                .init();
        // 设置背景成透明
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
        // 设置标题
        toolbarTitle.setText("");
        // 设置返回按钮
        toolbarBackIcon.setImageResource(R.drawable.vector_drawable_white_back);
        // 设置返回按钮容器可见
        toolbarBackLayout.setVisibility(View.VISIBLE);
        // 设置toolbar下边框不可见
        toolbarLine.setVisibility(View.GONE);

        //设置评测弹框默认不可见
        waveTipView.setVisibility(View.INVISIBLE);
        waveLineView.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        planId = intent.getStringExtra("planid");
        // day defaults to 1 when the intent does not carry it.
        day = intent.getIntExtra("day", 1);
        //音浪
        waveLineView.setZOrderOnTop(true);
        waveLineView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // 设置页面的保持数量
        viewPager.setOffscreenPageLimit(3);
        // 页面滚动速度
        setupPageScroller();
        // 页面动画效果
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called after setCurrentItem. It clears the per-word state, stops any audio and the
            // engine, and then loads the new word; ready stays false until showWord sets it, which
            // blocks the next button and the phonetic buttons meanwhile.
            @Override
            public void onPageSelected(int pageIndex) {
                ready = false;
                recorded = false;
                playCount = 0;
                stopPlayback();
                presenter.loadPlanWord(wordIds.get(pageIndex));
            }
        });

        // The listener ignores focus changes; it is kept so the same instance can be passed to
        // abandonAudioFocus.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };

        // Focus is requested once here and released after the back confirmation and in onDestroy.
        requestAudioFocus();
    }

    /**
     * Called from PlayWordRunnable. It releases the old player and builds a new player and
     * runnable, then either prepares currentAudioFile asynchronously or reloads the settings;
     * showSettings then comes back here through playWordAudio.
     */
    public void initPlayer() {
        releasePlayer();
        playWordRunnable = new PlayWordRunnable();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setVolume(1f, 1f);
        // 播放设置
        // 设置播放完成监听
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Stops when the set count is reached, after a one-off replay, or when playback
                // was cancelled. Example with soundCount 3: onPrepared raises playCount to 1, 2
                // and 3, and after the third completion 3 >= 3 ends the loop; before that the
                // runnable is posted again after 100 ms with a sticky event carrying soundType.
                if (playCount >= soundCount || replayRequested || !playing) {
                    playing = false;
                    playCount = 0;
                    replayRequested = false;
                } else {
                    handler.postDelayed(playWordRunnable, 100);
                    PlayWordPerformEvent performEvent = new PlayWordPerformEvent(soundType);
                    performEvent.wordId = currentWord.getId();
                    EventBus.getDefault().postSticky(performEvent);
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // A stop between prepareAsync and this callback clears playing, so the prepared
                // audio never starts.
                if (playing) {
                    playCount++;
                    mediaPlayer.start();
                    mediaPlayer.seekTo(-1);
                }
            }
        });

        // Same condition as in showSettings; while settings are still unloaded soundCount is 0, so
        // the else branch fetches them.
        if ((soundCount > 0 && autoPlay) || replayRequested) {
            playing = true;
            try {
                mediaPlayer.setDataSource(currentAudioFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.prepareAsync();
        } else {
            // 加载设置
            // 1.播放次数
            // 2.播放类型
            // 3.是否自动播放
            presenter.loadSettings(userId);
        }
    }

    /**
     * Ignores the call once wordIndex is already past the last valid index (size - 1). Example
     * with 10 words: from wordIndex 9 it rises to 10, equal to the size, so the test screen opens
     * with planid, day and type levelTwo and this screen finishes. From wordIndex 3 it rises to 4
     * and the counter shows 5. correctCount is not read.
     */
    @Override
    public void showWordStudied(int correctCount) {
        // 防止重复+
        if (wordIndex > wordIds.size() - 1) {
            return;
        }
        nextButton.setEnabled(true);
        wordIndex++;
        viewPager.setCurrentItem(wordIndex, true);
        if (wordIndex == wordIds.size()) {
            // 跳转测试页面
            Intent intent = new Intent(activity, WordTestActivity.class);
            intent.putExtra("planid", planId);
            intent.putExtra("day", day);
            intent.putExtra("type", DelimitedIds.levelTwo);
            startActivity(intent);
            this.finish();
        } else {
            currentCountText.setText(String.valueOf(wordIndex + 1));
        }
    }

    /**
     * Sticky and delivered on the main thread; the event is removed at once so it is handled only
     * once. Codes: 4 plays American audio (type 1), 5 British audio (type 0), 6 records, 7 replays
     * the recording, 8 opens the details screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusAction(WordPerformEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        int actionType = event.actionType;
        currentWord = event.word;

        switch (actionType) {
            //美式音标
            case 4:
                // stopPlayback clears playing when a player exists, and playWordAudio only starts
                // while playing is false.
                if (!isIdle()) {
                    stopPlayback();
                }
                if (ready) {
                    replayRequested = true;
                    // showDownloadWindow is true here, so when the audio file is missing the
                    // download screen opens instead.
                    playWordAudio(1, true);
                }
                break;
            //英式音标
            case 5:
                if (!isIdle()) {
                    stopPlayback();
                }
                if (ready) {
                    replayRequested = true;
                    playWordAudio(0, true);
                }
                break;
            //跟读单词，发起录音
            case 6:
                if (!isIdle()) {
                    stopPlayback();
                }
                // The network is checked before asking for the permission; startEvaluation checks
                // it again.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkCheckPrompt));
                    return;
                }
                // Request code 5; once the permission is granted, a sticky event with code 3
                // announces the recording for the current word, and evaluation then starts.
                PermissionHelper.requestPermissions(activity,
                        5,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onDenied() {
                                ToastUtil.showToast("您拒绝了录音权限，不能进行录音！");
                            }

                            @Override
                            public void onSuccess() {
                                PlayWordPerformEvent performEvent = new PlayWordPerformEvent(3);
                                performEvent.wordId = currentWord.getId();
                                EventBus.getDefault().postSticky(performEvent);
                                startEvaluation();
                            }
                        },
                        Manifest.permission.RECORD_AUDIO);

                break;
            //播放录音
            case 7:
                // recorded becomes true only after a score arrives, so before that the user is
                // asked to record first.
                if (!recorded) {
                    ToastUtil.showToast("请录音！");
                    return;
                }
                // 1.正在播放
                // 2.任务调度中
                if (playing || !isIdle()) {
                    // 直接停止所有声音 (播放音频和录音任务调度器)
                    stopPlayback();
                }
                try {
                    // With no engine yet nothing is played.
                    if (null != aiEngine) {
                        aiEngine.playAudio(recordPath);
                    }
                } catch (Exception e) {
                    recordFailed = false;
                    e.printStackTrace();
                }
                break;
            //查看详情
            case 8:
                // When busy, recording and playback are ended before the details screen opens. The
                // word id comes from wordIds at wordIndex and the other extras from the word
                // carried by the event.
                if (!isIdle()) {
                    // 播放录音
                    playRecordedAudio();
                    // 隐藏评测弹框
                    hideWaveView(true);
                    stopEngine();
                    destroyEngine();
                    stopPlayback();
                }
                Intent intent = new Intent(this, WordDetailActivity.class);
                intent.putExtra("wordid", wordIds.get(wordIndex));
                intent.putExtra("word", currentWord.getWord());
                intent.putExtra("partOfSpeech", currentWord.getPart_Of_Speech());
                intent.putExtra("chinese", currentWord.getChinese());
                intent.putExtra("enPhoneticSymbol", currentWord.getEn_Phonetic_Symbol());
                intent.putExtra("usPhoneticSymbol", currentWord.getUsa_Phonetic_Symbol());
                startActivity(intent);
        }
    }

    /**
     * Configures the engine for scoring a single word: the reference text is the current word,
     * rank is 100, the recording goes to recordPath, and sound intensity is reported for the wave.
     * Voice-activity detection is off, and this class ends the recording itself through
     * stopEngine.
     */
    private void startEvaluation() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast("请检查网络！");
            return;
        }
        String word = currentWord.getWord();
        AIEngineCommon.Builder builder = new AIEngineCommon.Builder(activity);
        builder.setAttachAudioUrl(true);
        builder.setAudioPath(recordPath);
        builder.setCoreType(CoreType.en_word_score);
        builder.setExt_cur_snt(true);
        builder.setExt_word_details(false);
        builder.setExt_subitem_rank4(false);
        builder.setRank(100);
        builder.setVadEnable(false);
        builder.setRecordEnable(true);
        builder.setRefText(word);
        builder.setSoundIntensityEnable(true);
        builder.setUserId(userId);
        builder.setOnAIEngineListener(new OnAIEngineListener() {
            // Marks the word as recorded and posts a sticky event with code 4 carrying the overall
            // score and the word id.
            private void onOverallScore(int overall) {
                recorded = true;
                PlayWordPerformEvent performEvent = new PlayWordPerformEvent(4);
                performEvent.overall = overall;
                performEvent.wordId = currentWord.getId();
                EventBus.getDefault().postSticky(performEvent);
            }

            @Override
            public void onError(final int errno, final String error) {
                StudyWordPerformActivity.this.runOnUiThread(() -> {
                    // errno 60010 is shown as a network problem; every other error is shown as a
                    // failed evaluation.
                    if (errno == 60010) {
                        ToastUtil.showToast("请检查网络");
                    } else {
                        ToastUtil.showToast("评测失败");
                    }
                });
            }

            @Override
            public void onResult(final EvalResult result) {
                // Reads result.overall and requires pron to be present. Any JSONException is
                // swallowed, so no score is posted and recorded stays false.
                String text = result.text();
                try {
                    JSONObject obj = new JSONObject(text)
                            .getJSONObject("result");
                    int overall = obj.getInt("overall");
                    obj.getInt("pron");
                    // Engine callbacks hand UI work to the main thread through runOnUiThread.
                    StudyWordPerformActivity.this.runOnUiThread(() -> onOverallScore(overall));
                } catch (JSONException e) {
                    e.toString();
                }
            }
        });
        // 设置录音监听事件
        builder.setOnAIRecordListener(new RecordCallback() {

            // 停止录音
            @Override
            public void onEndRecord(final String recPath) {
                StudyWordPerformActivity.this.runOnUiThread(() -> finishRecordUi());
            }

            // 正在录音
            // 包含音量值
            @Override
            public void onRecording(byte[] buffer, double volume) {
                // onDestroy sets waveLineView to null, hence the check; the volume is cut to an
                // int to set the wave amplitude.
                if (waveLineView != null) {
                    String log = "onRecording-" + volume;
                    waveLineView.setVolume((int) volume);
                }
            }

            // 开始录音
            @Override
            public void onStartRecord() {
                StudyWordPerformActivity.this.runOnUiThread(() -> showRecordingUi());
            }

            // Enables the next button again and hides the wave, posting event 2.
            private void finishRecordUi() {
                updateNextButton(true);
                hideWaveView(true);
            }

            // Disables next while recording and sets the timeout: removeMessages leaves at most
            // one pending timeout, and it fires 10000 ms after recording starts.
            private void showRecordingUi() {
                updateNextButton(false);
                // 显示评测弹框
                showWaveView();
                if (handler != null) {
                    handler.removeMessages(recordTimeoutWhat);
                    handler.sendEmptyMessageDelayed(recordTimeoutWhat, 10000);
                }
            }
        });

        // One shared engine; each recording installs a new builder on it before start.
        aiEngine = AIEngineCommon.getInstance();
        aiEngine.setBuilder(builder);
        aiEngine.start();
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initConfig() {

    }

    /**
     * The timeout message stops the engine; every message, the timeout included, is still passed
     * to the superclass.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == recordTimeoutWhat) {
            stopEngine();
        }
        return super.handleMessage(msg);
    }

    /**
     * Does not call the superclass; the screen only closes through the confirmation dialog, whose
     * listener onStop posts UpdateScheduleEvent(0), releases audio focus and finishes.
     */
    @Override
    public void onBackPressed() {
        openWindowDialog(new Lifecycle2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                // 通知更新学习进度
                EventBus.getDefault().postSticky(new UpdateScheduleEvent(0));
                // 释放音频焦点
                releaseAudioFocus();
                //退出当前页面不关闭程序
                StudyWordPerformActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        //点击返回按钮
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    /**
     * Cancels any pending permission request, stops playback and the engine, releases audio focus
     * and the wave view, then removes the dialog with commitAllowingStateLoss because the state
     * may already be saved at this point.
     */
    @Override
    public void onDestroy() {
        PermissionHelper.cancelPermissionRequest(activity);
        stopPlayback();
        releaseAudioFocus();
        waveLineView.release();
        waveLineView = null;
        if (backConfirmDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(backConfirmDialog).commitAllowingStateLoss();
            backConfirmDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Leaving the screen ends any recording; hideWaveView(false) hides the wave without posting
     * event 2.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideWaveView(false);
        stopEngine();
        destroyEngine();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 退出确认对话框
     */
    private void openWindowDialog(Lifecycle2 actionEvent) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        backConfirmDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "提示");
        bundle.putString("Content", "确定退出吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backConfirmDialog.setArguments(bundle);
        ft.add(backConfirmDialog, "backwindowdialog");
        ft.setTransition(4097);
        ft.commitAllowingStateLoss();
        backConfirmDialog.setOnActionEventListener(actionEvent);
    }

    /**
     * Replaces the word list and adapter, then resumes at the stored study count. Example with 20
     * words: studyCount 7 opens page 7 and shows 8 / 20, while studyCount 20 means all were
     * studied and restarts at page 0. The starting word is loaded here; later words are loaded
     * from onPageSelected.
     */
    @Override
    public void showPlanRecord(final List<Integer> wordList, PlanInfo info, PlanRecord record) {
        wordIds.clear();
        wordIds.addAll(wordList);
        planInfo = info;
        planRecord = record;

        WordFragmentPagerAdapter adapter = new WordFragmentPagerAdapter(getSupportFragmentManager(), wordIds);
        viewPager.setAdapter(adapter);

        int studyCount = planRecord.getStudyCount();
        if (studyCount == wordIds.size()) {
            wordIndex = 0;
        } else {
            wordIndex = studyCount;
        }
        viewPager.setCurrentItem(wordIndex, true);
        presenter.loadPlanWord(wordIds.get(wordIndex));

        currentCountText.setText(String.valueOf(wordIndex + 1));
        allCountText.setText(String.valueOf(wordList.size()));

        ready = true;
    }

    /**
     * autoPlay is true only when the stored value is 1. playing is forced to false so
     * playWordAudio passes its guard.
     */
    @Override
    public void showSettings(UserWordSettingsInfo userWordSettingsInfo) {
        soundCount = userWordSettingsInfo.getSoundCount();
        autoPlay = userWordSettingsInfo.isAutoPlay() == 1;
        soundType = userWordSettingsInfo.getSoundType();
        // 自动播放或者手动重播
        if ((soundCount > 0 && autoPlay) || replayRequested) {
            playing = false;
            // 播放音频
            playWordAudio(soundType, false);
        }
    }

    /**
     * Resolves the American (type 1) and British (type 0) audio paths and a fresh runnable. Until
     * settings are loaded soundCount is 0, so the first word always goes through loadSettings and
     * reaches playback through showSettings.
     */
    @Override
    public void showWord(Word word) {
        currentWord = word;
        usAudioFile = new File(WordPaths.getAudioPath(1, word.getUsa_Audio_File()));
        enAudioFile = new File(WordPaths.getAudioPath(0, word.getEn_Audio_File()));
        ready = true;
        // 重置播放任务
        playWordRunnable = new PlayWordRunnable();
        if (soundCount > 0 && autoPlay) {
            // 播放音频
            playWordAudio(soundType, false);
        } else {
            // 加载设置
            // 1.播放次数
            // 2.播放类型
            // 3.是否自动播放
            presenter.loadSettings(userId);
        }
    }

    /**
     * Does nothing while playing is true. If the chosen file exists, playback is scheduled after
     * 100 ms and a sticky event with the type and word id is posted. A missing file is ignored for
     * autoplay (false) but opens the download screen with status 1 for a tap (true).
     */
    private void playWordAudio(int type, boolean showDownloadWindow) {
        if (type == 0) {
            currentAudioFile = enAudioFile;
        } else {
            currentAudioFile = usAudioFile;
        }
        if (!playing) {
            if (currentAudioFile.exists()) {
                playing = true;
                // 延时执行播放任务
                handler.postDelayed(playWordRunnable, 100);
                PlayWordPerformEvent performEvent1 = new PlayWordPerformEvent(type);
                performEvent1.wordId = currentWord.getId();
                EventBus.getDefault().postSticky(performEvent1);

            } else if (showDownloadWindow) {
                // 跳转下载音频页面
                Intent intent = new Intent(activity, DownloadAudioActivity.class);
                intent.putExtra("status", 1);
                startActivity(intent);//打开页面
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Only used by initPlayer, which creates a new runnable and player right after.
     */
    private void releasePlayer() {
        playWordRunnable = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Destroys the engine as well, so a phonetic tap or page change also ends a recording. playing
     * is cleared only when a player existed; a runnable that is already posted still runs, but
     * PlayWordRunnable checks playing.
     */
    private void stopPlayback() {
        // 销毁评测引擎
        destroyEngine();
        // 停止音频
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
        }
        if (waveLineView != null) {
            // 清除并停止音浪
            waveLineView.clearDraw();
            waveLineView.stopAnim();
        }
    }

    /**
     * 获取音频焦点
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String msg = "request audio focus fail. " + result;
            }
        }
    }

    /**
     * Green background when enabled, grey when disabled.
     */
    private void updateNextButton(boolean isEnable) {
        nextButton.setEnabled(isEnable);
        if (isEnable) {
            nextButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_corner_bg_green));
        } else {
            nextButton.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_radius_corner_bg_grey));
        }
    }

    /**
     * 释放音频焦点
     */
    private void releaseAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * Runs on the handler; it builds and starts a player only if an audio file was chosen and
     * playing is still true, so clearing playing between posting and running cancels it.
     * Exceptions are printed.
     */
    public class PlayWordRunnable implements Runnable {

        @Override
        public void run() {
            try {
                if (currentAudioFile != null && playing) {
                    // 调用播放
                    initPlayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * stop ends the current session; destroyEngine releases the engine. Both skip a null engine.
     */
    private void stopEngine() {
        if (aiEngine != null) {
            aiEngine.stop();
        }
    }

    // 播放录音
    private void playRecordedAudio() {
        try {
            if (null != aiEngine && aiEngine.isPlayAudio) {
                aiEngine.playAudio(recordPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets any running wave first, then shows the label and wave and starts the animation with
     * record type 0.
     */
    private void showWaveView() {
        hideWaveView(false);
        if (waveLineView != null && !waveLineView.isRunning()) {
            waveTipView.setVisibility(View.VISIBLE);
            waveLineView.setVisibility(View.VISIBLE);
            waveLineView.setRecord_type(0);
            waveLineView.startAnim();
        }
    }

    private void destroyEngine() {
        if (aiEngine != null) {
            aiEngine.destroy();
        }
    }

    /**
     * Acts only while the wave animation runs. With isPost, a non-sticky event 2 is posted, so
     * only subscribers registered at that moment receive it.
     */
    private void hideWaveView(boolean isPost) {
        if (waveLineView != null && waveLineView.isRunning()) {
            waveTipView.setVisibility(View.INVISIBLE);
            // 停止音浪
            waveLineView.stopAnim();
            waveLineView.setVisibility(View.INVISIBLE);
            if (isPost) {
                PlayWordPerformEvent performEvent = new PlayWordPerformEvent(2);
                EventBus.getDefault().post(performEvent);
            }
        }
    }

}
