// Stand-in for the PLDroid player SDK (com.pili.pldroid.player): video view, a TextureView fed by a PLMediaPlayer
// (android.media.MediaPlayer), scaled by the display aspect ratio; shows the buffering indicator while loading.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.IOException;

public class PLVideoTextureView extends FrameLayout {

    public static final int ASPECT_RATIO_ORIGIN = 0;
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private final TextureView textureView;
    private PLMediaPlayer player;
    private Surface surface;
    private View bufferingIndicator;
    private int displayAspectRatio = ASPECT_RATIO_FIT_PARENT;
    private int videoWidth;
    private int videoHeight;
    private float playSpeed = 1.0f;
    private PLOnPreparedListener onPreparedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnSeekCompleteListener onSeekCompleteListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) player.setSurface(null);
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void setVideoPath(String path) {
        stopPlayback();
        player = new PLMediaPlayer(getContext());
        player.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int preparedTime) {
                showBuffering(false);
                player.setPlaySpeed(playSpeed);
                if (onPreparedListener != null) onPreparedListener.onPrepared(preparedTime);
            }
        });
        player.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                if (onCompletionListener != null) onCompletionListener.onCompletion();
            }
        });
        player.setOnSeekCompleteListener(new PLOnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete();
            }
        });
        player.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
                if (onVideoSizeChangedListener != null) onVideoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        });
        if (surface != null) player.setSurface(surface);
        // A path that fails here is only printed, and no listener hears of it; this view has no
        // error listener, unlike PLDroid's PLOnErrorListener.
        try {
            player.setDataSource(path);
            showBuffering(true);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The indicator is shown only while preparing and never again on later stalls, whereas PLDroid
     * also shows it while playback rebuffers.
     */
    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) bufferingIndicator.setVisibility(show ? VISIBLE : GONE);
    }

    public void start() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    public void stopPlayback() {
        if (player == null) return;
        player.stop();
        player.release();
        player = null;
    }

    public void seekTo(long msec) {
        if (player != null) player.seekTo(msec);
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean setPlaySpeed(float speed) {
        playSpeed = speed;
        return player == null || player.setPlaySpeed(speed);
    }

    /** ASPECT_RATIO_ORIGIN, ASPECT_RATIO_FIT_PARENT (whole video inside) or ASPECT_RATIO_PAVED_PARENT (fills, cropped). */
    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
        requestLayout();
    }

    public void setBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) return;
        float scale;
        // Only ORIGIN and PAVED_PARENT get their own scale here; any other value, including
        // PLDroid's 16:9 and 4:3 modes, is scaled as FIT_PARENT.
        if (displayAspectRatio == ASPECT_RATIO_ORIGIN) scale = 1;
        else if (displayAspectRatio == ASPECT_RATIO_PAVED_PARENT) scale = Math.max((float) width / videoWidth, (float) height / videoHeight);
        else scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        textureView.measure(MeasureSpec.makeMeasureSpec((int) (videoWidth * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (videoHeight * scale), MeasureSpec.EXACTLY));
    }
}
