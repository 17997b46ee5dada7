/*
 * Loads a set of sample-question tables, shows them in a ViewPager2, and plays one audio file for
 * the question with a progress bar and elapsed-time text. initContent reads the intent extras and
 * registers phone-call and screen listeners. onUserInfoReady either asks QuestionPresenter for the
 * question (answered in showQuestion) or converts a passed-in QuestionInfo directly. Either path
 * ends in AudioPresenter.loadAudios, whose result reaches onSampleListLoaded; that pads the table
 * list and calls setupPager. Playback state is shared through mediaPlayer, progressTask and
 * isPaused. A SUBMIT_TEST_ANSWER_RESULT event strips the padding and submits, and showResult or
 * showSummary then open the result screen.
 */
package com.gardavio.eng100.ixritix.pro.question;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.VoicePlayingView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.EventBusAction;
import com.gardavio.eng100.ixritix.bean.EventBusBean;
import com.gardavio.eng100.ixritix.bean.QuestionAudio;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;


import app.util.WakeLockUtil;
import app.util.AudioFocusUtils;
import app.util.ActivityStateUtils;
import app.util.TextFormatUtil;
import app.util.DateUtil;
import app.util.JsonUtils;
import app.util.AppUtils;
import app.question.adapter2.SampleQuestionStateAdapter;
import app.homework.answer.AnswerRecordPresenter;
import app.homework.answer.AudioPresenter;
import app.homework.answer.QuestionPresenter;
import app.listen.api.ListenApi;
import app.listen.request.QuestionViewModel;
import app.ixritix.view.QuestionView;
import app.ixritix.view.ResultView;
import app.ixritix.view.SampleListView;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import network.monitor.ScreenStateMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

public class QuestionRealModelActivity extends BaseActivity implements QuestionView, SampleListView, ResultView {


    private QuestionPresenter questionPresenter;
    private QuestionInfo questionInfo=null;
    private String titleText;
    private String titleAudio;
    private String bookCode;
    private String workId;
    private String questionCode;
    private String answerType ="";
    private String bookType;
    private AudioPresenter resultPresenter;
    private SampleQuestionStateAdapter pagerAdapter;
    /**
     * Holds the loaded tables plus two inserted duplicates. The same list instance is handed to
     * the pager adapter and the QuestionViewModel, and submitQuestion removes the duplicates again
     * from a copy.
     */
    private List<SampleQuestionInfo.TableBean> questionTables = new ArrayList<>();
    private AnswerRecordPresenter submitPresenter;
    private TextView toolbarTitleView;
    private boolean isDestroyed =false;
    private boolean hasCachedResult;
    private ConstraintLayout backButton;
    private boolean isPromptQuestion;
    private DoubleButtonDialog backDialog;
    private List<QuestionAudio> questionAudios = new ArrayList<>();
    private boolean isAudioIdle =true;
    private RelativeLayout contentContainer;
    private String userAnswer="";
    /**
     * Index of the page shown in topicPager; kept current by onPageSelected and chosen by
     * setupPager before the adapter is attached.
     */
    private int currentPage=0;
    private ViewPager2 topicPager;
    private ConstraintLayout audioControl;
    private TextView countdownText;
    /**
     * Null means there is no playback session. playAudio creates it, and stopAudioPlayback and
     * onDestroy release it and set it back to null.
     */
    private PLMediaPlayer mediaPlayer;
    /**
     * The one ProgressUpdater currently posted to handler, or null. Each stop path removes it by
     * this reference and then clears it.
     */
    private ProgressUpdater progressTask;
    private ConstraintLayout toolbar;
    /**
     * Marks playback as not wanted. It is set false only when setupPager lands on page 0, and true
     * by setupPager otherwise and by stopAudioPlayback. pauseAudio leaves it unchanged, so the
     * resume hooks restart audio that was only paused.
     */
    private boolean isPaused=true;
    private int modelType = 0;
    private PhoneReceiver phoneReceiver;
    private ProgressBar audioProgressBar;
    private VoicePlayingView voicePlayView;
    private String bookTitle;
    private ScreenStateMonitor netStateMonitor;
    private TextView promptText;
    private Handler handler5;
    private List<SampleInfo.TableBean> sampleTables = new ArrayList<>();

    /**
     * Builds the player on first use and starts it once async preparation ends; with an existing
     * player it resumes only when isPaused is false. Any exception is printed and swallowed.
     */
    private void playAudio(){

        try {

            AudioFocusUtils.requestAudioFocus(activity,null);
            String path = AppUtils.getAudioPath(bookCode, questionCode);
            File file = new File(path);
            // With no file at the derived path, the path is shown as a message and no player or
            // poller is created.
            if (!file.exists()){
                showMessage(null,path+"");
                return;
            }
            if (mediaPlayer==null) {
                isAudioIdle = false;
                progressTask = new ProgressUpdater();
                // The poller starts before the player is built. It keeps reposting itself, so it
                // begins updating once mediaPlayer is set.
                handler.post(progressTask);
                mediaPlayer = new PLMediaPlayer(activity);
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        stopAudioPlayback();
                    }
                });
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                    @Override
                    public void onPrepared(int i) {

                        // The player may already have been released and set to null by
                        // stopAudioPlayback or onDestroy before preparation finished.
                        if (mediaPlayer!=null){
                            mediaPlayer.start();
                            if (voicePlayView!=null){
                                voicePlayView.start();
                            }
                            if (promptText!=null){
                                promptText.setText("");
                            }
                        }
                    }
                });
            }else{
                if (!isPaused){
                    resumeAudio();
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers at most once, since phoneReceiver stays non-null until unregisterPhoneReceiver.
     * Both callbacks do nothing while the app is in the background, and a call's end resumes only
     * when playback is still wanted.
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
                @Override
                public void onCallStarted() {
                    if (!ActivityStateUtils.isAppInBackground(QuestionRealModelActivity.this)) {
                        pauseAudio();
                    }
                }

                @Override
                public void onCallEnded() {
                    if (!ActivityStateUtils.isAppInBackground(QuestionRealModelActivity.this)) {
                        if (!isPaused){
                            resumeAudio();
                        }

                    }
                }
            });

            registerReceiver(phoneReceiver, filter);
        }

    }

    /**
     * Re-acquires audio focus and the wake lock and starts a fresh poller before restarting the
     * player. With no player it falls back to playAudio, which builds one.
     */
    private void resumeAudio() {
        AudioFocusUtils.requestAudioFocus(activity,null);
        WakeLockUtil.acquireWakeLock(activity);
        if (mediaPlayer!=null){
            progressTask = new ProgressUpdater();
            handler.post(progressTask);
            mediaPlayer.start();
            voicePlayView.start();
            promptText.setText("");


        }else{
            playAudio();
        }
    }
    /**
     * Removes the poller before pausing so progress updates stop with the audio. The wake lock is
     * released even when there is no player.
     */
    private void pauseAudio(){

        if (mediaPlayer!=null){
            if (progressTask!=null){
                handler.removeCallbacks(progressTask);
                progressTask = null;
            }
            mediaPlayer.pause();
            voicePlayView.stop();
            promptText.setText("");

        }
        WakeLockUtil.releaseWakeLock();
    }
    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }

    }
    /**
     * Polls the player every 10 ms on handler, mirroring position and duration into
     * audioProgressBar and elapsed time into countdownText. The constructor resets the text to
     * 00:00, so each new poller restarts the display.
     */
    public class ProgressUpdater implements Runnable {
        public ProgressUpdater(){
            countdownText.setText("00:00");
        }
        @Override
        public void run() {

            // After onDestroy the task does not repost, which ends the loop. onDestroy has already
            // set mediaPlayer to null, so the pause inside runs only if a player still exists.
            if (isDestroyed){

                if (mediaPlayer!=null){
                    handler.removeCallbacks(this);
                    mediaPlayer.pause();
                    if (voicePlayView!=null){
                        voicePlayView.stop();
                    }
                    progressTask = null;
                }


            }else {

                // Reposting first keeps the loop running until a stop path removes this instance
                // from handler.
                handler.postDelayed(this, 10);
                if (mediaPlayer != null) {
                    final long position = mediaPlayer.getCurrentPosition();
                    long duration = mediaPlayer.getDuration();
                    // Both values go straight from the player into the bar, so the fill is their
                    // ratio. For example, a duration of 90000 with a position of 45000 gives a
                    // half-filled bar.
                    audioProgressBar.setMax((int) duration);
                    audioProgressBar.setProgress((int) position);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            countdownText.setText(DateUtil.formatElapsed(position));
                        }
                    });

                    // A negative position is treated as the end of playback: the poller is removed
                    // and the full stop runs on the UI thread.
                    if (position < 0) {
                        if (progressTask != null) {
                            handler.removeCallbacks(progressTask);
                            progressTask = null;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopAudioPlayback();
                            }
                        });
                    }


                }
            }
        }
    }
    


    /**
     * Attaches the three presenters with this activity as their view. The question and audio
     * presenters get the class name as a token, and the submit presenter gets none.
     */
    @Override
    public void initPresenters() {
        questionPresenter = new QuestionPresenter(activity);
        questionPresenter.setToken(getClass().getName());
        attachPresenter(questionPresenter,this);

        resultPresenter = new AudioPresenter(activity);
        resultPresenter.setToken(getClass().getName());
        attachPresenter(resultPresenter,this);

        submitPresenter = new AnswerRecordPresenter(activity);
        attachPresenter(submitPresenter,this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_real_model;
    }

    @Override
    public void setFinished(boolean isFinished) {

    }

    /**
     * Without a QuestionInfo from the intent, the question is requested and comes back through
     * showQuestion. Otherwise it is converted to tables here and the audios are loaded at once;
     * both paths reach onSampleListLoaded.
     */
    @Override
    public void onUserInfoReady() {

        if (questionInfo==null) {
            questionPresenter.requestQuestion(questionCode, titleAudio, titleText, userId, bookCode, bookType, bookTitle, deviceId);
        }else{
            List<SampleQuestionInfo.TableBean> sampleInfo = questionPresenter.toSampleTables(questionInfo);
            resultPresenter.loadAudios(true, bookCode, bookType, questionCode, titleAudio, titleText, sampleInfo);
        }
    }

    @Override
    public void initConfig() {

    }

    /**
     * Looks up the views the other methods use without null checks. The back button is routed
     * through onClick to the exit dialog.
     */
    @Override
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.cons_toolbar_Back);
        toolbarTitleView=findViewById(R.id.toolbarTitle);
        contentContainer = findViewById(R.id.rlContainer);
        topicPager = findViewById(R.id.topic_pager);
        audioControl = findViewById(R.id.cons_audio_control);
        countdownText = findViewById(R.id.tvCountdown);
        audioProgressBar = findViewById(R.id.audioProgressBar);
        voicePlayView = findViewById(R.id.voicePlayView);
        promptText = findViewById(R.id.tvPromptContent);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        promptText.setText("");

    }

    /**
     * Reads the launch extras; a missing ModelType keeps the default 0. The view model obtained
     * with ViewModelProviders.of(this) is the same instance that setupPager and submitQuestion
     * fetch later.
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
            questionCode = intent.getStringExtra("QCode");
            answerType = intent.getStringExtra("AnswerType");
            bookType = intent.getStringExtra("BookType");
            modelType = intent.getIntExtra("ModelType",modelType);
            isPromptQuestion = intent.getBooleanExtra("IsPromptQuestion",false);
        }
        QuestionViewModel questionViewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        questionViewModel.setPosition(modelType);
        questionViewModel.setStem(titleText);
        toolbarTitleView.setText(titleText);
        backButton.setVisibility(View.VISIBLE);
        statusBarConfig.titleBar(toolbar).init();

        handler5 = AppUtils.getMainHandler();
        registerPhoneReceiver();
        netStateMonitor = new ScreenStateMonitor(AppUtils.getAppContext());
        // A screen-off event pauses audio that is wanted. Screen-on and user-present events resume
        // it only while the app is in the foreground; because pauseAudio keeps isPaused false,
        // these resumes pick playback up again.
        netStateMonitor.start(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                if (!ActivityStateUtils.isAppInBackground(QuestionRealModelActivity.this)) {
                    if (!isPaused){
                        resumeAudio();
                    }


                }
            }

            @Override
            public void onScreenOff() {
                if (!isPaused){
                    pauseAudio();
                }

            }

            @Override
            public void onUserPresent() {
                if (!ActivityStateUtils.isAppInBackground(QuestionRealModelActivity.this)) {
                    if (!isPaused){
                        resumeAudio();
                    }

                }
            }

        });
        // Focus is requested with a listener that ignores every change, so losing focus does not
        // pause playback here.
        AudioFocusUtils.requestAudioFocus(activity, new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        });




    }

    /**
     * Publishes the tables and the prompt flag to the view model, builds the adapter, picks the
     * start page and starts audio only when that page is 0.
     */
    private void setupPager() {

        QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
        viewModel.setTables(questionTables);
        viewModel.setHasAudio(isPromptQuestion);

        pagerAdapter = new SampleQuestionStateAdapter(this, questionTables,bookType,modelType);

        // For a prompt question, swiping is disabled and the audio bar is hidden, so pages change
        // only through SKIP_QUESTION_PAGE events.
        topicPager.setUserInputEnabled(!isPromptQuestion);
        topicPager.setOffscreenPageLimit(3);
        topicPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Reaching the last page posts REFRESH_QUESTION_TABLE.
                if (currentPage == pagerAdapter.getItemCount() - 1) {
                    EventBus.getDefault().post(EventBusAction.REFRESH_QUESTION_TABLE);
                }

            }
        });
        // With a cached result the pager opens on the last page. For example, six loaded tables
        // become eight after padding, so it opens at page 7 with audio not started.
        if (hasCachedResult) {
            currentPage = pagerAdapter.getItemCount() - 1;

        }
        if (isPromptQuestion){
            audioControl.setVisibility(View.GONE);
        }else{
            audioControl.setVisibility(View.VISIBLE);
        }
        topicPager.setAdapter(pagerAdapter);
        topicPager.setCurrentItem(currentPage, false);
        if (currentPage==0){
            isPaused=false;
            playAudio();
        }else{
            isPaused=true;
            promptText.setText("");
            countdownText.setText("");
        }
    }


    /**
     * Pads the tables by inserting a copy of the first one at the front and a copy of the sixth
     * one at index 6. For example, [A,B,C,D,E,F,G] becomes [A,A,B,C,D,E,F,G] and then
     * [A,A,B,C,D,E,F,F,G]. tables.get(5) needs at least six entries.
     */
    @Override
    public void onSampleListLoaded(List<QuestionAudio> audios, List<SampleQuestionInfo.TableBean> tables) {

        // 复制第1项插到第0位、复制第6项插到第6位，提交时再去掉
        if (questionTables.size()==0){
            // On the first load an empty or null result leaves the pager unbuilt.
            if (tables!=null && tables.size()>0) {
                questionTables.clear();
                questionTables.addAll(tables);
                questionTables.add(0, tables.get(0));
                questionTables.add(6, tables.get(5));
                setupPager();
            }
        }else{
            // Later loads replace the list contents and rebuild the pager on the same list
            // instance.
            questionTables.clear();
            questionTables.addAll(tables);
            questionTables.add(0,tables.get(0));
            questionTables.add(6,tables.get(5));
            setupPager();
        }
    }

    /**
     * When checkPurchase returns false, the fetched question is used as is. Otherwise
     * hasCachedResult is set and questionInfo is replaced by the one parsed from queryStatus, so
     * setupPager later opens on the last page.
     */
    @Override
    public void showQuestion(QuestionInfo questionInfo) {
        this.questionInfo=questionInfo;

        boolean b = ListenApi.checkPurchase(userId,questionCode,workId,answerType,userAnswer);

        if (!b) {
            List<SampleQuestionInfo.TableBean> sampleInfo = questionPresenter.toSampleTables(questionInfo);
            resultPresenter.loadAudios(true, bookCode, bookType, questionCode, titleAudio, titleText, sampleInfo);
        }else{
            hasCachedResult=true;
            String resultJson = ListenApi.queryStatus(userId,questionCode,workId,answerType,userAnswer);
            this.questionInfo = JsonUtils.fromJson(resultJson,QuestionInfo.class);
            List<SampleQuestionInfo.TableBean> sampleInfo = questionPresenter.toSampleTables(this.questionInfo);
            resultPresenter.loadAudios(true, bookCode, bookType, questionCode, titleAudio, titleText, sampleInfo);

        }


    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void dismissView() {


    }

    @Override
    public void showLoadError(String error) {

    }

    /**
     * Reports the answer, then opens the detail screen in mode 6 with promptType 1 and the
     * ranking. Audio is paused on the UI thread, and this activity finishes so the result screen
     * replaces it.
     */
    @Override
    public void showResult(String answerCode, String userRanking) {
        ListenApi.reportAnswer(userId,questionCode,workId,answerType,userAnswer);
        Intent intent = new Intent(QuestionRealModelActivity.this,QuestionResultDetailActivity.class);
        intent.putExtra("ModelType",6);
        intent.putExtra("QCode",questionCode);
        intent.putExtra("QTitle",titleText);
        intent.putExtra("BookCode",bookCode);
        intent.putExtra("TitleAudio",titleAudio);
        intent.putExtra("UserRanking",userRanking);
        intent.putExtra("TitleText",titleText);
        intent.putExtra("WorkID",workId);
        intent.putExtra("QuestionInfo",questionInfo);
        intent.putExtra("AnswerType",answerType);
        intent.putExtra("AnswerCode",answerCode);
        intent.putExtra("promptType",1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseAudio();
            }
        });
        startActivity(intent);
        finish();
    }

    /**
     * Opens the same detail screen as showResult, but with an empty ranking and answer code and
     * promptType 2, and without reporting an answer.
     */
    @Override
    public void showSummary(String tips) {
        Intent intent = new Intent(QuestionRealModelActivity.this,QuestionResultDetailActivity.class);
        intent.putExtra("ModelType",6);
        intent.putExtra("QCode",questionCode);
        intent.putExtra("QTitle",titleText);
        intent.putExtra("BookCode",bookCode);
        intent.putExtra("TitleAudio",titleAudio);
        intent.putExtra("UserRanking","");
        intent.putExtra("TitleText",titleText);
        intent.putExtra("WorkID",workId);
        intent.putExtra("QuestionInfo",questionInfo);
        intent.putExtra("AnswerType",answerType);
        intent.putExtra("AnswerCode","");
        intent.putExtra("promptType",2);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pauseAudio();
            }
        });
        startActivity(intent);
        finish();
    }

    @Override
    public void showTip(String tip) {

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

    /**
     * Back does not close the activity directly. It shows the confirmation dialog, and only that
     * dialog's onStop callback pauses audio and finishes.
     */
    @Override
    public void onBackPressed() {
        openWindowDialog(new Lifecycle2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                pauseAudio();
                QuestionRealModelActivity.this.finish();
            }
        });

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.cons_toolbar_Back) {
            this.onBackPressed();
        }



    }

    /**
     * Shows a two-button dialog under the tag backwindowdialog. commitAllowingStateLoss lets the
     * commit proceed even after the activity state has been saved.
     */
    private void openWindowDialog(final Lifecycle2 event) {

        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        backDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("Title", "退出答题提示");
        bundle.putString("Content", "确定要退出吗？");
        bundle.putString("ActionLeft", "");
        bundle.putString("ActionRight", "");
        bundle.putString("BtnHightLight", "Right");
        backDialog.setArguments(bundle);

        transaction.add(backDialog, "backwindowdialog");
        transaction.setTransition(4097);
        transaction.commitAllowingStateLoss();
        backDialog.setOnActionEventListener(event);

    }
    /**
     * SKIP_QUESTION_PAGE moves the pager to the index in intAction without animation, and
     * onPageSelected then updates currentPage.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventBus(EventBusBean event2) {
        if (event2.action == EventBusAction.SKIP_QUESTION_PAGE) {
            int page = event2.intAction;
            topicPager.setCurrentItem(page,false);
        }

    }

    /**
     * Removes the poller and releases the player before setting isDestroyed. Any poller run still
     * queued then finds no player and stops reposting.
     */
    @Override
    public void onDestroy() {

        if (progressTask != null) {
            handler.removeCallbacks(progressTask);
            progressTask = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        AudioFocusUtils.abandonAudioFocus();
        unregisterPhoneReceiver();
        isDestroyed=true;
        if (netStateMonitor!=null){
            netStateMonitor.stop();
        }
        if (voicePlayView!=null) {
            voicePlayView.stop();
            voicePlayView=null;
        }
        super.onDestroy();

    }

    /**
     * Runs on completion or a negative position. It fills the bar to the duration, releases the
     * player and sets isPaused so that no lifecycle, screen or call hook restarts audio. A later
     * playAudio builds a new player.
     */
    private void stopAudioPlayback(){
        if (mediaPlayer!=null){

            final long duration = mediaPlayer.getDuration();
            audioProgressBar.setProgress((int)duration);
            if (voicePlayView!=null){
                voicePlayView.stop();
            }
            if (progressTask!=null){
                handler.removeCallbacks(progressTask);
                progressTask = null;
            }
            mediaPlayer.release();
            mediaPlayer=null;
            isAudioIdle=true;
            promptText.setText("");
            countdownText.setText("");
            isPaused=true;
            WakeLockUtil.releaseWakeLock();

        }
    }
    /**
     * Submits a copy of the view model's tables with a fresh random answer code on every
     * submission. Copying leaves the shared list unchanged.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void submitQuestion(EventBusAction event) {
        if (event == EventBusAction.SUBMIT_TEST_ANSWER_RESULT) {
            QuestionViewModel viewModel = ViewModelProviders.of(this).get(QuestionViewModel.class);
            List<SampleQuestionInfo.TableBean> qsTables = viewModel.getTables();
            String answerCode = TextFormatUtil.randomUuid();
            List<SampleQuestionInfo.TableBean> data = new ArrayList<>();
            data.addAll(qsTables);
            // 去掉 onSampleListLoaded 中插入的两项
            data.remove(0);
            // After remove(0) shifts the list left, the inserted copy of the sixth table sits at
            // index 5. For example, [A,A,B,C,D,E,F,F,G] becomes [A,B,C,D,E,F,F,G] and then
            // [A,B,C,D,E,F,G].
            data.remove(5);
            submitPresenter.submitAnswer(workId,titleText,bookCode,bookType,answerType,answerCode,userId,deviceId,questionCode,questionInfo,data);


        }

    }


    /**
     * Resumes only audio that is still wanted. onStop pauses without changing isPaused, so
     * returning to the screen restarts it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isPaused){
            resumeAudio();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isPaused){
            pauseAudio();
        }

    }




}
