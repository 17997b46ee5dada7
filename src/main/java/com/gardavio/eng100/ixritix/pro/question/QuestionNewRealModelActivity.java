/*
 * Runs a timed listening exam: a pager of question pages follows an ordered list of audios, and
 * each audio may have a reading countdown before it and an answering countdown after it. When the
 * exam ends, the upload screen opens. Question data comes either from the QuestionInfo extra or
 * from a request by question code; once onSampleListLoaded receives the audios and tables, it pads
 * the table list with two copied pages and builds the pager. Control then loops: playCurrentAudio
 * plays a file, finishCurrentAudio runs on completion, advanceToNextAudio picks the next audio or
 * page, and PromptTimer counts the reading and answering periods, with readingStep, audioIndex and
 * pageIndex as shared state. Screen, phone and lifecycle events route into pausePlayback and
 * resumePlayback, which gate everything through the paused flag, while isFinished stops the loop
 * once the exam ends or the activity is destroyed.
 */
package com.gardavio.eng100.ixritix.pro.question;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.common.TaskHomeKeyReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.base.view.VoicePlayingView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.QuestionAudio;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import network.monitor.ScreenStateMonitor;
import app.util.ActivityStateUtils;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.JsonUtils;
import app.question.adapter2.SampleQuestionPagerAdapter;
import app.listen.request.QuestionViewModel;
import app.homework.answer.AnswerRecordPresenter;
import app.homework.answer.AudioPresenter;
import app.homework.answer.QuestionPresenter;
import app.ixritix.view.QuestionView;
import app.ixritix.view.ResultView;
import app.ixritix.view.SampleListView;


import java.io.File;
import java.util.ArrayList;
import java.util.List;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

/**
 * Implements the three view callbacks used by the presenters created in initPresenters.
 */
public class QuestionNewRealModelActivity extends BaseActivity implements QuestionView, SampleListView, ResultView {
    private QuestionPresenter sampleQuestionPresenter;
    private AudioPresenter submitPresenter;
    private AnswerRecordPresenter recordPresenter;
    private ConstraintLayout toolbar;
    private TextView toolbarTitleView;
    private RelativeLayout containerLayout;
    private NoScrollViewPager topicPager;
    private ConstraintLayout audioControlLayout;
    private TextView timeText;
    private TextView countdownText;
    private ProgressBar progressBar;
    private VoicePlayingView voicePlayingView;
    private TextView promptText;
    private ConstraintLayout backButtonLayout;
    private SampleQuestionPagerAdapter pagerAdapter;
    private DoubleButtonDialog backDialog;
    /**
     * Read from the intent extras in initContent and forwarded unchanged to the upload and result
     * screens.
     */
    private String bookTitle, bookCode, titleText, titleAudio;//题目
    private String workId;
    private String qCode;
    private String bookType;
    /**
     * Defaults to "2", but initContent replaces it with the AnswerType extra, which becomes null
     * when the intent lacks that extra.
     */
    private String answerType = "2";
    private ScreenStateMonitor backKeyHelper;
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private Handler handler4;
    private PhoneReceiver phoneReceiver;
    private AudioManager audioManager;
    private TaskHomeKeyReceiver homeKeyReceiver = null;
    private PLMediaPlayer mediaPlayer;
    /**
     * Index of the pager page on screen, kept in step with the pager by onPageSelected; pages past
     * 6 are where type 4 audios are played twice.
     */
    private int pageIndex = 0;
    /**
     * Position of currentAudio in audioList; advanceToNextAudio moves it forward only when
     * readingStep is 0.
     */
    private int audioIndex = 0;
    /**
     * True when no player is set up for the current audio; playCurrentAudio clears it while
     * creating a player, and finishCurrentAudio or resumePlayback sets it back.
     */
    private boolean readyToPlay = true;
    private QuestionInfo questionInfo = null;
    /**
     * Phase of the current audio: 0 before anything has started, 1 while the reading countdown
     * runs, 2 once the audio plays and during any answering countdown that follows.
     */
    private int readingStep = 0;
    private CountdownTask countdownTask;
    private PromptTimer promptTimer;
    private List<SampleInfo.TableBean> sampleInfoList = new ArrayList<>();
    /**
     * Pages shown by the pager: the loaded tables plus a copy of the first at index 0 and of the
     * sixth at index 6, both removed again before the list goes to the upload screen.
     */
    private List<SampleQuestionInfo.TableBean> sampleQuestionList = new ArrayList<>();
    private QuestionAudio currentAudio;
    /**
     * Audios in playing order, each tagged with its page and with before and after times in
     * seconds.
     */
    private List<QuestionAudio> audioList = new ArrayList<>();
    private int modelType = 0;
    private int retryCount;
    /**
     * How many times the current type 4 audio on a page past 6 has been started; 1 means one more
     * play is due, and it returns to 0 once the audio moves on.
     */
    private int playCount = 0;
    /**
     * Set when the exam ends or the activity is destroyed; playCurrentAudio, advanceToNextAudio
     * and advanceReadingStep then return at once, so callbacks still queued cannot restart
     * playback.
     */
    private boolean isFinished = false;

    /**
     * Handles the end of one play, called by the completion listener or by CountdownTask when the
     * position goes negative. It fills the progress bar, stops the tick task and any prompt timer,
     * and releases the player so the next playCurrentAudio builds a fresh one. It then either
     * replays or moves on. With no player it does nothing, so a second end report for the same
     * audio is ignored.
     */
    private void finishCurrentAudio() {
        if (mediaPlayer != null) {
            long currentPosition = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            // A negative duration is clamped to 0 so the bar is never set below empty.
            if (duration < 0) {
                duration = 0;
            }

            progressBar.setProgress((int) duration);
            if (voicePlayingView != null) voicePlayingView.stop();
            if (countdownTask != null) {
                handler.removeCallbacks(countdownTask);
                countdownTask = null;
            }
            if (promptTimer != null) {
                promptTimer.cancelTimer();
                promptTimer = null;
            }
            mediaPlayer.release();
            mediaPlayer = null;
            // Lets playCurrentAudio create a new player for the replay or for the next audio.
            readyToPlay = true;
            if (currentAudio != null) {
                int type = currentAudio.getType();
                // Type 4 audios on pages past 6 are played twice: after the first play playCount
                // is 1 and the same audio starts again; after the second it is 2, so the count
                // resets and the loop advances.
                if (pageIndex > 6 && type == 4) {
                    if (playCount == 1) {
                        playCurrentAudio();
                    } else {
                        playCount = 0;
                        advanceToNextAudio();
                    }
                } else {
                    playCount = 0;
                    advanceToNextAudio();
                }
            }
        }
    }

    /**
     * Takes the first audio whose page equals pageIndex; with no match, audioIndex and
     * currentAudio keep their old values.
     */
    private void locateCurrentAudio() {
        for (int i = 0; i < audioList.size(); i++) {
            QuestionAudio audio = audioList.get(i);
            int page = audio.getPage();
            if (pageIndex == page) {
                audioIndex = i;
                currentAudio = audio;
                break;
            }
        }
    }

    /**
     * Builds the pager over sampleQuestionList and picks the starting audio; it runs again each
     * time onSampleListLoaded receives data.
     */
    private void setupPager() {
        // Position
        {
            // On the first page the audio at audioIndex is used as is, which is the first audio
            // when the exam starts; other pages search the list by page number.
            if (pageIndex == 0) {
                currentAudio = audioList.get(audioIndex);
            } else {
                locateCurrentAudio();
            }
        }

        // Stores the padded table list in the activity-scoped ViewModel, where clearCachedSamples
        // reads it back.
        QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        viewModel.setTables(sampleQuestionList);

        pagerAdapter = new SampleQuestionPagerAdapter(getSupportFragmentManager(), sampleQuestionList, bookType, modelType);

        topicPager.setScroll(false);
        // Clearing old listeners first keeps a repeated setupPager call from adding a second
        // listener that would run advanceReadingStep twice per page change.
        topicPager.clearOnPageChangeListeners();
        topicPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change records the new page and starts the phases for currentAudio,
                // which advanceToNextAudio set before calling setCurrentItem.
                pageIndex = position;
                advanceReadingStep();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        topicPager.setAdapter(pagerAdapter);
        topicPager.setCurrentItem(pageIndex);
        // On the first page playback starts here directly, with no reading countdown.
        if (pageIndex == 0) {
            playCurrentAudio();
        }
    }

    /**
     * Starts or resumes the current audio. A new player is built only when readyToPlay is true and
     * no player exists; otherwise an existing paused player is started again. Any exception is
     * printed, and playback for that audio then does not begin.
     */
    private void playCurrentAudio() {
        if (isFinished) return;

        try {
            requestAudioFocus();
            String filepath = currentAudio.getAudio();
            int type = currentAudio.getType();
            File audioFile = new File(filepath);
            // Counted before the file check, so each call for a type 4 audio past page 6 counts as
            // one play.
            if (type == 4 && pageIndex > 6) {
                playCount++;
            }
            // A missing file only shows a message; no completion event follows, so the sequence
            // does not advance from here.
            if (!audioFile.exists()) {
                showMessage(null, filepath + "音频不存在");
            } else {
                if (readyToPlay == true && mediaPlayer == null) {
                    readyToPlay = false;
                    // The 10 ms tick task updates the progress bar and the time text while this
                    // player lives.
                    countdownTask = new CountdownTask();
                    handler.post(countdownTask);

                    // Replayed audios get a first-listen or second-listen prompt, types 1 to 3 get
                    // a wait prompt, and all others a listen prompt.
                    if (playCount == 1) {
                        promptText.setText("请听第一遍录音");
                    } else if (playCount == 2) {
                        promptText.setText("请听第二遍录音");
                    } else if (type == 1 || type == 2 || type == 3) {
                        promptText.setText("请等待");
                    } else {
                        promptText.setText("请听录音");
                    }

                    mediaPlayer = new PLMediaPlayer(activity);
                    mediaPlayer.setDataSource(audioFile.getPath());
                    mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
                        @Override
                        public void onCompletion() {
                            finishCurrentAudio();
                        }
                    });

                    // Preparation is asynchronous; playback and the voice animation start only in
                    // onPrepared.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                        @Override
                        public void onPrepared(int i) {
                            // The player may have been released between prepareAsync and this
                            // callback, for example by onDestroy; then nothing starts.
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                                voicePlayingView.start();
                            }
                        }
                    });
                } else if (mediaPlayer != null) {
                    mediaPlayer.start();
                    voicePlayingView.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers only once for the system-dialog-close broadcast; each report then runs
     * clearCachedSamples. onDestroy unregisters it.
     */
    private void registerHomeKeyReceiver() {
        if (homeKeyReceiver == null) {
            homeKeyReceiver = new TaskHomeKeyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, filter);
            homeKeyReceiver.setOnTaskHomeListener(new TaskHomeKeyReceiver.OnTaskHomeListener() {
                @Override
                public void onTaskHome(int homeKey) {
                    clearCachedSamples();
                }
            });
        }
    }

    /**
     * Pauses on a call and resumes after it, but only while the app is in the foreground, so a
     * call in the background does not restart audio the lifecycle paused.
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
                @Override
                public void onCallStarted() {
                    if (!ActivityStateUtils.isAppInBackground(QuestionNewRealModelActivity.this)) {
                        pausePlayback();
                    }
                }

                @Override
                public void onCallEnded() {
                    if (!ActivityStateUtils.isAppInBackground(QuestionNewRealModelActivity.this)) {
                        resumePlayback();
                    }
                }
            });
            registerReceiver(phoneReceiver, filter);
        }
    }

    /**
     * Fetches the AudioManager lazily, because abandonAudioFocus drops it, and asks for full focus
     * on the music stream. It runs before every play and resume; a refused request does not stop
     * playback.
     */
    private void requestAudioFocus() {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioManager != null) {
                int ret = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if ((ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)) {
                    String message = "request audio focus fail.";
                    message += " " + ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 30 minutes in milliseconds: 1000 × 60 × 30 = 1,800,000.
     */
    private long wakeLockTimeout = 1000 * 60 * 30;

    /**
     * Undoes pausePlayback and acts only when paused is set, so repeated calls from onResume,
     * screen and call events do not start a second tick task. With a live player it posts a new
     * tick task and restarts the player. With no player and no prompt timer, the pause fell
     * between two steps, so the audio is treated as finished, just as in finishCurrentAudio.
     */
    private void resumePlayback() {
        if (paused == true) {
            paused = false;
            requestAudioFocus();
            // A paused prompt timer is posted again and continues from its stored remaining time.
            if (promptTimer != null) promptTimer.startTimer();
            if (mediaPlayer != null) {
                countdownTask = new CountdownTask();
                handler.post(countdownTask);
                mediaPlayer.start();
                voicePlayingView.start();
            } else if (promptTimer == null && currentAudio != null) {
                readyToPlay = true;
                int type = currentAudio.getType();
                if (pageIndex > 6 && type == 4) {
                    if (playCount == 1) {
                        playCurrentAudio();
                    } else {
                        playCount = 0;
                        advanceToNextAudio();
                    }
                } else {
                    playCount = 0;
                    advanceToNextAudio();
                }
            }
        }

        // Runs even when not paused, so onResume on the first start already takes the lock.
        try {
            if (wakeLock != null) {
                // The wake lock is re-acquired on every resume with a 30-minute timeout. It is
                // not reference-counted, so it is released in pausePlayback and onDestroy.
                wakeLock.acquire(wakeLockTimeout);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Past the first page only, reads the tables stored in the shared ViewModel and serializes
     * them with JsonUtils.
     */
    private void clearCachedSamples() {
        List<SampleQuestionInfo.TableBean> tables = null;
        if (pageIndex > 0) {
            QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
            tables = viewModel.getTables();
            if (tables != null) {
                JsonUtils.toJson(tables);
            }
        }
    }

    /**
     * Moves the sequence one step on. It ends the exam when the last audio is done, moves to
     * another page when the next audio belongs to one, or else drives the reading and answering
     * phases of the current audio on the same page.
     */
    private void advanceToNextAudio() {
        if (isFinished) return;

        // The last audio still gets its answering time: with 5 audios, audioIndex 4, readingStep 2
        // and after 10, this test fails, the index stays 4 and a 10000 ms answer timer starts;
        // when it ends, onFinish sets readingStep to 0 and calls back here, and the exam then
        // ends.
        if (audioIndex >= audioList.size() - 1 && !(readingStep == 2 && currentAudio != null && currentAudio.getAfter() > 0)) {  // 音频播放完成,进入下一页
            // With padded pages [t0, t0, t1, t2, t3, t4, t5, t5, t6], removing index 0 gives [t0,
            // t1, t2, t3, t4, t5, t5, t6], and removing index 6 then drops the second t5, so both
            // copies are gone before the list is passed on.
            sampleQuestionList.remove(0);// 删除第一页
            sampleQuestionList.remove(6);// 删除第七页

            if (isFinished == false) {
                isFinished = true;
                if (pagerAdapter != null) {
                    // The adapter is told the list shrank before the screen is left.
                    pagerAdapter.notifyDataSetChanged();
                }
                if (mediaPlayer != null) mediaPlayer.stop();
                gotoUploadPage();
            }
        } else {
            // The index moves only when a fresh audio starts; in phases 1 and 2 the same audio is
            // kept.
            if (readingStep == 0) {
                audioIndex++;
            }
            currentAudio = audioList.get(audioIndex);
            int page = currentAudio.getPage();
            int before = currentAudio.getBefore();
            int after = currentAudio.getAfter();
            // Only positions past the first audio are handled here; setupPager starts the first.
            if (audioIndex > 0) {
                // A new page resets the phase, and the page change listener then calls
                // advanceReadingStep for this audio.
                if (pageIndex != page) {
                    readingStep = 0;
                    topicPager.setCurrentItem(page);
                } else {
                    // With no reading time, playback starts at once. Otherwise a reading
                    // countdown of before seconds runs first, e.g. before = 5 gives a 5000 ms
                    // timer with five 1000 ms ticks.
                    if (readingStep == 0 && before == 0) {
                        if (after > 0) readingStep = 2;
                        playCurrentAudio();
                    } else if (readingStep == 0 && before > 0) {
                        readingStep = 1;
                        promptText.setText("请阅读相关小题");
                        promptTimer = new PromptTimer(before * 1000, 1000);
                        promptTimer.startTimer();
                    } else if (readingStep == 1) {
                        readingStep = 2;
                        playCurrentAudio();
                    } else if (readingStep == 2 && after > 0) {
                        promptText.setText("请选择");
                        promptTimer = new PromptTimer(after * 1000, 1000);
                        promptTimer.startTimer();
                    } else if (readingStep == 2) {
                        readingStep = 0;
                        advanceToNextAudio();
                    }
                }
            }
        }
    }

    /**
     * Starts the phases for currentAudio after a page change, with the same steps as the same-page
     * branch of advanceToNextAudio. It needs currentAudio to be set, which setupPager and
     * advanceToNextAudio do before the page changes.
     */
    private void advanceReadingStep() {
        if (isFinished) return;

        int before = currentAudio.getBefore();
        int after = currentAudio.getAfter();
        if (readingStep == 0 && before == 0) {
            if (after > 0) readingStep = 2;
            playCurrentAudio();
        } else if (readingStep == 0 && before > 0) {
            readingStep = 1;
            promptText.setText("请阅读相关小题");
            promptTimer = new PromptTimer(before * 1000, 1000);
            promptTimer.startTimer();
        } else if (readingStep == 1) {
            readingStep = 2;
            playCurrentAudio();
        } else if (readingStep == 2 && after > 0) {
            readingStep = 0;
            promptText.setText("请选择");
            promptTimer = new PromptTimer(after * 1000, 1000);
            promptTimer.startTimer();
        }
    }

    /**
     * Shared by the pause and resume paths and checked by PromptTimer and CountdownTask on each
     * tick; onDestroy sets it so those tasks stop.
     */
    private boolean paused = false;

    /**
     * Stops the tick task and pauses the player and the prompt timer, keeping the player so
     * resumePlayback can continue from the same position. The paused flag makes repeated calls do
     * nothing more, but the wake lock is released on every call.
     */
    private void pausePlayback() {
        if (paused == false) {
            paused = true;
            if (mediaPlayer != null) {
                if (countdownTask != null) {
                    handler.removeCallbacks(countdownTask);
                    countdownTask = null;
                }
                mediaPlayer.pause();
                voicePlayingView.stop();
            }
            if (promptTimer != null) {
                promptTimer.pauseTimer();
            }
        }
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands all exam data to the upload screen and closes this one; it runs only once, because
     * advanceToNextAudio sets isFinished first.
     */
    private void gotoUploadPage() {
        Intent intent = new Intent(this, QuestionUploadActivity.class);
        intent.putExtra("WorkID", workId);
        intent.putExtra("QCode", qCode);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("BookTitle", bookTitle);
        intent.putExtra("BookType", bookType);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("TitleAudio", titleAudio);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("QuestionInfo", questionInfo);
        // The cast holds because the field is created as an ArrayList and is only cleared and
        // refilled afterwards.
        intent.putParcelableArrayListExtra("SampleQuestionInfo", (ArrayList<? extends Parcelable>) sampleQuestionList);
        startActivity(intent);
        finish();
    }

    private void unregisterHomeKeyReceiver() {
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    /**
     * Drops the manager reference too, so a later requestAudioFocus fetches it again.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * Shows the exit confirmation dialog; commitAllowingStateLoss lets it open even after the
     * activity state has been saved.
     */
    private void openWindowDialog(Lifecycle2 actionListener) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        backDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "退出答题提示");
        bundle.putString("Content", "确定要退出吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);
        ft.add(backDialog, "backwindowdialog");
        ft.setTransition(4097);
        ft.commitAllowingStateLoss();
        backDialog.setOnActionEventListener(actionListener);
    }

    /**
     * Creates the three presenters and attaches each with this activity as its view; the first two
     * also get the class name as a token.
     */
    @Override
    public void initPresenters() {
        sampleQuestionPresenter = new QuestionPresenter(activity);
        sampleQuestionPresenter.setToken(getClass().getName());
        attachPresenter(sampleQuestionPresenter, this);

        submitPresenter = new AudioPresenter(activity);
        submitPresenter.setToken(getClass().getName());
        attachPresenter(submitPresenter, this);

        recordPresenter = new AnswerRecordPresenter(activity);
        attachPresenter(recordPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_new_real_model;
    }

    /**
     * Without a QuestionInfo extra, the question is requested by its code; with one, its tables
     * are converted locally and the audios are loaded at once.
     */
    @Override
    public void onUserInfoReady() {
        List<SampleQuestionInfo.TableBean> tables = null;
        if (questionInfo == null) {
            sampleQuestionPresenter.requestQuestion(qCode, titleAudio, titleText, userId, bookCode, bookType, bookTitle, deviceId);
        } else {
            tables = sampleQuestionPresenter.toSampleTables(questionInfo);

            {
                submitPresenter.loadAudios(false, bookCode, bookType, qCode, titleAudio, titleText, tables);
            }
        }
    }

    /**
     * Binds the views; a tap on the back button goes through onClick, which shows the same exit
     * dialog as the system back key.
     */
    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        backButtonLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarTitleView = findViewById(R.id.toolbarTitle);
        containerLayout = findViewById(R.id.rlContainer);
        topicPager = findViewById(R.id.topic_pager);
        audioControlLayout = findViewById(R.id.cons_audio_control);
        timeText = findViewById(R.id.tvTimeText);
        countdownText = findViewById(R.id.tvCountdown);
        progressBar = findViewById(R.id.audioProgressBar);
        voicePlayingView = findViewById(R.id.voicePlayView);
        promptText = findViewById(R.id.tvPromptContent);

        backButtonLayout.setOnClickListener(this);

        backButtonLayout.setVisibility(View.VISIBLE);
        promptText.setText("");
    }

    @Override
    public void setFinished(boolean finish) {

    }

    @Override
    public void showSummary(String quesSummary) {
        showMessage(null, quesSummary);
    }

    /**
     * Opens the result detail screen with model type 6 and the ranking, then closes this screen.
     */
    @Override
    public void showResult(String answerCode, String ranking) {
        Intent intent = new Intent(this, QuestionResultDetailActivity.class);
        intent.putExtra("ModelType", 6);
        intent.putExtra("QCode", qCode);
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("TitleAudio", titleAudio);
        intent.putExtra("UserRanking", ranking);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("WorkID", workId);
        intent.putExtra("QuestionInfo", questionInfo);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("AnswerCode", answerCode);
        intent.putExtra("isPromptQuestionSuccess", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void showTip(String tip) {

    }

    /**
     * Reads the exam parameters from the intent, caches modelType and the stem in the ViewModel,
     * then sets up the receivers, wake lock, screen monitor and audio focus that the pause and
     * resume paths rely on.
     */
    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            questionInfo = intent.getParcelableExtra("QuestionInfo");
            bookTitle = intent.getStringExtra("BookTitle");
            bookCode = intent.getStringExtra("BookCode");
            titleText = intent.getStringExtra("TitleText");
            titleAudio = intent.getStringExtra("TitleAudio");
            workId = intent.getStringExtra("WorkID");
            qCode = intent.getStringExtra("QCode");//题目
            answerType = intent.getStringExtra("AnswerType");
            bookType = intent.getStringExtra("BookType");

            // modelType keeps its default of 0 when the extra is absent.
            modelType = intent.getIntExtra("ModelType", modelType);
        }

        QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        viewModel.setPosition(modelType);// 立即缓存参数
        viewModel.setStem(titleText);// 缓存正文

        toolbarTitleView.setText(titleText);
        backButtonLayout.setVisibility(View.VISIBLE);
        // status bar
        {
            statusBarConfig.titleBar(toolbar).init();
        }

        handler4 = AppUtils.getMainHandler();

        registerPhoneReceiver();
        registerHomeKeyReceiver();
        try {
            powerManager = (PowerManager) AppUtils.getAppContext().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // The lock is only created here; resumePlayback acquires it with a timeout. With
                // reference counting off, one release undoes any number of acquires.
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getName());
                wakeLock.setReferenceCounted(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Screen state monitor
        {
            backKeyHelper = new ScreenStateMonitor(AppUtils.getAppContext());
            // Screen off always pauses; screen on and unlock resume only while the app is in the
            // foreground.
            backKeyHelper.start(new ScreenStateMonitor.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                    if (!ActivityStateUtils.isAppInBackground(QuestionNewRealModelActivity.this)) {
                        resumePlayback();
                    }
                }

                @Override
                public void onScreenOff() {
                    pausePlayback();
                }

                @Override
                public void onUserPresent() {
                    if (!ActivityStateUtils.isAppInBackground(QuestionNewRealModelActivity.this)) {
                        resumePlayback();
                    }
                }
            });
        }

        // Focus changes are ignored; the listener exists so the same object can be passed to both
        // the request and the abandon call.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int i) {

            }
        };
        requestAudioFocus();

    }

    /**
     * Replaces the audio list, rebuilds the pages, then the pager. The tables need at least six
     * entries, since the sixth is copied into the list.
     */
    @Override
    public void onSampleListLoaded(List<QuestionAudio> audioList, List<SampleQuestionInfo.TableBean> tables) {
        this.audioList.clear();
        this.audioList.addAll(audioList);

        if (sampleQuestionList.size() == 0) {
            if (tables != null && tables.size() > 0) {
                sampleQuestionList.clear();
                sampleQuestionList.addAll(tables);
                // duplicate the first and the sixth entry as extra pages
                sampleQuestionList.add(0, tables.get(0));
                // Example: tables [t0 … t6] become [t0, t0, t1, t2, t3, t4, t5, t5, t6]; after t0
                // goes in at 0, the original t5 sits at index 6 and its copy is placed in front of
                // it.
                sampleQuestionList.add(6, tables.get(5));
                setupPager();
            }
        } else {
            // When the list already holds entries, it is replaced and padded again without the
            // null and size checks of the branch above.
            sampleQuestionList.clear();
            sampleQuestionList.addAll(tables);
            sampleQuestionList.add(0, tables.get(0));
            sampleQuestionList.add(6, tables.get(5));
            setupPager();
        }

    }

    /**
     * Keeps the loaded question and reloads the audios for it.
     */
    @Override
    public void showQuestion(QuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
        List<SampleQuestionInfo.TableBean> tables = null;
        // Tables are converted from the question only on page 0. Past it the shown tables are
        // kept, less the two copied pages that onSampleListLoaded adds again.
        if (pageIndex == 0) {
            tables = sampleQuestionPresenter.toSampleTables(questionInfo);
        } else {
            tables = new ArrayList<>(sampleQuestionList);
            if (TextUtils.isEmpty(workId)) {
                tables.remove(0);
                tables.remove(5);
            } else {
                tables.remove(0);
                tables.remove(5);
            }
        }

        submitPresenter.loadAudios(false, bookCode, bookType, qCode, titleAudio, titleText, tables);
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
    public void showLoadError(String error) {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void dismissView() {

    }

    /**
     * Back never closes the screen directly; it opens the confirmation dialog, whose onStop
     * callback pauses playback and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        openWindowDialog(new Lifecycle2() {
            @Override
            public void onStop() {
                pausePlayback();
                clearCachedSamples();
                QuestionNewRealModelActivity.this.finish();
            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.cons_toolbar_Back) onBackPressed();
    }

    /**
     * isFinished is set first so callbacks still queued on the handler, such as the delayed step
     * from PromptTimer.onFinish, return without playing. Everything set up in initContent and
     * playCurrentAudio is then released or unregistered.
     */
    @Override
    public void onDestroy() {
        isFinished = true;

        if (promptTimer != null) {
            promptTimer.cancelTimer();
        }
        if (countdownTask != null) {
            handler.removeCallbacks(countdownTask);
            countdownTask = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        abandonAudioFocus();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        unregisterHomeKeyReceiver();
        unregisterPhoneReceiver();
        if (backKeyHelper != null) {
            backKeyHelper.stop();
        }
        // Any PromptTimer or CountdownTask tick that still runs sees this and stops reposting.
        paused = true;
        if (voicePlayingView != null) {
            voicePlayingView.stop();
            voicePlayingView = null;
        }
        super.onDestroy();
    }

    /**
     * Lifecycle resumes reach resumePlayback; on the first start paused is false, so only the wake
     * lock is taken.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    /**
     * Leaving the screen pauses the audio and timers and releases the wake lock.
     */
    @Override
    public void onStop() {
        super.onStop();
        pausePlayback();
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * Countdown for the reading and answering periods, run on handler by reposting itself every
     * interval. It reads and writes the activity's promptTimer field rather than itself, so only
     * the timer held there can be paused or cancelled.
     */
    public class PromptTimer implements Runnable {
        private long duration;
        private long interval;
        private long remaining = 0;

        /**
         * Sets the progress bar range to the full duration, empties it, and shows the whole
         * duration as the remaining time.
         */
        public PromptTimer(long duration, long interval) {
            this.duration = duration;
            this.interval = interval;
            this.remaining = duration;
            progressBar.setMax((int) this.duration);
            progressBar.setProgress(0);
            countdownText.setText(String.valueOf(DateUtil.formatElapsed(this.remaining)));
        }

        public void cancelTimer() {
            if (promptTimer != null) {
                handler.removeCallbacks(promptTimer);
                promptTimer = null;
            }
        }

        /**
         * Fills the bar and, one second later, moves the phase on: after reading the audio plays,
         * and after answering the next audio is taken.
         */
        public void onFinish() {
            if (promptTimer != null) promptTimer.cancelTimer();
            progressBar.setProgress((int) duration);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (readingStep == 1) {
                        readingStep = 2;
                        playCurrentAudio();
                    } else if (readingStep == 2) {
                        readingStep = 0;
                        advanceToNextAudio();
                    }
                }
            }, 1 * 1000);
        }

        public void pauseTimer() {
            if (promptTimer != null) handler.removeCallbacks(promptTimer);
        }

        public void startTimer() {
            handler.postDelayed(this, this.interval);
        }

        /**
         * Each tick reposts first, then lowers remaining by interval; progress is duration minus
         * remaining, so with 5000 and 1000 the bar reads 2000 after two ticks. remaining must
         * reach exactly 0, which holds because callers pass whole seconds with a 1000 ms interval.
         */
        @Override
        public void run() {
            handler.postDelayed(this, this.interval);
            // A tick while paused cancels the timer and clears the field, which lets
            // resumePlayback treat the step as finished.
            if (paused == true) {
                cancelTimer();
            } else {
                remaining -= interval;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdownText.setText(String.valueOf(DateUtil.formatElapsed(remaining)));
                    }
                });
                progressBar.setProgress((int) (duration - remaining));
                if (remaining == 0) {
                    onFinish();
                }
            }
        }
    }

    /**
     * Polls the player every 10 ms while it plays, mirroring its position and duration in the
     * progress bar and showing the elapsed time. When paused, it pauses the player and stops
     * posting itself.
     */
    public class CountdownTask implements Runnable {
        public CountdownTask() {
            countdownText.setText("00:00");
        }

        @Override
        public void run() {
            if (paused) {
                if (mediaPlayer != null) {
                    handler.removeCallbacks(this);
                    mediaPlayer.pause();
                    if (voicePlayingView != null) voicePlayingView.stop();
                    countdownTask = null;
                }
            } else {
                handler.postDelayed(this, 10);
                if (mediaPlayer != null) {
                    final long position = mediaPlayer.getCurrentPosition();
                    long max = mediaPlayer.getDuration();
                    progressBar.setMax((int) max);
                    progressBar.setProgress((int) position);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countdownText.setText(DateUtil.formatElapsed(position));
                        }
                    });
                    // A negative position is taken as the end of playback; the task stops itself
                    // first so that finishCurrentAudio runs only once, on the UI thread.
                    if (position < 0) {
                        if (countdownTask != null) {
                            handler.removeCallbacks(countdownTask);
                            countdownTask = null;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishCurrentAudio();
                            }
                        });
                    }
                }
            }
        }
    }
}
