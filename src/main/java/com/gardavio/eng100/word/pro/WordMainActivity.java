/*
 * Runs the word-learning home screen. It fills a study plan card and a recite plan card, and sends
 * taps to the word feature pages. onUserInfoReady clears the database and requests the dictionary
 * through DictionaryPresenter. onDataCleared then loads the levelOne and levelTwo plans and asks
 * SyncPresenter2 to check for an update, whose answer can come back through showUpdate. Plans
 * arrive through showTopPlan, which fills the study card, and showPlan, which stores recitePlan
 * and redraws the recite card; sticky EventBus events reload plans, patch recitePlan in place and
 * sync records.
 */
package com.gardavio.eng100.word.pro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.bean.NoteRecord;
import com.gardavio.eng100.word.bean.PlanInfo;
import com.gardavio.eng100.word.bean.UserWordSettingsInfo;
import com.gardavio.eng100.word.bean.Word;
import com.gardavio.eng100.word.bean.WordTest;
import com.gardavio.eng100.word.bean.event.RecitePlanInfo;
import com.gardavio.eng100.word.bean.event.UpdatePlanMain;

import app.config.PrefKeys;
import app.util.AppUtils;
import app.util.SharedPrefsUtils;
import app.util.ToastUtil;
import app.download.service.DictionaryPresenter;
import app.download.service.ReviewPresenter;
import app.download.service.SyncPresenter2;
import app.word.ui.view.PlanSelectView;
import app.word.ui.view.SyncView;
import app.word.ui.view.WordSettingsView;
import app.word.ui.DatabaseUpdateDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static app.word.constant.DelimitedIds.getCoverByIndex;
import static app.word.constant.DelimitedIds.getDefaultCover;
import static app.word.constant.DelimitedIds.levelOne;
import static app.word.constant.DelimitedIds.levelTwo;
import static app.word.constant.DelimitedIds.typeFive;
import static app.word.constant.DelimitedIds.typeFour;
import static app.word.constant.DelimitedIds.typeTwo;
import io.reactivex.disposables.Disposable;

/**
 * Implements three view interfaces so that all three presenters call back into this one screen.
 * Many of those callbacks have empty bodies here, so the matching presenter results draw nothing
 * on this page.
 */
public class WordMainActivity extends BaseActivity implements PlanSelectView, WordSettingsView, SyncView {

    /**
     * Clears the local database, requests the dictionary and loads plans; its plan results arrive
     * through showTopPlan and showPlan.
     */
    private DictionaryPresenter studyPresenter;
    /**
     * Used here only when the recite button asks for the status of recitePlan.
     */
    private ReviewPresenter recitePresenter;
    /**
     * Checks for updates after the database is cleared and syncs records after plan events; both
     * calls pass the deviceId set in onUserInfoReady.
     */
    private SyncPresenter2 syncPresenter;
    private Button reciteButton;
    private TextView wordProgressText, wordScheduleText, wordLineText;
    /**
     * Both stay null until showTopPlan or showPlan delivers a plan, and the click handlers and
     * updateRecitePlan check for null before using them.
     */
    private PlanInfo studyPlan = null, recitePlan = null;
    private ConstraintLayout studyCard, reciteCard;
    private ConstraintLayout toolbarLayout, toolbarBackLayout, toolbarRightLayout;
    private View toolbarLineView;
    private ConstraintLayout reciteTopLayout;
    private TextView lettersTitleText, lettersSubTitleText, bookTitleText, studyBookTitleText;
    private AppCompatImageView toolbarBackImage;
    private ConstraintLayout bookIconLayout, lettersIconLayout, studyBookIconLayout;
    private ProgressBar studyProgressBar, reciteProgressBar;
    private ImageView bookImage, reciteClickImage, bannerImage, studyBookImage, starImage;
    private TextView studyResourceText, reciteResourceText,
            studyWordProgressText, studyWordScheduleText, reciteFinishWordCountText, reciteWordCountText,
            reciteFinishSlashText, reciteFinishWordCountTitleText;
    /**
     * Released in onDestroy when it is set and not yet disposed.
     */
    private Disposable disposable;
    private ConstraintLayout contentContainer;

    /**
     * Draws the recite card from recitePlan, or shows the empty card when there is no plan. The
     * cate value picks the icon: typeTwo shows the book icon, while typeFour and typeFive show the
     * letters icon. Any other cate leaves both icon layouts as an earlier call left them.
     */
    private void refreshPlanView() {
        if (recitePlan != null) {
            setReciteViewsVisible(true);
            String planName = recitePlan.getPlanName();
            String parentName = recitePlan.getParentName();
            int finishDay = recitePlan.getFinishDay();
            int dayNum = recitePlan.getDayNum();
            int remainNum = recitePlan.getRemainNum();
            int wordCount = recitePlan.getWordCount();
            int resourceID = recitePlan.getResourceID();
            // Both names must be non-null, because String.concat throws NullPointerException on a
            // null receiver or argument.
            reciteResourceText.setText(parentName.concat(" - ").concat(planName));
            reciteProgressBar.setMax(dayNum);
            reciteProgressBar.setProgress(finishDay);
            // The finished count is derived, not stored: with wordCount 300 and remainNum 120 the
            // card reads 180 of 300.
            reciteFinishWordCountText.setText(String.valueOf(wordCount - remainNum));
            reciteWordCountText.setText(String.valueOf(wordCount));
            wordProgressText.setText(String.valueOf(finishDay));
            wordScheduleText.setText(String.valueOf(dayNum));
            int cate = recitePlan.getCate();
            if (cate == typeTwo) {
                bookIconLayout.setVisibility(View.VISIBLE);
                lettersIconLayout.setVisibility(View.GONE);
                bookTitleText.setText(planName);
                // The book cover is chosen by resourceID here, while showTopPlan picks the study
                // cover by parentID.
                bookImage.setImageDrawable(AppUtils.getDrawable(getCoverByIndex(resourceID)));
            } else if (cate == typeFour) { //字母单词
                bookIconLayout.setVisibility(View.GONE);
                lettersIconLayout.setVisibility(View.VISIBLE);
                lettersTitleText.setVisibility(View.VISIBLE);
                lettersSubTitleText.setVisibility(View.GONE);
                // The size is applied in raw pixels, because getDimensionPixelSize has already
                // converted the dimension resource.
                lettersTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                lettersTitleText.setText("字母");
                bookImage.setImageDrawable(AppUtils.getDrawable(getDefaultCover()));
            } else if (cate == typeFive) {
                bookIconLayout.setVisibility(View.GONE);
                lettersIconLayout.setVisibility(View.VISIBLE);
                lettersSubTitleText.setVisibility(View.GONE);
                lettersTitleText.setVisibility(View.VISIBLE);
                lettersTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionPixelSize(R.dimen.x13));
                // trim removes surrounding whitespace so the parent name sits cleanly in the
                // letters icon.
                lettersTitleText.setText(parentName.trim());
                bookImage.setImageDrawable(AppUtils.getDrawable(getDefaultCover()));
            }
        } else {
            setReciteViewsVisible(false);
        }
        // The card is shown in both branches, so the empty state is still visible and can be
        // tapped.
        reciteCard.setVisibility(View.VISIBLE);
    }

    /**
     * The two branches swap who handles taps. Visible details clear the card's own listener, so
     * only inner views such as rlReciteTop and the recite button respond. Hidden details make the
     * whole card clickable, and onClick then opens WordsResActivity.
     */
    private void setReciteViewsVisible(boolean visible) {
        if (visible) {
            // The icon layouts are not touched in this branch; refreshPlanView sets them after
            // this call according to cate.
            reciteClickImage.setVisibility(View.GONE);
            reciteCard.setOnClickListener(null);
            reciteTopLayout.setVisibility(View.VISIBLE);
            bookImage.setVisibility(View.VISIBLE);
            reciteResourceText.setVisibility(View.VISIBLE);
            reciteProgressBar.setVisibility(View.VISIBLE);
            reciteFinishWordCountTitleText.setVisibility(View.VISIBLE);
            reciteFinishWordCountText.setVisibility(View.VISIBLE);
            reciteFinishSlashText.setVisibility(View.VISIBLE);
            reciteWordCountText.setVisibility(View.VISIBLE);
            starImage.setVisibility(View.VISIBLE);
            wordProgressText.setVisibility(View.VISIBLE);
            wordLineText.setVisibility(View.VISIBLE);
            wordScheduleText.setVisibility(View.VISIBLE);
            reciteButton.setVisibility(View.VISIBLE);
        } else {
            reciteClickImage.setVisibility(View.VISIBLE);
            reciteCard.setOnClickListener(this);
            // INVISIBLE rather than GONE keeps each view's space, so the card keeps its size while
            // empty; only the icon layouts below are collapsed with GONE.
            reciteTopLayout.setVisibility(View.INVISIBLE);
            bookImage.setVisibility(View.INVISIBLE);
            reciteResourceText.setVisibility(View.INVISIBLE);
            reciteProgressBar.setVisibility(View.INVISIBLE);
            reciteFinishWordCountTitleText.setVisibility(View.INVISIBLE);
            reciteFinishWordCountText.setVisibility(View.INVISIBLE);
            reciteFinishSlashText.setVisibility(View.INVISIBLE);
            reciteWordCountText.setVisibility(View.INVISIBLE);
            starImage.setVisibility(View.INVISIBLE);
            wordProgressText.setVisibility(View.INVISIBLE);
            wordLineText.setVisibility(View.INVISIBLE);
            wordScheduleText.setVisibility(View.INVISIBLE);
            reciteButton.setVisibility(View.INVISIBLE);
            bookIconLayout.setVisibility(View.GONE);
            lettersIconLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initPresenters() {
        // The two word presenters take this activity as their view, while SyncPresenter2 is built
        // with the activity field from the base class.
        attachPresenter(studyPresenter = new DictionaryPresenter(this), this);
        attachPresenter(recitePresenter = new ReviewPresenter(this), this);
        attachPresenter(syncPresenter = new SyncPresenter2(activity), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_main;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onUserInfoReady() {
        // When userId equals secondaryValue the recite details are hidden at once, and
        // onDataCleared later skips loading plans for this user.
        if (secondaryValue.equals(userId)) {
            setReciteViewsVisible(false);
        }
        // deviceId must be set here, before any request, because the dictionary request,
        // checkUpdate, syncRecords and the update dialog all read it later.
        deviceId = AppUtils.getDeviceIdentifier();
        enablePush();
        // The database is cleared before the dictionary is requested. The loading view stays up
        // until onDataCleared hides it.
        studyPresenter.clearDatabase(activity);
        studyPresenter.requestDictionary(userId, deviceId);
        // The loading view is shown after both requests are issued.
        showLoading2();
    }

    @Override
    public void initViews() {
        toolbarLayout = findViewById(R.id.toolbar);
        toolbarBackImage = findViewById(R.id.toolbarImageBack);
        toolbarLineView = findViewById(R.id.view_toolbar_line);
        bannerImage = findViewById(R.id.bannerWord);
        studyCard = findViewById(R.id.studyCardView);
        bookImage = findViewById(R.id.imageBook);
        reciteCard = findViewById(R.id.reciteCardView);
        reciteTopLayout = findViewById(R.id.rlReciteTop);
        reciteClickImage = findViewById(R.id.imageReciteClick);
        bookIconLayout = findViewById(R.id.consBookImageIcon);
        lettersIconLayout = findViewById(R.id.consLettersImageIcon);
        studyBookIconLayout = findViewById(R.id.consStudyBookImageIcon);
        lettersTitleText = findViewById(R.id.tvLettersImageTitle);
        lettersSubTitleText = findViewById(R.id.tvLettersImageSubTitle);
        bookTitleText = findViewById(R.id.tvBookImageTitle);
        studyBookTitleText = findViewById(R.id.tvStudyBookImageTitle);
        studyBookImage = findViewById(R.id.imageStudyBook);
        studyResourceText = findViewById(R.id.tvStudyResource);
        studyProgressBar = findViewById(R.id.studyProgressBar);
        reciteProgressBar = findViewById(R.id.reciteProgressBar);
        studyWordProgressText = findViewById(R.id.tvStudyWordProgress);
        studyWordScheduleText = findViewById(R.id.tvStudyWordSchedule);
        // This registers the same view that is stored in reciteButton further down, so the recite
        // button's taps reach onClick.
        findViewById(R.id.btnReciteWords).setOnClickListener(this);
        // 背单词
        reciteResourceText = findViewById(R.id.tvReciteResource);
        reciteFinishSlashText = findViewById(R.id.tvReciteFinishSlash);
        reciteFinishWordCountTitleText = findViewById(R.id.tvReciteFinishWordCountTitle);
        reciteFinishWordCountText = findViewById(R.id.tvReciteFinishWordCount);
        reciteWordCountText = findViewById(R.id.tvReciteWordCount);
        wordProgressText = findViewById(R.id.tvWordProgress);
        wordScheduleText = findViewById(R.id.tvWordSchedule);
        wordLineText = findViewById(R.id.tvWordline);
        reciteButton = findViewById(R.id.btnReciteWords);
        toolbarBackLayout = findViewById(R.id.cons_toolbar_Back);
        toolbarRightLayout = findViewById(R.id.cons_toolbar_Right);
        contentContainer = findViewById(R.id.consContainer);
        starImage = findViewById(R.id.imageStar);
        // consWordPay and consWordSettings both open PayWordsActivity in onClick.
        findViewById(R.id.consWordPay).setOnClickListener(this);
        toolbarBackLayout.setOnClickListener(this);
        studyCard.setOnClickListener(this);
        // rlReciteTop is looked up again only to attach the listener; the same view is already
        // held in reciteTopLayout.
        findViewById(R.id.rlReciteTop).setOnClickListener(this);
        findViewById(R.id.editLikeWord).setOnClickListener(this);
        findViewById(R.id.llWordSettings).setOnClickListener(this);
        findViewById(R.id.llDownloadAudio).setOnClickListener(this);
        findViewById(R.id.consWordNote).setOnClickListener(this);
        findViewById(R.id.consWordCollect).setOnClickListener(this);
        findViewById(R.id.consWrongWord).setOnClickListener(this);
        findViewById(R.id.consWordSettings).setOnClickListener(this);
    }

    @Override
    public void onDataCleared(boolean flag) {
        // Ends the loading view shown in onUserInfoReady, whether or not the clear succeeded.
        hideLoading2();
        // A failed clear only shows a toast, so no plans are loaded and no update check runs. A
        // successful clear runs the update check even for a user equal to secondaryValue, who gets
        // no plan loads.
        if (flag) {
            if (!secondaryValue.equals(userId)) {
                studyPresenter.loadPlan(userId, levelOne);
                studyPresenter.loadPlan(userId, levelTwo);
            }
            syncPresenter.checkUpdate(userId, deviceId);
        } else {
            ToastUtil.showToast("数据库安装失败！");
        }
    }

    @Override
    public void initConfig() {

    }

    @Override
    public void initContent() {
        // Makes the toolbar transparent with a white back icon and light status bar text, and
        // leaves only the back area and no divider line.
        toolbarBackImage.setImageResource(R.drawable.vector_drawable_white_back);
        toolbarLayout.setBackgroundColor(AppUtils.getColor(R.color.translate));
        statusBarConfig.titleBar(toolbarLayout).statusBarColor(R.color.translate).statusBarDarkFont(false).flymeOSStatusBarFontColor(R.color.white).init();
        toolbarRightLayout.setVisibility(View.GONE);
        toolbarBackLayout.setVisibility(View.VISIBLE);
        toolbarLineView.setVisibility(View.GONE);
    }

    @Override
    public void showDictionaryInfo(DictionaryInfo dictionaryInfo) {
        dictionaryInfo.getBookCode();
        dictionaryInfo.getIsPay();
    }

    /**
     * 2 opens the plan list, 0 the perform page and 1 the test page; other ids are ignored. Ids 0
     * and 1 read recitePlan, so a plan must have been set through showPlan first.
     */
    @Override
    public void showPlanStatus(int id) {
        // All three branches pass levelOne as the type extra, whatever the plan's own level.
        if (id == 2) {
            Intent intent = new Intent(this, WordsPlanActivity.class);
            intent.putExtra("type", levelOne);
            startActivity(intent);
        } else if (id == 0) {
            Intent intent = new Intent(this, WordPerformActivity.class);
            intent.putExtra("type", levelOne);
            intent.putExtra("planid", recitePlan.getID());
            startActivity(intent);
        } else if (id == 1) {
            Intent intent = new Intent(this, WordTestActivity.class);
            intent.putExtra("type", levelOne);
            intent.putExtra("planid", recitePlan.getID());
            startActivity(intent);
        }
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showSuccess(String msg) {
        String string = "" + msg;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventBusUpdateStudyPlan(UpdatePlanMain updatePlanMain) {
        // EventBus keeps a sticky event and hands it to each later subscriber, so it is removed
        // first to keep it from being handled again when this screen registers anew.
        EventBus.getDefault().removeStickyEvent(updatePlanMain);
        // Only levelOne or levelTwo reloads a plan; any other type reloads nothing, but records
        // are still synced below.
        int type = updatePlanMain.type;
        if (type == levelTwo) {
            studyPresenter.loadPlan(userId, levelTwo);
        } else if (type == levelOne) {
            studyPresenter.loadPlan(userId, levelOne);
        }
        syncPresenter.syncRecords(userId, deviceId);
    }

    @Override
    public void showTopPlan(PlanInfo planInfo) {
        // Stored so that a tap on the study card can pass this plan's fields to PlanMainActivity.
        studyPlan = planInfo;
        String planName = planInfo.getPlanName();
        String parentName = planInfo.getParentName();
        int parentID = planInfo.getParentID();
        planInfo.getEveryNum();
        int finishDay = planInfo.getFinishDay();
        int dayNum = planInfo.getDayNum();
        studyResourceText.setText(parentName.concat(" - ").concat(planName));
        // The bar counts days, not words: with dayNum 30 and finishDay 12 it is filled 12 of 30,
        // and the texts read 12 and 30.
        studyProgressBar.setMax(dayNum);
        studyProgressBar.setProgress(finishDay);
        studyWordProgressText.setText(String.valueOf(finishDay));
        studyWordScheduleText.setText(String.valueOf(dayNum));
        studyBookTitleText.setText(parentName);
        studyBookImage.setImageDrawable(AppUtils.getDrawable(getCoverByIndex(parentID)));
    }

    @Override
    public void showPlan(PlanInfo planInfo) {
        // A null plan is accepted and makes refreshPlanView show the empty, tappable card.
        recitePlan = planInfo;
        refreshPlanView();
    }

    @Override
    public void onClick(View view) {
        // The base class sees every tap first, before the checks below.
        super.onClick(view);
        int viewId = view.getId();
        // Back is checked before the login check, so a user equal to secondaryValue can still
        // leave the page.
        if (viewId == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (secondaryValue.equals(userId)) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("toPageName", activity.getClass().getSimpleName());
            startActivity(intent);
        } else {
            if (viewId == R.id.llWordSettings) {
                startPage(WordSettingsActivity.class, true);
            } else if (viewId == R.id.llDownloadAudio) {
                startActivity(new Intent(this, DownloadAudioActivity.class));
            } else if (viewId == R.id.editLikeWord) {
                startActivity(new Intent(this, QueryWordActivity.class));
            } else if (viewId == R.id.reciteCardView) {
                // This branch fires only while the card has its own listener, that is, when there
                // is no recite plan.
                Intent intent = new Intent(this, WordsResActivity.class);
                intent.putExtra("type", levelOne);
                intent.putExtra("from", 1);
                startActivity(intent);
            } else if (viewId == R.id.rlReciteTop) {
                Intent intent = new Intent(this, WordsPlanActivity.class);
                intent.putExtra("type", levelOne);
                startActivity(intent);
            } else if (viewId == R.id.consWordPay) {
                startPage(PayWordsActivity.class, true);
            } else if (viewId == R.id.btnReciteWords) {
                // The status request uses the ID of the current recite plan, so a tap before
                // showPlan has delivered one is ignored.
                if (recitePlan == null) {
                    return;
                }
                // Only sends the request; any page change depends on the presenter's reply.
                recitePresenter.getPlanStatus(userId, recitePlan.getID());
            } else if (viewId == R.id.studyCardView) {
                // This guards against a tap arriving before showTopPlan has delivered a plan.
                if (studyPlan == null) {
                    return;
                }
                // The study plan opens PlanMainActivity with type levelTwo and all the plan fields
                // it needs as extras.
                Intent intent = new Intent(this, PlanMainActivity.class);
                intent.putExtra("type", levelTwo);
                intent.putExtra("cate", studyPlan.getCate());
                intent.putExtra("wordcount", studyPlan.getWordCount());
                intent.putExtra("planid", studyPlan.getID());
                intent.putExtra("resourceid", studyPlan.getResourceID());
                intent.putExtra("parentid", studyPlan.getParentID());
                intent.putExtra("name", studyPlan.getPlanName());
                intent.putExtra("parentname", studyPlan.getParentName());
                startActivity(intent);
            } else if (viewId == R.id.consWordNote) {
                startActivity(new Intent(this, NotesActivity.class));
            } else if (viewId == R.id.consWordCollect) {
                startActivity(new Intent(this, WordCollectActivity.class));
            } else if (viewId == R.id.consWrongWord) {
                startActivity(new Intent(this, WrongAnswerActivity.class));
            } else if (viewId == R.id.consWordSettings) {
                startPage(PayWordsActivity.class, true);
            }
        }
    }

    @Override
    public void showCollectWords(List<Word> list) {

    }

    @Override
    public void showWrongTests(List<WordTest> list) {

    }

    @Override
    public void showNotes(NoteRecord noteRecord) {

    }

    @Override
    public void showNoteContent(String e) {

    }

    @Override
    public void showLoading() {
        // Routes presenter-driven loading to the same indicator that onUserInfoReady and
        // onDataCleared use.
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
    public void onDestroy() {
        // The field is read into a local so that the null check and the isDisposed check act on
        // one reference.
        Disposable b = disposable;
        if (b != null && !b.isDisposed()) {
            // Disposing before super.onDestroy ends the subscription while the activity still
            // exists.
            disposable.dispose();
            disposable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStrangeDropped(boolean e) {

    }

    @Override
    public void onNoteDeleted(boolean e, int t) {

    }

    @Override
    public void showDictionary(String json) {

    }

    /**
     * Every field of the event is copied into the existing recitePlan object in place; the event
     * is ignored while no recitePlan is set. The card is then redrawn and records are synced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateRecitePlan(RecitePlanInfo e) {
        // The event is removed before the null check, so it is consumed even when no recitePlan is
        // set yet.
        EventBus.getDefault().removeStickyEvent(e);
        if (recitePlan == null) {
            return;
        }
        recitePlan.setType(e.getType());
        recitePlan.setUCode(e.getUCode());
        recitePlan.setVersion(e.getVersion());
        recitePlan.setResourceID(e.getResourceID());
        recitePlan.setRemainNum(e.getRemainNum());
        recitePlan.setModifyDate(e.getModifyDate());
        recitePlan.setIsTop(e.getIsTop());
        recitePlan.setFinishDay(e.getFinishDay());
        recitePlan.setDayNum(e.getDayNum());
        recitePlan.setID(e.getID());
        recitePlan.setCate(e.getCate());
        recitePlan.setPlanName(e.getPlanName());
        recitePlan.setParentName(e.getParentName());
        recitePlan.setWordCount(e.getWordCount());
        recitePlan.setIsFinish(e.getIsFinish());
        recitePlan.setEveryNum(e.getEveryNum());
        recitePlan.setCreateDate(e.getCreateDate());
        // Redrawing here updates the card without a new plan load, and the sync then reports the
        // changed progress.
        refreshPlanView();
        syncPresenter.syncRecords(userId, deviceId);
    }

    @Override
    public void showUpdate(String localPath, String url) {
        // This is reached only through checkUpdate in onDataCleared, after onUserInfoReady
        // has set deviceId.
        DatabaseUpdateDialog dialog = new DatabaseUpdateDialog(activity);
        // The save directory comes from deviceId and the download name from userId, so the dialog
        // reads both fields that onUserInfoReady and the base class have set.
        dialog.setSaveDir(deviceId);
        dialog.setDownloadName(userId);
        dialog.setLocalPath(localPath);
        dialog.setUrl(url);
        dialog.show();
    }

    @Override
    public void showCollectCheck(boolean e) {

    }

    @Override
    public void onWrongDeleted(boolean judge, int e) {

    }

    @Override
    public void onNoteSaved(boolean e) {

    }

    @Override
    public void showWordSettings(UserWordSettingsInfo userWordSettingsInfo) {

    }

    @Override
    public void onWordRemovedFromList(Boolean e, int t) {

    }

    @Override
    public void onCollectRemoved(Boolean judge, int e) {

    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    @Override
    public void onEventAllMain(EventBusType eventBusType) {
        // The base class handles the event first, and only LGOIN gets extra work here.
        super.onEventAllMain(eventBusType);
        if (eventBusType == EventBusType.LGOIN) {
            // When the WORD_DATA_SYNC flag is missing it counts as false, which takes the reload
            // branch.
            boolean isSync = SharedPrefsUtils.getBooleanPreference(PrefKeys.ENG100_CACHE_DIR, PrefKeys.WORD_DATA_SYNC, false);
            if (isSync) {
                // With the flag set, the screen restarts through WordSplashActivity and finishes
                // this one instead of reloading in place.
                startActivity(new Intent(this, WordSplashActivity.class));
                finish();
            } else {
                // Without the flag both plan levels are reloaded for the user that has just logged
                // in, and the cards fill through showTopPlan and showPlan.
                studyPresenter.loadPlan(userId, levelOne);
                studyPresenter.loadPlan(userId, levelTwo);
            }
        }
    }

}
