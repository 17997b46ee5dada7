/*
 * Shows the outcome of a word study, review or test session: a header with score, word counts and
 * accuracy, followed by the words the user did not know or answered wrongly. initContent reads the
 * intent extras. onUserInfoReady asks planPresenter for the word list, and onNotKnowWordsLoaded
 * either requests the plan record (study and review, finishing in onPlanRecordLoaded) or computes
 * test accuracy itself. Both paths end in refreshResult, which reports the score and fills the
 * adapter. Sharing captures the result container into an image file at WordPaths.shareImageName,
 * which the share targets and the save action read back, and canShare gates the targets until that
 * file exists.
 */
package com.gardavio.eng100.word.pro;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.NotKnowWordInfo;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.PlanRecord;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;
import com.gardavio.eng100.word.bean.event.UpdateTestResult;

import app.util.FileUtils;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.word.constant.WordPaths;
import app.word.constant.DelimitedIds;
import app.download.service.ReviewPresenter;
import app.download.service.StudyPresenter;
import app.word.ui.adapter.PerformResultAdapter;
import app.word.ui.view.PlanRecordView;
import app.word.ui.view.WordSettingsView;
import app.ui.listener.OnItemClickListener;
import app.common.widget.listener.PageChangeListener;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 学习/测试结果Activity
 */
public class PerformResultActivity extends BaseActivity implements PlanRecordView, WordSettingsView {

    @Override
    public int getLayoutId() {
        return R.layout.activity_perform_result;
    }

    private ConstraintLayout backLayout;

    private ConstraintLayout shareBoardLayout;
    private ConstraintLayout appQrLayout;
    private ImageView shareBitmapImage;
    private RelativeLayout containerLayout;

    private ConstraintLayout toolbarLayout;
    private View toolbarLine;

    private ImageView backImage;
    private TextView toolbarTitle;

    private RecyclerView recyclerView;
    private Button shareButton, againButton;
    private FloatingActionButton topFab;

    private StudyPresenter planPresenter;
    private ReviewPresenter wordRecordPresenter;

    private String planId;
    /**
     * Filled in place by onNotKnowWordsLoaded; the item handlers index it with adapter position
     * minus one.
     */
    private List<NotKnowWordInfo> notKnownWords = new ArrayList<>();
    /**
     * testType 0 means a study or review session of a plan, while 1 and 2 are test sessions that
     * bring their own testList; any other value loads nothing in onUserInfoReady.
     */
    private int studyCount = 0, reviewCount = 0, planType = 0, testType;
    /**
     * Whole percent from 0 to 100, truncated rather than rounded.
     */
    private int testCorrectPercent = 0;
    /**
     * True only after buildShareBitmap has delivered a bitmap; the share targets ignore clicks
     * while it is false.
     */
    private boolean canShare = false;
    private PerformResultAdapter wordAdapter;
    /**
     * Running sum of vertical scroll deltas in pixels; it is reset to 0 whenever the list is
     * jumped back to the top, since that jump would not be counted correctly.
     */
    private int scrollOffset = 0;

    /**
     * Only read from the intent for test types 1 and 2; stays null for study and review.
     */
    private List<WordTest> testList;

    private SoundPool soundPool;
    /**
     * Id of the most recently loaded shutter sound, unloaded before the next capture loads a new
     * one.
     */
    private int shutterSoundId;

    /**
     * Every share outcome is ignored; nothing on screen changes after success, failure or cancel.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Reads back the image written by buildShareBitmap and returns silently when it is gone, for
     * example after the share board was closed, which deletes it.
     */
    private void shareToPlatform(SHARE_MEDIA platform){
        File file = new File(WordPaths.shareImageName);
        if (!file.exists()) {
            return;
        }

        Bitmap decodeFile = BitmapFactory.decodeFile(file.getPath());//获得图片的位置
        UMImage image = new UMImage(activity, decodeFile);//分享图片
        new ShareAction(this).setPlatform(platform)//传入平台
                .withMedia(image)//分享类型，分享图片的话这里穿入UMImage对象
                .setCallback(shareListener)//回调监听器
                .share();
    }

    /**
     * 加载分享图片
     */
    private void loadShareBitmap() {
        // buildShareBitmap is the emitting source; on success the captured image is shown as a
        // preview and sharing is enabled, and on error sharing stays disabled.
        RequestHelper.subscribeActivity(e -> buildShareBitmap(e), new BaseObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap model) {
                super.onNext(model);
                shareBitmapImage.setVisibility(View.VISIBLE);
                shareBitmapImage.setImageBitmap(model);
                canShare = true;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                e.printStackTrace();
                canShare = false;
            }
        }, this);
    }

    @Override
    public void initPresenters() {
        // planPresenter loads word lists, plan records and scores; wordRecordPresenter handles
        // plan status for the again button and dropping words from the unknown list.
        planPresenter = new StudyPresenter(this);
        attachPresenter(planPresenter, this);

        wordRecordPresenter = new ReviewPresenter(this);
        attachPresenter(wordRecordPresenter, this);
    }

    @Override
    public void onUserInfoReady() {
        // Relies on planId and testList already read from the intent in initContent.
        if (testType == 0) {
            planPresenter.loadNotKnowWords(userId, planId);
            planPresenter.updateStudyStatistic(userId, planId, planType);
        } else
        if (testType == 1 || testType == 2) {
            planPresenter.loadWrongWords(userId, testList);
        }
    }

    @Override
    public void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        toolbarLine = findViewById(R.id.view_toolbar_line);
        toolbarLayout = findViewById(R.id.toolbar);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        shareBoardLayout = findViewById(R.id.consShareBoard);
        appQrLayout = findViewById(R.id.consAppQR);
        shareBitmapImage = findViewById(R.id.imageShareBitmap);
        containerLayout = findViewById(R.id.rlContainer);
        // The share board targets all dispatch to this activity's onClick by view id.
        findViewById(R.id.llShareWX).setOnClickListener(this);
        findViewById(R.id.llShareWXQ).setOnClickListener(this);
        findViewById(R.id.llShareQQQ).setOnClickListener(this);
        findViewById(R.id.llShareQQ).setOnClickListener(this);
        findViewById(R.id.llShareSave).setOnClickListener(this);
        findViewById(R.id.llShareBack).setOnClickListener(this);

        backImage = findViewById(R.id.toolbarImageBack);
        recyclerView = findViewById(R.id.recyclerView);
        shareButton = findViewById(R.id.btnShare);
        againButton = findViewById(R.id.btnAgain);
        topFab = findViewById(R.id.fbUpTop);

        shareButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        topFab.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Reset together with the jump so the next scroll event measures from the top and
                // the scroll listener hides the button.
                scrollOffset = 0;
                recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        statusBarConfig.titleBar(R.id.toolbar).transparentStatusBar().init();
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
        toolbarLine.setVisibility(View.GONE);
        toolbarTitle.setText("");
        backLayout.setVisibility(View.VISIBLE);
        backImage.setImageResource(R.drawable.vector_drawable_white_back);
        Intent intent = getIntent();
        // Missing extras fall back to a levelOne plan and testType 0, meaning a study or review
        // session.
        planId = intent.getStringExtra("planid");
        planType = intent.getIntExtra("type", DelimitedIds.levelOne);
        testType = intent.getIntExtra("testtype", 0);

        if (testType == 1 || testType == 2) {
            testList = intent.getParcelableArrayListExtra("tests");
        }
        // The again button appears only for study or review of non-levelTwo plans; when it is
        // hidden the share button's left margin is zeroed since nothing sits beside it.
        if (planType == DelimitedIds.levelTwo || testType != 0) {
            againButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
            lp.leftMargin = 0;
            shareButton.requestLayout();
        }
        // The top button starts pushed x60 below the bottom edge, and its tag records whether it
        // is currently shown; the scroll listener reads that flag.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topFab.getLayoutParams();
        lp.bottomMargin = -AppUtils.getDimensionPixelSize(R.dimen.x60);
        topFab.requestLayout();
        topFab.setTag(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Zero change duration so notifyItemChanged after dropping a word redraws the row without
        // a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);

        // Shows the top button once the summed offset passes y480 and hides it below that; the tag
        // check starts each animation only on a state change. Example with y480 at 480 px:
        // scrolling down 500 shows it, scrolling back 40 to 460 hides it.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dy;
                if (scrollOffset > (AppUtils.getDimensionPixelSize(R.dimen.y480) * 1.0)) {
                    if (!(boolean) topFab.getTag()) {
                        topFab.setTag(true);
                        showTopFabAnimation();
                    }
                } else {
                    if ((boolean) topFab.getTag()) {
                        topFab.setTag(false);
                        hideTopFabAnimation();
                    }
                }
            }
        });
    }

    @Override
    public void showPlanStatus(int pageno) {
        if (pageno == 2) {
            Intent intent = new Intent(this, WordsPlanActivity.class);
            intent.putExtra("type", planType);
            startActivity(intent);
            finish();
        } else if (pageno == 0){
            Intent intent = new Intent(this, WordPerformActivity.class);
            intent.putExtra("type", planType);
            intent.putExtra("planid", planId);
            startActivity(intent);
            finish();
        } else if (pageno == 1) {
            // 直接跳转新的测试
            Intent intent = new Intent(this, WordTestActivity.class);
            intent.putExtra("type", planType);
            intent.putExtra("planid", planId);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library can finish a share that went through another app.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the sound pool created by buildShareBitmap; it is null if no capture ever ran.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Removes the temporary share image, then posts a sticky event so a screen that subscribes
        // later still learns which plan or test result changed.
        FileUtils.deleteFile(WordPaths.shareImageName);
        if (testType == 0) {
            UpdatePlanMain updatePlanMain = new UpdatePlanMain();
            updatePlanMain.type = planType;
            EventBus.getDefault().postSticky(updatePlanMain);
        } else {
            UpdateTestResult updateTestResult = new UpdateTestResult(testType);
            EventBus.getDefault().postSticky(updateTestResult);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnShare) {
            // Shows the share board over a dimmed container, jumps the list to its top, then
            // captures after 500 ms. The scroll is posted first without delay, so it runs before
            // the capture and the image shows the list from its beginning.
            appQrLayout.setVisibility(View.VISIBLE);
            shareBoardLayout.setVisibility(View.VISIBLE);
            containerLayout.setAlpha(0.5F);
            AppUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        scrollOffset = 0;
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                }
            });
            AppUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadShareBitmap();
                }
            }, 500);
        } else if (id == R.id.llShareWX) {
            // Each share target acts only once a capture has finished.
            if (canShare) {
                shareToPlatform(SHARE_MEDIA.WEIXIN);
            }
        } else if (id == R.id.llShareWXQ) {
            if (canShare) {
                shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        } else if (id == R.id.llShareQQQ) {
            if (canShare) {
                shareToPlatform(SHARE_MEDIA.QZONE);
            }
        } else if (id == R.id.llShareQQ) {
            if (canShare) {
                shareToPlatform(SHARE_MEDIA.QQ);
            }
        } else if (id == R.id.llShareSave) {
            RequestHelper.subscribeActivity(e -> {
                try {
                    // Copies the share image to the external storage root under a name of
                    // "wh_word" followed by the current time in milliseconds and ".jpg"; a failed
                    // copy reaches onError and shows the failure message.
                    FileUtils.copyFile(new File(WordPaths.shareImageName), new File(Environment.getExternalStorageDirectory().getAbsolutePath().concat("/wh_word").concat(String.valueOf(System.currentTimeMillis()).concat(".jpg"))));
                    e.onNext(true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }, new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean model) {
                    super.onNext(model);
                    showMessage(null, "保存成功！");
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    showMessage(null, "保存失败！");
                }
            }, this);
        } else if (id == R.id.llShareBack) {
            // Closing the board restores the screen and deletes the image; canShare is not cleared
            // here, so targets find no file and do nothing until the next capture.
            appQrLayout.setVisibility(View.GONE);
            shareBoardLayout.setVisibility(View.GONE);
            containerLayout.setAlpha(1.0F);
            shareBitmapImage.setVisibility(View.GONE);
            FileUtils.deleteFile(WordPaths.shareImageName);
        } else if (id == R.id.btnAgain) {
            // 重新学或复习当前计划
            if (testType == 0) {
                // Only study and review sessions offer the again button. The presenter's answer
                // arrives through showPlanStatus.
                wordRecordPresenter.getPlanStatus(userId, planId);
            }
        }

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

    /**
     * This view callback and the other empty ones further down are not used by this screen.
     */
    @Override
    public void onWordRemovedFromList(Boolean result, int testtype) {

    }

    @Override
    public void onCollectRemoved(Boolean result, int count) {

    }

    @Override
    public void onPlanRecordLoaded(PlanInfo info, PlanRecord record) {
        // Accuracy is only computed for levelTwo plans. Example: 3 correct of 4 tests gives 0.75 ×
        // 100 = 75, and 2 of 3 gives 66.666 truncated to 66.
        studyCount = record.getStudyCount();
        reviewCount = record.getReviewCount();
        if (planType == DelimitedIds.levelTwo) {
            testCorrectPercent = (int) (record.getTestCorrectCount() * 1.0F / record.getTestCount() * 100);
        }
        String stats = "studyCount:" + studyCount+",reviewCount:" + reviewCount;

        // Number of words still in the plan's unknown-word id string.
        int remain = DelimitedIds.countIds(record.getNotKnowWords());

        int everyNum = info.getEveryNum();
        int remainNum = info.getRemainNum();
        // Chooses the again label. Example with everyNum 20: remainNum 35 gives "再来20词", remainNum
        // 12 gives "再来12词", remainNum 0 with 5 unknown gives "复习5词"; if no case matches, the label
        // keeps its layout text.
        if (remainNum == 0 && remain == 0) {
            // 没剩下任何新词，也无生词需要复习
            againButton.setText("继续背词");
        } else if (remainNum > 0 && remainNum > everyNum) {
            againButton.setText("再来" + everyNum + "词");
        } else if (remainNum > 0 && remainNum <= everyNum) {
            againButton.setText("再来" + remainNum + "词");
        } else if (remainNum == 0 && remain > 0) {
            againButton.setText("复习" + remain + "词");
        }
        refreshResult();
    }

    @Override
    public void onNotKnowWordsLoaded(List<NotKnowWordInfo> wordList) {
        // Replaced in place rather than reassigned, keeping the same list object that
        // refreshResult hands to the adapter.
        notKnownWords.clear();
        notKnownWords.addAll(wordList);
        if (testType == 0) {
            // 背词或复习：加载计划记录
            planPresenter.loadPlanRecord(userId, planId);
        } else {
            // 错词列表
            studyCount = testList.size();
            testCorrectPercent = (int) ((testList.size() - wordList.size()) * 1.0F / testList.size() * 100);
            refreshResult();
        }

    }

    private void showTopFabAnimation() {
        // Slides the button from x60 below the edge up to y30 above it over 300 ms by animating
        // its bottom margin and requesting a layout on each frame.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(-AppUtils.getDimensionPixelSize(R.dimen.x60), AppUtils.getDimensionPixelSize(R.dimen.y30));
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bottomMargin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topFab.getLayoutParams();
                lp.bottomMargin = bottomMargin;
                topFab.requestLayout();
            }
        });
        valueAnimator.start();
    }

    private void hideTopFabAnimation() {
        // Reverse of showTopFabAnimation, taking the margin from y30 back to x60 below the edge.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(AppUtils.getDimensionPixelSize(R.dimen.y30), -AppUtils.getDimensionPixelSize(R.dimen.x60));
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bottomMargin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topFab.getLayoutParams();
                lp.bottomMargin = bottomMargin;
                topFab.requestLayout();
            }
        });
        valueAnimator.start();
    }

    private void refreshResult() {
        // Points for words known. Example: 20 studied with 4 unknown gives 16 × defaultType; in
        // test mode studyCount is the number of tests, so it counts correct answers. The score is
        // reported on every call.
        int studyScore = (studyCount - notKnownWords.size()) * DelimitedIds.defaultType;
        planPresenter.addStudyScore(userId, studyScore);
        // On later calls only the header values change and the whole list is redrawn; the click
        // listeners are attached once when the adapter is first built.
        if (wordAdapter != null) {
            wordAdapter.setStudyScore(studyScore);
            wordAdapter.setReviewWordCount(reviewCount);
            wordAdapter.setNewWordCount(studyCount);
            wordAdapter.setAccuracy(testCorrectPercent);
            wordAdapter.setMode(testType);
            wordAdapter.notifyDataSetChanged();
        } else {
            wordAdapter = new PerformResultAdapter(notKnownWords, planType);
            wordAdapter.setStudyScore(studyScore);
            wordAdapter.setReviewWordCount(reviewCount);
            wordAdapter.setNewWordCount(studyCount);
            wordAdapter.setAccuracy(testCorrectPercent);
            wordAdapter.setMode(testType);
            wordAdapter.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int pos) {
                    // Adapter positions run one ahead of list indices, so position 1 maps to
                    // element 0.
                    NotKnowWordInfo wordInfo = notKnownWords.get(pos - 1);
                    Intent intent = new Intent(activity, WordDetailActivity.class);
                    intent.putExtra("wordid", wordInfo.getID());
                    intent.putExtra("word", wordInfo.getWord());
                    intent.putExtra("partOfSpeech",wordInfo.getPart_Of_Speech());
                    intent.putExtra("chinese",wordInfo.getChinese());
                    intent.putExtra("enPhoneticSymbol",wordInfo.getEn_Phonetic_Symbol());
                    intent.putExtra("usPhoneticSymbol",wordInfo.getUsa_Phonetic_Symbol());
                    startActivity(intent);

                }
            });
            wordAdapter.setOnClickActionListener(new PageChangeListener() {
                @Override
                public void onPageChanged(int action, int pos) {
                    // Action 0 asks the presenter to drop the word from the unknown list, marks it
                    // collected locally and redraws that row at once; onStrangeDropped ignores the
                    // server answer.
                    if (action == 0) {
                        NotKnowWordInfo wordInfo = notKnownWords.get(pos - 1);
                        wordRecordPresenter.dropStrangeWord(userId, wordInfo.getID());
                        wordInfo.setCollect(true);
                        wordAdapter.notifyItemChanged(pos);
                    }
                }
            });
            recyclerView.setAdapter(wordAdapter);
        }
    }

    @Override
    public void showCollectCheck(boolean running) {

    }

    @Override
    public void onNoteSaved(boolean plus) {

    }

    @Override
    public void onStrangeDropped(boolean result) {

    }

    @Override
    public void showNotes(NoteRecord noteRecord) {

    }

    @Override
    public void showCollectWords(List<Word> results) {

    }

    @Override
    public void showNoteContent(String text) {

    }

    @Override
    public void onNoteDeleted(boolean state, int changed) {

    }

    @Override
    public void onWrongDeleted(boolean success, int count) {

    }

    @Override
    public void showWrongTests(List<WordTest> results) {

    }

    @Override
    public void showWordSettings(UserWordSettingsInfo settingsInfo) {

    }


    @Override
    public void onUserInfoLoaded() {

    }

    private void buildShareBitmap(@NonNull ObservableEmitter<Bitmap> e) {
        // Sharing is disabled while the capture runs, so a target tapped mid-capture does nothing.
        try {
            canShare = false;
            Bitmap bitmap = BitmapUtils.createBitmapFromView(containerLayout);
            // Saved to the shared path that shareToPlatform and the save action read.
            bitmap = drawBorder(bitmap);
            FileUtils.saveBitmap(bitmap, WordPaths.shareImageName);
            // The SoundPool is created once and reused on later captures. Each capture unloads the
            // last sound and loads it again, and the listener plays whatever id has just finished
            // loading.
            if (soundPool == null) {
                // Up to 5 simultaneous streams on the music stream.
                soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                        if (status == 0) {// 0 is success
                            soundPool.play(soundId, 1F, 1F, 0, 0, 1F);
                        }
                    }
                });
            }
            // On the first capture shutterSoundId still holds its default 0; the completion
            // listener plays the new sound as soon as it finishes loading.
            soundPool.unload(shutterSoundId);
            shutterSoundId = soundPool.load(activity, R.raw.kaca, 1);
            e.onNext(bitmap);
        } catch (Exception e2) {
            e2.printStackTrace();
            canShare = false;
            e.onError(e2);
        }
    }

    /**
     * Draws a white stroke of width x10 along the canvas bounds directly onto the given bitmap,
     * which must be mutable, and returns that same object; the stroke is centered on the edge, so
     * about half its width falls outside the image.
     */
    private Bitmap drawBorder(Bitmap bitmap) {
        /**
         * 画笔和画布
         */
        Canvas canvas = new Canvas(bitmap);
        Rect rect = canvas.getClipBounds();
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(AppUtils.getDimensionPixelSize(R.dimen.x10));
        canvas.drawRect(rect, rectPaint);
        return bitmap;
    }
}
