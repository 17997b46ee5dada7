/*
 * Plays the video whose URL arrives in the "videoUrl" intent extra in a PLDroid texture view, with
 * a tap-to-show controller, a seek bar, elapsed and total time labels and a full-screen toggle.
 * initContent reads the URL and switches straight into full screen. setupPlayer, run from
 * onUserInfoReady, wires the player listeners, creates the ProgressUpdater and sets the path. Once
 * the player reports prepared, startVideo fills the labels and seek bar and starts playback. The
 * playing flag, progressUpdater and uiHandler are shared by the play button, the seek bar,
 * completion and onStop. startVideo starts progressUpdater without a null check, so setupPlayer
 * must have run before it.
 */
package com.gardavio.eng100.word.pro;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;

import app.util.AppUtils;
import app.util.DateUtil;

public class PlayVideoActivity extends BaseActivity {

    private PLVideoTextureView videoView;

    private LinearLayout controllerLayout, bottomLayout;

    private ImageView playStatusImage, fullscreenButton,backImage;

    private TextView startTimeText, endTimeText,toolbarTitle;

    private AppCompatSeekBar progressSeekBar;

    private ProgressBar loadingView;

    private RelativeLayout toolbar;

    private FrameLayout videoFrame;

    /**
     * Latest playback position, written by ProgressUpdater on each 500 ms tick; startVideo
     * declares a local variable of the same name rather than using this field.
     */
    private long currentPosition;

    private String videoUrl;

    /**
     * When false, enterImmersive and exitImmersive leave FLAG_FULLSCREEN untouched, but
     * toggleFullScreen still rotates, resizes and hides the system bars.
     */
    public boolean fullScreenAllowed = true;

    /**
     * Orientations requested by toggleFullScreen: this one on entering full screen,
     * portraitOrientation on leaving it.
     */
    public int landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    public int portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Created with the looper of the thread that constructs the activity; it runs both the
     * progress ticks and the controller auto-hide.
     */
    private Handler uiHandler = new Handler();

    /**
     * Pending auto-hide for the controller, or null when none was scheduled by a tap; onClick and
     * onStop cancel it through this reference.
     */
    private ControlsHider hideTask = null;

    private ProgressUpdater progressUpdater;

    /**
     * True while playback is meant to run; after a seek-bar drag it decides whether playback
     * resumes.
     */
    private boolean playing = false;

    /**
     * Flipped only by toggleFullScreen; also decides whether tapping the video shows and hides the
     * toolbar along with the controller.
     */
    private boolean fullScreen = false;

    /**
     * System UI visibility that hideSystemUi saves just before hiding the bars; toggleFullScreen
     * restores it when leaving full screen.
     */
    private int windowedUiFlags;

    @Override
    public void initPresenters() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_video_player;
    }

    @Override
    public void onUserInfoReady() {
        setupPlayer();
    }

    @Override
    public void initViews() {

        videoView = findViewById(R.id.plVideoView);

        controllerLayout = findViewById(R.id.llVideoController);

        playStatusImage = findViewById(R.id.imagePlayStatus);

        startTimeText = findViewById(R.id.tvStartTime);

        progressSeekBar = findViewById(R.id.videoSeekbar);

        endTimeText = findViewById(R.id.tvEndTime);

        videoFrame = findViewById(R.id.flVideo);

        loadingView = findViewById(R.id.loadingView);

        fullscreenButton = findViewById(R.id.fullscreen);

        toolbar = findViewById(R.id.rlToolbar);
        toolbarTitle = findViewById(R.id.tvToolbarTitle);

        backImage = findViewById(R.id.imageBack);

        playStatusImage.setOnClickListener(this);
        videoFrame.setOnClickListener(this);
        controllerLayout.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        backImage.setOnClickListener(this);

        // The toolbar stays hidden until toggleFullScreen enters full screen, which shows it.
        toolbar.setVisibility(View.GONE);


        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags seek. The progress updates that ProgressUpdater makes every 500
                // ms arrive with fromUser false, so they never seek the player.
                if (fromUser) {
                    if (videoView != null) {
                        videoView.seekTo(seekBar.getProgress());
                    }
                }
            }

            // Calls the view's pause directly rather than pauseVideo, so the playing flag and the
            // progress ticks keep their state through the drag.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Playback stays paused while the thumb is dragged. onStopTrackingTouch resumes it
                // from where the thumb is dropped if it was playing.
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

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {

        Intent intent = getIntent();
        if (intent != null) {
            videoUrl = intent.getStringExtra("videoUrl");
        }

        // fullScreen starts false, so this call enters full screen: landscape orientation, hidden
        // bars, frame and video filling the window, and the toolbar shown.
        toggleFullScreen();
    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * Creates progressUpdater, which startVideo depends on, and registers the listeners before
     * handing the player the URL. When the player is prepared, onPrepared starts playback with no
     * user action. The seek-complete and size-changed listeners do nothing.
     */
    public void setupPlayer() {

        progressUpdater = new ProgressUpdater();

        videoView.setOnPreparedListener(i -> {
            onPrepared(i);
        });

        videoView.setOnSeekCompleteListener(() -> {

        });

        videoView.setOnVideoSizeChangedListener((i, i1) -> {

        });

        videoView.setOnCompletionListener(() -> {
            onCompletion();
        });

        // The player is given loadingView to show and hide as its buffering indicator.
        videoView.setBufferingIndicator(loadingView);


        videoView.setVideoPath(videoUrl);
    }


    private void onPrepared(int width) {

        startVideo();
    }


    private void onCompletion() {
        resetPlayState();

    }

    /**
     * Called on completion and from onStop. It shows the play icon, stops the progress ticks and
     * clears playing. Unlike pauseVideo, it does not call pause on the player.
     */
    public void resetPlayState() {
        if (videoView != null) {
            playStatusImage.setImageDrawable(AppUtils.getDrawable(com.gardavio.eng100.base.R.mipmap.ic_ijk_play));
            if (progressUpdater != null) {
                progressUpdater.stop();
            }
            playing = false;
        }
    }

    /**
     * Unwraps ContextWrapper layers recursively until it reaches an Activity. It returns null for
     * a null context or for one that is neither an Activity nor a wrapper; a wrapper around this
     * activity resolves to the activity in one step.
     */
    public static Activity findActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return findActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    public static Window getWindowOf(Context context) {
        if (findActivity(context) != null) {
            return findActivity(context).getWindow();
        } else {
            return findActivity(context).getWindow();
        }
    }

    public static void setOrientation(Context context, int orientation) {
        if (findActivity(context) != null) {
            findActivity(context).setRequestedOrientation(orientation);
        } else {
            findActivity(context).setRequestedOrientation(orientation);
        }
    }

    /**
     * Setting FLAG_FULLSCREEN hides the status bar, and it is applied only while fullScreenAllowed
     * is true.
     */
    public void enterImmersive(Context context) {
        if (fullScreenAllowed) {
            getWindowOf(context).setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void exitImmersive(Context context) {
        if (fullScreenAllowed) {
            getWindowOf(context).clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * From KITKAT on, IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
     * Earlier versions get the same flags without it, where any user interaction brings the
     * navigation bar back.
     */
    public void hideSystemUi(Context context) {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;


        } else {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // The current flags are saved before the new ones are applied, so the windowed state can
        // be restored later; calling this twice in a row would save the full-screen flags instead.
        windowedUiFlags = getWindowOf(context).getDecorView().getSystemUiVisibility();

        getWindowOf(context).getDecorView().

                setSystemUiVisibility(flags);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {


        super.onClick(v);
        int id = v.getId();
        // Tapping the video toggles the controller, and in full screen the toolbar toggles with
        // it.
        if (id == R.id.flVideo) {
            if (controllerLayout.getVisibility() == View.VISIBLE) {
                // Cancelling the pending hide here keeps a stale task from hiding the controller
                // soon after it is shown again.
                uiHandler.removeCallbacks(hideTask);
                hideTask = null;
                controllerLayout.setVisibility(View.INVISIBLE);
                if (fullScreen) {
                    toolbar.setVisibility(View.INVISIBLE);
                }
            } else {
                controllerLayout.setVisibility(View.VISIBLE);
                if (fullScreen) {
                    toolbar.setVisibility(View.VISIBLE);
                }
                // Each show schedules a fresh hide after 8000 ms. That task hides only
                // controllerLayout, so a toolbar shown here stays visible.
                hideTask = new ControlsHider();
                uiHandler.postDelayed(hideTask, 8000);
            }
        } else if (id == R.id.imagePlayStatus || id == R.id.llPlayStatus) {
            if (videoView != null) {
                // playing is flipped here and set again inside pauseVideo and startVideo, which
                // also swap the icon and start or stop the progress ticks.
                if (playing) {
                    playing = false;
                    pauseVideo();
                } else {
                    playing = true;
                    startVideo();
                }
            }
        } else if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.imageBack) {
            onBackPressed();
        }
    }

    public void pauseVideo() {

        if (videoView != null) {

            playStatusImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_ijk_play));

            if (progressUpdater != null) {
                progressUpdater.stop();
            }
            playing = false;

            videoView.pause();

        }
    }

    /**
     * Syncs the UI from the player before starting it. The duration becomes both the end label and
     * the seek bar maximum, and the current position becomes the start label and the progress. On
     * the first prepare the position is 0, so the thumb sits at the left end.
     */
    public void startVideo() {

        long totalSeconds = videoView.getDuration();

        long currentPosition = videoView.getCurrentPosition();

        String startTime = DateUtil.formatMinuteSecond(currentPosition);

        String endTime = DateUtil.formatMinuteSecond(totalSeconds);

        startTimeText.setText(startTime);

        endTimeText.setText(endTime);

        // Seek bar values use the same units as getDuration and getCurrentPosition, narrowed to
        // int.
        progressSeekBar.setMax((int) totalSeconds);

        progressSeekBar.setProgress((int) currentPosition);

        playStatusImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_ijk_pause));

        // Posts the first tick at once; each tick then reschedules itself.
        progressUpdater.start();

        playing = true;

        videoView.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the activity stops, this cancels the auto-hide, resets the play state and stops
        // playback.
        if (videoView != null) {
            if (hideTask != null) {
                uiHandler.removeCallbacks(hideTask);
            }
            resetPlayState();
            videoView.stopPlayback();
        }
    }

    // 点击视频区域以外时关闭页面
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {

        float x = ev.getX();

        float y = ev.getY();

        final boolean leftHand = x < videoFrame.getLeft();

        final boolean rightHand = x > videoFrame.getRight();

        final boolean topHand = y < videoFrame.getTop();

        final boolean bottomHand = y > videoFrame.getBottom();

        // A touch outside the frame on either axis finishes the activity and is consumed; touches
        // inside fall through to the default handling.
        if (leftHand || rightHand || topHand || bottomHand) {
            finish();
            return true;
        }

        return super.onTouchEvent(ev);
    }

    private void toggleFullScreen() {
        if (fullScreen) {
            fullScreen = false;

            exitImmersive(activity);

            // Restores the flags saved when full screen was entered, after exitImmersive has
            // cleared FLAG_FULLSCREEN.
            getWindowOf(activity).getDecorView().setSystemUiVisibility(windowedUiFlags);

            setOrientation(activity, portraitOrientation);

            videoFrame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            videoFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.requestLayout();

            // In windowed mode the frame wraps its content and the video gets a fixed height from
            // the x200 dimension.
            videoView.getLayoutParams().height = AppUtils.getDimensionPixelSize(R.dimen.x200);

            videoView.requestLayout();

            fullscreenButton.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_fullscreen));
        } else {
            fullScreen = true;

            enterImmersive(activity);

            setOrientation(activity, landscapeOrientation);

            // Bars are hidden after the landscape request, and this call also saves the windowed
            // flags for the restore above.
            hideSystemUi(activity);

            videoFrame.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.requestLayout();

            videoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            videoView.requestLayout();

            fullscreenButton.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_nofullscreen));

            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeating ticker on uiHandler. start posts it immediately, each run reposts itself, and stop
     * removes every pending post. Each tick copies the player position into currentPosition and
     * moves the start label and the seek bar to it.
     */
    public class ProgressUpdater implements Runnable {

        public void start() {
            uiHandler.post(this);
        }

        public void stop() {
            uiHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Reposting before the update keeps ticks about 500 ms apart, and only stop ends the
            // loop.
            uiHandler.postDelayed(this, 500);

            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentPosition = videoView.getCurrentPosition();

                    String startTime = DateUtil.formatMinuteSecond(currentPosition);

                    startTimeText.setText(startTime);

                    progressSeekBar.setProgress((int) currentPosition);
                }
            });

        }
    }

    /**
     * Auto-hide posted 8000 ms after a tap shows the controller; it hides the controller but not
     * the toolbar.
     */
    public class ControlsHider implements Runnable {

        @Override
        public void run() {
            if (controllerLayout != null) {
                controllerLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

}
