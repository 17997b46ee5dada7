/*
 * Shows one listening exercise screen. Once user info is ready, it asks SimilarQuestionPresenter
 * for questions, lists the first topic's questions and prepares that topic's audio without
 * starting it. The presenter answers through the SimilarQuestionView callbacks, which switch
 * NetWorkLayout between its normal, empty and error states. Playback state is shared by
 * startPlayback, pausePlayback, stopPlayback and ProgressUpdater through audioPlayer, isPaused,
 * currentMs and durationMs, while the updater ticks on handler every 100 ms. When every question
 * has a user answer the score is submitted, and after a successful submit, leaving the screen
 * posts a sticky refresh event.
 */
package com.gardavio.eng100.ixritix.pro.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.CommonQuestionInfo;
import com.gardavio.eng100.ixritix.bean.CommonQuestionType;
import com.gardavio.eng100.ixritix.bean.PlayAudioEvent;
import com.gardavio.eng100.ixritix.bean.RefreshCommonEventBus;


import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import app.config.ApiUrls;
import app.util.DateUtil;
import app.util.JsonUtils;
import app.util.TextFormatUtil;
import app.ixritix.player.TopicTextFragment;
import app.question.adapter.QuestionListAdapter;
import app.question.presenter.SimilarQuestionPresenter;
import app.question.view.SimilarQuestionView;

import java.util.List;
import org.greenrobot.eventbus.EventBus;
import com.alibaba.android.arouter.launcher.ARouter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import com.devbrackets.android.exomedia.AudioPlayer;


@Route(path = "/listen/commonquestion")
public class CommonQuestionActivity extends BaseActivity implements SimilarQuestionView {

    /**
     * Filled from the intent extras by ARouter.getInstance().inject in initContent, and null when
     * the extra is absent.
     */
    @Autowired
    public String itemName;
    /**
     * A workID of "0" is cleared to "" in initContent. An empty workID selects mode 1 in requests
     * and submits, and any other value selects mode 2.
     */
    @Autowired
    public String workID;
    @Autowired
    public String questionCode;
    @Autowired
    public String answerCode;

    private TextView toolbarTitle;
    private ConstraintLayout toolbarBackLayout;
    private RecyclerView questionListView;
    private LinearLayout extraLayout;
    private NoScrollViewPager viewPager;
    private TextView pagerIndicator;
    private TextView pagerCount;
    private ImageView audioPlayButton;
    private ProgressBar audioProgressBar;
    private TextView currentProgressText;
    private TextView durationText;
    private TextView typeQuestionText;

    private ImageView topicTextButton;
    private TextView actionLeftText;
    private TextView actionRightText;
    private LinearLayout topicTextLayout;

    /**
     * Spin shown on the play button while the position stalls, then cancelled and cleared once the
     * position moves again.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Last response from the presenter; the whole object is serialised to JSON as the submitted
     * answer.
     */
    private CommonQuestionInfo questionInfo;

    /**
     * Created lazily by startPlayback, then released and nulled by stopPlayback and onDestroy, so
     * a stopped track is rebuilt from its URL on the next play.
     */
    private AudioPlayer audioPlayer;
    /**
     * First topic of the last non-empty response; its audio and text drive playback and the topic
     * panel.
     */
    private CommonQuestionInfo.TopicInfoBean topicInfo;
    /**
     * True while nothing is playing; the play button's click uses it to choose between starting
     * and pausing.
     */
    private boolean isPaused = true;
    /**
     * Read only when startPlayback creates a new player: true starts it at once, and false leaves
     * it prepared but silent.
     */
    private boolean playWhenReady = false;
    /**
     * Duration in ms from the player, refreshed on prepare and on every tick and reused by the
     * pause and stop events.
     */
    private long durationMs;
    /**
     * Last position in ms seen by ProgressUpdater; an unchanged value on the next tick is treated
     * as a stall.
     */
    private long currentMs;
    /**
     * Current tick loop, replaced on every start and removed on pause, stop and destroy.
     */
    private ProgressUpdater progressUpdater;

    private TopicTextFragment topicTextFragment;
    /**
     * Tracks whether topicTextFragment is attached; while it is true, a back press closes the
     * fragment instead of the screen.
     */
    private boolean topicTextShown;

    /**
     * Set by a successful submit, so that back and the right action post RefreshCommonEventBus(1)
     * before leaving.
     */
    private boolean answerSubmitted = false;
    private NetWorkLayout netWorkLayout;
    private SimilarQuestionPresenter presenter;

    @Override
    public void initPresenters() {
        presenter = new SimilarQuestionPresenter(activity);
        presenter.setToken(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_question;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        questionListView = findViewById(R.id.questionListView);
        pagerIndicator = findViewById(R.id.tv_pager_indicator);
        pagerCount = findViewById(R.id.tv_pager_count);
        topicTextButton = findViewById(R.id.image_btn_topic_text);
        topicTextLayout = findViewById(R.id.llActionTopicText);
        actionLeftText = findViewById(R.id.tvActionLeft);
        actionRightText = findViewById(R.id.tvActionRight);
        audioPlayButton = findViewById(R.id.imageAudioPlay);
        audioProgressBar = findViewById(R.id.audioProgressBar);
        currentProgressText = findViewById(R.id.tvCurrentProgress);
        durationText = findViewById(R.id.tvDuration);
        typeQuestionText = findViewById(R.id.tvTypeQuestion);
        netWorkLayout =findViewById(R.id.netWorkLayout);

        // All five click targets route to onClick, which dispatches on the view id.
        toolbarBackLayout.setOnClickListener(this);
        topicTextLayout.setOnClickListener(this);
        actionLeftText.setOnClickListener(this);
        actionRightText.setOnClickListener(this);
        audioPlayButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        // Injection must run before the fields below are read, because it is what fills itemName,
        // workID, questionCode and answerCode.
        ARouter.getInstance().inject(this);
        toolbarTitle.setText(itemName);
        typeQuestionText.setText(itemName);
        // Example: a workID of "0" becomes "", so later calls use mode 1 as if no work id had been
        // given.
        if (!TextUtils.isEmpty(workID)) {
            if ("0".equals(workID)){
                workID = "";
            }
        }
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View networkView, NetWorkLayout.NetState state) {
                // NET_NULL opens the wireless settings screen, NET_ERROR retries the question
                // request, and other states do nothing.
                if (state == NetWorkLayout.NetState.NET_NULL){
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }else if (state ==  NetWorkLayout.NetState.NET_ERROR){
                    onUserInfoReady();
                }

            }
        });
    }

    @Override
    public void onUserInfoReady() {
        // Passes mode 2 when a workID remains and mode 1 when it is empty or null. This is also
        // reached from the network retry and from the left action button.
        if (!TextUtils.isEmpty(workID)) {
            presenter.requestSimilarQuestion(userId,answerCode, questionCode, workID, 2, deviceId);
        } else {
            presenter.requestSimilarQuestion(userId,answerCode, questionCode, workID, 1, deviceId);
        }
    }

    @Override
    public void showSimilarQuestion(final CommonQuestionInfo info) {
        // Only the first topic is shown; any further topics in the response are not used.
        questionInfo = info;
        List<CommonQuestionInfo.TopicInfoBean> topicInfoList = questionInfo.getTopicInfo();
        // A null or empty topic list shows the empty state and leaves topicInfo and the player as
        // they were.
        if (topicInfoList == null || topicInfoList.size() == 0){
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }else {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            topicInfo = topicInfoList.get(0);
            final List<CommonQuestionInfo.TopicInfoBean.QuestionListBean> questions = topicInfo.getQuestionList();
            questionListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            questionListView.setItemAnimator(new DefaultItemAnimator());
            QuestionListAdapter adapter = new QuestionListAdapter(activity, questions);
            adapter.setOnChangeClickAnswerListener(new QuestionListAdapter.OnChangeClickAnswerListener() {
                @Override
                public void onChangeClick(int position) {
                    // Recounts over the whole list on every change. An empty user answer marks the
                    // set incomplete; otherwise a match with the right answer adds one.
                    int right = 0;
                    boolean allDone = true;
                    for (CommonQuestionInfo.TopicInfoBean.QuestionListBean q : questions) {
                        String userAnswer = q.getUserAnswer();
                        String rightAnswer = q.getRightAnswer();
                        if (TextUtils.isEmpty(userAnswer)) {
                            allDone = false;
                        }else if (rightAnswer.equals(userAnswer)){
                            right ++;
                        }
                    }
                    // Submits only when every question has a user answer. Example: 3 of 4 right
                    // gives score "4.5" and rate "75.0", because 300 is divided by 4.0f.
                    if (allDone) {
                        //需要上传
                        String score = String.valueOf(right * 1.5f);
                        String rate = String.valueOf(right * 100 / (questions.size() * 1.0f));
                        String answerJson = JsonUtils.toJson(info);
                        // Same mode rule as the request: 2 with a workID, 1 without.
                        if (!TextUtils.isEmpty(workID)){
                            presenter.requestSubmitSimilarAnswer(userId,answerCode, questionCode, workID, 2, score, rate, answerJson, deviceId);
                        }else {
                            presenter.requestSubmitSimilarAnswer(userId,answerCode, questionCode, workID, 1, score, rate, answerJson, deviceId);
                        }
                    }
                }
            });
            questionListView.setAdapter(adapter);

            // Releases any player from an earlier load, then builds one for the new topic's audio
            // without starting it, since playWhenReady is false.
            stopPlayback();
            playWhenReady =false;
            startPlayback();
        }
    }

    @Override
    public void showSubmitSuccess(String msg) {
        // Only sets the flag; the refresh event is posted later, on back or on the right action.
        answerSubmitted = true;
    }

    @Override
    public void onBackPressed() {
        // Posted on every back press while answerSubmitted is true, including a press that only
        // closes the topic text.
        if (answerSubmitted) {
            EventBus.getDefault().postSticky(new RefreshCommonEventBus(1));
        }
        if (topicTextShown && topicTextFragment != null) {
            toggleTopicText();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llActionTopicText) {
            // Ignored until a topic has loaded, because the panel text comes from topicInfo.
            if (topicInfo != null) {
                toggleTopicText();
            }
        } else if (id == R.id.tvActionLeft) {
            // Stops audio and reloads the questions, which rebuilds the list and creates a fresh
            // player that has not started.
            stopPlayback();
            onUserInfoReady();
        } else if (id == R.id.tvActionRight) {
            if (answerSubmitted) {
                EventBus.getDefault().postSticky(new RefreshCommonEventBus(1));
            }
            finish();
        } else if (id == R.id.imageAudioPlay) {
            // While paused or stopped, a missing player is created and started at once, and an
            // existing paused player resumes.
            if (isPaused) {
                if (topicInfo == null) {
                    return;
                }
                if (audioPlayer == null) {
                    playWhenReady = true;
                } else {
                    playWhenReady = false;
                }
                startPlayback();
                audioPlayButton.setImageResource(R.drawable.vector_play_start);
            } else {
                pausePlayback();
                audioPlayButton.setImageResource(R.drawable.vector_play_pause);
            }
        }
    }

    @Override
    public void showHomeworkError(String msg) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void showSimilarError(String msg) {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void showSubmitError(String msg) {
        // Shows the message, then switches to the error state, whose retry reloads the questions
        // rather than resubmitting.
        showMessage(null,msg);
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showTable(List<CommonQuestionType.TableBean> tableList) {

    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }


    public void toggleTopicText() {
        // Each call opens or closes the topic text panel in flContainer. commitAllowingStateLoss
        // lets the change go through even after state is saved, though it may then be lost on
        // restore.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!topicTextShown) {
            topicTextShown = true;
            String topicText = "";
            if (topicInfo != null)
                topicText = TextFormatUtil.urlDecode(topicInfo.getTopicText());
            Bundle args = new Bundle();
            args.putString("TopicText", topicText);
            topicTextFragment = new TopicTextFragment();
            topicTextFragment.setArguments(args);
            transaction.replace(R.id.flContainer, topicTextFragment, topicTextFragment.getClass().getName());
            transaction.commitAllowingStateLoss();
            topicTextButton.setImageResource(R.drawable.ic_audio_remove);
        } else {
            topicTextShown = false;
            // If the flag was set but no fragment exists, only the flag is cleared and the button
            // icon is left unchanged.
            if (topicTextFragment != null) {
                transaction.remove(topicTextFragment);
                transaction.commitAllowingStateLoss();
                topicTextFragment = null;
                topicTextButton.setImageResource(R.drawable.ic_topic_text);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the tick loop and frees the player so that neither outlives the activity.
        if (progressUpdater != null)
            handler.removeCallbacks(progressUpdater);
        if (audioPlayer != null) {
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * 开始播放
     */
    private void startPlayback() {

        // Requires topicInfo to be set: the load path sets it first, and the click path checks it.
        // The audio path is resolved against the API base URL.
        String audio = topicInfo.getTopicAudio();
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(activity);
            audioPlayer.setDataSource(Uri.parse(ApiUrls.withBaseUrl(audio)));
            // When prepared, records duration and position and shows the duration as rounded
            // seconds with an "s" suffix.
            audioPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    if (audioPlayer != null){
                        durationMs = audioPlayer.getDuration();
                        currentMs = audioPlayer.getCurrentPosition();
                    }
                    currentProgressText.setText("0");
                    durationText.setText(DateUtil.formatSecondsRounded(durationMs).concat("s"));
                }
            });

            // On natural end the player is released, so the next play creates a new one that
            // starts from the beginning.
            audioPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    stopPlayback();
                }
            });

            // Only a user-requested first play starts here; the load path leaves the player
            // prepared but idle.
            if (playWhenReady) {
                audioPlayButton.setImageResource(R.drawable.vector_play_start);
                isPaused = false;
                progressUpdater = new ProgressUpdater();
                handler.post(progressUpdater);
                if (audioPlayer != null) {
                    audioPlayer.start();
                }
            }
        } else {
            // Resuming an existing player posts a fresh ProgressUpdater each time, since pause
            // removed the previous one.
            audioPlayButton.setImageResource(R.drawable.vector_play_start);
            isPaused = false;
            progressUpdater = new ProgressUpdater();
            handler.post(progressUpdater);
            if (audioPlayer != null) {
                audioPlayer.start();
            }
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Unlike stopPlayback, this keeps the player, so playback resumes from its current
        // position.
        isPaused = true;
        if (progressUpdater != null)
            handler.removeCallbacks(progressUpdater);
        audioPlayButton.setImageResource(R.drawable.vector_play_pause);
        if (audioPlayer != null) {
            // Posts a PlayAudioEvent built with -1 that carries the last seen position and the
            // duration.
            PlayAudioEvent playAudioEvent = new PlayAudioEvent(-1);
            playAudioEvent.setCurrent(currentMs);
            playAudioEvent.setDuration(durationMs);
            EventBus.getDefault().post(playAudioEvent);
            audioPlayer.pause();
        }
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        isPaused = true;
        if (progressUpdater != null)
            handler.removeCallbacks(progressUpdater);
        currentProgressText.setText("0");
        audioProgressBar.setProgress(0);
        audioPlayButton.setImageResource(R.drawable.vector_play_pause);
        if (audioPlayer != null) {
            // Posts a PlayAudioEvent built with 0 and position 0, then releases the player;
            // durationMs keeps its last value.
            PlayAudioEvent playAudioEvent = new PlayAudioEvent(0);
            playAudioEvent.setCurrent(0);
            playAudioEvent.setDuration(durationMs);
            EventBus.getDefault().post(playAudioEvent);
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    private void startRotateAnimation() {
        // Makes one full turn about the button centre every 800 ms, linear and repeating until
        // ProgressUpdater cancels it.
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        audioPlayButton.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    /**
     * Polls the player on handler and mirrors position, duration and stall state onto the progress
     * bar, the two time texts and the play button.
     */
    public class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            // Reschedules itself before checking any state, so the removeCallbacks in the else
            // branch is what actually ends the loop.
            handler.postDelayed(this, 100);
            // Ticks stop themselves once the player is gone or isPlaying() returns false.
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                durationMs = audioPlayer.getDuration();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A position equal to the previous tick's is treated as a stall and shows
                        // the reload icon with the spin; any movement cancels the spin and
                        // restores the play icon.
                        if (audioPlayer != null && currentMs == audioPlayer.getCurrentPosition()){
                            audioPlayButton.setImageResource(R.drawable.vector_audio_reload);
                            startRotateAnimation();
                        }else {
                            if (rotateAnimation != null){
                                rotateAnimation.cancel();
                                rotateAnimation = null;
                            }
                            audioPlayButton.setImageResource(R.drawable.vector_play_start);
                        }
                        currentMs = audioPlayer.getCurrentPosition();
                        currentProgressText.setText(DateUtil.formatSecondsRounded(currentMs));
                        durationText.setText(DateUtil.formatSecondsRounded(durationMs).concat("s"));
                        // Max and progress are both milliseconds cast to int.
                        audioProgressBar.setMax((int) durationMs);
                        audioProgressBar.setProgress((int) currentMs);
                    }
                });
                // A negative position ends the loop and resets the display through stopPlayback,
                // which also releases the player.
                if (currentMs < 0) {
                    handler.removeCallbacks(this);
                    currentMs = 0;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentProgressText.setText("0");
                            audioProgressBar.setProgress(0);
                            stopPlayback(); //播放结束
                        }
                    });
                }
            } else {
                handler.removeCallbacks(this);
            }
        }
    }
}
