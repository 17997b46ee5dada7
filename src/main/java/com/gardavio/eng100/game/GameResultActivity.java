/*
 * Shows the outcome of one game stage from the launching intent's extras: star rating, a random
 * result message, avatar, score and time. The share button either relaunches GamePlaceActivity to
 * replay the stage or switches to share mode. Share mode hides the controls and, after a short
 * delay, draws the result container into a bitmap. That bitmap is saved to a file on a worker
 * thread and previewed. The platform buttons then hand the file to the Umeng share API, and a
 * successful share is reported through SubmitPresenter. The shareReady and sharePending flags and
 * the single image path tie these steps together, and every exit path deletes that file.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.transition.Transition;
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

import app.config.ApiUrls;
import app.config.AppDirectories;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.EventTracker;
import app.util.FileUtils;
import app.util.JsonUtils;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.permission.glide.GlideApi;
import app.common.util.rx.BaseObserver;
import app.game.ui.GameConstants;
import app.game.listener.ShareSubmitView;
import app.game.presenter.SubmitPresenter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Implements ShareSubmitView so the presenter can report back. Click handling for every bound view
 * runs through onClick, dispatched on the view id.
 */
public class GameResultActivity extends BaseActivity implements ShareSubmitView {
    private LinearLayout backLayout;
    private ConstraintLayout resultContainer;
    private ConstraintLayout shareBoard;
    private RelativeLayout topContainer;
    private ImageView starShineImage;
    private ImageView succeedImage;
    private LinearLayout starLayout;
    private ImageView firstStarImage;
    private ImageView secondStarImage;
    private ImageView thirdStarImage;
    private TextView stageText;
    private TextView userNameText;
    private ArcView arcContainer;
    private LinearLayout gateButtonLayout;
    private ConstraintLayout scoreTimeLayout;
    private TextView scoreText;
    private TextView scoreValueText;
    private TextView timeLabelText;
    private TextView timeText;
    private RoundImageView headerImage;
    private ConstraintLayout qrContainer;
    private ImageView logoImage;
    private TextView appNameText;
    private ImageView appQrImage;
    private LinearLayout answerReviewLayout;
    private ImageView shareBitmapView;
    private ImageView bxbwydjImage;
    private View greyBackground;
    private Button shareButton;
    private Button stageButton;
    /**
     * Display name and avatar path from the intent; both are also forwarded to GameMagicActivity
     * when the final stage is passed.
     */
    private String username;
    private String userHead;
    private boolean isLastStage;
    private int grade;
    /**
     * Stage status from the intent: 1 turns the share button into a replay button, 2 hides it, and
     * any value other than 0 makes the button replay instead of share.
     */
    private int status;
    private String activityCode;
    /**
     * Source flag from the intent under "from"; any nonzero value makes the share button replay,
     * and the value 1 also relabels it.
     */
    private int fromSource;
    /**
     * Question results received as a parcelable list and passed unchanged to the answer review
     * screen.
     */
    private List<GameTestBean> gameTestBeans;
    /**
     * Becomes true only after the captured image has been saved and shown; the four platform
     * buttons do nothing while it is false.
     */
    private boolean shareReady;
    private SoundPool soundPool;
    /**
     * Stage duration from the intent, shown through formatMinSec and included in each tracking
     * event.
     */
    private long stageTime;
    private SubmitPresenter presenter;
    /**
     * True while share mode is open; the close icon and taps on the result container restore the
     * normal layout only when it is set.
     */
    private boolean sharePending;
    private boolean isPass;
    /**
     * Callbacks for a share attempt. A completed share restores the normal layout, deletes the
     * saved image and submits a record. An error or a cancel leaves the screen straight away.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            GameResultActivity.this.showLoading2();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            GameResultActivity.this.hideLoading2();
            // Restores the same layout as closing share mode, except that the stage buttons and
            // back row are not made visible again.
            if (GameResultActivity.this.qrContainer != null) {
                GameResultActivity.this.qrContainer.setVisibility(View.GONE);
                GameResultActivity.this.greyBackground.setVisibility(View.GONE);
                GameResultActivity.this.shareBitmapView.setVisibility(View.GONE);
                GameResultActivity.this.answerReviewLayout.setVisibility(View.VISIBLE);
                GameResultActivity.this.shareBoard.setVisibility(View.GONE);
                GameResultActivity.this.shareButton.setVisibility(View.VISIBLE);
            }
            FileUtils.deleteFile(AppDirectories.LISTENING_GAME_IMAGE_PATH);
            // Stage details are serialised to JSON and sent as one argument of the submit call.
            Map<String, String> submitDate = new HashMap<>();
            submitDate.put("ucode", GameResultActivity.this.userId);
            submitDate.put("grade", String.valueOf(grade));
            submitDate.put("stage", String.valueOf(stage));
            submitDate.put("mark", mark);
            // Human-readable platform label for the submit record; any platform other than the
            // four listed sends an empty string.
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
            // The record title is picked according to whether this was the last stage.
            String title = isLastStage ? "2019暑假通关。" : "2019暑假闯关成功。";
            // The view's onSubmitDone leaves the screen, so a reported submit ends this activity
            // through onBackPressed.
            presenter.submit(GameResultActivity.this.userId,
                    GameResultActivity.this.activityCode,
                    title,
                    platform,
                    JsonUtils.toJson(submitDate),
                    GameResultActivity.this.deviceId);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable th) {
            GameResultActivity.this.hideLoading2();
            // A failed share does not return to the result layout; it goes through the same exit
            // as the back key.
            GameResultActivity.this.onBackPressed();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            GameResultActivity.this.hideLoading2();
            GameResultActivity.this.onBackPressed();
        }
    };
    /**
     * Defaults that initContent overwrites with intent extras. level must arrive as an integer
     * string, because it is parsed with Integer.valueOf, and null or non-numeric text throws
     * NumberFormatException.
     */
    private int stage = 0;
    private String mark = "0";
    private String level = "0";

    @Override
    public void initPresenters() {
        // The presenter is tagged with this class's simple name and attached so the base activity
        // manages its lifecycle.
        this.presenter = new SubmitPresenter(this);
        this.presenter.setToken(getClass().getSimpleName());
        attachPresenter(this.presenter, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_game_result;
    }

    @Override
    public void onUserInfoReady() {
        // Sends an analytics event as alternating key and value strings, with every number turned
        // into text by concatenating it with an empty string.
        EventTracker.trackEventPairs("b736ad7c016d4f89885072961a091945",
                "UserCode", userId,
                "Grade", grade + "",
                "Stage", stage + "",
                "Mark", mark + "",
                "Level", level + "",
                "StageTime", stageTime + "");
    }

    @Override
    public void initViews() {
        this.backLayout = (LinearLayout)  findViewById(R.id.llContainerBack);
        this.resultContainer = (ConstraintLayout) findViewById(R.id.consContainerResult);
        this.shareBoard = (ConstraintLayout) findViewById(R.id.consShareBoard);
        this.topContainer = (RelativeLayout)  findViewById(R.id.rlTopContainer);
        this.starShineImage = (ImageView)  findViewById(R.id.imageStarShine);
        this.succeedImage = (ImageView)  findViewById(R.id.imageSucceed);
        this.starLayout = (LinearLayout) findViewById(R.id.llStar);
        this.firstStarImage = (ImageView)  findViewById(R.id.imageStarFirst);
        this.secondStarImage = (ImageView) findViewById(R.id.imageStarSecond);
        this.thirdStarImage = (ImageView) findViewById(R.id.imageStarThird);
        this.stageText = (TextView) findViewById(R.id.tvStageText);
        this.userNameText = (TextView) findViewById(R.id.tvUserName);
        this.arcContainer = (ArcView) findViewById(R.id.arcContainer);
        this.gateButtonLayout = (LinearLayout) findViewById(R.id.llGateButton);
        this.scoreTimeLayout = (ConstraintLayout) findViewById(R.id.rlScoreTime);
        this.scoreText = (TextView) findViewById(R.id.tvScoreText);
        this.scoreValueText = (TextView) findViewById(R.id.tvScore);
        this.timeLabelText = (TextView) findViewById(R.id.tvTimeText);
        this.timeText = (TextView) findViewById(R.id.tvTime);
        this.headerImage = (RoundImageView) findViewById(R.id.imageHeader);
        this.qrContainer = (ConstraintLayout)  findViewById(R.id.consAppQR);
        this.logoImage = (ImageView)  findViewById(R.id.imageLogo);
        this.appNameText = (TextView) findViewById(R.id.tvAppName);
        this.appQrImage = (ImageView) findViewById(R.id.imageAppRQ);
        this.answerReviewLayout = (LinearLayout) findViewById(R.id.llAnswerReview);
        this.shareBitmapView = (ImageView)  findViewById(R.id.imageShareBitmap);
        this.bxbwydjImage = (ImageView) findViewById(R.id.imageBxbwydj);
        this.greyBackground = findViewById(R.id.viewGreyBackground);
        this.shareButton = (Button)  findViewById(R.id.btnShare);
        this.stageButton = (Button)  findViewById(R.id.btnStage);
        // All of these listeners point to this activity, so onClick has a branch for each id.
        this.backLayout.setOnClickListener(this);
        findViewById(R.id.llShareWX).setOnClickListener(this);
        findViewById(R.id.llShareWXQ).setOnClickListener(this);
        findViewById(R.id.llShareQQQ).setOnClickListener(this);
        findViewById(R.id.llShareQQ).setOnClickListener(this);
        findViewById(R.id.imageClose).setOnClickListener(this);
        findViewById(R.id.consContainerResult).setOnClickListener(this);
        // The QR block and the back row stay hidden until bindResultViews or share mode shows
        // them.
        this.qrContainer.setVisibility(View.GONE);
        this.backLayout.setVisibility(View.GONE);
        this.answerReviewLayout.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
    }

    @Override
    public void initConfig() {
    }

    @Override
    public void onUserInfoLoaded() {
    }

    @Override
    public void initContent() {
        // Makes the status bar transparent with light text above the toolbar.
        this.statusBarConfig.titleBar(R.id.rlToolbar).transparentStatusBar().flymeOSStatusBarFontColor(R.color.white).statusBarDarkFont(false).init();
        Intent intent = getIntent();
        // mark and level are read as strings. mark is later reformatted for display, and level is
        // parsed as an int in several places.
        this.mark = intent.getStringExtra("mark");
        this.level = intent.getStringExtra("level");
        this.username = intent.getStringExtra("username");
        this.activityCode = intent.getStringExtra("ActivityCode");
        this.userHead = intent.getStringExtra("userhead");
        // A missing extra falls back to false or 0, which gives the failure layout and no stage
        // label.
        this.isPass = intent.getBooleanExtra("ispass", false);
        this.grade = intent.getIntExtra("grade", 0);
        this.stageTime = intent.getLongExtra("stageTime", 0);
        this.stage = intent.getIntExtra("stage", 0);
        this.isLastStage = intent.getBooleanExtra("IsLastStage", false);
        this.status = intent.getIntExtra("status", 0);
        this.fromSource = intent.getIntExtra("from", 0);
        // Can be null when the extra is missing; the review branch of onClick passes it on as is.
        this.gameTestBeans = intent.getParcelableArrayListExtra("gameTestBeanList");
        this.timeText.setText(TextFormatUtil.formatMinSec(stageTime));
        this.shareBoard.setVisibility(View.GONE);
        // Needs the extras above to be loaded first, because every view state it sets depends on
        // them.
        bindResultViews();
    }

    private void bindResultViews() {
        // Level 0 to 3 lights that many stars from the left. For example, level 2 colours the
        // first two stars and greys the third. Any other number leaves the layout's default
        // drawables.
        int intLevel = Integer.valueOf(level);
        if (intLevel == 0) {
            this.firstStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_grey_star_left));
            this.secondStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_grey_star_middle));
            this.thirdStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_grey_star_right));
        } else if (intLevel == 1) {
            this.firstStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_star_right));
            this.secondStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_grey_star_middle));
            this.thirdStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_grey_star_right));
        } else if (intLevel == 2) {
            this.firstStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_star_right));
            this.secondStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_star_middle));
            this.thirdStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_grey_star_right));
        } else if (intLevel == 3) {
            this.firstStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_star_right));
            this.secondStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_star_middle));
            this.thirdStarImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_star_left));
        }
        // Shifts the answer review entry sideways by the x40 dimension.
        this.answerReviewLayout.setTranslationX(AppUtils.getDimensionPixelSize(R.dimen.x40));
        this.userNameText.setText(this.username);
        // The avatar is loaded only when a path is given. It is resolved against the API base URL
        // and sized to the x55 dimension. A failed load shows the bundled girl_head image instead.
        if (!TextUtils.isEmpty(this.userHead)) {
            GlideApi.withContext(AppUtils.getAppContext())
                    .asDrawable().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).override(AppUtils.getDimensionPixelSize(R.dimen.x55), AppUtils.getDimensionPixelSize(R.dimen.x55))
                    .load(ApiUrls.withBaseUrl(this.userHead)).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadFailed(@Nullable Drawable drawable) {
                    super.onLoadFailed(drawable);
                    GameResultActivity.this.headerImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.girl_head));
                }

                @Override
                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    GameResultActivity.this.headerImage.setImageDrawable(drawable);
                }
            });
        }

        if (isPass) {
            this.succeedImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_succeed));
            String[] stringArray = AppUtils.getStringArray(R.array.game_result_stage_text_success_array);
            // Math.random() is in [0,1), so the index is in [0,length). For example, with 4
            // messages and a random value of 0.6, the index is 2.
            int index = (int) (stringArray.length * Math.random());
            // The first success text is only shown for one star
            if (intLevel > 1 && index == 0) {
                // Requires the success array to hold at least two messages; for example, level 3
                // with index 0 shows message 1.
                index = 1;
            }
            this.stageText.setText(stringArray[index]);
            this.shareButton.setText("分享");
            this.answerReviewLayout.setVisibility(View.VISIBLE);
            this.backLayout.setVisibility(View.GONE);
        } else {
            this.succeedImage.setImageDrawable(AppUtils.getDrawable(R.mipmap.ic_game_result_error));
            String[] stringArray2 = AppUtils.getStringArray(R.array.game_result_stage_text_failure_array);
            // The failure message is picked uniformly in the same way, without the star-level
            // rule.
            this.stageText.setText(stringArray2[(int) (stringArray2.length * Math.random())]);
            this.shareButton.setText("再来一次");
            this.answerReviewLayout.setVisibility(View.VISIBLE);
            this.backLayout.setVisibility(View.VISIBLE);
        }

        if (stage > 0) {
            // A stage of 0 or less keeps the button's layout text.
            this.stageButton.setText("第 " + String.valueOf(stage) + " 关");
        }
        // Overwrites mark with the formatted value, so later tracking events and the share
        // submission use the formatted text and not the raw extra.
        mark = TextFormatUtil.formatDecimal(mark);
        this.scoreValueText.setText(mark);

        // Applied after the pass or fail labels, so these status checks override them, even on a
        // passed stage.
        if (fromSource == 1 || status == 1) {
            this.shareButton.setText("再来一次");
        }
        if (status == 2) {
            this.shareButton.setVisibility(View.GONE);
        }
        if (isPass && isLastStage) {
            // Passing the final stage leaves the screen by itself after 5 seconds. The preference
            // is read when the timer fires, so setting it in the meantime stops the automatic
            // exit.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SharedPrefsUtils.getBooleanPreference(GameConstants.gameNameKey, GameConstants.magicGameJumpKey, false)) {
                        return;
                    }
                    GameResultActivity.this.onBackPressed();
                }
            }, 5000L);
        }
    }

    @Override
    public void onSubmitDone(boolean z) {
        // The result flag is ignored; the screen exits whether or not the submit succeeded.
        onBackPressed();
    }

    @Override
    public void showToast(String str) {
        showMessage(null, str);
    }

    @Override
    public void showLoading() {
        super.showLoading2();
    }

    @Override
    public void showRetryView() {
    }

    @Override
    public void hideLoading() {
        super.hideLoading2();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Forwards results from the share target apps so the Umeng API can deliver the callbacks
        // in shareListener.
        UMShareAPI.get(this.activity).onActivityResult(i, i2, intent);
    }

    @Override
    public void onBackPressed() {
        // File deletion is posted to the handler and not run inline, so it happens after this call
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(AppDirectories.LISTENING_GAME_IMAGE_PATH);
            }
        });
        if (isPass) {
            // Sticky posts are kept by EventBus, so a subscriber that registers later still
            // receives the latest one. 2 marks a pass and 1 a failure.
            EventBus.getDefault().postSticky(new RefreshStageEventBus(2));
        } else {
            EventBus.getDefault().postSticky(new RefreshStageEventBus(1));
        }
        if (!SharedPrefsUtils.getBooleanPreference(GameConstants.gameNameKey,
                GameConstants.magicGameJumpKey, false)) {
            // GameMagicActivity opens only for a passed final stage while the preference is still
            // false. It is started before super.onBackPressed finishes this screen.
            if (isPass && isLastStage) {
                Intent intent = new Intent(this.activity, GameMagicActivity.class);
                intent.putExtra("username", this.username);
                intent.putExtra("userhead", this.userHead);
                intent.putExtra("ispass", isPass);
                intent.putExtra("ActivityCode", activityCode);
                intent.putExtra("IsLastStage", this.isLastStage);
                intent.putExtra("grade", this.grade);
                startActivity(intent);
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.llContainerBack) {
            onBackPressed();
        } else if (id == R.id.llAnswerReview) {
            // Opens the stage in review mode (modeType 1) with the question list. Here level is
            // sent as an int, while the replay branch sends the raw string.
            Intent intent = new Intent(this, GamePlaceActivity.class);
            intent.putExtra("modeType", 1);
            intent.putExtra("grade", this.grade);
            intent.putExtra("ActivityCode", this.activityCode);
            intent.putExtra("stage", this.stage);
            intent.putExtra("status", this.status);
            intent.putExtra("ispass", isPass);
            intent.putExtra("IsLastStage", this.isLastStage);
            intent.putExtra("level", Integer.valueOf(level));
            intent.putParcelableArrayListExtra("gameTestBeanList", (ArrayList<? extends Parcelable>) this.gameTestBeans);
            startActivity(intent);

        } else if (id == R.id.btnShare) {
            // Parses the level only for its failure on a malformed value
            Integer.valueOf(level);
            // Share mode opens only for fromSource 0, a pass and status 0. For example, a failed
            // stage with fromSource 0 takes this branch and replays the stage in mode 0, then
            // closes this screen.
            if (fromSource != 0 || !isPass || status != 0) {
                Intent intent2 = new Intent(this, GamePlaceActivity.class);
                intent2.putExtra("modeType", 0);
                intent2.putExtra("grade", this.grade);
                intent2.putExtra("ActivityCode", this.activityCode);
                intent2.putExtra("IsLastStage", this.isLastStage);
                intent2.putExtra("stage", this.stage);
                intent2.putExtra("level", this.level);
                intent2.putExtra("ispass", isPass);
                startActivity(intent2);
                finish();
            } else {
                // Share mode: shows the QR block and the share board and hides the stage controls.
                // The share button is made invisible, so it keeps its layout space.
                this.qrContainer.setVisibility(View.VISIBLE);
                this.shareBoard.setVisibility(View.VISIBLE);
                this.shareButton.setVisibility(View.INVISIBLE);
                this.answerReviewLayout.setVisibility(View.GONE);
                this.gateButtonLayout.setVisibility(View.GONE);
                this.bxbwydjImage.setVisibility(View.VISIBLE);
                this.backLayout.setVisibility(View.GONE);
                // The 50 ms delay lets these visibility changes be laid out before the container
                // is drawn into the bitmap.
                AppUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameResultActivity.this.captureShareBitmap();
                    }
                }, 50L);
                // Set right after posting the capture, so the close paths work even before the
                // image is ready.
                sharePending = true;

            }
        } else if (id == R.id.llShareWX) {
            // Each platform button shares the saved file and then logs the same tracking event
            // with its platform label.
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.WEIXIN);
                EventTracker.trackEventPairs("3d2648c609f549af9ac6d9a7954baf1b",
                        "UserCode", userId, "Grade", grade + "", "Stage", stage + "",
                        "Mark", mark + "", "Level", level + "", "StageTime", stageTime + "",
                        "platform", "微信");
            }
        } else if (id == R.id.llShareWXQ) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                EventTracker.trackEventPairs("3d2648c609f549af9ac6d9a7954baf1b",
                        "UserCode", userId, "Grade", grade + "", "Stage", stage + "",
                        "Mark",  mark + "", "Level", level + "", "StageTime", stageTime + "",
                        "platform", "微信朋友圈");
            }
        } else if (id == R.id.llShareQQQ) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.QZONE);
                EventTracker.trackEventPairs("3d2648c609f549af9ac6d9a7954baf1b",
                        "UserCode", userId, "Grade", grade + "", "Stage", stage + "",
                        "Mark", mark + "", "Level", level + "", "StageTime", stageTime + "",
                        "platform", "QQ空间");
            }
        } else if (id == R.id.llShareQQ) {
            if (shareReady) {
                shareToPlatform(SHARE_MEDIA.QQ);
                EventTracker.trackEventPairs("3d2648c609f549af9ac6d9a7954baf1b",
                        "UserCode", userId, "Grade", grade + "", "Stage", stage + "",
                        "Mark", mark + "", "Level", level + "", "StageTime", stageTime + "",
                        "platform", "QQ好友");
            }
        } else if (id == R.id.consContainerResult) {
            // Tapping the result container while sharing restores the full pre-share layout and
            // deletes the saved image.
            if (sharePending) {
                this.qrContainer.setVisibility(View.GONE);
                this.greyBackground.setVisibility(View.GONE);
                this.shareBitmapView.setVisibility(View.GONE);
                this.answerReviewLayout.setVisibility(View.VISIBLE);
                this.shareBoard.setVisibility(View.GONE);
                this.shareButton.setVisibility(View.VISIBLE);
                this.gateButtonLayout.setVisibility(View.VISIBLE);
                this.bxbwydjImage.setVisibility(View.GONE);
                this.backLayout.setVisibility(View.VISIBLE);
                FileUtils.deleteFile(AppDirectories.LISTENING_GAME_IMAGE_PATH);
                sharePending = false;
            }
        } else if (id == R.id.imageClose) {
            // Same restore as the container tap.
            if (sharePending) {
                this.qrContainer.setVisibility(View.GONE);
                this.greyBackground.setVisibility(View.GONE);
                this.shareBitmapView.setVisibility(View.GONE);
                this.answerReviewLayout.setVisibility(View.VISIBLE);
                this.shareBoard.setVisibility(View.GONE);
                this.shareButton.setVisibility(View.VISIBLE);
                this.gateButtonLayout.setVisibility(View.VISIBLE);
                this.bxbwydjImage.setVisibility(View.GONE);
                this.backLayout.setVisibility(View.VISIBLE);
                FileUtils.deleteFile(AppDirectories.LISTENING_GAME_IMAGE_PATH);
                sharePending = false;
            }
        }
    }

    /**
     * Drawing the view into a bitmap happens here on the main thread; a failure leaves shot null,
     * and that null is turned into an error on the worker.
     */
    private void captureShareBitmap() {
        Bitmap shot = null;
        try {
            shot = BitmapUtils.createBitmapFromView(this.resultContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a final local so the anonymous subscriber can read it.
        final Bitmap captured = shot;
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) {
                Bitmap bitmap;

                try {
                    // Cleared first, so platform taps are ignored while the file is being written.
                    GameResultActivity.this.shareReady = false;
                    bitmap = captured;
                    if (bitmap == null) {
                        throw new IllegalStateException("capture failed");
                    }
                    // The file at this path is what shareToPlatform sends and what every exit path
                    // deletes.
                    FileUtils.saveBitmap(bitmap, AppDirectories.LISTENING_GAME_IMAGE_PATH);
                    // The SoundPool is created once and reused for later captures; onDestroy
                    // releases it.
                    if (GameResultActivity.this.soundPool == null) {
                        GameResultActivity.this.soundPool = new SoundPool(5, 3, 5);
                        GameResultActivity.this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int i, int i2) {
                                // A status of 0 means the sample loaded, and only then is the
                                // shutter sound played once at full volume.
                                if (i2 == 0) {
                                    soundPool.play(i, 1.0f, 1.0f, 0, 0, 1.0f);
                                }
                            }
                        });
                    }
                    // The sound plays through the load-complete callback, not through a direct
                    // play call.
                    GameResultActivity.this.soundPool.load(GameResultActivity.this.activity, R.raw.kaca, 1);
                    emitter.onNext(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    GameResultActivity.this.shareReady = false;
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Bitmap>() {
            @Override
            public void onError(Throwable th) {
                th.printStackTrace();
                // On failure the preview and grey backdrop still appear, but shareReady stays
                // false, so the platform buttons do nothing.
                GameResultActivity.this.shareBitmapView.setVisibility(View.VISIBLE);
                GameResultActivity.this.greyBackground.setVisibility(View.VISIBLE);
                GameResultActivity.this.shareReady = false;
            }

            @Override
            public void onNext(Bitmap bitmap) {
                GameResultActivity.this.shareBitmapView.setVisibility(View.VISIBLE);
                GameResultActivity.this.greyBackground.setVisibility(View.VISIBLE);
                GameResultActivity.this.shareBitmapView.setImageBitmap(bitmap);
                // From here the platform buttons can share the saved file.
                GameResultActivity.this.shareReady = true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound resources and clears the field, so the pool is not reused after
        // destroy.
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
    }

    private void shareToPlatform(SHARE_MEDIA share_media) {
        // Reads the file saved by captureShareBitmap, so sharing is only triggered once shareReady
        // has confirmed that save.
        File file = new File(AppDirectories.LISTENING_GAME_IMAGE_PATH);

        // Results come back through shareListener and through the forwarding in onActivityResult.
        new ShareAction(this).setPlatform(share_media).withMedia(new UMImage(this.activity, file)).setCallback(this.shareListener).share();
    }

    /**
     * Delivered on the main thread, so the activity calls below are allowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameStageEvent(GameStageEventBus gameStageEventBus) {
        int status = gameStageEventBus.getStatus();
        // Status 1 only closes this screen. Status 0 relaunches the same grade and stage in
        // GamePlaceActivity, then closes. Any other status is ignored.
        if (status == 1) {
            finish();
        } else if (status == 0) {
            Intent intent = new Intent(this, GamePlaceActivity.class);
            intent.putExtra("grade", this.grade);
            intent.putExtra("stage", this.stage);
            intent.putExtra("IsLastStage",this.isLastStage);
            intent.putExtra("ActivityCode", activityCode);
            startActivity(intent);
            finish();
        }
    }
}
