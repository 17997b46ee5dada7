/*
 * Runs a listening-practice screen that shows a unit's topics in a pager and plays each page's
 * audio from files in a per-user download folder. initContent reads the intent extras and prepares
 * the audio environment: wake lock, screen-off pause, phone-call pause and resume, and audio
 * focus. The question data then arrives either from the intent or from the presenter through
 * showData, and loadQuestionData builds file paths and the pager from it. Playback state is shared
 * by the playing flag, mediaPlayer and progressTicker. playAudio, playTopicAudio and playTopicAt
 * start, replay or stop audio, and every page change stops it. EventBus actions and the question
 * card switch the screen from answering (modelType 1) into review (modelType 2).
 */
package com.wh.listen.special;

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
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.bean.eventbus.EventBusAction1;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.wh.listen.special.bean.EventBusRefresh;
import com.wh.listen.special.bean.ListenSpecialQuestion;

import androidx.fragment.app.FragmentTransaction;

import network.monitor.ScreenStateMonitor;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.listen.special.QuestionCardFragment;
import app.listen.special.TopicTextFragment;
import app.listen.special.cache.ListenSpecialPaths;
import app.listen.special.presenter.ListenSpecialQuestionPresenter;
import listen.special.question.TopicPagerAdapter;
import listen.special.view.ListenSpecialDataView;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter reports back through the ListenSpecialDataView callbacks below (showData,
 * showLoading, showError and the others), and this activity is also the click listener for every
 * control bound in initViews.
 */
public class ListenSpecialQuestionActivity extends BaseActivity implements ListenSpecialDataView<ListenSpecialQuestion> {


    private ConstraintLayout audioControlLayout, backButtonLayout, topIndicatorLayout;
    private TextView toolbarTitleText, pageCountText, pagerIndicatorText;
    private ProgressBar audioProgressBar;
    private NoScrollViewPager topicPager;
    private NetWorkLayout netWorkLayout;
    private ImageButton audioButton, topicTextButton, qCardButton;
    private LinearLayout qCardWindow;
    private ValueAnimator alphaAnimator;
    private PLMediaPlayer mediaPlayer;
    private DoubleButtonDialog exitDialog;
    private TopicPagerAdapter pagerAdapter;
    private TopicTextFragment topicTextFragment;
    private ListenSpecialQuestionPresenter presenter;
    /**
     * currentTopicIndex mirrors the pager's selected page, where page 0 plays the intro audio and
     * page i plays topic i, read from topicList.get(i - 1). modelType 1 is the answering mode and
     * 2 is the review mode, as the exit dialog texts show; the code only ever switches it from 1
     * to 2.
     */
    private int currentTopicIndex = 0, modelType = 1;
    private ListenSpecialQuestion listenQuestion;
    private List<ListenSpecialQuestion.TopicListBean> topicList;
    private boolean topicTextShown;
    /**
     * These values are filled in loadQuestionData. sectionAudioPath and topicTextPath hold
     * whatever presenter.decodeText returns for the section and topic text files, and those values
     * are then stored into listenQuestion. The other path fields are real file paths under
     * audioBasePath.
     */
    private String audioBasePath, sectionAudioPath,  topicAudioPath, itemId, workId, unitName, unitCode, topicTextPath, introAudioPath;

    /**
     * True while the question card window is slid in. setQCardState writes it, and the delayed
     * hide in scheduleHideIndicator checks it.
     */
    private boolean qCardVisible = false;
    /**
     * 是否显示返回确认面板
     */
    private boolean backConfirmEnabled = true;
    /**
     * Page to open first, taken from the "Progress" extra. For example, with 5 topics a value of 6
     * means the page after the last topic.
     */
    private int progressIndex = 0;
    /**
     * True while a topic with more than one question is in its repeat cycle. Every page change
     * resets it.
     */
    private boolean topicRepeating = false;
    private AudioManager audioManager;
    private ProgressTicker progressTicker;
    /**
     * Wake lock timeout of 1000 * 60 * 30 = 1,800,000 ms (30 minutes), so the lock lapses by
     * itself even if no release runs.
     */
    private long wakeLockTimeout = 1000 * 60 * 30;
    private PowerManager powerManager;
    private ScreenStateMonitor screenStateMonitor;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private PhoneReceiver phoneReceiver;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set first in onDestroy so that a late player callback reaching playTopicAudio does nothing.
     */
    private boolean destroyed = false;
    /**
     * Tracks whether the user wants audio to play. onPrepared starts the player only while this is
     * still true, so a pause during async preparation is respected.
     */
    private boolean playing = false;
    /**
     * Remembers whether audio was playing when a phone call started, so that only that case
     * resumes when the call ends.
     */
    private boolean pendingFlag = false;
    /**
     * Counts replays of a multi-question topic's own audio. playTopicAt stops the cycle once the
     * count passes 1.
     */
    private int playRepeatCount = 0;

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_special_question;
    }


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();

        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    //绑定presenter
    @Override
    public void initPresenters() {
        presenter =  new ListenSpecialQuestionPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void initConfig() {

    }

    public void initListener() {

    }


    @Override
    public void initViews() {

        // initContent uses qCardWindow and toolbarTitleText, and later methods use the rest, so
        // these views must be bound before content loads.
        toolbarTitleText = (TextView) findViewById(R.id.toolbarTitle);
        backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        topIndicatorLayout = (ConstraintLayout) findViewById(R.id.ll_top_indicator);
        pagerIndicatorText = (TextView) findViewById(R.id.tv_pager_indicator);
        pageCountText = (TextView) findViewById(R.id.tv_pager_count);
        audioProgressBar = (ProgressBar) findViewById(R.id.audioProgressBar);
        topicPager = (NoScrollViewPager) findViewById(R.id.topic_pager);
        audioButton = (ImageButton) findViewById(R.id.imageAudio);
        topicTextButton = (ImageButton) findViewById(R.id.image_btn_topic_text);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        audioControlLayout = (ConstraintLayout) findViewById(R.id.cons_audio_control);
        qCardWindow = (LinearLayout) findViewById(R.id.llQCardWindow);
        qCardButton = (ImageButton) findViewById(R.id.imageQCard);

        // All of these clicks go to onClick, which dispatches on the view id.
        backButtonLayout.setOnClickListener(this);
        topicTextButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        qCardWindow.setOnClickListener(this);
        qCardButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {

        // The extras pick the unit to load and the mode. ModelType defaults to 1 (answering) and
        // Progress defaults to page 0. A parcelable question lets onUserInfoReady skip loading
        // from the network.
        Intent intent = getIntent();
        itemId = intent.getStringExtra("ItemID");
        unitCode = intent.getStringExtra("UnitCode");
        unitName = intent.getStringExtra("UnitName");
        workId = intent.getStringExtra("WorkID");
        modelType = intent.getIntExtra("ModelType", 1);
        progressIndex = intent.getIntExtra("Progress", 0);

        listenQuestion = intent.getParcelableExtra("ListenSpecialQuestion");

        // The question card window stays hidden until scheduleHideIndicator shows it after the
        // screen moves into review.
        qCardWindow.setVisibility(View.GONE);

        toolbarTitleText.setText(unitName);

        setupAudio();
    }


    /**
     * Sets up the audio environment once, before any playback: it registers the call listener,
     * takes a screen-on wake lock, starts pausing on screen off, and requests audio focus. The
     * matching cleanup is done in onDestroy.
     */
    private void setupAudio() {
        registerPhoneReceiver();
        try {
            // The application context is used for the power service. A non-reference-counted lock
            // means the repeated acquire in onResume needs no matching releases, and a single
            // release in onStop or onDestroy frees it.
            powerManager = ((PowerManager) AppUtils.getAppContext().getSystemService(Context.POWER_SERVICE));
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getName());
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        screenStateMonitor = new ScreenStateMonitor(AppUtils.getAppContext());
        // Only the screen turning off has an effect: it pauses audio through pauseAudio. Screen-on
        // and unlock leave playback as it is.
        screenStateMonitor.start(new ScreenStateMonitor.ScreenStateListener() {

            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                pauseAudio();
            }

            @Override
            public void onUserPresent() {
            }
        });

        // The focus listener is empty, so losing audio focus to another app neither pauses nor
        // resumes playback here.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };
        requestAudioFocus();

    }

    /**
     * 注册手机接收
     */
    private void registerPhoneReceiver() {
        // The null check keeps the receiver from being registered twice. unregisterPhoneReceiver
        // nulls the field again.
        if (phoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {


                @Override
                public void onCallStarted() {
                    // The playing state must be captured before pauseAudio, because pauseAudio
                    // clears it.
                    pendingFlag = playing;
                    pauseAudio();
                }

                @Override
                public void onCallEnded() {
                    // The flag is reset before resuming, so a second call-ended broadcast cannot
                    // restart audio that the user later paused.
                    if (pendingFlag) {
                        pendingFlag = false;
                        playAudio();
                    }
                }
            });
            registerReceiver(phoneReceiver, intentFilter);
        }
    }

    /**
     * 获取音频焦点
     */
    private void requestAudioFocus() {
        //获取音频焦点
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            // Asks for long-term focus on the music stream. The focus is given up in
            // abandonAudioFocus during onDestroy.
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String string = "request audio focus fail. " + result;
            }
        }
    }


    @Override
    public void onUserInfoReady() {

        // A question passed in the intent is used directly. Otherwise the presenter loads it with
        // the unit code, user and device ids and later delivers it to showData.
        if (listenQuestion == null) {
            presenter.loadQuestion(unitCode, userId, deviceId);
        } else {
            loadQuestionData();
        }

    }

    @Override
    public void showData(ListenSpecialQuestion listenQuestion) {

        // A successful load clears any empty or error state that the network layout was showing.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }

        // The field must be set before loadQuestionData, which reads listenQuestion rather than
        // the parameter.
        this.listenQuestion = listenQuestion;

        loadQuestionData();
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
    public void showRetryView() {
        // The presenter asks for a retry, and the network layout shows its empty-data state.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
    }

    /**
     * 显示错误信息
     *
     * @param msg
     */
    @Override
    public void showError(String msg) {
        showMessage(null, msg);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    @Override
    public void showLoading7() {
    }

    @Override
    public void hideLoading4() {
        // Hides the network layout's status overlay by setting it to the null state.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();

        //音频播放或暂停按钮
        } else if (id == R.id.imageAudio) {
            // The audio button toggles: when playing it pauses and keeps the player; otherwise
            // playAudio resumes the player or builds a new one.
            if (playing) {
                pauseAudio();
            } else {
                playAudio();
            }
        } else if (id == R.id.image_btn_topic_text) {
            toggleTopicText();

        } else if (id == R.id.imageQCard) {
            // Slides the question card window out or in. setQCardState already sets qCardVisible
            // to match the state it animates.
            if (qCardVisible) {
                setQCardState(0);
                qCardVisible = false;
            } else {
                setQCardState(1);
                qCardVisible = true;
            }

        //答题卡
        } else if (id == R.id.llQCardWindow) {
            // Tapping the card window pauses audio and closes the topic text overlay before the
            // question card fragment covers the screen.
            pauseAudio();
            if (topicTextShown) {
                toggleTopicText();
            }
            showQuestionFragment();
        }
    }


    /**
     * Adds the card fragment over rlContainer instead of replacing it, and puts it on the back
     * stack so a back press pops it. The fragment gets the current question data and mode.
     */
    private void showQuestionFragment() {

        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        QuestionCardFragment questionCardFragment = new QuestionCardFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ListenSpecialQuestion", listenQuestion);
        bundle.putInt("ModelType", modelType);
        questionCardFragment.setArguments(bundle);

        beginTransaction.add(R.id.rlContainer, questionCardFragment);
        beginTransaction.setTransition(4097);
        beginTransaction.addToBackStack(null);
        beginTransaction.commitAllowingStateLoss();
    }
    /**
     * State 0 slides the window along X from 0 to qwidth pixels; any other value slides it back
     * from qwidth to 0. The animation runs for 200 ms, and nothing happens if the window is not
     * bound.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void setQCardState(int state) {

        int qwidth = AppUtils.getDimensionPixelSize(R.dimen.x49);

        if (qCardWindow != null) {
            ObjectAnimator qcardOpenAnimation = null;
            if (state == 0) {
                qCardVisible = false;
                qcardOpenAnimation = ObjectAnimator.ofFloat(qCardWindow, "TranslationX", 0.0F, qwidth);
            } else {
                qCardVisible = true;
                qcardOpenAnimation = ObjectAnimator.ofFloat(qCardWindow, "TranslationX", qwidth, 0.0F);
            }

            qcardOpenAnimation.setDuration(200);
            qcardOpenAnimation.start();
        }
    }




    private void refreshPlaybackState() {

    }

    /**
     * 保存答题数据和当前进度
     */
    private void saveAnswerProgress() {
        String questionJson = JsonUtils.toJson(listenQuestion);
        SharedPrefsUtils.putStringPreference(ListenSpecialPaths.shareDirName,
                ListenSpecialPaths.answerTextDirName + userId + unitCode, questionJson);
        SharedPrefsUtils.putStringPreference(ListenSpecialPaths.shareDirName,
                ListenSpecialPaths.answerProgressDirName + userId + unitCode,
                currentTopicIndex + "###" + (topicList.size() + 2));
    }

    /**
     * Builds every path from one base. For example, audioBasePath is buildDownloadPath(userId,
     * itemID) + separator + unitCode + separator, and the intro audio is that base plus
     * sectionMp3File. The page count text shows the number of topics, because the intro and any
     * final page are not counted.
     */
    private void loadQuestionData() {

        topicList = listenQuestion.getTopicList();
        audioBasePath =  ListenSpecialPaths.buildDownloadPath(userId, listenQuestion.getItemID()) + File.separator + unitCode + File.separator;
        sectionAudioPath = presenter.decodeText(audioBasePath + ListenSpecialPaths.sectionTextFile);
        introAudioPath = audioBasePath + ListenSpecialPaths.sectionMp3File;
        topicTextPath =  presenter.decodeText(audioBasePath +  ListenSpecialPaths.topicTextFile);
        listenQuestion.setSectionText(sectionAudioPath);
        topicAudioPath = audioBasePath +  ListenSpecialPaths.topicMp3File;
        listenQuestion.setTopicText(topicTextPath);
        pageCountText.setText(String.valueOf(topicList.size()));
        setupPager();

        // Only answering mode restores the indicator. A saved page of topicList.size() + 1 is past
        // the last topic and hides the top indicator; any other positive page shows it, and page 0
        // hides it.
        if (modelType == 1) {
            if (progressIndex > 0) {
                topicPager.setCurrentItem(progressIndex);

                if (progressIndex == topicList.size() + 1) {
                    animateViewAlpha(topIndicatorLayout, false);
                } else if (progressIndex >= 1) {
                    animateViewAlpha(topIndicatorLayout, true);
                }

            } else {
                animateViewAlpha(topIndicatorLayout, false);
            }
        }
    }

    /**
     * Registers the page listener before setting the adapter, so that the showPage(progressIndex)
     * call at the end can already report a change to a non-zero page through onPageSelected.
     */
    private void setupPager() {
        topicPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currentIndex) {
                // Page numbers equal topic numbers because page 0 is the intro. For example, page
                // 3 shows "3" next to the topic count.
                currentTopicIndex = currentIndex;
                topicRepeating = false;
                pagerIndicatorText.setText(String.valueOf(currentIndex));
                // These branches fade the top indicator and the audio controls by page. Page 0
                // hides the indicator, pages 1..size show both, and pages after the last topic
                // hide both. The alpha checks skip an animation when the view is already at the
                // target alpha.
                if (currentIndex == 0 && topIndicatorLayout.getAlpha() != 0) {
                    animateViewAlpha(topIndicatorLayout, false);
                } else if (currentIndex > 0 && currentIndex <= topicList.size()
                        && topIndicatorLayout.getAlpha() != 1) {

                    animateViewAlpha(topIndicatorLayout, true);
                    if (audioControlLayout.getAlpha() != 1) {
                        animateViewAlpha(audioControlLayout, true);
                    }
                } else if (currentIndex > topicList.size() && topIndicatorLayout.getAlpha() != 0
                        && audioControlLayout.getAlpha() != 0) {
                    animateViewAlpha(topIndicatorLayout, false);
                    animateViewAlpha(audioControlLayout, false);
                } else if (currentIndex > 0 && currentIndex <= topicList.size() &&
                        topIndicatorLayout.getAlpha() != 1 && audioControlLayout.getAlpha() != 1) {
                    animateViewAlpha(topIndicatorLayout, true);
                    animateViewAlpha(audioControlLayout, true);
                }
                // Every page change stops and releases the player. The next play therefore starts
                // that page's audio from the beginning through playTopicAudio. The repeat count is
                // reset only for the intro and topic pages.
                if (topicList.size() >= currentIndex) {
                    playRepeatCount = 0;
                    if (modelType == 1) {
                        stopAudio();
                    } else {
                        stopAudio();
                    }
                } else {
                    stopAudio();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        //是否能滑动
        topicPager.setScroll(true);
        // The adapter receives the whole question together with the current mode and work id.
        pagerAdapter = new TopicPagerAdapter(getSupportFragmentManager(), listenQuestion);
        pagerAdapter.setModelType(modelType);
        pagerAdapter.setWorkId(workId);
        topicPager.setAdapter(pagerAdapter);
        showPage(progressIndex);
    }


    /**
     * notifyDataSetChanged comes first so that adapter changes, such as a removed last page or a
     * new mode, are in place before the jump. Passing false jumps to the page without a smooth
     * scroll.
     */
    public void showPage(int page) {
        pagerAdapter.notifyDataSetChanged();
        topicPager.setCurrentItem(page, false);
    }

    /**
     * 确认退出
     */
    private void confirmExit(boolean viaBackButton) {

        if (backConfirmEnabled) {
            openWindowDialog(new Lifecycle2() {
                @Override
                public void onStop() {
                    finish();
                }

                @Override
                public void onStart() {

                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 显示退出确认对话框
     */
    private void openWindowDialog(Lifecycle2 listener) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        exitDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        String actionRight = "确定";
        String actionLeft = "取消";
        String title = "";
        String content;
        if (modelType == 1) {
            title = "退出答题提示";
            content = "确定要退出答题吗？";
        } else if (modelType == 2) {
            title = "退出试题回顾提示";
            content = "确定要退出试题回顾吗？";
        } else {
            content = "";
            actionRight = "";
            actionLeft = "";
        }
        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", actionLeft);
        bundle.putString("ActionRight", actionRight);
        bundle.putString("BtnHightLight", "Right");
        exitDialog.setArguments(bundle);
        beginTransaction.add(exitDialog, "backwindowdialog");
        beginTransaction.setTransition(4097);
        beginTransaction.commitAllowingStateLoss();
        // commitAllowingStateLoss only schedules the transaction, so the listener set here is
        // attached before the dialog fragment is created.
        exitDialog.setOnActionEventListener(listener);
    }


    /**
     * Back presses are handled in order: an open topic text overlay closes first, answering mode
     * asks for confirmation, and any other mode uses the default handling, which can also pop the
     * question card from the back stack.
     */
    @Override
    public void onBackPressed() {

        if (topicTextShown) {
            toggleTopicText();
        } else if (modelType == 1) {
            confirmExit(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Works only on topic pages 1..size, because page i reads topicList.get(i - 1). On the intro
     * page or a final page the tap is ignored.
     */
    public void toggleTopicText() {

        if (currentTopicIndex > 0 && currentTopicIndex <= topicList.size()) {
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            if (!topicTextShown) {
                topicTextShown = true;
                String topicText = topicList.get(currentTopicIndex - 1).getTopicText();
                // Empty topic text is replaced by a single space so the fragment always receives a
                // non-empty string. Non-empty text is URL-decoded first.
                if (TextUtils.isEmpty(topicText)) {
                    topicText = " ";
                } else {
                    topicText = TextFormatUtil.urlDecode(topicText);
                }
                Bundle bundle = new Bundle();
                bundle.putString("TopicText", topicText);
                topicTextFragment = new TopicTextFragment();
                topicTextFragment.setArguments(bundle);
                beginTransaction.replace(R.id.flContainer, topicTextFragment, topicTextFragment.getClass().getName());
                beginTransaction.commitAllowingStateLoss();
                topicTextButton.setImageResource(R.drawable.ic_audio_remove);
            } else {
                // The shown flag is cleared even if no fragment reference exists, and the icon is
                // restored only when a fragment was actually removed.
                topicTextShown = false;
                if (topicTextFragment != null) {
                    beginTransaction.remove(topicTextFragment);
                    beginTransaction.commitAllowingStateLoss();
                    topicTextFragment = null;
                    topicTextButton.setImageResource(R.drawable.ic_topic_text);
                }
            }
        }
    }

    /**
     * Shows the card window, then after 2000 ms slides it out, but only if it is still marked
     * visible. A user who already closed it with the card button is not affected.
     */
    private void scheduleHideIndicator() {
        qCardWindow.setVisibility(View.VISIBLE);
        qCardVisible = true;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (qCardVisible) {
                    qCardVisible = false;
                    setQCardState(0);
                }
            }
        }, 2000);
    }

    /**
     * 执行Alpha动画播放
     *
     * @param view
     * @param isShow
     */
    private void animateViewAlpha(final View view, final boolean isShow) {
        if (isShow) {
            alphaAnimator = ValueAnimator.ofFloat(0, 1);
        } else {
            alphaAnimator = ValueAnimator.ofFloat(1, 0);
        }
        //时间和插值器
        alphaAnimator.setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
        //更新监听器
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                //值改变时回调方法
                float alphavalue = (float) animator.getAnimatedValue();
                view.setAlpha(alphavalue);
                if (isShow) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removes the listeners once the animation ends, so the finished animator holds no
                // update callback on the view.
                animation.removeAllListeners();
            }
        });
        //动画的开始
        alphaAnimator.start();
    }

    /**
     * Releases the player instead of pausing it, so the next playAudio rebuilds it through
     * playTopicAudio. The playing flag and the icon change only when a player existed.
     */
    private void stopAudio() {
        if (progressTicker != null) {
            progressTicker.reset();
        }
        if (mediaPlayer != null) {
            playing = false;
            audioButton.setImageResource(R.drawable.ic_stop_state);
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    /**
     * destroyed is set before anything is released, so a player callback that arrives during
     * teardown cannot start new audio. Two EventBusRefresh events, of types 1 and 2, are posted
     * for subscribers outside this activity.
     */
    @Override
    public void onDestroy() {
        destroyed = true;

        abandonAudioFocus();
        if (screenStateMonitor != null) {
            screenStateMonitor.stop();
        }
        unregisterPhoneReceiver();
        EventBus.getDefault().post(new EventBusRefresh(1));
        EventBus.getDefault().post(new EventBusRefresh(2));

        if (progressTicker != null) {
            progressTicker.reset();
            progressTicker = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * 注销手机接受
     */
    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }


    /**
     * 释放音频焦点
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }

    }


    /**
     * 音频播放结束后的处理，多小题的题目会再次播放
     *
     * @param index
     */
    private void playTopicAt(int index) {

        if (progressTicker != null) {
            progressTicker.reset();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        audioButton.setImageResource(R.drawable.ic_stop_state);
        // Topics with only one question, and the intro page (index 0), never replay. They simply
        // end with the player released and playing cleared.
        if (index > 0 && topicList.get(index - 1).getQuestionList().size() > 1) {
            if (!topicRepeating) {
                topicRepeating = true;
                playTopicAudio(index);
            } else {
                playRepeatCount++;
                if (playRepeatCount > 1) {
                    playRepeatCount = 0;
                    topicRepeating = false;
                } else {
                    playTopicAudio(index);
                }
            }

        }
        if (mediaPlayer == null) {
            playing = false;
        }
        // After the intro audio on page 0 finishes, the pager moves on to the first topic with a
        // smooth scroll.
        if (topicPager.getCurrentItem() == 0) {
            topicPager.setCurrentItem(1, true);
        }
    }

    /**
     * Chooses the file for page index. Index 0 is the intro, a single-question topic uses
     * audioBasePath plus its own audio name, and a multi-question topic uses the shared clip
     * before repeating and its own audio while repeating. An index past the last topic leaves the
     * path null.
     */
    private void playTopicAudio(int index) {
        if (destroyed) {
            return;
        }
        audioButton.setImageResource(R.drawable.ic_stop_state);
        String filePath = null;
        if (index == 0) {
            filePath = introAudioPath;
        } else if (index <= topicList.size()) {
            ListenSpecialQuestion.TopicListBean topicAdapt = topicList.get(index - 1);
            if (topicAdapt.getQuestionList().size() > 1) {
                if (!topicRepeating) {
                    playRepeatCount = 0;
                    filePath = topicAudioPath;
                } else {
                    if (playRepeatCount > 1) {
                        // An empty path makes the method show its missing-audio message instead of
                        // playing.
                        filePath = "";
                    } else {
                        filePath = topicAdapt.getTopicAudio();
                        filePath = audioBasePath + filePath;
                    }
                }
            } else {
                filePath = topicAdapt.getTopicAudio();
                filePath = audioBasePath + filePath;
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            showMessage(null, "音频不存在");

        } else {
            final File file = new File(filePath);
            if (file.exists()) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                try {
                    mediaPlayer = new PLMediaPlayer(activity);
                    mediaPlayer.setDataSource(file.getPath());
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {

                        @Override
                        public void onPrepared(int preparedId) {
                            // Preparation is asynchronous, so the player starts only if it still
                            // exists and the user has not paused since. Only then do the progress
                            // ticker and the playing icon start.
                            if (mediaPlayer != null && playing) {
                                mediaPlayer.start();
                                progressTicker = new ProgressTicker();
                                progressTicker.start();
                                audioButton.setImageResource(R.drawable.ic_play_state);
                            }
                        }

                    });

                    mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {

                        @Override
                        public void onCompletion() {
                            // The completion handler keeps the index it was created with and calls
                            // playTopicAt with it, which decides whether to replay.
                            playTopicAt(index);

                        }

                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showMessage(null, "音频不存在");
            }
        }
    }

    /**
     * Handles actions sent over EventBus on the main thread. Type 0 switches to review and reopens
     * the question card. Type -3 jumps to the page given in extra1. Any other type that carries a
     * fragment goes to replaceWithFragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRmoveQuestionCard(EventBusAction1 eventBusAction) {

        int type = eventBusAction.getType();
        switch (type) {
            case 0:
                modelType = 2;
                showQuestionFragment();
                break;
            case -3:
                //刷新答题界面
                showPage(eventBusAction.getExtra1());
                break;
            default:
                //听力题目解析界面
                if (eventBusAction.getFragment() != null) {
                    replaceWithFragment(eventBusAction.getFragment(), type);
                }
                break;
        }
    }


    /**
     * 移除成绩页面并切换到解析模式
     *
     * @param dataType
     */
    private void replaceWithFragment(Fragment fragment, int dataType) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();

        beginTransaction.remove(fragment);
        beginTransaction.commitAllowingStateLoss();
        modelType = 2;
        pagerAdapter.removeLastFragment();
        pagerAdapter.setModelType(modelType);
        if (dataType == -2) {
            //显示第一条目数据
            animateViewAlpha(topIndicatorLayout, false);
            showPage(0);
            scheduleHideIndicator();
        } else {
            animateViewAlpha(topIndicatorLayout, true);
            showPage(dataType);
            scheduleHideIndicator();
        }

    }

    /**
     * Takes the wake lock again with the same 30-minute timeout. Because the lock is not reference
     * counted, the single release in onStop still frees it.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (wakeLock != null) {
                wakeLock.acquire(wakeLockTimeout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshPlaybackState();


    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearQuestionState() {

    }

    /**
     * Pausing keeps the player, so playAudio can resume with start. Resetting the ticker stops its
     * 200 ms updates and puts the progress bar back to 0.
     */
    private void pauseAudio() {
        if (playing) {
            playing = false;
            audioButton.setImageResource(R.drawable.ic_stop_state);
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                if (progressTicker != null) {
                    progressTicker.reset();
                    progressTicker = null;
                }
            }
        }
    }

    /**
     * The playing flag is set before playTopicAudio, because onPrepared starts a new player only
     * while it is true.
     */
    private void playAudio() {
        if (!playing) {
            playing = true;
            if (mediaPlayer == null) {
                playTopicAudio(currentTopicIndex);
            } else {
                audioButton.setImageResource(R.drawable.ic_play_state);
                mediaPlayer.start();
                progressTicker = new ProgressTicker();
                progressTicker.start();
            }
        }
    }


    /**
     * Polls the player on the activity's handler every 200 ms, copying its duration and position
     * into the progress bar. reset cancels the pending run and zeroes the bar.
     */
    public class ProgressTicker implements Runnable {

        public void reset() {
            handler.removeCallbacks(this);
            audioProgressBar.setProgress(0);
        }

        public void start() {
            handler.post(this);
        }

        @Override
        public void run() {
            // The next run is posted before the work, so polling continues until reset removes the
            // callback.
            handler.postDelayed(this, 200);

            if (mediaPlayer != null) {
                final long duration = mediaPlayer.getDuration();// Track duration
                final long position = mediaPlayer.getCurrentPosition();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioProgressBar.setMax((int) duration);
                        audioProgressBar.setProgress((int) position);
                    }
                });
                // A position at or past the duration, or a negative position, counts as the end of
                // the clip and sends the current page to playTopicAt.
                if (duration <= position || position < 0) {
                    playTopicAt(currentTopicIndex);
                }
            }
        }
    }

}
