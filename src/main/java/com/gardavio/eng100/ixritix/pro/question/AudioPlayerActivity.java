/*
 * Plays a lesson's audio with a rotating cover image, a blurred background, a seek bar,
 * five-second skips, a speed toggle and a side drawer of topics that each have their own audio.
 * onUserInfoReady asks questionPresenter for the question; showQuestion turns the reply into
 * tableList and passes it to audioTopicPresenter.loadAudios; onSampleListLoaded then receives the
 * audio list, prepares the player and starts playback. The shared flags isPaused, isStopped and
 * isTopicListShown, together with topicIndex, decide which audio plays, which icon shows and
 * whether the cover spins. A ProgressUpdater on the base class handler refreshes the time and seek
 * bar every 500 ms while playback runs, and onDestroy releases the player, the phone receiver and
 * the audio focus.
 */
package com.gardavio.eng100.ixritix.pro.question;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.flyco.roundview.RoundTextView;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.gardavio.eng100.base.common.PhoneReceiver;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.Blur;
import com.gardavio.eng100.base.view.TouchListView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.QuestionAudio;
import com.gardavio.eng100.ixritix.bean.QuestionInfo;
import com.gardavio.eng100.ixritix.bean.SampleQuestionInfo;

import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.TextFormatUtil;
import app.question.adapter2.AudioTextAdapter;
import app.question.adapter2.AudioTitleAdapter;
import app.homework.answer.AudioPresenter;
import app.homework.answer.QuestionPresenter;
import app.ixritix.view.QuestionView;
import app.ixritix.view.SampleListView;

import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements both view callbacks, so questionPresenter and audioTopicPresenter both report back to
 * this activity after initPresenters attaches them.
 */
public class AudioPlayerActivity extends BaseActivity implements QuestionView, SampleListView {
    //=====================控件==========================//
    private ConstraintLayout toolbar;//标题
    private ConstraintLayout backContainer;//返回按钮所在的容器
    private ImageView toolbarBackImage;//返回按钮
    private TextView toolbarTitle;
    private View toolbarLine;//标题下面的横线
    private RelativeLayout audioContainer;//音频背景所在的相对布局容器
    private TouchListView audioTextList;//文本内容列表
    private LinearLayout audioLayout;//底部音频容器
    private LinearLayout middleLayout;//音频中间容器
    private TextView startTimeText;//开始时间
    private AppCompatSeekBar progressSeekBar;//进度条
    private TextView endTimeText;//结束（总）时间
    private ImageButton prevButton;//音频后退按钮
    private ImageButton playButton;//音频播放按钮
    private ImageButton nextButton;//音频快进按钮
    private RoundTextView singleCycleButton;//打开侧滑菜单按钮
    private RoundTextView speedButton;//标/快速切换按钮
    private ImageView centerImage;//中心图标
    private TextView clickText;//（文本模式）点击按钮，查看文本
    private DrawerLayout drawerLayout;//侧滑容器
    private FrameLayout topicFrameLayout;//侧滑框布局容器
    private ListView topicTitleList;//侧滑列表标题
    /**
     * Replaced by a new instance on each startRotateAnimation call, so the cancel calls in other
     * methods only reach the most recently started animation.
     */
    private RotateAnimation rotateAnimation;//旋转动画
    //==================================================//
    //==========================data==========================//
    private AudioTitleAdapter titleAdapter;//侧滑菜单标题
    private AudioTextAdapter topicAdapter;//点击图标后的列表适配器
    /**
     * Filled by onSampleListLoaded, and updateTopicList does nothing while it is empty.
     */
    private List<QuestionAudio> audioList = new ArrayList<>();//当前音频文件
    /**
     * Topic rows from showQuestion; topicIndex indexes into this list, and the drawer adapter is
     * built on it.
     */
    private List<SampleQuestionInfo.TableBean> tableList = new ArrayList<>();//标题列表
    private String bookCode;//课程编号
    private String qCode;//试题编号
    private String bookTitle;//课程标题
    private String bookType;//课程类型
    private String titleAudio;//标题音频
    private String titleText;//标题文字
    private int modelType;//练习模式
    //==================================================//
    private PLMediaPlayer mediaPlayer;//媒体播放器对象
    private boolean isPrepared = false;//音频文件是否已加载
    /**
     * Starts as true along with isStopped. Pause sets only this flag, while stop sets both, and
     * that difference lets the play button choose between resuming and preparing again.
     */
    private boolean isPaused = true;//是否已暂停
    /**
     * When true, the play button prepares the current audio again from the start instead of
     * calling start on the player.
     */
    private boolean isStopped = true;//是否已停止
    private boolean isFastSpeed = false;//快速播放
    private boolean isTopicSelected = false;//侧滑菜单某一标题是否被选择
    /**
     * True while the scrolling text list is shown and the spinning cover is hidden. Pause and stop
     * only cancel the animation when this is false, because showTopicListMode has already cleared
     * it.
     */
    private boolean isTopicListShown = false;//文本列表是否显示
    /**
     * Written by each ProgressUpdater tick, by seek bar releases, and reset to 0 by stopPlayback.
     */
    private long currentPosition;//当前播放进度
    /**
     * Player length in milliseconds; it is also the seek bar's max, so seek bar progress values
     * are milliseconds too.
     */
    private long duration;//当前音频总时长
    /**
     * Step for the back and forward buttons; at 12000 ms, back seeks to 7000 ms.
     */
    private long seekStepMs = 5000;// 快进或后退的距离步进
    /**
     * -1 selects the whole question's audio and an empty topic text; n selects tableList.get(n).
     */
    private int topicIndex = -1;//当前题目索引
    /**
     * Only 1.0 or 1.2 is set by the speed button. The player receives the value in
     * prepareMediaPlayer and on each ProgressUpdater tick.
     */
    private float playSpeed = 1.0F;//播放速度
    /**
     * Overwritten by playCurrentAudio with either the question audio path or the path of the
     * selected topic's audio.
     */
    private String audioPath;//当前音频路径
    /**
     * The handler matches this reference when removing pending ticks, so it has to stay the same
     * object until onDestroy clears it.
     */
    private ProgressUpdater progressUpdater;//进度更新器
    private PhoneReceiver phoneReceiver;//电话监听广播
    private AudioManager audioManager;//音频管理器
    /**
     * Created in initContent before requestAudioFocus, and the same instance is later passed to
     * abandonAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;//音频焦点变化监听
    private QuestionPresenter questionPresenter;
    private AudioPresenter audioTopicPresenter;

    /**
     * Both presenters are attached with this activity as their view, so their results return
     * through showQuestion and onSampleListLoaded.
     */
    @Override
    public void initPresenters() {
        questionPresenter = new QuestionPresenter(activity);
        audioTopicPresenter = new AudioPresenter(activity);
        attachPresenter(questionPresenter, this);
        attachPresenter(audioTopicPresenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_player;
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void onUserInfoLoaded() {
    }

    /**
     * Runs once the base class has user data; userId and deviceId come from BaseActivity and go
     * into the question request.
     */
    @Override
    public void onUserInfoReady() {
        showLoading();
        // The reply arrives through showQuestion, which starts the chain that ends in playback.
        questionPresenter.requestQuestion(qCode, titleAudio, titleText, userId, bookCode,
                bookType, bookTitle, deviceId);// 请求课程题库数据
        // Decoding, cropping and blurring a screen-sized image runs on a worker thread so the UI
        // stays responsive while the request is pending.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable background = createBlurredDrawable(
                        R.mipmap.ic_book_background);
                // A view's background may only be changed on the UI thread, so the finished
                // drawable is handed back through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioContainer.setBackgroundDrawable(background);
                    }
                });
            }
        }).start();
    }

    @Override
    public void setFinished(boolean finished) {

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * All listeners here route to onClick, which dispatches on the view id; the seek bar and list
     * listeners are attached later, after data arrives.
     */
    @Override
    public void initViews() {
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backContainer = findViewById(R.id.cons_toolbar_Back);
        toolbarBackImage = findViewById(R.id.toolbarImageBack);
        toolbar = findViewById(R.id.toolbar);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        audioTextList = findViewById(R.id.audioTextList);
        startTimeText = findViewById(R.id.tvStartTime);
        progressSeekBar = findViewById(R.id.playerSeekbar);
        endTimeText = findViewById(R.id.tvEndTime);
        prevButton = findViewById(R.id.btn_audio_before);
        playButton = findViewById(R.id.btn_audio_play);
        nextButton = findViewById(R.id.btn_audio_next);
        singleCycleButton = findViewById(R.id.btn_audio_single_cycle);
        speedButton = findViewById(R.id.tvActionSpeed);
        centerImage = findViewById(R.id.imageCenter);
        audioContainer = findViewById(R.id.rlAudioContainer);
        audioLayout = findViewById(R.id.llAudioContainer);
        middleLayout = findViewById(R.id.llAudioMiddle);
        clickText = findViewById(R.id.tvClickText);
        backContainer.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        clickText.setOnClickListener(this);
        middleLayout.setOnClickListener(this);
        singleCycleButton.setOnClickListener(this);
        drawerLayout = findViewById(R.id.drawlayout);
        topicFrameLayout = findViewById(R.id.audioTopicFrameLayout);
        topicTitleList = findViewById(R.id.topicTitleListView);
        // A transparent scrim keeps the player visible, without dimming, while the drawer is open.
        drawerLayout.setScrimColor(Color.TRANSPARENT);//背景全透明
    }

    /**
     * Reads the launch extras; when the intent is null all strings stay null and modelType stays
     * 0, since the default of 1 only applies when the intent exists.
     */
    @Override
    public void initContent() {
        Intent intent = getIntent();
        if (intent != null) {
            qCode = intent.getStringExtra("QCode");     //试题编号
            bookCode = intent.getStringExtra("BookCode");     //课程编号
            bookTitle = intent.getStringExtra("BookTitle");    //课程标题
            bookType = intent.getStringExtra("BookType");     //课程类型
            titleAudio = intent.getStringExtra("TitleAudio");  //标题音频
            titleText = intent.getStringExtra("TitleText");   //标题文字
            modelType = intent.getIntExtra("ModelType", 1);  //练习模式
        }
        toolbarTitle.setText(titleText);
        // Marks the toolbar as the title bar so ImmersionBar pads it below the transparent status
        // bar; the status bar icons are left light because the toolbar text is white.
        statusBarConfig.titleBar(R.id.toolbar).transparentBar().statusBarDarkFont(false).init();
        toolbarTitle.setTextColor(AppUtils.getColor(R.color.white));      //白色
        toolbarBackImage.setImageResource(R.drawable.vector_drawable_white_back);
        toolbarLine.setBackgroundColor(AppUtils.getColor(R.color.translate));
        toolbar.setBackgroundColor(AppUtils.getColor(R.color.translate));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) audioLayout.getLayoutParams();
        // Lifts the bottom controls by the action bar height; the padding below adds room only on
        // devices that report a navigation bar.
        params.bottomMargin = ImmersionBar.getActionBarHeight(activity);
        String.valueOf(ImmersionBar.hasNavigationBar(activity));
        //有导航栏时设置底部间距
        if (ImmersionBar.hasNavigationBar(activity)) {
            audioLayout.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x20));
        } else {
            audioLayout.setPadding(0, 0, 0, 0);
        }
        // Applies the changed margin and padding to the layout.
        audioLayout.requestLayout();
        // The stop drawable is the idle icon throughout this class, and the start drawable is
        // shown while audio plays.
        if (playButton != null) {
            playButton.setImageResource(R.drawable.vector_audio_stop);
        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerPhoneReceiver();//注册电话监听
        // Focus changes are ignored, so losing focus to another app does not pause this player.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // 焦点变化暂不处理
            }
        };
        requestAudioFocus();//请求播放音频的焦点
    }


    /**
     * 准备音频播放器，加载音频文件
     */
    public void prepareMediaPlayer() {
        // Builds the player for the question's own audio and wires its listeners.
        // onSampleListLoaded calls playCurrentAudio right after this, which stops the player, sets
        // a new source and replaces the prepared listener.
        try {
            mediaPlayer = new PLMediaPlayer(activity);
            audioPath = AppUtils.getAudioPath(bookCode, qCode);
            mediaPlayer.setDataSource(audioPath);
            // Preparation is asynchronous; duration and the seek bar max are only known in the
            // prepared callback.
            mediaPlayer.prepareAsync();
            progressUpdater = new ProgressUpdater();
            mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                @Override
                public void onPrepared(int arg0) {
                    if (mediaPlayer != null) {
                        duration = mediaPlayer.getDuration();
                        String endTime = TextFormatUtil.formatMinSecShort(duration);
                        endTimeText.setText(endTime);
                        if (progressSeekBar != null) {
                            progressSeekBar.setMax((int) duration);
                            progressSeekBar.setProgress(0);
                        }
                    }
                }
            });
            // When the track ends the player is stopped and isStopped is set, so the next play
            // button press prepares the track again through playCurrentAudio.
            mediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {
                @Override
                public void onCompletion() {
                    stopPlayback();
                }
            });
            // Only a released drag seeks. Progress is in milliseconds, because the prepared
            // callbacks set the seek bar max to the duration.
            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mediaPlayer != null && seekBar != null) {
                        mediaPlayer.seekTo(seekBar.getProgress());
                        currentPosition = mediaPlayer.getCurrentPosition();
                    }
                }
            });
            // Applies the current speed to the new player; after this, ProgressUpdater keeps
            // applying it on every tick.
            if (mediaPlayer != null) {
                mediaPlayer.setPlaySpeed(playSpeed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when setting up the player throws, although hideLoading is an empty
            // override in this class.
            hideLoading();
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Does nothing when the player is missing. Stopping the ticks freezes the time text and
        // seek bar at the last position.
        if (mediaPlayer != null) {
            isPaused = true;
            mediaPlayer.pause();
            if (!isTopicListShown && rotateAnimation != null) {
                rotateAnimation.cancel();
                centerImage.clearAnimation();
            }
            // Without this, the self-rescheduling updater would keep running during the pause.
            handler.removeCallbacks(progressUpdater);//移除进度更新任务
            if (playButton != null) {
                playButton.setImageResource(R.drawable.vector_audio_stop); // 设置为播放图标
            }
            if (titleAdapter != null) {
                titleAdapter.setPlaying(false);
                titleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 暂停后再继续播放
     */
    public void resumePlayback() {
        // Clears isStopped as well, so the play button later treats the player as paused rather
        // than stopped.
        if (mediaPlayer != null) {
            isPaused = false;
            isStopped = false;
            mediaPlayer.start();
            if (!isTopicListShown) {
                startRotateAnimation();// 继续时重新启动旋转动画
            }
            // Removing pending ticks before posting keeps a single chain running; a second post
            // would start a second self-rescheduling chain and double the tick rate.
            handler.removeCallbacks(progressUpdater);
            handler.post(progressUpdater);  // 重新开始进度更新
            if (playButton != null) {
                playButton.setImageResource(R.drawable.vector_audio_start); // 设置为停止图标
            }
            if (titleAdapter != null) {
                titleAdapter.setPlaying(true);
                titleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Sets both flags, so the next play press goes through playCurrentAudio and prepares the
        // audio from the start.
        if (mediaPlayer != null) {
            isStopped = true;
            isPaused = true;
            mediaPlayer.stop();
            if (!isTopicListShown && rotateAnimation != null) {
                rotateAnimation.cancel();
                centerImage.clearAnimation();
            }
            handler.removeCallbacks(progressUpdater);//移除进度更新任务
            // Clears the stored position and, below, resets the seek bar and start time to zero,
            // since the player will be prepared again from the beginning.
            currentPosition = 0;
            if (playButton != null) {
                playButton.setImageResource(R.drawable.vector_audio_stop);
                if (progressSeekBar != null) {
                    progressSeekBar.setProgress(0);//重置SeekBar
                }
            }
            startTimeText.setText("0:00");
            if (titleAdapter != null) {
                titleAdapter.setPlaying(false);
                titleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates a fresh infinite, linear spin about the image centre, one turn per 5000 ms, and
     * stores it so pause, stop and list mode can cancel it.
     */
    private void startRotateAnimation() {
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setFillAfter(true);// 动画结束时停留在最后一帧
        rotateAnimation.setRepeatMode(Animation.RESTART);// 重复模式为重新开始
        rotateAnimation.setInterpolator(new LinearInterpolator());//设置均匀的旋转速度的插值器
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        centerImage.setAnimation(rotateAnimation); // 应用到图片上
        rotateAnimation.start();// 开始动画
    }

    /**
     * Receives the loaded audio list. The audio is copied into audioList before the player is set
     * up, and playback starts automatically at the end of this method.
     */
    @Override
    public void onSampleListLoaded(List<QuestionAudio> audios, List<SampleQuestionInfo.TableBean> tableBeans) {
        audioList.clear();
        audioList.addAll(audios);
        prepareMediaPlayer();
        // The text list starts hidden, and updateTopicList creates its adapter here because
        // audioList is no longer empty.
        audioTextList.setVisibility(View.INVISIBLE);
        updateTopicList();
        //==========设置标题列表==========//
        titleAdapter = new AudioTitleAdapter(tableList);
        // The drawer list's adapter wraps tableList, and its rows are mapped to topicIndex in the
        // click handler below.
        topicTitleList.setAdapter(titleAdapter);
        topicTitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 selects the whole question's audio and sets topicIndex to -1; row n
                // selects tableList.get(n - 1), so tapping row 3 plays the topic at index 2.
                if (position == 0) {
                    topicIndex = -1;
                    isTopicSelected = false;
                } else {
                    topicIndex = position - 1;
                    isTopicSelected = true;
                }
                // The drawer closes before playback switches, so the new audio plays with the main
                // view visible.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                }
                titleAdapter.setSelectedIndex(topicIndex);
                titleAdapter.setPlaying(true);
                titleAdapter.notifyDataSetChanged();
                // If the text list was hidden, showTopicListMode refreshes topicAdapter with the
                // new topicIndex. In either branch playCurrentAudio then calls showTextMode, so
                // the cover view is what ends up visible.
                if (isTopicListShown) {
                    showTextMode();
                } else {
                    showTopicListMode();
                }
                playCurrentAudio();
            }
        });
        // Starts playback right away, with topicIndex still -1 on first load, so the whole
        // question's audio plays.
        playCurrentAudio();
    }

    /**
     * Creates the text adapter on first use and afterwards only pushes the selected topic and its
     * text, so the touch listener is attached once.
     */
    private void updateTopicList() {
        if (audioList.size() > 0) {
            // topicIndex -1 supplies an empty fallback text; any other value reads that topic's
            // text from tableList.
            String  htmlText = topicIndex != -1 ? tableList.get(topicIndex).getTopicText() : "";
            if (topicAdapter == null) {
                topicAdapter = new AudioTextAdapter(audioList, topicIndex, htmlText);
                topicAdapter.setSelectedIndex(topicIndex);
                topicAdapter.setFallbackText(htmlText);
                audioTextList.setAdapter(topicAdapter);
                // Touching the list toggles between list mode and cover mode, the same toggle the
                // middle area and text button perform in onClick.
                audioTextList.setOnTouchVisibleListener(new TouchListView.OnTouchVisibleListener() {
                    @Override
                    public boolean onTouch(MotionEvent event) {
                        if (isTopicListShown) {
                            showTextMode();
                        } else {
                            showTopicListMode();
                        }
                        return true;
                    }
                });
            } else {
                topicAdapter.setSelectedIndex(topicIndex);
                topicAdapter.setFallbackText(htmlText);
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    //======模糊背景图片============//
    private Bitmap decodeSampledBitmap(int resId) {
        // Screen size sets the target resolution, so the sample size depends on the device.
        int reqWidth = ScreenUtils.getScreenWidth(activity);
        int reqHeight = ScreenUtils.getScreenHeight(activity);
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        // Images smaller than the screen in both directions are still halved; an 800x1200 image on
        // a 1080x1920 screen decodes at 400x600.
        if (photoWidth < reqWidth && photoHeight < reqHeight) {
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            // RGB_565 stores two bytes per pixel and no alpha, which halves memory compared with
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeResource(getResources(), resId, options);
        } else {
            int widthRatio = photoWidth / reqWidth;
            // Each ratio divides by the matching screen side. For example, a 2160x5760 image on a
            // 1080x1920 screen gives widthRatio 2 and heightRatio 3, so inSampleSize is 3. Equal
            // ratios, or a smaller ratio of 1 or less, fall back to 2.
            int heightRatio = photoHeight / reqHeight;
            int inSampleSize;
            if (widthRatio > heightRatio && heightRatio > 1) {
                inSampleSize = widthRatio;
            } else if (heightRatio > widthRatio && widthRatio > 1) {
                inSampleSize = heightRatio;
            } else {
                inSampleSize = 2;
            }
            // 使用获取到的inSampleSize值再次解析图片
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeResource(getResources(), resId, options);
        }
    }

    // 创建模糊背景 Drawable
    private Drawable createBlurredDrawable(int resId) {
        // Crops the decoded image to the screen's aspect ratio before blurring. It is called from
        // the worker thread in onUserInfoReady.
        int width = ScreenUtils.getScreenWidth(activity);
        int height = ScreenUtils.getScreenHeight(activity);
        double radio = (height * 1.0 / width * 1.0);
        Bitmap originalBitmap = decodeSampledBitmap(resId);
        // The crop takes half the bitmap width, and its height follows the screen ratio but never
        // exceeds the bitmap. On a 1080x1920 screen with a 540x960 bitmap, w is 270 and h is
        // min(480, 960) = 480.
        int h = Math.min((int) ((float) radio * (originalBitmap.getWidth() * 0.5f)), originalBitmap.getHeight());//裁剪高度按屏幕比例计算
        int w = (int) (originalBitmap.getWidth() * 0.5f);//裁剪宽度为图片的一半
        float radius = 6;
        // The offsets centre the crop; in the example above, x is (540-270)/2 = 135 and y is
        // (960-480)/2 = 240.
        int y = (originalBitmap.getHeight() - h) / 2;//顶部离开图片的距离
        int x = (originalBitmap.getWidth() - w) / 2;
        // The cropped bitmap replaces the reference to the full one, so only the crop is passed to
        // the blur.
        originalBitmap = Bitmap.createBitmap(originalBitmap, x, y, w, h);

        Bitmap blurredBitmap = Blur.blurNative(originalBitmap, radius, 6);
        // The MULTIPLY filter set next combines each pixel with the parsed colour, which can keep
        // or lower each channel but never raise it.
        Drawable blurredDrawable = new BitmapDrawable(blurredBitmap);
        // 设置颜色过滤器
        blurredDrawable.setColorFilter(Color.parseColor("#FFAAAAAA"), PorterDuff.Mode.MULTIPLY);
        return blurredDrawable;
    }
    //=========================//


    /**
     * 播放音频
     */
    private void playCurrentAudio() {
        // Picks the audio for topicIndex, prepares it, and begins playing once it is prepared.
        // Every exception is caught and printed, so a failure leaves the current player state as
        // it was.
        try {
            // Cover mode is shown first; the cover starts spinning later, in the prepared
            // callback, when list mode is not active.
            showTextMode();
            // -1 resolves the question's own path; other values let audioTopicPresenter map the
            // topic's audio field to a file path.
            if (topicIndex == -1) {
                audioPath = AppUtils.getAudioPath(bookCode, qCode);
            } else {
                String topicAudio = tableList.get(topicIndex).getTopicAudio();
                audioPath = audioTopicPresenter.getAudioPath(topicAudio);
            }
            // When the file is missing, a message is shown and the method returns before stopping
            // the player, so any current audio keeps playing.
            File file = new File(audioPath);
            if (!file.exists()) {
                showMessage(null, "\u97f3\u9891\u4e0d\u5b58\u5728\uff0c\u8bf7\u5230\u8bd5\u9898\u5217\u8868\u4e0b\u8f7d\uff01");
                return;
            }
            // Stopping first is needed before setting a new data source on a player that has
            // already been used.
            mediaPlayer.stop();
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepareAsync();
            // Replaces the listener set in prepareMediaPlayer, so this preparation starts playback
            // instead of only showing the duration.
            mediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {
                @Override
                public void onPrepared(int arg0) {
                    if (mediaPlayer != null) {
                        // This local shadows the duration field; the field is updated on the next
                        // ProgressUpdater tick.
                        long duration = mediaPlayer.getDuration();
                        String endTime = TextFormatUtil.formatMinSecShort(duration);
                        endTimeText.setText(endTime);
                        if (progressSeekBar != null) {
                            progressSeekBar.setMax((int) duration);
                            progressSeekBar.setProgress(0);
                        }
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.vector_audio_start);
                        }
                        try {
                            // The updater is posted before the flags are set and the player is
                            // started; its first tick runs on the main thread after this callback.
                            handler.removeCallbacks(progressUpdater);
                            handler.post(progressUpdater);// 启动进度更新
                            isPaused = false;
                            isStopped = false;
                            mediaPlayer.start();
                            if (!isTopicListShown) {
                                startRotateAnimation();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Marks the drawer adapter as playing so its rows can reflect the active
                        // state.
                        if (titleAdapter != null) {
                            titleAdapter.setPlaying(true);
                            titleAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /******************************生命周期***************************************/
    @Override
    public void onDestroy() {
        // Pending ticks are removed before the reference is cleared, because removeCallbacks needs
        // that same object to find them.
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;
        // Nulling the player after release makes the null checks in any late callback or tick skip
        // their work.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            if (centerImage != null) {
                centerImage.clearAnimation();
            }
            rotateAnimation = null;
        }
        // Unregisters only when registerPhoneReceiver created the receiver, keeping the two calls
        // paired.
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
        // Also nulls audioManager, so a later request would fetch the service again.
        abandonAudioFocus();//放弃音频焦点
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Lets the base class see the click first, then dispatches on the clicked view's id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) { //返回按钮点击
            finish();
        } else if (id == R.id.btn_audio_before) {
            // Back only seeks when more than 5000 ms have played, with no clamp to zero; at 3000
            // ms nothing happens, and at 12000 ms it seeks to 7000.
            if (mediaPlayer != null && mediaPlayer.getCurrentPosition() - seekStepMs > 0) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - seekStepMs);
            }
        } else if (id == R.id.btn_audio_next) {
            // Forward needs more than 5000 ms left; with a 60000 ms track, a press at 56000 ms
            // does nothing and a press at 50000 ms seeks to 55000.
            if (mediaPlayer != null && mediaPlayer.getCurrentPosition() + seekStepMs < mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + seekStepMs);
            }
        } else if (id == R.id.btn_audio_play) {
            if (mediaPlayer != null) {
                // Three cases: a playing track pauses; a stopped or completed track is prepared
                // again through playCurrentAudio; a paused track resumes where it was.
                if (mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else if (isStopped) {
                    playCurrentAudio();
                } else {
                    resumePlayback();
                }
            }
        } else if (id == R.id.btn_audio_single_cycle) {
            // The drawer button toggles the left drawer that holds the topic list.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        } else if (id == R.id.tvActionSpeed) {
            // Only the flag, label and playSpeed change here; the player receives the new speed on
            // the next ProgressUpdater tick, which happens within 500 ms while playing or after
            // the next resume.
            if (isFastSpeed) {
                isFastSpeed = false;
                playSpeed = 1.0f;
                speedButton.setText("\u6807\u901f");
            } else {
                isFastSpeed = true;
                playSpeed = 1.2F;
                speedButton.setText("\u5feb\u901f");
            }
        } else if (id == R.id.tvClickText || id == R.id.llAudioMiddle) {
            // Toggles between the spinning cover and the scrolling text list.
            if (isTopicListShown) {
                showTextMode();
            } else {
                showTopicListMode();
            }
        }
    }

    /**
     * The cover only starts spinning when the player is actually playing and not paused, so
     * switching modes while paused leaves it still.
     */
    private void showTextMode() {
        isTopicListShown = false;
        clickText.setVisibility(View.VISIBLE);
        audioTextList.setVisibility(View.INVISIBLE);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying() && !isPaused) {
                startRotateAnimation();
            }
        }
        centerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the list for the current topicIndex before hiding the cover, and stops the spin so
     * nothing animates behind the list.
     */
    private void showTopicListMode() {
        isTopicListShown = true;
        clickText.setVisibility(View.GONE);
        audioTextList.setVisibility(View.VISIBLE);
        updateTopicList();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            centerImage.clearAnimation();
        }
        centerImage.setVisibility(View.INVISIBLE);
    }


    /**
     * 注册电话监听
     */
    private void registerPhoneReceiver() {
        // The null check keeps the receiver from being registered twice. A call start pauses
        // playback and a call end resumes it only if the call interrupted playing audio.
        if (phoneReceiver == null) {
            // Listens for phone state changes and outgoing calls; PhoneReceiver turns these
            // broadcasts into the two callbacks below.
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            phoneReceiver = new PhoneReceiver(new PhoneReceiver.PhoneCallListener() {
                // Remembers across the two callbacks whether audio was actually playing when the
                // call began.
                private boolean pausedByCall = false;//来电时是否正在播放

                @Override
                public void onCallStarted() {
                    // pausePlayback runs on every call start, and it does nothing when the player
                    // is null.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        pausedByCall = true;
                    }
                    pausePlayback();
                }

                @Override
                public void onCallEnded() {
                    // Resumes only if the call interrupted active playback and nothing stopped the
                    // player meanwhile; the flag is cleared either way, ready for the next call.
                    if (pausedByCall && !isStopped) {
                        resumePlayback();
                    }
                    pausedByCall = false;
                }
            });
            registerReceiver(phoneReceiver, filter);
        }
    }

    /**
     * 请求音频焦点
     */
    private void requestAudioFocus() {
        // Fetches the service lazily; abandonAudioFocus sets it back to null.
        if (audioManager == null) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            // Requests long-term focus on the music stream; the returned status is not acted on
            // beyond this check.
            int status = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                String message = "request audio focus fail. " + status;
            }
        }
    }

    /********************
     * 放弃音频焦点
     ****************/
    private void abandonAudioFocus() {
        // Releases the focus taken in requestAudioFocus, using the same listener instance.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioManager = null;
        }
    }

    /**
     * The view error and retry callbacks are empty, so a failed load shows nothing here.
     */
    @Override
    public void showLoadError(String error) {

    }

    @Override
    public void showTip(String tip) {

    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void dismissView() {

    }

    public void onReload() {

    }

    /**
     * Empty override, so the showLoading call in onUserInfoReady changes nothing on screen.
     */
    @Override
    public void showLoading() {

    }

    /**
     * Empty as well, so the hideLoading calls in prepareMediaPlayer and showQuestion have no
     * visible effect.
     */
    @Override
    public void hideLoading() {

    }

    /**
     * Second step of the load chain: it converts the question into topic rows and asks for their
     * audio.
     */
    @Override
    public void showQuestion(QuestionInfo questionInfo) {
        List<SampleQuestionInfo.TableBean> tableBeans = questionPresenter.toSampleTables(questionInfo);
        // A null or empty conversion ends the chain here, so no audio loads and playback never
        // starts.
        if (tableBeans != null && tableBeans.size() > 0) {
            tableList.clear();
            tableList.addAll(tableBeans);
            audioTopicPresenter.loadAudios(true, bookCode, bookType, qCode,
                    titleAudio, titleText, tableList);
        } else {
            // The only other action on empty data, and hideLoading is an empty override.
            hideLoading();
        }
    }

    /********************
     * 更新任务
     **********************/
    public class ProgressUpdater implements Runnable {
        /**
         * The self-rescheduling tick that polls the player; resumePlayback and the prepared
         * callback in playCurrentAudio post it, and pause, stop and onDestroy remove it.
         */
        public ProgressUpdater() {
        }

        @Override
        public void run() {
            // Reschedules itself first, so ticks keep coming every 500 ms until
            // handler.removeCallbacks. Every call runs on the main thread's handler; the view
            // updates are posted with runOnUiThread.
            handler.postDelayed(this, 500);
            if (mediaPlayer != null) {
                // Refreshes the duration field on every tick, which keeps it current after
                // playCurrentAudio switches tracks.
                duration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();
                // A negative position is handled by stopping playback on the UI thread;
                // stopPlayback also removes the pending tick that was scheduled above.
                if (currentPosition < 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopPlayback();
                        }
                    });
                }
                // endTime here holds the formatted current position, which is shown in the start
                // time text.
                final String endTime = TextFormatUtil.formatMinSecShort(currentPosition);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && progressSeekBar != null) {
                            progressSeekBar.setProgress((int) currentPosition);
                            // Reapplies playSpeed on every tick, so a speed toggle reaches the
                            // player within one 500 ms interval.
                            mediaPlayer.setPlaySpeed(playSpeed);
                            startTimeText.setText(endTime);
                        }
                    }
                });
            }
        }
    }


}
