/*
 * Shows one dictionary word in full and lets the user play its pronunciation, collect it, write a
 * note on it or report an error in it. The header is first filled from intent extras. Once the
 * user is known, onUserInfoReady requests the detail, and showWordDetail stores it in wordDetail,
 * redraws the header and builds every lower section as views made in code. Five presenters share
 * this activity as their callback view, and their answers arrive in the show and on methods, which
 * update the flags collected and soundPool. Audio is played by loading a file into the SoundPool,
 * whose load listener plays the sample. Tapping a word in an example or a related word runs a
 * search or opens another instance of this screen.
 */
package com.gardavio.eng100.word.pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.flyco.roundview.RoundLinearLayout;
import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordDetailJson;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdateNotes;
import com.gardavio.eng100.word.bean.event.WordPerformEvent;
import com.gardavio.eng100.word.view.SelectableTextView;
import com.gardavio.eng100.word.view.VolumeView;

import app.config.ApiUrls;
import app.answer.db.AnswerRecordDao;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.study.common.base.util.QuestionResult;
import app.util.ToastUtil;
import android.app.Dialog;
import app.study.common.word.listener.OnWordClickListener;
import app.word.ui.BottomWordListDialog;
import app.word.ui.CorrectMistakeDialog;
import app.word.ui.NotesDialog;
import app.word.ui.adapter.WordBottomAdapter;
import app.download.service.ReviewPresenter;
import app.download.service.SubmitPresenter;
import app.download.service.SyncPresenter2;
import app.download.service.VideoFramePresenter;
import app.download.service.WordQueryPresenter;
import app.word.ui.view.GenericListView;
import app.word.ui.view.VideoFrameView;
import app.word.ui.view.SubmitView;
import app.word.ui.view.SyncView;
import app.word.ui.view.WordSettingsView;
import app.word.constant.DelimitedIds;
import app.word.constant.FontManager;
import app.word.constant.WordPaths;

import java.io.File;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * Word detail screen. Intent extras give a quick preview of the word, its phonetics and its
 * meaning. The full detail then arrives through showWordDetail, and every section below the
 * header is built in code from it. The class is the callback view for five presenters, so several
 * interface methods have empty bodies.
 */
public class WordDetailActivity
        extends BaseActivity
        implements GenericListView<WordDetailJson, Word>, WordSettingsView, SubmitView, SyncView, VideoFrameView {

    /**
     * Word loader for this screen. onUserInfoReady calls loadWordDetail on it, showWordDetail
     * calls removeWordFromList with the loaded id and spelling, and tapped example words are sent
     * to searchExactWords.
     */
    private WordQueryPresenter wordPresenter;
    /**
     * Handles per-user actions on the loaded word: the collect check and toggle, the word
     * settings, and loading and saving notes. Every call passes the inherited userId together with
     * the detail's word id.
     */
    private ReviewPresenter actionPresenter;
    /**
     * Used only for submitForm, when the correction dialog is confirmed from the bottom button or
     * from the popup menu.
     */
    private SubmitPresenter errorPresenter;
    /**
     * Gets the class simple name as its token in initPresenters. syncRecords is called on it after
     * a note save returns true and after a correction submit succeeds, each time with userId and
     * deviceId.
     */
    private SyncPresenter2 syncPresenter;
    /**
     * showVideo asks it for the cover frame of a video URL. The result comes back through
     * showFrame or showFrameError.
     */
    private VideoFramePresenter videoPresenter;

    /**
     * Passed to statusBarConfig.titleBar in initContent, after the header text is set.
     */
    private ConstraintLayout toolbarLayout;
    private ConstraintLayout backLayout;
    private ConstraintLayout rightLayout;
    /**
     * Menu icon in the toolbar. A tap rotates it to 45 degrees and opens the popup as the rotation
     * starts. The popup's dismiss listener rotates it back to 0.
     */
    private AppCompatImageView rightImage;

    /**
     * showActionPopup creates it when it is null, and its own dismiss listener sets it back to
     * null, so the next tap after a dismissal builds a new window.
     */
    private PopupWindow actionPopup;

    private RelativeLayout containerLayout;
    /**
     * First shows the word from the intent extra. showWordDetail then replaces it with the loaded
     * word, drawn in the phonetic typeface from FontManager.
     */
    private TextView wordView;
    private TextView englishPhoneticView;
    private TextView amPhoneticView;
    private TextView frequencyView;
    private TextView toolbarTitleView;
    /**
     * Holds the part of speech in italics followed by the meaning. initContent builds it from
     * extras and showWordDetail rebuilds it from the detail.
     */
    private TextView chineseView;
    private TextView diffPointView;
    private TextView highFrequencyView;
    private TextView sampleNameView;
    /**
     * Speaker views for the two accents. The load listener in showWordSettings animates one of
     * them, chosen by audioType, and showWordDetail hides one when the detail has no audio file
     * name for that accent.
     */
    private VolumeView englishVolumeView;
    private VolumeView amVolumeView;

    /**
     * Frame around the video thumbnail. showFrame, showFrameError and showVideo each replace its
     * click listener, switching it between opening the player and retrying the load.
     */
    private FrameLayout attachVideoLayout;
    private RoundedImageView videoThumbView;
    private TextView videoHintView;
    private ImageView videoStartImage;

    /**
     * Section containers filled in code by showExtraSections and its helpers. The helpers only
     * append children, and a container is made visible only after something has been added to it.
     * showExtraSections sets four of these, the paraphrase, idiom, note and discrimination
     * containers, to GONE before filling them.
     */
    private LinearLayout idiomaticLayout;
    private LinearLayout wordTypeLayout;
    private LinearLayout englishSymbolsLayout;
    private LinearLayout amSymbolsLayout;
    private LinearLayout classicsExamLayout;
    private LinearLayout discriminateLayout;
    private LinearLayout notesLayout;
    /**
     * List of related words below the header. showWordList fills it through showRelatedWords and
     * then clamps its height to 1 pixel. toggleOtherWordPart animates that height between 1 and
     * expandedHeight.
     */
    private LinearLayout otherWordPartLayout;
    private LinearLayout paraphraseLayout;
    private LinearLayout examLinkLayout;
    private LinearLayout attachLayout;
    private LinearLayout familyWordLayout;

    /**
     * Tappable header row for the related-word list. A tap runs toggleOtherWordPart, and
     * showWordList shows or hides this row together with the list.
     */
    private RelativeLayout otherPartOfSpeechLayout;
    /**
     * Bar holding the next-word button. initContent hides it when the action extra is 0, which is
     * also the value when the extra is absent.
     */
    private RelativeLayout bottomLayout;
    private Button nextWordButton;
    /**
     * Both buttons get click listeners in initViews but start GONE. showActionPopup offers the
     * same notes and correction flows from the toolbar menu.
     */
    private RoundTextView notesButton;
    private RoundTextView errorCorrectionButton;

    /**
     * Replaced by a new dialog on every notes request, from either entry point. showNoteContent
     * shows it and a successful onNoteSaved dismisses it.
     */
    private NotesDialog notesDialog;
    /**
     * Replaced by a new dialog on every correction request. showSubmitSuccess dismisses it once
     * the submit has gone through.
     */
    private CorrectMistakeDialog errorDialog;

    /**
     * Both marks are shown only when the detail's OutPoint or IsPoint value is above 0. Zero and
     * negative values hide them.
     */
    private ImageView outPointImage;
    private ImageView pointImage;
    /**
     * A single listener that ignores focus changes. The same instance must be passed to
     * requestAudioFocus and abandonAudioFocus so that releasing focus matches the earlier request.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private Dialog dialog;

    /**
     * Obtained on first use in requestAudioFocus and set to null in releaseAudioFocus. Back and
     * onDestroy both release focus, so the second release finds null and does nothing.
     */
    private AudioManager audioManager;

    /**
     * Null until showWordDetail runs. Every click branch and popup item that needs the word
     * returns early while it is null, and every section builder reads from it.
     */
    private WordDetailJson wordDetail;

    /**
     * Rebuilt in showWordSettings, then released and set to null in onDestroy. A phonetic tap
     * before the settings arrive finds it null, so nothing is loaded or played.
     */
    private SoundPool soundPool;
    private int soundCount;
    /**
     * Id returned by the most recent load. It is unloaded before the next load so the pool holds
     * one sample at a time, and it is reset to 0 whenever a new pool is built.
     */
    private int loadedSoundId;
    /**
     * Set to 1 by the English phonetic row and to 2 by the American row before loading. The load
     * listener animates englishVolumeView for 1 and amVolumeView for any other value.
     */
    private int audioType;
    /**
     * Word id from the intent. It is sent unchanged to loadWordDetail, and showWordDetail reads
     * the id from the detail through its own local variable.
     */
    private int wordId;
    /**
     * Value of the from extra. When it is 1, onBackPressed posts a sticky UpdateNotes(1) event.
     */
    private int from;
    /**
     * File path from the most recent phonetic tap. It is worked out again from wordDetail on every
     * tap.
     */
    private String audioPath = null;
    /**
     * Value of the action extra. initContent hides the bottom bar when it is 0.
     */
    private int action = 0;
    /**
     * Mirrors the collect state. showCollectCheck sets it, and the collect and cancel
     * callbacks flip it. The popup menu reads it to choose between collecting and cancelling.
     */
    private boolean collected = false;
    /**
     * False means the related-word list is collapsed. toggleOtherWordPart flips it and then picks
     * the direction of the animation from its new value.
     */
    private boolean isExpanded;
    /**
     * Full height of the related-word list, measured at the end of showRelatedWords. It is 0 until
     * that runs, so a toggle before any list arrives animates between 1 and 0.
     */
    private int expandedHeight = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_detail;
    }

    /**
     * Binds the views from the layout into fields and registers this activity as their click
     * listener, and onClick then tells the views apart by id. initContent writes into these
     * fields, so they must be bound before it runs.
     */
    @Override
    public void initViews() {

        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        wordView = (TextView) findViewById(R.id.tvWord);
        outPointImage = (ImageView) findViewById(R.id.imageOutPoint);
        toolbarTitleView = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        rightLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        rightImage = (AppCompatImageView) findViewById(R.id.toolbarImageRight);
        nextWordButton = (Button) findViewById(R.id.btnNextWord);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlWordDetailBottom);
        englishPhoneticView = (TextView) findViewById(R.id.tvEnglishPhoneticSymbols);
        amPhoneticView = (TextView) findViewById(R.id.tvAmPhoneticSymbols);
        frequencyView = (TextView) findViewById(R.id.tvWordFre);
        wordTypeLayout = (LinearLayout) findViewById(R.id.llWordType);
        englishSymbolsLayout = (LinearLayout) findViewById(R.id.llEnglishSymbols);
        amSymbolsLayout = (LinearLayout) findViewById(R.id.llAmSymbols);

        paraphraseLayout = (LinearLayout) findViewById(R.id.llParaphrase);
        notesLayout = (LinearLayout) findViewById(R.id.llNotes);
        idiomaticLayout = (LinearLayout) findViewById(R.id.llIdiomatic);
        discriminateLayout = (LinearLayout) findViewById(R.id.llDiscriminate);
        classicsExamLayout = (LinearLayout) findViewById(R.id.llClassicsExamination);
        examLinkLayout = (LinearLayout) findViewById(R.id.llExaminationLink);
        otherWordPartLayout = (LinearLayout) findViewById(R.id.llOtherWordPart);

        diffPointView = (TextView) findViewById(R.id.tvWordDiffPoint);
        highFrequencyView = (TextView) findViewById(R.id.tvWordHighFrequency);
        otherPartOfSpeechLayout = (RelativeLayout) findViewById(R.id.rlOtherWordPartOfSpeech);
        chineseView = (TextView) findViewById(R.id.tvChinese);

        englishVolumeView = (VolumeView) findViewById(R.id.englishVolumeView);
        amVolumeView = (VolumeView) findViewById(R.id.amVolumeView);

        notesButton = (RoundTextView) findViewById(R.id.tvNotes);
        errorCorrectionButton = (RoundTextView) findViewById(R.id.tvErrorCorrection);

        sampleNameView = (TextView) findViewById(R.id.tvBookUnitSampleName);

        attachVideoLayout = (FrameLayout) findViewById(R.id.llAttachVideo);
        attachLayout = (LinearLayout) findViewById(R.id.llAttach);
        familyWordLayout = (LinearLayout) findViewById(R.id.llFamilyWord);
        videoThumbView = (RoundedImageView) findViewById(R.id.videoThumbImageView);
        videoHintView = (TextView) findViewById(R.id.tvVideoHint);
        videoStartImage = (ImageView) findViewById(R.id.imageVideoStart);
        pointImage = (ImageView) findViewById(R.id.imagePoint);

        // Each view registered here reaches onClick. A view registered without a matching id
        // branch there only gets the base class's super.onClick handling.
        backLayout.setOnClickListener(this);
        nextWordButton.setOnClickListener(this);

        englishSymbolsLayout.setOnClickListener(this);
        amSymbolsLayout.setOnClickListener(this);

        errorCorrectionButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);
        otherPartOfSpeechLayout.setOnClickListener(this);

        // Hidden here, but their click listeners stay in place, so making them visible elsewhere
        // is enough to bring back the notes and correction buttons.
        notesButton.setVisibility(View.GONE);
        errorCorrectionButton.setVisibility(View.GONE);

        // The menu icon is set in code and the right slot is shown. A tap on the slot runs the
        // branch that animates the icon and opens showActionPopup.
        rightLayout.setOnClickListener(this);
        rightImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_action_menu));
        rightLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initContent() {
        // Fills the header from intent extras so the word shows before the detail request returns.
        // showWordDetail later overwrites the same views. A null intent leaves the header
        // empty but still sets up the toolbar and audio focus.
        Intent intent = getIntent();
        if (intent != null) {
            // from and action default to 0 when absent, so a caller that passes neither gets no
            // notes event on back and no bottom bar.
            from = intent.getIntExtra("from", 0);
            // wordid defaults to 0 when absent, and onUserInfoReady passes it to the detail request
            // unchanged.
            wordId = intent.getIntExtra("wordid", 0);
            // Each string extra is checked with TextUtils.isEmpty, so a null extra and an empty
            // extra are both treated as absent.
            String word = intent.getStringExtra("word");
            String partOfSpeech = intent.getStringExtra("partOfSpeech");
            String chinese = intent.getStringExtra("chinese");
            String enPhoneticSymbol = intent.getStringExtra("enPhoneticSymbol");
            String amPhoneticSymbol = intent.getStringExtra("usPhoneticSymbol");
            action = intent.getIntExtra("action", 0);


            // Cleared first. When chinese is absent the view is then made INVISIBLE rather than
            // GONE, so it keeps its space in the layout until the detail arrives.
            chineseView.setText("");
            if (!TextUtils.isEmpty(word)) {
                wordView.setText(word);
            }

            if (!TextUtils.isEmpty(chinese)) {
                chineseView.setVisibility(View.VISIBLE);
                // A missing part of speech becomes the empty string so the concat below cannot
                // fail on null, and the italic span then covers zero characters.
                if (!TextUtils.isEmpty(partOfSpeech)) {
                    chineseView.setText(partOfSpeech);
                } else {
                    partOfSpeech = "";
                }
                // Worked example: part of speech "v." and meaning M give "v.M", with the italic
                // span over indices 0 to 2, which covers only "v.".
                SpannableStringBuilder builder =
                        new SpannableStringBuilder(partOfSpeech.concat(chinese));
                builder.setSpan(
                        new StyleSpan(Typeface.ITALIC), 0,
                        partOfSpeech.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                chineseView.setText(builder);

            } else {
                chineseView.setVisibility(View.INVISIBLE);
            }

            // Slashes are added here around the symbol from the extra. showWordDetail formats the
            // loaded symbol the same way.
            if (!TextUtils.isEmpty(enPhoneticSymbol)) {
                englishSymbolsLayout.setVisibility(View.VISIBLE);
                englishPhoneticView.setVisibility(View.VISIBLE);

                englishPhoneticView.setText("/" + enPhoneticSymbol + "/");

            } else {
                // INVISIBLE for now. showWordDetail switches to GONE once it has the real
                // data.
                englishPhoneticView.setVisibility(View.INVISIBLE);
            }

            // American symbol from the usPhoneticSymbol extra, handled the same way as the English
            // one above.
            if (!TextUtils.isEmpty(amPhoneticSymbol)) {
                amSymbolsLayout.setVisibility(View.VISIBLE);
                amPhoneticView.setVisibility(View.VISIBLE);
                amPhoneticView.setText("/" + amPhoneticSymbol + "/");
            } else {
                amPhoneticView.setVisibility(View.INVISIBLE);
            }
        }

        // The status bar setup is applied to the toolbar after the header views are filled.
        statusBarConfig.titleBar(toolbarLayout).init();

        backLayout.setVisibility(View.VISIBLE);
        toolbarTitleView.setText("单词详情");

        // Callers must pass a non-zero action extra to keep the next-word bar. The search and
        // related-word launches in this screen pass none, so the screens they open hide it.
        if (action == 0) {
            bottomLayout.setVisibility(View.GONE);
        }

        // The listener does nothing with focus changes, so losing focus neither pauses nor lowers
        // the SoundPool here.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };

        // 请求系统audio焦点
        requestAudioFocus();

    }

    /**
     * Creates the five presenters with this activity as their callback view and attaches each one
     * through attachPresenter. The fields have to be set before onUserInfoReady and showWordDetail
     * call into them.
     */
    @Override
    public void initPresenters() {
        wordPresenter = new WordQueryPresenter(this);
        attachPresenter(wordPresenter, this);

        actionPresenter = new ReviewPresenter(this);
        attachPresenter(actionPresenter, this);

        errorPresenter = new SubmitPresenter(this);
        attachPresenter(errorPresenter, this);

        syncPresenter =  new SyncPresenter2(this);
        // The token is the class simple name, "WordDetailActivity", and it is set before the
        // presenter is attached.
        syncPresenter.setToken(this.getClass().getSimpleName());
        attachPresenter(syncPresenter, this);

        videoPresenter = new VideoFramePresenter(this);
        attachPresenter(videoPresenter, this);
    }

    /**
     * Runs once the user is known, because the pay check and the detail request both depend on
     * userId.
     */
    @Override
    public void onUserInfoReady() {
        // The pay flag is read for this user from the local AnswerRecordDao, as a direct call that
        // returns a String.
        String isPayWord =
                new AnswerRecordDao(AppUtils.getAppContext()).getIsPayWord(userId);
        // Only the exact string "0" leads to the daily-limit check. A null flag or any other value
        // skips it. When the limit check returns false, the pay screen opens and this one
        // finishes.
        if ("0".equals(isPayWord) && !DelimitedIds.checkDailyLimit(userId)) {
            startActivity(new Intent(this, PayWordsActivity.class));
            finish();
        }
        // The detail request for wordId goes out on both paths, and its answer arrives in
        // showWordDetail.
        wordPresenter.loadWordDetail(wordId);
    }

    /**
     * Replaces the intent preview with the loaded detail and builds every section. It then asks
     * for the collect state and the word settings. Audio becomes playable only after the settings
     * answer, because showWordSettings creates the SoundPool.
     */
    @Override
    public void showWordDetail(WordDetailJson wordDetailJson) {

        // Stored before anything is drawn, because the section helpers and the click handlers all
        // read this field rather than the argument.
        wordDetail = wordDetailJson;

        int wordId = wordDetail.getWordID();

        wordView.setVisibility(View.VISIBLE);
        wordView.setText(wordDetail.getWord());
        // The phonetic typeface goes to the word and, further down, to each phonetic line that has
        // text. Both phonetic lines are first reset to sans-serif, so a line left without a symbol
        // does not keep an older typeface.
        Typeface wordTypeface = FontManager.getPhoneticTypeface();
        englishPhoneticView.setTypeface(Typeface.SANS_SERIF);
        amPhoneticView.setTypeface(Typeface.SANS_SERIF);
        wordView.setTypeface(wordTypeface);
        String enPhoneticSymbol = wordDetail.getE_Phonetic_Symbol();
        String enAudio = wordDetail.getE_Audio_File();
        // Four cases for each accent. Symbol and audio show the row with its speaker. Symbol only
        // hides the speaker. Audio only hides the symbol text but leaves the row as it was, so it
        // can still be tapped. Neither hides the whole row.
        if (!TextUtils.isEmpty(enPhoneticSymbol)) {
            englishSymbolsLayout.setVisibility(View.VISIBLE);
            englishPhoneticView.setVisibility(View.VISIBLE);
            englishPhoneticView.setTypeface(wordTypeface);
            englishPhoneticView.setText("/" + enPhoneticSymbol + "/");

            if (TextUtils.isEmpty(enAudio)) {
                englishVolumeView.setVisibility(View.GONE);
            }
        } else {
            englishPhoneticView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(enAudio)) {
                englishSymbolsLayout.setVisibility(View.GONE);
            }
        }

        // The American symbol and audio follow the same four cases as the English pair above.
        String usPhoneticSymbol = wordDetail.getU_Phonetic_Symbol();
        String usAudio = wordDetail.getU_Audio_File();
        if (!TextUtils.isEmpty(usPhoneticSymbol)) {
            amSymbolsLayout.setVisibility(View.VISIBLE);
            amPhoneticView.setVisibility(View.VISIBLE);
            amPhoneticView.setTypeface(wordTypeface);
            amPhoneticView.setText("/" + usPhoneticSymbol + "/");

            if (TextUtils.isEmpty(usAudio)) {
                amVolumeView.setVisibility(View.GONE);
            }
        } else {
            amPhoneticView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(usAudio)) {
                amSymbolsLayout.setVisibility(View.GONE);
            }
        }

        // Worked example: a frequency of 3 sets the label followed by 3 on both views, but
        // frequencyView is hidden and only highFrequencyView is shown. A value of 0 or below hides
        // both.
        int lvFrequency = wordDetail.getLv_Frequency();
        int isOutPoint = wordDetail.getOutPoint();
        frequencyView.setText("词频 " + lvFrequency);
        frequencyView.setVisibility(View.GONE);

        // The same <= 0 test is applied to the point and out-point marks, so negative values act
        // like 0.
        int isPoint = wordDetail.getIsPoint();
        if (lvFrequency <= 0) {
            highFrequencyView.setVisibility(View.GONE);
        } else {
            highFrequencyView.setVisibility(View.VISIBLE);
            highFrequencyView.setText("词频 " + lvFrequency);
        }
        if (isPoint <= 0) {
            diffPointView.setVisibility(View.GONE);
            pointImage.setVisibility(View.GONE);
        } else {
            diffPointView.setVisibility(View.VISIBLE);
            pointImage.setVisibility(View.VISIBLE);
        }
        if (isOutPoint <= 0) {
            outPointImage.setVisibility(View.GONE);
        } else {
            outPointImage.setVisibility(View.VISIBLE);
        }

        // Hidden until showWordText supplies a non-empty name.
        sampleNameView.setVisibility(View.GONE);

        // Worked example: part of speech "n.", use method "[C]" and meaning M build "n.[C] M".
        // Without a method the result is "n.M". Only the first partOfSpeech.length() characters
        // are italic.
        String partOfSpeech = wordDetail.getPart_Of_Speech();
        String methodStr = wordDetail.getUse_method();
        SpannableStringBuilder builder;

        String chineseStr = partOfSpeech.concat(wordDetail.getChinese());
        if (!TextUtils.isEmpty(methodStr)) {
            chineseStr = partOfSpeech.concat(methodStr).concat(" ").concat(wordDetail.getChinese());
        }

        builder = new SpannableStringBuilder(chineseStr);
        builder.setSpan(
                new StyleSpan(Typeface.ITALIC), 0,
                partOfSpeech.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        chineseView.setText(builder);
        chineseView.setVisibility(View.VISIBLE);

        // Builds every section below the header from wordDetail, before any presenter is asked for
        // the collect state or the settings.
        showExtraSections();

        // The three presenter calls are made in this order. collected keeps its earlier value
        // until showCollectCheck answers, and taps on the phonetic rows play nothing until
        // showWordSettings has built the pool.
        wordPresenter.removeWordFromList(wordDetail.getWordID(), wordDetail.getWord());
        actionPresenter.checkCollected(userId, wordDetail.getWordID());
        actionPresenter.loadWordSettings(userId);
    }

    @Override
    public void showUpdate(String correctMeaning, String correctWord) {

    }

    @Override
    public void onNoteDeleted(boolean result, int sourceId) {

    }

    /**
     * Sets the flag that makes the next popup show the cancel-collect label and icon.
     */
    @Override
    public void onStrangeDropped(boolean result) {
        collected = true;
        ToastUtil.showToast("已收藏");
    }

    /**
     * Result of videoPresenter.loadCoverFrame. A frame turns the thumbnail into a play button that
     * opens PlayVideoActivity with the same URL. A null frame gets the same error state as
     * showFrameError, and a tap retries showVideo.
     */
    @Override
    public void showFrame(String videoUrl, Bitmap videoFrame) {
        // A non-null frame turns the slot into a play button. The play icon replaces the loading
        // icon and the hint text is hidden.
        if (videoFrame != null) {
            attachLayout.setVisibility(View.VISIBLE);
            videoStartImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.image_play_video_stop));
            videoHintView.setVisibility(View.GONE);
            // The frame is drawn with rounded corners whose radius comes from dimen x10, and the
            // final argument 15 is passed as given.
            videoThumbView.setRoundedBitmap(videoFrame, AppUtils.getDimensionPixelSize(R.dimen.x10), 15);
            // The listener keeps the videoUrl passed in, so each tap opens the player for the same
            // URL that produced this frame.
            attachVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, PlayVideoActivity.class);
                    intent.putExtra("videoUrl", videoUrl);
                    startActivity(intent);
                    // Cross-fades between this screen and the player, using the platform fade
                    // animations.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        } else {
            videoStartImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.image_video_load_error));
            videoHintView.setVisibility(View.VISIBLE);
            videoHintView.setText(AppUtils.getString(R.string.load_video_error_hint));
            // A tap retries through showVideo, which checks the network again before asking for
            // the frame.
            attachVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideo(videoUrl);
                }
            });
        }
    }

    @Override
    public void showSubmitError(String message) {
        // The message is shown as a single toast, and the correction dialog is left open so the
        // user can submit again.
        ToastUtil.showSingleToast(message);
    }

    @Override
    public void initConfig() {

    }

    /**
     * Counterpart of onStrangeDropped: it clears the flag the popup menu reads.
     */
    @Override
    public void onCollectRemoved(Boolean result, int sourceId) {
        collected = false;
        ToastUtil.showToast("取消收藏");
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showRetryView() {

    }

    /**
     * Fills the source label under the header. Null or empty text hides it again.
     */
    @Override
    public void showWordText(String articleOrKey) {
        if (!TextUtils.isEmpty(articleOrKey)) {
            sampleNameView.setVisibility(View.VISIBLE);
            sampleNameView.setText(articleOrKey);
        } else {
            sampleNameView.setVisibility(View.GONE);
        }
    }

    /**
     * A repeated settings answer first releases the previous pool, so two pools are never alive at
     * once.
     */
    @Override
    public void showWordSettings(UserWordSettingsInfo info) {
        // Stored from the settings answer.
        soundCount = info.getSoundCount();

        if (soundPool != null) {
            soundPool.release();
        }
        // Allows up to 3 streams at once on STREAM_MUSIC, the same stream used in the audio-focus
        // request.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        // Reset because ids from the released pool have no meaning in the new one.
        loadedSoundId = 0;
        // Loading is what starts playback. Every sample that finishes loading is played at once at
        // full volume on both channels, priority 0, no loop, normal rate. onClick therefore never
        // calls play(), and each tap loads the file again.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(final SoundPool soundPool,
                                       final int soundId,
                                       final int status) {
                String msg = "sampleId:" + soundId + ",status:" + status;
                // audioType was set by the tap that started this load, so the animation normally
                // runs on the speaker of the row that was tapped.
                if (audioType ==1) {
                    if (englishVolumeView != null) {
                        englishVolumeView.startVolumeAnimationDelayed(100);
                    }
                } else {
                    if (amVolumeView != null) {
                        amVolumeView.startVolumeAnimationDelayed(100);
                    }
                }

                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        });
    }

    /**
     * The success and error callbacks below have empty bodies, so this screen ignores them.
     */
    @Override
    public void showSuccess(String s) {

    }

    @Override
    public void showError(String message) {

    }

    /**
     * Same error state as the null-frame branch of showFrame. The message argument is not shown to
     * the user.
     */
    @Override
    public void showFrameError(String videoUrl, String message) {
        videoStartImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.image_video_load_error));
        videoHintView.setVisibility(View.VISIBLE);
        videoHintView.setText(AppUtils.getString(R.string.load_video_error_hint));
        attachVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideo(videoUrl);
            }
        });
    }

    /**
     * Receives the results of the example-word search started in setupSelectableText. A non-empty
     * list opens a bottom sheet, and picking an item starts another WordDetailActivity on top of
     * this one. An empty list shows a message instead.
     */
    @Override
    public void showSearchResults(List<Word> explainList) {
        if (explainList.size() > 0) {
            BottomWordListDialog.Builder<Word> builder =
                    new BottomWordListDialog.Builder<>(this);
            BottomWordListDialog bottomWordListDialog = builder
                    .setItems(explainList)
                    .setAdapter(new WordBottomAdapter(explainList))
                    .setOnItemClickListener(new BottomWordListDialog.ItemClickListener<Word>() {
                        @Override
                        public void onItemSelected(Word item) {
                            // Passes the same extras that initContent reads, which gives the new
                            // screen its header preview at once. No action extra is passed, so the
                            // new screen hides its next-word bar.
                            Intent intent = new Intent(WordDetailActivity.this, WordDetailActivity.class);
                            intent.putExtra("wordid", item.getId());
                            intent.putExtra("word", item.getWord());
                            intent.putExtra("partOfSpeech", item.getPart_Of_Speech());
                            intent.putExtra("chinese", item.getChinese());
                            intent.putExtra("enPhoneticSymbol", item.getEn_Phonetic_Symbol());
                            intent.putExtra("usPhoneticSymbol", item.getUsa_Phonetic_Symbol());
                            startActivity(intent);
                        }
                    }).build();
            bottomWordListDialog.show();
        } else {
            showMessage(null, "没有查到");
        }
    }

    /**
     * Both loading methods only forward to the base activity's second loading indicator.
     */
    @Override
    public void hideLoading() {

        hideLoading2();
    }

    @Override
    public void showLoading() {

        showLoading2();
    }

    @Override
    public void onWrongDeleted(boolean isCollected, int sourceId) {

    }

    @Override
    public void showDictionary(String s) {

    }

    @Override
    public void onWordRemovedFromList(Boolean result, int sourceId) {

    }

    /**
     * After a correction is accepted, this user's and device's records are synced and then the
     * dialog is closed. errorDialog is null if no correction dialog was created in this screen.
     */
    @Override
    public void showSubmitSuccess(String message) {
        syncPresenter.syncRecords(userId, deviceId);
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    /**
     * Stores the collect state so the next popup shows the matching label. A popup that is already
     * open is not redrawn.
     */
    @Override
    public void showCollectCheck(boolean isCollected) {
        collected = isCollected;
    }

    /**
     * Shows the dialog only if a notes request created one. The fetched text is set as the note
     * the dialog starts with.
     */
    @Override
    public void showNoteContent(String notes) {
        if (notesDialog != null) {
            notesDialog.setInitialNote(notes);
            notesDialog.show();
        }
    }

    @Override
    public void showWord(Word word) {

    }

    @Override
    public void showWordList(List<Word> list) {
        // A non-empty list shows both the toggle row and the list, and an empty list hides both,
        // so the toggle row never appears without content.
        if (list.size() > 0) {
            otherWordPartLayout.setVisibility(View.VISIBLE);
            otherPartOfSpeechLayout.setVisibility(View.VISIBLE);

            // The rows are added while the list still has its normal height, because
            // showRelatedWords measures that height to get expandedHeight.
            showRelatedWords(otherWordPartLayout, list);

            // The collapsed height is 1 pixel, the same value toggleOtherWordPart animates from
            // when opening and back to when closing. isExpanded stays false, matching this
            // collapsed state.
            ViewGroup.LayoutParams layoutParams = otherWordPartLayout.getLayoutParams();
            layoutParams.height = 1;
            otherWordPartLayout.setLayoutParams(layoutParams);
        } else {
            otherWordPartLayout.setVisibility(View.GONE);
            otherPartOfSpeechLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPlanStatus(int type) {

    }

    @Override
    public void showCollectWords(List<Word> explainList) {

    }

    @Override
    public void showWrongTests(List<WordTest> wordTestList) {

    }

    @Override
    public void showWords(List<WordDetailJson> wordDetailList) {

    }

    @Override
    public void showNotes(NoteRecord record) {

    }

    @Override
    public void onNoteSaved(boolean result) {
        // Only a true result closes the dialog and starts a sync. On false the dialog stays open.
        if (result) {
            if (notesDialog != null) {
                notesDialog.dismiss();
            }
            syncPresenter.syncRecords(userId, deviceId);
        }
    }

    /**
     * Handles every click registered in initViews. The phonetic rows, the notes button and the
     * correction button all return early until wordDetail is loaded.
     */
    @Override
    public void onClick(View view) {
        // The base class handles the click first, and the branches below then act on the view id.
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (viewId == R.id.llEnglishSymbols) {
            if (wordDetail == null) {
                return;
            }
            // The English row asks getAudioPath for folder index 0 and the American row asks for
            // 1, each with that accent's file name from the detail.
            audioType = 1;
            audioPath = WordPaths.getAudioPath(0, wordDetail.getE_Audio_File());
            File f = new File(audioPath);
            // The file must already be on disk. When it is missing, the download screen opens with
            // status 1 and nothing is played.
            if (f.exists()) {
                if (soundPool != null) {
                    // The previous sample is unloaded and this file is loaded again. Playback then
                    // starts in the load listener built by showWordSettings.
                    soundPool.unload(loadedSoundId);
                    loadedSoundId = soundPool.load(audioPath, 1);
                }
            } else {
                Intent intentDownload = new Intent(activity, DownloadAudioActivity.class);
                intentDownload.putExtra("status", 1);
                startActivity(intentDownload);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        } else if (viewId == R.id.llAmSymbols) {
            if (wordDetail == null) {
                return;
            }
            audioType = 2;
            audioPath = WordPaths.getAudioPath(1, wordDetail.getU_Audio_File());

            File usf = new File(audioPath);
            if (usf.exists()) {
                if (soundPool != null) {
                    soundPool.unload(loadedSoundId);
                    loadedSoundId = soundPool.load(audioPath, 1);
                }
            } else {
                Intent intentDownload = new Intent(activity, DownloadAudioActivity.class);
                intentDownload.putExtra("status", 1);
                startActivity(intentDownload);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        } else if (viewId == R.id.rlOtherWordPartOfSpeech) {
            toggleOtherWordPart();
        } else if (viewId == R.id.btnNextWord) {
            // The event is posted as sticky before finishing, so a subscriber that registers after
            // this screen closes still receives it.
            EventBus.getDefault().postSticky(new WordPerformEvent(2));
            finish();
        } else if (viewId == R.id.tvNotes) {
            if (wordDetail == null) {
                return;
            }

            // A new dialog is created on each tap. It is shown only from showNoteContent,
            // after loadNoteContent answers.
            notesDialog = new NotesDialog(activity, new NotesDialog.OnNoteSaveListener() {
                @Override
                public void onNoteSaved(int wordId, String note) {
                    actionPresenter.addNote(wordId, note, userId);
                }
            });
            // The dialog gets the user id and the word id before the fetch, so showNoteContent
            // only has to set the text and show it.
            notesDialog.setNote(userId);
            notesDialog.setPosition(wordDetail.getWordID());
            actionPresenter.loadNoteContent(userId, wordDetail.getWordID());

        } else if (viewId == R.id.tvErrorCorrection) {
            if (wordDetail == null) {
                return;
            }

            // The confirm listener reads wordDetail when it runs, not when the dialog opens, so it
            // submits for whatever word is loaded at that moment.
            errorDialog = new CorrectMistakeDialog(activity, new CorrectMistakeDialog.OnCorrectMistakeListener() {
                @Override
                public void onConfirm(String correctMeaning, String correctWord) {
                    errorPresenter.submitForm(
                            userId,
                            deviceId,
                            wordDetail.getWordID(),
                            wordDetail.getWord(),
                            correctMeaning,
                            correctWord
                    );
                }
            });
            // Unlike the notes dialog, this one is shown at once, because it needs no data fetched
            // first.
            errorDialog.show();

        } else if (viewId == R.id.cons_toolbar_Right) {
            Runnable triggerPopupAction =
            new Runnable() {
                @Override
                public void run() {
                    showActionPopup();
                }
            };
            // withStartAction runs the popup code as the 500 ms rotation begins, so the menu does
            // not wait for the turn to finish.
            rightImage.animate().setDuration(500)
                    .setInterpolator(new AccelerateInterpolator())
                    .rotation(45)
                    .withStartAction(triggerPopupAction)
                    .start();
        }
    }

    /**
     * Order matters. The notes event is posted whenever from is 1, even when back only closes a
     * dialog. A showing dialog is dismissed and the screen stays. Otherwise audio focus is
     * released before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (from == 1) {
            EventBus.getDefault().postSticky(new UpdateNotes(1));
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }

        releaseAudioFocus();


        super.onBackPressed();
    }


    /**
     * Every window focus change, gained or lost, is passed with this activity to
     * QuestionResult.handleWindowFocus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        QuestionResult.handleWindowFocus(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases audio focus, which does nothing if back already released it, and then the pool. The
     * field is set to null so later null checks in onClick and showWordSettings see no pool.
     */
    @Override
    public void onDestroy() {
        releaseAudioFocus();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /**
     * Abandons focus with the same listener used to request it and drops the manager, so a second
     * call does nothing.
     */
    private void releaseAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * Requests lasting focus on STREAM_MUSIC, the stream the SoundPool plays on. A refused request
     * only builds a message string, and playback goes ahead anyway.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String failDetail = "request audio focus fail. " + result;
            }
        }
    }

    /**
     * Only the first attachment is used, and a video is requested only when its type equals
     * DelimitedIds.videoType. Example: with a video listed first and an image second, only the
     * video is loaded, while an image listed first requests nothing but still leaves attachLayout
     * visible.
     */
    private void showAttachments() {
        List<WordDetailJson.AttachListBean> attachList = wordDetail.getAttachList();
        if (attachList != null && attachList.size() > 0) {
            attachLayout.setVisibility(View.VISIBLE);

            WordDetailJson.AttachListBean attachListBean = attachList.get(0);
            // The stored path goes through ApiUrls.withBaseUrl, and that result is the URL
            // showVideo passes to the presenter and, later, to the player.
            String attachPath = ApiUrls.withBaseUrl(attachListBean.getAttachPath());
            String attachType = attachListBean.getAttachType();

            if (DelimitedIds.videoType.equals(attachType)) {
                showVideo(attachPath);
            }
        } else {
            attachLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one block per exam item: the question, its options for question type 2, the source,
     * the answer, and an explanation row with a badge. showExtraSections wraps this call in a
     * catch, so an exception here, for example from a null subject, shows a message and keeps
     * whatever views were already added.
     */
    private void showCollegeExamList(ViewGroup parentLayout) {
        boolean isVisible = false;

        // layoutParams is used for the first question and layoutParams1, with the larger top
        // margin, for later ones. params3, params4 and params5 place the source, the answer and
        // the options.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        layoutParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
        layoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        layoutParams.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams layoutParams1 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        layoutParams1.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y10);
        layoutParams1.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        layoutParams1.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams params3 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        params3.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
        params3.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        params3.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams params4 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        params4.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y6);
        params4.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        params4.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams params5 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        params5.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
        params5.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        params5.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.y10);



        List<WordDetailJson.CollegeExamListBean> collegeExamList = wordDetail.getCollegeExamList();
        if (collegeExamList != null && collegeExamList.size() > 0) {
            isVisible = true;
            for (int i = 0; i < collegeExamList.size(); i++) {
                WordDetailJson.CollegeExamListBean item = collegeExamList.get(i);
                StringBuilder sb = new StringBuilder();
                String itemA = item.getItemA();
                String itemB = item.getItemB();
                String itemC = item.getItemC();
                String itemD = item.getItemD();
                // Options are joined only for question type 2. Worked example: with A, B and C set
                // and D empty the text is "A\nB\nC" with no trailing newline, and with all four it
                // is "A\nB\nC\nD". A and B are not trimmed here.
                if (2 == (item.getQuestionType())) {
                    if (!TextUtils.isEmpty(itemA)) {
                        sb.append(itemA.concat("\n"));
                    }
                    if (!TextUtils.isEmpty(itemB)) {
                        sb.append(itemB.concat("\n"));
                    }
                    if (!TextUtils.isEmpty(itemC) && TextUtils.isEmpty(itemD)) {
                        sb.append(itemC.trim());
                    } else if (!TextUtils.isEmpty(itemC) && !TextUtils.isEmpty(itemD)) {
                        sb.append(itemC.trim().concat("\n"));
                    }
                    if (!TextUtils.isEmpty(itemD)) {
                        sb.append(itemD.trim());
                    }
                }

                // 题目
                TextView exam_subject = new TextView(this);
                FontManager.setSerifFont(exam_subject);
                exam_subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x16));
                exam_subject.setTextColor(AppUtils.getColor(R.color.textColorNormal));
                exam_subject.setLineSpacing(AppUtils.dpToPx(2), 1f);

                String highLight = item.getHighLight();
                // The string concat runs first and the integer is then joined to its result.
                // Example: i = 1 and subject "Choose" give "2.Choose". A list with one item gets
                // no number.
                String subject = (i + 1) + ".".concat(item.getSubject().trim());
                if (collegeExamList.size() == 1) {
                    subject = item.getSubject().trim();
                }
                if (!TextUtils.isEmpty(highLight)) {
                    // Each comma-separated key is colored at its last occurrence in the numbered
                    // subject. Keys that are not found return -1 and are skipped.
                    String[] split = highLight.split(",");

                    SpannableStringBuilder builder = new SpannableStringBuilder(subject);
                    for (String key : split) {
                        if (!TextUtils.isEmpty(key)) {
                            int index = subject.lastIndexOf(key);
                            if (index > 0) {
                                builder.setSpan(
                                        new ForegroundColorSpan(
                                                AppUtils.getColor(R.color.text_section_color)
                                        ),
                                        index,
                                        index + key.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                            }
                        }
                    }

                    exam_subject.setText(builder);
                } else {
                    exam_subject.setText(subject);
                }
                // The first question uses the smaller top margin, and later questions use the
                // larger one to separate items.
                if (i == 0) {
                    parentLayout.addView(exam_subject, layoutParams);
                } else {
                    parentLayout.addView(exam_subject, layoutParams1);
                }

                // 选项内容
                if (!TextUtils.isEmpty(sb.toString())) {
                    // The options view is built only when the joined text is non-empty, which
                    // happens only for type-2 items with at least one option.
                    TextView option_content = new TextView(this);
                    FontManager.setSerifFont(option_content);
                    option_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                    option_content.setTextColor(AppUtils.getColor(R.color.text_color_666));
                    option_content.setLineSpacing(AppUtils.getDimensionPixelSize(R.dimen.x2), 1.1f);
                    option_content.setText(sb.toString());
                    parentLayout.addView(option_content, params5);
                }

                // 考题来源
                TextView source = new TextView(this);
                source.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                source.setTextColor(Color.parseColor("#66228FC1"));
                item.getQuestionType();
                // The source reads "(" + year + area + ")" with no separator. For example, year Y
                // and area A give "(YA)".
                source.setText("(" + item.getSourceYear().concat(item.getSourceArea()) + ")");
                source.setGravity(Gravity.RIGHT);

                parentLayout.addView(source, params3);

                // 答案
                TextView answer = new TextView(this);
                answer.setGravity(Gravity.CENTER_VERTICAL);
                answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
                answer.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                answer.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                // Worked example: right answer "B" produces the answer label followed by "B.".
                answer.setText("【答案】".concat(item.getRightAnswer()).concat("."));

                parentLayout.addView(answer, params4);

                // A horizontal row holding a square badge sized by dimen x16 and, beside it, the
                // explanation text on the window background color.
                LinearLayout answerLinear = new LinearLayout(this);
                answerLinear.setPadding(
                        AppUtils.getDimensionPixelSize(R.dimen.x10), 0,
                        AppUtils.getDimensionPixelSize(R.dimen.x10), 0
                );
                answerLinear.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams answerLp =
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                answerLp.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);
                answerLinear.setLayoutParams(answerLp);

                LinearLayout.LayoutParams ivLp =
                        new LinearLayout.LayoutParams(
                                AppUtils.getDimensionPixelSize(R.dimen.x16),
                                AppUtils.getDimensionPixelSize(R.dimen.x16)
                        );
                ivLp.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);
                TextView explainIv = new TextView(this);

                explainIv.setGravity(Gravity.CENTER);
                explainIv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                explainIv.setTextColor(AppUtils.getColor(R.color.white));
                explainIv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                explainIv.setText("解");

                explainIv.setBackgroundColor(AppUtils.getColor(R.color.app_main_color));
                explainIv.setLayoutParams(ivLp);

                TextView explain = new TextView(this);

                // The explanation reuses answerLp, the same params object already set on the row
                // itself.
                explain.setLayoutParams(answerLp);
                explain.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x5), AppUtils.getDimensionPixelSize(R.dimen.y5), AppUtils.getDimensionPixelSize(R.dimen.x5), AppUtils.getDimensionPixelSize(R.dimen.y5));
                explain.setBackgroundColor(AppUtils.getColor(R.color.windowBackground));
                explain.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                explain.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                explain.setText(item.getAnswerKey());
                explain.setLineSpacing(AppUtils.dpToPx(2), 1f);

                answerLinear.addView(explainIv);
                answerLinear.addView(explain);

                parentLayout.addView(answerLinear);
            }
        }

        // The container is shown only when the list had items. A null or empty list leaves it as
        // the layout defined it.
        if (isVisible) {
            parentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same structure as showCollegeExamList, with three differences: every option is trimmed, the
     * highlight string is trimmed before splitting, and the answer and explanation rows appear
     * only when the right answer is non-empty. showExtraSections calls this without a catch.
     */
    private void showClassicExamList(ViewGroup parentLayout) {
        boolean isVisible = false;
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        layoutParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
        layoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.y10);
        layoutParams.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams layoutParams1 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        layoutParams1.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y10);
        layoutParams1.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        layoutParams1.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams params3 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        params3.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
        params3.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams params4 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        params4.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
        params4.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        params4.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.y10);

        LinearLayout.LayoutParams params5 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        params5.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
        params5.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        params5.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

        List<WordDetailJson.ClassicExamListBean> classicExamList = wordDetail.getClassicExamList();
        if (classicExamList != null && classicExamList.size() > 0) {
            isVisible = true;
            for (int i = 0; i < classicExamList.size(); i++) {
                WordDetailJson.ClassicExamListBean item = classicExamList.get(i);

                // 题目
                TextView exam_subject = new TextView(this);
                FontManager.setSerifFont(exam_subject);
                exam_subject.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x16));
                exam_subject.setTextColor(AppUtils.getColor(R.color.textColorNormal));
                exam_subject.setLineSpacing(AppUtils.dpToPx(2), 1f);

                // 选项内容
                StringBuilder sb = new StringBuilder();
                String itemA = item.getItemA();
                String itemB = item.getItemB();
                String itemC = item.getItemC();
                String itemD = item.getItemD();

                // Options are joined with the same rule as in showCollegeExamList, except that A
                // and B are trimmed too.
                if (2 == (item.getQuestionType())) {
                    if (!TextUtils.isEmpty(itemA)) {
                        sb.append(itemA.trim().concat("\n"));
                    }
                    if (!TextUtils.isEmpty(itemB)) {
                        sb.append(itemB.trim().concat("\n"));
                    }
                    if (!TextUtils.isEmpty(itemC) && TextUtils.isEmpty(itemD)) {
                        sb.append(itemC.trim());
                    } else if (!TextUtils.isEmpty(itemC) && !TextUtils.isEmpty(itemD)) {
                        sb.append(itemC.trim().concat("\n"));
                    }
                    if (!TextUtils.isEmpty(itemD)) {
                        sb.append(itemD.trim());
                    }
                }

                String highLight = item.getHighLight();
                // Same numbering rule: for i = 0 and subject " Find " the text is "1.Find". A
                // single item gets no number.
                String subject = (i + 1) + ".".concat(item.getSubject().trim());
                if (classicExamList.size() == 1) {
                    subject = item.getSubject().trim();
                }
                if (!TextUtils.isEmpty(highLight)) {
                    String[] split = highLight.trim().split(",");
                    SpannableStringBuilder builder = new SpannableStringBuilder(subject);
                    for (String key : split) {
                        if (!TextUtils.isEmpty(key)) {
                            int index = subject.lastIndexOf(key);
                            if (index > 0) {
                                builder.setSpan(new ForegroundColorSpan(AppUtils.getColor(R.color.text_section_color)), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    exam_subject.setText(builder);
                } else {
                    exam_subject.setText(subject);
                }

                if (i == 0) {
                    parentLayout.addView(exam_subject, layoutParams);
                } else {
                    parentLayout.addView(exam_subject, layoutParams1);
                }

                if (!TextUtils.isEmpty(sb.toString())) {
                    TextView option_content = new TextView(this);
                    FontManager.setSerifFont(option_content);
                    option_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                    option_content.setTextColor(AppUtils.getColor(R.color.text_color_666));
                    option_content.setLineSpacing(AppUtils.getDimensionPixelSize(R.dimen.x2), 1.1f);
                    option_content.setText(sb.toString());
                    parentLayout.addView(option_content, params4);
                }

                // 答案
                if (!TextUtils.isEmpty(item.getRightAnswer())) {
                    // Reached only when a right answer exists. Without one, the item ends after
                    // its options.
                    TextView answer = new TextView(this);
                    answer.setGravity(Gravity.CENTER_VERTICAL);
                    answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
                    answer.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                    answer.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                    answer.setText("【答案】".concat(item.getRightAnswer()).concat("."));

                    parentLayout.addView(answer, params5);

                    LinearLayout answerLinear = new LinearLayout(this);
                    answerLinear.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x10), 0, AppUtils.getDimensionPixelSize(R.dimen.x10), 0);
                    answerLinear.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams answerLp =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                    answerLp.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);
                    answerLinear.setLayoutParams(answerLp);

                    LinearLayout.LayoutParams ivLp =
                            new LinearLayout.LayoutParams(
                                    AppUtils.getDimensionPixelSize(R.dimen.x16),
                                    AppUtils.getDimensionPixelSize(R.dimen.x16)
                            );
                    ivLp.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);
                    TextView explainIv = new TextView(this);

                    explainIv.setGravity(Gravity.CENTER);
                    explainIv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                    explainIv.setTextColor(AppUtils.getColor(R.color.white));
                    explainIv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                    explainIv.setText("解");

                    explainIv.setBackgroundColor(AppUtils.getColor(R.color.app_main_color));
                    explainIv.setLayoutParams(ivLp);

                    TextView explain = new TextView(this);

                    // The explanation uses params3, which has a top and right margin but no left
                    // margin.
                    explain.setLayoutParams(params3);
                    explain.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x5), AppUtils.getDimensionPixelSize(R.dimen.y5), AppUtils.getDimensionPixelSize(R.dimen.x5), AppUtils.getDimensionPixelSize(R.dimen.y5));
                    explain.setBackgroundColor(AppUtils.getColor(R.color.windowBackground));
                    explain.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                    explain.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                    explain.setText(item.getAnswerKey());
                    explain.setLineSpacing(AppUtils.dpToPx(2), 1f);

                    answerLinear.addView(explainIv);
                    answerLinear.addView(explain);

                    parentLayout.addView(answerLinear);
                }
            }
        }

        if (isVisible) {
            parentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one text view holding the whole family-word string. A null or empty string hides the
     * section instead.
     */
    private void showFamilyWords(String familyWords) {
        if (!TextUtils.isEmpty(familyWords)) {
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            layoutParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
            layoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            layoutParams.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            TextView tv = new TextView(activity);
            FontManager.setSerifFont(tv);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x16));
            tv.setTextColor(AppUtils.getColor(R.color.textColorNormal));
            tv.setLineSpacing(AppUtils.dpToPx(2), 1f);
            tv.setText(familyWords);

            familyWordLayout.addView(tv, layoutParams);
            familyWordLayout.setVisibility(View.VISIBLE);
        } else {
            familyWordLayout.setVisibility(View.GONE);
        }
    }

    // Not called from anywhere in this screen.
    private void showMatchNotes(List<WordDetailJson.MatchWordListBean> matchWordList, ViewGroup parentView) {
        // Gathers the notes of every match word's paraphrases into one layout made of a flag badge
        // and a content box. The layout is built the first time a note list is found, and
        // isCreated keeps it from being rebuilt.
        LinearLayout.LayoutParams sourceParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        sourceParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
        sourceParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        sourceParams.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        // Null or empty input adds nothing to parentView.
        if (matchWordList != null && matchWordList.size() > 0) {
            LinearLayout noteParent = null;
            LinearLayout noteContent = null;
            LinearLayout.LayoutParams englishParams = null;
            LinearLayout.LayoutParams chineseParams = null;
            boolean isCreated = false;
            for (WordDetailJson.MatchWordListBean matchWordBean : matchWordList) {
                List<WordDetailJson.ParaphraseListBean> paraphraseList = matchWordBean.getParaphraseList();
                if (paraphraseList != null && paraphraseList.size() > 0) {
                    for (WordDetailJson.ParaphraseListBean paraphraseBean : paraphraseList) {
                        List<WordDetailJson.NoteListBean> noteList = paraphraseBean.getNoteList();
                        if (noteList != null && noteList.size() > 0) {
                            // The container, the flag and the params are made once and reused for
                            // every later note list.
                            if (!isCreated) {
                                noteParent = new LinearLayout(this);
                                noteParent.setOrientation(LinearLayout.HORIZONTAL);
                                LinearLayout.LayoutParams parentParams =
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                        );
                                parentParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
                                noteParent.setLayoutParams(parentParams);
                                LinearLayout.LayoutParams flagParams =
                                        new LinearLayout.LayoutParams(
                                                AppUtils.getDimensionPixelSize(R.dimen.x16),
                                                AppUtils.getDimensionPixelSize(R.dimen.x16)
                                        );
                                flagParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
                                TextView tvFlag = new TextView(this);
                                tvFlag.setGravity(Gravity.CENTER);
                                tvFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x10));
                                tvFlag.setTextColor(AppUtils.getColor(R.color.white));
                                tvFlag.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                                tvFlag.setText("注");
                                tvFlag.setBackgroundColor(AppUtils.getColor(R.color.app_main_color));
                                tvFlag.setLayoutParams(flagParams);
                                noteContent = new LinearLayout(this);
                                noteContent.setOrientation(LinearLayout.VERTICAL);
                                noteContent.setLayoutParams(parentParams);
                                noteContent.setPadding(
                                        AppUtils.getDimensionPixelSize(R.dimen.x5),
                                        AppUtils.getDimensionPixelSize(R.dimen.y8),
                                        AppUtils.getDimensionPixelSize(R.dimen.x5),
                                        AppUtils.getDimensionPixelSize(R.dimen.y8)
                                );
                                noteContent.setBackgroundColor(AppUtils.getColor(R.color.windowBackground));
                                noteParent.addView(tvFlag);
                                englishParams =
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                        );
                                englishParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
                                chineseParams =
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                        );
                                chineseParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y2);
                                isCreated = true;
                            }
                            for (WordDetailJson.NoteListBean noteBean : noteList) {
                                TextView tvNote = new TextView(this);
                                tvNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                                tvNote.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                                tvNote.setText(noteBean.getNotes());
                                tvNote.setLineSpacing(AppUtils.dpToPx(2), 1.2f);
                                noteContent.addView(tvNote);
                                for (WordDetailJson.ExampleListBean exampleBean : noteBean.getExampleList()) {
                                    SelectableTextView tvEnglish = new SelectableTextView(this);
                                    tvEnglish.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                                    tvEnglish.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                                    String highLight = exampleBean.getHighLight();
                                    String english = exampleBean.getEnglish();
                                    // The highlight is colored only at its last occurrence in the
                                    // English sentence.
                                    int index = english.lastIndexOf(highLight);
                                    if (index > 0 && !TextUtils.isEmpty(highLight)) {
                                        SpannableStringBuilder builder = new SpannableStringBuilder(english);
                                        builder.setSpan(
                                                new ForegroundColorSpan(
                                                        AppUtils.getColor(R.color.text_section_color)
                                                ),
                                                index, index + highLight.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                        );
                                        tvEnglish.setText(builder);
                                    } else {
                                        tvEnglish.setText(english);
                                    }
                                    FontManager.setItalicFont(tvEnglish);
                                    setupSelectableText(tvEnglish);
                                    noteContent.addView(tvEnglish, englishParams);

                                    TextView tvChinese = new TextView(this);
                                    tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                                    tvChinese.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                                    tvChinese.setText(exampleBean.getChinese());
                                    tvChinese.setLineSpacing(AppUtils.dpToPx(2), 1.2f);
                                    noteContent.addView(tvChinese, chineseParams);

                                    // 来源
                                    String sourceYear = exampleBean.getSourceYear();
                                    String sourceArea = exampleBean.getSourceArea();
                                    if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(sourceArea)) {
                                        TextView source = new TextView(this);
                                        source.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                                        source.setTextColor(Color.parseColor("#66228FC1"));
                                        source.setText("(".concat(sourceYear).concat(sourceArea).concat(")"));
                                        source.setGravity(Gravity.RIGHT);
                                        noteContent.addView(source, sourceParams);
                                    }
                                }
                            }
                            if (noteParent != null) {
                                noteParent.addView(noteContent);
                                parentView.addView(noteParent);
                            } else {
                                parentView.addView(noteContent);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one block per paraphrase: a heading row, then the antonym and synonym chips,
     * examples, usages, idioms, notes and discrimination for that paraphrase, each appended to
     * parentView in that order.
     */
    private void showParaphrases(List<WordDetailJson.ParaphraseListBean> paraphraseList,
                                 ViewGroup parentView) {
        if (paraphraseList != null && paraphraseList.size() > 0) {
            int size = paraphraseList.size();
            // Badges appear only when there is more than one paraphrase. Example: one paraphrase
            // gets no badge, while three get badges 1, 2 and 3.
            boolean hasSerial = paraphraseList.size() > 1;

            int badgeWidthHeight = AppUtils.getDimensionPixelSize(R.dimen.x16);
            LinearLayout.LayoutParams serialParams =
                    new LinearLayout.LayoutParams(
                            badgeWidthHeight,
                            badgeWidthHeight
                    );
            // The badge gets a negative top margin of dimen x2, which lifts it slightly above the
            // top edge of its row.
            serialParams.topMargin = -AppUtils.getDimensionPixelSize(R.dimen.x2);

            LinearLayout.LayoutParams nParams0 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            nParams0.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);

            LinearLayout.LayoutParams nParams1 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            nParams1.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);

            LinearLayout.LayoutParams params1 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params1.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);

            LinearLayout.LayoutParams params2 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params2.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
            params2.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params2.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params3 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params3.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y10);
            params3.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params3.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params4 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params4.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
            params4.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params4.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params5 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params5.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x5);

            // i and index both count paraphrases and go up together. index only picks the margin
            // for the first row.
            int i = 0;
            int index = 0;
            while (i < size) {
                WordDetailJson.ParaphraseListBean paraphraseListBean = paraphraseList.get(i);

                LinearLayout parent = new LinearLayout(this);
                parent.setOrientation(LinearLayout.HORIZONTAL);
                // The first heading row uses params2 with the smaller top margin, and later rows
                // use params3.
                if (index > 0) {
                    parent.setLayoutParams(params3);
                } else {
                    parent.setLayoutParams(params2);
                }
                if (hasSerial) {
                    TextView serialTextView = new TextView(this);
                    serialTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x10));
                    serialTextView.setTextColor(AppUtils.getColor(R.color.white));
                    serialTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    serialTextView.setGravity(Gravity.CENTER);
                    serialTextView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_serial_solid_bg));
                    String serialName = String.valueOf(i + 1);

                    serialTextView.setText(serialName);

                    parent.addView(serialTextView, serialParams);

                }

                TextView textView = new TextView(this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));

                textView.setPadding(0,
                        AppUtils.getDimensionPixelSize(R.dimen.y2),
                        0,
                        AppUtils.getDimensionPixelSize(R.dimen.y2)
                );
                textView.setTextColor(AppUtils.getColor(R.color.text_black_color));
                textView.setLineSpacing(AppUtils.dpToPx(2), 1.1f);

                // Two English fields are read. The first non-empty one, getEnlish before
                // getEnglish, is appended after the Chinese text and colored. If both are empty,
                // only the Chinese text is shown.
                String enlish = paraphraseListBean.getEnlish();
                String usePlish = paraphraseListBean.getEnglish();
                // A space is added after the Chinese text before the use method is put in front.
                // Worked example: Chinese C, method "[T]" and English "run" give "[T]C run", with
                // "run" colored.
                String chiness = paraphraseListBean.getChinese().concat(" ");
                String methodStr = paraphraseListBean.getUseMethod();

                chiness = TextUtils.isEmpty(chiness) ? "" : chiness;
                if (!TextUtils.isEmpty(methodStr)) {
                    chiness = methodStr.concat(chiness);
                }
                if (!TextUtils.isEmpty(enlish)) {
                    String chAndEn = chiness.concat(enlish);
                    SpannableStringBuilder enlishBuilder = new SpannableStringBuilder(chAndEn);
                    // lastIndexOf finds the English that was just appended at the end, even when
                    // the same text also appears in the Chinese part.
                    int enlishStartIndex = chAndEn.lastIndexOf(enlish);
                    enlishBuilder.setSpan(
                            new ForegroundColorSpan(
                                    AppUtils.getColor(R.color.app_main_color)
                            ),
                            chAndEn.lastIndexOf(enlish),
                            enlishStartIndex + enlish.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    textView.setText(enlishBuilder);
                } else if (!TextUtils.isEmpty(usePlish)) {
                    String chAndEn = chiness.concat(usePlish);
                    SpannableStringBuilder engBuilder = new SpannableStringBuilder(chAndEn);
                    int engStartIndex = chAndEn.lastIndexOf(usePlish);
                    engBuilder.setSpan(
                            new ForegroundColorSpan(
                                    AppUtils.getColor(R.color.app_main_color)
                            ),
                            chAndEn.lastIndexOf(usePlish),
                            engStartIndex + usePlish.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    textView.setText(engBuilder);
                } else {
                    textView.setText(chiness);
                }
                parent.addView(textView, params5);
                parentView.addView(parent);

                // 添加之后，添加反义词，同义词，例句

                // 反义词
                String antoWord = paraphraseListBean.getAntonym().trim();
                // Both relation fields are trimmed before the emptiness check, so values made only
                // of whitespace add no chip.
                String syno = paraphraseListBean.getSynonyms().trim();
                // The chip is a rounded outline holding a label, a divider as wide as dimen x1,
                // and the related words, indented by dimen x15.
                if (!TextUtils.isEmpty(antoWord)) {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    AppUtils.getDimensionPixelSize(R.dimen.x32)
                            );
                    LinearLayout.LayoutParams lineLp =
                            new LinearLayout.LayoutParams(
                                    AppUtils.getDimensionPixelSize(R.dimen.x1),
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );

                    RoundLinearLayout synonymLinear = new RoundLinearLayout(activity);
                    synonymLinear.setGravity(Gravity.CENTER_VERTICAL);
                    TextView tvSynonym = new TextView(activity);
                    View lineView = new View(activity);
                    TextView tvInfo = new TextView(activity);
                    synonymLinear.setOrientation(LinearLayout.HORIZONTAL);
                    tvInfo.setText(antoWord);
                    tvSynonym.setText("反义词");
                    synonymLinear.getDelegate().setCornerRadius(AppUtils.getDimensionPixelSize(R.dimen.x1));
                    synonymLinear.getDelegate().setStrokeColor(AppUtils.getColor(R.color.line_grey_color));
                    synonymLinear.getDelegate().setStrokeWidth(1);

                    tvSynonym.setTextColor(AppUtils.getColor(R.color.text_color_333));
                    tvSynonym.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                    tvSynonym.setPadding(
                            AppUtils.getDimensionPixelSize(R.dimen.x4),
                            AppUtils.getDimensionPixelSize(R.dimen.x2),
                            AppUtils.getDimensionPixelSize(R.dimen.x4),
                            AppUtils.getDimensionPixelSize(R.dimen.x2)
                    );
                    tvInfo.setPadding(
                            AppUtils.getDimensionPixelSize(R.dimen.x4),
                            AppUtils.getDimensionPixelSize(R.dimen.x2),
                            AppUtils.getDimensionPixelSize(R.dimen.x4),
                            AppUtils.getDimensionPixelSize(R.dimen.x2)
                    );
                    tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                    tvInfo.setTextColor(AppUtils.getColor(R.color.text_color_333));

                    lineView.setBackgroundColor(AppUtils.getColor(R.color.line_grey_color));

                    synonymLinear.addView(tvSynonym);
                    synonymLinear.addView(lineView, lineLp);
                    synonymLinear.addView(tvInfo);

                    layoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x15);
                    parentView.addView(synonymLinear, layoutParams);
                }

                // 同义词
                if (!TextUtils.isEmpty(syno)) {
                    // The synonym chip is built the same way as the antonym chip above, with its
                    // own label.
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    AppUtils.getDimensionPixelSize(R.dimen.x32)
                            );
                    LinearLayout.LayoutParams lineLp =
                            new LinearLayout.LayoutParams(
                                    AppUtils.getDimensionPixelSize(R.dimen.x1),
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );
                    RoundLinearLayout synonymLinear = new RoundLinearLayout(activity);
                    synonymLinear.setGravity(Gravity.CENTER_VERTICAL);
                    TextView tvSynonym = new TextView(activity);
                    View lineView = new View(activity);
                    TextView tvInfo = new TextView(activity);
                    synonymLinear.setOrientation(LinearLayout.HORIZONTAL);
                    tvInfo.setText(syno);
                    tvSynonym.setText("同义词");
                    synonymLinear.getDelegate().setCornerRadius(AppUtils.getDimensionPixelSize(R.dimen.x1));
                    synonymLinear.getDelegate().setStrokeColor(AppUtils.getColor(R.color.line_grey_color));
                    synonymLinear.getDelegate().setStrokeWidth(1);

                    tvSynonym.setTextColor(AppUtils.getColor(R.color.text_color_333));
                    tvSynonym.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                    tvSynonym.setPadding(
                            AppUtils.getDimensionPixelSize(R.dimen.x4),
                            AppUtils.getDimensionPixelSize(R.dimen.x2),
                            AppUtils.getDimensionPixelSize(R.dimen.x4),
                            AppUtils.getDimensionPixelSize(R.dimen.x2)
                    );
                    tvInfo.setPadding(
                            AppUtils.getDimensionPixelSize(R.dimen.x4),
                            AppUtils.getDimensionPixelSize(R.dimen.x2),
                            AppUtils.getDimensionPixelSize(R.dimen.x4),
                            AppUtils.getDimensionPixelSize(R.dimen.x2)
                    );
                    tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                    tvInfo.setTextColor(AppUtils.getColor(R.color.text_color_333));

                    lineView.setBackgroundColor(AppUtils.getColor(R.color.line_grey_color));

                    synonymLinear.addView(tvSynonym);
                    synonymLinear.addView(lineView, lineLp);
                    synonymLinear.addView(tvInfo);

                    layoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x15);
                    parentView.addView(synonymLinear, layoutParams);
                }

                // 例句词典
                List<WordDetailJson.ExampleListBean> wordDictionaryBeans =
                        paraphraseListBean.getExampleList();
                // Each example adds an English line, a Chinese line, and a source line when both
                // the year and the area are present.
                if (wordDictionaryBeans != null && wordDictionaryBeans.size() > 0) {
                    for (int wdi = 0; wdi < wordDictionaryBeans.size(); wdi++) {
                        WordDetailJson.ExampleListBean wordDictionaryBean =
                                wordDictionaryBeans.get(wdi);

                        String english = wordDictionaryBean.getEnglish().trim();
                        SelectableTextView tvEnglish = new SelectableTextView(this);
                        tvEnglish.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                        tvEnglish.setTextColor(AppUtils.getColor(R.color.text_black_color));
                        tvEnglish.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                        tvEnglish.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x10), 0, AppUtils.getDimensionPixelSize(R.dimen.x10), 0);
                        String highLight = wordDictionaryBean.getHighLight();
                        // The highlight is colored only at its last occurrence in the trimmed
                        // sentence.
                        int index1 = english.lastIndexOf(highLight);
                        if (index1 > 0 && !TextUtils.isEmpty(highLight)) {
                            SpannableStringBuilder styles = new SpannableStringBuilder(english);
                            styles.setSpan(
                                    new ForegroundColorSpan(
                                            AppUtils.getColor(R.color.text_section_color)
                                    ),
                                    index1, index1 + highLight.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );

                            tvEnglish.setText(styles);
                        } else {
                            tvEnglish.setText(english);
                        }

                        setupSelectableText(tvEnglish);

                        TextView tvChinese = new TextView(this);
                        tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
                        tvChinese.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                        tvChinese.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                        tvChinese.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x10), 0, AppUtils.getDimensionPixelSize(R.dimen.x10), 0);
                        tvChinese.setText(wordDictionaryBean.getChinese().trim());

                        // The first example uses nParams1 with the smaller top margin, and later
                        // examples use nParams0.
                        if (wdi > 0) {
                            parentView.addView(tvEnglish, nParams0);
                        } else {
                            parentView.addView(tvEnglish, nParams1);
                        }
                        parentView.addView(tvChinese, params1);

                        // 来源
                        String sourceYear = wordDictionaryBean.getSourceYear();
                        String sourceArea = wordDictionaryBean.getSourceArea();
                        if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(sourceArea)) {
                            TextView source = new TextView(this);
                            source.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                            source.setTextColor(Color.parseColor("#66228FC1"));
                            source.setText("(".concat(sourceYear).concat(sourceArea).concat(")"));
                            source.setGravity(Gravity.RIGHT);

                            parentView.addView(source, params4);
                        }
                    }
                }

                // 常用短语
                List<WordDetailJson.UsageListBean> usageList = paraphraseListBean.getUsageList();
                if (usageList != null && usageList.size() > 0) {
                    // The usages, idioms, notes and discrimination for this paraphrase are drawn
                    // into the same parentView, directly under its examples.
                    showUsageList(usageList, parentView);
                }

                // 习语
                List<WordDetailJson.MatchWordListBean> matchWordList = paraphraseListBean.getMatch_WordList();
                if (matchWordList != null && matchWordList.size() > 0) {
                    showIdiomaticList(matchWordList, parentView);
                }

                // 注
                List<WordDetailJson.NoteListBean> noteList = paraphraseListBean.getNoteList();
                if (noteList != null && noteList.size() > 0) {
                    showNoteList(noteList, parentView);
                }

                // 辨析
                List<WordDetailJson.IndentificationListBean> indentificationList =
                        paraphraseListBean.getDiscriminateList();
                if (indentificationList != null && indentificationList.size() > 0) {
                    showDiscriminateList(indentificationList, parentView);
                }

                i++;
                index++;
            }

            // The section is shown once any paraphrase has been added. A null or empty list leaves
            // it hidden.
            paraphraseLayout.setVisibility(View.VISIBLE);
        }
    }

    // 使用例句
    private void showUsageList(List<WordDetailJson.UsageListBean> usageList, ViewGroup parentView) {
        // Lists usages, each followed by its examples. When there is more than one usage, each
        // heading gets a one-character prefix whose code is a fixed base plus the usage index, so
        // consecutive usages get consecutive characters. A single usage gets no prefix.
        if (usageList != null && usageList.size() > 0) {
            LinearLayout.LayoutParams params0 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params0.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
            params0.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params0.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params11 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params11.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y10);
            params11.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params11.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params1 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params1.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
            params1.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params1.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params2 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params2.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
            params2.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params2.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params3 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params3.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
            params3.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params3.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params4 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params4.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);
            params4.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params4.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params6 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params6.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);

            boolean isManyPoint = false;
            for (int index = 0; index < usageList.size(); index ++) {
                WordDetailJson.UsageListBean usageBean = usageList.get(index);
                // Null entries are skipped, and because the prefix uses the loop index, the usages
                // after one keep their positions in the numbering.
                if (usageBean != null && usageList.size() > 0) {
                    if (usageList.size() > 1) {
                        isManyPoint = true;
                    }
                    // 内容
                    TextView tvContent = new TextView(this);
                    tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                    tvContent.setTextColor(AppUtils.getColor(R.color.text_black_color));
                    tvContent.setPadding(0, AppUtils.getDimensionPixelSize(R.dimen.y1), 0, 0);
                    String content = usageBean.getEnglish();
                    if (isManyPoint) {
                        // Example: index 0 uses the base code and index 2 uses the base plus 2.
                        // Only the prefix is colored, and the 1.0 relative size leaves its size
                        // unchanged.
                        String prefix = String.valueOf((char) (9312 + index));
                        String merge = prefix.concat(" ").concat(content);
                        SpannableStringBuilder builder = new SpannableStringBuilder(merge);
                        builder.setSpan(
                                new ForegroundColorSpan(
                                        AppUtils.getColor(R.color.app_main_color)
                                ),
                                0, prefix.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        builder.setSpan(
                                new RelativeSizeSpan(1.0f),
                                0, prefix.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        tvContent.setText(builder);
                    } else {
                        tvContent.setText(content);
                    }

                    // The first usage heading uses params2, and later headings use params1 with a
                    // larger top margin.
                    if (index > 0) {
                        parentView.addView(tvContent, params1);
                    } else {
                        parentView.addView(tvContent, params2);
                    }

                    // 短语词典
                    List<WordDetailJson.ExampleListBean> exampleBeans =
                            usageBean.getExampleListBeanList();
                    // Bullets, and the wider x24 indent on the Chinese line, are used only when a
                    // usage has more than one example.
                    boolean isMany = false;
                    if (exampleBeans != null && exampleBeans.size() > 1) {
                        isMany = true;
                    }

                    for (int wdi = 0; wdi < exampleBeans.size(); wdi++) {
                        WordDetailJson.ExampleListBean exampleBean = exampleBeans.get(wdi);

                        // Each row holds an optional bullet and the English sentence. The Chinese
                        // line is added below the row, directly to parentView.
                        LinearLayout parent = new LinearLayout(this);
                        parent.setOrientation(LinearLayout.HORIZONTAL);
                        parent.setLayoutParams(params6);
                        if (isMany) {
                            TextView tvPoint = new TextView(this);
                            tvPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x8));
                            tvPoint.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                            tvPoint.setText("●");

                            tvPoint.setPadding(0, 0, AppUtils.getDimensionPixelSize(R.dimen.x8), 0);
                            parent.addView(tvPoint);
                        }

                        SelectableTextView tvEnglish = new SelectableTextView(this);
                        tvEnglish.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                        tvEnglish.setTextColor(AppUtils.getColor(R.color.text_black_color));
                        String hightLight = exampleBean.getHighLight();
                        String wordDictionary = exampleBean.getEnglish();
                        String source_area = exampleBean.getSourceArea();
                        String source_year = exampleBean.getSourceYear();

                        int startIndex = wordDictionary.lastIndexOf(hightLight);
                        if (startIndex > 0 && !TextUtils.isEmpty(hightLight)) {
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(wordDictionary);
                            ForegroundColorSpan colorSpan =
                                    new ForegroundColorSpan(
                                            AppUtils.getColor(R.color.text_section_color)
                                    );
                            spannableStringBuilder.setSpan(
                                    colorSpan, startIndex,
                                    startIndex + hightLight.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                            tvEnglish.setText(spannableStringBuilder);
                        } else {
                            tvEnglish.setText(wordDictionary);
                        }

                        tvEnglish.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                        setupSelectableText(tvEnglish);
                        parent.addView(tvEnglish);

                        TextView tvChinese = new TextView(this);
                        tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
                        tvChinese.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                        tvChinese.setText(exampleBean.getChinese());
                        tvChinese.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                        if (isMany) {
                            tvChinese.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x24), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                        } else {
                            tvChinese.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x10), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                        }
                        // The first example row uses params4, and later rows use params3 with a
                        // larger top margin.
                        if (wdi == 0) {
                            parentView.addView(parent, params4);
                        } else {
                            parentView.addView(parent, params3);
                        }

                        parentView.addView(tvChinese);

                        // 来源
                        if (!TextUtils.isEmpty(source_year) && !TextUtils.isEmpty(source_area)) {
                            TextView source = new TextView(this);
                            source.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                            source.setTextColor(Color.parseColor("#66228FC1"));
                            source.setText("(".concat(source_year).concat(source_area).concat(")"));
                            source.setGravity(Gravity.RIGHT);

                            parentView.addView(source, params2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds idiom entries. An entry with paraphrases shows the idiom in bold, either inline with
     * its meaning when there is one paraphrase or followed by numbered meanings when there are
     * several, then chips, examples and notes for each paraphrase. An entry without paraphrases
     * shows the idiom with its own Chinese text and examples.
     */
    private void showIdiomaticList(List<WordDetailJson.MatchWordListBean> matchWordList, ViewGroup parentView) {
        boolean isShow;
        if (matchWordList != null && matchWordList.size() > 0) {
            LinearLayout.LayoutParams params0 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params0.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
            params0.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params0.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params11 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params11.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y10);
            params11.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params11.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params1 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params1.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
            params1.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params1.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params2 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params2.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);
            params2.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params2.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params3 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params3.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
            params3.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params3.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params4 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params4.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);
            params4.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
            params4.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            LinearLayout.LayoutParams params6 =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            params6.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);

            // isShow turns true after the first entry, so any non-empty list makes the section
            // visible.
            int index = 0;
            isShow = false;
            while (index < matchWordList.size()) {
                WordDetailJson.MatchWordListBean matchWordBean = matchWordList.get(index);
                String matchWord = matchWordBean.getMatchWord();
                String chinese = matchWordBean.getChinese();
                List<WordDetailJson.ParaphraseListBean> paraphraseList = matchWordBean.getParaphraseList();
                if (paraphraseList != null && paraphraseList.size() > 0) {
                    TextView tvMatchWord = new TextView(this);
                    tvMatchWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x17));
                    tvMatchWord.setTextColor(AppUtils.getColor(R.color.app_main_color));
                    // Worked example with one paraphrase: idiom "take off" and meaning M give
                    // "take off M". "take off" keeps the main color in bold, and M is drawn black
                    // at 0.8 size, found by its last occurrence.
                    if (paraphraseList.size() == 1) {
                        String paraphraseChinese = paraphraseList.get(0).getChinese();
                        String merge = matchWord.concat(" ").concat(paraphraseChinese);
                        int chineseIndex = merge.lastIndexOf(paraphraseChinese);
                        SpannableStringBuilder builder = new SpannableStringBuilder(merge);
                        builder.setSpan(
                                new ForegroundColorSpan(AppUtils.getColor(R.color.text_black_color)),
                                chineseIndex, chineseIndex + paraphraseChinese.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        builder.setSpan(
                                new RelativeSizeSpan(0.8f),
                                chineseIndex, chineseIndex + paraphraseChinese.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        builder.setSpan(
                                new StyleSpan(Typeface.BOLD),
                                0, matchWord.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        tvMatchWord.setText(builder);
                    } else {
                        tvMatchWord.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                        tvMatchWord.setText(matchWord);
                    }
                    // The first idiom uses params0, and later idioms use params11 with a larger
                    // top margin.
                    if (index == 0) {
                        parentView.addView(tvMatchWord, params0);
                    } else {
                        parentView.addView(tvMatchWord, params11);
                    }

                    // serialCount counts only the numbered meaning lines added, so the first one
                    // gets params2 and later ones params1.
                    int serialCount = 0;
                    for (int pi = 0; pi < paraphraseList.size(); pi++) {
                        WordDetailJson.ParaphraseListBean paraphraseListBean = paraphraseList.get(pi);
                        if (paraphraseList.size() > 1) {
                            TextView tvParaphrase = new TextView(this);
                            tvParaphrase.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                            tvParaphrase.setTextColor(AppUtils.getColor(R.color.text_black_color));
                            tvParaphrase.setPadding(0, AppUtils.getDimensionPixelSize(R.dimen.y1), 0, 0);
                            String paraphraseChinese = paraphraseListBean.getChinese();
                            // The same base-plus-index prefix as in showUsageList, driven by the
                            // paraphrase index pi.
                            String prefix = String.valueOf((char) (9312 + pi));
                            String merge = prefix.concat(" ").concat(paraphraseChinese);
                            SpannableStringBuilder builder = new SpannableStringBuilder(merge);
                            builder.setSpan(
                                    new ForegroundColorSpan(AppUtils.getColor(R.color.app_main_color)),
                                    0, prefix.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                            builder.setSpan(
                                    new RelativeSizeSpan(1.0f),
                                    0, prefix.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                            tvParaphrase.setText(builder);
                            if (serialCount > 0) {
                                parentView.addView(tvParaphrase, params1);
                            } else {
                                parentView.addView(tvParaphrase, params2);
                            }
                            serialCount++;
                        }

                        // The antonym and synonym chips use the same layout as in showParaphrases.
                        String antoWord = paraphraseListBean.getAntonym().trim();
                        String syno = paraphraseListBean.getSynonyms().trim();
                        if (!TextUtils.isEmpty(antoWord)) {
                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            AppUtils.getDimensionPixelSize(R.dimen.x32)
                                    );
                            LinearLayout.LayoutParams lineLp =
                                    new LinearLayout.LayoutParams(
                                            AppUtils.getDimensionPixelSize(R.dimen.x1),
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );
                            RoundLinearLayout synonymLinear = new RoundLinearLayout(activity);
                            synonymLinear.setGravity(Gravity.CENTER_VERTICAL);
                            TextView tvSynonym = new TextView(activity);
                            View lineView = new View(activity);
                            TextView tvInfo = new TextView(activity);
                            synonymLinear.setOrientation(LinearLayout.HORIZONTAL);
                            tvInfo.setText(antoWord);
                            tvSynonym.setText("反义词");
                            synonymLinear.getDelegate().setCornerRadius(AppUtils.getDimensionPixelSize(R.dimen.x1));
                            synonymLinear.getDelegate().setStrokeColor(AppUtils.getColor(R.color.line_grey_color));
                            synonymLinear.getDelegate().setStrokeWidth(1);

                            tvSynonym.setTextColor(AppUtils.getColor(R.color.text_color_333));
                            tvSynonym.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                            tvSynonym.setPadding(
                                    AppUtils.getDimensionPixelSize(R.dimen.x4),
                                    AppUtils.getDimensionPixelSize(R.dimen.x2),
                                    AppUtils.getDimensionPixelSize(R.dimen.x4),
                                    AppUtils.getDimensionPixelSize(R.dimen.x2)
                            );
                            tvInfo.setPadding(
                                    AppUtils.getDimensionPixelSize(R.dimen.x4),
                                    AppUtils.getDimensionPixelSize(R.dimen.x2),
                                    AppUtils.getDimensionPixelSize(R.dimen.x4),
                                    AppUtils.getDimensionPixelSize(R.dimen.x2)
                            );
                            tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                            tvInfo.setTextColor(AppUtils.getColor(R.color.text_color_333));

                            lineView.setBackgroundColor(AppUtils.getColor(R.color.line_grey_color));

                            synonymLinear.addView(tvSynonym);
                            synonymLinear.addView(lineView, lineLp);
                            synonymLinear.addView(tvInfo);

                            layoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x15);
                            parentView.addView(synonymLinear, layoutParams);
                        }

                        if (!TextUtils.isEmpty(syno)) {
                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            AppUtils.getDimensionPixelSize(R.dimen.x32)
                                    );
                            LinearLayout.LayoutParams lineLp =
                                    new LinearLayout.LayoutParams(
                                            AppUtils.getDimensionPixelSize(R.dimen.x1),
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );
                            RoundLinearLayout synonymLinear = new RoundLinearLayout(activity);
                            synonymLinear.setGravity(Gravity.CENTER_VERTICAL);
                            TextView tvSynonym = new TextView(activity);
                            View lineView = new View(activity);
                            TextView tvInfo = new TextView(activity);
                            synonymLinear.setOrientation(LinearLayout.HORIZONTAL);
                            tvInfo.setText(syno);
                            tvSynonym.setText("同义词");
                            synonymLinear.getDelegate().setCornerRadius(AppUtils.getDimensionPixelSize(R.dimen.x1));
                            synonymLinear.getDelegate().setStrokeColor(AppUtils.getColor(R.color.line_grey_color));
                            synonymLinear.getDelegate().setStrokeWidth(1);

                            tvSynonym.setTextColor(AppUtils.getColor(R.color.text_color_333));
                            tvSynonym.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                            tvSynonym.setPadding(
                                    AppUtils.getDimensionPixelSize(R.dimen.x4),
                                    AppUtils.getDimensionPixelSize(R.dimen.x2),
                                    AppUtils.getDimensionPixelSize(R.dimen.x4),
                                    AppUtils.getDimensionPixelSize(R.dimen.x2)
                            );
                            tvInfo.setPadding(
                                    AppUtils.getDimensionPixelSize(R.dimen.x4),
                                    AppUtils.getDimensionPixelSize(R.dimen.x2),
                                    AppUtils.getDimensionPixelSize(R.dimen.x4),
                                    AppUtils.getDimensionPixelSize(R.dimen.x2)
                            );
                            tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                            tvInfo.setTextColor(AppUtils.getColor(R.color.text_color_333));

                            lineView.setBackgroundColor(AppUtils.getColor(R.color.line_grey_color));

                            synonymLinear.addView(tvSynonym);
                            synonymLinear.addView(lineView, lineLp);
                            synonymLinear.addView(tvInfo);

                            layoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x15);
                            parentView.addView(synonymLinear, layoutParams);
                        }

                        List<WordDetailJson.ExampleListBean> exampleList = paraphraseListBean.getExampleList();
                        // isMany decides the bullets and the width of the Chinese indent, as in
                        // showUsageList.
                        boolean isMany = exampleList.size() > 1;
                        for (int wdi = 0; wdi < exampleList.size(); wdi++) {
                            WordDetailJson.ExampleListBean exampleBean = exampleList.get(wdi);

                            LinearLayout parent = new LinearLayout(this);
                            parent.setOrientation(LinearLayout.HORIZONTAL);
                            parent.setLayoutParams(params6);
                            if (isMany) {
                                TextView tvPoint = new TextView(this);
                                tvPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x8));
                                tvPoint.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                                tvPoint.setText("●");

                                tvPoint.setPadding(0, 0, AppUtils.getDimensionPixelSize(R.dimen.x8), 0);
                                parent.addView(tvPoint);
                            }

                            SelectableTextView tvEnglish = new SelectableTextView(this);
                            tvEnglish.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                            tvEnglish.setTextColor(AppUtils.getColor(R.color.text_black_color));
                            String highLight = exampleBean.getHighLight();
                            String english = exampleBean.getEnglish();
                            String sourceArea = exampleBean.getSourceArea();
                            String sourceYear = exampleBean.getSourceYear();
                            int startIndex = english.lastIndexOf(highLight);
                            if (startIndex > 0 && !TextUtils.isEmpty(highLight)) {
                                SpannableStringBuilder builder = new SpannableStringBuilder(english);
                                builder.setSpan(
                                        new ForegroundColorSpan(AppUtils.getColor(R.color.text_section_color)),
                                        startIndex, startIndex + highLight.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                );
                                tvEnglish.setText(builder);
                            } else {
                                tvEnglish.setText(english);
                            }
                            tvEnglish.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                            setupSelectableText(tvEnglish);
                            parent.addView(tvEnglish);

                            TextView tvChinese = new TextView(this);
                            tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
                            tvChinese.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                            tvChinese.setText(exampleBean.getChinese());
                            tvChinese.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                            if (isMany) {
                                tvChinese.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x24), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                            } else {
                                tvChinese.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x10), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                            }
                            if (wdi == 0) {
                                parentView.addView(parent, params4);
                            } else {
                                parentView.addView(parent, params3);
                            }
                            parentView.addView(tvChinese);

                            // 来源
                            if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(sourceArea)) {
                                TextView source = new TextView(this);
                                source.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                                source.setTextColor(Color.parseColor("#66228FC1"));
                                source.setText("(".concat(sourceYear).concat(sourceArea).concat(")"));
                                source.setGravity(Gravity.RIGHT);
                                parentView.addView(source, params2);
                            }
                        }
                        // Each paraphrase's notes follow its examples. showNoteList adds nothing
                        // for a null or empty list.
                        showNoteList(paraphraseListBean.getNoteList(), parentView);
                    }
                } else {
                    // Entry without paraphrases: the idiom and its own Chinese text appear inline,
                    // placed with params1 whatever its position in the list.
                    TextView tvMatchWord = new TextView(this);
                    tvMatchWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x17));
                    tvMatchWord.setTextColor(AppUtils.getColor(R.color.app_main_color));
                    String merge = matchWord.concat(" ").concat(chinese);
                    int chineseIndex = merge.lastIndexOf(chinese);
                    SpannableStringBuilder builder = new SpannableStringBuilder(merge);
                    builder.setSpan(
                            new ForegroundColorSpan(AppUtils.getColor(R.color.text_black_color)),
                            chineseIndex, chineseIndex + chinese.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    builder.setSpan(
                            new RelativeSizeSpan(0.8f),
                            chineseIndex, chineseIndex + chinese.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    builder.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            0, matchWord.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    tvMatchWord.setText(builder);
                    parentView.addView(tvMatchWord, params1);

                    List<WordDetailJson.ExampleListBean> exampleList = matchWordBean.getExampleList();
                    boolean isMany = exampleList.size() > 1;
                    for (int wdi = 0; wdi < exampleList.size(); wdi++) {
                        WordDetailJson.ExampleListBean exampleBean = exampleList.get(wdi);

                        LinearLayout parent = new LinearLayout(this);
                        parent.setOrientation(LinearLayout.HORIZONTAL);
                        parent.setLayoutParams(params6);
                        if (isMany) {
                            TextView tvPoint = new TextView(this);
                            tvPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x8));
                            tvPoint.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                            tvPoint.setText("●");

                            tvPoint.setPadding(0, 0, AppUtils.getDimensionPixelSize(R.dimen.x8), 0);
                            parent.addView(tvPoint);
                        }

                        SelectableTextView tvEnglish = new SelectableTextView(this);
                        tvEnglish.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                        tvEnglish.setTextColor(AppUtils.getColor(R.color.text_black_color));
                        String highLight = exampleBean.getHighLight();
                        String english = exampleBean.getEnglish();
                        String sourceArea = exampleBean.getSourceArea();
                        String sourceYear = exampleBean.getSourceYear();
                        int startIndex = english.lastIndexOf(highLight);
                        if (startIndex > 0 && !TextUtils.isEmpty(highLight)) {
                            SpannableStringBuilder englishBuilder = new SpannableStringBuilder(english);
                            englishBuilder.setSpan(
                                    new ForegroundColorSpan(AppUtils.getColor(R.color.text_section_color)),
                                    startIndex, startIndex + highLight.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                            tvEnglish.setText(englishBuilder);
                        } else {
                            tvEnglish.setText(english);
                        }
                        tvEnglish.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                        setupSelectableText(tvEnglish);
                        parent.addView(tvEnglish);

                        TextView tvChinese = new TextView(this);
                        tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
                        tvChinese.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                        tvChinese.setText(exampleBean.getChinese());
                        tvChinese.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                        if (isMany) {
                            tvChinese.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x24), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                        } else {
                            tvChinese.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x10), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                        }
                        if (wdi == 0) {
                            parentView.addView(parent, params4);
                        } else {
                            parentView.addView(parent, params3);
                        }
                        parentView.addView(tvChinese);

                        // 来源
                        if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(sourceArea)) {
                            TextView source = new TextView(this);
                            source.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                            source.setTextColor(Color.parseColor("#66228FC1"));
                            source.setText("(".concat(sourceYear).concat(sourceArea).concat(")"));
                            source.setGravity(Gravity.RIGHT);
                            parentView.addView(source, params2);
                        }
                    }
                }
                index++;
                isShow = true;
            }
        } else {
            isShow = false;
        }

        if (isShow) {
            parentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one boxed block with a flag badge and puts every note and its examples inside it.
     * parentView is made visible here, so the caller's container shows whenever at least one note
     * exists.
     */
    private void showNoteList(List<WordDetailJson.NoteListBean> noteList, ViewGroup parentView) {
        LinearLayout.LayoutParams sourceParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        sourceParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);
        sourceParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        sourceParams.rightMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);
        if (noteList != null && noteList.size() > 0) {
            // The outer row has horizontal padding, and the content box sits to the right of the
            // flag.
            LinearLayout noteParent = new LinearLayout(this);
            noteParent.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x10), 0, AppUtils.getDimensionPixelSize(R.dimen.x10), 0);
            noteParent.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams parentParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            parentParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
            noteParent.setLayoutParams(parentParams);
            LinearLayout.LayoutParams flagParams =
                    new LinearLayout.LayoutParams(
                            AppUtils.getDimensionPixelSize(R.dimen.x16),
                            AppUtils.getDimensionPixelSize(R.dimen.x16)
                    );
            flagParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
            TextView tvFlag = new TextView(this);
            tvFlag.setGravity(Gravity.CENTER);
            tvFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
            tvFlag.setTextColor(AppUtils.getColor(R.color.white));
            tvFlag.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            tvFlag.setText("注");
            tvFlag.setBackgroundColor(AppUtils.getColor(R.color.app_main_color));
            tvFlag.setLayoutParams(flagParams);
            LinearLayout noteContent = new LinearLayout(this);
            noteContent.setOrientation(LinearLayout.VERTICAL);
            noteContent.setLayoutParams(parentParams);
            noteContent.setPadding(
                    AppUtils.getDimensionPixelSize(R.dimen.x5),
                    AppUtils.getDimensionPixelSize(R.dimen.y8),
                    AppUtils.getDimensionPixelSize(R.dimen.x5),
                    AppUtils.getDimensionPixelSize(R.dimen.y8)
            );
            noteContent.setBackgroundColor(AppUtils.getColor(R.color.windowBackground));
            noteParent.addView(tvFlag);
            LinearLayout.LayoutParams englishParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            englishParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y8);
            LinearLayout.LayoutParams chineseParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
            chineseParams.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y3);
            int noteIndex = 0;
            for (WordDetailJson.NoteListBean noteBean : noteList) {
                noteIndex++;
                TextView tvNote = new TextView(this);
                tvNote.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                tvNote.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                String notes = noteBean.getNotes();
                if (noteList.size() > 1) {
                    // Example: the second of three notes with text N becomes "2.N" with extra top
                    // padding. A single note gets no number.
                    notes = noteIndex + ".".concat(notes);
                    if (noteIndex > 1) {
                        tvNote.setPadding(0, AppUtils.getDimensionPixelSize(R.dimen.y5), 0, 0);
                    }
                }
                tvNote.setText(notes);
                tvNote.setLineSpacing(AppUtils.dpToPx(2), 1.2f);
                noteContent.addView(tvNote);
                for (WordDetailJson.ExampleListBean exampleBean : noteBean.getExampleList()) {
                    SelectableTextView tvEnglish = new SelectableTextView(this);
                    tvEnglish.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                    tvEnglish.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                    String highLight = exampleBean.getHighLight();
                    String english = exampleBean.getEnglish();
                    int index = english.lastIndexOf(highLight);
                    if (index > 0 && !TextUtils.isEmpty(highLight)) {
                        SpannableStringBuilder builder = new SpannableStringBuilder(english);
                        builder.setSpan(
                                new ForegroundColorSpan(
                                        AppUtils.getColor(R.color.text_section_color)
                                ),
                                index, index + highLight.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                        tvEnglish.setText(builder);
                    } else {
                        tvEnglish.setText(english);
                    }
                    setupSelectableText(tvEnglish);
                    noteContent.addView(tvEnglish, englishParams);

                    TextView tvChinese = new TextView(this);
                    tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                    tvChinese.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                    tvChinese.setText(exampleBean.getChinese());
                    tvChinese.setLineSpacing(AppUtils.dpToPx(2), 1.2f);
                    noteContent.addView(tvChinese, chineseParams);

                    // 来源
                    String sourceYear = exampleBean.getSourceYear();
                    String sourceArea = exampleBean.getSourceArea();
                    if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(sourceArea)) {
                        TextView source = new TextView(this);
                        // Source lines in notes use dimen x8 text, smaller than the x12 used in
                        // the other sections.
                        source.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x8));
                        source.setTextColor(Color.parseColor("#66228FC1"));
                        source.setText("(".concat(sourceYear).concat(sourceArea).concat(")"));
                        source.setGravity(Gravity.RIGHT);
                        noteContent.addView(source, sourceParams);
                    }
                }
            }
            // The box is added after the loop, so the flag sits to the left of the whole stack of
            // notes.
            noteParent.addView(noteContent);
            parentView.addView(noteParent);
            parentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For each entry it adds the compared words in bold, the explanation, its examples, and then
     * each sub-word's description with that sub-word's own examples. The section turns visible
     * whenever the list is non-empty, even if every field in it was empty.
     */
    private void showDiscriminateList(List<WordDetailJson.IndentificationListBean> indentificationList, ViewGroup parentView) {
        LinearLayout.LayoutParams nParams1 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        nParams1.topMargin =
                AppUtils.getDimensionPixelSize(R.dimen.y5);

        nParams1.leftMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);
        nParams1.rightMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams nParams2 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        nParams2.topMargin =
                AppUtils.getDimensionPixelSize(R.dimen.y10);
        nParams2.leftMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);
        nParams2.rightMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams nParams3 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        nParams3.topMargin =
                AppUtils.getDimensionPixelSize(R.dimen.y5);
        nParams3.leftMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);
        nParams3.rightMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams nParams4 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        nParams4.topMargin =
                AppUtils.getDimensionPixelSize(R.dimen.y8);
        nParams4.leftMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);
        nParams4.rightMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams nParams5 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        nParams5.topMargin =
                AppUtils.getDimensionPixelSize(R.dimen.y5);
        nParams5.leftMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);
        nParams5.rightMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams nParams6 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        nParams6.topMargin =
                AppUtils.getDimensionPixelSize(R.dimen.y3);
        nParams6.leftMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);
        nParams6.rightMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);

        LinearLayout.LayoutParams nParams7 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        nParams7.topMargin =
                AppUtils.getDimensionPixelSize(R.dimen.y8);
        nParams7.leftMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);
        nParams7.rightMargin =
                AppUtils.getDimensionPixelSize(R.dimen.x10);

        boolean isShow = false;

        if (indentificationList != null && indentificationList.size() > 0) {
            for (int id = 0; id < indentificationList.size(); id++) {
                WordDetailJson.IndentificationListBean indentificationListBean =
                        indentificationList.get(id);

                String remarkWord = indentificationListBean.getWords();
                if (!TextUtils.isEmpty(remarkWord)) {
                    TextView textView = new TextView(this);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x16));
                    textView.setTextColor(AppUtils.getColor(R.color.text_color_666));
                    textView.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                    textView.setText(remarkWord);
                    textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

                    // Headings of the first entry use nParams1, and later entries use nParams2
                    // with a larger top margin.
                    if (id == 0) {
                        parentView.addView(textView, nParams1);
                    } else {
                        parentView.addView(textView, nParams2);
                    }
                }
                String remarkChinese = indentificationListBean.getParaphrase();
                if (!TextUtils.isEmpty(remarkChinese)) {
                    TextView tvChinese = new TextView(this);
                    tvChinese.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
                    tvChinese.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                    tvChinese.setText(remarkChinese);

                    if (id == 0) {
                        parentView.addView(tvChinese, nParams1);
                    } else {
                        parentView.addView(tvChinese, nParams2);
                    }
                }
                List<WordDetailJson.ExampleListBean> exampleList = indentificationListBean.getExampleList();
                if (exampleList != null && exampleList.size() > 0) {
                    for (int i2 = 0; i2 < exampleList.size(); i2++) {
                        WordDetailJson.ExampleListBean discriminateDictionaryBean =
                                exampleList.get(i2);

                        LinearLayout parent = new LinearLayout(this);
                        parent.setOrientation(LinearLayout.HORIZONTAL);
                        // A list of several examples gets bullets and the wider x24 Chinese
                        // indent, while a single example gets the x10 indent.
                        if (exampleList.size() > 1) {
                            TextView tvPoint = new TextView(this);
                            tvPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x8));
                            tvPoint.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                            tvPoint.setText("●");

                            tvPoint.setPadding(0, 0, AppUtils.getDimensionPixelSize(R.dimen.x5), 0);
                            parent.addView(tvPoint);
                        }

                        // 例句
                        SelectableTextView tvEnglishDis = new SelectableTextView(this);
                        tvEnglishDis.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                        tvEnglishDis.setTextColor(AppUtils.getColor(R.color.text_black_color));

                        String highLight = discriminateDictionaryBean.getHighLight();
                        String english = discriminateDictionaryBean.getEnglish();

                        int index = english.lastIndexOf(highLight);
                        if (index > 0 && !TextUtils.isEmpty(highLight)) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(english);
                            builder.setSpan(
                                    new ForegroundColorSpan(
                                            AppUtils.getColor(R.color.text_section_color)
                                    ),
                                    index, index + highLight.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );

                            tvEnglishDis.setText(builder);
                        } else {
                            tvEnglishDis.setText(english);
                        }
                        tvEnglishDis.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                        setupSelectableText(tvEnglishDis);
                        parent.addView(tvEnglishDis);

                        TextView tvChineseDis = new TextView(this);
                        tvChineseDis.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
                        tvChineseDis.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                        tvChineseDis.setText(discriminateDictionaryBean.getChinese());

                        if (exampleList.size() > 1) {
                            tvChineseDis.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x24), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                        } else {
                            tvChineseDis.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x10), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                        }

                        // The first example row uses nParams6, and later rows use nParams7.
                        if (i2 == 0) {
                            parentView.addView(parent, nParams6);
                        } else {
                            parentView.addView(parent, nParams7);
                        }

                        parentView.addView(tvChineseDis);

                        // 来源
                        String sourceYear = discriminateDictionaryBean.getSourceYear();
                        String sourceArea = discriminateDictionaryBean.getSourceArea();

                        if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(sourceArea)) {
                            TextView tvSource = new TextView(this);
                            tvSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                            tvSource.setTextColor(Color.parseColor("#66228FC1"));
                            tvSource.setText("(".concat(sourceYear).concat(sourceArea).concat(")"));
                            tvSource.setGravity(Gravity.RIGHT);

                            parentView.addView(tvSource, nParams5);
                        }
                    }
                }

                List<WordDetailJson.IndentificationListBean.IndentificationWordListBean> wordListBeans =
                        indentificationListBean.getIndentificationWordList();
                if (wordListBeans != null && wordListBeans.size() > 0) {
                    for (int j = 0; j < wordListBeans.size(); j++) {
                        WordDetailJson.IndentificationListBean.IndentificationWordListBean indentificationWordListBean =
                                wordListBeans.get(j);

                        String mayBe = indentificationWordListBean.getIndentificationWord();
                        String remarkContent = indentificationWordListBean.getDescription();

                        // Null parts become the empty string so concat cannot fail. Example: word
                        // W and description D give "WD", with W colored and sized to dimen x16 in
                        // pixels, since the span's dip flag is false.
                        mayBe = TextUtils.isEmpty(mayBe) ? "" : mayBe;
                        remarkContent = TextUtils.isEmpty(remarkContent) ? "" : remarkContent;
                        if (!TextUtils.isEmpty(mayBe) || !TextUtils.isEmpty(remarkContent)) {
                            TextView tvRemarkContent = new TextView(this);
                            tvRemarkContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                            tvRemarkContent.setTextColor(AppUtils.getColor(R.color.text_black_color));
                            tvRemarkContent.setLineSpacing(AppUtils.dpToPx(2), 1.1f);

                            String merge = mayBe.concat(remarkContent);
                            SpannableStringBuilder builder = new SpannableStringBuilder(merge);
                            ForegroundColorSpan colorSpan =
                                    new ForegroundColorSpan(
                                            AppUtils.getColor(R.color.app_main_color)
                                    );
                            AbsoluteSizeSpan sizeSpan =
                                    new AbsoluteSizeSpan(
                                            AppUtils.getDimensionPixelSize(R.dimen.x16),
                                            false
                                    );
                            builder.setSpan(
                                    colorSpan,
                                    0,
                                    mayBe.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                            builder.setSpan(
                                    sizeSpan,
                                    0,
                                    mayBe.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                            tvRemarkContent.setText(builder);
                            // The first sub-word line uses nParams3, and later ones use nParams4.
                            if (j == 0) {
                                parentView.addView(tvRemarkContent, nParams3);
                            } else {
                                parentView.addView(tvRemarkContent, nParams4);
                            }
                        }
                        List<WordDetailJson.ExampleListBean> exampleList1 =
                                indentificationWordListBean.getExampleList();
                        if (exampleList1 != null && exampleList1.size() > 0) {
                            for (int i3 = 0; i3 < exampleList1.size(); i3++) {
                                WordDetailJson.ExampleListBean discriminateDictionaryBean =
                                        exampleList1.get(i3);

                                LinearLayout parent = new LinearLayout(this);
                                parent.setOrientation(LinearLayout.HORIZONTAL);
                                if (exampleList1.size() > 1) {
                                    TextView tvPoint = new TextView(this);
                                    tvPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x8));
                                    tvPoint.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
                                    tvPoint.setText("●");

                                    tvPoint.setPadding(0, 0, AppUtils.getDimensionPixelSize(R.dimen.x5), 0);
                                    parent.addView(tvPoint);
                                }

                                // 例句
                                SelectableTextView tvEnglishDis = new SelectableTextView(this);
                                tvEnglishDis.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x15));
                                tvEnglishDis.setTextColor(AppUtils.getColor(R.color.text_black_color));

                                String highLight = discriminateDictionaryBean.getHighLight();
                                String english = discriminateDictionaryBean.getEnglish();

                                int index = english.lastIndexOf(highLight);
                                if (index > 0 && !TextUtils.isEmpty(highLight)) {
                                    SpannableStringBuilder builder = new SpannableStringBuilder(english);
                                    builder.setSpan(
                                            new ForegroundColorSpan(
                                                    AppUtils.getColor(R.color.text_section_color)
                                            ),
                                            index, index + highLight.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    );

                                    tvEnglishDis.setText(builder);
                                } else {
                                    tvEnglishDis.setText(english);
                                }
                                tvEnglishDis.setLineSpacing(AppUtils.dpToPx(2), 1.1f);
                                setupSelectableText(tvEnglishDis);
                                parent.addView(tvEnglishDis);

                                TextView tvChineseDis = new TextView(this);
                                tvChineseDis.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x14));
                                tvChineseDis.setTextColor(AppUtils.getColor(R.color.mine_gray_text_color_daylight));
                                tvChineseDis.setText(discriminateDictionaryBean.getChinese());

                                if (exampleList1.size() > 1) {
                                    tvChineseDis.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x24), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                                } else {
                                    tvChineseDis.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x10), AppUtils.getDimensionPixelSize(R.dimen.y3), 0, 0);
                                }

                                if (i3 == 0) {
                                    parentView.addView(parent, nParams6);
                                } else {
                                    parentView.addView(parent, nParams7);
                                }

                                parentView.addView(tvChineseDis);

                                // 来源
                                String sourceYear = discriminateDictionaryBean.getSourceYear();
                                String sourceArea = discriminateDictionaryBean.getSourceArea();

                                if (!TextUtils.isEmpty(sourceYear) && !TextUtils.isEmpty(sourceArea)) {
                                    TextView tvSource = new TextView(this);
                                    tvSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x12));
                                    tvSource.setTextColor(Color.parseColor("#66228FC1"));
                                    tvSource.setText("(".concat(sourceYear).concat(sourceArea).concat(")"));
                                    tvSource.setGravity(Gravity.RIGHT);

                                    parentView.addView(tvSource, nParams5);
                                }
                            }
                        }
                    }
                }


            }
            isShow = true;
        }

        if (isShow) {
            parentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates a new menu view and wires its three items on every call. That view is placed into a
     * window only when actionPopup is null. Otherwise the existing popup is dismissed if it is
     * showing, or shown again if it is not.
     */
    private void showActionPopup() {
        // Inflated with the application context and no parent, so no root layout params are
        // applied to the menu view.
        View view = LayoutInflater.from(AppUtils.getAppContext())
                .inflate(R.layout.popup_action_menu, null);

        LinearLayout collectLayout = (LinearLayout) view.findViewById(R.id.llMenuCollect);
        LinearLayout notesMenuLayout = (LinearLayout) view.findViewById(R.id.llMenuNotes);
        LinearLayout errorLayout = (LinearLayout) view.findViewById(R.id.llMenuError);

        ImageView imageCollect = (ImageView) view.findViewById(R.id.imageCollect);
        final TextView collectTitle = (TextView) view.findViewById(R.id.tvCollectTitle);

        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item closes the popup first and then does nothing if the detail is not
                // loaded yet.
                if (actionPopup.isShowing()) {
                    actionPopup.dismiss();
                }
                if (wordDetail == null) {
                    return;
                }

                // collected picks the action: deleteWrongRecord with 0 when set, dropStrangeWord
                // otherwise. The flag itself changes later, in onStrangeDropped or
                // onCollectRemoved.
                if (collected) {
                    actionPresenter.deleteWrongRecord(userId, wordDetail.getWordID(), 0);
                } else {
                    actionPresenter.dropStrangeWord(userId, wordDetail.getWordID());
                }
            }
        });

        notesMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionPopup.isShowing()) {
                    actionPopup.dismiss();
                }
                if (wordDetail == null) {
                    return;
                }
                // Same notes flow as the tvNotes button. The dialog appears once loadNoteContent
                // answers through showNoteContent.
                notesDialog = new NotesDialog(activity, new NotesDialog.OnNoteSaveListener() {
                    @Override
                    public void onNoteSaved(int wordId, String note) {
                        actionPresenter.addNote(wordId, note, userId);
                    }
                });

                notesDialog.setNote(userId);
                notesDialog.setPosition(wordDetail.getWordID());
                actionPresenter.loadNoteContent(userId, wordDetail.getWordID());

            }
        });

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionPopup.isShowing()) {
                    actionPopup.dismiss();
                }
                if (wordDetail == null) {
                    return;
                }
                // Same correction flow as the bottom button. The word is read from wordDetail when
                // the user confirms.
                errorDialog = new CorrectMistakeDialog(activity, new CorrectMistakeDialog.OnCorrectMistakeListener() {
                    @Override
                    public void onConfirm(String correctMeaning, String correctWord) {
                        errorPresenter.submitForm(
                                userId,
                                deviceId,
                                wordDetail.getWordID(),
                                wordDetail.getWord(),
                                correctMeaning,
                                correctWord
                        );
                    }
                });
                errorDialog.show();
            }
        });

        // The popup width comes from dimen x210, and its height wraps the content.
        int width = AppUtils.getDimensionPixelSize(R.dimen.x210);
        if (actionPopup == null) {
            actionPopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The window attributes are read and written back without any change.
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            getWindow().setAttributes(attributes);

            actionPopup.setOutsideTouchable(false);
            // Focusable, so the popup takes key events while it is shown. It is touchable, and
            // outside touches are not passed to it.
            actionPopup.setFocusable(true);
            actionPopup.setTouchable(true);

            actionPopup.setAnimationStyle(R.style.popup_window_right_top_anim);

            // measure(0, 0) passes UNSPECIFIED specs, so width2 and height are the content's
            // natural size.
            view.measure(0, 0);
            int height = view.getMeasuredHeight();
            int width2 = view.getMeasuredWidth();

            // Dismissing clears actionPopup and rotates the icon back, so the next tap goes
            // through this creation branch again.
            actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    getWindow().setAttributes(attributes);
                    actionPopup = null;
                    rightImage.animate().setDuration(500)
                            .setInterpolator(new AccelerateInterpolator())
                            .rotation(0)
                            .start();
                }
            });

            // 显示在菜单按钮下方
            int[] position = new int[2];
            rightImage.getLocationOnScreen(position);

            // x is the icon's center minus the popup width minus dimen x40, and y is the icon's
            // top plus dimen x20. Worked example: icon at x 900 and 60 wide, popup 400 wide, x40
            // equal to 40 gives 900 + 30 − 400 − 40 = 490.
            actionPopup.showAtLocation(
                            rightImage,
                            Gravity.NO_GRAVITY,
                            position[0] + rightImage.getWidth() / 2 - width2 - AppUtils.getDimensionPixelSize(R.dimen.x40),
                            position[1] + AppUtils.getDimensionPixelSize(R.dimen.x20)
            );


            // The collect label and icon come from collected at the moment the popup is shown.
            if (collected) {
                collectTitle.setText("取消收藏");
                imageCollect.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_action_collected));
            } else {
                collectTitle.setText("收藏单词");
                imageCollect.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_action_collect));
            }

            actionPopup.update();
        } else {
            // Reached only when the popup still exists. A showing popup is dismissed, and a hidden
            // one is shown again.
            if (actionPopup.isShowing()) {
                actionPopup.dismiss();


            } else {
                view.measure(0, 0);
                int height = view.getMeasuredHeight();
                int width2 = view.getMeasuredWidth();

                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                getWindow().setAttributes(attributes);

                // This branch places the popup above the icon, with y equal to the icon's top
                // minus the popup height, and uses dimen x20 instead of x40 for the horizontal
                // offset.
                int[] position = new int[2];
                rightImage.getLocationOnScreen(position);

                // 需要减去自身的高度
                actionPopup.showAtLocation(
                        rightImage,
                        Gravity.NO_GRAVITY,
                        position[0] + rightImage.getWidth() / 2 - width2 - AppUtils.getDimensionPixelSize(R.dimen.x20),
                        position[1] - height
                );

                if (collected) {
                    collectTitle.setText("取消收藏");
                    imageCollect.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_action_collected));
                } else {
                    collectTitle.setText("收藏单词");
                    imageCollect.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_action_collect));
                }

                actionPopup.update();
            }
        }
    }

    /**
     * Fills the sections in a fixed order, and each container preceded by a GONE line starts
     * hidden until its helper adds content. Only the college-exam step is wrapped in a catch, so
     * an exception there shows a message instead of leaving showWordDetail, while an exception in
     * an earlier step stops all later steps.
     */
    private void showExtraSections() {
        attachLayout.setVisibility(View.GONE);
        showAttachments();
        paraphraseLayout.setVisibility(View.GONE);
        showParaphrases(wordDetail.getParaphraseList(), paraphraseLayout);
        idiomaticLayout.setVisibility(View.GONE);
        showIdiomaticList(wordDetail.getMatch_WordList(), idiomaticLayout);
        notesLayout.setVisibility(View.GONE);
        showNoteList(wordDetail.getNoteList(), notesLayout);

        discriminateLayout.setVisibility(View.GONE);
        showDiscriminateList(wordDetail.getIndentificationList(), discriminateLayout);
        showFamilyWords(wordDetail.getFamilyWord());
        showClassicExamList(classicsExamLayout);
        try {
            showCollegeExamList(examLinkLayout);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(null, "高考链接数据有问题！");
        }
    }

    /**
     * Flips isExpanded and animates otherWordPartLayout's height over 300 ms, from 1 to
     * expandedHeight when opening and from expandedHeight to 1 when closing. Example: an
     * expandedHeight of 240 opens through values rising from 1 to 240.
     */
    private void toggleOtherWordPart() {
        ValueAnimator animator;
        if (isExpanded) {
            isExpanded = false;
            // 条目减少
            animator = ValueAnimator.ofInt(expandedHeight, 1);
        } else {
            isExpanded = true;
            // 条目增加
            animator = ValueAnimator.ofInt(1, expandedHeight);
        }
        animator.setDuration(300); // 设置动画时间
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame writes the current value into the layout params, which
                // requests a new layout at that height.
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams2 = otherWordPartLayout.getLayoutParams();
                layoutParams2.height = value;
                otherWordPartLayout.setLayoutParams(layoutParams2);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Builds one ConstraintLayout row per word: the word at the top left, its part of speech to
     * the right, the Chinese text below on one line ending in an ellipsis, and an arrow at the
     * right edge. Tapping a row opens another detail screen for that word.
     */
    private void showRelatedWords(ViewGroup rootLayout, List<Word> relatedWordList) {

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        layoutParams.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x2);
        for (int index = 0; index < relatedWordList.size(); index++) {
            final Word relatedWord = relatedWordList.get(index);
            // Each word view needs an id so that its siblings can be placed against it. Index 0
            // gets 17 and index 1 gets 18. Each id is only looked up by the views inside its own
            // row.
            int id = index + 16 + 1;
            ConstraintLayout.LayoutParams params4 =
                    new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                    );
            params4.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params4.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;

            ConstraintLayout.LayoutParams paramsLineFlag =
                    new ConstraintLayout.LayoutParams(
                            AppUtils.getDimensionPixelSize(R.dimen.x20),
                            AppUtils.getDimensionPixelSize(R.dimen.x20)
                    );
            paramsLineFlag.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsLineFlag.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsLineFlag.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;

            ViewGroup itemLayout = new ConstraintLayout(activity);
            itemLayout.setPadding(
                    0,
                    AppUtils.getDimensionPixelSize(R.dimen.y5),
                    0,
                    AppUtils.getDimensionPixelSize(R.dimen.y5)
            );

            TextView tvWord = new TextView(activity);
            tvWord.setId(id);
            tvWord.setText(relatedWord.getWord());
            tvWord.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    AppUtils.getDimensionPixelSize(R.dimen.x13)
            );
            tvWord.setTextColor(AppUtils.getColor(R.color.textColorNormal));
            itemLayout.addView(tvWord, params4);

            // The Chinese line has a fixed width from dimen x280 and is placed below the word view
            // through that view's id.
            ConstraintLayout.LayoutParams paramsChinese =
                    new ConstraintLayout.LayoutParams(
                            AppUtils.getDimensionPixelSize(R.dimen.x280),
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                    );
            paramsChinese.topToBottom = id;
            paramsChinese.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            paramsChinese.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y5);


            ConstraintLayout.LayoutParams params3 =
                    new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                    );
            // The part of speech is placed to the right of the word view through the same id, with
            // a left margin of dimen x10.
            params3.leftToRight = id;
            params3.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params3.leftMargin = AppUtils.getDimensionPixelSize(R.dimen.x10);

            TextView tvPartOfSpeech = new TextView(activity);
            tvPartOfSpeech.setText(relatedWord.getPart_Of_Speech());
            tvPartOfSpeech.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    AppUtils.getDimensionPixelSize(R.dimen.x13)
            );
            tvPartOfSpeech.setTextColor(
                    AppUtils.getColor(R.color.item_gray_text_color_daylight)
            );
            itemLayout.addView(tvPartOfSpeech, params3);

            TextView textView = new TextView(activity);
            textView.setText(relatedWord.getChinese());
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(1);
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    AppUtils.getDimensionPixelSize(R.dimen.x13)
            );

            textView.setTextColor(AppUtils.getColor(R.color.item_gray_text_color_daylight));
            itemLayout.addView(textView, paramsChinese);

            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.ic_right_arrow);
            itemLayout.addView(imageView, paramsLineFlag);
            rootLayout.addView(itemLayout, layoutParams);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same extras as in showSearchResults and no action extra, so the new screen
                    // hides its bottom bar.
                    Intent intent = new Intent(WordDetailActivity.this, WordDetailActivity.class);
                    intent.putExtra("wordid", relatedWord.getId());
                    intent.putExtra("word", relatedWord.getWord());
                    intent.putExtra("partOfSpeech", relatedWord.getPart_Of_Speech());
                    intent.putExtra("chinese", relatedWord.getChinese());
                    intent.putExtra("enPhoneticSymbol", relatedWord.getEn_Phonetic_Symbol());
                    intent.putExtra("usPhoneticSymbol", relatedWord.getUsa_Phonetic_Symbol());
                    startActivity(intent);
                }
            });
        }

        // This measure runs after every row has been added. The result becomes the open height
        // used by toggleOtherWordPart, and showWordList clamps the height to 1 only
        // after this returns.
        otherWordPartLayout.measure(
                otherWordPartLayout.getMeasuredWidth(),
                otherWordPartLayout.getMeasuredHeight()
        );
        expandedHeight = otherWordPartLayout.getMeasuredHeight();
    }

    /**
     * Common setup for tappable example text. It resets line spacing to 2 dp with a 1.0
     * multiplier, which replaces any spacing the caller set beforehand, and it applies the italic
     * font. A tapped word is lowercased and looked up, and the result comes back through
     * showSearchResults.
     */
    private void setupSelectableText( SelectableTextView tv) {
        tv.setLineSpacing(AppUtils.dpToPx(2), 1.0f);
        tv.setEnableSingleSelect(true);
        FontManager.setItalicFont(tv);
        tv.setSelectTextBackColor(AppUtils.getColor(R.color.app_main_light_color_two));
        tv.setSelectTextFrontColor(AppUtils.getColor(R.color.white));
        tv.setOnWordClickListener(new OnWordClickListener() {
            @Override
            public void onWordClick(String word) {
                // The word is lowercased before the exact search, so "The" and "the" send the same
                // query.
                wordPresenter.searchExactWords(word.toLowerCase());
            }
        });
    }

    /**
     * Shows the video slot. When offline, it shows the error state and a tap retries; otherwise it
     * shows the loading hint and requests the cover frame. The frame result arrives in
     * showFrame or showFrameError.
     */
    private void showVideo(String videoUrl) {
        // The slot is made visible before the network check, so the user sees either the error
        // state or the loading state.
        attachVideoLayout.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable()) {
            videoStartImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.image_video_load_error));
            videoHintView.setVisibility(View.VISIBLE);
            videoHintView.setText(AppUtils.getString(R.string.load_video_error_hint));
            attachVideoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVideo(videoUrl);
                }
            });
        } else {
            videoHintView.setVisibility(View.VISIBLE);
            videoHintView.setText(AppUtils.getString(R.string.loading_video_hint));
            videoStartImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.image_video_default));
            // The loading hint stays on screen until showFrame or showFrameError replaces it.
            videoPresenter.loadCoverFrame(videoUrl);
        }
    }
}
