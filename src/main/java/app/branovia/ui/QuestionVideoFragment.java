/*
 * Each page's player is built in initListeners. The arguments give part, question code and
 * position, which fix the video folder, and a VideoView sized from the screen width is added to
 * the layout found in onViewInflated. Hosts then drive it with playVideo, pauseVideo and stopVideo
 * and read its state through the getters; playbackStopped and playbackPaused are the shared state
 * those methods check and update. onDestroyView detaches and releases the player, after which the
 * getters return 0.
 */
package app.branovia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.QuestionInfo;

import app.ui.dialog.AppFragment;
import app.util.AppUtils;
import app.util.ScreenUtils;
import app.branovia.config.BranoViaConfig;
import app.listen.talk.file.TalkFileUtils;
import app.util.LogUtil;

import java.io.File;

/**
 * Plays one step's video in a VideoView created in code and sized to the ratio in
 * BranoViaConfig.
 */
public class QuestionVideoFragment extends AppFragment {

    private QuestionInfo.PartInfo.StepInfo step;
    private String qCode;
    private String qPart;
    private String videoDir;
    private int position;
    private VideoView videoView;
    private RelativeLayout videoLayout;
    /**
     * Stays true until the video is prepared, and again after completion or stop; playVideo() uses it
     * to choose between resuming and a full reload.
     */
    private boolean playbackStopped = true;
    /**
     * Set only by pauseVideo on a loaded video and cleared by the resume path of playVideo;
     * stopping or completion leaves it unchanged.
     */
    private boolean playbackPaused = false;

    /**
     * Lets the host react when a source is prepared, just before playback starts.
     */
    public interface OnVideoPreparedListener {
        void onPrepared();
    }

    public OnVideoPreparedListener preparedListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_listen_talk_question_pager_video;
    }

    @Override
    public void onViewInflated(View root) {
        videoLayout = root.findViewById(R.id.rlVideoLayout);

    }

    @Override
    public void initListeners() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            step = bundle.getParcelable("Step");
            qPart = bundle.getString("QPart");
            qCode = bundle.getString("QCode");
            position = bundle.getInt("Position");
        }

        // Same folder rule as the text page: part "4" adds partA, partB or partC for positions
        // below 8, below 20, or 20 and above.
        videoDir = TalkFileUtils.getFilePath(qPart, qCode).concat(File.separator);
        if("4".equals(qPart)) {
            if (position < 8) {
                videoDir = videoDir.concat(BranoViaConfig.partAFolderName).concat(File.separator);
            } else if (position < 20) {
                videoDir = videoDir.concat(BranoViaConfig.partBFolderName).concat(File.separator);
            } else {
                videoDir = videoDir.concat(BranoViaConfig.partCFolderName).concat(File.separator);
            }
        }
        // The player is created in code, so this method needs videoLayout from onViewInflated.
        videoView = new VideoView(activity);
        viewInflated = false;

        // Width is the screen width less an x10 margin on each side. Height keeps the 788:558
        // ratio, so a width of 1000 pixels gives 1000/788*558 ≈ 708.1, truncated to 708.
        int width = ScreenUtils.getScreenWidth(activity) - AppUtils.getDimensionPixelSize(R.dimen.x10)*2;
        int height = (int)(width/(BranoViaConfig.videoAspectWidth*1.0f)*(BranoViaConfig.videoAspectHeight*1.0f));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
        params.topMargin = AppUtils.getDimensionPixelSize(R.dimen.y40);
        videoLayout.addView(videoView, params);
        videoView.setControls(null);
    }

    /**
     * Both getters return 0 before the player exists and after onDestroyView.
     */
    public long getVideoPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    public long getVideoDuration() {
        return videoView != null ? videoView.getDuration() : 0;
    }

    public boolean isPaused() {
        return playbackPaused;
    }

    /**
     * Reports playbackStopped, so it is also true before the first preparation and after
     * stopVideo.
     */
    public boolean isVideoCompleted() {
        return playbackStopped;
    }

    /**
     * Has no effect while stopped, since nothing is loaded to pause.
     */
    public void pauseVideo() {
        if (videoView != null && !playbackStopped) {
            playbackPaused = true;
            videoView.pause();
        }
    }
    public void setOnVideoPreparedListener(OnVideoPreparedListener mPreparedListener) {
        this.preparedListener = mPreparedListener;
    }
    /**
     * The reload path uses videoView without a null check, so it needs a player that has been
     * created and not yet released.
     */
    public void playVideo() {
        if (!playbackStopped) {
            playbackPaused = false;
            if (videoView != null) {
                videoView.start();
            }
        } else {
            videoView.setKeepScreenOn(true);
            videoView.setScaleType(ScaleType.FIT_CENTER);
            videoView.setMeasureBasedOnAspectRatioEnabled(true);
            videoView.setControls(null);
            // Position 1 plays at full volume and position 7 plays muted; other positions keep the
            // player's current volume.
            if (position == 1) {
                videoView.setVolume(1.0f);
            } else if (position == 7) {
                videoView.setVolume(0.0f);
            }
            // The step's video path is relative to the folder built in initListeners.
            videoView.setVideoPath(videoDir.concat(step.getVideoPath()));
            // Flags are updated before the external listener runs, so isVideoCompleted() already reads
            // false inside its callback.
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    viewInflated = true;
                    playbackStopped = false;
                    if(preparedListener!=null){
                        preparedListener.onPrepared();
                    }
                    // Playback starts only after preparation, and after the host listener has run.
                    videoView.start();
                    LogUtil.log("视频播放准备就绪！");
                }
            });
            // Marking stopped makes the next playVideo() reload the source from the start.
            videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion() {
                    LogUtil.log("视频播放完成！");
                    playbackStopped = true;
                }
            });
        }
    }

    public void stopVideo() {
        if (videoView != null && !playbackStopped) {
            // Resetting clears the source, so the next playVideo must reload it; the guard makes
            // repeated stops do nothing.
            videoView.stopPlayback();
            videoView.reset();
            playbackStopped = true;
        }
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void loadDataInBackground() {

    }

    @Override
    public void initPresenters() {

    }

    @Override
    public void onDestroyView() {
        if (videoView != null) {
            // The view is removed from its layout before reset and release; setting it to null
            // turns pause and stop into no-ops.
            videoLayout.removeAllViews();
            videoView.reset();
            videoView.release();
            videoView = null;
            playbackStopped = true;
        }
        super.onDestroyView();
    }
}
