/*
 * Shows the scored result of one speaking exercise, whose part ("1", "2" or "3") and other
 * settings come from the launching Intent. initContent picks which layout section is visible. When
 * user info is ready, the activity either asks AnswerPresenter for a stored answer or has
 * OralResultPresenter build the result straight away. A stored answer returns through
 * showRecordInfo, which may first load question info; showQuestion then builds the result.
 * showTalkResult fills in scores and texts and records each playable clip in audioPaths under a
 * numbered slot. Clicks map play controls to slots, and toggleAudio drives the single AudioPlayer,
 * tracked by playingIndex.
 */
package com.wh.listen.talk.pro;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.BranoViaResultInfo;
import com.wh.listen.talk.bean.QuestionInfo;
import com.wh.listen.talk.bean.RefreshEvent;
import com.wh.listen.talk.bean.ScoreJsonBean;

import app.util.SharedPrefsUtils;
import app.util.ToastUtil;
import app.util.AppUtils;
import app.util.NumberFormatter;
import app.talk.presenter.OralResultPresenter;
import app.talk.presenter.AnswerPresenter;
import app.listen.talk.callback.QuestionView;
import app.listen.talk.callback.ListenControlView;
import app.listen.talk.file.TalkFileUtils;
import app.branovia.config.BranoViaConfig;
import app.config.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.AudioPlayer;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the view for both presenters: QuestionView and ListenControlView callbacks deliver the
 * record, question and result data that drive the screen.
 */
public class QuestionResultActivity extends BaseActivity implements QuestionView, ListenControlView {
    private ConstraintLayout toolbarBackLayout;
    private ConstraintLayout toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarBackImage;
    private View toolbarLine;

    private LinearLayout scoreContainer;
    private LinearLayout scoreTop;
    private TextView score;
    private TextView allScore;
    private SimpleRatingBar ratingBar;
    private TextView pron;
    private TextView fluency;
    private TextView integrity;
    private TextView originalText;
    private ImageView audioButton;
    private VoiceLayoutView audioVoiceLayout;

    private RelativeLayout partA;
    private RelativeLayout partB;
    private TextView partBOriginal;
    private ImageButton partBAudioButton;
    private TextView askOne;
    private TextView askTwo;
    private TextView askThree;
    private TextView questionOne;
    private TextView questionTwo;
    private TextView questionThree;
    private TextView questionFour;
    private TextView questionFive;
    private TextView askOneContent;
    private TextView askOneResult;
    private TextView askTwoContent;
    private TextView askTwoResult;
    private TextView askThreeContent;
    private TextView askThreeResult;
    private TextView questionOneContent;
    private TextView questionOneResult;
    private TextView questionTwoContent;
    private TextView questionTwoResult;
    private TextView questionThreeContent;
    private TextView questionThreeResult;
    private TextView questionFourContent;
    private TextView questionFourResult;
    private TextView questionFiveContent;
    private TextView questionFiveResult;
    private ImageButton askOneAudioButton;
    private ImageButton askTwoAudioButton;
    private ImageButton askThreeAudioButton;
    private ImageButton questionOneAudioButton;
    private ImageButton questionTwoAudioButton;
    private ImageButton questionThreeAudioButton;
    private ImageButton questionFourAudioButton;
    private ImageButton questionFiveAudioButton;
    private VoiceLayoutView askOneVoiceLayout;
    private VoiceLayoutView askTwoVoiceLayout;
    private VoiceLayoutView askThreeVoiceLayout;
    private VoiceLayoutView questionOneVoiceLayout;
    private VoiceLayoutView questionTwoVoiceLayout;
    private VoiceLayoutView questionThreeVoiceLayout;
    private VoiceLayoutView questionFourVoiceLayout;
    private VoiceLayoutView questionFiveVoiceLayout;

    /**
     * Builds the scored result (buildTalkResult) and loads question info; its results come back
     * through showTalkResult and showQuestion.
     */
    private OralResultPresenter resultPresenter;
    /**
     * Loads a stored answer by answerCode; its result comes back through showRecordInfo.
     */
    private AnswerPresenter listenPresenter;
    /**
     * Exercise part as a string; "1", "2" and "3" select the layout, title, result fields and slot
     * layout, and any other value leaves all of those untouched.
     */
    private String part;
    private String code;
    private String title;
    /**
     * Full mark as a numeric string; once set it is reformatted through NumberFormatter and must
     * parse with Double.valueOf.
     */
    private String fullScore;
    private String workId;
    private String answerCode;
    private String answerInfo;
    /**
     * Local folder for this part and code; for test runs a per-part subfolder is appended.
     */
    private String audioDir;
    private String audioFile;
    private AudioPlayer player;
    private String answerText;
    /**
     * Maps a slot number to a local file path or an absolute URL. Parts 1 and 3 use slot 0 for the
     * result audio and slot 1 for the first question's recording. Part 2 uses slot 0 for the
     * dialog audio, then three slots per question i at 1 + 3i: question audio, recording and
     * answer audio. For example, question 3 fills slots 10, 11 and 12.
     */
    private Map<Integer, String> audioPaths = new HashMap<>();
    /**
     * Slot currently playing, or -1 when nothing plays; toggleAudio and the completion listener
     * keep it in step with player.
     */
    private int playingIndex = -1;
    private String partAnswer;
    private String extraAnswer;

    /**
     * "1" marks a test run, which appends a per-part subfolder to audioDir.
     */
    private String isTest;

    private List<QuestionInfo.PartInfo> partList = new ArrayList<>();

    /**
     * Both presenters are tagged with this class name and attached to this activity, so their
     * callbacks reach the QuestionView and ListenControlView methods below.
     */
    @Override
    public void initPresenters() {
        resultPresenter = new OralResultPresenter(this);
        resultPresenter.setToken(getClass().getName());
        attachPresenter(resultPresenter, this);

        listenPresenter = new AnswerPresenter(activity);
        listenPresenter.setToken(getClass().getName());
        attachPresenter(listenPresenter, this);
    }

    /**
     * Receives a stored answer. With a work id, the combined answer strings are sent to
     * loadQuestionInfo, and the reply reaches showQuestion. Without one, the result is built at
     * once with an empty part answer and no question info.
     */
    @Override
    public void showRecordInfo(String answerInfo, String answerText,
                               String partAnswer, String extraAnswer) {
        this.answerInfo = answerInfo;
        this.answerText = answerText;
        this.partAnswer = partAnswer;
        this.extraAnswer = extraAnswer;
        // partAnswer and extraAnswer must be non-null on this branch, since String.concat throws
        // when its receiver is null.
        if (!TextUtils.isEmpty(workId)) {
            String params = partAnswer.concat(extraAnswer);
            resultPresenter.loadQuestionInfo(params);
        } else {
            resultPresenter.buildTalkResult(isTest, part, code, this.answerInfo, fullScore, "", null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_result;
    }

    /**
     * Runs once user info is available. It first clears the saved answer progress kept under
     * answerProgressTag plus this code, and then chooses how to obtain the result.
     */
    @Override
    public void onUserInfoReady() {
        SharedPrefsUtils.removePreference(BranoViaConfig.branoViaTag, BranoViaConfig.answerProgressTag.concat(code));
        // A stored answer is loaded only when both answerCode and workId are present; otherwise
        // the answerInfo passed in the Intent is scored directly.
        if (!TextUtils.isEmpty(answerCode) && !TextUtils.isEmpty(workId)) {
            listenPresenter.loadAnswer(userId, answerCode, deviceId);
        } else {
            resultPresenter.buildTalkResult(isTest, part, code, answerInfo, fullScore, "", null);
        }
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).statusBarColor(R.color.app_main_light_color).init();
    }

    /**
     * No-op: this screen ignores the loading flag, list, score, play URL, prompt and recording
     * callbacks of the implemented views.
     */
    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void showList(List<QuestionInfo.PartInfo> list) {

    }

    @Override
    public void showScore(ScoreJsonBean scoreJsonBean, String url) {

    }

    @Override
    public void showPlayUrl(String url) {

    }

    @Override
    public void showPrompt(String prompt) {

    }

    @Override
    public void setRecording(boolean isRecording) {

    }

    /**
     * Binds every view and routes all toolbar and playback clicks to onClick. Each playback
     * control has a button and a VoiceLayoutView, and each maps to its own slot.
     */
    @Override
    public void initViews() {
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        originalText = findViewById(R.id.tvOriginal);
        toolbarBackImage = findViewById(R.id.toolbarImageBack);
        audioButton = findViewById(R.id.btnAudio);
        toolbar = findViewById(R.id.toolbar);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        audioVoiceLayout = findViewById(R.id.rlAudioButton);

        scoreContainer = findViewById(R.id.llScoreContainer);
        scoreTop = findViewById(R.id.llScoreTop);
        score = findViewById(R.id.tvScore);
        allScore = findViewById(R.id.tvAllScore);
        ratingBar = findViewById(R.id.rattingView);
        pron = findViewById(R.id.tvPron);
        fluency = findViewById(R.id.tvFluency);
        integrity = findViewById(R.id.tvIntegrity);

        partA = findViewById(R.id.rlPartA);
        partB = findViewById(R.id.rlPartB);
        partBOriginal = findViewById(R.id.tvPartBOriginal);
        partBAudioButton = findViewById(R.id.btnPartBAudio);
        askOne = findViewById(R.id.tvAskOne);
        askOneVoiceLayout = findViewById(R.id.rlPartBAskOneAudioButton);
        askOneAudioButton = findViewById(R.id.btnAskOneAudio);
        askOneContent = findViewById(R.id.tvAskOneContent);
        askOneResult = findViewById(R.id.tvAskOneResult);
        askTwo = findViewById(R.id.tvAskTwo);
        askTwoVoiceLayout = findViewById(R.id.rlPartBAskTwoAudioButton);
        askTwoAudioButton = findViewById(R.id.btnAskTwoAudio);
        askTwoContent = findViewById(R.id.tvAskTwoContent);
        askTwoResult = findViewById(R.id.tvAskTwoResult);
        askThree = findViewById(R.id.tvAskThree);
        askThreeVoiceLayout = findViewById(R.id.rlPartBAskThreeAudioButton);
        askThreeAudioButton = findViewById(R.id.btnAskThreeAudio);
        askThreeContent = findViewById(R.id.tvAskThreeContent);
        askThreeResult = findViewById(R.id.tvAskThreeResult);
        questionOne = findViewById(R.id.tvQuestionOne);
        questionOneVoiceLayout = findViewById(R.id.rlPartBQuestionOneAudioButton);
        questionOneAudioButton = findViewById(R.id.btnQuestionOneAudio);
        questionOneContent = findViewById(R.id.tvQuestionOneContent);
        questionOneResult = findViewById(R.id.tvQuestionOneResult);
        questionTwo = findViewById(R.id.tvQuestionTwo);
        questionTwoVoiceLayout = findViewById(R.id.rlPartBQuestionTwoAudioButton);
        questionTwoAudioButton = findViewById(R.id.btnQuestionTwoAudio);
        questionTwoContent = findViewById(R.id.tvQuestionTwoContent);
        questionTwoResult = findViewById(R.id.tvQuestionTwoResult);
        questionThree = findViewById(R.id.tvQuestionThree);
        questionThreeVoiceLayout = findViewById(R.id.rlPartBQuestionThreeAudioButton);
        questionThreeAudioButton = findViewById(R.id.btnQuestionThreeAudio);
        questionThreeContent = findViewById(R.id.tvQuestionThreeContent);
        questionThreeResult = findViewById(R.id.tvQuestionThreeResult);
        questionFour = findViewById(R.id.tvQuestionFour);
        questionFourVoiceLayout = findViewById(R.id.rlPartBQuestionFourAudioButton);
        questionFourAudioButton = findViewById(R.id.btnQuestionFourAudio);
        questionFourContent = findViewById(R.id.tvQuestionFourContent);
        questionFourResult = findViewById(R.id.tvQuestionFourResult);
        questionFive = findViewById(R.id.tvQuestionFive);
        questionFiveVoiceLayout = findViewById(R.id.rlPartBQuestionFiveAudioButton);
        questionFiveAudioButton = findViewById(R.id.btnQuestionFiveAudio);
        questionFiveContent = findViewById(R.id.tvQuestionFiveContent);
        questionFiveResult = findViewById(R.id.tvQuestionFiveResult);

        toolbarBackLayout.setOnClickListener(this);
        audioVoiceLayout.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        partBAudioButton.setOnClickListener(this);
        askOneAudioButton.setOnClickListener(this);
        askTwoAudioButton.setOnClickListener(this);
        askThreeAudioButton.setOnClickListener(this);
        questionOneAudioButton.setOnClickListener(this);
        questionTwoAudioButton.setOnClickListener(this);
        questionThreeAudioButton.setOnClickListener(this);
        questionFourAudioButton.setOnClickListener(this);
        questionFiveAudioButton.setOnClickListener(this);
        askOneVoiceLayout.setOnClickListener(this);
        askTwoVoiceLayout.setOnClickListener(this);
        askThreeVoiceLayout.setOnClickListener(this);
        questionOneVoiceLayout.setOnClickListener(this);
        questionTwoVoiceLayout.setOnClickListener(this);
        questionThreeVoiceLayout.setOnClickListener(this);
        questionFourVoiceLayout.setOnClickListener(this);
        questionFiveVoiceLayout.setOnClickListener(this);

        // These two steps leave the bar for display only; setRating in showTalkResult still sets
        // the stars through code.
        ratingBar.setClickable(false);//ratingBar不可点击
        ratingBar.setOnTouchListener(new View.OnTouchListener() {//ratingBar禁止滑动
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so drags never reach the bar.
                return true;
            }
        });
    }

    @Override
    public void initConfig() {

    }

    /**
     * Reads the launch extras, builds the audio folder, and switches the layout by part. It must
     * run after initViews, because it writes into the bound views.
     */
    @Override
    public void initContent() {
        Intent intent = getIntent();
        part = intent.getStringExtra("QPart");
        code = intent.getStringExtra("QCode");
        title = intent.getStringExtra("QTitle");
        fullScore = intent.getStringExtra("FullScore");
        workId = intent.getStringExtra("WorkID");
        answerCode = intent.getStringExtra("AnswerCode");
        answerInfo = intent.getStringExtra("AnswerInfo");
        isTest = intent.getStringExtra("IsTest");
        // For a test run, the folder grows by one separator and the part's folder name. Parts
        // other than 1, 2 and 3 keep the base folder.
        audioDir = TalkFileUtils.getFilePath(part, code);
        if ("1".equals(isTest)) {
            if ("1".equals(part)) {
                String partDir = BranoViaConfig.partAFolderName;
                audioDir = audioDir.concat(File.separator).concat(partDir);
            } else if ("2".equals(part)) {
                String partDir = BranoViaConfig.partBFolderName;
                audioDir = audioDir.concat(File.separator).concat(partDir);
            } else if ("3".equals(part)) {
                String partDir = BranoViaConfig.partCFolderName;
                audioDir = audioDir.concat(File.separator).concat(partDir);
            }
        }

        // An empty full score leaves the allScore text as laid out; a non-numeric one throws from
        // Double.valueOf.
        if (!TextUtils.isEmpty(fullScore)) {
            fullScore = NumberFormatter.formatTwoDecimals(Double.valueOf(fullScore));
            allScore.setText(fullScore);
        }

        // Part 1 shows the detailed score row and the taller x110 header with section A.
        if ("1".equals(part)) {
            toolbarTitle.setText("模仿朗读");
            scoreContainer.setVisibility(View.VISIBLE);
            // The height is changed on the existing LayoutParams object, so requestLayout is
            // needed for the new size to take effect.
            scoreTop.getLayoutParams().height = AppUtils.getDimensionPixelSize(R.dimen.x110);
            scoreTop.requestLayout();
            partA.setVisibility(View.VISIBLE);
            partB.setVisibility(View.GONE);
        } else if ("2".equals(part)) {
            toolbarTitle.setText("角色扮演");
            audioFile = audioDir.concat(File.separator).concat(BranoViaConfig.partBQuestion1RecordName);
            scoreContainer.setVisibility(View.GONE);
            scoreTop.getLayoutParams().height = AppUtils.getDimensionPixelSize(R.dimen.x70);
            scoreTop.requestLayout();
            partB.setVisibility(View.VISIBLE);
            partA.setVisibility(View.GONE);
        } else if ("3".equals(part)) {
            toolbarTitle.setText("故事复述");
            audioFile = audioDir.concat(File.separator).concat(BranoViaConfig.partCRecordName);
            scoreContainer.setVisibility(View.GONE);
            scoreTop.getLayoutParams().height = AppUtils.getDimensionPixelSize(R.dimen.x70);
            scoreTop.requestLayout();
            partB.setVisibility(View.GONE);
            partA.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) partA.getLayoutParams()).topMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            partA.requestLayout();
        }
        // The toolbar colours and the white back icon are applied for every part, including
        // unknown ones.
        toolbar.setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color));
        toolbarLine.setBackgroundColor(AppUtils.getColor(R.color.app_main_light_color));
        toolbarTitle.setTextColor(AppUtils.getColor(R.color.white));
        toolbarBackImage.setImageResource(R.drawable.ic_white_back);
    }

    /**
     * super.onClick runs first, and then the clicked id picks a slot. Both part-1/3 controls map
     * to slots 0 and 1, and part B's main button maps to slot 0. Dialog questions map their voice
     * layout to the recording slot and their button to the answer slot. Monologue questions map
     * their button to the question slot and their voice layout to the recording slot.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.rlAudioButton) {
            toggleAudio(1);
        } else if (id == R.id.btnAudio) {
            toggleAudio(0);
        } else if (id == R.id.btnPartBAudio) {
            toggleAudio(0);
        } else if (id == R.id.btnAskOneAudio) {
            toggleAudio(3);
        } else if (id == R.id.btnAskTwoAudio) {
            toggleAudio(6);
        } else if (id == R.id.btnAskThreeAudio) {
            toggleAudio(9);
        } else if (id == R.id.rlPartBAskOneAudioButton) {
            toggleAudio(2);
        } else if (id == R.id.rlPartBAskTwoAudioButton) {
            toggleAudio(5);
        } else if (id == R.id.rlPartBAskThreeAudioButton) {
            toggleAudio(8);
        } else if (id == R.id.btnQuestionOneAudio) {
            toggleAudio(10);
        } else if (id == R.id.btnQuestionTwoAudio) {
            toggleAudio(13);
        } else if (id == R.id.btnQuestionThreeAudio) {
            toggleAudio(16);
        } else if (id == R.id.btnQuestionFourAudio) {
            toggleAudio(19);
        } else if (id == R.id.btnQuestionFiveAudio) {
            toggleAudio(22);
        } else if (id == R.id.rlPartBQuestionOneAudioButton) {
            toggleAudio(11);
        } else if (id == R.id.rlPartBQuestionTwoAudioButton) {
            toggleAudio(14);
        } else if (id == R.id.rlPartBQuestionThreeAudioButton) {
            toggleAudio(17);
        } else if (id == R.id.rlPartBQuestionFourAudioButton) {
            toggleAudio(20);
        } else if (id == R.id.rlPartBQuestionFiveAudioButton) {
            toggleAudio(23);
        }
    }

    /**
     * Clicking the slot already playing stops it. Any other slot replaces the current clip, but
     * only after its path passes the checks. Only one player exists, so starting a clip always
     * releases the previous one first.
     */
    private void toggleAudio(int index) {
        // Stopping clears playingIndex before resetting the slot's control, so a later click on
        // the same slot starts it again.
        if (index == playingIndex) {
            releasePlayer();
            playingIndex = -1;
            updatePlayButtons(index);
        } else {
            String audioPath = audioPaths.get(index);
            // A slot with no entry, or an empty one, shows a toast. The current player keeps
            // playing, and playingIndex does not change.
            if (audioPath == null || TextUtils.isEmpty(audioPath)) {
                ToastUtil.showToast("音频文件为空！");
            } else {
                // Only local paths are checked on disk. An absolute URL is handed to the player
                // without a check, so any failure shows up during preparation.
                if (!ApiUrls.isAbsoluteUrl(audioPath)) {
                    File file = new File(audioPath);
                    if (!file.exists()) {
                        ToastUtil.showToast("音频不存在！");
                        return;
                    }
                }
                // The player is released before the icons change, so the old clip stops even when
                // the new slot is in a different section.
                releasePlayer();
                // For parts 1 and 3, slot 0 swaps the button icon and slot 1 starts the voice
                // animation. The control of the slot playing before is left as it is on this
                // branch.
                if ("1".equals(part) || "3".equals(part)) {
                    if (index == 0) {
                        audioVoiceLayout.stopVoice();
                        audioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    } else if (index == 1) {
                        audioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                        audioVoiceLayout.startVoice();
                    }
                } else if ("2".equals(part)) {
                    // For part 2, playingIndex still names the previous slot here, so its control
                    // is reset before the new one is marked. For example, going from slot 5 to
                    // slot 10 stops askTwoVoiceLayout and then changes questionOneAudioButton's
                    // icon.
                    if (playingIndex == 0) {
                        partBAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    } else if (playingIndex == 2) {
                        askOneVoiceLayout.stopVoice();
                    } else if (playingIndex == 3) {
                        askOneAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    } else if (playingIndex == 5) {
                        askTwoVoiceLayout.stopVoice();
                    } else if (playingIndex == 6) {
                        askTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    } else if (playingIndex == 8) {
                        askThreeVoiceLayout.stopVoice();
                    } else if (playingIndex == 9) {
                        askThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    } else if (playingIndex == 11) {
                        questionOneVoiceLayout.stopVoice();
                    } else if (playingIndex == 10) {
                        questionOneAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    } else if (playingIndex == 14) {
                        questionTwoVoiceLayout.stopVoice();
                    } else if (playingIndex == 13) {
                        questionTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    } else if (playingIndex == 17) {
                        questionThreeVoiceLayout.stopVoice();
                    } else if (playingIndex == 16) {
                        questionThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    } else if (playingIndex == 20) {
                        questionFourVoiceLayout.stopVoice();
                    } else if (playingIndex == 19) {
                        questionFourAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    } else if (playingIndex == 23) {
                        questionFiveVoiceLayout.stopVoice();
                    } else if (playingIndex == 22) {
                        questionFiveAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
                    }
                    // Marks the newly chosen slot's control. Slots with no control in onClick,
                    // such as 1 or 12, match no case here.
                    if (index == 0) {
                        partBAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    } else if (index == 2) {
                        askOneVoiceLayout.startVoice();
                    } else if (index == 3) {
                        askOneAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    } else if (index == 5) {
                        askTwoVoiceLayout.startVoice();
                    } else if (index == 6) {
                        askTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    } else if (index == 8) {
                        askThreeVoiceLayout.startVoice();
                    } else if (index == 9) {
                        askThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    } else if (index == 11) {
                        questionOneVoiceLayout.startVoice();
                    } else if (index == 10) {
                        questionOneAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    } else if (index == 14) {
                        questionTwoVoiceLayout.startVoice();
                    } else if (index == 13) {
                        questionTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    } else if (index == 17) {
                        questionThreeVoiceLayout.startVoice();
                    } else if (index == 16) {
                        questionThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    } else if (index == 20) {
                        questionFourVoiceLayout.startVoice();
                    } else if (index == 19) {
                        questionFourAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    } else if (index == 23) {
                        questionFiveVoiceLayout.startVoice();
                    } else if (index == 22) {
                        questionFiveAudioButton.setImageResource(R.drawable.ic_resource_theme_play_state);
                    }
                }
                // playingIndex must be set before startPlayer, because the completion listener
                // reads it to reset the right control.
                playingIndex = index;
                startPlayer(audioPath);
            }
        }
    }

    /**
     * Resets the control tied to one slot: a button goes back to the stop icon, and a voice layout
     * stops its animation. Both the manual stop and playback completion call it. Slots with no
     * control, and parts other than 1 to 3, change nothing.
     */
    private void updatePlayButtons(int index) {
        if ("1".equals(part) || "3".equals(part)) {
            if (index == 0) {
                audioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 1) {
                audioVoiceLayout.stopVoice();
            }
        } else if ("2".equals(part)) {
            if (index == 0) {
                partBAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 2) {
                askOneVoiceLayout.stopVoice();
            } else if (index == 3) {
                askOneAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 5) {
                askTwoVoiceLayout.stopVoice();
            } else if (index == 6) {
                askTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 8) {
                askThreeVoiceLayout.stopVoice();
            } else if (index == 9) {
                askThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 11) {
                questionOneVoiceLayout.stopVoice();
            } else if (index == 10) {
                questionOneAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 14) {
                questionTwoVoiceLayout.stopVoice();
            } else if (index == 13) {
                questionTwoAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 17) {
                questionThreeVoiceLayout.stopVoice();
            } else if (index == 16) {
                questionThreeAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 20) {
                questionFourVoiceLayout.stopVoice();
            } else if (index == 19) {
                questionFourAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            } else if (index == 23) {
                questionFiveVoiceLayout.stopVoice();
            } else if (index == 22) {
                questionFiveAudioButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            }
        }
    }

    /**
     * Creates a new AudioPlayer for each clip. Local paths are wrapped with Uri.fromFile, and
     * absolute URLs are parsed as they are. Playback starts only when asynchronous preparation
     * reports ready.
     */
    private void startPlayer(String path) {
        player = new AudioPlayer(this);
        if (!ApiUrls.isAbsoluteUrl(path)) {
            player.setDataSource(Uri.fromFile(new File(path)));
        } else {
            player.setDataSource(Uri.parse(path));
        }
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                player.start();
            }
        });
        // At the end of a clip, the control is reset for the slot still in playingIndex, then the
        // index is cleared and the player freed. The same slot then starts again on its next
        // click.
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                updatePlayButtons(playingIndex);
                playingIndex = -1;
                releasePlayer();
            }
        });
        player.prepareAsync();
    }

    /**
     * The null check makes repeated calls harmless. Clearing the field lets startPlayer and
     * onDestroy tell that no player is live.
     */
    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * The player is released before teardown so audio does not outlive the screen. RefreshEvents 2
     * and then 1 are posted on the default EventBus for any subscribers.
     */
    @Override
    public void onDestroy() {
        releasePlayer();
        EventBus.getDefault().post(new RefreshEvent(2));
        EventBus.getDefault().post(new RefreshEvent(1));
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }
    @Override
    public void showNoNetwork() {

    }

    @Override
    public void showRetryView() {

    }

    /**
     * Fills the result for the current part. The score falls back to "0" when empty. sLevel feeds
     * the star bar and must parse with Float.valueOf. Each part then sets its own texts, clip
     * lengths and audio slots. Numeric fields pass through Double.valueOf, so a non-numeric value
     * throws.
     */
    @Override
    public void showTalkResult(BranoViaResultInfo result) {
        // Formats the full score again on each result, so allScore shows the same formatted value
        // whichever path delivered the result.
        if (!TextUtils.isEmpty(fullScore)) {
            fullScore = NumberFormatter.formatTwoDecimals(Double.valueOf(fullScore));
            allScore.setText(fullScore);
        }
        String scoreStr = result.getScore();
        String orginalText = result.getOrginalText();
        String pronStr = result.getPron();
        String fluencyStr = result.getFluency();
        String integrityStr = result.getIntegrity();
        String sLevelStr = result.getsLevel();
        String waveTimes = result.getWaveTimes();
        if (TextUtils.isEmpty(scoreStr)) {
            score.setText("0");
        } else {
            scoreStr = NumberFormatter.formatTwoDecimals(Double.valueOf(scoreStr));
            score.setText(scoreStr);
        }
        // A null or non-numeric sLevel throws here, before any part-specific field is filled.
        ratingBar.setRating(Float.valueOf(sLevelStr));

        // Part 1 also shows the pronunciation, fluency and integrity sub-scores. The question list
        // must have at least one entry, because slot 1 takes the first question's recording.
        if ("1".equals(part)) {
            originalText.setText(orginalText);
            pronStr = NumberFormatter.formatTwoDecimals(Double.valueOf(pronStr));
            fluencyStr = NumberFormatter.formatTwoDecimals(Double.valueOf(fluencyStr));
            integrityStr = NumberFormatter.formatTwoDecimals(Double.valueOf(integrityStr));
            pron.setText(pronStr);
            fluency.setText(fluencyStr);
            integrity.setText(integrityStr);
            // waveTimes is passed to the voice layout as a long only when present; otherwise the
            // layout keeps its previous length.
            if (!TextUtils.isEmpty(waveTimes)) {
                audioVoiceLayout.setVoiceTime(Long.valueOf(waveTimes));
            }
            List<BranoViaResultInfo.Question> questionList = result.getQuestionList();
            String questionAudio = questionList.get(0).getRecordAudio();
            audioPaths.put(0, result.getAudioPath());
            audioPaths.put(1, questionAudio);
            System.out.println(questionAudio);
        } else if ("2".equals(part)) {
            partBOriginal.setText(result.getOrginalText());
            // The first three questions are dialog items: the prompt shows the Chinese question
            // with the English answer, and the reference line shows the English question. Items 3
            // to 7 show the English question, with the English answer as reference. Items past
            // index 7 are not shown.
            for (int i = 0; i < result.getQuestionList().size(); i++) {
                BranoViaResultInfo.Question question = result.getQuestionList().get(i);
                if (i < 3) {
                    String questionCHText = question.getQuestionCHText();
                    String questionENGText = question.getQuestionENGText();
                    String answerENGText = question.getAnswerENGText();
                    if (i == 0) {
                        askOneContent.setText("问题：".concat(questionCHText).concat("\n").concat("回答：").concat(answerENGText));
                        askOneResult.setText("参考答案：".concat(questionENGText));
                        String waveTimesI = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimesI)) {
                            askOneVoiceLayout.setVoiceTime(Long.valueOf(waveTimesI));
                        }
                    } else if (i == 1) {
                        askTwoContent.setText("问题：".concat(questionCHText).concat("\n").concat("回答：").concat(answerENGText));
                        askTwoResult.setText("参考答案：".concat(questionENGText));
                        String waveTimesI = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimesI)) {
                            askTwoVoiceLayout.setVoiceTime(Long.valueOf(waveTimesI));
                        }
                    } else {
                        askThreeContent.setText("问题：".concat(questionCHText).concat("\n").concat("回答：").concat(answerENGText));
                        askThreeResult.setText("参考答案：".concat(questionENGText));
                        String waveTimesI = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimesI)) {
                            askThreeVoiceLayout.setVoiceTime(Long.valueOf(waveTimesI));
                        }
                    }
                } else {
                    String questionENGText = question.getQuestionENGText();
                    String answerENGText = question.getAnswerENGText();
                    if (i == 3) {
                        questionOneContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionOneResult.setText("参考答案：".concat(answerENGText));
                        String waveTimesI = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimesI)) {
                            questionOneVoiceLayout.setVoiceTime(Long.valueOf(waveTimesI));
                        }
                    } else if (i == 4) {
                        questionTwoContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionTwoResult.setText("参考答案：".concat(answerENGText));
                        String waveTimesI = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimesI)) {
                            questionTwoVoiceLayout.setVoiceTime(Long.valueOf(waveTimesI));
                        }
                    } else if (i == 5) {
                        questionThreeContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionThreeResult.setText("参考答案：".concat(answerENGText));
                        String waveTimesI = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimesI)) {
                            questionThreeVoiceLayout.setVoiceTime(Long.valueOf(waveTimesI));
                        }
                    } else if (i == 6) {
                        questionFourContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionFourResult.setText("参考答案：".concat(answerENGText));
                        String waveTimesI = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimesI)) {
                            questionFourVoiceLayout.setVoiceTime(Long.valueOf(waveTimesI));
                        }
                    } else if (i == 7) {
                        questionFiveContent.setText("问题：".concat(questionENGText).concat("\n").concat("回答："));
                        questionFiveResult.setText("参考答案：".concat(answerENGText));
                        String waveTimesI = question.getWaveTimes();
                        if (!TextUtils.isEmpty(waveTimesI)) {
                            questionFiveVoiceLayout.setVoiceTime(Long.valueOf(waveTimesI));
                        }
                    }
                }
            }
            // Score labels read indices 0 to 7 directly, so part 2 needs at least eight questions.
            // If the formatter gives 8.00 and 10.00, the first label reads 1、(得分：8.00分/10.00分).
            List<BranoViaResultInfo.Question> questionList = result.getQuestionList();
            String score1 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(0).getScore()));
            String score2 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(0).getFullScore()));
            askOne.setText("1、(得分：".concat(score1).concat("分/").concat(score2).concat("分)"));
            score1 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(1).getScore()));
            score2 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(1).getFullScore()));
            askTwo.setText("2、(得分：".concat(score1).concat("分/").concat(score2).concat("分)"));
            score1 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(2).getScore()));
            score2 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(2).getFullScore()));
            askThree.setText("3、(得分：".concat(score1).concat("分/").concat(score2).concat("分)"));
            score1 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(3).getScore()));
            score2 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(3).getFullScore()));
            questionOne.setText("1、(得分：".concat(score1).concat("分/").concat(score2).concat("分)"));
            score1 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(4).getScore()));
            score2 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(4).getFullScore()));
            questionTwo.setText("2、(得分：".concat(score1).concat("分/").concat(score2).concat("分)"));
            score1 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(5).getScore()));
            score2 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(5).getFullScore()));
            questionThree.setText("3、(得分：".concat(score1).concat("分/").concat(score2).concat("分)"));
            score1 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(6).getScore()));
            score2 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(6).getFullScore()));
            questionFour.setText("4、(得分：".concat(score1).concat("分/").concat(score2).concat("分)"));
            score1 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(7).getScore()));
            score2 = NumberFormatter.formatTwoDecimals(Double.valueOf(questionList.get(7).getFullScore()));
            questionFive.setText("5、(得分：".concat(score1).concat("分/").concat(score2).concat("分)"));
            // Gathers the question, recording and answer audio for every item, so that slot 1 + 3i
            // + k holds item i's clip k, with slot 0 for the dialog audio.
            String dialogAudio = result.getAudioPath();
            String dialogQuestion1 = questionList.get(0).getQuestionAudio();
            String dialogRecord1 = questionList.get(0).getRecordAudio();
            String dialogAnswer1 = questionList.get(0).getAnswerAudio();
            String dialogQuestion2 = questionList.get(1).getQuestionAudio();
            String dialogRecord2 = questionList.get(1).getRecordAudio();
            String dialogAnswer2 = questionList.get(1).getAnswerAudio();
            String dialogQuestion3 = questionList.get(2).getQuestionAudio();
            String dialogRecord3 = questionList.get(2).getRecordAudio();
            String dialogAnswer3 = questionList.get(2).getAnswerAudio();
            String monologueQuestion1 = questionList.get(3).getQuestionAudio();
            String monologueRecord1 = questionList.get(3).getRecordAudio();
            String monologueAnswer1 = questionList.get(3).getAnswerAudio();
            String monologueQuestion2 = questionList.get(4).getQuestionAudio();
            String monologueRecord2 = questionList.get(4).getRecordAudio();
            String monologueAnswer2 = questionList.get(4).getAnswerAudio();
            String monologueQuestion3 = questionList.get(5).getQuestionAudio();
            String monologueRecord3 = questionList.get(5).getRecordAudio();
            String monologueAnswer3 = questionList.get(5).getAnswerAudio();
            String monologueQuestion4 = questionList.get(6).getQuestionAudio();
            String monologueRecord4 = questionList.get(6).getRecordAudio();
            String monologueAnswer4 = questionList.get(6).getAnswerAudio();
            String monologueQuestion5 = questionList.get(7).getQuestionAudio();
            String monologueRecord5 = questionList.get(7).getRecordAudio();
            String monologueAnswer5 = questionList.get(7).getAnswerAudio();
            audioPaths.put(0, dialogAudio);
            audioPaths.put(1, dialogQuestion1);
            audioPaths.put(2, dialogRecord1);
            audioPaths.put(3, dialogAnswer1);
            audioPaths.put(4, dialogQuestion2);
            audioPaths.put(5, dialogRecord2);
            audioPaths.put(6, dialogAnswer2);
            audioPaths.put(7, dialogQuestion3);
            audioPaths.put(8, dialogRecord3);
            audioPaths.put(9, dialogAnswer3);
            audioPaths.put(10, monologueQuestion1);
            audioPaths.put(11, monologueRecord1);
            audioPaths.put(12, monologueAnswer1);
            audioPaths.put(13, monologueQuestion2);
            audioPaths.put(14, monologueRecord2);
            audioPaths.put(15, monologueAnswer2);
            audioPaths.put(16, monologueQuestion3);
            audioPaths.put(17, monologueRecord3);
            audioPaths.put(18, monologueAnswer3);
            audioPaths.put(19, monologueQuestion4);
            audioPaths.put(20, monologueRecord4);
            audioPaths.put(21, monologueAnswer4);
            audioPaths.put(22, monologueQuestion5);
            audioPaths.put(23, monologueRecord5);
            audioPaths.put(24, monologueAnswer5);
        } else if ("3".equals(part)) {
            originalText.setText(orginalText);
            if (!TextUtils.isEmpty(waveTimes)) {
                audioVoiceLayout.setVoiceTime(Long.valueOf(waveTimes));
            }
            String audioRecord = result.getQuestionList().get(0).getRecordAudio();
            audioPaths.put(0, result.getAudioPath());
            audioPaths.put(1, audioRecord);
        }
    }

    @Override
    public void showListError(String msg) {

    }

    /**
     * Called once question info has loaded for a stored answer. It builds the result with the
     * stored part answer and this question info, and the reply reaches showTalkResult.
     */
    @Override
    public void showQuestion(QuestionInfo questionInfo) {
        resultPresenter.buildTalkResult(isTest, part, code, answerInfo, fullScore, partAnswer, questionInfo);
    }
}
