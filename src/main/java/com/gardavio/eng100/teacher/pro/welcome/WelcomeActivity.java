/*
 * Shows a welcome screen with a video view and a button that leads to the main screen. As a
 * media-player listener it starts playback once a player is prepared, turns on looping, and
 * restarts playback on completion. onDestroy drops its view reference after the base class has run
 * its own teardown.
 */
package com.gardavio.eng100.teacher.pro.welcome;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;

import androidx.annotation.LayoutRes;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.SplashVideoView;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.pro.main.view.MainActivity;

import com.gyf.immersionbar.ImmersionBar;

public class WelcomeActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public SplashVideoView videoView;
    public Button welcomeButton;

    @Override
    public void initPresenters() {

    }

    @Override
    public void initViews() {
        videoView = findViewById(R.id.videoView);
        welcomeButton = findViewById(R.id.welcomeBtn);
        // Passing this compiles only because the base class implements View.OnClickListener; taps
        // arrive at onClick below.
        welcomeButton.setOnClickListener(this);
    }

    @Override
    public void initConfig() {
        ImmersionBar.with(this).transparentBar().init();
    }

    @LayoutRes
    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initContent() {

    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish() removes this screen, so pressing back from the main screen does not return
        // here.
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // With looping on, the player repeats on its own and does not report completion.
        mp.setLooping(true);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView = null;
        }
    }

    @Override
    public void onUserInfoLoaded() {

    }
}
