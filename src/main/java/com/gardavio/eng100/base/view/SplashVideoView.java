/*
 * A VideoView for splash screens that plays a given Uri on a loop and takes whatever size its
 * parent offers instead of keeping the video's aspect ratio. playVideo sets the source, starts
 * playback, turns on looping once the player is prepared and installs an error listener that
 * swallows playback errors.
 */
package com.gardavio.eng100.base.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;

public class SplashVideoView extends VideoView {

    public SplashVideoView(Context context) {
        super(context);
    }

    public SplashVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SplashVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Throws IllegalArgumentException on a null uri; calling this again replaces the prepared and
     * error listeners set by the earlier call.
     */
    public void playVideo(Uri uri) {
        if (uri == null)
            throw new IllegalArgumentException("Uri can not be null");
        this.setVideoURI(uri);
        this.start();
        this.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                m.setLooping(true);
            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not go on to call a completion listener.
        this.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                // 始终使用父布局给出的尺寸，不按视频比例缩放
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );

    }

}
