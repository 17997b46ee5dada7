/*
 * Shows the result screen after a game stage and lets the player share it as an image. Once the
 * base class reports user info is ready, the result presenter is asked for the player's data, and
 * showTestInfo fills in the name, avatar, score and time. Tapping share opens the share board and,
 * 50 ms later, captures the result area into a bitmap, saves it to a file on a new thread, plays a
 * shutter sound and shows a preview. Only then do the platform buttons share that file and log an
 * event. A successful share submits a share record, and its completion leaves the screen. Leaving
 * deletes the image and posts a sticky refresh event for the stage screen.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.game.bean.GameStageEventBus;
import com.gardavio.eng100.game.bean.GameTestBean;
import com.gardavio.eng100.game.bean.RefreshStageEventBus;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.config.ApiUrls;
import app.config.AppDirectories;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.EventTracker;
import app.util.FileUtils;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.permission.glide.GlideApi;
import app.common.util.rx.BaseObserver;
import app.game.ui.GameConstants;
import app.game.presenter.GameTestPresenter;
import app.game.presenter.SubmitPresenter;
import app.game.listener.ShareSubmitView;
import app.game.listener.TestListView;


import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

/**
 * 闯关结果界面
 */
public class GameMagicActivity extends BaseActivity implements ShareSubmitView, TestListView {

    private String username;
    private int grade;
    private int stage = 0;
    private int score;
    private int maxScore;
    /**
     * Holds the score as formatted by showTestInfo, starting at "0"; the same string is shown in
     * scoreText and reported in every share event log.
     */
    private String mark = "0";
    /**
     * Parsed with Integer.valueOf in onBackPressed and in the review branch of onClick, so it must
     * stay a decimal integer string; anything else throws NumberFormatException there.
     */
    private String level = "0";

    private RoundImageView headerImage;
    private TextView userNameText;
    private TextView scoreLabel, scoreText;
    private TextView timeLabel, timeText;
    private ConstraintLayout resultContainer;
    private Button shareButton;
    private ConstraintLayout appQrContainer;
    private ConstraintLayout shareBoard;
    private ImageView logoImage;
    private TextView appNameText;
    private ImageView appQrImage;
    private ImageView shareBitmapImage;
    private View greyBackground;
    private ImageView magicImage;
    private ConstraintLayout topContainer;
    private String userHead;

    private LinearLayout backContainer, scoreTimeLayout;
    private long stageTime;
    /**
     * True from the share button tap until the board is closed; the close icon and result-area
     * handlers return early while it is false.
     */
    private boolean shareBoardVisible;
    /**
     * Set true only in the capture observer's onNext on the main thread, after the file has been
     * saved, so a platform tap before that does nothing.
     */
    private boolean bitmapReady;
    private String activityCode;

    /**
     * Share SDK callbacks. Start shows a loading dialog. Success hides the share overlay, deletes
     * the saved image and submits the share record, after which onSubmitDone leaves the screen.
     * Error and cancel leave at once through onBackPressed.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            showLoading2();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            hideLoading2();
            if (appQrContainer != null) {
                appQrContainer.setVisibility(View.GONE);
                greyBackground.setVisibility(View.GONE);
                shareBitmapImage.setVisibility(View.GONE);
                shareBoard.setVisibility(View.GONE);
                shareButton.setVisibility(View.VISIBLE);
            }
            // The image file is needed only for the share itself, so it is removed as soon as the
            // platform reports success.
            FileUtils.deleteFile(AppDirectories.LISTENING_GAME_IMAGE_PATH);

            Map<String, String> rMap = new HashMap<String, String>();
            rMap.put("ucode", userId);
            rMap.put("grade", String.valueOf(grade));
            rMap.put("stage", String.valueOf(stage));
            rMap.put("mark", mark);
            // Stays empty for any media other than the four matched below.
            String platform = "";
            if (share_media == SHARE_MEDIA.WEIXIN) {
                platform = "微信";
            } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                platform = "微信朋友圈";
            } else if (share_media == SHARE_MEDIA.QQ) {
                platform = "QQ";
            } else if (share_media == SHARE_MEDIA.QZONE) {
                platform = "QQ空间";
            }

            // Records the share on the server with the activity code and device id; the presenter
            // reports back through onSubmitDone, which calls onBackPressed.
            sharePresenter.submit(userId, activityCode, "2019暑假通关。", platform, "", deviceId);

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            hideLoading2();
            onBackPressed();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            hideLoading2();
            onBackPressed();
        }
    };

    /**
     * Shares the file written by loadShareImage, so that file must exist; onClick calls this only
     * after bitmapReady has become true.
     */
    private void shareToPlatform(SHARE_MEDIA platform) {
        File sharefile = new File(AppDirectories.LISTENING_GAME_IMAGE_PATH);
        UMImage image = new UMImage(activity, sharefile);
        new ShareAction(this)
                .setPlatform(platform)
                .withMedia(image)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Captures resultContainer on the calling thread, which is the main thread when run from the
     * Runnable posted in onClick. Saving the file and loading the sound then run on a new thread,
     * and the preview is shown back on the main thread. A capture failure is only printed here and
     * turned into an error below.
     */
    private void loadShareImage() {
        Bitmap shot = null;
        try {
            shot = BitmapUtils.createBitmapFromView(resultContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied to a final local so the anonymous subscriber can read it.
        final Bitmap captured = shot;
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                try {
                    bitmapReady = false;
                    Bitmap bitmap = captured;
                    // A null capture becomes an exception, so the catch below routes it to onError
                    // instead of saving an empty file.
                    if (bitmap == null) {
                        throw new IllegalStateException("capture failed");
                    }
                    FileUtils.saveBitmap(bitmap, AppDirectories.LISTENING_GAME_IMAGE_PATH);

                    // One SoundPool is created lazily and reused for later shares; onDestroy
                    // releases it.
                    if (soundPool == null) {
                        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
                        //异步需要等待加载完成，音频才能播放成功
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                if (status == 0) {//0是成功完成
                                    soundPool.play(sampleId, 1, 1, 0, 0, 1);//播放这个效果
                                }
                            }
                        });
                    }
                    // Loading is asynchronous, so the sample is played from the load-complete
                    // listener; each share loads and plays it again.
                    soundPool.load(activity, R.raw.kaca, 1);

                    emitter.onNext(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmapReady = false;
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap value) {
                shareBitmapImage.setVisibility(View.VISIBLE);
                greyBackground.setVisibility(View.VISIBLE);
                shareBitmapImage.setImageBitmap(value);
                bitmapReady = true;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                shareBitmapImage.setVisibility(View.VISIBLE);
                greyBackground.setVisibility(View.VISIBLE);
                backContainer.setVisibility(View.GONE);
                bitmapReady = false;
            }
        });
    }

    @Override
    public void initPresenters() {
        sharePresenter = new SubmitPresenter(this);
        sharePresenter.setToken(getClass().getSimpleName());
        attachPresenter(sharePresenter, this);

        resultPresenter = new GameTestPresenter(this);
        resultPresenter.setToken(getClass().getSimpleName());
        attachPresenter(resultPresenter, this);
    }

    private SubmitPresenter sharePresenter;
    private GameTestPresenter resultPresenter;
    private List<GameTestBean> testBeans;

    @Override
    public void showTestInfo(String age, String headUrlExt, String socre, String time) {
        userNameText.setText(age);
        if (!TextUtils.isEmpty(headUrlExt)) {
            String headImagePath = ApiUrls.withBaseUrl(headUrlExt);
            int iconWidth = AppUtils.getDimensionPixelSize(R.dimen.x55);
            int iconHeight = AppUtils.getDimensionPixelSize(R.dimen.x55);
            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(iconWidth, iconHeight)
                    .load(headImagePath)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable placeholder) {
                            super.onLoadFailed(placeholder);
                            headerImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.girl_head));
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            headerImage.setImageDrawable(resource);
                        }
                    });
        }

        // The formatted score is kept in mark because the share event logs report the same value.
        mark = TextFormatUtil.formatDecimal(socre);
        scoreText.setText(mark);

        // time must be numeric after trimming; a null or non-numeric value throws
        // NumberFormatException before the time is shown.
        timeText.setText(TextFormatUtil.formatMinSec(Long.valueOf(time.trim())));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_magic_result;
    }

    @Override
    public void onUserInfoReady() {
        resultPresenter.requestUserInfo(userId, activityCode, String.valueOf(grade), deviceId);
    }

    @Override
    public void initViews() {
        backContainer = findViewById(R.id.llContainerBack);
        resultContainer = findViewById(R.id.consContainerResult);
        shareBoard = findViewById(R.id.consShareBoard);
        userNameText = findViewById(R.id.tvUserName);
        scoreTimeLayout = findViewById(R.id.rlScoreTime);
        scoreLabel = findViewById(R.id.tvScoreText);
        scoreText = findViewById(R.id.tvScore);
        timeLabel = findViewById(R.id.tvTimeText);
        timeText = findViewById(R.id.tvTime);
        headerImage = findViewById(R.id.imageHeader);
        appQrContainer = findViewById(R.id.consAppQR);
        logoImage = findViewById(R.id.imageLogo);
        appNameText = findViewById(R.id.tvAppName);
        appQrImage = findViewById(R.id.imageAppRQ);
        shareBitmapImage = findViewById(R.id.imageShareBitmap);
        greyBackground = findViewById(R.id.viewGreyBackground);
        magicImage = findViewById(R.id.imageMagic);
        topContainer = findViewById(R.id.rlTopContainer);
        shareButton = findViewById(R.id.btnShare);
        //返回
        backContainer.setOnClickListener(this);
        //分享按钮
        findViewById(R.id.llShareWX).setOnClickListener(this);
        findViewById(R.id.llShareWXQ).setOnClickListener(this);
        findViewById(R.id.llShareQQQ).setOnClickListener(this);
        findViewById(R.id.llShareQQ).setOnClickListener(this);
        findViewById(R.id.imageClose).setOnClickListener(this);

        // Taps on the result area close an open share board, as handled in onClick.
        findViewById(R.id.consContainerResult).setOnClickListener(this);
        appQrContainer.setVisibility(View.GONE);
        backContainer.setVisibility(View.GONE);
        shareButton.setOnClickListener(this);

        // Sets the boolean preference under gameNameKey/magicGameJumpKey to true each time the
        // views are built.
        SharedPrefsUtils.putBooleanPreference(GameConstants.gameNameKey, GameConstants.magicGameJumpKey, true);
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {

        statusBarConfig
                .titleBar(R.id.rlToolbar)//
                .transparentStatusBar()//
                .flymeOSStatusBarFontColor(R.color.white)//
                .statusBarDarkFont(false)//
                .init();

        // Extras from the launching screen; grade falls back to 0 when absent.
        Intent data = getIntent();
        username = data.getStringExtra("username");
        userHead = data.getStringExtra("userhead");
        activityCode = data.getStringExtra("ActivityCode");
        grade = data.getIntExtra("grade", 0);
    }

    private SoundPool soundPool;

    @Override
    public void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSubmitDone(boolean result) {
        onBackPressed();
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public void showPlayState(String stage, String titleUrl, boolean show) {

    }

    @Override
    public void showTests(List<GameTestBean> testBeanList) {

    }

    @Override
    public void showLoading() {
        showLoading2();
    }

    @Override
    public void hideLoading() {
        hideLoading2();
    }

    @Override
    public void showRetryView() {

    }

    @Override
    public void showToast(String text) {
        showMessage(null, text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(AppDirectories.LISTENING_GAME_IMAGE_PATH);
            }
        });
        if (Integer.valueOf(level) > 0) {
            EventBus.getDefault().postSticky(new RefreshStageEventBus(2));
        } else
            EventBus.getDefault().postSticky(new RefreshStageEventBus(1));
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llContainerBack) {
            onBackPressed();
        } else if (id == R.id.llAnswerReview) {
            // Opens GamePlaceActivity in review mode (modeType 1) with the grade, stage, level and
            // test list.
            Intent startIntent = new Intent(this, GamePlaceActivity.class);
            startIntent.putExtra("modeType", 1);
            startIntent.putExtra("grade", grade);
            startIntent.putExtra("stage", stage);
            startIntent.putExtra("level", Integer.valueOf(level));
            startIntent.putParcelableArrayListExtra("gameTestBeanList", (ArrayList) testBeans);
            startActivity(startIntent);
        } else if (id == R.id.btnShare) {
            // The board appears at once, but the capture is delayed by 50 ms on the main handler.
            // This lets the visibility changes above be laid out before resultContainer is drawn
            // into the bitmap.
            appQrContainer.setVisibility(View.VISIBLE);
            shareBoard.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            backContainer.setVisibility(View.GONE);
            AppUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadShareImage();
                }
            }, 50);
            shareBoardVisible = true;
        } else if (id == R.id.llShareWX) {
            // Each platform branch ignores taps until the image is saved and previewed. It then
            // shares the file and logs one event with the user, grade, stage, score, level, stage
            // time and platform name.
            if (!bitmapReady) {
                return;
            }
            shareToPlatform(SHARE_MEDIA.WEIXIN);

            EventTracker.trackEventPairs("3d2648c609f549af9ac6d9a7954baf1b", "UserCode", userId, "Grade", "" + grade, "Stage", "" + stage, "Mark", "" + mark, "Level", "" + level, "StageTime", "" + stageTime, "platform", "微信");
        } else if (id == R.id.llShareWXQ) {
            if (!bitmapReady) {
                return;
            }
            shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);

            EventTracker.trackEventPairs("3d2648c609f549af9ac6d9a7954baf1b", "UserCode", userId, "Grade", "" + grade, "Stage", "" + stage, "Mark", "" + mark, "Level", "" + level, "StageTime", "" + stageTime, "platform", "微信朋友圈");

        } else if (id == R.id.llShareQQQ) {
            if (!bitmapReady) {
                return;
            }

            shareToPlatform(SHARE_MEDIA.QZONE);

            EventTracker.trackEventPairs("3d2648c609f549af9ac6d9a7954baf1b", "UserCode", userId, "Grade", "" + grade, "Stage", "" + stage, "Mark", "" + mark, "Level", "" + level, "StageTime", "" + stageTime, "platform", "QQ空间");

        } else if (id == R.id.llShareQQ) {
            if (!bitmapReady) {
                return;
            }

            shareToPlatform(SHARE_MEDIA.QQ);

            EventTracker.trackEventPairs("3d2648c609f549af9ac6d9a7954baf1b", "UserCode", userId, "Grade", "" + grade, "Stage", "" + stage, "Mark", "" + mark, "Level", "" + level, "StageTime", "" + stageTime, "platform", "QQ好友");

        } else if (id == R.id.consContainerResult) {
            // Tapping the result area while the board is open restores the normal view, clears
            // bitmapReady and deletes the saved image; while the board is hidden the tap does
            // nothing.
            if (!shareBoardVisible) {
                return;
            }
            appQrContainer.setVisibility(View.GONE);
            greyBackground.setVisibility(View.GONE);
            shareBitmapImage.setVisibility(View.GONE);
            shareBoard.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            backContainer.setVisibility(View.VISIBLE);
            bitmapReady = false;
            FileUtils.deleteFile(AppDirectories.LISTENING_GAME_IMAGE_PATH);
            shareBoardVisible = false;
        } else if (id == R.id.imageClose) {
            // Same reset as tapping the result area, triggered by the close icon.
            if (!shareBoardVisible) {
                return;
            }
            appQrContainer.setVisibility(View.GONE);
            greyBackground.setVisibility(View.GONE);
            shareBitmapImage.setVisibility(View.GONE);
            shareBoard.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            backContainer.setVisibility(View.VISIBLE);
            bitmapReady = false;
            FileUtils.deleteFile(AppDirectories.LISTENING_GAME_IMAGE_PATH);
            shareBoardVisible = false;
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameStageEvent(GameStageEventBus bus) {
        int status = bus.getStatus();
        if (status == 1) {
            finish();
        } else if (status == 0) {
            Intent startIntent = new Intent(this, GamePlaceActivity.class);
            startIntent.putExtra("grade", grade);
            startIntent.putExtra("stage", stage);
            startActivity(startIntent);
            finish();
        }
    }
}
