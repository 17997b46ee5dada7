/*
 * Plays the video whose address arrives in the "VideoUrl" intent extra, with separate portrait and
 * landscape control bars that mirror the same state. initContent sets up the window, then
 * initViews binds views and listeners, then setupPlayer registers player callbacks and hands over
 * the address. That order matters: setupPlayer uses the bound player view and creates the
 * ProgressUpdater that the play and pause paths call. Once prepared, startPlayback fills both bars
 * and starts a 500 ms polling loop on handler2, which also carries the delayed ControlsHideTask.
 * Orientation requests end in onConfigurationChanged, which swaps layouts and control bars.
 */
package com.gardavio.eng100.base.view;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.BaseActivity;

import app.util.AppUtils;
import app.util.DateUtil;
import app.util.ScreenUtils;
import app.util.ToastUtil;

public class VideoPlayerActivity extends BaseActivity {

    private PLVideoTextureView videoView; // 播放器

    private AppCompatSeekBar seekBar;   // 竖屏滚动条
    private AppCompatSeekBar hSeekBar;  // 横屏滚动条

    private LinearLayout playStatusLayout; // 播放暂停按钮父容器
    private LinearLayout fullScreenLayout; // 全屏按钮父容器

    private LinearLayout timeSpeedLayout; // 倍速按钮父容器
    private LinearLayout timeSpeedContainer;// 倍速选项容器

    private ImageView playStatusImage; // 竖屏播放暂停按钮
    private ImageView fullScreenImage; // 竖屏全屏按钮

    private ImageView hPlayStatusImage; //横屏播放暂停按钮
    private ImageView hFullScreenImage; //横屏全屏按钮

    private TextView startTimeView; // 竖屏时间文本显示
    private TextView endTimeView; // 竖屏时间文本显示

    private TextView hStartTimeView; // 横屏时间文本显示
    private TextView hEndTimeView; // 横屏时间文本显示

    private LinearLayout controller; // 竖屏控制器父容器

    private LinearLayout hController; // 横屏控制器父容器

    private LinearLayout backLayout;//后退

    private ConstraintLayout videoContainer;// 播放器外层容器

    private FrameLayout videoFrame; // 播放view的父容器

    private TextView actionTabNormal; //1.0倍速
    private TextView actionTab12; //1.2倍速
    private TextView actionTab15; //1.5倍速
    private TextView actionTab18; //1.8倍速

    /**
     * Created while the activity is constructed, so it runs posts on that thread's looper; both
     * the progress loop and the delayed control hide are posted here, and onDetachedFromWindow
     * clears everything on it.
     */
    private Handler handler2 = new Handler();
    /**
     * Tracks whether the user wants playback running; onStopTrackingTouch reads it to decide
     * whether to resume after a drag, since the pause at drag start does not clear it.
     */
    private boolean playing = false; // 是否在播放视频
    private String videoUrl;
    private ProgressUpdater progressUpdater;
    /**
     * Last position read by ProgressUpdater, in the player's own position units.
     */
    private long currentPosition;

    /**
     * The hide task currently scheduled, or null after the user hides the bar by tapping; a new
     * instance is made each time a bar is shown.
     */
    private ControlsHideTask controlsHideTask = null;
    /**
     * Set by the full-screen buttons before the orientation request; it picks which controller the
     * video tap and ControlsHideTask act on and which layout onVideoSizeChanged applies.
     */
    private boolean fullScreen = false;
    private float playSpeed = 1.0f;

    /**
     * The index counts every child of timeSpeedContainer, not only text views; e.g. index 2 colors
     * the third child with the app_main color and every other text child white.
     */
    private void updateSpeedTabs(int index) {
        int count = timeSpeedContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View tabView = timeSpeedContainer.getChildAt(i);
            if (tabView instanceof TextView) {
                TextView tab = (TextView) tabView;
                if (i == index) {
                    tab.setTextColor(AppUtils.getColor(R.color.app_main_20cb89));
                } else {
                    tab.setTextColor(AppUtils.getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Full screen adds FLAG_FULLSCREEN and requests landscape; otherwise the flag is cleared and
     * portrait is requested. hideActionBar picks the reverse landscape or reverse portrait
     * variant.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setFullScreenMode(boolean enableFullScreen, boolean hideActionBar) {
        if (enableFullScreen) {
            Window attrs = getWindow();
            attrs.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (hideActionBar) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            Window attrs = getWindow();
            attrs.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (hideActionBar) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * 当播放器准备就绪后开始播放
     */
    private void onPrepared(int val) {
        startPlayback();
    }

    /**
     * 视频尺寸变化时，按当前是否全屏调整播放器布局
     *
     * @param width 宽
     * @param height 高
     */
    private void onVideoSizeChanged(int width, int height) {
        // Chosen by fullScreen rather than by the device orientation, so it follows the mode the
        // user last asked for.
        if (fullScreen) {
            setLandscapeLayout();
        } else {
            setPortraitLayout();
        }
    }

    /**
     * 当前视频播放完成停止线程
     */
    private void onPlaybackCompleted() {
        // Resets the icons, stops polling and clears playing, but does not call pause on the
        // player.
        showPausedUi();
    }

    /**
     * 设置横屏时播放器的布局及样式
     */
    private void setLandscapeLayout() {
        // Both the frame and the player view fill the parent; the aspect-ratio mode handed to the
        // player differs from the one setPortraitLayout uses.
        ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        controller.requestLayout();

        ViewGroup.LayoutParams params2 = videoView.getLayoutParams();
        params2.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params2.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.requestLayout();
        videoView.setDisplayAspectRatio(1);
    }

    /**
     * 设置竖屏时播放器的布局及样式
     */
    private void setPortraitLayout() {
        videoView.setDisplayAspectRatio(2);
        ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        videoFrame.requestLayout();

        // Height is the screen width divided by 1.6 and rounded down; e.g. a 1080 px wide screen
        // gives a 1080 by 675 player.
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        double height = Math.floor(screenWidth / 1.6F);
        ViewGroup.LayoutParams params2 = videoView.getLayoutParams();
        params2.width = screenWidth;  //设置当前控件Layout的宽度
        params2.height = (int) height;  //按宽高比1.6计算Layout的高度
        videoView.requestLayout();
    }

    /**
     * 监听播放进度相关线程
     */
    public class ProgressUpdater implements Runnable {
        public ProgressUpdater() {

        }

        /**
         * 开启播放监听
         */
        public void startUpdating() {
            // Posts the first run at once; each run then schedules the next.
            handler2.post(this);
        }

        /**
         * 停止播放监听
         */
        public void stopUpdating() {
            // Removes every pending post of this runnable, so a single call ends the loop.
            handler2.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Rescheduling before doing the work keeps the 500 ms loop going until stopUpdating
            // removes it.
            handler2.postDelayed(this, 500);
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both controllers' time text and seek bars follow the same position; seek bar
                    // progress is in the player's position units, matching the max that
                    // startPlayback set from the duration.
                    currentPosition = videoView.getCurrentPosition();
                    String position = DateUtil.formatMinuteSecond(currentPosition);
                    startTimeView.setText(position);
                    hStartTimeView.setText(position);
                    seekBar.setProgress((int) currentPosition);
                    hSeekBar.setProgress((int) currentPosition);
                }
            });
        }
    }

    /**
     * 隐藏视频播放控制栏
     */
    public class ControlsHideTask implements Runnable {
        /**
         * Reads fullScreen when it runs, 8000 ms after the tap that scheduled it, so it hides the
         * controller of whichever mode is current at that moment.
         */
        @Override
        public void run() {
            // Hides whichever controller matches the fullScreen flag; INVISIBLE, so the
            // controller keeps its space.
            if (fullScreen) {
                if (hController != null) {
                    hController.setVisibility(View.INVISIBLE);
                }
            } else {
                if (controller != null) {
                    controller.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 设置视频播放地址
     *
     * @param url 视频播放地址
     */
    public void setVideoUrl(String url) {
        // setupPlayer reads this field only once, so a call after that does not change the video
        // being played.
        this.videoUrl = url;
    }

    /**
     * 开启播放
     */
    public void startPlayback() {
        // Reads duration and position first, so both controllers show them and both seek bars get
        // a max equal to the duration, which keeps seek bar progress in player units; e.g. a
        // duration of 90000 makes a drag to the middle seek to 45000. It then swaps in the pause
        // icons, starts polling and sets playing before starting the player.
        long duration = videoView.getDuration();
        long position = videoView.getCurrentPosition();
        String totalTime = DateUtil.formatMinuteSecond(position);
        String endTime = DateUtil.formatMinuteSecond(duration);

        startTimeView.setText(totalTime);
        hStartTimeView.setText(totalTime);
        hEndTimeView.setText(endTime);
        endTimeView.setText(endTime);
        seekBar.setMax((int) duration);
        hSeekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        hSeekBar.setProgress((int) position);
        playStatusImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_ijk_pause));
        hPlayStatusImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_ijk_pause));
        progressUpdater.startUpdating();
        playing = true;

        videoView.start();
    }

    @Override
    public int getLayoutId() {
        // requestWindowFeature must run before the window content is set; it removes the title
        // bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.fragment_video_player;
    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void onUserInfoReady() {
        
    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * 配置视频播放器
     */
    public void setupPlayer() {
        // Created before the listeners, so onPrepared, which calls startPlayback, finds it ready.
        progressUpdater = new ProgressUpdater();

        videoView.setOnPreparedListener((p1) -> {
            onPrepared(p1);
        });

        videoView.setOnSeekCompleteListener(() -> {

        });

        videoView.setOnVideoSizeChangedListener((width, height) -> {
            onVideoSizeChanged(width, height);
        });

        videoView.setOnCompletionListener(() -> {
            onPlaybackCompleted();
        });

        // All callbacks are in place before the address is handed over; videoUrl must already hold
        // the intent value read in initContent.
        videoView.setVideoPath(videoUrl);
    }

    /**
     * 显示暂停状态并停止进度监听
     */
    public void showPausedUi() {
        // Same as pausePlayback except that the player itself is not told to pause; it is called
        // when playback has completed.
        if (videoView != null) {
            playStatusImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_ijk_play));
            hPlayStatusImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_ijk_play));
            progressUpdater.stopUpdating();
            playing = false;
        }
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        // The address has to be read before setupPlayer runs below.
        videoUrl = getIntent().getStringExtra("VideoUrl");
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Consuming the system window insets on the decor view keeps the content from being
            // padded for the status and navigation bars.
            ViewCompat.setOnApplyWindowInsetsListener(
                    window.getDecorView(),
                    new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                            return insets.consumeSystemWindowInsets();
                        }
                    });
        }

        // Color 0 is fully transparent, so the window draws no background of its own.
        window.setBackgroundDrawable(new ColorDrawable(0));

        window.setGravity(Gravity.CENTER);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // initViews must run first, because setupPlayer uses the bound player view.
        initViews();
        setupPlayer();
    }

    @Override
    public void initViews() {
        videoView = findViewById(R.id.plVideoView);

        controller = findViewById(R.id.llVideoController);
        hController = findViewById(R.id.llHVideoController);
        playStatusImage = findViewById(R.id.imagePlayStatus);
        hPlayStatusImage = findViewById(R.id.imageHPlayStatus);
        startTimeView = findViewById(R.id.tvStartTime);
        hStartTimeView = findViewById(R.id.tvStartHTime);
        seekBar = findViewById(R.id.videoSeekbar);
        hSeekBar = findViewById(R.id.videoHSeekbar);
        endTimeView = findViewById(R.id.tvEndTime);
        hEndTimeView = findViewById(R.id.tvHEndTime);
        fullScreenImage = findViewById(R.id.imageFullScreen);
        hFullScreenImage = findViewById(R.id.imageHFullScreen);
        playStatusLayout = findViewById(R.id.llPlayStatus);
        fullScreenLayout = findViewById(R.id.llFullscreen);
        videoContainer = findViewById(R.id.consVideoContainer);
        videoFrame = findViewById(R.id.flVideo);
        backLayout = findViewById(R.id.llBack);
        timeSpeedLayout = findViewById(R.id.llTimeSpeed);
        timeSpeedContainer = findViewById(R.id.llTimeSpeedContainer);
        actionTabNormal = findViewById(R.id.tvActionNormal);
        actionTab12 = findViewById(R.id.tvAction12);
        actionTab15 = findViewById(R.id.tvAction15);
        actionTab18 = findViewById(R.id.tvAction18);

        // The activity handles all of these clicks in onClick, which dispatches on the view id.
        actionTabNormal.setOnClickListener(this);
        actionTab12.setOnClickListener(this);
        actionTab15.setOnClickListener(this);
        actionTab18.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        timeSpeedLayout.setOnClickListener(this);
        playStatusImage.setOnClickListener(this);
        fullScreenImage.setOnClickListener(this);
        hPlayStatusImage.setOnClickListener(this);
        hFullScreenImage.setOnClickListener(this);
        videoFrame.setOnClickListener(this);
        playStatusLayout.setOnClickListener(this);
        fullScreenLayout.setOnClickListener(this);

        // The portrait controller shows at start, and the landscape
        // one takes no space.
        hController.setVisibility(View.GONE);
        controller.setVisibility(View.VISIBLE);
        hController.setOnClickListener(this);
        controller.setOnClickListener(this);
        // Only user drags seek; the progress that the poller sets arrives with fromUser false and
        // is ignored, so polling never causes a seek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (videoView != null) {
                        videoView.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is dragged and resumes at the dropped position
                // in onStopTrackingTouch if it was playing.
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoView != null) {
                    videoView.seekTo(seekBar.getProgress());
                    if (playing) {
                        videoView.start();
                    }
                }
            }
        });
        // Mirrors the portrait listener for the landscape seek bar, so both bars drive the same
        // player and the same playing flag.
        hSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (videoView != null) {
                        videoView.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoView != null) {
                    videoView.seekTo(seekBar.getProgress());
                    if (playing) {
                        videoView.start();
                    }
                }
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Tapping the video toggles the controller of the current mode: showing it schedules a
        // ControlsHideTask 8000 ms later, and hiding it cancels the pending one. In full screen
        // the tap also hides the speed options.
        if (id == R.id.flVideo) {
            if (fullScreen) {
                if (hController.getVisibility() == android.view.View.VISIBLE) {
                    handler2.removeCallbacks(controlsHideTask);
                    controlsHideTask = null;
                    hController.setVisibility(android.view.View.INVISIBLE);
                } else {
                    hController.setVisibility(android.view.View.VISIBLE);
                    controlsHideTask = new ControlsHideTask();
                    handler2.postDelayed(controlsHideTask, 8000);
                }
                if (timeSpeedContainer.getVisibility() == android.view.View.VISIBLE) {
                    timeSpeedContainer.setVisibility(android.view.View.INVISIBLE);
                }
            } else {
                if (controller.getVisibility() == android.view.View.VISIBLE) {
                    handler2.removeCallbacks(controlsHideTask);
                    controlsHideTask = null;
                    controller.setVisibility(android.view.View.INVISIBLE);
                } else {
                    controller.setVisibility(android.view.View.VISIBLE);
                    controlsHideTask = new ControlsHideTask();
                    handler2.postDelayed(controlsHideTask, 8000);
                }
            }
        } else if (id == R.id.imagePlayStatus || id == R.id.llPlayStatus || id == R.id.imageHPlayStatus) {
            // Toggles on the playing flag rather than the player's state; each path updates both
            // controllers' icons.
            if (videoView != null) {
                if (playing) {
                    playing = false;
                    pausePlayback();
                } else {
                    playing = true;
                    startPlayback();
                }
            }
        } else if (id == R.id.imageFullScreen || id == R.id.llFullscreen || id == R.id.imageHFullScreen) {
            // Only the flag, the container color and the requested orientation change here; the
            // layouts and controllers switch when onConfigurationChanged reports the new
            // orientation.
            if (!fullScreen) {
                fullScreen = true;
                videoContainer.setBackgroundColor(AppUtils.getColor(R.color.videoWindowTranslateGrey));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                fullScreen = false;
                videoContainer.setBackgroundColor(AppUtils.getColor(R.color.black));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (id == R.id.llBack) {
            long duration = videoView.getDuration();
            long position = videoView.getCurrentPosition();

            // Rewinds 5000 position units and clamps at zero; e.g. 12000 seeks to 7000 and 3000
            // seeks to 0. A position beyond the duration leaves playback where it is.
            if (position > 5000 && position <= duration) {
                videoView.seekTo(position - 5000);
            } else if (position <= 5000) {
                videoView.seekTo(0);
            }
        } else if (id == R.id.tvActionNormal) {
            // Each speed tab sets the player speed and highlights its child position, 0 to 3, in
            // the speed container.
            playSpeed = 1.0f;
            videoView.setPlaySpeed(playSpeed);
            updateSpeedTabs(0);
        } else if (id == R.id.tvAction12) {
            playSpeed = 1.2f;
            videoView.setPlaySpeed(playSpeed);
            updateSpeedTabs(1);
        } else if (id == R.id.tvAction15) {
            playSpeed = 1.5f;
            videoView.setPlaySpeed(playSpeed);
            updateSpeedTabs(2);
        } else if (id == R.id.tvAction18) {
            playSpeed = 1.8f;
            videoView.setPlaySpeed(playSpeed);
            updateSpeedTabs(3);
        } else if (id == R.id.llTimeSpeed) {
            // The speed options toggle only in full screen; in portrait this click does nothing.
            if (fullScreen) {
                if (timeSpeedContainer.getVisibility() == android.view.View.VISIBLE) {
                    timeSpeedContainer.setVisibility(android.view.View.INVISIBLE);
                } else {
                    timeSpeedContainer.setVisibility(android.view.View.VISIBLE);
                }
            }
        }
    }

    /**
     * 横竖屏切换时的利用 configChanges 特性去检测横竖屏切换的时机
     *
     * @param newConfig 新的配置信息
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // The other controller is set to GONE so it takes no layout space, and a toast names the
        // new orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ToastUtil.showSingleToast("横屏");
            setLandscapeLayout();
            controller.setVisibility(View.GONE);
            hController.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ToastUtil.showSingleToast("竖屏屏");
            setPortraitLayout();
            hController.setVisibility(View.GONE);
            controller.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 释放视频播放器资源
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null removes every pending post on handler2, both the progress loop and any hide
        // task, so neither runs against the stopped player.
        handler2.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * 暂停视频播放并停止监听线程
     */
    public void pausePlayback() {
        // Unlike showPausedUi, this also pauses the player; the icons, polling and flag are
        // updated first.
        if (videoView != null) {
            playStatusImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_ijk_play));
            hPlayStatusImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_ijk_play));
            progressUpdater.stopUpdating();
            playing = false;

            videoView.pause();
        }
    }

}
