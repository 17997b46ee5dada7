/*
 * Fetches one homework's details from the server, downloads the audio or question package for its
 * work type, and then opens the matching answer or review page and finishes. The server result
 * arrives in showCommitResult, which stores a bean for the type and calls one of the download
 * methods. Each of those first looks up an existing OkDownload task by a type-specific tag, drops
 * it if its stored hash no longer matches, and skips the download when a finished copy is still
 * usable. Presenter callbacks then drive the progress display, the retry state and, on success,
 * openAnswerPage. The cancel button pauses and resumes. A sticky payment event re-runs the request
 * after a purchase.
 */
package com.wh.teacher.homework;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.umeng.message.PushAgent;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.view.CircleProgressView;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.EventBusPay;
import com.gardavio.eng100.ixritix.bean.SampleInfo;
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry;
import com.gardavio.eng100.ixritix.pro.sample.PayOrderActivity;
import com.wh.eng100.teacher.hw.R;
import com.wh.listen.fullmarks.presenter.FullMarksDownloadQuestionPresenter;
import com.wh.listen.special.ListenSpecialFirstActivity;
import com.wh.listen.special.ListenSpecialQuestionActivity;
import com.wh.listen.special.bean.ListenSpecialUnit;
import com.wh.listen.talk.bean.BranoViaSampleBean;
import com.wh.listen.talk.pro.BranoViaFirstActivity;
import com.wh.listen.talk.pro.BranoViaQuestionActivity;
import com.wh.teacher.homework.bean.HomeworkFullmarkQuestionInfo;
import com.wh.teacher.homework.bean.HomeworkListenSpeakInfo;
import com.wh.teacher.homework.bean.HomeworkBranoViaInfo;
import com.wh.teacher.homework.bean.HomeworkQuestionInfo;
import com.wh.teacher.homework.bean.HomeworkSpecialInfo;
import com.wh.teacher.homework.bean.IxriTixPayInfo;

import app.config.AppDirectories;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import app.zip.ZipTaskInfo;
import app.book.present.BookDownloadPresenter;
import app.download.listener.BookDownloadView;
import app.practice.presenter.IxriTixPresenter;
import app.listen.view.DownloadView;
import app.ui.callback.DownloadDialogView;
import app.listen.special.cache.ListenSpecialPaths;
import app.listen.special.presenter.ListenSpecialDownloadPresenter;
import listen.special.view.ListenSpecialDownloadView;
import app.booklist.model.DownloadData;
import app.branovia.config.BranoViaConfig;
import app.listen.talk.callback.DownloadCallback;
import app.talk.presenter.DownloadPresenter;
import app.listen.talk.file.TalkFileUtils;
import app.homework.presenter.HomeworkDetailPresenter;
import app.homework.view.HomeworkCommitView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Implements the callback interfaces of all the download presenters it creates. Each presenter is
 * attached with this activity as its view, so progress, failure and completion from every download
 * path land on the methods below. Several interfaces declare overlapping callbacks, which is why
 * many short methods only forward to a shared handler.
 */
public class HomeworkDownloadActivity extends BaseActivity implements HomeworkCommitView, DownloadCallback, BookDownloadView, ListenSpecialDownloadView, app.ixritix.callback.DownloadCallback, DownloadView, DownloadDialogView {
    private ConstraintLayout backContainer;
    private TextView toolbarTitle, fractionText, downloadText;
    private CircleProgressView progressView;
    private Button cancelButton;
    /**
     * Downloads the question audio for work types 1 and 2 through requestQuestionData.
     */
    private IxriTixPresenter sampleDownloadPresenter;
    /**
     * Downloads listen-special units for work types 3 to 5.
     */
    private ListenSpecialDownloadPresenter specialDownloadPresenter;
    /**
     * Fetches the homework details. Its answer comes back through showCommitResult.
     */
    private HomeworkDetailPresenter homeworkPresenter;
    /**
     * Downloads the common audio package that book types other than 1 need before their question
     * audio.
     */
    private BookDownloadPresenter downloadPresenter;
    /**
     * Created, attached and paused with the other presenters. In this class its only call is
     * requestQuestionData in downloadFullmarksQuestion.
     */
    private FullMarksDownloadQuestionPresenter fullmarksQuestionPresenter;
    private app.study.presenter.DownloadPresenter fullmarksDownloadPresenter;
    private DownloadPresenter branoViaPresenter;
    /**
     * The beans below each hold the server result for one group of work types. Only the bean
     * matching the returned type is assigned, and the others stay null. That is why the branches
     * further down may only read the bean for the current workTypeValue.
     */
    private HomeworkQuestionInfo questionInfo = null;
    private HomeworkSpecialInfo specialInfo;
    private HomeworkBranoViaInfo branoViaInfo;
    private HomeworkListenSpeakInfo listenSpeakInfo;
    private HomeworkFullmarkQuestionInfo fullmarksQuestionInfo;
    private ConstraintLayout downloadContainer;
    private PushAgent pushAgent;
    /**
     * 0 until a download starts. It is 1 while the common audio package is downloading and 2 while
     * the question audio is downloading. onTaskRemoved and onTaskFinished read it for work types 1
     * and 2 to pick the next step or the tag to remove.
     */
    private int downloadType;
    private String status, userRanking, userMark, userLevel, fullMark, rightRate, answerDate, isAnswered, answerCode, questionCode, workId, workType, workTypeValue;
    /**
     * Starts false and is only ever set to true in this class. Until the first failure, offline
     * check or question download sets it, taps on the download text are ignored.
     */
    private boolean canRetry;
    /**
     * Despite its name, true here means this screen last started a download from the cancel
     * button. The next tap pauses a running task and sets it back to false.
     */
    private boolean isPaused = false;
    private int actionType = 0;

    @Override
    public void initConfig() {
    }

    /**
     * Creates one presenter per download path and attaches each with this activity as its view.
     * homeworkPresenter must exist before onUserInfoReady runs, because that callback uses it
     * directly.
     */
    @Override
    public void initPresenters() {
        homeworkPresenter = new HomeworkDetailPresenter(activity);
        homeworkPresenter.setToken(getClass().getName());
        attachPresenter(homeworkPresenter, this);
        downloadPresenter = new BookDownloadPresenter(activity);
        attachPresenter(downloadPresenter, this);
        sampleDownloadPresenter = new IxriTixPresenter(activity);
        attachPresenter(sampleDownloadPresenter, this);
        specialDownloadPresenter = new ListenSpecialDownloadPresenter(activity);
        attachPresenter(specialDownloadPresenter, this);
        // 听说话题下载
        branoViaPresenter = new DownloadPresenter(activity);
        attachPresenter(branoViaPresenter, this);
        // Written fully qualified because the simple name DownloadPresenter is already taken by
        // the imported class used for branoViaPresenter.
        fullmarksDownloadPresenter = new app.study.presenter.DownloadPresenter(activity);
        attachPresenter(fullmarksDownloadPresenter, this);
        fullmarksQuestionPresenter = new FullMarksDownloadQuestionPresenter(activity);
        attachPresenter(fullmarksQuestionPresenter, this);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        statusBarConfig.titleBar(R.id.toolbar).init();
    }

    @Override
    public void onUserInfoReady() {
        // Starts the whole flow once user and device IDs are known. It relies on workId having
        // been read from the intent in initContent. Without a WorkID extra the request is sent
        // with a null ID.
        homeworkPresenter.requestHomework(userId, deviceId, workId);
    }

    @Override
    public void onUserInfoLoaded() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_homework_download;
    }

    @Override
    public void initViews() {
        backContainer = findViewById(R.id.cons_toolbar_Back);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        progressView = findViewById(R.id.downloadView);
        fractionText = findViewById(R.id.tvFraction);
        downloadText = findViewById(R.id.tvDownload);
        cancelButton = findViewById(R.id.btnCancelDownload);
        downloadContainer = findViewById(R.id.consDownloadContainer);

        // The progress circle is used only as a display here, so its arrow is hidden.
        progressView.setShowArrow(false);
        // All three clickable views are routed to onClick, which tells them apart by view ID.
        backContainer.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        downloadText.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        toolbarTitle.setText("下载试题");
        Intent intent = getIntent();
        if (intent != null) {
            // Every value read here stays null if the caller did not put the extra, because
            // getStringExtra returns null for a missing key.
            workId = intent.getStringExtra("WorkID");
            // The work type from the intent drives onClick, onTaskFinished, onTaskRemoved and
            // openAnswerPage. showCommitResult instead branches on the server's code. A download
            // started for the server's type therefore finishes under the rules of whatever type
            // this field holds.
            workTypeValue = intent.getStringExtra("WorkType");
            userRanking = intent.getStringExtra("UserRanking");
            userMark = intent.getStringExtra("UserMark");
            userLevel = intent.getStringExtra("UserLevel");
            fullMark = intent.getStringExtra("FullMark");
            rightRate = intent.getStringExtra("RightRate");
            answerDate = intent.getStringExtra("AnswerDate");
            // Kept as the raw string. openAnswerPage turns it into a boolean with Boolean.valueOf,
            // so only "true", in any letter case, counts as answered.
            isAnswered = intent.getStringExtra("IsAnswered");
            status = intent.getStringExtra("Status");
            actionType = intent.getIntExtra("ActionType", 0);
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
    public void showMessage(@Nullable String message) {

    }

    @Override
    public void showCommitMessage(String result) {
        // DO NOTHING
    }

    /**
     * workTypeCode comes from the server result, not from workTypeValue in the intent, and selects
     * which bean the result is cast to. Types 1 and 2 go through onPayInfoResult (a paid-up paper is
     * downloaded and then reviewed, an unpaid one opens the payment page). Types 11 to 14 go straight
     * to the review page and close this screen with no download. Types 3 to 10 go through the matching loader. Any code
     * not listed leaves the screen open and does nothing.
     */
    @Override
    public void showCommitResult(String workTypeCode, String resultCode, Object result) {
        if ("1".equals(workTypeCode) || "2".equals(workTypeCode)) {
            onPayInfoResult(workTypeCode, resultCode, result);
        } else if ("3".equals(workTypeCode) || "4".equals(workTypeCode) || "5".equals(workTypeCode)) {
            // The bean is stored here before the loader checks the result code, and the loader
            // assigns it again when the code is "1".
            specialInfo = (HomeworkSpecialInfo) result;
            onSpecialInfoLoaded(workTypeCode, resultCode, result);
        } else if ("6".equals(workTypeCode) || "7".equals(workTypeCode) || "8".equals(workTypeCode)) {
            branoViaInfo = (HomeworkBranoViaInfo) result;
            onBranoViaInfoLoaded(workTypeCode, resultCode, result);
        } else if ("10".equals(workTypeCode)) {
            listenSpeakInfo = (HomeworkListenSpeakInfo) result;
            onListenSpeakInfoLoaded(workTypeCode, resultCode, result);
        } else if ("11".equals(workTypeCode) || "12".equals(workTypeCode) || "13".equals(workTypeCode) || "14".equals(workTypeCode)) {
            fullmarksQuestionInfo = (HomeworkFullmarkQuestionInfo) result;
            // Types 11 to 14 go to review with only the book title, question title and preview URL
            // from the result. No local task is checked.
            String title = fullmarksQuestionInfo.getBookTitle();
            String qName = fullmarksQuestionInfo.getTitleText();
            String reviewUrl = fullmarksQuestionInfo.getPreviewUrl();
            ARouter.getInstance().build("/homework/review")
                    .withString("bookTitle", title)
                    .withString("qPTitle", qName)
                    .withString("reviewUrl", reviewUrl)
                    .withInt("answerType", AnswerTypeEntry.REVIEW.getType())
                    .withString("workID", workId)
                    .withString("workType", workTypeCode).withTransition(android.R.anim.fade_in, android.R.anim.fade_out).navigation(this);
            // Finishing removes this screen from the back stack, so Back from the review page does
            // not return to an empty download screen.
            finish();
        } else if ("15".equals(workTypeCode)) {
            // Type 15 opens its own route with only the work ID and type. Nothing is read from the
            // result object.
            ARouter.getInstance().build("/fullmarks/homeworkwrongquestion")
                    .withString("workID", workId)
                    .withString("workType", workTypeCode).withTransition(android.R.anim.fade_in, android.R.anim.fade_out).navigation(this);
            finish();
        }
    }

    private void onFullmarksQuestionLoaded(String workType, String resultCode, Object result) {
        if ("1".equals(resultCode)) {
            fullmarksQuestionInfo = (HomeworkFullmarkQuestionInfo) result;
            downloadFullmarksQuestion();
        } else if ("0".equals(resultCode)) {

        }
    }

    /**
     * Only result code "1" starts the listen-speak download. For "0" or any other code nothing
     * happens, and the screen keeps its current text.
     */
    private void onListenSpeakInfoLoaded(String workType, String resultCode, Object result) {
        if ("1".equals(resultCode)) {
            listenSpeakInfo = (HomeworkListenSpeakInfo) result;
            downloadListenSpeak();
        } else if ("0".equals(resultCode)) {

        }
    }

    /**
     * Same rule as the other loaders: the download starts only for result code "1".
     */
    private void onBranoViaInfoLoaded(String workType, String resultCode, Object result) {
        if ("1".equals(resultCode)) {
            branoViaInfo = (HomeworkBranoViaInfo) result;
            downloadBranoVia();
        } else if ("0".equals(resultCode)) {

        }
    }

    /**
     * Only code "1" leads to downloadSpecialUnit. Other codes leave the screen unchanged.
     */
    private void onSpecialInfoLoaded(String workType, String resultCode, Object result) {
        if ("1".equals(resultCode)) {
            specialInfo = (HomeworkSpecialInfo) result;
            downloadSpecialUnit();
        } else if ("0".equals(resultCode)) {
        }
    }

    /**
     * Code "1" means the paper can be used: the question bean is stored and downloadQuestion runs.
     * Code "0" carries payment details instead, but only work type 1 opens the payment page. Type
     * 2 with "0", and any other code, does nothing.
     */
    private void onPayInfoResult(String workTypeCode, String resultCode, Object result) {
        if ("1".equals(resultCode)) {
            questionInfo = (HomeworkQuestionInfo) result;
            downloadQuestion();
        } else if ("0".equals(resultCode)) {
            IxriTixPayInfo payInfo = (IxriTixPayInfo) result;
            if ("1".equals(workTypeCode)) {
                Intent intent = new Intent(activity, PayOrderActivity.class);
                intent.putExtra("From", 1);
                intent.putExtra("BookCode", payInfo.getBookCode());
                String name = payInfo.getBookTitle();
                // The title falls back to the book name when the title is empty. For example,
                // title "" and name "Book A" send "Book A".
                intent.putExtra("BookTitle", TextUtils.isEmpty(name) ? payInfo.getBookName() : name);
                intent.putExtra("BookImage", payInfo.getPicture());
                intent.putExtra("PayPrice", payInfo.getPayPrice());
                intent.putExtra("Price", payInfo.getPrice());
                intent.putExtra("DiscountPrice", payInfo.getDiscountPrice());
                intent.putExtra("UserBalance", payInfo.getUserBalance());
                intent.putExtra("UserCouponID", payInfo.getUserCouponID());
                intent.putExtra("CouponValue", payInfo.getCouponValue());
                intent.putExtra("CouponID", payInfo.getCouponID());
                // When an EventBusPay event is posted, onEventBusPay handles it and either reloads
                // the homework or closes this screen.
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    /**
     * 下载公共音频
     */
    private void downloadCommonAudio() {
        // This marks the common-audio stage. When onTaskRemoved sees 1, it chains to
        // downloadQuestionAudio instead of opening the answer page. When onTaskFinished sees 1, it
        // removes the task tagged with the bare book code.
        downloadType = 1;
        String commonFileHash = questionInfo.getCommonFileHash();
        String commonFileUrl = questionInfo.getCommonFileUrl();
        String bookCode = questionInfo.getBookCode();
        String title = questionInfo.getBookTitle();
        String bookType = questionInfo.getBookType();
        // Same title fallback as the payment page: an empty book title is replaced by the book
        // name.
        title = TextUtils.isEmpty(title) ? questionInfo.getBookName() : title;
        downloadContainer.setVisibility(View.VISIBLE);
        // Offline, no task is created. The screen shows the retry text and sets canRetry, so
        // tapping the text calls downloadQuestion again.
        if (NetworkUtils.isNetworkAvailable()) {
            BookInfo.TableBean bookBean = new BookInfo.TableBean();
            bookBean.setBookCode(bookCode);
            bookBean.setFileHash(commonFileHash);
            bookBean.setFileUrl(commonFileUrl);
            bookBean.setBookName(title);
            bookBean.setBookType(bookType);
            downloadText.setText("下载公共音频");
            // The bean carries the server's hash and URL so the presenter can check and download
            // the package for this book code. Its results come back through the callbacks below.
            downloadPresenter.checkDownload(progressView, null, bookBean, 0, deviceId);
        } else {
            canRetry = true;
            downloadText.setText("下载错误，请点击重试");
            showMessage(null, "请检查网络");
        }
    }

    /**
     * The task tag is user ID, book code and question code joined with no separator. For example,
     * "u1", "B2" and "Q3" give "u1B2Q3". onClick and onTaskFinished rebuild the same tag to find
     * this task.
     */
    private void downloadFullmarksQuestion() {
        String bookCode = fullmarksQuestionInfo.getBookCode();
        String questionCode = fullmarksQuestionInfo.getQCode();
        String commonFileHash = fullmarksQuestionInfo.getCommonFileHash();
        String tag = userId.concat(bookCode).concat(questionCode);
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            // extra3 of the task's progress holds the hash recorded for the earlier download, and
            // it is compared with the server's hash. When the server hash is empty, the existing
            // task is kept whatever its state.
            String localHashId = (String) task.progress.extra3;
            // A non-empty server hash removes the old task, together with its file, in three
            // cases: the local hash is missing, it differs from the server hash, or the task ended
            // in ERROR. A matching hash on a task that is not in error keeps it.
            if (!TextUtils.isEmpty(commonFileHash)) {
                if (TextUtils.isEmpty(localHashId)) {
                    task.remove(true);
                } else if (!TextUtils.isEmpty(localHashId)) {
                    if (!commonFileHash.equals(localHashId) || task.progress.status == Progress.ERROR) {
                        // 下载id不同或者下载失败，删除任务
                        task.remove(true);
                    }
                }
            }

            // 状态值 7 视为已下载完成
            if (OkDownload.getInstance().getTask(tag) != null && task.progress.status == 7) {
                // The manager is queried again because a task removed just above is no longer
                // returned. Only a surviving task with the tested status skips the download and
                // goes straight to the answer page.
                openAnswerPage();
                return;
            }
        }

        // Reached when there was no task or it was discarded. The question data request starts the
        // download, and the container is shown so its progress is visible.
        downloadText.setText("下载试题音频");
        downloadContainer.setVisibility(View.VISIBLE);
        fullmarksQuestionPresenter.requestQuestionData(userId, deviceId, questionCode, bookCode);
    }

    private void downloadListenSpeak() {
        String questionCode = listenSpeakInfo.getQCode();
        String hashId = listenSpeakInfo.getFileHash();
        String fileUrl = listenSpeakInfo.getFileUrl();
        String bookType = listenSpeakInfo.getBookType();
        String bookCode = listenSpeakInfo.getBookCode();
        String qVersion = listenSpeakInfo.getQuestionVersion();
        // Tagged by user ID and question code only. For example, "u1" and "Q3" give "u1Q3". The
        // pause and failure branches for type 10 use the same scheme.
        String tag = userId.concat(questionCode);
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            // Same hash and error check as the other download methods. The server's FileHash is
            // compared with the hash stored in extra3 when the task was made.
            String localHashId = (String) task.progress.extra3;
            if (!TextUtils.isEmpty(hashId)) {
                if (TextUtils.isEmpty(localHashId)) {
                    task.remove(true);
                } else if (!TextUtils.isEmpty(localHashId)) {
                    if (!hashId.equals(localHashId) || task.progress.status == Progress.ERROR) {
                        // 下载id不同或者下载失败，删除任务
                        task.remove(true);
                    }
                }
            }

            // 状态值 7 视为已下载完成
            if (OkDownload.getInstance().getTask(tag) != null && task.progress.status == 7) {
                // A task that survived the check and still has the tested status is reused, so
                // nothing is downloaded again.
                openAnswerPage();
                return;
            }
        }

        downloadContainer.setVisibility(View.VISIBLE);
        downloadText.setText("下载试题");
        // The zip is saved under the listen upload directory, in a folder per book and a Subject
        // subfolder, and named after the question code. For example, book "B2" and question "Q3"
        // give ".../B2/Subject/Q3.zip".
        String filePath = AppDirectories.LISTEN_UPLOAD_PATH + File.separator + bookCode + "/Subject" + File.separator;
        String fileName = questionCode + ".zip";
        // The arguments are positional: URL, question code, book type, book code, version, task
        // tag, folder, file name, hash and a trailing 0. The tag must match the one used in the
        // lookup above so the next visit finds this task.
        DownloadData data = new DownloadData(fileUrl, questionCode, bookType, bookCode, qVersion, tag, filePath, fileName, hashId, 0);
        // The device token and user code are set before the URL request, so they are in place when
        // the request is built.
        fullmarksDownloadPresenter.setDeviceToken(deviceId);
        fullmarksDownloadPresenter.setUcode(userId);
        fullmarksDownloadPresenter.requestDownloadUrl(data);
    }

    /**
     * The storage check comes first. When space is short, only a message and the label change.
     * canRetry keeps its current value, so a tap on the text may do nothing.
     */
    private void downloadBranoVia() {
        //控制存储
        if (!AppUtils.hasEnoughStorage(AppDirectories.LISTEN_DIR_PATH)) {
            showMessage(null, "手机磁盘空间不足，无法下载！");
            downloadText.setText("手机磁盘空间不足！");
            return;
        }

        String qCode = branoViaInfo.getQCode();
        String hashId = branoViaInfo.getFileHash();
        String qtitle = branoViaInfo.getQPart();
        String fileUrl = branoViaInfo.getFileUrl();
        // The tag is user ID plus question code. onClick and onTaskFinished use the same scheme
        // for types 6 to 8.
        String tag = userId.concat(branoViaInfo.getQCode());
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            // Same hash and error check as in the other download methods.
            String localHashId = (String) task.progress.extra3;
            if (!TextUtils.isEmpty(hashId)) {
                if (TextUtils.isEmpty(localHashId)) {
                    task.remove(true);
                } else if (!TextUtils.isEmpty(localHashId)) {
                    if (!hashId.equals(localHashId) || task.progress.status == Progress.ERROR) {
                        // 下载id不同或者下载失败，删除任务
                        task.remove(true);
                    }
                }
            }

            // This reads the status from the task object fetched before the check, even if that
            // task was removed just above.
            if (task.progress.status == Progress.FINISH) {
                // A finished task counts only if the unpacked files for this part and question
                // pass the freshness check. Otherwise the task is removed and the download runs
                // again.
                if (TalkFileUtils.isFileFresh(qtitle, qCode)) {
                    openAnswerPage();
                    return;
                } else {
                    task.remove(true);
                }
            }
        }

        downloadText.setText("下载试题");
        BranoViaSampleBean.TableBean bean = new BranoViaSampleBean.TableBean();
        // The bean's file path field carries the download URL, and the save location is set on the
        // presenter instead.
        bean.setFilePath(fileUrl);
        bean.setQCode(qCode);
        bean.setQHash(hashId);
        downloadContainer.setVisibility(View.VISIBLE);
        // The save path must be set before startDownload, because it comes from the question part
        // and not from the bean.
        branoViaPresenter.setSavePath(qtitle);
        branoViaPresenter.startDownload(0, bean, userId, deviceId);
    }

    /**
     * 下载听说试题音频
     */
    private void downloadQuestion() {
        //控制存储
        if (!AppUtils.hasEnoughStorage(AppDirectories.LISTEN_DIR_PATH)) {
            showMessage(null, "手机磁盘空间不足，无法下载！");
            downloadText.setText("手机磁盘空间不足！");
            return;
        }

        // Book type "1" has no common audio and goes straight to the question audio. Every other
        // book type first needs the common package, which is tagged by the bare book code. That
        // package is therefore shared by every user of this book on the device.
        String bookType = questionInfo.getBookType();
        String commonFileHash = questionInfo.getCommonFileHash();
        String bookCode = questionInfo.getBookCode();
        // Set before any download, so a later tap on the text can restart this path even if
        // nothing reports a failure.
        canRetry = true;
        if ("1".equals(bookType)) {
            downloadQuestionAudio();
        } else {
            String tag = bookCode;
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task != null) {
                // Same hash and error check, here applied to the common package with the book's
                // common file hash.
                String localHashId = (String) task.progress.extra3;
                if (!TextUtils.isEmpty(commonFileHash)) {
                    if (TextUtils.isEmpty(localHashId)) {
                        task.remove(true);
                    } else if (!TextUtils.isEmpty(localHashId)) {
                        if (!commonFileHash.equals(localHashId) || task.progress.status == Progress.ERROR) {
                            // 下载id不同或者下载失败，删除任务
                            task.remove(true);
                        }
                    }
                }

                // A finished common package is reused only if its directory for this book still
                // exists. Otherwise the stale task is removed and the package is downloaded again.
                // In both cases the method returns here.
                if (task.progress.status == Progress.FINISH) {
                    if (AppUtils.checkCommonDir(bookCode)) {
                        downloadQuestionAudio();
                    } else {
                        task.remove(true);
                        downloadCommonAudio();
                    }
                    return;
                }
            }

            // Reached when there is no common task, when it was removed by the hash check and the
            // stale status did not read FINISH, or when it is unfinished. The common package is
            // downloaded or resumed.
            downloadCommonAudio();
        }
    }

    /**
     * 下载听说试题音频
     */
    private void downloadQuestionAudio() {
        // Marks the question-audio stage. onTaskRemoved then opens the answer page, and
        // onTaskFinished removes the task tagged with user ID plus question code.
        downloadType = 2;
        String bookCode = questionInfo.getBookCode();

        // This bean describes the question to requestQuestionData, and its fields come straight
        // from the server result.
        SampleInfo.TableBean bean = new SampleInfo.TableBean();
        bean.setBookCode(bookCode);
        bean.setFileHash(questionInfo.getFileHash());
        bean.setQCode(questionInfo.getQCode());
        bean.setTitleAudio(questionInfo.getTitleAudio());
        bean.setTitleText(questionInfo.getTitleText());

        String bookType = questionInfo.getBookType();
        String title = questionInfo.getBookTitle();
        title = TextUtils.isEmpty(title) ? questionInfo.getBookName() : title;
        // The tag is user ID plus question code, unlike the common package, which uses the bare
        // book code.
        String tag = userId.concat(questionInfo.getQCode());
        String fileHash = questionInfo.getFileHash();
        // Runs the same hash and error check on the question file hash and reuses a finished task
        // only if it is still registered.
        DownloadTask task = OkDownload.getInstance().getTask(tag);

        if (task != null) {
            String localHashId = (String) task.progress.extra3;
            if (!TextUtils.isEmpty(fileHash)) {
                if (TextUtils.isEmpty(localHashId)) {
                    task.remove(true);
                } else if (!TextUtils.isEmpty(localHashId)) {
                    if (!fileHash.equals(localHashId) || task.progress.status == Progress.ERROR) {
                        // 下载id不同或者下载失败，删除任务
                        task.remove(true);
                    }
                }
            }

            if (OkDownload.getInstance().getTask(tag) != null && task.progress.status == Progress.FINISH) {
                openAnswerPage();
                return;
            }
        }

        downloadText.setText("下载试题音频");
        downloadContainer.setVisibility(View.VISIBLE);
        // Progress goes to the circle view passed in, and completion arrives through the shared
        // callbacks.
        sampleDownloadPresenter.requestQuestionData(progressView, 0, null, userId, bookType, title, bean, deviceId);
    }

    private void downloadSpecialUnit() {
        //控制存储
        if (!AppUtils.hasEnoughStorage(AppDirectories.LISTEN_DIR_PATH)) {
            showMessage(null, "手机磁盘空间不足，无法下载！");
            downloadText.setText("手机磁盘空间不足！");
            return;
        }

        // The unit code keys the task, and the item ID selects the category used to store and
        // locate the unit's files.
        String unitCode = specialInfo.getUnitCode();
        String hashId = specialInfo.getFileHash();
        String itemId = specialInfo.getItemID();
        String fileUrl = specialInfo.getFileUrl();
        // The tag is user ID plus unit code. onClick, onTaskFinished and the saved answer progress
        // in openAnswerPage use the same concatenation.
        String tag = userId.concat(unitCode);
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            // Same hash and error check as in the other download methods.
            String localHashId = (String) task.progress.extra3;
            if (!TextUtils.isEmpty(hashId)) {
                if (TextUtils.isEmpty(localHashId)) {
                    task.remove(true);
                } else if (!TextUtils.isEmpty(localHashId)) {
                    if (!hashId.equals(localHashId) || task.progress.status == Progress.ERROR) {
                        // 下载id不同或者下载失败，删除任务
                        task.remove(true);
                    }
                }
            }

            if (task.progress.status == Progress.FINISH) {
                // A finished task counts only if the unit's files are still cached for this user,
                // unit and item. Otherwise the task is removed and downloaded again.
                if (ListenSpecialPaths.isFileCached(userId, unitCode, itemId)) {
                    openAnswerPage();
                    return;
                } else {
                    task.remove(true);
                }
            }
        }

        downloadText.setText("下载试题");
        // The category must be set before startDownload, because the bean passed next carries only
        // the unit code, hash and URL.
        specialDownloadPresenter.setCategoryCode(itemId);
        ListenSpecialUnit.TableBean bean = new ListenSpecialUnit.TableBean();
        bean.setUnitCode(unitCode);
        bean.setFileHash(hashId);
        bean.setFilePath(fileUrl);
        downloadContainer.setVisibility(View.VISIBLE);
        specialDownloadPresenter.startDownload(0, bean, userId, deviceId);
    }

    /**
     * A failed download is removed together with its partial file, so the next retry starts from
     * zero instead of resuming. If no task exists under the tag, the null result throws inside the
     * try and is only printed.
     */
    @Override
    public void onError(Progress progress) {
        canRetry = true;
        downloadText.setText("下载错误，点击重试");
        try {
            OkDownload.getInstance().getTask(progress.tag).remove(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onProgress(@Nullable Progress progress) {
    }

    @Override
    public void onDownloadComplete(@Nullable File file, @Nullable Progress progress) {
    }

    /**
     * Handled like a failed start: the same retry text as in the offline path, a network message,
     * and canRetry set.
     */
    @Override
    public void onStartAll() {
        canRetry = true;
        downloadText.setText("下载错误，点击重试");
        showMessage(null, "请检查网络");
    }

    @Override
    public void showRetryView() {

    }

    /**
     * The cancel button works as a toggle per work type. When isPaused is false, the tap sets it,
     * labels the button for pausing and runs the type's download method again. When it is true,
     * the tap pauses the type's task if it is LOADING, relabels the button and clears the flag.
     * Type 15 and unknown types do nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnCancelDownload) {
            // 状态值 2 表示正在下载
            if ("1".equals(workTypeValue) || "2".equals(workTypeValue)) {
                if (isPaused) {
                    // For types 1 and 2, the common package tagged by book code is tried first.
                    // Only if it is not LOADING is the question task, tagged by user ID plus
                    // question code, tried. In each case only one of the two is paused.
                    String bookCode = questionInfo.getBookCode();
                    DownloadTask task = OkDownload.getInstance().getTask(bookCode);
                    if (task != null && task.progress.status == Progress.LOADING) {
                        cancelButton.setText("继续下载");
                        isPaused = false;
                        task.pause();
                    } else {
                        String tag = userId.concat(questionInfo.getQCode());
                        DownloadTask questionTask = OkDownload.getInstance().getTask(tag);
                        if (questionTask != null && questionTask.progress.status == Progress.LOADING) {
                            cancelButton.setText("继续下载");
                            isPaused = false;
                            questionTask.pause();
                        }
                    }

                } else {
                    // Calling downloadQuestion again re-runs the hash and cache checks, so a
                    // paused task is resumed or replaced by the same rules as a first download.
                    isPaused = true;
                    cancelButton.setText("暂停下载");
                    downloadQuestion();
                }
            } else if ("3".equals(workTypeValue) || "4".equals(workTypeValue) || "5".equals(workTypeValue)) {

                // Types 3 to 5 pause the unit task found by user ID plus unit code, and only while
                // it is LOADING.
                if (isPaused) {
                    String unitCode = specialInfo.getUnitCode();
                    String tag = userId.concat(unitCode);
                    DownloadTask task = OkDownload.getInstance().getTask(tag);
                    if (task != null) {
                        if (task.progress.status == Progress.LOADING) {
                            cancelButton.setText("继续下载");
                            isPaused = false;
                            task.pause();
                        }
                    }
                } else {
                    isPaused = true;
                    cancelButton.setText("暂停下载");
                    downloadSpecialUnit();
                }
            } else if ("6".equals(workTypeValue) || "7".equals(workTypeValue) || "8".equals(workTypeValue)) {

                // Types 6 to 8 look up the task by user ID plus question code, as in
                // downloadBranoVia.
                if (isPaused) {
                    String questionCode = branoViaInfo.getQCode();
                    String tag = userId.concat(questionCode);
                    DownloadTask task = OkDownload.getInstance().getTask(tag);
                    if (task != null) {
                        if (task.progress.status == Progress.LOADING) {
                            cancelButton.setText("继续下载");
                            isPaused = false;
                            task.pause();
                        }
                    }
                } else {
                    isPaused = true;
                    cancelButton.setText("暂停下载");
                    downloadBranoVia();
                }
            } else if ("10".equals(workTypeValue)) {

                // Type 10 uses the same user ID plus question code tag as downloadListenSpeak.
                if (isPaused) {
                    String questionCode = listenSpeakInfo.getQCode();
                    String tag = userId.concat(questionCode);
                    DownloadTask task = OkDownload.getInstance().getTask(tag);
                    if (task != null) {
                        if (task.progress.status == Progress.LOADING) {
                            cancelButton.setText("继续下载");
                            isPaused = false;
                            task.pause();
                        }
                    }
                } else {
                    isPaused = true;
                    cancelButton.setText("暂停下载");
                    downloadListenSpeak();
                }
            } else if ("11".equals(workTypeValue) || "12".equals(workTypeValue) || "13".equals(workTypeValue) || "14".equals(workTypeValue)) {
                if (isPaused) {
                    String questionCode = fullmarksQuestionInfo.getQCode();
                    String bookCode = fullmarksQuestionInfo.getBookCode();
                    // This rebuilds the three-part tag from downloadFullmarksQuestion, so the
                    // pause finds the same task.
                    String tag = userId.concat(bookCode).concat(questionCode);
                    DownloadTask task = OkDownload.getInstance().getTask(tag);
                    if (task != null) {
                        if (task.progress.status == Progress.LOADING) {
                            cancelButton.setText("继续下载");
                            isPaused = false;
                            task.pause();
                        }
                    }
                } else {
                    isPaused = true;
                    cancelButton.setText("暂停下载");
                    downloadFullmarksQuestion();
                }
            } else if ("15".equals(workTypeValue)) {
            }

        } else if (id == R.id.tvDownload) {
            // Ignored until canRetry has been set by a failure, an offline check, onStartAll or a
            // question download. After that every tap re-runs the download method for the current
            // work type.
            if (!canRetry) {
                return;
            }

            if ("1".equals(workTypeValue) || "2".equals(workTypeValue)) {
                downloadQuestion();
            } else if ("3".equals(workTypeValue) || "4".equals(workTypeValue) || "5".equals(workTypeValue)) {

                downloadSpecialUnit();
            } else if ("6".equals(workTypeValue) || "7".equals(workTypeValue) || "8".equals(workTypeValue)) {

                downloadBranoVia();
            } else if ("10".equals(workTypeValue)) {

                downloadListenSpeak();
            } else if ("11".equals(workTypeValue) || "12".equals(workTypeValue) || "13".equals(workTypeValue) || "14".equals(workTypeValue)) {

                downloadFullmarksQuestion();
            } else if ("15".equals(workTypeValue)) {


            }
        }
    }

    /**
     * Each presenter that is not null has its tasks paused, where it offers such a call, and is
     * then detached, so no callback reaches this activity after it is gone. The base class's
     * onDestroy runs last.
     */
    @Override
    public void onDestroy() {
        if (branoViaPresenter != null) {
            branoViaPresenter.pauseAll();
            branoViaPresenter.detachView();
        }
        if (homeworkPresenter != null) {
            homeworkPresenter.detachView();
        }
        if (downloadPresenter != null) {
            downloadPresenter.pauseAllDownloads();
            downloadPresenter.detachView();
        }
        if (sampleDownloadPresenter != null) {
            sampleDownloadPresenter.pauseAllTasks();
            sampleDownloadPresenter.detachView();
        }

        if (specialDownloadPresenter != null) {
            specialDownloadPresenter.pauseAllTasks();
            specialDownloadPresenter.detachView();
        }
        if (fullmarksQuestionPresenter != null) {
            fullmarksQuestionPresenter.pauseAllDownloads();
            fullmarksQuestionPresenter.detachView();
        }

        super.onDestroy();
    }

    @Override
    public void onTaskAdded(ZipTaskInfo task) {
        // ignore
    }

    @Override
    public void onTaskPaused(ZipTaskInfo task) {
        // ignore
    }

    /**
     * The download presenters report a failed download or unzip here (an unpacked zip comes through
     * onTaskRemoved). This callback is handled as a failure. It shows the retry text, enables retry and removes
     * the task for the current work type, so the next tap downloads again. If no task exists under
     * the tag, the null result throws and the catch block absorbs it.
     */
    @Override
    public void onTaskFinished(ZipTaskInfo task) {
        // The retry state is set before any task lookup, so it still shows even if the removal
        // below throws.
        canRetry = true;
        downloadText.setText("下载错误，点击重试");
        try {
            if ("1".equals(workTypeValue) || "2".equals(workTypeValue)) {
                // For types 1 and 2 the tag depends on the stage. When downloadType is 1, the
                // common package under the bare book code is removed. When it is 2, the question
                // task under user ID plus question code is removed. When it is 0, nothing is
                // removed.
                String tag = null;
                if (downloadType == 1) {
                    tag = questionInfo.getBookCode();
                    OkDownload.getInstance().getTask(tag).remove(true);
                } else if (downloadType == 2) {
                    tag = questionInfo.getQCode();
                    tag = userId.concat(tag);
                    OkDownload.getInstance().getTask(tag).remove(true);
                }
            } else if ("3".equals(workTypeValue) || "4".equals(workTypeValue) || "5".equals(workTypeValue)) {

                // Each branch rebuilds the tag the matching download method used, so the failed
                // task is the one removed.
                String unitCode = specialInfo.getUnitCode();
                String tag = userId.concat(unitCode);
                OkDownload.getInstance().getTask(tag).remove(true);
            } else if ("6".equals(workTypeValue) || "7".equals(workTypeValue) || "8".equals(workTypeValue)) {

                String questionCode = branoViaInfo.getQCode();
                String tag = userId.concat(questionCode);
                OkDownload.getInstance().getTask(tag).remove(true);
            } else if ("10".equals(workTypeValue)) {

                String questionCode = listenSpeakInfo.getQCode();
                String tag = userId.concat(questionCode);
                OkDownload.getInstance().getTask(tag).remove(true);
            } else if ("11".equals(workTypeValue) || "12".equals(workTypeValue) || "13".equals(workTypeValue) || "14".equals(workTypeValue)) {
                String questionCode = fullmarksQuestionInfo.getQCode();
                String bookCode = fullmarksQuestionInfo.getBookCode();
                String tag = userId.concat(bookCode).concat(questionCode);
                OkDownload.getInstance().getTask(tag).remove(true);
            } else if ("15".equals(workTypeValue)) {


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTaskRemoved(ZipTaskInfo task) {
        // The presenters report an unpacked zip here. For work types 1 and 2 the finished zip chains: the common audio (downloadType 1) starts
        // the question audio download, and the question audio (downloadType 2) opens the answer
        // page. Every other listed type opens the answer page at once.
        if ("1".equals(workTypeValue) || "2".equals(workTypeValue)) {
            // For types 1 and 2 the unpacked zip's meaning depends on the stage. With downloadType
            // 0 nothing follows.
            if (downloadType == 2) {
                openAnswerPage();
            } else if (downloadType == 1) {
                downloadQuestionAudio();
            }
        } else if ("3".equals(workTypeValue) || "4".equals(workTypeValue) || "5".equals(workTypeValue)) {
            openAnswerPage();
        } else if ("6".equals(workTypeValue) || "7".equals(workTypeValue) || "8".equals(workTypeValue)) {
            openAnswerPage();
        } else if ("10".equals(workTypeValue)) {
            openAnswerPage();
        } else if ("11".equals(workTypeValue) || "12".equals(workTypeValue) || "13".equals(workTypeValue) || "14".equals(workTypeValue)) {
            openAnswerPage();
        } else if ("15".equals(workTypeValue)) {
        }
    }

    /**
     * The fraction runs from 0 to 1. It goes straight to the circle, and the text shows it as a
     * whole percent cut toward zero. For example, 0.456 becomes 45.6, then 45, then "45%".
     */
    @Override
    public void onProgressChanged(Progress progress) {
        progressView.setProgress(progress.fraction, true);
        fractionText.setText(String.valueOf((int) (progress.fraction * 100.0F)).concat("%"));
    }

    @Override
    public void onFileSaved(File file, Progress progress) {
        // Only the circle gets the final fraction, and the percentage text keeps its last value.
        progressView.setProgress(progress.fraction, true);
    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onResult(String hint) {
    }

    @Override
    public void onTaskStarted(Progress progress) {
    }

    @Override
    public void onItemClicked(View view, int position) {
    }

    @Override
    public void onIndexSelected(int state) {
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    public void onDownloadUpdate(@Nullable Progress progress) {
    }

    // The listen-speak download (app.study.presenter.DownloadPresenter) reports through DownloadDialogView: its
    // callbacks go to the same handlers as the other downloads'.
    @Override
    public void onZipStart(ZipTaskInfo task) {
        onTaskAdded(task);
    }

    @Override
    public void onZipProgress(ZipTaskInfo task) {
    }

    @Override
    public void onZipFinish(ZipTaskInfo task) {
        // A finished unzip from this path is handled as success, so it can open the answer page or
        // chain to the next download.
        onTaskRemoved(task);
    }

    @Override
    public void onZipError(ZipTaskInfo task) {
        // A zip error is handled as a failure: the retry state is shown and the task for the
        // current work type is removed.
        onTaskFinished(task);
    }

    @Override
    public void onDownloadProgress(Progress progress) {
        // Progress from this path updates the same circle and percentage text as the other
        // downloads.
        onProgressChanged(progress);
    }

    @Override
    public void onFileReady(File file, Progress progress) {
        onFileSaved(file, progress);
    }

    @Override
    public void onItemSelected(int position) {
        onIndexSelected(position);
    }

    @Override
    public void onItemClick(View view, int position) {
        onItemClicked(view, position);
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onAllDone() {
    }

    @Override
    public void showToast(String msg) {
        onMessage(msg);
    }

    @Override
    public void onStart(Progress progress) {
        onTaskStarted(progress);
    }

    @Override
    public void onDownloadFinish(Progress progress) {
    }

    /**
     * Branches on workTypeValue from the intent, opens the page for that type with the stored bean
     * and finishes this screen. Type 15 and unknown types do nothing and leave the screen open.
     */
    private void openAnswerPage() {
        if ("1".equals(workTypeValue) || "2".equals(workTypeValue)) {
            String version = questionInfo.getQuestionVersion();
            // An empty question version counts as "1". The routes for versions "1" and "2" are the
            // same apart from the version value. Any other version, such as "3", navigates
            // nowhere, but the screen still finishes below.
            version = TextUtils.isEmpty(version) ? "1" : version;
            if (TextUtils.isEmpty(version) || "1".equals(version)) {
                ARouter.getInstance().build("/homework/review")
                        .withString("bookCode", questionInfo.getBookCode())
                        .withString("bookTitle", questionInfo.getBookTitle())
                        .withString("bookType", questionInfo.getBookType())
                        .withString("qPCode", questionInfo.getQCode())
                        .withString("qPTitle", questionInfo.getTitleText())
                        .withString("titleAudio", questionInfo.getTitleAudio())
                        .withString("reviewUrl", questionInfo.getPreviewUrl())
                        .withInt("answerType", AnswerTypeEntry.REVIEW.getType())
                        .withString("workID", workId)
                        .withString("version", version)
                        .withString("workType", workTypeValue).withTransition(android.R.anim.fade_in, android.R.anim.fade_out).navigation(this);
            } else if ("2".equals(version)) {
                ARouter.getInstance().build("/homework/review")
                        .withString("bookCode", questionInfo.getBookCode())
                        .withString("bookTitle", questionInfo.getBookTitle())
                        .withString("bookType", questionInfo.getBookType())
                        .withString("qPCode", questionInfo.getQCode())
                        .withString("qPTitle", questionInfo.getTitleText())
                        .withString("titleAudio", questionInfo.getTitleAudio())
                        .withString("reviewUrl", questionInfo.getPreviewUrl())
                        .withInt("answerType", AnswerTypeEntry.REVIEW.getType())
                        .withString("workID", workId)
                        .withString("version", version)
                        .withString("workType", workTypeValue).withTransition(android.R.anim.fade_in, android.R.anim.fade_out).navigation(this);
            }
            // The fade transition is applied again after navigation, and finishing removes this
            // screen from the back stack.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if ("3".equals(workTypeValue) || "4".equals(workTypeValue) || "5".equals(workTypeValue)) {

            String unitCode = specialInfo.getUnitCode();
            String itemId = specialInfo.getItemID();
            String itemName = specialInfo.getItemName();
            String unitName = specialInfo.getUnitName();
            Class targetActivity;
            // An answered unit opens the first activity. An unanswered unit chooses by its saved
            // answer progress.
            if (Boolean.valueOf(isAnswered)) {// 直接进入答案页面
                targetActivity = ListenSpecialFirstActivity.class;
            } else {
                // The progress string is stored per user and unit under the same user ID plus unit
                // code key used for tags. An empty or missing value opens the question activity.
                String progress = SharedPrefsUtils.getStringPreference(ListenSpecialPaths.shareDirName, ListenSpecialPaths.answerProgressDirName.concat(userId.concat(unitCode)));
                if (!TextUtils.isEmpty(progress)) {
                    // The first "###"-separated field must be an integer, or Integer.valueOf
                    // throws. For example, "3###..." gives 3 and opens the first activity, while
                    // "0###..." opens the question activity.
                    if (Integer.valueOf(progress.split("###")[0]) > 0) {
                        targetActivity = ListenSpecialFirstActivity.class;
                    } else {
                        targetActivity = ListenSpecialQuestionActivity.class;
                    }
                } else {
                    targetActivity = ListenSpecialQuestionActivity.class;
                }

            }

            Intent intent = new Intent(activity, targetActivity);
            intent.putExtra("ItemID", itemId);
            intent.putExtra("ItemName", itemName);
            intent.putExtra("UnitCode", unitCode);
            intent.putExtra("UnitName", unitName);
            intent.putExtra("Status", status);
            intent.putExtra("UserRanking", userRanking);
            intent.putExtra("AnswerInfo", specialInfo.getAnswerInfo());
            intent.putExtra("AnswerDate", specialInfo.getAnswerDate());
            intent.putExtra("WorkID", workId);
            intent.putExtra("IsAnswered", isAnswered);
            intent.putExtra("RightRate", rightRate);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if ("6".equals(workTypeValue) || "7".equals(workTypeValue) || "8".equals(workTypeValue)) {

            String questionName = branoViaInfo.getQTitle();
            String questionPart = branoViaInfo.getQPart();
            String questionCode = branoViaInfo.getQCode();

            Class targetActivity;
            if (Boolean.valueOf(isAnswered)) {// 直接进入答案页面
                targetActivity = BranoViaFirstActivity.class;
            } else {
                // Answer progress for types 6 to 8 is an int stored by question code alone, with
                // no user ID. A missing value defaults to 0 and opens the question activity.
                int anwerCompleted = SharedPrefsUtils.getIntPreference(BranoViaConfig.branoViaTag, BranoViaConfig.answerProgressTag.concat(questionCode), 0);
                if (anwerCompleted > 0) {
                    targetActivity = BranoViaFirstActivity.class;
                } else {
                    targetActivity = BranoViaQuestionActivity.class;
                }
            }

            Intent intent = new Intent(activity, targetActivity);
            intent.putExtra("QTitle", questionName);
            intent.putExtra("QPart", questionPart);
            intent.putExtra("QCode", questionCode);
            intent.putExtra("Status", status);
            intent.putExtra("UserLevel", userLevel);
            intent.putExtra("UserMark", userMark);
            intent.putExtra("UserRanking", userRanking);
            intent.putExtra("AnswerInfo", branoViaInfo.getAnswerInfo());
            intent.putExtra("IsAnswered", isAnswered);
            intent.putExtra("AnswerDate", branoViaInfo.getAnswerDate());
            intent.putExtra("WorkID", workId);
            intent.putExtra("AnswerCode", branoViaInfo.getAnswerCode());
            intent.putExtra("FullMark", fullMark);

            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if ("10".equals(workTypeValue)) {
            // The book type must parse as an integer, or parseInt throws before navigation. Answer
            // type, action type and the review flag are fixed values here, not taken from the
            // intent.
            ARouter.getInstance().build("/listenspeak/answer")
                    .withString("bookCode", listenSpeakInfo.getBookCode())
                    .withString("qPCode", listenSpeakInfo.getQCode())
                    .withString("qPTitle", listenSpeakInfo.getTitleText())
                    .withString("bookTitle", listenSpeakInfo.getBookTitle())
                    .withString("version", listenSpeakInfo.getQuestionVersion())
                    .withInt("bookType", Integer.parseInt(listenSpeakInfo.getBookType()))
                    .withInt("answerType", 1)
                    .withInt("actionType", 1)
                    .withBoolean("isTestReview", true)
                    .navigation(this);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if ("11".equals(workTypeValue) || "12".equals(workTypeValue) || "13".equals(workTypeValue) || "14".equals(workTypeValue)) {

            String bookCode = fullmarksQuestionInfo.getBookCode();
            String title = fullmarksQuestionInfo.getBookTitle();
            String qCode = fullmarksQuestionInfo.getQCode();
            String qTitle = fullmarksQuestionInfo.getTitleText();
            String previewUrl = fullmarksQuestionInfo.getPreviewUrl();
            // The same review route as in showCommitResult for these types, with the book code and
            // question code added from the downloaded question.
            ARouter.getInstance().build("/homework/review")
                    .withString("bookCode", bookCode)
                    .withString("bookTitle", title)
                    .withString("qPCode", qCode)
                    .withString("qPTitle", qTitle)
                    .withString("reviewUrl", previewUrl)
                    .withInt("answerType", AnswerTypeEntry.REVIEW.getType())
                    .withString("workID", workId)
                    .withString("workType", workTypeValue).withTransition(android.R.anim.fade_in, android.R.anim.fade_out).navigation(this);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if ("15".equals(workTypeValue)) {


        }
    }

    /**
     * Sticky delivery means an event posted before this subscriber is registered is still
     * delivered when it registers. Removing it at once stops the same event from being handled
     * again later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventBusPay(EventBusPay eventBusPay) {
        int type = eventBusPay.getType();
        EventBus.getDefault().removeStickyEvent(eventBusPay);
        // Type 0 shows the download area and requests the homework again, so showCommitResult runs
        // with the updated result. Types -1 and -2 close this screen. Any other type does nothing.
        if (type == 0) {
            downloadContainer.setVisibility(View.VISIBLE);
            homeworkPresenter.requestHomework(userId, deviceId, workId);
        } else if (type == -1) {
            EventBus.getDefault().removeStickyEvent(eventBusPay);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else if (type == -2) {
            EventBus.getDefault().removeStickyEvent(eventBusPay);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

}
