// Stand-in for ExoMedia 4 (com.devbrackets.android:exomedia): player handing on to android.media.MediaPlayer;
// start and seek before the media is prepared are kept and done once it is.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

import java.io.IOException;

public class AudioPlayer {

    private final Context context;
    private final MediaPlayer player = new MediaPlayer();
    private boolean hasSource;
    private boolean preparing;
    private boolean prepared;
    private boolean startWhenPrepared;
    private long seekWhenPrepared = -1;
    private float playbackSpeed = 1.0f;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompletionListener onSeekCompletionListener;

    public AudioPlayer(Context context) {
        this.context = context;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                prepared = true;
                if (playbackSpeed != 1.0f) applyPlaybackSpeed();
                if (seekWhenPrepared >= 0) player.seekTo((int) seekWhenPrepared);
                seekWhenPrepared = -1;
                if (onPreparedListener != null) onPreparedListener.onPrepared();
                if (startWhenPrepared) start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) onCompletionListener.onCompletion();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                preparing = false;
                prepared = false;
                return onErrorListener != null && onErrorListener.onError(new IOException("media error " + what + ", " + extra));
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onSeekCompletionListener != null) onSeekCompletionListener.onSeekComplete();
            }
        });
    }

    public void setDataSource(Uri uri) {
        reset();
        if (uri == null) return;
        try {
            player.setDataSource(context, uri);
            hasSource = true;
        } catch (IOException | RuntimeException e) {
            if (onErrorListener != null) onErrorListener.onError(e);
        }
    }

    public void prepareAsync() {
        if (!hasSource || preparing || prepared) return;
        preparing = true;
        player.prepareAsync();
    }

    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        startWhenPrepared = false;
        player.start();
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        if (prepared) player.stop();
        prepared = false;
    }

    public void reset() {
        startWhenPrepared = false;
        seekWhenPrepared = -1;
        hasSource = false;
        preparing = false;
        prepared = false;
        player.reset();
    }

    public void release() {
        reset();
        player.release();
    }

    public void seekTo(long milliSeconds) {
        if (prepared) player.seekTo((int) milliSeconds);
        else seekWhenPrepared = milliSeconds;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        return !prepared || applyPlaybackSpeed();
    }

    private boolean applyPlaybackSpeed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return playbackSpeed == 1.0f;
        boolean playing = player.isPlaying();
        player.setPlaybackParams(new android.media.PlaybackParams().setSpeed(playbackSpeed));
        if (!playing && player.isPlaying()) player.pause();
        return true;
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    /** For the VideoView: where the picture goes. */
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
        onSeekCompletionListener = listener;
    }

    public void setOnBufferUpdateListener(final OnBufferUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(percent);
            }
        });
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener);
    }
}
