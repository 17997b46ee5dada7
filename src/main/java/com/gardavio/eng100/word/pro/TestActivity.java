/*
 * A test screen that pages through content in a NoScrollViewPager. initViews binds the toolbar,
 * pager and count views and routes back-button clicks to onClick. initContent then replaces the
 * pager's scroller, resets pageChanged on each page selection, and requests music-stream audio
 * focus with an empty listener. releaseAudioFocus hands that focus back and nulls audioManager, so
 * a later call does nothing. AudioPreparer is a Runnable that loads audioFile into mediaPlayer
 * when it runs.
 */
package com.gardavio.eng100.word.pro;

import android.app.Service;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.pili.pldroid.player.PLMediaPlayer;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.NoScrollViewPager;
import com.gardavio.eng100.word.R;

import app.word.ui.adapter.TestPagerAdapter;
import app.download.service.WordBasePresenter;
import app.word.ui.view.EmptyView;
import app.ui.pager.ViewPagerScroller;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Test screen built on a NoScrollViewPager. It holds audio focus from initContent until back is
 * pressed or it is destroyed, and frees its media resources in onDestroy.
 */
public class TestActivity extends BaseActivity implements EmptyView {
    private ConstraintLayout toolbarLayout;
    private TextView toolbarTitle;
    private ConstraintLayout backButtonLayout;

    private int currentPage = 0;
    private NoScrollViewPager viewPager;
    private TextView currentCountText;
    private TextView allCountText;
    private boolean pageChanged;
    private WordBasePresenter testPresenter;
    private TestPagerAdapter answerPresenter;
    private PLMediaPlayer mediaPlayer;
    private File audioFile = null;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private Handler handler7;
    /**
     * Starts at AUDIOFOCUS_NONE and is not changed by the code shown.
     */
    private int audioFocusState = AudioManager.AUDIOFOCUS_NONE;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    private AudioPreparer audioPreparer;

    /**
     * Passes the same listener object that requestAudioFocus registered, which is how the system
     * matches the request. Nulling audioManager means a second call, such as back followed by
     * onDestroy, does nothing. It also makes a later requestAudioFocus fetch the service again.
     */
    private void releaseAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusChangeListener);
            audioManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Focus is given up before the superclass finishes the activity.
        releaseAudioFocus();
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_test;
    }

    @Override
    public void initViews() {
        toolbarLayout = (ConstraintLayout) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        backButtonLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        currentCountText = (TextView) findViewById(R.id.tvTestCurrentCount);
        allCountText = (TextView) findViewById(R.id.tvTestAllCount);
        // Clicks on the back area go to this activity's onClick, which calls onBackPressed for
        // that id.
        backButtonLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(toolbarLayout).init();
        backButtonLayout.setVisibility(View.VISIBLE);
        toolbarTitle.setText("");
        // The custom scroller is installed before any listener or paging work, so every page
        // transition uses it.
        initViewPagerScroller();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Cleared each time a page becomes selected.
                pageChanged = false;
            }
        });

        // The listener ignores focus changes. It must be assigned before requestAudioFocus runs,
        // because the same object is passed to both the request and abandonAudioFocus.
        focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

            }
        };

        // 获取音频焦点
        requestAudioFocus();
    }

    /**
     * 获取音频焦点
     */
    private void requestAudioFocus() {
        // The system service is fetched only when absent, so a repeat request reuses the existing
        // manager.
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Service.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            //这种方式，会停止其他应用正在播放的音频，并让获取焦点的应用持续收到焦点变化的回调
            int res = audioManager.requestAudioFocus(focusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // A refused request only builds a message string. The screen carries on without focus
            // and does not retry.
            if (res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String message = "request audio focus fail. " + res;
            }
        }
    }

    /**
     * Uses reflection to swap ViewPager's private mScroller for a ViewPagerScroller with duration
     * 500, which changes how long page transitions take. Any failure, such as the field not
     * existing, is caught and printed, and the pager keeps its default scroller.
     */
    private void initViewPagerScroller() {
        try {
            Field mScroller = null;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(
                    viewPager.getContext());
            scroller.setScrollDuration(500);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Only the back area is handled here. Other ids go only to the superclass handler.
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    @Override
    public void initPresenters() {
        // The presenter is attached with this activity as its EmptyView.
        testPresenter = new WordBasePresenter(this);
        attachPresenter(testPresenter, this);
    }

    @Override
    public void onUserInfoReady() {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onDestroy() {
        // Stops before releasing, then nulls the field so nothing later uses a released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (handler7 != null) {
            // A null token removes every pending Runnable and message on this handler, so nothing
            // posted to it runs after destruction.
            handler7.removeCallbacksAndMessages(null);
        }

        if (audioPreparer != null) {
            audioPreparer = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }

        // Covers exits that did not go through onBackPressed. After a back press, audioManager is
        // already null and this does nothing.
        releaseAudioFocus();

        super.onDestroy();
    }

    /**
     * Reads mediaPlayer and audioFile when run rather than when created, and does nothing if
     * either is null. prepareAsync returns at once. An IOException from setDataSource is printed
     * and swallowed.
     */
    public class AudioPreparer implements Runnable {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null && audioFile != null) {
                    mediaPlayer.setDataSource(audioFile.getPath());
                    mediaPlayer.prepareAsync();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
