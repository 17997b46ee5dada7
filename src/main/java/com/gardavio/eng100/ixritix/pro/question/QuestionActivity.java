/*
 * Hosts a question card whose single page is a TopicFragment that owns playback. initContent
 * copies the launch extras into fields and an activity-scoped QuestionViewModel, and
 * onUserInfoReady then either shows a QuestionInfo passed in the intent or asks QuestionPresenter
 * to fetch one. showQuestion turns the question into sample tables, first requesting per-question
 * answer items when answerType is "2", and showSampleQuestions rebuilds the ViewPager around a new
 * TopicFragment. A phone-state receiver, a screen-off monitor, onUserLeaveHint and onResume pause
 * and resume that fragment through the shared pendingResume flag, while a wake lock holds the
 * screen on for up to 30 minutes at a time; EventBus events toggle the exit dialog, submit answers
 * through AnswerRecordPresenter and open a share board, and leaving goes through onBackPressed and
 * confirmExit or on to QuestionResultDetailActivity.
 */
package com.gardavio.eng100.ixritix.pro.question;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.eventbus.EventActionShare;
import com.gardavio.eng100.base.bean.eventbus.EventBusAction1;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.CommonQuestionInfo;
import com.gardavio.eng100.ixritix.bean.CommonQuestionType;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;


import app.config.PrefKeys;
import app.ui.dialog.DoubleButtonDialog;
import app.common.widget.listener.Lifecycle2;
import network.monitor.ScreenStateMonitor;
import app.util.AppUtils;
import app.util.SharedPrefsUtils;
import app.ixritix.player.StatisticalQuestionCardFragment;
import app.ixritix.player.TopicFragment;
import app.question.adapter2.FragmentListPagerAdapter;
import app.listen.request.QuestionViewModel;
import app.homework.answer.AnswerRecordPresenter;
import app.homework.answer.AudioPresenter;
import app.homework.answer.QuestionPresenter;
import app.ixritix.view.QuestionView;
import app.ixritix.view.ResultView;
import app.question.presenter.SimilarQuestionPresenter;
import app.question.view.SimilarQuestionView;
import app.base.share.listener.ShareListenerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

/**
 * 新题卡
 */
public class QuestionActivity extends BaseActivity implements QuestionView,
        ResultView, SimilarQuestionView{

    private final String className = getClass().getSimpleName();


    /**
     * Default only; initContent overwrites it with the BookType extra, which is null when that
     * extra is absent. The values "1" and "2" select branches in initContent, resumeQuestion and
     * refreshFragmentForType2.
     */
    private String bookType = "2";
    private FragmentListPagerAdapter pagerAdapter;
    private SimilarQuestionPresenter answerPresenter;
    public NoScrollViewPager viewPager;
    /**
     * Pages behind pagerAdapter; showSampleQuestions clears it and refills it with exactly one
     * TopicFragment, and onBackPressed checks its size.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * The pager's page and the owner of the audio player; most pause, resume, release and
     * navigation calls in this activity go through it and are skipped while it is null.
     */
    private TopicFragment topicFragment;
    private QuestionPresenter questionPresenter;
    private AudioPresenter pageModel;
    /**
     * Launch mode from the ModelType extra, left at 1 when the extra is missing. In this class 3
     * and 6 read the question from the intent, skip the first fetch, and make back leave without
     * the confirm dialog.
     */
    private  int modelType = 1;
    private QuestionInfo questionInfo;
    private AnswerRecordPresenter answerFragment;
    private PhoneReceiver phoneReceiver;
    private  int actionType = 0;
    /**
     * Cleared by any EventBusType event in loadNextSample; while it is true, onUserInfoReady
     * fetches the question for modes other than 3 and 6.
     */
    private  boolean shouldReload = true;

    /**
     * Decides whether confirmExit opens the confirm dialog; the UPDATE_IS_OPEN_WINDOW_DIALOG
     * events turn it off and on.
     */
    private boolean showExitDialog = true;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private String bookTitle = "";
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, so each acquire holds the lock for at most 30 minutes unless
     * it is released or acquired again first.
     */
    private long wakeLockTimeout = 30 * 60 * 1000; // 超时时间，单位毫秒
    private ScreenStateMonitor connectionMonitor;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private AudioManager audioManager;
    private DoubleButtonDialog windowDialog;
    /**
     * Set by pauseQuestion and consumed by resumeQuestion, so playback resumes only after a pause
     * this activity made itself, such as screen-off or an incoming call.
     */
    private boolean pendingResume = false;
    private boolean exitDialogEnabled = true;

    private String qCode;
    private String bookCode;
    private String audioUrl, titleText;

    private int flag = 0;
    private String answerType = "1";
    private String workId;
    private String answerCode;
    private int pagerIndex;
    /**
     * Set by OPEN_LOOK_RECORD_QCARD_STATE; when the exit dialog is off, confirmExit then posts the
     * current page instead of leaving.
     */
    private boolean lookRecordState;

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    public void initViews() {
        viewPager = findViewById(R.id.topic_pager);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * All four presenters are built on this.activity and attached with this activity as their
     * view; the three network-facing ones also get the class name as token.
     */
    @Override
    public void initPresenters() {

        questionPresenter = new QuestionPresenter(this.activity);

        questionPresenter.setToken(getClass().getName());

        attachPresenter(questionPresenter, this);

        pageModel = new AudioPresenter(this.activity);
        attachPresenter(pageModel, this);

        answerFragment = new AnswerRecordPresenter(this.activity);
        answerFragment.setToken(getClass().getName());
        attachPresenter(answerFragment, this);

        answerPresenter = new SimilarQuestionPresenter(this.activity);
        answerPresenter.setToken(getClass().getName());
        attachPresenter(answerPresenter, this);
    }

    @Override
    public void initContent() {

        Intent intent = getIntent();

        if (intent == null) {
            throw new NullPointerException("试题QCode为空啦");
        }
        bookTitle = intent.getStringExtra("BookTitle");

        // getIntExtra falls back to the current field value, so a missing ModelType leaves
        // modelType at 1.
        modelType = intent.getIntExtra("ModelType",modelType);

        qCode = intent.getStringExtra("QCode");
        bookCode = intent.getStringExtra("BookCode");
        audioUrl = intent.getStringExtra("TitleAudio");

        titleText = intent.getStringExtra("TitleText");

        // String extras have no default here: a missing BookType or AnswerType makes the field
        // null, and every "1"/"2" comparison in this class then fails without throwing, because
        // equals is called on the literal.
        bookType = intent.getStringExtra("BookType");
        flag = intent.getIntExtra("Flag", 0);
        answerType = intent.getStringExtra("AnswerType");


        actionType = intent.getIntExtra("ActionType", 0);

        pagerIndex = intent.getIntExtra("PagerIndex", 0);

        workId = intent.getStringExtra("WorkID");

        // Only modes 3 and 6 read AnswerCode and the parcelled QuestionInfo; in other modes
        // questionInfo stays null until a fetch fills it.
        if (modelType == 3 || modelType == 6) {

            qCode = intent.getStringExtra("QCode");
            bookCode = intent.getStringExtra("BookCode");
            audioUrl = intent.getStringExtra("TitleAudio");

            titleText = intent.getStringExtra("TitleText");

            answerCode = intent.getStringExtra("AnswerCode");

            questionInfo = intent.getParcelableExtra("QuestionInfo");
        }

        // For book type "1" the shown title is the TitleText extra rather than BookTitle.
        if ("1".equals(bookType)) {
            bookTitle = titleText;
        }

        //存储ViewModel
        QuestionViewModel model = ViewModelProviders.of(this).get(QuestionViewModel.class);
        // The ViewModel is scoped to this activity, so it outlives configuration changes, and any
        // fragment that asks this activity for it gets the same instance with these values and,
        // later, the tables.
        model.setPosition(modelType);
        model.setStem(titleText);
        model.setSectionAudio(audioUrl);
        model.setTopicText(qCode);
        model.setSectionText(bookCode);
        model.setTopicAudio(bookTitle);
        model.setSectionEndAudio(bookType);
        model.setTopicTitle(answerType);
        model.setQuestion(questionInfo);


        // From here on, calls pause playback; onDestroy unregisters the receiver.
        registerPhoneReceiver();
        try{
            powerManager = (PowerManager) AppUtils.getAppContext().getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK, getClass().getName());
                // The lock is not reference counted, so the repeated acquire in onResume restarts
                // the timeout instead of stacking holds, and a single release in onStop frees it.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(wakeLockTimeout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        connectionMonitor = new ScreenStateMonitor(AppUtils.getAppContext());
        // Screen-off pauses through pauseQuestion, which also arms pendingResume for the next
        // onResume.
        connectionMonitor.start(new ScreenStateMonitor.ScreenStateListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                pauseQuestion();
            }

            @Override
            public void onUserPresent() {

            }
        });
        // The empty listener is still needed, because abandonAudioFocus identifies the request by
        // this same instance.
        audioFocusListener = focusChange -> {
        };
        // Focus is requested once, for music playback; confirmExit and onDestroy give it up.
        requestAudioFocus();
    }

    @Override
    public void dismissView() {
        // The sync message appears 1000 ms after this callback rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showMessage(null,"同步上次答题记录，继续答题吧！");
            }
        },1000);

    }

    @Override
    public void onUserInfoReady() {

        // Modes 3/6 with a parcelled question skip every request and show it directly. Other modes
        // request while shouldReload is true, and whenever no question was passed in, the request
        // below runs whatever the mode or flag.
        if (shouldReload) {
            if(modelType != 3 && modelType!= 6){
                questionPresenter.requestQuestion(qCode, audioUrl, titleText,userId, bookCode, bookType, bookTitle,deviceId);
            }

        }
        if (questionInfo != null) {
            showQuestion(questionInfo);
        } else {
            //请求题目
            questionPresenter.requestQuestion(qCode, audioUrl, titleText,userId, bookCode, bookType, bookTitle,deviceId);
        }
    }

    @Override
    public void showLoadError(String errorMsg) {
        showMessage(null, errorMsg);
    }

    /**
     * Because delivery is sticky, an EventActionShare posted before this subscriber registers
     * still opens the share board once it does.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventBusActionShare(EventActionShare event) {
        showShareBoard(event);
    }

    private void showShareBoard(EventActionShare event) {
        // The board offers these five targets and no others.
        SHARE_MEDIA[] mShareList = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE};
        ShareAction shareAction = new ShareAction(this)
                .setDisplayList(mShareList)
                .setCallback(new ShareListenerAdapter() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        super.onResult(share_media);
                    }
                });

        String shareContent = event.getShareContent();
        String shareImage = event.getShareImage();
        String shareUrl = event.getShareUrl();
        // A missing local image file falls back to the bundled QR-code drawable, so the shared
        // card carries an image in both cases.
        File file = new File(shareImage);
        UMImage image;
        if (file.exists()) {
            image = new UMImage(this, file);
        } else {
            image = new UMImage(this, R.mipmap.img_app_qrcode);
        }

        String shareTitle = "听力百分百-答题卡";
        UMWeb umWeb = new UMWeb(shareUrl, shareTitle, shareContent, image);

        shareAction.withMedia(umWeb);

        // Rounded-square item backgrounds are the board's only customisation.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_ROUNDED_SQUARE);

        shareAction.open(config);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the share SDK complete callbacks from screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showQuestion(QuestionInfo question) {

        questionInfo = question;

        // For answerType "2" the per-question answer items are fetched first: with no workId the
        // homework variant is used, otherwise the answer variant, both keyed by answerCode, and
        // the pages wait for that reply. Other answer types build the pages at once.
        if ("2".equals(answerType)) {
            if (TextUtils.isEmpty(workId))  {
                answerPresenter.requestHomeworkSpecialItem(userId, answerCode, 2, deviceId);
            } else {
                answerPresenter.requestAnswerSpecialItem(userId, answerCode, 2, deviceId);
            }
        } else {
            List<SampleQuestionInfo.TableBean> list = questionPresenter.toSampleTables(question);

            // A null or empty table list leaves the pager as it was.
            if (list != null && list.size() > 0) {
                showSampleQuestions(list);
            }
        }
    }


    /**
     * 设置题目的答案状态，即viewModel
     */
    private void showSampleQuestions(List<SampleQuestionInfo.TableBean> list) {
        // The tables go into the shared ViewModel before the new TopicFragment is created and
        // attached.
        ViewModelProviders.of(this).get(QuestionViewModel.class).setTables(list);

        // Views and page listeners are dropped first, so a second call, such as from showTable
        // after an earlier build, neither stacks listeners nor leaves stale pages.
        viewPager.removeAllViewsInLayout();
        viewPager.clearOnPageChangeListeners();
        if (topicFragment != null) {
            topicFragment.getArguments().clear();
        }
        pagerAdapter = null;
        topicFragment = null;
        fragments.clear();
        topicFragment = new TopicFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("PagerIndex", pagerIndex);
        topicFragment.setArguments(bundle);
        //显示题目

        fragments.add(topicFragment);
        // Scrolling is turned back on at each rebuild; setPagerScroll lets other code lock it
        // again.
        viewPager.setScroll(true);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    if (topicFragment != null) {
                        topicFragment.pausePlayer();
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(listener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(1,false);
    }

    @Override
    public void showHomeworkError(String errorMsg) {
        // When the answer items fail, the question is still shown, built from questionInfo without
        // the merged answer fields.
        List<SampleQuestionInfo.TableBean> list = questionPresenter.toSampleTables(questionInfo);
        if (list != null && list.size() > 0) {
            showSampleQuestions(list);
        }
    }

    @Override
    public void showSimilarQuestion(CommonQuestionInfo question) {

    }

    @Override
    public void showSimilarError(String errorMsg) {
        // The same fallback as showHomeworkError: pages come from questionInfo alone.
        List<SampleQuestionInfo.TableBean> list = questionPresenter.toSampleTables(questionInfo);
        if (list != null && list.size() > 0) {
            showSampleQuestions(list);
        }
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void setFinished(boolean finished) {

    }

    @Override
    public void onBackPressed() {
        // Back is handled here only when getSupportFragmentManager().getBackStackEntryCount() is below 1. Otherwise this method does nothing.
        if (statusCallback != null && statusCallback.isBackHandled()) {
            // If statusCallback claims the press, the fragment back stack is popped and none of
            // the checks below run, whatever the back-stack count.
            getSupportFragmentManager().popBackStack();
        }else if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            // With no back-stack entries the action depends on the page. On page 0 with the usual
            // single fragment, modes 3/6 leave directly and other modes ask through
            // confirmExit(false); with more fragments the player is released, the refresh event is
            // posted and the activity leaves.
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                if (fragments.size() == 1){
                    if (modelType == 3 || modelType == 6) {
                        if (topicFragment != null) {
                            topicFragment.releasePlayer();
                        }
                        super.onBackPressed();
                    }else {
                        confirmExit(false);
                    }
                } else {
                    if (topicFragment != null) {
                        topicFragment.releasePlayer();
                    }
                    postDownloadRefreshEvent();
                    super.onBackPressed();
                }
            } else if (viewPager != null && viewPager.getCurrentItem() == 1) {

                // On page 1 an open topic text is closed first, so the first press hides it and
                // the next one starts the exit path.
                if (topicFragment.isTopicTextShown()) {
                    topicFragment.toggleTopicText();
                } else {
                    if (modelType == 3 || modelType == 6) {
                        if (topicFragment != null) {
                            topicFragment.releasePlayer();
                        }
                        super.onBackPressed();
                    } else {
                        confirmExit(true);
                    }
                }
            } else {
                // Any other page leaves at once, after releasing the player and posting the
                // refresh event.
                if (topicFragment != null) {
                    topicFragment.releasePlayer();
                }
                postDownloadRefreshEvent();
                super.onBackPressed();
            }
        }
    }

    /**
     * 确认退出
     */
    private void confirmExit(boolean showLog) {

        // With the dialog on, the activity finishes only from the listener's onStop, which also
        // releases the player and audio focus; onStart does nothing.
        if (showExitDialog) {
            openWindowDialog(new Lifecycle2() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                    if (topicFragment != null) {
                        topicFragment.releasePlayer();
                    }
                    postDownloadRefreshEvent();
                    abandonAudioFocus();
                    finish();
                }
            });
        } else {
            // With the dialog off and look-record state set, outside modes 3/6, back posts the
            // fragment's current page as an EventBusAction1 and this method does not leave.
            if (lookRecordState && modelType != 3 && modelType != 6) {
                EventBusAction1 action = new EventBusAction1();
                action.setType(topicFragment.getCurrentPagerItem());
                EventBus.getDefault().post(action);
            }else {
                // In every other case the activity leaves directly, without asking.
                if (topicFragment != null) {
                    topicFragment.releasePlayer();
                }
                postDownloadRefreshEvent();
                super.onBackPressed();
            }
        }
    }

    private void openWindowDialog(Lifecycle2 listener) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Each call creates a new dialog and replaces the windowDialog reference.
        windowDialog = new DoubleButtonDialog();
        Bundle bundle = new Bundle();

        String title = "提示", content ="确定要退出吗？";
        String actionRight = "确定";
        String actionLeft = "取消";

        bundle.putString("Title", title);
        bundle.putString("Content", content);
        bundle.putString("ActionLeft", actionLeft);
        bundle.putString("ActionRight", actionRight);
        bundle.putString("BtnHightLight", "Right");

        windowDialog.setArguments(bundle);

        fragmentTransaction.add(windowDialog,
                "backwindowdialog");

        fragmentTransaction.setTransition(4097);
        // commitAllowingStateLoss lets the dialog be added even after state is saved, at the cost
        // of it not being restored. The commit runs later on the main thread, so the listener set
        // just after it is in place before any button can be tapped.
        fragmentTransaction.commitAllowingStateLoss();

        windowDialog.setOnActionEventListener(listener);
    }

    private void refreshFragmentForType2() {
        // The sample record is saved only for book type "2".
        if ("2".equals(bookType)) {
            if (topicFragment != null) {
                topicFragment.saveSampleRecord();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Reacquiring at each resume restarts the 30-minute timeout, since the lock is not
            // reference counted; onStop releases it again.
            if (wakeLock != null) {
                wakeLock.acquire(wakeLockTimeout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        resumeQuestion();
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            // isHeld skips the release when the timeout has already let the lock go.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release(); // 当不需要保持屏幕常亮时及时释放
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving through the home key or a similar user action pauses playback the same way
        // screen-off does.
        super.onUserLeaveHint();
        pauseQuestion();
    }

    private void resumeQuestion() {
        // Example: the screen turns off, and pauseQuestion sets pendingResume. On return, playback
        // resumes only if bookType is "1", the fragment reports isSubmitting, and it does not
        // report isNeedPrepare. The flag is cleared either way, so a second resume does nothing.
        if (topicFragment != null &&
                "1".equals(bookType) &&
                topicFragment.isSubmitting() &&
                !topicFragment.isNeedPrepare() && pendingResume) {
            topicFragment.resumePlayer();
        }
        pendingResume = false;
    }

    private void pauseQuestion() {
        // The flag is armed even before the pager exists; the player itself is paused only once
        // pagerAdapter has been built.
        pendingResume = true;
        if (pagerAdapter != null && pagerAdapter.getCount() == 1) {
            if (topicFragment != null) {
                topicFragment.pausePlayer();
            }
        } else if (pagerAdapter != null) {
            if (topicFragment != null) {
                topicFragment.pausePlayer();
            }
        }
    }

    @Override
    public void showResult(String similarQCode, String similarQTitle) {
        // Passes the question on to QuestionResultDetailActivity in mode 6, with the similar
        // question's code as AnswerCode and isPromptQuestionSuccess true, then finishes so back
        // does not return here.
        Intent intent = new Intent(this, QuestionResultDetailActivity.class);

        intent.putExtra("ModelType", 6);

        intent.putExtra("QCode", qCode);
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("BookType", bookType);
        intent.putExtra("TitleAudio", audioUrl);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("QuestionInfo", questionInfo);

        intent.putExtra("WorkID", workId);
        intent.putExtra("AnswerType", answerType);

        intent.putExtra("AnswerCode", similarQCode);

        intent.putExtra("isPromptQuestionSuccess", true);

        startActivity(intent);
        finish();
    }

    @Override
    public void showSummary(String errorMsg) {
        // The same hand-off as showResult, but it shows the message first, keeps this activity's
        // own answerCode, and sets isPromptQuestionSuccess to false.
        showMessage(null, errorMsg);

        Intent intent = new Intent(this, QuestionResultDetailActivity.class);

        intent.putExtra("ModelType", 6);

        intent.putExtra("QCode", qCode);
        intent.putExtra("QTitle", titleText);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("BookType", bookType);
        intent.putExtra("TitleAudio", audioUrl);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("QuestionInfo", questionInfo);

        intent.putExtra("WorkID", workId);
        intent.putExtra("AnswerType", answerType);
        intent.putExtra("AnswerCode", answerCode);

        intent.putExtra("isPromptQuestionSuccess", false);

        startActivity(intent);
        finish();
    }

    @Override
    public void showTip(String errorMsg) {
        showMessage(null, errorMsg);
    }

    @Override
    public void showSubmitSuccess(String msg) {

    }

    @Override
    public void showSubmitError(String errorMsg) {
        showMessage(null, errorMsg);
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    private void registerPhoneReceiver() {
        // The null check stops a second registration; unregisterPhoneReceiver resets the field to
        // null so the receiver can be registered again.
        if (phoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

            phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
                @Override
                public void onCallStarted() {
                    // A call pauses playback through pendingResume, and its end resumes it under
                    // resumeQuestion's conditions.
                    pauseQuestion();
                }

                @Override
                public void onCallEnded() {
                    resumeQuestion();
                }

            });

            registerReceiver(phoneReceiver, intentFilter);
        }
    }

    private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusAddFragment(List<SampleQuestionInfo.TableBean> list) {
        // EventBus dispatches by runtime class, so any List posted on the bus reaches this method,
        // whatever its element type. Each submission sends the literal "1" and a fresh record id
        // from generateUuid.
        String serviceRecordId = AppUtils.generateUuid();

        answerFragment.submitAnswer(workId, titleText,
                bookCode, bookType, "1", serviceRecordId, userId, deviceId, qCode, questionInfo, list);
    }

    @Override
    public void onDestroy() {
        // The share SDK, phone receiver, audio focus and screen monitor are all let go before
        // super.onDestroy; the wake lock itself is released in onStop.
        UMShareAPI.get(this).release();
        unregisterPhoneReceiver();
        abandonAudioFocus();
        if (powerManager != null) {
            powerManager = null;
        }
        if (connectionMonitor != null) {
            connectionMonitor.stop();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadNextSample(EventBusType type) {
        // Any EventBusType event, including unrelated ones, stops the reload in onUserInfoReady.
        shouldReload = false;
        if (type == EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE) {
            showExitDialog = false;
            // The FALSE event clears both dialog flags, while the TRUE event sets only
            // showExitDialog.
            exitDialogEnabled = false;
        } else if (type == EventBusType.UPDATE_IS_OPEN_WINDOW_DIALOG_TRUE) {
            showExitDialog = true;
        }else if (type == EventBusType.OPEN_LOOK_RECORD_QCARD_STATE) {
            lookRecordState = true;
        }
    }

    private void requestAudioFocus() {
        if (audioManager == null) {
            // The manager is fetched lazily and dropped in abandonAudioFocus, so a later request
            // fetches it again.
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // A refused request is not retried.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String message = "request audio focus fail. " + result;
            }
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            // Nulling the manager makes a second call, such as confirmExit followed by onDestroy,
            // do nothing.
            audioManager = null;
        }
    }

    @Override
    public void showTable(List<CommonQuestionType.TableBean> list) {

        // Rebuilds the local tables from questionInfo and copies the answer fields from each reply
        // entry whose QuestionCode matches. Example: a local question coded "A" and a reply entry
        // coded "A" give that question the entry's work id, item name, item id and answered flag,
        // plus this activity's answerCode. Local questions with no match keep their fields, and an
        // empty reply shows the local tables unchanged.
        List<SampleQuestionInfo.TableBean> list2 = questionPresenter.toSampleTables(questionInfo);
        //合成结果
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list2.size(); i++) {
                for (SampleQuestionInfo.TableBean.QuestionListBean qb : list2.get(i).getQuestionList()) {
                    for (CommonQuestionType.TableBean tb : list) {
                        // equals is called on the local code, so each local question needs a
                        // non-null QuestionCode. Every reply entry is scanned, so if codes are
                        // duplicated the last match wins.
                        if (qb.getQuestionCode().equals(tb.getQuestionCode())) {
                            qb.setCommonQuestionCode(tb.getQuestionCode());
                            qb.setWorkID(tb.getWorkID());
                            qb.setItemName(tb.getItemName());
                            qb.setItemID(tb.getItemID());
                            qb.setIsAnswered(tb.getIsAnswered());
                            qb.setCommonAnswerCode(answerCode);
                        }
                    }
                }
            }
        }
        if (list2 != null && list2.size() > 0) {
            showSampleQuestions(list2);
        }
    }

    /**
     * Passes a card fragment's result on to the topic fragment; the call is ignored while no topic
     * fragment exists.
     */
    public void forwardItemToFragment(StatisticalQuestionCardFragment statisticalQuestionCardFragment, int answerCardPagerItem) {
        if (topicFragment != null) {
            topicFragment.handleFragmentResult(statisticalQuestionCardFragment, answerCardPagerItem);
        }
    }

    /**
     * Lets code holding this activity lock or unlock swiping between pages; it does nothing before
     * the pager is found.
     */
    public void setPagerScroll(boolean canScroll) {
        if (viewPager != null) {
            viewPager.setScroll(canScroll);
        }
    }

    /**
     * Jumps the topic fragment to the given page; it is ignored while no topic fragment exists.
     */
    public void setFragmentSelection(int pagerItem) {
        if (topicFragment != null) {
            topicFragment.goToPage(pagerItem);
        }
    }


    /**
     * Runs only while the ANSWER_QUESTION_SHOWN preference is true, and clears it first, so each
     * time the flag is set yields one DOWNLOAD_REFRESH. The old sticky copy is removed before
     * posting, so subscribers that register later receive this one.
     */
    private void postDownloadRefreshEvent() {
        if (SharedPrefsUtils.getBooleanPreference(PrefKeys.SYSTEM_SHARED_NAME,
                PrefKeys.ANSWER_QUESTION_SHOWN, false)) {
            SharedPrefsUtils.putBooleanPreference(PrefKeys.SYSTEM_SHARED_NAME,
                    PrefKeys.ANSWER_QUESTION_SHOWN, false);

            EventBus.getDefault().removeStickyEvent(EventBusType.DOWNLOAD_REFRESH);
            EventBus.getDefault().postSticky(EventBusType.DOWNLOAD_REFRESH);
        }
    }
}
