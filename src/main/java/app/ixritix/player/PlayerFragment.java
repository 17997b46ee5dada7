/*
 * Plays one locally stored question audio file and shows it in one of two panels: a player panel
 * with a progress view and spectrum, and a text panel with a seek bar. Loading runs as a chain.
 * The question presenter's result reaches showQuestion, which asks the audio presenter for the
 * sample list, and onSampleListLoaded then calls preparePlayer. The play button, the progress
 * view's play and stop callbacks and the repeat button all go through three methods:
 * resumePlayback, pausePlayback and loadAndPlay. isStopped decides between resuming and reloading
 * from the start. A Handler-driven ProgressUpdater copies the player's position into whichever
 * panel is shown, and taps on the container switch panels.
 */
package app.ixritix.player;

import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kyleduo.switchbutton.SwitchButton;
import com.gardavio.eng100.base.view.AudioSpectrumView;
import com.gardavio.eng100.base.view.PlayerProgressView;
import com.gardavio.eng100.base.view.TouchListView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.QuestionAudio;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.ui.dialog.BaseFragment;
import app.util.AppUtils;
import app.util.TextFormatUtil;
import app.util.ToastUtil;
import app.question.adapter2.AudioTextAdapter;
import app.homework.answer.AudioPresenter;
import app.homework.answer.QuestionPresenter;
import app.ixritix.view.QuestionView;
import app.ixritix.view.SampleListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.gyf.immersionbar.ImmersionBar;
import com.devbrackets.android.exomedia.AudioPlayer;
import io.reactivex.disposables.Disposable;

/**
 * Acts as the view for both presenters and as the click and touch listener for its own widgets.
 * The base class delivers both of those events to onClick and onTouch.
 */
public class PlayerFragment extends BaseFragment implements QuestionView, SampleListView {

    public View toolbarLine;
    public TextView toolbarTitle;
    private ConstraintLayout rightToolbarLayout;
    // 顶部的   toBar
    public ConstraintLayout backLayout;
    public RelativeLayout containerLayout;
    public ImageView backgroundImage;
    public ConstraintLayout toolbar;
    public AppCompatImageView toolbarBackImage;
    public RelativeLayout audioContainer;
    public TextView audioTitleText;
    public TextView audioSubTitleText;
    public AudioSpectrumView audioSpectrumView;
    public PlayerProgressView playerProgressView;
    public TextView actionAudioText;
    public ConstraintLayout menuLayout;
    public RelativeLayout audioTextContainer;
    public TouchListView audioTextList;
    public RelativeLayout controllerLayout;
    public AppCompatSeekBar progressSeekBar;
    public TextView startTimeText;
    public TextView endTimeText;
    public ImageButton beforeButton;
    public ImageButton nextButton;
    public ImageButton playButton;
    public TextView playSpeedText;

    public ImageButton fastReverseButton;
    public ImageButton fastForwardButton;
    public ImageButton repeatButton;
    private SwitchButton repeatSwitch;

    // 音频播放器
    private AudioPlayer mediaPlayer;
    // 进度
    private Handler handler;
    /**
     * Fetches the question; its result arrives in showQuestion.
     */
    private QuestionPresenter listenPresenter;
    private AudioPresenter audioTextPresenter;
    /**
     * Created in preparePlayer. Each tick reposts itself on handler, so one posted instance keeps
     * ticking until it is removed with removeCallbacks.
     */
    private ProgressUpdater progressUpdater;
    private String tag2 = "PlayerActivity";
    /**
     * Sample tables built from the question. While this list is empty, onDataLoaded requests the
     * question again.
     */
    private List<SampleQuestionInfo.TableBean> tableBeans = new ArrayList<>();
    private AudioTextAdapter audioCache;
    /**
     * Holds a copy of the last list passed to onSampleListLoaded, replaced as a whole each time.
     */
    private List<QuestionAudio> audioList = new ArrayList<>();
    private Disposable disposable;

    private String qCode;
    private String bookCode;
    private String bookTitle;
    private String bookType;
    private String audioTitleArg;
    private String titleText;
    private int modelType;

    /**
     * True while the text panel is shown. It picks whether ProgressUpdater drives the seek bar or
     * the progress view, and whether the play button icon is updated.
     */
    private boolean isTextMode = false;
    /**
     * True before the first start and after stopPlayback. While true, a play request goes through
     * loadAndPlay and restarts the file rather than resuming it.
     */
    private boolean isStopped = true;
    /**
     * Last position in milliseconds read from the player. Used to seed a panel when the user
     * switches to it.
     */
    private long currentPosition = 0;
    /**
     * Which of the four speeds the next speed-text tap picks; cycles 0 to 3.
     */
    private int speedIndex = 0;
    /**
     * Only when this is true does prepare create the visualizer; onSampleListLoaded clears it.
     */
    private boolean needsReload = false;

    private Visualizer visualizer;
    /**
     * Speed set by the repeat switch: 1.2 when checked, 1.0 when not. It is applied in
     * preparePlayer's onPrepared and on every text-mode tick.
     */
    private float playbackSpeed = 1.0f;
    /**
     * Track length in milliseconds. It is refreshed on each tick, so it stays current after a
     * reload.
     */
    private long audioDuration;
    /**
     * Local file path built from bookCode and qCode in preparePlayer, and read again by
     * loadAndPlay.
     */
    private String audioPath;

    /**
     * Raw screen coordinates of the last ACTION_DOWN. onTouch measures movement from this point.
     */
    public float touchDownX = 0;
    public float touchDownY = 0;
    public float moveX = 0f;
    public float moveY = 0f;
    /**
     * True from ACTION_DOWN until the first ACTION_MOVE.
     */
    private boolean isClick = false;

    /**
     * Makes the toolbar transparent with a white back arrow and an empty title. The audio title is
     * shown only when a TitleText argument was passed.
     */
    private void initToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        toolbarLine.setVisibility(View.GONE);
        toolbar.setBackgroundColor(AppUtils.getColor(R.color.translate));
        toolbarBackImage.setImageResource(R.drawable.ic_white_back);
        toolbarTitle.setText("");
        if (!TextUtils.isEmpty(titleText)) {
            audioTitleText.setText(titleText);
        }
        // Pushes the repeat switch below the status bar by adding the status bar height to its top
        // margin, because the layout draws under the status bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) repeatSwitch.getLayoutParams();
        params.topMargin = ImmersionBar.getStatusBarHeight(activity);
        repeatSwitch.requestLayout();
    }

    /**
     * Attaches to the session from mediaPlayer.getAudioSessionId(). With waveform false and fft true, only
     * onFftDataCapture is called, at half the maximum capture rate with 512-byte captures.
     */
    private void createVisualizer() {
        visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(512);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                if (audioSpectrumView != null) {
                    audioSpectrumView.setAudioData(bytes);
                }
            }

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                if (audioSpectrumView != null) {
                    audioSpectrumView.setAudioData(bytes);
                }
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
        // Capture starts only once the listener and rate are set.
        visualizer.setEnabled(true);
    }

    /**
     * Restarts the current file from the beginning. If the file is missing, it shows a message,
     * pauses the progress view and returns without touching the player, so isStopped stays as it
     * was. Otherwise it resets the player, sets the file again and starts playback once it is
     * prepared.
     */
    private void loadAndPlay() {
        try {
            File file = new File(audioPath);
            if (!file.exists()) {
                activity.showMessage(null, "音频不存在，请去试题列表下载！");
                if (playerProgressView != null) {
                    playerProgressView.pause();
                }
                return;
            }
            // Any earlier source or stopped state is cleared here, so setDataSource can be called
            // again after stopPlayback or on a repeat tap.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(Uri.fromFile(file));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    // Unlike preparePlayer's listener, this one starts playback and switches the
                    // progress view to playing. It also resets both panels' times to zero.
                    long duration = mediaPlayer.getDuration();
                    String time = TextFormatUtil.formatMinSecShort(duration);
                    if (playerProgressView != null) {
                        endTimeText.setText(time);
                        playerProgressView.setCurrentTime(0L);
                        playerProgressView.play();
                        playerProgressView.setEndTime(duration);
                        playerProgressView.setCurrentTime(0L);
                        // The seek bar max is the duration in milliseconds cast to int, so
                        // progress values are positions in milliseconds.
                        progressSeekBar.setMax((int) duration);
                        progressSeekBar.setProgress(0);
                        // The play button icon belongs to the text panel, so it is only changed
                        // while that panel is shown.
                        if (playButton != null && isTextMode) {
                            playButton.setImageResource(R.drawable.ic_resource_play_state);
                        }
                    }
                    try {
                        if (visualizer == null && needsReload) {
                            createVisualizer();
                        }
                        // Every tick is posted to handler, so removeCallbacks stops them all.
                        handler.post(progressUpdater);
                        mediaPlayer.start();
                        // isStopped is cleared only after start() returns. If it throws, isStopped
                        // stays true and the next play tap goes through loadAndPlay again.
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
     * Switches to the text panel. The audio area is hidden by setting its alpha to 0, so it keeps
     * its place in the layout. The toolbar and controller get translucent white backgrounds, and
     * the speed switch is hidden.
     */
    private void showTextPanel() {
        if (audioContainer != null) {
            audioContainer.setAlpha(0f);
        }
        isTextMode = true;
        toolbar.setBackgroundColor(AppUtils.getColor(R.color.translate_white_toolbar));
        audioTextContainer.setBackgroundColor(AppUtils.getColor(R.color.translate_white));
        controllerLayout.setBackgroundColor(AppUtils.getColor(R.color.translate_white));
        repeatSwitch.setVisibility(View.GONE);
        if (mediaPlayer != null) {
            // The icon reflects the current state: the stop-state drawable while not playing and
            // the play-state drawable while playing.
            if (!mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_resource_stop_state);
            } else {
                playButton.setImageResource(R.drawable.ic_resource_play_state);
            }
            // Seeds the seek bar and time labels from the cached values. The panel is then correct
            // right away, even while paused, when no ticks are running.
            progressSeekBar.setProgress((int) currentPosition);
            progressSeekBar.setMax((int) audioDuration);
            startTimeText.setText(TextFormatUtil.formatMinSecShort(currentPosition));
            endTimeText.setText(TextFormatUtil.formatMinSecShort(audioDuration));
        }
        audioTextContainer.setVisibility(View.VISIBLE);
        audioTextList.setVisibility(View.VISIBLE);
        updateTextPanel();
    }

    /**
     * Continues from the paused position without reloading. Posting progressUpdater restarts the
     * ticks that pausePlayback removed.
     */
    public void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            handler.post(progressUpdater);
            if (playerProgressView != null) {
                playerProgressView.play();
            }
            if (playButton != null && isTextMode) {
                playButton.setImageResource(R.drawable.ic_resource_play_state);
            }
        }
    }

    /**
     * isStopped is set first, so a play request made during or after this call reloads the file.
     * The player is reset after stopping, which drops its source; only loadAndPlay can play it
     * again.
     */
    public void stopPlayback() {
        this.isStopped = true;
        if (mediaPlayer != null) {
            mediaPlayer.stopPlayback();
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.reset();
            currentPosition = 0;
            if (playerProgressView != null) {
                playerProgressView.pause();
                playerProgressView.setCurrentTime(0);
            }
            // The seek bar is reset only in text mode. The progress view was already set to zero
            // above.
            if (playButton != null && isTextMode) {
                playButton.setImageResource(R.drawable.ic_resource_stop_state);
                if (progressSeekBar != null) {
                    progressSeekBar.setProgress(0);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_player;
    }

    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.statusBarDarkFont(true, 0.2f);
        if (Build.VERSION.SDK_INT >= 26) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        } else {
            immersionBar.navigationBarColor(R.color.navigationBarBlackColor);
        }
        immersionBar.init();
    }

    /**
     * Binds every view by id and routes the button, speed-text and toolbar clicks to onClick.
     */
    @Override
    public void initViews(View rootView) {
        toolbarLine = rootView.findViewById(R.id.view_toolbar_line);
        toolbarTitle = rootView.findViewById(R.id.toolbarTitle);
        rightToolbarLayout = rootView.findViewById(R.id.cons_toolbar_Right);
        backLayout = rootView.findViewById(R.id.cons_toolbar_Back);
        containerLayout = rootView.findViewById(R.id.rlContainer);
        backgroundImage = rootView.findViewById(R.id.imageBackground);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbarBackImage = rootView.findViewById(R.id.toolbarImageBack);
        audioContainer = rootView.findViewById(R.id.rlAudioContainer);
        audioTitleText = rootView.findViewById(R.id.tvAudioTitle);
        audioSubTitleText = rootView.findViewById(R.id.tvAudioSubTitle);
        audioSpectrumView = rootView.findViewById(R.id.audioSpectrumView);
        playerProgressView = rootView.findViewById(R.id.playerProgressView);
        actionAudioText = rootView.findViewById(R.id.actionAudioText);
        menuLayout = rootView.findViewById(R.id.cons_menu);
        audioTextContainer = rootView.findViewById(R.id.rlAudioTextContainer);
        audioTextList = rootView.findViewById(R.id.audioTextList);
        controllerLayout = rootView.findViewById(R.id.cons_controller);
        progressSeekBar = rootView.findViewById(R.id.player_seekbar);
        startTimeText = rootView.findViewById(R.id.tvStartTime);
        endTimeText = rootView.findViewById(R.id.tvEndTime);
        beforeButton = rootView.findViewById(R.id.btn_audio_before);
        nextButton = rootView.findViewById(R.id.btn_audio_next);
        playButton = rootView.findViewById(R.id.btn_audio_play);
        playSpeedText = rootView.findViewById(R.id.tvPlaySpeed);
        menuLayout = rootView.findViewById(R.id.cons_menu);
        fastReverseButton = rootView.findViewById(R.id.btn_fast_reverse);
        fastForwardButton = rootView.findViewById(R.id.btn_fast_forward);
        repeatButton = rootView.findViewById(R.id.btn_play_repeat);
        repeatSwitch = rootView.findViewById(R.id.switchButton);
        fastReverseButton.setOnClickListener(this);
        fastForwardButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        beforeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playSpeedText.setOnClickListener(this);
        rightToolbarLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // The switch sets the speed field and, if a player exists, applies it at once. Ticks in
        // text mode apply it again.
        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    playbackSpeed = 1.2f;
                } else {
                    playbackSpeed = 1.0f;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.setPlaybackSpeed(playbackSpeed);
                }
            }
        });
    }

    /**
     * Reads the question and book arguments, hides the controls this screen does not use, and
     * installs the tap listener on the container.
     */
    @Override
    public void initListeners(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            qCode = bundle.getString("QCode");
            bookCode = bundle.getString("BookCode");
            bookTitle = bundle.getString("BookTitle");
            bookType = bundle.getString("BookType");
            audioTitleArg = bundle.getString("TitleAudio");
            titleText = bundle.getString("TitleText");
            modelType = bundle.getInt("ModelType");
        }
        initToolbar();
        playSpeedText.setVisibility(View.GONE);
        beforeButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        audioTextContainer.setVisibility(View.GONE);
        audioSubTitleText.setVisibility(View.GONE);
        fastForwardButton.setVisibility(View.GONE);
        fastReverseButton.setVisibility(View.GONE);
        containerLayout.setOnTouchListener(this);
        // 初始化
        handler = new Handler();

    }

    /**
     * Starts the loading chain. Once showQuestion has stored tables, later calls send no new
     * request.
     */
    @Override
    public void onDataLoaded() {
        // 请求题目
        if (tableBeans.size() == 0) {
            listenPresenter.requestQuestion(qCode, audioTitleArg, titleText, stateCode, bookCode, bookType, bookTitle, deviceId);
        }
    }

    public boolean isTextMode() {
        return isTextMode;
    }

    // 本地读取
    public void preparePlayer() {
        mediaPlayer = new AudioPlayer(activity);
        audioPath = AppUtils.getAudioPath(bookCode, qCode);
        mediaPlayer.setDataSource(Uri.fromFile(new File(audioPath)));
        mediaPlayer.prepareAsync();

        // 进度更新
        progressUpdater = new ProgressUpdater();
        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // 设置播放速度
                mediaPlayer.setPlaybackSpeed(playbackSpeed);
                audioDuration = mediaPlayer.getDuration();
                String time = TextFormatUtil.formatMinSecShort(audioDuration);
                if (playerProgressView != null) {
                    endTimeText.setText(time);
                    playerProgressView.setCurrentTime(0L);
                    playerProgressView.pause();
                    playerProgressView.setEndTime(audioDuration);
                    progressSeekBar.setMax((int) audioDuration);
                    progressSeekBar.setProgress(0);
                }
                try {
                    if (visualizer == null && needsReload) {
                        createVisualizer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 播放完成
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // When the file ends, it is handled like a stop: the position returns to 0 and the
                // next play starts over.
                stopPlayback();
            }
        });
        // 音频播放状态
        playerProgressView.setOnPlayerListener(new PlayerProgressView.PlayerListener() {
            @Override
            public void onPlay() {
                // Resume when isPlaying() is false and not stopped, reload from the start when stopped,
                // and do nothing otherwise.
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying() && !isStopped) {
                        resumePlayback();
                    } else {
                        if (isStopped) {
                            loadAndPlay();
                        }
                    }
                }
            }

            // Pauses only when the player is really playing and not stopped. A stop from the view
            // while already paused or stopped changes nothing.
            @Override
            public void onStop() {
                if (mediaPlayer != null && mediaPlayer.isPlaying() && !isStopped) {
                    pausePlayback();
                }
            }
        });
        playerProgressView.setOnPlayerActionListener(new PlayerProgressView.ProgressListener() {
            @Override
            public void onProgress(float current) {
                if (mediaPlayer != null) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    // current is a fraction of the track. For example, 0.25 of an audioDuration of
                    // 200000 gives 50000. abs keeps a negative fraction from producing a negative
                    // value. currentPosition is read before seekTo(), so it holds the old position
                    // until the next tick.
                    double value = audioDuration * current;
                    double millSecond = Math.abs(value);
                    mediaPlayer.seekTo(new Double(millSecond).longValue());
                }
            }
        });
        // Only the text panel uses this seek bar.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends, not on every progress change. Progress uses the
                // same units as getDuration(), because the max is set from getDuration() cast to int.
                mediaPlayer.seekTo(seekBar.getProgress());
                currentPosition = mediaPlayer.getCurrentPosition();
            }
        });
    }

    /**
     * isStopped is left false, so the next play request resumes from this position instead of
     * restarting.
     */
    public void pausePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
            if (playerProgressView != null) {
                playerProgressView.pause();
            }
            if (playButton != null && isTextMode) {
                playButton.setImageResource(R.drawable.ic_resource_stop_state);
            }
        }
    }

    /**
     * Runs on handler every 500 ms while playing. It reposts itself before doing its work. When
     * stopPlayback runs inside a tick on a negative position, its removeCallbacks also cancels the
     * tick just posted, and the ticks end.
     */
    public class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            handler.postDelayed(this, 500);
            if (mediaPlayer != null) {
                audioDuration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();
                if (currentPosition < 0) {
                    stopPlayback();
                }
                // In text mode, the seek bar and start-time label follow the position, and
                // playbackSpeed is applied again. Otherwise the progress view gets the duration
                // and position.
                if (isTextMode) {
                    final String time = TextFormatUtil.formatMinSecShort(currentPosition);
                    progressSeekBar.setProgress((int) currentPosition);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.setPlaybackSpeed(playbackSpeed);
                            startTimeText.setText(time);
                        }
                    });


                } else {
                    playerProgressView.setEndTime(audioDuration);
                    playerProgressView.setCurrentTime(currentPosition);
                }
            }
        }
    }

    /**
     * The view callbacks from here to dismissView are empty; loading, errors and retries cause no
     * UI change on this screen.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showTip(String msg) {
    }

    @Override
    public void parseArguments(Bundle bundle) {
    }

    @Override
    public void setFinished(boolean isFinished) {
    }

    @Override
    public void showLoadError(String msg) {
    }

    @Override
    public void loadDataFromServer() {

    }

    @Override
    public void showRetryView() {
    }

    @Override
    public void dismissView() {

    }


    /**
     * In the text panel the back area returns to the player panel, and only in the player panel
     * does it leave the screen. The repeat button always restarts from the beginning through
     * loadAndPlay.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            if (isTextMode()) {
                showPlayerPanel();
            } else {
                activity.onBackPressed();
            }
        } else if (id == R.id.cons_toolbar_Right) {
            // 分享
            ToastUtil.showToast("点击了分享事件按钮");
        } else if (id == R.id.btn_play_repeat) {
            // 重播
            loadAndPlay();
        } else if (id == R.id.btn_audio_play) {
            // 播放&暂停
            if (mediaPlayer != null) {
                // Three-way toggle: pause while playing, reload when stopped, and resume when
                // paused.
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    if (isStopped) {
                        loadAndPlay();
                    } else {
                        resumePlayback();
                    }
                }
            }
        } else if (id == R.id.tvPlaySpeed) {
            // 播放速度
            if (speedIndex == 0) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                playSpeedText.setText("标准");
                speedIndex = 1;
            } else if (speedIndex == 1) {
                mediaPlayer.setPlaybackSpeed(1.3f);
                playSpeedText.setText("中速");
                speedIndex = 2;
            } else if (speedIndex == 2) {
                mediaPlayer.setPlaybackSpeed(1.6f);
                playSpeedText.setText("快速");
                speedIndex = 3;
            } else {
                mediaPlayer.setPlaybackSpeed(0.8f);
                playSpeedText.setText("慢速");
                speedIndex = 0;
            }
        }
    }

    /**
     * Reports ready without checking any state.
     */
    public boolean isReady() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Order matters: stop the ticker and drop it, then stopPlayback(), then release the visualizer before
        // release() on the player it is attached to, and only then call super.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // progressUpdater is nulled only after its callbacks are removed.
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;

        if (mediaPlayer != null) {
            mediaPlayer.stopPlayback();
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Detects a tap on the container and toggles between the panels. DOWN stores the raw start
     * point and marks a click. MOVE clears the click flag and keeps the distance from the start on
     * each axis. On UP, it counts as a tap when both distances are under 50 px or no move came.
     * For example, a drift of 30 px across and 10 px down still toggles, but 60 px across does
     * not.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClick = true;
                // Clears the distances from the previous gesture so they cannot decide this one.
                moveX = 0f;
                moveY = 0f;
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                isClick = false;
                moveX = Math.abs(event.getRawX() - touchDownX);
                moveY = Math.abs(event.getRawY() - touchDownY);
                break;
            case MotionEvent.ACTION_UP:
                if ((moveX < 50 && moveY < 50) || isClick) {
                    if (isTextMode) {
                        showPlayerPanel();
                    } else {
                        showTextPanel();
                    }
                    // Returning true consumes the tap; other events go to the base handler.
                    return true;
                }
                break;
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets ImmersionBar adjust the toolbar for the status bar, since the content is drawn
        // beneath it.
        ImmersionBar.setTitleBar(getActivity(), toolbar);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Attaches both presenters with this fragment as their view. Their results therefore come back
     * through showQuestion and onSampleListLoaded.
     */
    @Override
    public void initPresenters() {
        listenPresenter = new QuestionPresenter(activity);
        audioTextPresenter = new AudioPresenter(activity);
        attachPresenter(listenPresenter, this);
        attachPresenter(audioTextPresenter, this);
    }

    /**
     * Last link of the loading chain. It replaces the stored audio list and builds the player. A
     * failure while preparing is only printed, and the screen stays without a player.
     */
    @Override
    public void onSampleListLoaded(List<QuestionAudio> audioList, List<SampleQuestionInfo.TableBean> tableBeans) {
        this.audioList.clear();
        this.audioList.addAll(audioList);
        needsReload = false;
        try {
            preparePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the question into sample tables. An empty or null result leaves the earlier tables
     * in place and loads no audio.
     */
    @Override
    public void showQuestion(QuestionInfo questionInfo) {
        List<SampleQuestionInfo.TableBean> tableList = listenPresenter.toSampleTables(questionInfo);
        if (tableList != null && tableList.size() > 0) {
            tableBeans.clear();
            tableBeans.addAll(tableList);
            audioTextPresenter.loadAudios(true, bookCode, bookType, qCode, audioTitleArg, titleText, tableBeans);
        }
    }

    private void updateTextPanel() {
    }

    /**
     * Returns to the player panel when containerLayout exists. It shows the speed switch again and
     * brings the audio area back to full alpha. The progress view is set from the cached position
     * and duration, and shows playing or paused to match the player.
     */
    public void showPlayerPanel() {
        if (containerLayout != null) {
            containerLayout.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_player_change_bg));
            isTextMode = false;
            repeatSwitch.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    playerProgressView.pause();
                } else {
                    playerProgressView.play();
                }
                playerProgressView.setCurrentTime(currentPosition);
                playerProgressView.setEndTime(audioDuration);
            }
            audioTextContainer.setVisibility(View.GONE);
            toolbar.setBackgroundColor(AppUtils.getColor(R.color.translate));
            // 音频区域
            audioContainer.setAlpha(1f);
        }
    }

    /**
     * Pauses rather than stops when the fragment becomes invisible. isStopped stays false, so the
     * next play continues from the same position.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying() && !isStopped) {
                pausePlayback();
            }

        }
    }
}
