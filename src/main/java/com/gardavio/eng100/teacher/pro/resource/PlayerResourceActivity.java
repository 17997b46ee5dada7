/*
 * Plays a list of audio resources handed over in the launching Intent, one track at a time, over a
 * scaled and partly blurred background image, with an optional text panel that scrolls along with
 * playback. initContent reads the list and start index, requests audio focus and calls initPlayer.
 * initPlayer wires the player listeners and calls loadThumbnail and loadAudio. loadAudio plays a
 * finished cached file or streams the URL while the presenter downloads it, and onPrepared starts
 * playback and the ProgressTicker loop on handler. Buttons, track completion, phone calls, focus
 * loss and network events all go through pausePlayback, resumePlayback, playNext and playPrevious,
 * which share the player, currentIndex and canSwitch. onDestroy releases receivers, focus,
 * downloads, animator, player and background.
 */
package com.gardavio.eng100.teacher.pro.resource;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lzy.okgo.model.Progress;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.Blur;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.teacher.R;
import com.gardavio.eng100.teacher.bean.ResourceInfo;
import com.xy.lyricview.LyricView;

import com.bumptech.glide.request.transition.Transition;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.gyf.immersionbar.ImmersionBar;
import app.config.ApiUrls;
import app.config.AppDirectories;
import app.util.AppUtils;
import app.util.EventTracker;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.util.TextFormatUtil;
import app.permission.glide.GlideApi;
import g.s.a.e.b.resource.DownloadView;
import app.ui.presenter.AudioDownloadPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.AudioPlayer;

public class PlayerResourceActivity extends BaseActivity implements DownloadView, View.OnTouchListener {

    private String tag = getClass().getSimpleName();
    /**
     * Created in initPresenters; initPlayer and loadAudio call it without a null check, so it must
     * exist before initContent runs.
     */
    private AudioDownloadPresenter presenter;

    /**
     * Non-null only while registered; registerPhoneReceiver and unregisterPhoneReceiver both test
     * it, so neither registers or unregisters twice.
     */
    private PhoneReceiver phoneReceiver;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Fetched lazily in requestAudioFocus and set back to null in releaseAudioFocus, so that
     * release acts only once.
     */
    private AudioManager audioManager;

    /**
     * 标题
     */
    public TextView titleView;
    /**
     * 歌词显示切换文本
     */
    public TextView actionText;
    /**
     * 分享按钮
     */
    public AppCompatImageView shareButton;
    /**
     * 播放按钮
     */
    public ImageButton playButton;
    /**
     * 上一首播放按钮
     */
    public ImageButton previousButton;
    /**
     * 下一首播放按钮
     */
    public ImageButton nextButton;
    /**
     * 返回按钮
     */
    public AppCompatImageView backButton;
    /**
     * 背景图片
     */
    public ImageView backgroundImage;
    /**
     * 开始时间
     */
    public TextView startTimeView;
    /**
     * 结束时间
     */
    public TextView endTimeView;
    /**
     * 进度条
     */
    public AppCompatSeekBar progressBar;
    /**
     * 当前播放器对象
     */
    private AudioPlayer player;
    /**
     * A single Runnable instance is posted and later removed by identity, so removeCallbacks only
     * cancels the loop while this field still holds the posted instance.
     */
    private ProgressTicker progressUpdater;
    /**
     * 歌词控件
     */
    public LyricView lyricView;
    /**
     * 标题栏分隔线
     */
    public View toolbarDivider;
    /**
     * Divider between the controls and the content, coloured in initToolbar.
     */
    public View controllerDivider;
    /**
     * 左部布局（返回布局）
     */
    public ConstraintLayout backLayout;
    /**
     * 顶部布局（标题）
     */
    public ConstraintLayout toolbarLayout;
    /**
     * 底部按钮布局
     */
    public RelativeLayout controllerLayout;
    /**
     * 右部布局（分享布局）
     */
    public ConstraintLayout rightToolbarLayout;
    /**
     * 加载等待动画
     */
    public GifImageView loadingView;
    /**
     * Taken from loadingView the first time loadThumbnail runs and reused for every later load.
     */
    private GifDrawable loadingDrawable;
    /**
     * Pans the background while running; it stays null until startBackgroundAnimation runs, and
     * every use checks for null.
     */
    private ValueAnimator progressAnimator;
    private BackgroundAnimationListener backgroundMotion;
    /**
     * Both pre-draw listeners are kept so each can be removed before a replacement is added and
     * again in releaseBackground.
     */
    private ViewTreeObserver.OnPreDrawListener backgroundPreDrawListener;
    private ViewTreeObserver.OnPreDrawListener lyricPreDrawListener;
    /**
     * 屏幕宽度
     */
    private float screenWidth;
    /**
     * 屏幕高度
     */
    private float screenHeight;
    /**
     * 歌词容器
     */
    public LinearLayout lyricContainer;
    public RelativeLayout containerLayout;
    /**
     * Set by showLyric and consumed by lyricPreDrawListener, so the text panel is blurred once on
     * the first frame after it becomes visible and has a size.
     */
    private boolean textContainerPending;
    /**
     * While true, the next pre-draw of backgroundImage blurs toolbar and controller once and
     * clears it; applyBackgroundDrawable sets it again for each new image.
     */
    private boolean backgroundRefresh = true;
    /**
     * Last play time recorded by BackgroundAnimationListener, so hideLyric can restart the
     * animator from where it was stopped.
     */
    private long animationPlayTime = 0;

    //音频信息
    private long durationMs;
    /**
     * Refreshed every 500 ms by ProgressTicker and used to place the text panel when it opens.
     */
    private long positionMs;
    /**
     * True only when the current track plays from a finished cached file; onPrepared then skips
     * registering for network changes.
     */
    private boolean audioCached;
    /**
     * 当前页面索引
     */
    private int currentIndex = 0;
    /**
     * Filled from the Intent and indexed by currentIndex; it must hold at least one entry with
     * currentIndex in range, or resources.get in initPlayer throws IndexOutOfBoundsException.
     */
    private List<ResourceInfo.TableBean> resources = new ArrayList<>();
    private boolean lyricShowing = false;
    /**
     * Guards next/previous against repeated taps. onClick clears it before switching, and it is
     * set again once a track is prepared, when loadAudio finds no network, or when a switch is
     * refused.
     */
    private boolean canSwitch = true;
    public NetWorkLayout networkStateView;

    /**
     * 点击操作参数
     */
    public float downX = 0;
    /**
     * Touch tracking in raw screen pixels; the move deltas hold absolute distances from the down
     * point.
     */
    public float downY = 0;
    public float moveDeltaX = 0;
    public float moveDeltaY = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_player_resource;
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void initPresenters() {
        // The presenter receives this activity as its DownloadView, so download callbacks land in
        // the onDownload methods below.
        presenter = new AudioDownloadPresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void onUserInfoReady() {
        //注册电话接听挂断广播
        registerPhoneReceiver();
    }

    @Override
    public void initViews() {
        // Every later method uses these views without null checks in most places, so this lookup
        // must happen before initContent.
        this.backLayout = findViewById(R.id.cons_toolbar_Back);
        this.rightToolbarLayout = findViewById(R.id.cons_toolbar_Right);
        this.actionText = findViewById(R.id.tvActionShowText);
        this.playButton = findViewById(R.id.btn_audio_play);
        this.previousButton = findViewById(R.id.btn_audio_before);
        this.nextButton = findViewById(R.id.btn_audio_next);
        this.toolbarLayout = findViewById(R.id.toolbar);
        this.controllerLayout = findViewById(R.id.cons_controller);
        this.toolbarDivider = findViewById(R.id.view_toolbar_line);
        this.controllerDivider = findViewById(R.id.line_view_controller);
        this.shareButton = findViewById(R.id.toolbarImageRight);
        this.titleView = findViewById(R.id.toolbarTitle);
        this.backgroundImage = findViewById(R.id.imageBackground);
        this.backButton = findViewById(R.id.toolbarImageBack);
        this.containerLayout = findViewById(R.id.rlContainer);
        this.lyricView = findViewById(R.id.lrcview);
        this.lyricContainer = findViewById(R.id.llAudioTextContainer);
        this.startTimeView = findViewById(R.id.tvStartTime);
        this.endTimeView = findViewById(R.id.tvEndTime);
        this.progressBar = findViewById(R.id.player_seekbar);
        this.loadingView = findViewById(R.id.loadingImageView);
        this.networkStateView = findViewById(R.id.netWorkLayout);
        // All clicks go to onClick. toolbarLayout and controllerLayout have no case there, so
        // registering them only makes those bars clickable, and taps on them do not reach
        // containerLayout.
        this.backLayout.setOnClickListener(this);
        this.rightToolbarLayout.setOnClickListener(this);
        this.actionText.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.toolbarLayout.setOnClickListener(this);
        this.controllerLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The list replaces resources only when it is non-empty; otherwise resources keeps
            // whatever it held, which is empty on first launch.
            ArrayList<ResourceInfo.TableBean> list = intent.getParcelableArrayListExtra("ResourceInfoList");
            if (list != null && list.size() > 0) {
                resources.clear();
                resources.addAll(list);
            }
            // A missing Position extra keeps the current value, 0 on first launch.
            currentIndex = intent.getIntExtra("Position", currentIndex);
        }
        initToolbar();
        // Taps on the container toggle the text panel through onTouch.
        containerLayout.setOnTouchListener(this);
        networkStateView.setOnNetWorkClickListener(new NetWorkLayout.NetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState netState) {
                // Only the no-network state opens the wireless settings; taps in other states are
                // ignored.
                if (netState == NetWorkLayout.NetState.NET_NULL) {
                    AppUtils.openWirelessSettings(activity);
                }
            }
        });
        //loadingView动画
        GifDrawable drawable = (GifDrawable) loadingView.getDrawable();
        if (drawable != null) {
            drawable.stop();
        }
        loadingView.setVisibility(View.GONE);
        //不显示歌词
        hideLyric();

        //初始化Android中自带的音频焦点管理对象(请求焦点)
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            // Only AUDIOFOCUS_LOSS is handled. Transient losses and regaining focus change nothing
            // here, so playback is not resumed automatically when focus returns.
            @Override
            public void onAudioFocusChange(int focusChange) {
                //失去音频焦点时暂停播放
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    pausePlayback();
                }
            }
        };
        // Focus is requested before the player exists; a refused request does not stop initPlayer
        // from running.
        requestAudioFocus();
        initPlayer();
    }

    @Override
    public void onUserInfoLoaded() {

    }

    /**
     * On reconnect, the current track is reloaded when isPlaying() reports false and the position is 0;
     * with no player yet, one is built.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent event) {
        //网络恢复后继续加载音频
        if (event.isNetConnected()) {
            // The condition holds when nothing has started, for example after loadAudio returned
            // early without a data source, so the track is reloaded only then.
            networkStateView.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            if (player != null) {
                if (!player.isPlaying() && player.getCurrentPosition() == 0) {
                    loadAudio();
                }
            } else {
                initPlayer();
            }
        }
    }

    /**
     * Builds a new player, wires its listeners, then loads the background and audio for
     * currentIndex. The read count and open event are recorded here, so they happen once per
     * initPlayer call and not on each track switch.
     */
    private void initPlayer() {
        player = new AudioPlayer(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //播放完成
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion goes through onPlaybackEnded, which stops playback and advances with
                // playNext.
                onPlaybackEnded();
            }
        });
        //设置拖动完成监听事件
        player.setOnSeekCompletionListener(new OnSeekCompletionListener() {
            @Override
            public void onSeekComplete() {
            }
        });
        //第二进度
        player.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int progress) {
                if (null != progressBar) {
                    progressBar.setSecondaryProgress(progress);
                }
            }
        });
        //设置seekBar拖动监听
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The seek bar's max is set to getDuration() in onPrepared, so its progress is in the same units
            // passed to seekTo().
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != player) {
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
        //播放错误监听
        player.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                // Returning false reports the error as not handled by this listener.
                return false;
            }
        });
        //进度更新线程
        progressUpdater = new ProgressTicker();
        //自定义歌词曲谱
        lyricView.setHintColor(AppUtils.getColor(R.color.translate_gray));
        lyricView.setHighLightColor(AppUtils.getColor(R.color.white));
        // The lyric position is narrowed to int for seekTo(). That is exact up to 2,147,483,647 ms,
        // about 24.8 days.
        lyricView.setOnPlayerClickListener(new LyricView.OnPlayerClickListener() {
            @Override
            public void onPlayerClicked(long progress, String content) {
                if (null != player) {
                    player.seekTo((int) progress);
                }
            }

            @Override
            public void onClicked() {
                // A plain tap on the text view closes the panel, while a tap on a line seeks
                // through onPlayerClicked.
                hideLyric();
            }
        });
        //加载背景图片
        ResourceInfo.TableBean resourceInfo = resources.get(currentIndex);
        loadThumbnail(ApiUrls.withBaseUrl(resourceInfo.getSThumbPic()));
        //加载音频
        loadAudio();
        //统计阅读量
        presenter.recordReadCount(resourceInfo.getSCode());
        /*------------------------------友盟统计---------------------------------*/
        //统计音频被打开的次数
        String eventName = "ecadcd12e9814fcd8e3f98d32b2022fd";
        // Records this opening under a fixed event id, with the key Music and the resource's
        // FTitle value.
        EventTracker.trackEventPairs(eventName, "Music", resourceInfo.getFTitle());
    }

    /**
     * 有网络或音频已缓存时初始化播放器
     */
    private void initPlayerIfPlayable() {
        ResourceInfo.TableBean resourceInfo = resources.get(currentIndex);
        File cacheFile = getCacheFile(resourceInfo.getSAudio());
        if (NetworkUtils.isNetworkAvailable()) {
            initPlayer();
        } else {
            Progress progressObj = presenter.getProgress(resourceInfo.getSAudio());
            if (progressObj != null) {
                if (cacheFile.exists() && progressObj.status == Progress.FINISH) {
                    initPlayer();
                } else {
                    networkStateView.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                }
            } else {
                networkStateView.setCurrentState(NetWorkLayout.NetState.NET_NULL);
            }
        }
    }

    /**
     * 加载图片
     *
     * @param bigPicUrl 图片地址
     */
    private void loadThumbnail(String bigPicUrl) {
        //开启loading
        loadingView.setVisibility(View.VISIBLE);
        // Lazily caches the GIF drawable so it can be started and stopped across loads.
        if (null == loadingDrawable && null != loadingView) {
            loadingDrawable = (GifDrawable) loadingView.getDrawable();
        }
        if (null != loadingDrawable) {
            //loading动画
            loadingDrawable.start();
        }
        // Glide calls onResourceReady on the main thread once the image is decoded; only then are
        // the scale and blur computed.
        SimpleTarget target = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // Screen size is read again on each image. The navigation bar height is added so
                // the scale in applyBackgroundDrawable also covers the area under that bar.
                screenWidth = display.getWidth();
                screenHeight = display.getHeight() + ImmersionBar.getNavigationBarHeight(activity);
                if (null != resource) {
                    applyBackgroundDrawable(resource);
                }
                //显示背景图片后取消loading
                if (null != loadingDrawable && null != loadingView) {
                    loadingDrawable.stop();
                    loadingDrawable.removeAnimationListener(null);
                    loadingView.setVisibility(View.GONE);
                }
            }
        };
        // Loading through the application context keeps the request from being tied to this
        // activity's lifecycle. DATA caching stores the source bytes, so reloading the same URL
        // can skip the network.
        GlideApi.withContext(AppUtils.getAppContext())
                .asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.DATA)//设置缓存策略
                .load(bigPicUrl).into(target);
    }

    /**
     * Finds the neighbour index with wrap-around and reports only whether its cache file exists,
     * not whether its download finished. With 3 entries, next from index 2 gives 3, which wraps to
     * 0, and previous from index 0 gives -1, which wraps to 2.
     */
    private boolean hasValidAudio(boolean isNext) {
        int audioIndex = this.currentIndex;
        if (isNext) {
            //如果播放下一首：当前索引+1，超出集合最大值，从头加载
            if (++audioIndex >= resources.size()) {
                audioIndex = 0;
            }
        } else {
            //如果播放上一首：当前索引-1，小于0从尾部重新开始加载数据
            if (--audioIndex < 0) {
                audioIndex = resources.size() - 1;
            }
        }
        //获取待判断音频文件
        ResourceInfo.TableBean resourceInfo = resources.get(audioIndex);
        File cacheFile = getCacheFile(resourceInfo.getSAudio());

        return cacheFile.exists();
    }

    /**
     * 播放下一个音频
     */
    private void playNext() {

        // Switching goes ahead when online, or offline when the next track already has a cache
        // file.
        if (NetworkUtils.isNetworkAvailable() || hasValidAudio(true)) {
            currentIndex++;
            if (currentIndex < resources.size()) {
                // The panning animator is ended and loses its update listeners before the new
                // track is loaded.
                if (null != progressAnimator) {
                    progressAnimator.end();
                    progressAnimator.cancel();
                    progressAnimator.removeAllUpdateListeners();
                }
                //得到当前playlist的第position的TableBean
                ResourceInfo.TableBean resourceInfo = resources.get(currentIndex);
                String sThumbPic = resourceInfo.getSThumbPic();
                //加载图片
                loadThumbnail(ApiUrls.withBaseUrl(sThumbPic));
                //加载音频
                loadAudio();
            } else {
                // Walking past the end sets -1 and recurses, so the recursive ++ lands on 0. With
                // 3 entries, index 2 becomes 3, then -1, then 0; the recursive call re-checks, and
                // hasValidAudio(true) from -1 also looks at index 0.
                currentIndex = -1;
                playNext();
            }
        } else {
            showMessage(null, "\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
            // A refused button press arrives with canSwitch already false, so nothing restarts. A
            // refusal after a track ended arrives with it true, so the current track replays from
            // 0.
            if (canSwitch) {
                if (null != player) {
                    player.seekTo(0L);
                    resumePlayback();
                }
            }
            // Reopens the gate so the user can try again.
            canSwitch = true;
        }
    }

    /**
     * 暂停音频播放
     */
    private void pausePlayback() {
        // Acts only while playing, so the icon and ticker stay as they are when already paused.
        if (null != player && player.isPlaying()) {
            player.pause();
            playButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * The cache file name is derived from the URL, so two URLs with the same derived name map to
     * the same cache file.
     */
    @NonNull
    private File getCacheFile(String audioUrl) {
        //获得缓存的音频文件
        String completePath = AppDirectories.AUDIO_DIR_PATH.concat(File.separator).concat(FileUtils.getFileNameFromUrl(audioUrl));
        return new File(completePath);
    }

    /**
     * 处理音频顺序播放业务逻辑
     */
    private void loadAudio() {
        try {
            // Cleared first, so a previous track's cached state never carries over.
            audioCached = false;
            ResourceInfo.TableBean resourceInfo = resources.get(currentIndex);
            String titleText = resourceInfo.getSTitle();
            String audioUrl = resourceInfo.getSAudio();
            // An empty or null title falls back to a fixed label.
            if (TextUtils.isEmpty(titleText)) {
                titleView.setText("\u8d44\u6e90");
            } else {
                titleView.setText(titleText);
            }

            // Time text and seek bar are reset before the new source is set, so the old track's
            // progress is not shown while the new one prepares.
            startTimeView.setText(TextFormatUtil.formatMinSecShort(0L));
            // 重置Seek
            progressBar.setProgress(0);
            //重置播放器
            player.reset();
            File cacheFile = getCacheFile(audioUrl);
            //获得下载对象
            Progress progressObj = presenter.getProgress(resourceInfo.getSAudio());

            //如果已经加载了
            if (progressObj != null && cacheFile.exists() && progressObj.status == Progress.FINISH) {
                audioCached = true;
                player.setDataSource(Uri.fromFile(cacheFile));
            }
            if (!audioCached) {
                // Offline with no finished cache, the method returns before preparing. The
                // registered network receiver lets netEventBus reload this track later, since the
                // player is then idle at position 0.
                if (!NetworkUtils.isNetworkAvailable()) {
                    networkStateView.setCurrentState(NetWorkLayout.NetState.NET_NULL);
                    showMessage(null, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
                    //没网络，注册网络监测广播接收器
                    registerNetReceiver();
                    canSwitch = true;
                    return;
                }
                // Streams the full URL and starts a background download of the same path, so a
                // later load can use the cache.
                player.setDataSource(Uri.parse(ApiUrls.withBaseUrl(resourceInfo.getSAudio())));
                //缓存音频
                presenter.download(resourceInfo.getSAudio());
            }
            //准备音频
            player.prepareAsync();
            //设置准备完成监听事件
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    if (null != player) {
                        //开始/继续播放
                        player.start();
                        //获得总时间
                        durationMs = player.getDuration();
                        // The bar's max becomes the duration in ms, narrowed to int, matching the
                        // units ProgressTicker uses for setProgress.
                        progressBar.setMax((int) durationMs);
                        // 设置文本
                        endTimeView.setText(TextFormatUtil.formatMinSecShort(durationMs));
                        // 设置播放图片
                        playButton.setImageResource(R.drawable.ic_white_resource_play_state);
                        //开启进度更新线程
                        handler.post(progressUpdater);
                        // The gate reopens only after preparation, so next and previous presses
                        // are ignored while a track loads.
                        canSwitch = true;
                        //非缓存音频注册网络监测广播接收器
                        if (!audioCached) {
                            // Only streamed tracks listen for network changes.
                            registerNetReceiver();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception in the steps above is only logged; the screen keeps whatever state it
            // had reached.
            e.printStackTrace();
        }

    }

    /**
     * 播放上一个音频
     */
    private void playPrevious() {
        if (NetworkUtils.isNetworkAvailable() || hasValidAudio(false)) {
            // Steps back by one, or from index 0 wraps to the last entry; with 3 entries, index 0
            // becomes 2.
            if (currentIndex > 0) {
                currentIndex = currentIndex - 1;
                if (null != progressAnimator) {
                    progressAnimator.end();
                    progressAnimator.cancel();
                    progressAnimator.removeAllUpdateListeners();
                }
                //得到当前playlist的第position的TableBean
                ResourceInfo.TableBean resourceInfo = resources.get(currentIndex);
                String sThumbPic = resourceInfo.getSThumbPic();
                //加载图片
                loadThumbnail(ApiUrls.withBaseUrl(sThumbPic));
                //加载音频
                loadAudio();
            } else {
                currentIndex = resources.size() - 1;
                if (null != progressAnimator) {
                    progressAnimator.end();
                    progressAnimator.cancel();
                    progressAnimator.removeAllUpdateListeners();
                }
                //得到当前playlist的第position的TableBean
                ResourceInfo.TableBean resourceInfo = resources.get(currentIndex);
                String sThumbPic = resourceInfo.getSThumbPic();
                //加载图片
                loadThumbnail(ApiUrls.withBaseUrl(sThumbPic));
                //加载音频
                loadAudio();
            }
        } else {
            // Same refusal rule as playNext, but the replay calls player.start directly, so the
            // button icon and ticker are left unchanged.
            showMessage(null, "\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01");
            if (canSwitch) {
                if (player != null) {
                    player.seekTo(0L);
                    player.start();
                }
            }
            canSwitch = true;
        }
    }

    /**
     * Pans backgroundImage horizontally by the animated value over a copy of the base matrix, and
     * on every frame re-blurs toolbar and controller against the moved image.
     */
    public class BackgroundAnimationListener implements ValueAnimator.AnimatorUpdateListener {
        private final Matrix baseMatrix;
        private boolean paused = false;

        public BackgroundAnimationListener(Matrix baseMatrix) {
            // Copies the matrix, so later changes to the caller's matrix do not affect the
            // panning.
            this.baseMatrix = new Matrix(baseMatrix);
        }

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // The play time is recorded before the paused check, so hideLyric restarts from the
            // latest time even while frames were being skipped.
            animationPlayTime = progressAnimator.getCurrentPlayTime();
            if (paused) {
                return;
            }
            Matrix imageMatrix = new Matrix(baseMatrix);
            // postTranslate applies after the base scale, so the shift is in view pixels rather
            // than image pixels.
            imageMatrix.postTranslate(value, 0);
            backgroundImage.setImageMatrix(imageMatrix);
            backgroundImage.invalidate();
            blurView(toolbarLayout, 10, 20);
            blurView(controllerLayout, 10, 20);
        }
    }

    /**
     * Recycles the bitmap only when the view's background is a BitmapDrawable; any other
     * background just has its callback detached. It then removes both pre-draw listeners, so no
     * blur runs after teardown.
     */
    private void releaseBackground() {
        if (null != backgroundImage) {
            Bitmap backgroundBitmap = null;
            if (backgroundImage.getBackground() != null) {
                try {
                    BitmapDrawable bgDrawable = (BitmapDrawable) backgroundImage.getBackground();
                    backgroundBitmap = bgDrawable.getBitmap();
                } catch (ClassCastException e) {
                    //imageview背景不是bitmap类型时
                    backgroundImage.getBackground().setCallback(null);
                }
            }
            //图片回收
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
            backgroundImage.getViewTreeObserver().removeOnPreDrawListener(backgroundPreDrawListener);
            lyricContainer.getViewTreeObserver().removeOnPreDrawListener(lyricPreDrawListener);
            backgroundImage.setImageMatrix(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share library, which needs it to finish share flows started
        // from showShareDialog.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a centred share board for four platforms. It shares a web link built from the
     * resource's share URL, title, a fixed description and its thumbnail, scaled down when
     * compressed. Result and cancel show a message, while onStart and onError have no visible
     * effect.
     */
    private void showShareDialog() {
        SHARE_MEDIA[] shareMediaList = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE};
        ShareAction shareAction = new ShareAction(activity)
                .setDisplayList(shareMediaList)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        share_media.toString();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        showMessage(null, "\u5206\u4eab\u6210\u529f");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        share_media.toString();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showMessage(null, "\u53d6\u6d88\u5206\u4eab");
                    }
                });
        ResourceInfo.TableBean resourceInfo = resources.get(currentIndex);
        UMImage image = new UMImage(activity, ApiUrls.withBaseUrl(resourceInfo.getSThumbPic()));
        image.compressStyle = UMImage.CompressStyle.SCALE;
        shareAction.withMedia(new UMWeb(resourceInfo.getShareUrl(), resourceInfo.getSTitle(),
                "\u6c47\u96c6\u82f1\u8bed\u5b66\u4e60\u8d44\u6599\uff0c\u5b66\u4e60\u82f1\u8bed\u66f4\u8f7b\u677e\u3002", image));
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        shareAction.open(config);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            case R.id.cons_toolbar_Right:
                showShareDialog();
                break;
            case R.id.tvActionShowText:
                // The same toggle as a tap on the container.
                if (lyricShowing) {
                    hideLyric();
                } else {
                    showLyric();
                }
                break;
            // When getCurrentPosition() is 0 or equals getDuration(), the track is loaded again from scratch instead of
            // resumed.
            case R.id.btn_audio_play:
                if (player != null) {
                    if (player.isPlaying()) {
                        pausePlayback();
                    } else {
                        long nowTime = player.getCurrentPosition();
                        if (nowTime == 0 || nowTime == player.getDuration()) {
                            loadAudio();
                            break;
                        }
                        // Resumes from the current position without reloading.
                        resumePlayback();
                    }
                }
                break;
            case R.id.btn_audio_next:
                // The gate is cleared before switching. onPrepared, loadAudio's offline branch or
                // the refusal branch of playNext or playPrevious opens it again.
                if (player != null && canSwitch) {
                    canSwitch = false;
                    playNext();
                }
                break;
            case R.id.btn_audio_before:
                if (player != null && canSwitch) {
                    canSwitch = false;
                    playPrevious();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (null != player) {
            try {
                //停止播放器
                player.reset();
                handler.removeCallbacks(progressUpdater);
                progressUpdater = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // onDestroy calls this again, but audioManager is then null, so the second call does
        // nothing.
        releaseAudioFocus();
        super.onBackPressed();
    }

    /**
     * The prepared and completion listeners are detached before release(), and finally makes release() run
     * even if detaching throws.
     */
    @Override
    public void onDestroy() {
        // Stops the progress loop first, so ProgressTicker does not touch the player while it is
        // being released below.
        handler.removeCallbacks(progressUpdater);
        releaseAudioFocus();
        unregisterNetReceiver();
        unregisterPhoneReceiver();
        UMShareAPI.get(this).release();

        if (null != presenter) {
            // Pauses the presenter's download so it does not keep writing the cache file after
            // this screen closes.
            presenter.pauseDownload();
        }
        // The shared GIF drawable is stopped and recycled and its field cleared.
        if (null != loadingDrawable) {
            loadingDrawable.stop();
            loadingDrawable.recycle();
            loadingDrawable.removeAnimationListener(null);
            loadingDrawable = null;
        }
        if (null != progressAnimator) {
            // Listeners are removed so the animator no longer calls into this activity's views.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            backgroundMotion = null;
            progressAnimator = null;
        }
        if (null != player) {
            try {
                // Detaching the callbacks first means a late prepare or completion event cannot
                // start playback or advance to the next track.
                player.setOnPreparedListener(null);
                player.setOnCompletionListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //释放播放器
                player.release();
                player = null;
            }
        }
        // The background is released last, after everything that could still blur or draw it has
        // stopped.
        releaseBackground();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The animator runs only while visible. start() after cancel() begins again from the start
        // value after its start delay.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (progressAnimator != null) {
            progressAnimator.start();
        }
        super.onResume();
    }

    @Override
    public void onDownloadUpdate(Progress progress) {
        //下载中
        String downloadText = "\u97f3\u4e50\u5f00\u59cb\u7f13\u5b58\uff1a" + progress.fraction;
    }

    @Override
    public void onStart(Progress progress) {

    }

    @Override
    public void onError(Progress progress) {
        //下载失败
        String downloadText = "\u97f3\u4e50\u7f13\u5b58\u51fa\u9519\uff1a" + progress.exception.getMessage();
    }

    @Override
    public void onDownloadFinished(File file, Progress progress) {
        //下载完毕
        String downloadText = "\u97f3\u4e50\u7f13\u5b58\u5b8c\u6210\uff1a" + file.getPath();
    }

    private void applyBackgroundDrawable(Drawable drawable) {
        if (null == drawable) {
            return;
        }
        // Landscape images are scaled to screen height. Portrait or square images are scaled to
        // screen width plus 400 px, then raised to fit the height if still too short. On a
        // 1080x2340 screen, a 1000x1500 image gets 1480/1000 = 1.48, which gives height 2220 <
        // 2340, so it becomes 2340/1500 = 1.56. A 1600x900 image gets 2340/900 = 2.6.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        float scaleWH = 0;
        if (width > height) {
            scaleWH = screenHeight / (1.0f * height);
        } else {
            scaleWH = (screenWidth + 400) / (1.0f * width);
            if (scaleWH * height < screenHeight) {
                scaleWH = screenHeight / (1.0f * height);
            }
        }
        Matrix mImageView = new Matrix();
        mImageView.setScale(scaleWH, scaleWH);
        mImageView.postTranslate(0, 0);
        if (null != backgroundImage) {
            backgroundImage.setImageMatrix(null);
            // 将Matrix和对应的View 进行关联
            backgroundImage.setImageMatrix(mImageView);
            backgroundImage.setImageDrawable(drawable);
            // With the panel already open, its text is reloaded and it is blurred straight away
            // against the new image.
            if (lyricShowing) {
                showLyric();
                blurView(lyricContainer, 10, 20);
            }
            // Re-arms the toolbar and controller blur for the next frame. The lyric flag is
            // cleared because the panel was either just blurred or is hidden.
            backgroundRefresh = true;
            textContainerPending = false;
            // The old listener is removed before the new one is added, so each view keeps one
            // listener. Each fires before every frame but does work only while its flag is set,
            // and returning true lets the frame draw.
            backgroundImage.getViewTreeObserver().removeOnPreDrawListener(backgroundPreDrawListener);
            backgroundPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @SuppressLint("ResourceType")
                @Override
                public boolean onPreDraw() {
                    if (backgroundRefresh) {
                        backgroundRefresh = false;
                        //背景图模糊处理
                        blurView(toolbarLayout, 10, 20);
                        blurView(controllerLayout, 10, 20);
                    }
                    return true;
                }
            };
            backgroundImage.getViewTreeObserver().addOnPreDrawListener(backgroundPreDrawListener);
            lyricContainer.getViewTreeObserver().removeOnPreDrawListener(lyricPreDrawListener);
            lyricPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (textContainerPending) {
                        textContainerPending = false;
                        //背景图模糊处理
                        blurView(lyricContainer, 10, 20);
                    }
                    return true;
                }
            };
            lyricContainer.getViewTreeObserver().addOnPreDrawListener(lyricPreDrawListener);
        }
    }

    private void initToolbar() {
        //修改状态栏颜色
        setupStatusBarColor(false, R.color.translate);
        // statusBarConfig lays the toolbar out under the status bar, with light status bar text.
        statusBarConfig
                .titleBar(toolbarLayout)
                .flymeOSStatusBarFontColor(R.color.white)
                .statusBarDarkFont(false)
                .init();
        if (null != toolbarLayout) {
            // Gives a semi-transparent grey toolbar and faint 1 dp dividers; the blur later
            // replaces the toolbar background with a drawable.
            toolbarLayout.setBackgroundColor(Color.parseColor("#55555555"));
            toolbarDivider.getLayoutParams().height = AppUtils.dpToPx(1);
            toolbarDivider.requestLayout();
            toolbarDivider.setBackgroundColor(Color.parseColor("#22ffffff"));
            controllerDivider.setBackgroundColor(Color.parseColor("#22ffffff"));
            titleView.setTextColor(AppUtils.getColor(R.color.white));
            backButton.setImageResource(R.drawable.ic_white_back);
            backLayout.setVisibility(View.VISIBLE);
            titleView.setText("\u8d44\u6e90");
            rightToolbarLayout.setVisibility(View.VISIBLE);
            shareButton.setImageResource(R.drawable.ic_white_share);
        }
    }

    /**
     * 隐藏歌词
     */
    private void hideLyric() {
        // Clearing the pending flag stops a queued lyric blur on a hidden panel.
        textContainerPending = false;
        lyricShowing = false;
        lyricContainer.setVisibility(View.GONE);
        lyricContainer.setBackgroundColor(Color.parseColor("#22eeeeee"));
        if (null != lyricView) {
            lyricView.reset();
        }
        actionText.setAlpha(1);
        // When an animator exists, it restarts after 100 ms from the time recorded by
        // BackgroundAnimationListener, and its listener stops skipping frames.
        if (progressAnimator != null) {
            progressAnimator.setCurrentPlayTime(animationPlayTime);
            progressAnimator.setStartDelay(100);
            backgroundMotion.resume();
            progressAnimator.start();
        }
    }

    /**
     * 设置歌词
     *
     * @param lyricText 歌词文本
     */
    private void setLyricText(String lyricText) {
        //设置歌词
        lyricView.setLyric(lyricText.replaceAll("\n\n", "\n"));
        // Scrolls to the last position read by ProgressTicker, so the panel opens at the current
        // line.
        lyricView.scrollToCurrentTimeMillis(positionMs);
    }

    /**
     * Copies the part of backgroundImage's drawing cache that lies behind blurTarget into a bitmap
     * of the target's measured size, blurs it and sets it as the target's background. Shifting the
     * canvas by -left and -top puts that part at the origin; a controller at top 2000 gets the
     * image rows from 2000 down. A view not yet measured has size 0, so createBitmap throws and
     * the exception is only logged, which is why the callers run on pre-draw.
     */
    private void blurView(final View blurTarget, final int radius, final int sampling) {
        try {
            backgroundImage.buildDrawingCache();
            Bitmap bitmap = backgroundImage.getDrawingCache();
            Bitmap _overlay = Bitmap.createBitmap(blurTarget.getMeasuredWidth(), blurTarget.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(_overlay);
            canvas.translate(-blurTarget.getLeft(), -blurTarget.getTop());
            canvas.drawBitmap(bitmap, 0, 0, null);
            Bitmap outBitmap = blurBitmap(radius, sampling, _overlay);

            // 防止内存泄露
            if (_overlay.isRecycled()) {
                _overlay.recycle();
            }
            if (bitmap.isRecycled()) {
                bitmap.recycle();
            }
            BitmapDrawable drawable = new BitmapDrawable(getResources(), outBitmap);
            blurTarget.setBackgroundDrawable(drawable);
            // On API 26 and above, the controller's blurred pixel 2 px in from its bottom-right
            // corner becomes the navigation bar colour, so the bar matches the bottom of the
            // screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && controllerLayout == blurTarget) {
                int p00 = outBitmap.getPixel(outBitmap.getWidth() - 2, outBitmap.getHeight() - 2);
                int rr = 0xff & Color.alpha(p00);
                int r = 0xff & Color.red(p00);
                int g = 0xff & Color.green(p00);
                int b = 0xff & Color.blue(p00);
                int rgb = Color.argb(rr, r, g, b);
                statusBarConfig.navigationBarColorInt(rgb);
                statusBarConfig.init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param radius   模糊半径
     * @param sampling 采样率，越大越渣
     * @param source   需要模糊的图片
     */
    private Bitmap blurBitmap(int radius, int sampling, Bitmap source) {
        // Delegates to Blur.blurNative and returns its bitmap unchanged.
        return Blur.blurNative(source, radius, sampling);
    }

    /**
     * 背景图片动画效果
     *
     * @param width 平移距离
     */
    private void startBackgroundAnimation(float width, Matrix baseMatrix) {
        // Slides the image from 0 to width over 30 s at constant speed, then back, forever. The 1
        // s delay holds the first frame before moving.
        progressAnimator = ValueAnimator.ofFloat(0, width);
        progressAnimator.setDuration(30000).setInterpolator(new LinearInterpolator());
        backgroundMotion = new BackgroundAnimationListener(baseMatrix);
        progressAnimator.addUpdateListener(backgroundMotion);
        progressAnimator.setRepeatMode(ValueAnimator.REVERSE);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setStartDelay(1000);
        progressAnimator.start();
    }

    /**
     * 恢复暂停的音频播放
     */
    private void resumePlayback() {
        // Acts only when not playing, so the loop is never posted twice from here.
        if (null != player && !player.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_resource_theme_play_state);
            player.start();
            //开启进度更新线程
            handler.post(progressUpdater);
        }
    }

    /**
     * Samples duration and position every 500 ms, moves the seek bar and time text, and feeds the
     * text panel while it is open.
     */
    public class ProgressTicker implements Runnable {

        @Override
        public void run() {
            // Reschedules itself first, so the loop continues even if the work below throws; only
            // removeCallbacks stops it.
            handler.postDelayed(this, 500);
            if (null != player) {
                durationMs = player.getDuration();
                positionMs = player.getCurrentPosition();
                String timeStr = TextFormatUtil.formatMinSecShort(positionMs);

                // runOnUiThread runs the block at once when already on the main thread and
                // otherwise posts it there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 设置播放时间和进度条
                        progressBar.setProgress((int) positionMs);
                        startTimeView.setText(timeStr);
                        if (lyricShowing) {
                            //显示歌词
                            lyricView.setCurrentTimeMillis(positionMs);
                        }
                        //音频播放完成
                        if (positionMs < 0) {
                            onPlaybackEnded();
                        }
                    }
                });
            }
        }
    }

    /**
     * 播放完成后，自动播放下首音频
     */
    private void onPlaybackEnded() {
        // Expects a non-null player. After stopping, playNext either advances or, when refused
        // with canSwitch true, replays the current track.
        player.stopPlayback();
        playButton.setImageResource(R.drawable.ic_resource_theme_stop_state);
        handler.removeCallbacks(progressUpdater);
        //播放下一个音频
        playNext();
    }

    /**
     * 注册广播接收器
     */
    private void registerPhoneReceiver() {
        if (phoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
                @Override
                public void onCallStarted() {
                    pausePlayback();
                }

                @Override
                public void onCallEnded() {
                    resumePlayback();
                }
            });
            registerReceiver(phoneReceiver, filter);
        }

    }

    /**
     * Requests full focus on the music stream, creating the AudioManager on first use so a call
     * after releaseAudioFocus can get it again.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        // 请求焦点
        if (audioManager != null) {
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String failText = "request audio focus fail. " + result;
            }
        }
    }

    /**
     * Treats a gesture as a tap when the largest movement since ACTION_DOWN stays under 50 raw px
     * on both axes. Moving 30 px right and 60 px down is no tap, so ACTION_UP falls through to the
     * activity's onTouchEvent. DOWN and MOVE return true so the container keeps getting the
     * gesture, and an UP without any MOVE uses deltas of 0.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveDeltaX = 0;
                moveDeltaY = 0;
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveDeltaX = Math.abs(event.getRawX() - downX);
                moveDeltaY = Math.abs(event.getRawY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
                // 单击事件触发为：距离差<50
                if (moveDeltaX < 50 && moveDeltaY < 50) {
                    if (lyricShowing) {
                        hideLyric();
                    } else {
                        showLyric();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 显示歌词
     */
    private void showLyric() {
        // The panel is made visible and the pending flag set, so the lyric pre-draw listener blurs
        // it once it has a size. The text comes from the current resource's SText. actionText only
        // turns invisible through alpha and keeps its click handling.
        lyricShowing = true;
        //设置显示背景色
        lyricContainer.setBackgroundColor(Color.parseColor("#22eeeeee"));
        lyricContainer.setVisibility(View.VISIBLE);
        textContainerPending = true;
        ResourceInfo.TableBean resourceInfo = resources.get(currentIndex);
        String textCn = resourceInfo.getSText();
        setLyricText(textCn);
        actionText.setAlpha(0);
        // When an animator exists, it is cancelled and its listener paused, so the background
        // stays still behind the panel.
        if (progressAnimator != null) {
            progressAnimator.cancel();
            backgroundMotion.pause();
        }
    }

    /**
     * 注销音频焦点
     */
    private void releaseAudioFocus() {
        // Clearing the field makes later calls do nothing until requestAudioFocus fetches the
        // service again.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * 注销电话接收广播
     */
    private void unregisterPhoneReceiver() {
        // The null check and reset ensure unregisterReceiver is called only for a receiver that is
        // still registered.
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
    }

}
