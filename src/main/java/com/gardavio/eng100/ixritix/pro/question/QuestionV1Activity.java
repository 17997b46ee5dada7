/*
 * Runs an answering screen for a set of listening questions: it reads question data from intent
 * extras, loads it through presenters, keeps the converted tables in a shared QuestionViewModel,
 * pages through them in a ViewPager2 and plays each page's audio with one PLMediaPlayer. Data
 * moves initContent → onUserInfoReady → showQuestion → optionally onSampleListLoaded or showTable
 * → setupPager, and later steps read the tables back from the view model, so setTables must run
 * before setupPager. Playback hinges on audioNeedsLoad: stopAndResetPlayer sets it, playAudio
 * clears it while preparing, and startPlayback refuses to run while it is set. Timed mode
 * (modelType 1 with bookType "1") counts down with QuestionCountDownTimer behind a submit bar,
 * while other modes poll the player through PlaybackProgressRunnable. Calls, screen-off and
 * leaving the app pause audio, and EventBus events carry card, fragment, share and submit actions
 * between this screen and its pages.
 */
package com.gardavio.eng100.ixritix.pro.question;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.eventbus.EventActionShare;
import com.gardavio.eng100.base.bean.eventbus.EventBusAction1;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.CommonQuestionInfo;
import com.gardavio.eng100.ixritix.bean.CommonQuestionType;
import com.gardavio.eng100.ixritix.bean.QuestionAudio;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;


import app.config.AppDirectories;
import app.config.PrefKeys;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import network.monitor.ScreenStateMonitor;
import app.util.AppUtils;
import app.util.EventTracker;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.listen.api.ListenApi;
import app.question.presenter.SimilarQuestionPresenter;
import app.question.view.SimilarQuestionView;
import app.ixritix.player.TopicTextFragment;
import app.question.adapter2.SampleQuestionStateAdapter;
import app.listen.request.QuestionViewModel;
import app.homework.answer.AnswerRecordPresenter;
import app.homework.answer.AudioPresenter;
import app.homework.answer.QuestionPresenter;
import app.ixritix.view.QuestionView;
import app.ixritix.view.ResultView;
import app.ixritix.view.SampleListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

public class QuestionV1Activity extends BaseActivity implements QuestionView, ResultView, SimilarQuestionView, SampleListView, PLOnCompletionListener {

    private final String tag = QuestionV1Activity.this.getClass().getSimpleName();
    public ImageButton topicTextButton;
    public TextView pagerIndicator;
    public TextView pagerCount;
    public ViewPager2 topicPager;
    public ConstraintLayout backToolbar;
    public ConstraintLayout rightToolbar;
    public TextView toolbarTitle;
    public ConstraintLayout audioControl;
    public ImageButton playButton;
    public ProgressBar audioProgressBar;
    public TextView timeText;
    public TextView surplusTimeText;
    public Button submitButton;
    public Button secondaryButton;
    public ImageView qCardImage;
    public TextView qCardText;
    public LinearLayout qCardWindow;
    public RelativeLayout rootContainer;
    public ConstraintLayout topIndicatorLayout;
    public ConstraintLayout toolbar;
    public FrameLayout fragmentContainer;
    /**
     * Single player reused for every page; loadPageAudio and stopAndResetPlayer reset it instead
     * of creating a new one, and releaseResources releases it in onDestroy.
     */
    private PLMediaPlayer mediaPlayer;
    /**
     * Polling task for untimed modes; it reposts itself every 10 ms on handler while the player is
     * playing.
     */
    private PlaybackProgressRunnable progressRunnable;
    /**
     * Rebuilt from remainingTime each time timed playback starts, so a pause and resume continues
     * the countdown rather than restarting it.
     */
    private QuestionCountDownTimer countDownTimer;
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Compared only against "1" and "2"; initContent overwrites this default with the BookType
     * extra, which may be null.
     */
    private String bookType = "2";
    private PhoneReceiver phoneReceiver;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AnswerRecordPresenter answerPresenter;
    private File audioFile;
    /**
     * Screen mode from the ModelType extra. Mode 1 with bookType "1" uses the timed submit layout,
     * modes 3 and 6 read AnswerCode and QuestionInfo from the intent and skip the exit dialog, and
     * onFragmentResult switches the other modes to 2.
     */
    private int modelType = 1;
    private QuestionPresenter questionDataPresenter;
    private AudioPresenter listenPresenter;
    private SimilarQuestionPresenter practicePresenter;
    /**
     * Whether the question card window is slid in; read by the click toggle and by the delayed
     * auto-hide in showQCardDelayed.
     */
    private boolean qCardOpen = false;
    /**
     * Flattened questions filled by submitAnswers and posted on EventBus by saveAnswers.
     */
    private List<SampleQuestionInfo.TableBean.QuestionListBean> questionList;
    private boolean promptQuestion;
    private ValueAnimator fadeAnimator;
    /**
     * While true, back opens a confirm dialog; set by the UPDATE_IS_OPEN_WINDOW_DIALOG events and
     * set true again by onFragmentResult.
     */
    private boolean windowDialogEnabled = true;
    private String bookTitle = "";
    private DoubleButtonDialog actionDialog;
    /**
     * 30 minutes, 1,800,000 ms, passed to each wake lock acquire so the lock expires by itself if
     * it is never released.
     */
    private long wakeLockTimeout = 30 * 60 * 1000L;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Only the first onUserInfoReady call uses the generic request branch; any EventBusType event
     * clears this.
     */
    private boolean firstLoad = true;
    private ScreenStateMonitor networkMonitor2;
    private String titleText;
    private String titleAudio;
    private String bookCode;
    private String questionCode;
    private String answerType = "";
    private long audioPosition;
    private long audioDuration;
    /**
     * Required, along with other flags, before submitAnswers stops the player or resumeIfNeeded
     * resumes it.
     */
    private boolean audioCompleted;
    private boolean topicTextShown;
    /**
     * Fragment closed by onFragmentResult; looked up in the fragment manager when an event names
     * none.
     */
    private Fragment currentFragment;
    /**
     * Page opened first by setupPager; from the PagerIndex extra, default 0.
     */
    private int pagerIndex;
    private boolean questionCountKnown;
    private int totalQuestionCount;
    private SampleQuestionStateAdapter pagerAdapter;
    /**
     * Milliseconds of timed playback left; set to the full duration when the file is prepared and
     * to millisUntilFinished on each tick.
     */
    private int remainingTime;
    /**
     * Countdown tick interval in milliseconds.
     */
    private int timerInterval = 200;
    private String workId;
    /**
     * Set when audio is paused by a call, screen-off or leaving the app; resumeIfNeeded reads and
     * clears it.
     */
    private boolean resumeAudioPending = false;
    private QuestionInfo questionInfo;
    /**
     * True when the player has no prepared source for the current file; a play tap then goes
     * through playAudio instead of startPlayback.
     */
    private boolean audioNeedsLoad;
    /**
     * ActionType extra; when 1, onUserInfoReady requests the question even after the first load.
     */
    private int actionType;
    private String answerCode;
    /**
     * Set by OPEN_LOOK_RECORD_QCARD_STATE; makes a dialog-free back post the current page instead
     * of leaving.
     */
    private boolean lookRecordQCardOpened;
    private TopicTextFragment topicTextFragment;

    // 0 slides the question card window out, any other value slides it in
    @SuppressLint("ObjectAnimatorBinding")
    private void showQCardWindow(int visibility) {
        // Offset of the closed position: the window rests at translationX 0 when open and at this
        // offset when closed.
        int moveTo = AppUtils.getDimensionPixelSize(R.dimen.x49);
        // Null only before initViews, in which case nothing animates and qCardOpen stays
        // unchanged.
        if (qCardWindow != null) {
            ObjectAnimator animator;
            if (visibility == 0) {
                // qCardOpen changes before the 200 ms slide starts, so a tap during the slide
                // already toggles the other way.
                qCardOpen = false;
                animator = ObjectAnimator.ofFloat(qCardWindow, "TranslationX", 0, moveTo);
            } else {
                qCardOpen = true;
                animator = ObjectAnimator.ofFloat(qCardWindow, "TranslationX", moveTo, 0);
            }
            animator.setDuration(200);
            animator.start();
        }
    }

    @Override
    public void initPresenters() {
        // Three of the presenters get the class name as a token and listenPresenter gets none;
        // each is attached with this activity as the view object, matching the view interfaces
        // this class implements.
        questionDataPresenter = new QuestionPresenter(activity);
        questionDataPresenter.setToken(getClass().getName());
        attachPresenter(questionDataPresenter, this);

        listenPresenter = new AudioPresenter(activity);
        attachPresenter(listenPresenter, this);

        answerPresenter = new AnswerRecordPresenter(activity);
        answerPresenter.setToken(getClass().getName());
        attachPresenter(answerPresenter, this);

        practicePresenter = new SimilarQuestionPresenter(activity);
        practicePresenter.setToken(getClass().getName());
        attachPresenter(practicePresenter, this);
    }

    @Override
    public void showTip(String msg) {
        showMessage(null, msg);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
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
    public int getLayoutId() {
        return R.layout.activity_question_v1;
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void showHomeworkError(String msg) {
        // A failed question request still builds the pager from whatever tables the view model
        // holds.
        setupPager();
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void onUserInfoReady() {
        // A question passed in the intent (modes 3 and 6) or kept from an earlier call is shown
        // without any request.
        QuestionInfo tmp = questionInfo;
        if (tmp != null) {
            showQuestion(tmp);
            return;
        }
        // When the purchase check passes in mode 1, the answer state is fetched synchronously
        // through ListenApi, URL-decoded and parsed into QuestionInfo, and the pager is set to
        // open at index 10.
        if (modelType == 1 && ListenApi.checkPurchase(userId, questionCode, "", answerType, "1")) {
            pagerIndex = 10;
            String response = TextFormatUtil.urlDecode(ListenApi.queryStatus(userId, questionCode, workId, answerType, ""));
            QuestionInfo mQuestionInfo = JsonUtils.fromJson(response, QuestionInfo.class);
            questionInfo = mQuestionInfo;
            showQuestion(questionInfo);
        } else if (firstLoad && !(modelType == 3 || modelType == 6)) {
            questionDataPresenter.requestQuestion(questionCode, titleAudio, titleText, userId, bookCode, bookType, bookTitle, deviceId);
        } else if (actionType == 1) {
            questionDataPresenter.requestQuestion(questionCode, titleAudio, titleText, userId, bookCode, bookType, bookTitle, deviceId);
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void initViews() {
        topicTextButton = findViewById(R.id.image_btn_topic_text);
        backToolbar = findViewById(R.id.cons_toolbar_Back);
        rightToolbar = findViewById(R.id.cons_toolbar_Right);
        audioControl = findViewById(R.id.cons_audio_control);
        playButton = findViewById(R.id.imageButton);
        qCardImage = findViewById(R.id.imageQCard);
        qCardWindow = findViewById(R.id.llQCardWindow);
        submitButton = findViewById(R.id.btnQSubmit);
        rootContainer = findViewById(R.id.rlContainer);
        topIndicatorLayout = findViewById(R.id.ll_top_indicator);
        toolbar = findViewById(R.id.toolbar);
        fragmentContainer = findViewById(R.id.flContainer);
        topicPager = findViewById(R.id.topic_pager);
        qCardText = findViewById(R.id.tvQCard);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        pagerIndicator = findViewById(R.id.tv_pager_indicator);
        pagerCount = findViewById(R.id.tv_pager_count);
        audioProgressBar = findViewById(R.id.audioProgressBar);
        timeText = findViewById(R.id.tvTimeText);
        surplusTimeText = findViewById(R.id.tvSurplusTime);

        // All clicks go to onClick, which dispatches on the view id.
        topicTextButton.setOnClickListener(this);
        backToolbar.setOnClickListener(this);
        rightToolbar.setOnClickListener(this);
        audioControl.setOnClickListener(this);
        playButton.setOnClickListener(this);
        qCardImage.setOnClickListener(this);
        qCardWindow.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void showResult(final String answerCode, String words) {
        // Opens the result screen in mode 6 with promptType 1, passing everything needed to
        // rebuild the question there, then finishes so back does not return to the answered sheet.
        Intent intent = new Intent(this, QuestionResultDetailActivity.class);
        intent.putExtra("ModelType", 6);
        intent.putExtra("QCode", questionCode);
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("BookType", bookType);
        intent.putExtra("TitleAudio", titleAudio);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("QuestionInfo", questionInfo);
        intent.putExtra("WorkID", workId);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("AnswerCode", answerCode);
        intent.putExtra("promptType", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showSimilarQuestion(CommonQuestionInfo info) {
    }

    @Override
    public void showSimilarError(String msg) {
        // A failed special-item request still builds the pager from the held tables.
        setupPager();
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        // Throws when started without an intent, since every later step depends on these extras.
        if (intent == null) {
            throw new NullPointerException("");
        }
        bookTitle = intent.getStringExtra("BookTitle");
        modelType = intent.getIntExtra("ModelType", modelType);
        questionCode = intent.getStringExtra("QCode");
        bookCode = intent.getStringExtra("BookCode");
        titleAudio = intent.getStringExtra("TitleAudio");
        titleText = intent.getStringExtra("TitleText");
        bookType = intent.getStringExtra("BookType");
        answerType = intent.getStringExtra("AnswerType");
        actionType = intent.getIntExtra("ActionType", 0);
        pagerIndex = intent.getIntExtra("PagerIndex", 0);
        workId = intent.getStringExtra("WorkID");
        promptQuestion = intent.getBooleanExtra("IsPromptQuestion", false);
        // Only modes 3 and 6 carry an AnswerCode and a parcelled QuestionInfo; reading
        // QuestionInfo here lets onUserInfoReady show it without a request.
        if (modelType == 3 || modelType == 6) {
            questionCode = intent.getStringExtra("QCode");
            bookCode = intent.getStringExtra("BookCode");
            titleAudio = intent.getStringExtra("TitleAudio");
            titleText = intent.getStringExtra("TitleText");
            answerCode = intent.getStringExtra("AnswerCode");
            questionInfo = intent.getParcelableExtra("QuestionInfo");
        }

        // For bookType "1" the section title doubles as the book title used for tracking and the
        // view model.
        if ("1".equals(bookType)) {
            bookTitle = titleText;
        }
        showToolbar();
        // Values go in under setter names that differ from their meaning, e.g. questionCode via
        // setTopicText and bookType via setSectionEndAudio; whatever reads the view model must use
        // the same pairing.
        QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        viewModel.setPosition(modelType);
        viewModel.setStem(titleText);
        viewModel.setSectionAudio(titleAudio);
        viewModel.setTopicText(questionCode);
        viewModel.setSectionText(bookCode);
        viewModel.setTopicAudio(bookTitle);
        viewModel.setSectionEndAudio(bookType);
        viewModel.setTopicTitle(answerType);
        viewModel.setQuestion(questionInfo);
        viewModel.setCount(actionType);
        // The indicator stays hidden until setupPager has pages to count.
        topIndicatorLayout.setVisibility(View.INVISIBLE);
        qCardWindow.setVisibility(View.GONE);
        // Created on the main thread, so posted resets and polling runs happen there.
        handler = new Handler();
        mediaPlayer = new PLMediaPlayer(activity);
        mediaPlayer.setOnCompletionListener(this);
        progressRunnable = new PlaybackProgressRunnable();
        registerPhoneReceiver();

        // The lock is not reference counted, so later acquires in onResume refresh the timeout
        // rather than stacking and one release in onStop frees it; a failure is printed and the
        // screen runs without the lock.
        try {
            powerManager = ((PowerManager) AppUtils.getAppContext().getSystemService(Context.POWER_SERVICE));
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getName());
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //屏幕监听
        networkMonitor2 = new ScreenStateMonitor(AppUtils.getAppContext());
        // Only screen-off acts: it pauses audio and marks it for resume.
        networkMonitor2.start(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                markPausedOnLeave();
            }

            @Override
            public void onUserPresent() {
            }
        });

        //音频焦点状态变化监听
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        requestAudioFocus();
    }

    /**
     * Removes the polling task before stopping and releasing the player, so no queued run touches
     * a released player; nulling mediaPlayer turns later player calls here into no-ops.
     */
    public void releaseResources() {
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            progressRunnable = null;
        }
        if (mediaPlayer != null) {
            stopProgressUpdates();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pausePlayback() {
        // Does nothing unless audio is playing. Progress updates stop before the pause, so the
        // countdown keeps its last remainingTime.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_stop_state);
            }
            stopProgressUpdates();
            mediaPlayer.pause();
        }
    }

    @Override
    public void onSampleListLoaded(List<QuestionAudio> audios, List<SampleQuestionInfo.TableBean> tables) {
        // Copies non-empty topic titles from the loaded tables into the tables the view model
        // already holds, matched by table and child index; the held tables must have an entry at
        // every loaded index or get throws.
        List<SampleQuestionInfo.TableBean> oldTables = ViewModelProviders.of(this).get(QuestionViewModel.class).getTables();
        int n = 0;
        for (int i = 0; i < tables.size(); i++) {
            List<SampleQuestionInfo.TableBean.QuestionListBean> chidren = tables.get(i).getQuestionList();
            for (int j = 0; j < chidren.size(); j++) {
                // n counts every child, e.g. two tables with 3 and 4 questions give 7.
                n++;
                String text = chidren.get(j).getTopicTitle();
                if (!TextUtils.isEmpty(text)) {
                    SampleQuestionInfo.TableBean.QuestionListBean topic = oldTables.get(i).getQuestionList().get(j);
                    topic.setTopicTitle(text);
                }
            }
        }
        hideLoading();
        // Only mode 1 records the count as known.
        if (modelType == 1) {
            questionCountKnown = true;
            this.totalQuestionCount = n;
        }
        setupPager();
    }

    public void toggleTopicText() {
        // Shows or removes the current page's topic text in flContainer; the page index selects
        // the view model table, and the button icon follows the state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String text;
        if (!topicTextShown) {
            topicTextShown = true;
            SampleQuestionInfo.TableBean bean = ViewModelProviders.of(this).get(QuestionViewModel.class).getTables().get(topicPager.getCurrentItem());
            text = bean.getTopicText();
            Bundle bundle = new Bundle();
            bundle.putString("TopicText", text);
            topicTextFragment = new TopicTextFragment();
            topicTextFragment.setArguments(bundle);
            if (topicTextFragment != null) {
                transaction.replace(R.id.flContainer, topicTextFragment, topicTextFragment.getClass().getName());
                // commitAllowingStateLoss lets the toggle run even after the activity state was
                // saved.
                transaction.commitAllowingStateLoss();
            }
            topicTextButton.setImageResource(R.drawable.ic_audio_remove);
        } else {
            topicTextShown = false;
            // With no fragment held, only the flag is cleared and the icon is left as it is.
            if (topicTextFragment != null) {
                transaction.remove(topicTextFragment);
                transaction.commitAllowingStateLoss();
                topicTextFragment = null;
                topicTextButton.setImageResource(R.drawable.ic_topic_text);
            }
        }
    }

    public void setCurrentPage(int i) {
        // Jumps without smooth scrolling; onPageSelected still fires and reloads that page's
        // audio.
        topicPager.setCurrentItem(i, false);
    }

    /**
     * Sticky, so a share request posted before this activity registered is still delivered once it
     * does.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void eventBusActionShare(EventActionShare event) {
       shareResult(event);
    }

    @Override
    public void dismissView() {
        // The message is shown one second after the call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(null, "同步上次答题记录，继续答题吧！");
            }
        }, 1000L);
    }

    public void startPlayback() {
        // Starts only a prepared, stopped player; while audioNeedsLoad is set the call is ignored,
        // so a new source must first go through playAudio.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && !audioNeedsLoad) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_play_state);
            }
            mediaPlayer.start();
            startProgressUpdates();
        }
    }

    @Override
    public void showQuestion(QuestionInfo info) {
        questionInfo = info;
        // The converted tables replace the view model's tables, which all later steps read.
        List<SampleQuestionInfo.TableBean> tables = this.questionDataPresenter.toSampleTables(info);
        QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        viewModel.setTables(tables);
        // Timed listening in mode 1 first loads the audio list; onSampleListLoaded then builds the
        // pager.
        if ("1".equals(bookType) && 1 == modelType) {
            showLoading();
            listenPresenter.loadAudios(true, bookCode, bookType, questionCode, titleAudio, titleText, tables);
        } else {
            // For answerType "2" online, special items are requested by answerCode, with the
            // homework call when there is no workId and the answer call otherwise; showTable and
            // showSimilarError both end in setupPager.
            if ("2".equals(answerType)) {
                if (NetworkUtils.isNetworkAvailable()) {
                    if (TextUtils.isEmpty(workId)) {
                        practicePresenter.requestHomeworkSpecialItem(userId, answerCode, 2, deviceId);
                    } else {
                        practicePresenter.requestAnswerSpecialItem(userId, answerCode, 2, deviceId);
                    }
                } else if (tables != null && tables.size() > 0) {
                    setupPager();
                }
            } else if (tables != null && tables.size() > 0) {
                setupPager();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadNextSample(EventBusType type) {
        // Any EventBusType event clears firstLoad, not only the three handled below.
        firstLoad = false;
        if (type == EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE) {
            windowDialogEnabled = false;
        } else if (type == EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_TRUE) {
            windowDialogEnabled = true;
        } else if (type == EventBusType.OPEN_LOOK_RECORD_QCARD_STATE) {
            lookRecordQCardOpened = true;
        }
    }

    /**
     * Closes a page fragment and returns to the pager. Outside modes 3 and 6 it re-enables the
     * exit dialog and switches to mode 2, updating view model and adapter so pages redraw in that
     * mode. Position -1 and -2 go to page 0, with -1 also posting NEXT_SAMPLE; any other value
     * opens that page, and in each case the card window is shown and auto-hidden.
     */
    public void onFragmentResult(Fragment fragment, int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
        currentFragment = null;

        if (!(modelType == 3 || modelType == 6)) {
            EventBus.getDefault().post(EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_TRUE);
            // For bookType "1" the submit bar is replaced by the play button and the progress
            // maximum reset to 100.
            if ("1".equals(bookType)) {
                hideSubmitLayout();
                audioProgressBar.setMax(100);
            }
            modelType = 2;
            QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
            viewModel.setPosition(modelType);
            pagerAdapter.setMode(modelType);
            pagerAdapter.notifyDataSetChanged();
        }
        if (position == -1) {
            setCurrentPage(0);
            showQCardDelayed();
            EventBus.getDefault().post(EventBusType.NEXT_SAMPLE);
        } else if (position == -2) {
            setCurrentPage(0);
            showQCardDelayed();
        } else {
            setCurrentPage(position);
            showQCardDelayed();
        }
    }

    /**
     * Grades the flattened questions, turns the result into a whole-number percentage and either
     * saves at once or, with unanswered questions, asks first.
     */
    private void submitAnswers() {
        try {
            List<SampleQuestionInfo.TableBean> tables = ViewModelProviders.of(this).get(QuestionViewModel.class).getTables();
            questionList = answerPresenter.flattenQuestions(tables);
            boolean isFirst = true;
            int correctCount = 0;
            int unfinishedCount = 0;
            for (int i = 0; i < questionList.size(); i++) {
                SampleQuestionInfo.TableBean.QuestionListBean chid = questionList.get(i);
                final String answer = chid.getSelectorAnswer();
                // Counts as correct only when the right answer equals the selected one; a missing
                // selection never matches a non-null right answer.
                if (chid.getRightAnswer().equals(answer)) {
                    correctCount++;
                }
                if (TextUtils.isEmpty(answer)) {
                    if (isFirst) {
                        chid.getPager();
                        isFirst = false;
                    }
                    unfinishedCount++;
                }
            }
            // DecimalFormat "#" rounds to a whole number, e.g. 3 of 4 correct gives 0.75 → "75"
            // and 2 of 3 gives 66.67 → "67".
            DecimalFormat decimalFormat = new DecimalFormat("#");
            float accuracyRate = (float) correctCount;
            float fraction = (accuracyRate * 1.0f) / questionList.size();
            String score = decimalFormat.format(fraction * 100.0f);
            // The dialog appears only when something is unanswered and audio is loaded; with
            // audioNeedsLoad set, answers are saved without asking.
            if (unfinishedCount > 0 && !audioNeedsLoad) {
                showUnfinishedDialog(unfinishedCount, new Lifecycle2() {
                    @Override
                    public void onStart() {
                        // On confirm in timed mode after the audio completed, playback and
                        // countdown stop and the audio is marked for reload before saving.
                        if ("1".equals(bookType) && 1 == modelType) {
                            if (audioCompleted) {
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                }
                                audioCompleted = false;
                                audioNeedsLoad = true;
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                            }
                        }
                        saveAnswers(score, QuestionV1Activity.this.titleText);
                    }

                    @Override
                    public void onStop() {

                    }
                });
            } else {
                saveAnswers(score, titleText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pauses audio and forces a reload, submits every view model table under a fresh random
     * sub-answer id with an empty first argument, posts the flattened list on EventBus and records
     * a tracking event.
     */
    private void saveAnswers(String str, String str2) {
        pausePlayback();
        audioNeedsLoad = true;
        String subQuestionAnswerID = UUID.randomUUID().toString();
        QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        answerPresenter.submitAnswer("", titleText, bookCode, bookType, answerType, subQuestionAnswerID, userId, deviceId, questionCode, questionInfo, viewModel.getTables());
        EventBus.getDefault().post(questionList);
        String umExtra;
        // A book title of "1" adds nothing to the tracked label and a null one becomes empty, so
        // concat cannot fail; the label is the book title followed by the title passed in.
        if ("1".equals(bookTitle)) {
            umExtra = "";
        } else {
            if (TextUtils.isEmpty(bookTitle)) {
                bookTitle = "";
            }
            umExtra = bookTitle;
        }
        EventTracker.trackEventPairs("", "QuestionType", umExtra.concat(str2));
    }

    private void animateFade(final View mView, final boolean visible) {
        // Fades the view's alpha over 500 ms, setting its visibility to the target on every frame.
        if (visible) {
            fadeAnimator = ValueAnimator.ofFloat(0, 1.0f);
        } else {
            fadeAnimator = ValueAnimator.ofFloat(1.0f, 0);
        }
        fadeAnimator.setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        mView.setAlpha(value);
                        if (visible) {
                            mView.setVisibility(View.VISIBLE);
                        } else {
                            mView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
        );
        // Listeners are dropped at the end; the field holds only the latest animator, which
        // onDestroy cancels.
        fadeAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animation.removeAllListeners();
                    }
                }
        );
        fadeAnimator.start();
    }

    private void showSubmitLayout() {
        // Timed layout: the audio file comes from AppUtils.getAudioPath for this book and
        // question, the countdown texts and submit button show, the play and topic buttons hide
        // and the control bar gets the taller height.
        String localPath = AppUtils.getAudioPath(bookCode, questionCode);
        audioFile = new File(localPath);
        timeText.setVisibility(View.VISIBLE);
        surplusTimeText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        audioControl.setVisibility(View.INVISIBLE);
        topicTextButton.setVisibility(View.GONE);
        audioControl.getLayoutParams().height = AppUtils.getDimensionPixelSize(R.dimen.y45);
        audioControl.requestLayout();
    }

    private void hideSubmitLayout() {
        // Reverses showSubmitLayout, except that audioFile keeps its value and audioControl
        // visibility is left to setupPager.
        timeText.setVisibility(View.GONE);
        surplusTimeText.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        topicTextButton.setVisibility(View.VISIBLE);
        audioControl.getLayoutParams().height = AppUtils.getDimensionPixelSize(R.dimen.y35);
        audioControl.requestLayout();
    }

    private void setupPager() {
        // Builds the pager from the view model tables; each call creates a new adapter and
        // registers another page callback.
        if ("1".equals(bookType) && 1 == modelType) {
            showSubmitLayout();
        } else {
            hideSubmitLayout();
        }
        QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        List<SampleQuestionInfo.TableBean> tables = viewModel.getTables();
        // total is one more than the table count, so positions below total - 1 are question pages
        // and later ones take the else branch; with 5 tables, positions 0 to 4 show "1" to "5" of
        // "5".
        final int total = tables.size() + 1;
        pagerIndicator.setText(String.valueOf(1));
        pagerCount.setText(String.valueOf(total - 1));

        pagerAdapter = new SampleQuestionStateAdapter(this, tables, bookType, modelType);
        // Prompt questions cannot be swiped and hide the audio bar.
        topicPager.setUserInputEnabled(!promptQuestion);
        topicPager.setOffscreenPageLimit(3);
        topicPager.registerOnPageChangeCallback(
                new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        if (total - 1 > position) {
                            pagerIndicator.setText(String.valueOf(position + 1));
                            // On a question page the indicator and audio bar fade back in when
                            // neither is fully visible.
                            if (topIndicatorLayout.getAlpha() != 1.0f && audioControl.getAlpha() != 1.0f) {
                                animateFade(topIndicatorLayout, true);
                                animateFade(audioControl, true);
                            }
                            // Per-page audio loads for bookType "2" or any mode other than 1;
                            // timed mode keeps the single file from showSubmitLayout.
                            if ("2".equals(bookType) || modelType != 1) {
                                loadPageAudio(position);
                            }
                        } else {
                            // Past the last table the first page's audio is loaded and both bars
                            // fade out.
                            loadPageAudio(0);
                            if (topIndicatorLayout.getAlpha() != 0 && audioControl.getAlpha() != 0) {
                                animateFade(topIndicatorLayout, false);
                                animateFade(audioControl, false);
                            }
                        }
                    }
                });
        if (promptQuestion) {
            audioControl.setVisibility(View.GONE);
        } else {
            audioControl.setVisibility(View.VISIBLE);
        }
        topicPager.setAdapter(pagerAdapter);

        // Loads audio for the start page only when pagerIndex names an existing table, e.g. the
        // index 10 from onUserInfoReady is skipped when there are fewer tables.
        if (pagerIndex < tables.size()) {
            loadPageAudio(pagerIndex);
        }
        topIndicatorLayout.setVisibility(View.VISIBLE);
        topicPager.setCurrentItem(pagerIndex, false);
    }

    private void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        statusBarConfig.titleBar(toolbar).init();
        toolbarTitle.setText(titleText);
        backToolbar.setVisibility(View.VISIBLE);
    }

    private void shareResult(EventActionShare share1) {
        // Opens a share board for five platforms with a web link built from the event's URL and
        // content.
        SHARE_MEDIA[] share_medias = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE};
        ShareAction shareAction = new ShareAction(this).setDisplayList(share_medias).setCallback(new UMShareListener() {
            // The callbacks only read the platform name.
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                String name = share_media.toString();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                String name = share_media.toString();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                String name = share_media.toString();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                String name = share_media.toString();
            }
        });

        String conent = share1.getShareContent();
        String path = share1.getShareImage();
        String url = share1.getShareUrl();
        File file = new File(path);
        UMImage thumb = null;
        // The thumbnail is the event's image file when it exists, otherwise a bundled app image.
        if (file.exists()) {
            thumb = new UMImage(this, file);
        } else {
            thumb = new UMImage(this, R.mipmap.img_app_qrcode);
        }
        UMWeb web = new UMWeb(url, "", conent, thumb);

        shareAction.withMedia(web);
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE);
        shareAction.open(config);

    }

    private void loadPageAudio(final int position) {
        // Points audioFile at the page's topic audio under LISTEN_DIR_PATH; a page without audio
        // keeps the previous file. The reset is posted to handler, so it runs after the current
        // page callback, and it sets audioNeedsLoad so the next play tap prepares the new file.
        QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        String audioPath = viewModel.getTables().get(position).getTopicAudio();
        if (!TextUtils.isEmpty(audioPath)) {
            String jie = AppDirectories.LISTEN_DIR_PATH.concat(audioPath);
            audioFile = new File(jie);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    QuestionV1Activity.this.stopAndResetPlayer();
                    QuestionV1Activity.this.mediaPlayer.seekTo(0);
                    QuestionV1Activity.this.audioProgressBar.setProgress(0);
                }
            }
        });
    }

    private void handleBackPress(boolean fromBack) {
        // With the dialog enabled, leaving waits for the dialog's onStop action, which stops
        // audio, posts a pending download refresh, drops audio focus and finishes. Without it,
        // once the card state was opened outside modes 3 and 6, the current page is posted as an
        // EventBusAction1 instead of leaving; otherwise audio stops and the normal back runs.
        if (windowDialogEnabled) {
            openWindowDialog(new Lifecycle2() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                    QuestionV1Activity.this.stopAndResetPlayer();
                    QuestionV1Activity.this.syncDownloadRefresh();
                    QuestionV1Activity.this.abandonAudioFocus();
                    QuestionV1Activity.this.finish();
                }
            });
        } else {
            if (lookRecordQCardOpened && modelType != 3 && modelType != 6) {
                EventBusAction1 event = new EventBusAction1();
                event.setType(topicPager.getCurrentItem());
                EventBus.getDefault().post(event);
            } else {
                stopAndResetPlayer();
                syncDownloadRefresh();
                super.onBackPressed();
            }
        }
    }

    private void showUnfinishedDialog(int unfinishedCount, final Lifecycle2 listen) {
        // Two-button dialog naming the count of unanswered questions; the listener is set right
        // after commit, which only schedules the transaction, so it is in place before the dialog
        // is created.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        actionDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        String title = "";
        String content = "" + String.valueOf(unfinishedCount) + "道题没有答，是否要提交？";
        String left = "";
        String right = "";
        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", left);
        bundle.putString("ActionRight", right);
        actionDialog.setArguments(bundle);

        transaction.add(actionDialog, "backwindowdialog");
        transaction.commitAllowingStateLoss();
        actionDialog.setOnActionEventListener(listen);
    }

    public void loadNext() {

    }

    @Override
    public void setFinished(boolean finished) {

    }

    @Override
    public void showLoadError(String error) {

    }

    @Override
    public void onCompletion() {
        // End of file resets the player and marks it for reload, so the next tap plays from the
        // start.
        stopAndResetPlayer();
    }

    /**
     * Timed countdown that updates the remaining-time text and the progress bar on each tick.
     */
    public class QuestionCountDownTimer extends CountDownTimer {
        private long totalMillis;

        public QuestionCountDownTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
            totalMillis = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Kept so a pause and a new timer continue from here.
            remainingTime = (int) millisUntilFinished;
            String countDownText = FileUtils.formatDuration(millisUntilFinished);
            surplusTimeText.setText(countDownText);
            // Progress is elapsed time against the bar's maximum, e.g. with max 60000 and 45000 ms
            // left the bar shows 15000.
            audioProgressBar.setProgress(((int) (audioProgressBar.getMax() - millisUntilFinished)));
        }

        @Override
        public void onFinish() {
            // At the end the audio must be loaded again before it can play.
            audioCompleted = false;
            audioNeedsLoad = true;
        }
    }

    /**
     * Untimed progress poll: its first run happens on the thread started by startProgressUpdates,
     * after which it reposts itself to handler every 10 ms; runOnUiThread keeps view updates on
     * the main thread in both cases.
     */
    public class PlaybackProgressRunnable implements Runnable {
        @Override
        public void run() {
            // Rescheduled before the checks, so the removeCallbacks calls below must undo it once
            // playback is over.
            handler.postDelayed(this, 10L);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                audioDuration = mediaPlayer.getDuration();
                audioPosition = mediaPlayer.getCurrentPosition();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioProgressBar.setProgress((int) (audioPosition));
                    }
                });

                // A negative position resets the bar and the player.
                if (audioPosition < 0) {
                    handler.removeCallbacks(this);
                    audioPosition = 0;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            audioProgressBar.setProgress(0);
                            stopAndResetPlayer();
                        }
                    });
                }
            } else {
                handler.removeCallbacks(this);
            }
        }
    }

    private void markPausedOnLeave() {
        // Marks audio for resume before pausing, so a later resumeIfNeeded can pick it up.
        resumeAudioPending = true;
        pausePlayback();
    }

    private void playAudio() {
        // Prepares audioFile when a reload is needed and starts it once prepared. Without the file
        // it shows a message and returns, and when no reload is needed it does nothing; exceptions
        // are only printed.
        try {
            if (!audioFile.exists()) {
                showMessage(null, "音频不存在，请到试题列表中下载");
                return;
            }
            if (audioNeedsLoad) {
                mediaPlayer.stop();
                mediaPlayer.setDataSource(audioFile.getPath());
                mediaPlayer.prepareAsync();
                // Cleared before preparation ends so startPlayback, called from onPrepared, is
                // allowed to start.
                audioNeedsLoad = false;
                mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                    @Override
                    public void onPrepared(int i) {
                        audioDuration = mediaPlayer.getDuration();
                        // The bar's maximum becomes the duration in ms and remainingTime the full
                        // duration, so the countdown starts from the beginning.
                        audioProgressBar.setMax((int) audioDuration);
                        remainingTime = (int) audioDuration;
                        startPlayback();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerPhoneReceiver() {
        // Registers once; a call start pauses and marks audio, a call end tries to resume it, and
        // unregisterPhoneReceiver in onDestroy undoes the registration.
        if (phoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
                @Override
                public void onCallStarted() {
                    markPausedOnLeave();
                }

                @Override
                public void onCallEnded() {
                    resumeIfNeeded();
                }
            });
            QuestionV1Activity.this.registerReceiver(phoneReceiver, intentFilter);
        }
    }

    private void requestAudioFocus() {
        // Asks for lasting focus on the music stream; a refused request only builds a message and
        // playback goes on regardless.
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

    private void syncDownloadRefresh() {
        // When the ANSWER_QUESTION_SHOWN flag is set, clears it and replaces the sticky
        // DOWNLOAD_REFRESH event so later subscribers still get one refresh; without the flag
        // nothing is posted.
        if (SharedPrefsUtils.getBooleanPreference(PrefKeys.SYSTEM_SHARED_NAME, PrefKeys.ANSWER_QUESTION_SHOWN, false)) {
            SharedPrefsUtils.putBooleanPreference(PrefKeys.SYSTEM_SHARED_NAME, PrefKeys.ANSWER_QUESTION_SHOWN, false);
            EventBus.getDefault().removeStickyEvent(EventBusType.DOWNLOAD_REFRESH);
            EventBus.getDefault().postSticky(EventBusType.DOWNLOAD_REFRESH);
        }
    }

    private void showQCardDelayed() {
        // Shows the card window and hides it after 2 s unless it was closed first, since the
        // delayed run checks qCardOpen.
        qCardWindow.setVisibility(View.VISIBLE);
        qCardOpen = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (qCardOpen) {
                    qCardOpen = false;
                    showQCardWindow(0);
                }
            }
        }, 2000L);
    }

    private void abandonAudioFocus() {
        // Nulling audioManager makes a second call, e.g. from onDestroy after the back dialog, do
        // nothing.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    private void resumeIfNeeded() {
        // Resumes only bookType "1" audio that was paused by leaving, is still loaded and has
        // audioCompleted set; the mark is cleared either way so a later resume does not restart
        // it.
        if ("1".equals(bookType) && audioCompleted && !audioNeedsLoad && resumeAudioPending) {
            startPlayback();
        }
        resumeAudioPending = false;
    }

    private void startProgressUpdates() {
        // Timed mode starts a fresh countdown from remainingTime; other modes run the polling task
        // once on a new thread, after which it reschedules itself on handler.
        if ((modelType == 1) && "1".equals(bookType)) {
            countDownTimer = new QuestionCountDownTimer(remainingTime, timerInterval);
            countDownTimer.start();
        } else {
            Thread t = new Thread(progressRunnable);
            t.start();
        }
    }

    private void stopAndResetPlayer() {
        // Stops the player, clears polling and progress, and sets audioNeedsLoad so the next play
        // tap prepares the file again.
        audioNeedsLoad = true;
        if (playButton != null) {
            playButton.setImageResource(R.drawable.ic_stop_state);
        }
        handler.removeCallbacks(progressRunnable);
        audioProgressBar.setProgress(0);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    private void stopProgressUpdates() {
        // Mirrors startProgressUpdates: cancels the countdown in timed mode and removes the
        // polling task otherwise.
        if (modelType == 1 && "1".equals(bookType)) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else {
            handler.removeCallbacks(progressRunnable);
        }
    }

    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            QuestionV1Activity.this.unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    private void openWindowDialog(Lifecycle2 listen) {
        // Exit confirm dialog with the right button highlighted; the question text is filled in
        // only for modes 1 and 2.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        actionDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        String title = "";
        String content = "";
        String left = "";
        String right = "";
        if (modelType == 1 || modelType == 2) {
            content = "确定要退出吗？";
        }
        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", left);
        bundle.putString("ActionRight", right);
        bundle.putString("BtnHightLight", "Right");
        actionDialog.setArguments(bundle);

        transaction.add(actionDialog, "backwindowdialog");
        transaction.setTransition(4097);
        transaction.commitAllowingStateLoss();
        actionDialog.setOnActionEventListener(listen);
    }

    @Override
    public void showSubmitError(String error) {
        showMessage(null, error);
    }

    @Override
    public void showSummary(String msg) {
        // The result screen opens, in mode 6 with promptType 2, only when there is no workId; with
        // a workId this call does nothing.
        if (TextUtils.isEmpty(workId)) {
            Intent intent = new Intent(this, QuestionResultDetailActivity.class);
            intent.putExtra("ModelType", 6);
            intent.putExtra("QCode", questionCode);
            intent.putExtra("QTitle", titleText);
            intent.putExtra("BookCode", bookCode);
            intent.putExtra("BookType", bookType);
            intent.putExtra("TitleAudio", titleAudio);
            intent.putExtra("TitleText", titleText);
            intent.putExtra("QuestionInfo", questionInfo);
            intent.putExtra("WorkID", workId);
            intent.putExtra("AnswerType", answerType);
            intent.putExtra("AnswerCode", answerCode);
            intent.putExtra("promptType", 2);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void showSubmitSuccess(String msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library can finish its share flow.
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showTable(List<CommonQuestionType.TableBean> tables) {
        // Merges special-item data into the held tables by question code: each matching child
        // takes code, work id, item name, item id and answered state from the entry, plus this
        // screen's answerCode; the nested loops cost children times entries.
        QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        List<SampleQuestionInfo.TableBean> oldTables = viewModel.getTables();
        if (tables != null && tables.size() > 0) {
            for (int i = 0; i < oldTables.size(); i++) {
                List<SampleQuestionInfo.TableBean.QuestionListBean> chidren = oldTables.get(i).getQuestionList();
                for (SampleQuestionInfo.TableBean.QuestionListBean child : chidren) {
                    for (CommonQuestionType.TableBean commonTable : tables) {
                        if (child.getQuestionCode().equals(commonTable.getQuestionCode())) {
                            child.setCommonQuestionCode(commonTable.getQuestionCode());
                            child.setWorkID(commonTable.getWorkID());
                            child.setItemName(commonTable.getItemName());
                            child.setItemID(commonTable.getItemID());
                            child.setIsAnswered(commonTable.getIsAnswered());
                            child.setCommonAnswerCode(this.answerCode);
                        }
                    }
                }
            }
        }
        // The pager is built whenever tables are held, even if nothing matched.
        if (oldTables != null && oldTables.size() > 0) {
            setupPager();
        }
    }

    @Override
    public void onDestroy() {
        // Releases share resources, the player, the latest fade animator, the phone receiver,
        // audio focus and the screen monitor before the base class tears down.
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        umShareAPI.release();
        releaseResources();
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllUpdateListeners();
            fadeAnimator.removeAllListeners();
            fadeAnimator = null;
        }
        unregisterPhoneReceiver();
        abandonAudioFocus();
        if (powerManager != null) {
            powerManager = null;
        }
        if (networkMonitor2 != null) {
            networkMonitor2.stop();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusAddFragment(List<SampleQuestionInfo.TableBean> tables) {
        // A posted list of tables is submitted as answer type "1" with this screen's workId and a
        // new id from AppUtils.generateUuid.
        String subQuestionAnswerID = AppUtils.generateUuid();
        answerPresenter.submitAnswer(workId, titleText, bookCode, bookType, "1", subQuestionAnswerID, userId, deviceId, questionCode, questionInfo, tables);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRmoveQuestionCard(EventBusAction1 event) {
        // -3 only moves to page extra1. Otherwise the fragment to close comes from the event, then
        // currentFragment, then the fragment list at index backStackCount - 1; when none is found,
        // onFragmentResult skips the removal.
        int position = event.getType();
        if (position == -3) {
            setCurrentPage(event.getExtra1());
        } else if (event.getFragment() != null) {
            onFragmentResult(event.getFragment(), position);
        } else {
            if (currentFragment == null) {
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    currentFragment = getSupportFragmentManager().getFragments().get(count - 1);
                }
            }
            onFragmentResult(currentFragment, position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-acquires the wake lock with a fresh 30-minute timeout that onStop releases, then
        // resumes audio paused by leaving.
        try {
            if (wakeLock != null) {
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        resumeIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Home or an app switch pauses audio and marks it for resume in onResume.
        markPausedOnLeave();
    }

    @Override
    public void onBackPressed() {
        // A status callback that handles back pops the back stack. Otherwise back acts only with
        // an empty back stack: it closes the topic text first, then leaves directly in modes 3 and
        // 6 or through handleBackPress in the others.
        if (statusCallback != null && statusCallback.isBackHandled()) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
                if (topicPager != null) {
                    if (topicTextShown) {
                        toggleTopicText();
                    } else {
                        if (modelType == 3 || modelType == 6) {
                            super.onBackPressed();
                        } else {
                            handleBackPress(true);
                        }
                    }
                }else {
                    syncDownloadRefresh();
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            // The toolbar back closes the topic text first, like the hardware back.
            if (topicTextShown) {
                toggleTopicText();
            } else {
                onBackPressed();
            }
        } else if (id == R.id.cons_toolbar_Right) {
            // The right toolbar button only shows a message.
            showMessage(null, "点击了分享事件按钮");
        } else if (id == R.id.cons_audio_control) {

        } else if (id == R.id.image_btn_topic_text) {
            toggleTopicText();
        } else if (id == R.id.imageQCard) {
            // The flag is set again after showQCardWindow set it, keeping both in step.
            if (qCardOpen) {
                showQCardWindow(0);
                qCardOpen = false;
            } else {
                showQCardWindow(1);
                qCardOpen = true;
            }
        } else if (id == R.id.btnQSubmit) {
            submitAnswers();
        } else if (id == R.id.imageButton) {
            // The play button pauses while playing, prepares through playAudio when a reload is
            // needed, and resumes otherwise.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    if (audioNeedsLoad) {
                        playAudio();
                    } else {
                        startPlayback();
                    }
                }
            }
        }
    }
}
