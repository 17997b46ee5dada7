/*
 * Plays the locally stored audio of one question and lets the user switch between a compact player
 * view and an overlay with a seek bar, play controls and a text list. Intent extras identify the
 * question. Once onUserInfoReady runs, the question presenter fetches it, showQuestion turns it
 * into sample tables for the audio presenter, and onSampleListLoaded builds an ExoMedia
 * AudioPlayer on the file from AppUtils.getAudioPath(bookCode, questionCode). handler3 drives the
 * ProgressUpdater loop that keeps the progress view or seek bar in step, and isStopped decides
 * whether a play press resumes or reloads the file. A phone-call receiver and an audio focus
 * request are set up in initContent and released in onDestroy.
 */
package com.gardavio.eng100.ixritix.pro.question;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kyleduo.switchbutton.SwitchButton;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.AudioSpectrumView;
import com.gardavio.eng100.base.view.PlayerProgressView;
import com.gardavio.eng100.base.view.TouchListView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.QuestionAudio;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.util.AppUtils;
import app.util.TextFormatUtil;
import app.util.ToastUtil;
import app.question.adapter2.AudioTextAdapter;
import app.homework.answer.AudioPresenter;
import app.homework.answer.QuestionPresenter;
import app.ixritix.view.QuestionView;
import app.ixritix.view.SampleListView;

import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.disposables.Disposable;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.AudioPlayer;

/**
 * 试题播放详情展示页面
 */
public class PlayerActivity extends BaseActivity implements QuestionView, SampleListView {

    private String tag = "PlayerActivity";
    /**
     * The question and book identifiers and the title audio and text are read from intent extras
     * in initContent; a missing extra leaves the field null. They are passed unchanged to both
     * presenters.
     */
    private String questionCode;
    private String bookCode;
    private String bookTitle;
    private String bookType;
    private String titleAudio;
    private String titleText;
    /**
     * Defaults to 1 when the intent has no "ModelType" extra.
     */
    private int modelType;

    private QuestionPresenter questionPresenter;
    private AudioPresenter audioTextPresenter;
    private PhoneReceiver phoneReceiver;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    /**
     * Filled in showQuestion from the question's sample tables and handed to the audio presenter's
     * loadAudios.
     */
    private List<SampleQuestionInfo.TableBean> tableBeans = new ArrayList<>();
    /**
     * onSampleListLoaded replaces the contents rather than appending to them.
     */
    private List<QuestionAudio> audioList = new ArrayList<>();
    /**
     * Created in startPlayerAudio, reset and re-prepared by preparePlayback and stopPlayback, and
     * released and nulled in onDestroy. It stays null until the sample list loads, and until then
     * the play controls do nothing.
     */
    private AudioPlayer mediaPlayer;
    /**
     * Set in startPlayerAudio; preparePlayback reuses it and checks that the file exists before
     * loading it again.
     */
    private String audioFilePath;
    /**
     * True while the overlay with the seek bar and text list is shown: showControls sets it and
     * hideControls clears it. The playback methods only read it, to decide whether to update the
     * overlay's icon and seek bar.
     */
    private boolean isPlaying = false;
    /**
     * True at start and after stopPlayback; it becomes false only once preparePlayback's prepared
     * callback has started the player. While it is true, a play press reloads the file instead of
     * resuming.
     */
    private boolean isStopped = true;
    /**
     * Both values are in milliseconds as reported by the player. duration is refreshed on each
     * prepare and on each loop tick, and stopPlayback sets currentPosition back to 0.
     */
    private long duration;
    private long currentPosition = 0;
    /**
     * Created in initContent; every post and removeCallbacks on it, including the one in
     * onDestroy, relies on initContent having run first.
     */
    private Handler handler3;
    private ProgressUpdater progressUpdater;
    /**
     * The switch sets this to 1.2 or 1.0; the ProgressUpdater also applies it to the player on
     * each tick while the overlay is shown.
     */
    private float playbackSpeed = 1f; // 默认倍速为1.0f;
    /**
     * Created only by startVisualizer and released in onDestroy before the player.
     */
    private Visualizer visualizer;
    /**
     * startVisualizer is called from the prepared callbacks only when this is true and no
     * visualizer exists yet; onSampleListLoaded sets it to false.
     */
    private boolean isAudioReady = false;
    /**
     * Fetched when first needed in requestAudioFocus and nulled by abandonAudioFocus, so a later
     * request fetches it again.
     */
    private AudioManager audioManager;

    private ConstraintLayout toolbarRightLayout;

    public ConstraintLayout toolbarBackLayout;

    public AppCompatImageView toolbarBackImage;

    /**
     * 倍速切换开关组件
     */
    private SwitchButton switchButton;

    public TextView toolbarTitle;

    public ConstraintLayout toolbarLayout;

    public View toolbarLine;

    public TextView audioTitle;

    public TextView audioSubTitle;

    public ImageView backgroundImage;

    public TextView actionAudioText;

    public RelativeLayout audioTextContainer;

    /**
     * 文本播放列表视图
     */
    public TouchListView audioTextList;

    public RelativeLayout controllerLayout;

    public AppCompatSeekBar playerSeekBar;

    public RelativeLayout audioContainer;

    /**
     * 开始时间文本视图
     */
    public TextView startTimeText;
    /**
     * 结束时间文本视图
     */
    public TextView endTimeText;
    /**
     * 上一题
     */
    public ImageButton previousButton;
    /**
     * 播放/暂停按钮
     */
    public ImageButton playButton;
    /**
     * 下一题
     */
    public ImageButton nextButton;

    public TextView playSpeedText;

    public ImageButton repeatButton;
    public ImageButton fastForwardButton;
    public ImageButton fastReverseButton;

    public ConstraintLayout menuLayout;

    public AudioSpectrumView audioSpectrumView;

    /**
     * 播放进度展示视图
     */
    public PlayerProgressView playerProgressView;
    /**
     * 父容器
     */
    public RelativeLayout containerLayout;

    private AudioTextAdapter sampleListPresenter;

    /**
     * Disposed in onDestroy when it is set and still active.
     */
    private Disposable disposable;

    /**
     * Makes the toolbar transparent over the status bar with light status icons and a white back
     * arrow. The toolbar title is left blank, and audioTitle takes titleText only when it is
     * non-empty, otherwise keeping the layout's text. It must run after initViews and after the
     * extras are read, because it uses both.
     */
    private void initToolbar() {
        statusBarConfig.titleBar(toolbarLayout).transparentStatusBar()
                .statusBarDarkFont(false, 0.2f).navigationBarColor(R.color.play_start_background_color).init();
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarLine.setVisibility(View.GONE);
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
        toolbarBackImage.setImageResource(R.drawable.ic_white_back);
        toolbarTitle.setText("");
        if (!TextUtils.isEmpty(titleText)) {
            audioTitle.setText(titleText);
        }
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initPresenters() {
        // Both presenters get this activity as their view, so their results come back through
        // showQuestion and onSampleListLoaded.
        questionPresenter = new QuestionPresenter(activity);
        audioTextPresenter = new AudioPresenter(activity);
        attachPresenter(questionPresenter, this);
        attachPresenter(audioTextPresenter, this);
    }

    /**
     * Pauses without resetting, so isStopped keeps its value and the next play press resumes
     * through startPlayback. Removing the loop freezes the displayed position, and the stop-state
     * icon is set only while the overlay is shown.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            handler3.removeCallbacks(progressUpdater);
            if (playerProgressView != null) {
                playerProgressView.pause();
            }
            if (playButton != null) {
                if (isPlaying) {
                    playButton.setImageResource(R.drawable.ic_resource_stop_state);
                }
            }
        }
    }

    @Override
    public void setFinished(boolean finished) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_player;
    }

    @Override
    public void showLoadError(String loadError) {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void dismissView() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onUserInfoReady() {
        showLoading();
        // Starts the loading chain: requestQuestion, then showQuestion, then loadAudios, then
        // onSampleListLoaded, which builds the player. userId and deviceId come from BaseActivity.
        questionPresenter.requestQuestion(questionCode, titleAudio, titleText, userId,
                bookCode, bookType, bookTitle, deviceId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Returns to the compact view: it clears isPlaying, shows the speed switch, brings the
     * progress view in line with the player's state and last known position, hides the text
     * overlay and makes audioContainer opaque again. It does nothing when containerLayout is null.
     */
    public void hideControls() {
        if (containerLayout != null) {
            containerLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_player_change_bg));
            isPlaying = false;
            switchButton.setVisibility(View.VISIBLE);

            if (mediaPlayer != null) {
                // The progress view follows the player itself here, not isPlaying, because
                // isPlaying only tracks the overlay.
                if (!mediaPlayer.isPlaying()) {
                    playerProgressView.pause();
                } else {
                    playerProgressView.play();
                }
                playerProgressView.setCurrentTime(currentPosition);
                playerProgressView.setEndTime(duration);
            }
            audioTextContainer.setVisibility(View.GONE);
            toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
            audioContainer.setAlpha(1.0f);
        }
    }

    private void resetProgressView() {
    }

    @Override
    public void initViews() {
        // Binds every view that the rest of the class uses; the clickable controls all go through
        // onClick.
        toolbarLine = findViewById(R.id.view_toolbar_line);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarRightLayout = findViewById(R.id.cons_toolbar_Right);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);

        containerLayout = findViewById(R.id.rlContainer);
        backgroundImage = findViewById(R.id.imageBackground);
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarBackImage = findViewById(R.id.toolbarImageBack);
        audioContainer = findViewById(R.id.rlAudioContainer);
        audioTitle = findViewById(R.id.tvAudioTitle);
        audioSubTitle = findViewById(R.id.tvAudioSubTitle);
        audioSpectrumView = findViewById(R.id.audioSpectrumView);
        playerProgressView = findViewById(R.id.playerProgressView);
        actionAudioText = findViewById(R.id.actionAudioText);
        menuLayout = findViewById(R.id.cons_menu);

        audioTextContainer = findViewById(R.id.rlAudioTextContainer);
        audioTextList = findViewById(R.id.audioTextList);

        controllerLayout = findViewById(R.id.cons_controller);
        playerSeekBar = findViewById(R.id.player_seekbar);
        startTimeText = findViewById(R.id.tvStartTime);
        endTimeText = findViewById(R.id.tvEndTime);
        previousButton = findViewById(R.id.btn_audio_before);
        nextButton = findViewById(R.id.btn_audio_next);

        playButton = findViewById(R.id.btn_audio_play);
        playSpeedText = findViewById(R.id.tvPlaySpeed);
        menuLayout = findViewById(R.id.cons_menu);
        fastReverseButton = findViewById(R.id.btn_fast_reverse);
        fastForwardButton = findViewById(R.id.btn_fast_forward);
        repeatButton = findViewById(R.id.btn_play_repeat);
        switchButton = findViewById(R.id.switchButton);

        fastReverseButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        toolbarRightLayout.setOnClickListener(this);
        toolbarBackLayout.setOnClickListener(this);
        // Checked means 1.2x, unchecked means 1.0x. The new speed is applied at once if the player
        // exists; otherwise it waits for the next switch change or for a ProgressUpdater tick
        // while the overlay is shown.
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                playbackSpeed = 1.2f;
            } else {
                playbackSpeed = 1.0f;
            }
            if (mediaPlayer != null) {
                mediaPlayer.setPlaybackSpeed(playbackSpeed);
            }
        });
    }

    @Override
    public void initContent() {
        // Reads the question's identifiers from the intent; a missing string extra leaves the
        // field null, and modelType falls back to 1.
        Intent intent = getIntent();
        if (intent != null) {
            questionCode = intent.getStringExtra("QCode");
            bookCode = intent.getStringExtra("BookCode");
            bookTitle = intent.getStringExtra("BookTitle");
            bookType = intent.getStringExtra("BookType");
            titleAudio = intent.getStringExtra("TitleAudio");
            titleText = intent.getStringExtra("TitleText");
            modelType = intent.getIntExtra("ModelType", 1);
        }
        initToolbar();
        // Moves the switch down by the status bar height, because the toolbar is drawn under the
        // transparent status bar.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) switchButton.getLayoutParams();
        layoutParams.topMargin = ImmersionBar.getStatusBarHeight(this);
        switchButton.requestLayout();

        // Hides the controls this screen does not use. Previous and next are set INVISIBLE rather
        // than GONE, so they keep their space in the layout.
        playSpeedText.setVisibility(View.GONE);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        audioTextContainer.setVisibility(View.GONE);
        audioSubTitle.setVisibility(View.GONE);
        fastForwardButton.setVisibility(View.GONE);
        fastReverseButton.setVisibility(View.GONE);
        // Must be created before any playback method or onDestroy touches handler3.
        handler3 = new Handler();

        // 注册电话监听
        registerPhoneReceiver();
        // 设置音频焦点变化监听
        afChangeListener = (focusChange) -> {};

        requestAudioFocus();
    }

    @Override
    public void onSampleListLoaded(List<QuestionAudio> audios, List<SampleQuestionInfo.TableBean> tableBeans) {
        // Replaces audioList and then builds the player. isAudioReady is false once this returns.
        audioList.clear();
        audioList.addAll(audios);
        startPlayerAudio();
        isAudioReady = false;
    }

    @Override
    public void showQuestion(QuestionInfo questionInfo) {
        // When the question yields no tables, only the loading state is cleared; no player is
        // built, so the play controls stay inert.
        List<SampleQuestionInfo.TableBean> tableList =  questionPresenter.toSampleTables(questionInfo);
        if (tableList != null && tableList.size() > 0) {
            tableBeans.clear();
            tableBeans.addAll(tableList);
            audioTextPresenter.loadAudios(true, bookCode, bookType, questionCode, titleAudio, titleText, tableBeans);
        } else {
            hideLoading();
        }
    }

    @Override
    public void showTip(String detailTip) {

    }

    @Override
    public void onClick(View v) {
        // Handles all clicks. Back closes the overlay when it is shown and leaves the screen
        // otherwise. Repeat always reloads the file and plays it from 0.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            if (isPlaying) {
                hideControls();
            } else {
                onBackPressed();
            }
        } else if (id == R.id.cons_toolbar_Right) {
            ToastUtil.showToast("点击了分享事件按钮");
        } else if (id == R.id.btn_play_repeat) {
            preparePlayback();
        } else if (id == R.id.btn_audio_play) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    // isStopped is true both after stopPlayback's reset and after the first
                    // prepare in startPlayerAudio, which does not start playback. In both cases
                    // the file is reloaded and played from 0; otherwise playback resumes from the
                    // paused position.
                    if (isStopped) {
                        preparePlayback();
                    } else {
                        startPlayback();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The loop is removed before the player is released, so no tick reads a released player.
        // The visualizer is released before the player because it is attached to the player's
        // audio session. The receiver and audio focus are then released before super.onDestroy.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        handler3.removeCallbacks(progressUpdater);
        progressUpdater = null;
        if (mediaPlayer != null) {
            mediaPlayer.stopPlayback();

            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (phoneReceiver != null) {
            this.unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
        abandonAudioFocus();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Raw screen coordinates of the touch-down point, and the absolute offset from it at the
     * latest move event.
     */
    public float downX = 0, downY = 0, moveX = 0, moveY = 0;
    private boolean isTapCandidate = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTapCandidate = true;
                // Resetting the offsets on each down stops a previous gesture's movement from
                // leaking into this one.
                moveX = 0;
                moveY = 0;
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                isTapCandidate = false;
                moveX = Math.abs(event.getRawX() - downX);
                moveY = Math.abs(event.getRawY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                // Only the last move's offset counts, so a drag that ends near its start is still
                // a tap. Example: down at (100,200) with the last move at (130,240) gives offsets
                // 30 and 40, both under 50, so the overlay toggles. A last move at (100,260) gives
                // moveY 60 with isTapCandidate false, so the event goes to super.
                if ((moveX < 50f && moveY < 50f) || isTapCandidate) {
                    if (isPlaying) {
                        hideControls();
                    } else {
                        showControls();
                    }
                    return true;
                }
                break;
            default:
                // 其他的事件类型不处理
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns the overlay flag, not whether the player is producing sound.
     */
    public boolean isAudioPlaying() {
        return isPlaying;
    }

    /**
     * Opens the overlay. audioContainer is hidden by alpha 0, so it stays laid out. Then isPlaying
     * is set, backgrounds are tinted, the speed switch is hidden, and the icon, seek bar and time
     * labels are filled from the player's state and the last values stored by the loop or a seek.
     */
    private void showControls() {
        if (audioContainer != null) {
            audioContainer.setAlpha(0.0f);
        }
        isPlaying = true;
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate_white_toolbar));
        audioTextContainer.setBackgroundColor(AppUtils.getColor(R.color.translate_white));
        controllerLayout.setBackgroundColor(AppUtils.getColor(R.color.translate_white));
        switchButton.setVisibility(View.INVISIBLE);
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
                // The stop-state icon means not playing, matching its use in pausePlayback and
                // stopPlayback.
                playButton.setImageResource(R.drawable.ic_resource_stop_state);
            } else {
                playButton.setImageResource(R.drawable.ic_resource_play_state);
            }
            // The seek bar works in milliseconds, cast to int.
            playerSeekBar.setProgress((int) currentPosition);
            playerSeekBar.setMax((int) duration);
            startTimeText.setText(TextFormatUtil.formatMinSecShort(currentPosition));
            endTimeText.setText(TextFormatUtil.formatMinSecShort(duration));
        }
        audioTextContainer.setVisibility(View.VISIBLE);
        audioTextList.setVisibility(View.VISIBLE);
        resetProgressView();
    }

    /**
     * Builds a new player on the local file and prepares it without starting it, so isStopped
     * stays true and the first play press goes through preparePlayback. The progress view and seek
     * bar listeners are installed here, so they only exist once a player has been built.
     * Exceptions are printed, and hideLoading runs in every case through finally.
     */
    public void startPlayerAudio() {
        try {
            mediaPlayer = new AudioPlayer(activity);
            audioFilePath = AppUtils.getAudioPath(bookCode, questionCode);
            mediaPlayer.setDataSource(Uri.fromFile(new File(audioFilePath)));
            mediaPlayer.prepareAsync();
            progressUpdater = new ProgressUpdater();
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared() {
                    if (mediaPlayer != null) {
                        // Records the duration and shows the track at position 0 with the progress
                        // view paused.
                        duration = mediaPlayer.getDuration();

                        String playTime = TextFormatUtil.formatMinSecShort(duration);
                        if (playerProgressView != null) {
                            endTimeText.setText(playTime);
                            playerProgressView.setCurrentTime(0L);
                            playerProgressView.pause();
                            playerProgressView.setEndTime(duration);
                            playerSeekBar.setMax((int) duration);
                            playerSeekBar.setProgress(0);
                        }
                        try {
                            if (visualizer == null && isAudioReady) {
                                startVisualizer();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    // Completion resets the player through stopPlayback, so the next play press
                    // reloads the file.
                    stopPlayback();
                }
            });
            playerProgressView.setOnPlayerListener(new PlayerProgressView.PlayerListener() {
                @Override
                public void onPlay() {
                    if (mediaPlayer != null) {
                        // Resumes when paused and reloads when stopped; a play event while the
                        // player is already playing does nothing.
                        if (!mediaPlayer.isPlaying() && !isStopped) {
                            startPlayback();
                        } else if (isStopped) {
                            PlayerActivity.this.preparePlayback();
                        }
                    }
                }

                @Override
                public void onStop() {
                    if (mediaPlayer != null) {
                        // Pauses only when the player is actually playing and has not been
                        // stopped.
                        if (mediaPlayer.isPlaying() && !isStopped) {
                            pausePlayback();
                        }
                    }
                }
            });
            playerProgressView.setOnPlayerActionListener(new PlayerProgressView.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    // Converts the view's fraction into milliseconds: with a duration of 120000
                    // and a progress of 0.25 it seeks to 30000. Because of Math.abs, a progress of
                    // -0.25 seeks to 30000 as well. currentPosition is read before the seek, so it
                    // holds the old position until the next tick.
                    if (mediaPlayer != null) {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        double position = Math.abs(duration * progress);
                        mediaPlayer.seekTo(new Double(position).longValue());
                    }
                }
            });
            playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The seek bar's max is the duration, so its progress is in milliseconds.
                    // Seeking happens only when the touch is released; onProgressChanged is empty,
                    // so the loop's setProgress calls never seek.
                    mediaPlayer.seekTo(seekBar.getProgress());
                    currentPosition = mediaPlayer.getCurrentPosition();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hideLoading();
        }
    }

    /**
     * Visualizer takes an audio session id, here from mediaPlayer.getAudioSessionId(). With waveform capture off
     * and FFT on, only onFftDataCapture fires, at half the maximum capture rate. Both callers wrap
     * this in try/catch, so a failure to create it leaves playback unaffected.
     */
    private void startVisualizer() {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        // Visualizer capture sizes must be powers of two within its supported range; the FFT array
        // passed to the view has this length.
        visualizer.setCaptureSize(512);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                if (audioSpectrumView != null) {
                    audioSpectrumView.setAudioData(bytes);
                }
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                if (audioSpectrumView != null) {
                    audioSpectrumView.setAudioData(bytes);
                }
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);

        visualizer.setEnabled(true);
    }

    /**
     * Reloads audioFilePath from scratch and starts it from 0 once prepared. If the file is
     * missing, a message is shown, the progress view is paused and the player is left as it was.
     * If startPlayerAudio never ran, audioFilePath is null, new File throws, and the exception is
     * caught and printed below.
     */
    private void preparePlayback() {
        try {
            File audioFile = new File(audioFilePath);
            if (!audioFile.exists()) {
                showMessage(null, "音频不存在，请到试题列表下载！");
                if (playerProgressView != null) {
                    playerProgressView.pause();
                }
                return;
            }
            // The loop is stopped before reset so that no tick reads the player while it is idle.
            handler3.removeCallbacks(progressUpdater);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(Uri.fromFile(audioFile));
            mediaPlayer.prepareAsync();
            // Replaces the prepared listener set in startPlayerAudio; this one starts playback
            // once preparation finishes.
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // Uses a local duration; the duration field catches up on the next loop tick.
                    // The play-state icon is set only while the overlay is shown.
                    long audioDuration = mediaPlayer.getDuration();
                    String playTime = TextFormatUtil.formatMinSecShort(audioDuration);
                    if (playerProgressView != null) {
                        endTimeText.setText(playTime);
                        playerProgressView.setCurrentTime(0L);
                        playerProgressView.play();
                        playerProgressView.setEndTime(audioDuration);
                        playerProgressView.setCurrentTime(0L);
                        playerSeekBar.setMax((int) audioDuration);
                        playerSeekBar.setProgress(0);
                        if (playButton != null) {
                            if (isPlaying) {
                                playButton.setImageResource(R.drawable.ic_resource_play_state);
                            }
                        }
                    }
                    try {
                        if (visualizer == null && isAudioReady) {
                            startVisualizer();
                        }
                        // The update loop starts before mediaPlayer.start(). isStopped becomes false
                        // only if both run without throwing.
                        handler3.post(progressUpdater);
                        mediaPlayer.start();
                        isStopped = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Self-rescheduling progress loop: each run first posts itself to handler3 500 ms later, which
     * gives two updates per second until removeCallbacks. Every run comes from handler3. A
     * negative position stops playback. With the overlay shown it updates the seek bar and start
     * time; otherwise it updates the progress view.
     */
    public class ProgressUpdater implements Runnable {

        @Override
        public void run() {
            // Posting first keeps the loop alive even if the rest of the run throws; only
            // removeCallbacks ends it.
            handler3.postDelayed(this, 500);
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();
                // stopPlayback's removeCallbacks cancels the post made at the top of this run,
                // which ends the loop. It also sets currentPosition to 0, so the rest of this run
                // shows 0.
                if (currentPosition < 0L) {
                    stopPlayback();
                }
                // With the overlay shown, the seek bar is updated directly, and the time text and
                // playback speed through runOnUiThread. Otherwise only the compact progress view
                // is updated.
                if (isPlaying) {
                    final String playTime = TextFormatUtil.formatMinSecShort(currentPosition);
                    playerSeekBar.setProgress((int) currentPosition);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.setPlaybackSpeed(playbackSpeed);
                            startTimeText.setText(playTime);
                        }
                    });
                } else {
                    playerProgressView.setEndTime(duration);
                    playerProgressView.setCurrentTime(currentPosition);
               }
            }
        }
    }

    /**
     * Registered at most once, since the null check guards re-entry. Playback pauses when a call
     * starts, and startPlayback runs when a call ends only if audio was playing when it started.
     */
    private void registerPhoneReceiver() {
        // Listens for both phone state changes and new outgoing calls.
        if (phoneReceiver == null) {
            IntentFilter passFilter = new IntentFilter();
            passFilter.addAction("android.intent.action.PHONE_STATE");
            passFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
                // Set only when the player is playing as a call starts and cleared once used, so a
                // call that starts while paused does not start playback when it ends.
                private boolean resumeAfterCall = false;

                @Override
                public void onCallStarted() {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        resumeAfterCall = true;
                    }
                    // Runs whether or not anything is playing; it has no effect without a player.
                    pausePlayback();
                }

                @Override
                public void onCallEnded() {
                    if (resumeAfterCall) {
                        resumeAfterCall = false;
                        startPlayback();
                    }
                }
            });
            registerReceiver(phoneReceiver, passFilter);
        }
    }

    /**
     * Requests lasting focus on the music stream with the no-op listener. getSystemService is
     * called only when no AudioManager is held.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            int audioRequestCode = audioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            if (audioRequestCode != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String tip = "request audio focus fail. " + audioRequestCode;
            }
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            // Abandons focus with the same listener instance used in the request, which is how
            // AudioManager matches the two.
            audioManager.abandonAudioFocus(afChangeListener);
            audioManager = null;
        }
    }

    /**
     * Each call restarts the progress loop on handler3. The icon updates only while the overlay
     * is shown.
     */
    public void startPlayback() {
        // Removing before posting keeps a single loop running, so repeated calls do not stack
        // loops that tick twice as often. isStopped is left unchanged.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            handler3.removeCallbacks(progressUpdater);
            handler3.post(progressUpdater);
            if (playerProgressView != null) {
                playerProgressView.play();
            }
            if (playButton != null) {
                if (isPlaying) {
                    playButton.setImageResource(R.drawable.ic_resource_play_state);
                }
            }
        }
    }

    public void stopPlayback() {
        // Set before the null check, so the flag is true even when no player exists.
        isStopped = true;
        if (mediaPlayer != null) {
            mediaPlayer.stopPlayback();
            handler3.removeCallbacks(progressUpdater);
            // After reset the player must be prepared again before it can play, which is why a
            // later play press goes through preparePlayback.
            mediaPlayer.reset();
            currentPosition = 0L;
            if (playerProgressView != null) {
                playerProgressView.pause();
                playerProgressView.setCurrentTime(0L);
            }
            if (playButton != null) {
                // The icon and seek bar are reset only while the overlay is shown; showControls
                // fills them from the player's state when the overlay next opens.
                if (isPlaying) {
                    playButton.setImageResource(R.drawable.ic_resource_stop_state);
                    if (playerSeekBar != null) {
                        playerSeekBar.setProgress(0);
                    }
                }
            }
        }
    }

}
