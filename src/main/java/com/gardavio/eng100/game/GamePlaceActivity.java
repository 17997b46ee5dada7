/*
 * Runs one quiz stage as a pager of listening topics, in the mode given by the modeType extra. In
 * mode 0 each topic gets a reading countdown of five seconds per question, then its audio, then a
 * running answer timer. The next button checks that every question is answered, pages on and,
 * after the last topic, submits all answers and the total time through the presenter, whose
 * showPlayState opens the result screen. In mode 1 pages swipe freely, audio toggles on tap and
 * the next button closes the screen with an event. Handler runnables drive the progress bar,
 * countdown and timer, and shared flags let call, screen and lifecycle hooks pause and resume
 * them.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.AudioPlayProgressView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.game.bean.GameStageEventBus;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.bean.RefreshStageEventBus;

import app.config.ApiUrls;
import app.answer.db.AnswerRecordDao;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import network.monitor.ScreenStateMonitor;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.JsonUtils;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.game.ui.AnswerPagerAdapter;
import app.game.ui.GameConstants;
import app.game.ui.TopicTextAdapter;
import app.game.listener.TestListView;
import app.game.presenter.GameTestPresenter;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.AudioPlayer;

/**
 * 玩游戏过关
 */
public class GamePlaceActivity extends BaseActivity implements TestListView {

    private RelativeLayout toolbarLayout;

    private TextView toolbarTitle;

    private LinearLayout backContainer;

    private TextView answerTimeView;

    private GameProgressView progressView;

    private NoScrollViewPager viewPager;

    private RelativeLayout nextLayout;

    private RelativeLayout playerLayout;

    private ImageView playerIcon;

    private TextView timeView;

    private TextView nextAnswerView;

    /**
     * Created in initPresenters; it loads the question list and submits the result, answering
     * through the TestListView callbacks further down.
     */
    private GameTestPresenter presenter;

    private AnswerPagerAdapter pagerAdapter;
    private RelativeLayout containerLayout;
    private NetWorkLayout netWorkLayout;
    /**
     * True from the moment prepared audio starts or resumes until it is paused or stopped; a
     * player that is still preparing leaves it false.
     */
    private boolean isAudioPlaying;

    private RelativeLayout topicTextLayout;

    private ListView topicListView;
    private RelativeLayout bottomContainer;

    private LinearLayout audioTimeLayout;

    /**
     * True only after pauseAudio halted running audio; the resume hooks read it to restart the
     * player instead of the countdown.
     */
    private boolean isAudioPaused;

    private ConstraintLayout topIndicatorLayout;
    private ImageView timerIcon;
    private TextView questionTimerView;
    private TextView pagerIndicatorView;
    private TextView pagerCountView;
    private ImageButton topicTextButton;

    // how many times the current topic audio has been played
    private int pageFlipCount = 0;
    /**
     * Shows playback position in both modes; in mode 0 the ticker sets its status to 1 once the
     * position is above zero and to 2 before that.
     */
    private AudioPlayProgressView audioProgressView;

    /**
     * Non-null only from the moment playOrResumeAudio creates it until it is released; every fresh
     * playback builds a new player from topicAudioUrl.
     */
    private AudioPlayer mediaPlayer;

    /**
     * Read when the player is prepared and used to fill the progress bar when playback ends.
     */
    private long audioDurationMs;

    private DoubleButtonDialog backDialog;

    private boolean backDialogShown;

    private PhoneReceiver phoneReceiver;

    private ScreenStateMonitor screenStateMonitor;

    private PowerManager powerManager;

    private PowerManager.WakeLock wakeLock;

    /**
     * 1,800,000 ms, so the wake lock taken in onResume lapses after 30 minutes even if onStop
     * never releases it.
     */
    private long wakeLockTimeoutMs = 1800000L;

    private ElapsedTimer elapsedTimer;

    private AudioProgressTicker audioProgressTicker;

    private Countdown countdown;

    /**
     * 0 runs the timed test and 1 the free review of a list handed in by the intent.
     */
    private int modeType = 0;

    private int grade = -1;

    private int stage = -1;

    private int level = 0;

    private String activityCode;

    /**
     * Forwarded to the result screen; when true, showPlayState also clears a shared preference
     * flag.
     */
    private boolean isLastStage;

    /**
     * Picks the label of the next button in mode 1 and which event that button posts.
     */
    private boolean isPassed = false;

    /**
     * Page being shown; onPageSelected keeps it in step with the pager.
     */
    private int currentIndex = 0;

    private long startTimeMs = 0L;

    /**
     * Wall-clock time up to which answerElapsedMs has been counted; set again when each topic's
     * audio ends, so reading and listening time are left out.
     */
    private long lastPauseTime = 0L;

    /**
     * Audio path of the current topic, set on page change and in showTests; playOrResumeAudio
     * reads the bean only when this is empty.
     */
    private String topicAudioUrl;

    /**
     * Answer time summed over all topics; it is not reset between pages, so the submitted value
     * covers the whole stage.
     */
    private long answerElapsedMs = 0L;

    private List<GameTestBean> testBeans;

    /**
     * Taken from the intent; in mode 1 a value of 2 hides the next button, and 1 labels it as a
     * retry on a single-page review even when passed.
     */
    private int status;

    private boolean isTopicTextShown = false;

    /**
     * Polls the player every 200 ms to move the progress view and to end playback when the
     * position reaches the duration, besides the completion listener. Ending twice does no harm,
     * because the second call finds the player already null.
     */
    public class AudioProgressTicker implements Runnable {

        @Override
        public void run() {
            // Rescheduled first, so the ticker keeps running until pauseAudio or
            // stopAudioAndStartAnswer removes it.
            handler.postDelayed(this, 200L);
            if (mediaPlayer != null) {
                long dur = mediaPlayer.getDuration();
                long cur;
                if (modeType == 0) {
                    // Until playback has actually moved, mode 0 shows status 2 and treats the
                    // position as zero.
                    if (0L < mediaPlayer.getCurrentPosition()) {
                        cur = mediaPlayer.getCurrentPosition();
                        audioProgressView.setStatus(1);
                        audioProgressView.setDuring((int) dur);
                        audioProgressView.setCurrent((int) cur);
                    } else {
                        audioProgressView.setStatus(2);
                        cur = 0L;
                    }
                } else if (modeType == 1) {
                    cur = mediaPlayer.getCurrentPosition();
                    audioProgressView.setDuring((int) dur);
                    audioProgressView.setCurrent((int) cur);
                } else {
                    cur = 0L;
                }
                // A negative position or one equal to the duration ends the topic's playback and
                // leads into the answer step.
                if (cur < 0L || cur == dur) {
                    stopAudioAndStartAnswer();
                }
            }
        }
    }

    /**
     * Counts the reading time down one step per second. Example: with 2 questions it is built with
     * 10; the first tick leaves the reading label and drops to 9, the next ten ticks show 9 down
     * to 0, and the tick that shows 0 stops itself and starts the audio, about ten seconds after
     * the first tick.
     */
    public class Countdown implements Runnable {
        private int totalSeconds = 0;
        private int mCountdown = 0;
        // true while the countdown is not running
        private boolean update = true;

        public Countdown(int countSecond) {
            this.totalSeconds = countSecond;
            this.mCountdown = countSecond;
        }

        public boolean isTimeUp() {
            return this.mCountdown == 0;
        }

        @Override
        public void run() {
            // Marks the countdown as running; only reaching zero sets it back to true.
            this.update = false;
            handler.postDelayed(this, 1000L);
            // Skipped on the first tick, so the reading label stays up for the first second.
            if (this.mCountdown < this.totalSeconds) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeView.setText("");
                        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels; the
                        // larger x20 size is used for the digits.
                        timeView.setTextSize(0, AppUtils.getDimensionPixelSize(R.dimen.x20));
                        timeView.setText(String.valueOf(mCountdown));
                    }
                });
            }
            if (this.mCountdown == 0) {
                this.update = true;
                stopCountDown();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility codes are the View constants: 8 is GONE, 0 VISIBLE and 4
                        // INVISIBLE.
                        timeView.setVisibility(8);
                        playerIcon.setVisibility(0);
                        playOrResumeAudio();
                    }
                });
                return;
            }
            this.mCountdown--;
        }

        /**
         * Removing first keeps a single pending tick; the restarted tick runs at once, so the
         * second that was cut short counts as a whole one.
         */
        public final void startCountDown() {
            handler.removeCallbacks(this);
            handler.post(this);
        }

        /**
         * Leaves update false, so onResume, onScreenOn and onCallEnded still see a countdown that
         * has to finish and restart it.
         */
        public final void stopCountDown() {
            handler.removeCallbacks(this);
        }
    }

    /**
     * Adds the time since lastPauseTime to answerElapsedMs every second and shows it. Example:
     * audio ends at 100000 ms, the first tick runs at once and adds about 0, the next at 101002
     * adds 1002.
     */
    public class ElapsedTimer implements Runnable {

        @Override
        public void run() {
            handler.postDelayed(this, 1000L);
            long now = System.currentTimeMillis();
            answerElapsedMs = answerElapsedMs + now - lastPauseTime;
            lastPauseTime = now;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    answerTimeView.setText(DateUtil.formatElapsed(answerElapsedMs));
                }
            });
        }
    }

    private void pauseAudio() {
        // Does nothing unless audio is playing, so a player still preparing is not paused; the
        // player is kept so playback later continues from the same position.
        if (isAudioPlaying) {
            isAudioPlaying = false;
            isAudioPaused = true;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            handler.removeCallbacks(audioProgressTicker);
        }
    }

    private void playOrResumeAudio() {
        // With no player, a new one is built for the current topic and started once prepared;
        // otherwise the paused player and its ticker are restarted.
        if (mediaPlayer == null) {
            isAudioPaused = false;
            audioProgressTicker = new AudioProgressTicker();
            mediaPlayer = new AudioPlayer(this);
            if (TextUtils.isEmpty(topicAudioUrl)) {
                topicAudioUrl = testBeans.get(currentIndex).getTopicAudio();
            }
            // The topic path is resolved against the API base URL before parsing.
            mediaPlayer.setDataSource(Uri.parse(ApiUrls.withBaseUrl(topicAudioUrl)));
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    audioDurationMs = mediaPlayer.getDuration();
                    handler.post(audioProgressTicker);
                    isAudioPlaying = true;
                    mediaPlayer.start();
                    // Counts fresh plays of the current topic, not resumes;
                    // stopAudioAndStartAnswer uses it to replay multi-question topics once.
                    pageFlipCount++;
                }
            });
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    stopAudioAndStartAnswer();
                }
            });
            mediaPlayer.prepareAsync();
            return;
        }
        // Resume path: the existing player continues where pauseAudio stopped it.
        mediaPlayer.start();
        handler.post(audioProgressTicker);
        isAudioPlaying = true;
        isAudioPaused = false;
    }

    private void stopAudioAndStartAnswer() {
        // Without a player this does nothing, which makes the call from both the ticker and the
        // completion listener harmless.
        if (mediaPlayer != null) {
            // Shows the bar as full before the player is released.
            audioProgressView.setCurrent((int) audioDurationMs);
            isAudioPlaying = false;
            mediaPlayer.stopPlayback();
            handler.removeCallbacks(audioProgressTicker);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isAudioPaused = false;
            // Answer time starts counting from here, so reading and listening time never reach
            // answerElapsedMs.
            lastPauseTime = System.currentTimeMillis();
            if (modeType == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioProgressView.setCurrent(0);
                        // topics with two or more questions are played twice before answering
                        if (testBeans.get(currentIndex).getQuestionList().size() >= 2 && pageFlipCount < 2) {
                            playOrResumeAudio();
                            return;
                        }
                        // Example: with three questions the first play leaves the count at 1 and
                        // replays; the second makes it 2 and moves on here, resetting it for the
                        // next topic.
                        pageFlipCount = 0;
                        playerIcon.setVisibility(4);
                        timeView.setVisibility(0);
                        timeView.setTextSize(0, AppUtils.getDimensionPixelSize(R.dimen.x13));
                        timeView.setText("开始答题");
                        playerLayout.setVisibility(8);
                        nextLayout.setVisibility(0);
                        // A fresh timer per topic; the next button removes it before paging, so
                        // only one runs at a time.
                        elapsedTimer = new ElapsedTimer();
                        handler.post(elapsedTimer);
                    }
                });
                return;
            }
            // In mode 1 the play icon comes back so the user can play the topic again.
            playerIcon.setVisibility(0);
            playerLayout.setVisibility(0);
            timeView.setVisibility(4);
            audioProgressView.setCurrent(0);
        }
    }

    private void toggleTopicText() {
        // The transcript list is rebuilt each time it is opened.
        if (!isTopicTextShown) {
            List<String> arrayList = new ArrayList<>();
            List<GameTestBean> list = testBeans;
            if (list != null) {
                // The pattern removes every carriage return and line feed, so the transcript
                // becomes one line before it is split by speaker.
                String topicText = list.get(currentIndex).getTopicText().replaceAll("\\r|\\n*", "");
                if (!topicText.contains("W:") && !topicText.contains("M:") && !topicText.contains("W：") && !topicText.contains("M：")) {
                    arrayList.add(topicText);
                } else {
                    // one line per speaker: the tag followed by what was said
                    String[] split = topicText.split("(W:)|(M:)|(W：)|(M：)", -1);
                    // Example: "W:Hi M:Yo" splits into "", "Hi " and "Yo"; the matcher finds W:
                    // then M: and pairs each tag with the piece after it, giving "W:Hi " and
                    // "M:Yo". Text before the first tag is left out, and full-width colons count
                    // as tags too.
                    Matcher matcher = Pattern.compile("(W:)|(M:)|(W：)|(M：)").matcher(topicText);
                    int groupCount = 0;
                    while (matcher.find()) {
                        groupCount++;
                        arrayList.add(matcher.group().concat(split[groupCount]));
                    }
                }
            }
            TopicTextAdapter topicTextAdapter = new TopicTextAdapter(arrayList);
            // Extra padding the height of the navigation bar keeps the last line from being
            // covered.
            topicTextAdapter.setExtraBottomPadding(ImmersionBar.getNavigationBarHeight(this));
            topicListView.setAdapter(topicTextAdapter);
            topicTextLayout.setVisibility(0);
            // The pager is only hidden, so the current page and its answers remain.
            viewPager.setVisibility(4);
            isTopicTextShown = true;
            return;
        }
        topicTextLayout.setVisibility(8);
        viewPager.setVisibility(0);
        isTopicTextShown = false;
    }

    private void updateProgressForPage() {
        // Runs on every page change and posts its view work to the handler.
        final GameTestBean currentBean = testBeans.get(currentIndex);
        // Set here so the next fresh player plays the new topic rather than the previous one.
        topicAudioUrl = currentBean.getTopicAudio();
        final int questionSize = currentBean.getQuestionList().size();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (modeType == 0) {
                    // Fills the progress pieces up to the current page and starts its reading
                    // countdown, five seconds per question.
                    progressView.setProgress(currentIndex + 1);
                    showReadingCountdownTimer(questionSize * 5);
                    return;
                }
                if (modeType == 1) {
                    // Only the last page of a review shows the next button, labelled retry or next
                    // stage and hidden when status is 2.
                    if (currentIndex == testBeans.size() - 1) {
                        nextLayout.setVisibility(0);
                        if (!isPassed) {
                            nextAnswerView.setText("再来一次");
                        } else {
                            nextAnswerView.setText("再来一关");
                        }
                        if (status == 2) {
                            nextLayout.setVisibility(8);
                        }
                    } else {
                        nextLayout.setVisibility(8);
                    }
                    // Stops the previous page's audio and frees its player, bringing back the play
                    // icon for the new page.
                    stopAudioAndStartAnswer();
                }
            }
        });
    }

    private void setupViewPager() {
        // Clears any page views before the listener and adapter are set up.
        viewPager.removeAllViews();
        viewPager.removeAllViewsInLayout();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                if (modeType == 1) {
                    pagerIndicatorView.setText(String.valueOf(currentIndex + 1));
                }
                updateProgressForPage();
            }
        });
        if (modeType == 0) {
            // In mode 0 pages move only through the next button's setCurrentItem; the top
            // indicator is hidden and the next button waits until the audio has played.
            viewPager.setScroll(false);
            topIndicatorLayout.setVisibility(8);
            nextLayout.setVisibility(8);
            viewPager.setVisibility(0);
            ((RelativeLayout.LayoutParams) nextLayout.getLayoutParams()).bottomMargin += ImmersionBar.getNavigationBarHeight(this);
            // The margin was raised by the navigation bar height just above so the next button
            // sits above it; requestLayout applies the change.
            nextLayout.requestLayout();
            // Calls, screen-off and the wake lock matter only for the timed mode, so they are set
            // up here alone.
            registerPhoneReceiver();
            try {
                // "power" is Context.POWER_SERVICE, and 26 is PowerManager.FULL_WAKE_LOCK, keeping
                // the screen fully on while held; onResume acquires it and onStop releases it.
                PowerManager systemService = (PowerManager) AppUtils.getAppContext().getSystemService("power");
                powerManager = systemService;
                if (systemService != null) {
                    wakeLock = systemService.newWakeLock(26, getClass().getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Screen off pauses whichever of audio or countdown is running, and screen on resumes
            // it.
            screenStateMonitor = new ScreenStateMonitor(AppUtils.getAppContext());
            screenStateMonitor.start(new ScreenStateMonitor.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                    List<GameTestBean> list = testBeans;
                    if (list == null || list.size() <= 0) {
                        return;
                    }
                    if (isAudioPaused) {
                        playOrResumeAudio();
                    } else {
                        // A null countdown or one with update true has not started or has already
                        // finished, so there is nothing to restart.
                        if (countdown == null || countdown.update) {
                            return;
                        }
                        countdown.startCountDown();
                    }
                }

                @Override
                public void onScreenOff() {
                    List<GameTestBean> list = testBeans;
                    if (list == null || list.size() <= 0) {
                        return;
                    }
                    if (isAudioPlaying) {
                        pauseAudio();
                    } else {
                        if (countdown == null || countdown.update) {
                            return;
                        }
                        countdown.stopCountDown();
                    }
                }

                @Override
                public void onUserPresent() {
                }
            });
            return;
        }
        // Mode 1 shows the list straight away, because onUserInfoReady does nothing in this mode;
        // the list must already come from the intent or saved state.
        viewPager.setScroll(true);
        viewPager.setVisibility(0);
        showTests(testBeans);
        nextLayout.setVisibility(8);
        pagerCountView.setText(String.valueOf(testBeans.size()));
        audioTimeLayout.setVisibility(8);
        playerIcon.setVisibility(0);
        bottomContainer.setVisibility(0);
        topIndicatorLayout.setVisibility(0);
        topicTextButton.setOnClickListener(this);
        // With more than one page the next button appears only on the last page, through
        // updateProgressForPage.
        if (testBeans.size() != 1) {
            nextLayout.setVisibility(8);
            return;
        }
        nextLayout.setVisibility(0);
        // Labels: not passed gives a retry, passed with status 1 also a retry, passed otherwise
        // the next stage; status 2 then hides the button.
        if (!this.isPassed) {
            nextAnswerView.setText("再来一次");
        } else if (this.status == 1) {
            nextAnswerView.setText("再来一次");
        } else {
            nextAnswerView.setText("再来一关");
        }
        if (this.status == 2) {
            nextLayout.setVisibility(8);
        }
    }

    private void showReadingCountdownTimer(final int countdown) {
        // The reading label shows first and the play icon is hidden until the countdown reaches
        // zero.
        timeView.setVisibility(0);
        timeView.setTextSize(0, AppUtils.getDimensionPixelSize(R.dimen.x13));
        timeView.setText("读题时间");
        playerIcon.setVisibility(4);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the countdown, so the pause and resume hooks always act on
                // the current page's one.
                GamePlaceActivity.this.countdown = new Countdown(countdown);
                handler.post(GamePlaceActivity.this.countdown);
            }
        }, 500L);
    }

    private void showExitDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        this.backDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        // Title, text, button labels and highlighted side are handed to DoubleButtonDialog through
        // these argument keys.
        bundle.putString("Title", "退出答题提示");
        bundle.putString("Content", "确定要退出吗？");
        bundle.putString("ActionLeft", "取消");
        bundle.putString("ActionRight", "确定");
        bundle.putString("BtnHightLight", "Right");
        this.backDialog.setArguments(bundle);
        ft.add(this.backDialog, "backwindowdialog");
        // 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
        ft.setTransition(4097);
        ft.commit();
        this.backDialogShown = true;
        // The dialog's onStop callback ends the activity; onStart does nothing.
        this.backDialog.setOnActionEventListener(new Lifecycle2() {
            @Override
            public void onStop() {
                GamePlaceActivity.this.finish();
            }

            @Override
            public void onStart() {
            }
        });
    }

    private void registerPhoneReceiver() {
        // Registered at most once and unregistered in onDestroy.
        if (this.phoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            // Phone state changes and outgoing calls both reach the listener below.
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            this.phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
                @Override
                public void onCallStarted() {
                    List<GameTestBean> list = testBeans;
                    if (list == null || list.size() <= 0) {
                        return;
                    }
                    // A call pauses running audio, or else a countdown still in progress.
                    if (isAudioPlaying) {
                        pauseAudio();
                    } else {
                        if (countdown == null || countdown.update) {
                            return;
                        }
                        countdown.stopCountDown();
                    }
                }

                @Override
                public void onCallEnded() {
                    List<GameTestBean> list = testBeans;
                    if (list == null || list.size() <= 0) {
                        return;
                    }
                    // Audio resumes only if it had been paused by a hook; otherwise an unfinished
                    // countdown is restarted.
                    if (!isAudioPlaying && isAudioPaused) {
                        playOrResumeAudio();
                    } else {
                        if (countdown == null || countdown.update) {
                            return;
                        }
                        countdown.startCountDown();
                    }
                }
            });
            registerReceiver(this.phoneReceiver, intentFilter);
        }
    }

    private void unregisterPhoneReceiver() {
        if (this.phoneReceiver != null) {
            unregisterReceiver(this.phoneReceiver);
            this.phoneReceiver = null;
        }
    }

    @Override
    public void initPresenters() {
        GameTestPresenter gameTestPresenter = new GameTestPresenter(this);
        this.presenter = gameTestPresenter;
        // attachPresenter links the presenter to this activity; the base class provides it.
        attachPresenter(gameTestPresenter, this);
    }

    @Override
    public void initViews() {
        this.toolbarLayout = (RelativeLayout) findViewById(R.id.rlToolbar);
        this.backContainer = (LinearLayout) findViewById(R.id.llContainerBack);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        this.answerTimeView = (TextView) findViewById(R.id.tvAnswerTime);
        this.progressView = (GameProgressView) findViewById(R.id.gameProgressView);
        this.viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        this.nextLayout = (RelativeLayout) findViewById(R.id.rlNext);
        this.playerLayout = (RelativeLayout) findViewById(R.id.rlPlayerView);
        this.audioProgressView = (AudioPlayProgressView) findViewById(R.id.audioPlayProgress);
        this.playerIcon = (ImageView) findViewById(R.id.playerView);
        this.timeView = (TextView) findViewById(R.id.tvTime);
        this.nextAnswerView = (TextView) findViewById(R.id.tvNextAnswer);
        this.containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        this.netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        this.topicTextLayout = (RelativeLayout) findViewById(R.id.rlTopicText);
        this.topicListView = (ListView) findViewById(R.id.topicListView);
        this.bottomContainer = (RelativeLayout) findViewById(R.id.rlBottomContainer);
        this.audioTimeLayout = (LinearLayout) findViewById(R.id.llAudioTime);
        this.topIndicatorLayout = (ConstraintLayout) findViewById(R.id.ll_top_indicator);
        this.timerIcon = (ImageView) findViewById(R.id.img_timer_icon);
        this.questionTimerView = (TextView) findViewById(R.id.tv_question_timer);
        this.pagerIndicatorView = (TextView) findViewById(R.id.tv_pager_indicator);
        this.pagerCountView = (TextView) findViewById(R.id.tv_pager_count);
        this.topicTextButton = (ImageButton) findViewById(R.id.image_btn_topic_text);
        this.backContainer.setOnClickListener(this);
        this.nextLayout.setOnClickListener(this);
        this.playerLayout.setOnClickListener(this);
        this.audioProgressView.setOnClickListener(this);
        // The content stays invisible until showTests has a list to show.
        this.containerLayout.setVisibility(4);
        this.netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState state) {
                // No network opens the wireless settings; a network error retries the same request
                // onUserInfoReady makes.
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    GamePlaceActivity.this.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    presenter.requestQuestions(userId, activityCode, grade, stage, deviceId);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_place;
    }

    @Override
    public void initConfig() {
        // flagMaskAll is 0x80000000, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        // with flags equal to the mask only that bit is set.
        getWindow().setFlags(flagMaskAll, flagMaskAll);
    }

    @Override
    public void initContent() {
        this.statusBarConfig.titleBar(this.toolbarLayout).transparentBar().init();
        // Missing extras fall back to these defaults; grade and stage use -1.
        this.grade = getIntent().getIntExtra("grade", -1);
        this.stage = getIntent().getIntExtra("stage", -1);
        this.status = getIntent().getIntExtra("status", 0);
        this.modeType = getIntent().getIntExtra("modeType", 0);
        this.level = getIntent().getIntExtra("level", 0);
        this.isLastStage = getIntent().getBooleanExtra("IsLastStage", false);
        this.isPassed = getIntent().getBooleanExtra("ispass", false);
        this.activityCode = getIntent().getStringExtra("ActivityCode");
        // A list restored by initData from saved state, with its answers, is kept.
        if (this.testBeans == null) {
            this.testBeans = getIntent().getParcelableArrayListExtra("gameTestBeanList");
        }
        // The title shows the stage number in the form 第N关.
        this.toolbarTitle.setText("第" + this.stage + "关");
        ((RelativeLayout.LayoutParams) this.playerLayout.getLayoutParams()).bottomMargin += ImmersionBar.getNavigationBarHeight(this);
        this.playerLayout.requestLayout();
        // Every start begins on the first page, including one restored from saved state.
        this.currentIndex = 0;
        setupViewPager();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A saved list, with its answers, takes over from the intent's list; initContent only
        // reads the intent when this left it null.
        if (savedInstanceState != null) {
            this.testBeans = savedInstanceState.getParcelableArrayList("gameTestBeanList");
        }
    }

    /**
     * Questions are fetched from the server only in mode 0 and only when none came from the intent
     * or saved state; a list that came from either is shown instead.
     */
    @Override
    public void onUserInfoReady() {
        if (this.modeType != 0) {
            return;
        }
        if (this.testBeans != null) {
            showTests(this.testBeans);
            return;
        }
        this.presenter.requestQuestions(this.userId, this.activityCode, this.grade, this.stage, this.deviceId);
    }

    @Override
    public void onBackPressed() {
        // A fragment that takes the back press is popped instead.
        if (this.statusCallback != null && this.statusCallback.isBackHandled()) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        // With fragments still on the back stack and not handled, the press does nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            // In review an open transcript closes first, bringing the pager back.
            if (modeType == 1) {
                RelativeLayout relativeLayout = topicTextLayout;
                if (relativeLayout != null && relativeLayout.getVisibility() == 0) {
                    relativeLayout.setVisibility(8);
                    viewPager.setVisibility(0);
                    isTopicTextShown = false;
                    return;
                }
            }
            // Mode 0 never leaves directly; the exit dialog decides.
            if (modeType == 0) {
                showExitDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llContainerBack) {
            onBackPressed();
            return;
        }
        // Only the audio progress view skips this block and reaches the play/pause toggle at the
        // end.
        if (id != R.id.audioPlayProgress) {
            if (id == R.id.rlNext) {
                // In mode 1 the next button closes the screen and posts GameStageEventBus(0) when
                // not passed, or GameStageEventBus(1) plus a sticky RefreshStageEventBus(0) when
                // passed.
                if (modeType != 0) {
                    if (modeType == 1) {
                        if (!this.isPassed) {
                            finish();
                            EventBus.getDefault().post(new GameStageEventBus(0));
                            return;
                        } else {
                            finish();
                            EventBus.getDefault().post(new GameStageEventBus(1));
                            EventBus.getDefault().postSticky(new RefreshStageEventBus(0));
                            return;
                        }
                    }
                    return;
                }
                // rightCount counts questions with any non-empty answer, so it checks
                // completeness, not correctness.
                List<GameTestBean.QuestionListBean> questionList = this.testBeans.get(this.currentIndex).getQuestionList();
                int rightCount = 0;
                for (GameTestBean.QuestionListBean bean : questionList) {
                    if (!TextUtils.isEmpty(bean.getUserAnswer())) {
                        rightCount++;
                    }
                }
                if (questionList.size() != rightCount) {
                    showMessage(null, "未选择答案！");
                    return;
                }
                // The countdown, timer and player of the finished topic are stopped before paging
                // so nothing from it keeps running.
                handler.removeCallbacks(this.elapsedTimer);
                handler.removeCallbacks(this.countdown);
                if (mediaPlayer != null) {
                    handler.removeCallbacks(audioProgressTicker);
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Paging on fires onPageSelected, which starts the next topic's reading countdown;
                // the last page's button reads 提交答案.
                if (this.testBeans.size() - 1 > this.currentIndex) {
                    this.currentIndex++;
                    viewPager.setCurrentItem(this.currentIndex);
                    if (this.testBeans.size() - 1 == this.currentIndex) {
                        this.nextAnswerView.setText("提交答案");
                    }
                    this.playerLayout.setVisibility(0);
                    this.nextLayout.setVisibility(8);
                    return;
                }
                // The whole list, with the user's answers, is sent as URL-encoded JSON. Example:
                // answerElapsedMs 45000 and the last tick 700 ms ago submit 45700; if answering
                // never started, lastPauseTime is 0 and the time sent is 0.
                String jsonStr = JsonUtils.toJson(this.testBeans);
                String encoded = TextFormatUtil.urlEncode(jsonStr);
                long now = System.currentTimeMillis();
                long lastPause = this.lastPauseTime;
                if (lastPause == 0L) {
                    this.answerElapsedMs = 0L;
                } else {
                    this.answerElapsedMs = this.answerElapsedMs + now - lastPause;
                }
                this.presenter.requestTestResult(this.userId, this.activityCode, String.valueOf(this.grade),
                        String.valueOf(this.stage), encoded, String.valueOf(this.answerElapsedMs), this.deviceId);
                return;
            }
            if (id == R.id.image_btn_topic_text) {
                toggleTopicText();
                return;
            }
            return;
        }
        // The condition reduces to mode 1: a tap pauses playing audio and otherwise starts or
        // resumes it.
        if (this.modeType != 0 && this.modeType == 1) {
            if (!this.isAudioPlaying) {
                playOrResumeAudio();
            } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pauseAudio();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each runnable, the player, the receiver, the screen monitor and the dialog are released
        // here.
        super.onDestroy();
        unregisterPhoneReceiver();
        if (this.countdown != null) {
            handler.removeCallbacks(this.countdown);
        }
        if (this.elapsedTimer != null) {
            handler.removeCallbacks(this.elapsedTimer);
        }
        if (mediaPlayer != null) {
            if (this.audioProgressTicker != null) {
                handler.removeCallbacks(this.audioProgressTicker);
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (powerManager != null) {
            powerManager = null;
        }
        if (screenStateMonitor != null) {
            screenStateMonitor.stop();
        }
        if (this.backDialog != null) {
            FragmentTransaction localFragmentTransaction = getSupportFragmentManager().beginTransaction();
            // commitAllowingStateLoss is used because the state may already be saved when the
            // activity is destroyed.
            localFragmentTransaction.remove(this.backDialog).commitAllowingStateLoss();
        }
        // Drops every remaining post, including a delayed countdown start from
        // showReadingCountdownTimer.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 3 is KeyEvent.KEYCODE_HOME; returning true consumes it.
        if (keyCode == 3) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        List<GameTestBean> list = this.testBeans;
        if (list == null || list.size() <= 0) {
            return;
        }
        // Running audio is paused; otherwise a countdown in progress is stopped, and in mode 1 no
        // countdown is ever created.
        if (this.isAudioPlaying && !this.isAudioPaused) {
            pauseAudio();
            return;
        }
        Countdown countdown = this.countdown;
        if (countdown == null || countdown.update) {
            return;
        }
        countdown.stopCountDown();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (this.wakeLock != null) {
                // Not reference-counted, so the single release in onStop frees it however many
                // times onResume acquired it.
                this.wakeLock.setReferenceCounted(false);
                this.wakeLock.acquire(this.wakeLockTimeoutMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<GameTestBean> list = this.testBeans;
        if (list == null || list.size() <= 0) {
            return;
        }
        // Mirrors onPause: paused audio resumes first, else an unfinished countdown restarts.
        if (!this.isAudioPlaying && this.isAudioPaused) {
            playOrResumeAudio();
            return;
        }
        Countdown countdown = this.countdown;
        if (countdown == null || countdown.update) {
            return;
        }
        countdown.startCountDown();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the list with its answers for initData; the cast requires the list to be an
        // ArrayList.
        bundle.putParcelableArrayList("gameTestBeanList", (ArrayList) testBeans);
    }

    @Override
    public void onStop() {
        try {
            // Balances the acquire in onResume so the screen is not held on while the activity is
            // stopped.
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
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
    public void onUserInfoLoaded() {
    }

    @Override
    public void showTestInfo(String meritNumber, String gradeText, String passTotal, String totalCost) {
    }

    @Override
    public void showPlayState(String stageNumber, String meritNumber, boolean isPass) {
        // The user record is looked up by userId to put name and head picture on the result
        // screen.
        UserInfo userInfo = new AnswerRecordDao(activity).getUserInfoByCode(userId);
        Intent intent = new Intent(this, GameResultActivity.class);
        // stageNumber travels under the key mark and meritNumber under level, along with the total
        // answer time as stageTime.
        intent.putExtra("mark", stageNumber);
        intent.putExtra("level", meritNumber);
        intent.putExtra("stage", stage);
        intent.putExtra("ispass", isPass);
        intent.putExtra("ActivityCode", activityCode);
        intent.putExtra("IsLastStage", isLastStage);
        intent.putExtra("username", userInfo.getRealName());
        intent.putExtra("userhead", userInfo.getHeadPic());
        intent.putExtra("stageTime", answerElapsedMs);
        intent.putExtra("grade", grade);
        intent.putParcelableArrayListExtra("gameTestBeanList", (ArrayList) testBeans);
        // Passing the last stage clears the GameConstants jump flag before leaving.
        if (isLastStage) {
            SharedPrefsUtils.putBooleanPreference(GameConstants.gameNameKey, GameConstants.magicGameJumpKey, false);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void showTests(List<GameTestBean> gameTestBeans) {
        // A list arriving marks the network state normal and reveals the content hidden in
        // initViews.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        containerLayout.setVisibility(View.VISIBLE);
        testBeans = gameTestBeans;
        if (gameTestBeans.size() > 0) {
            topicAudioUrl = gameTestBeans.get(0).getTopicAudio();
        }
        if (modeType == 0) {
            pagerAdapter = new AnswerPagerAdapter(getSupportFragmentManager(), gameTestBeans);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);

            bottomContainer.setVisibility(View.VISIBLE);
            int size = gameTestBeans.size();
            progressView.setCount(size);
            progressView.setPieceInterval(AppUtils.getDimensionPixelSize(R.dimen.x2));
            progressView.setProgressVerticalInterval(AppUtils.getDimensionPixelSize(R.dimen.x2) / 1.5f);
            progressView.setPieceBackgroundColor(AppUtils.getColor(R.color.windowBackground_gray));
            progressView.setProgressBackgroundColor(AppUtils.getColor(R.color.app_main_light_color));
            progressView.setProgress(1);
            // The first page's question count sets its countdown, so the list must hold at least
            // one topic here.
            final int questionSize = gameTestBeans.get(0).getQuestionList().size();
            if (gameTestBeans.size() == 1) {
                nextAnswerView.setText("提交答案");
            } else {
                nextAnswerView.setText("下一题");
            }
            showReadingCountdownTimer(questionSize * 5);
        } else if (modeType == 1) {
            bottomContainer.setVisibility(View.GONE);
            progressView.setVisibility(View.INVISIBLE);

            pagerAdapter = new AnswerPagerAdapter(getSupportFragmentManager(), gameTestBeans);
            // The adapter is told the mode only for review; the timed mode uses its default.
            pagerAdapter.setMode(modeType);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void showToast(String error) {
        // Errors switch the network layout to its error state, whose click retries the request.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        showMessage(null, error);
    }

    @Override
    public void showRetryView() {
        // An empty result shows the layout's empty-data state.
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }


    /**
     * Only the top bit is set; initConfig uses it as both flags and mask for the window.
     */
    public static final int flagMaskAll = -2147483648;
}
