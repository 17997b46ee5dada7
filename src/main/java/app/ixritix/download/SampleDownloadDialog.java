/*
 * Runs a two-step download in a dialog: the shared book audio first, then one sample question's
 * audio; book type "1" starts at the question step. Parameters arrive as fragment arguments and
 * are read in the no-argument onTaskFinished, which calls startDownload. Existing OkDownload tasks
 * are reused, removed or skipped by comparing stored hashes and status. BookDownloadPresenter
 * handles step 1 and IxriTixPresenter step 2; their callbacks advance the step, update the
 * progress views and report success or failure to the DownloadActionListener.
 */
package app.ixritix.download;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.view.CircleProgressView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.BookInfo;
import com.gardavio.eng100.ixritix.bean.SampleInfo;

import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.book.present.BookDownloadPresenter;
import app.practice.presenter.IxriTixPresenter;
import app.ixritix.callback.DownloadCallback;
import app.download.listener.BookDownloadView;
import app.ui.dialog.AppDialogFragment;
import app.zip.ZipTaskInfo;

import java.io.File;

public class SampleDownloadDialog extends AppDialogFragment implements DownloadCallback, BookDownloadView {

    private CircleProgressView downloadView;
    private TextView fractionText;
    private TextView downloadText;
    private Button cancelButton;
    private String bookCode;
    private String sampleCode;
    private String bookFileUrl;
    private String bookFileHash;
    private String bookTitle;
    private String sampleFileHash;
    private String titleAudio;
    private String titleText;
    private String bookType;
    private String deviceToken;
    private int position;
    private String uCode;
    private int actionType;
    private String version;
    // 1: 下载公共音频 2：下载试题音频
    private int downloadStep = 1;
    private BookDownloadPresenter downloadPresenter;
    private IxriTixPresenter samplePresenter;
    private SampleDownloadDialog.DownloadActionListener listener;
    /**
     * Starts false, so taps on the status text do nothing until startDownload or an error path
     * sets it; nothing in this class sets it back to false.
     */
    private boolean canRetry = false;

    @Override
    public void setupViews(Bundle savedInstanceState) {

    }

    @Override
    public void doBackgroundWork() {

    }

    /**
     * For other book types the task keyed by bookCode is checked. When
     * AppUtils.isEqualNotEmpty(bookFileHash, hash) is false, or the status is ERROR or FINISH, the
     * task is removed and the book downloaded again. Status 7 moves straight to the question step,
     * and any other status or no task runs the book step.
     */
    private void startDownload() {
        canRetry = true;
        if ("1".equals(bookType)) {
            startSampleDownload();
        } else {
            DownloadTask task = OkDownload.getInstance().getTask(bookCode);
            if (task != null) {
                String hash = (String) task.progress.extra3;
                if (!AppUtils.isEqualNotEmpty(bookFileHash, hash)) {
                    task.remove(true);
                    startBookDownload();
                } else {
                    int status = task.progress.status;
                    if (status == Progress.ERROR || status == Progress.FINISH) {
                        task.remove(true);
                        startBookDownload();
                    } else if (status == 7) {
                        startSampleDownload();
                    } else {
                        startBookDownload();
                    }
                }
            } else {
                startBookDownload();
            }
        }

    }

    private void startBookDownload() {
        // Step 1 is set before the network check so later callbacks take the book branch; a new
        // bean carries the fields this dialog holds, with a null progress for checkDownload.
        downloadStep = 1;
        if (NetworkUtils.isNetworkAvailable()) {
            BookInfo.TableBean bookInfo = new BookInfo.TableBean();
            bookInfo.setBookCode(bookCode);
            bookInfo.setBookName(bookTitle);
            bookInfo.setBookType(bookType);
            bookInfo.setFileHash(bookFileHash);
            bookInfo.setFileUrl(bookFileUrl);
            downloadText.setText("下载公共音频");
            downloadPresenter.checkDownload(downloadView, null, bookInfo, 0, deviceToken);
        } else {
            // Offline, the status text turns into a retry prompt, and a tap on it retries.
            canRetry = true;
            downloadText.setText("下载错误，请点击重试");
            activity.showMessage(null, AppUtils.getNoNetworkPrompt());
        }
    }

    /**
     * Question audio is tagged by uCode followed by sampleCode, so uCode must not be null. The
     * hash and status rules match the book step, except that status 7 reports success and closes
     * the dialog without requesting anything.
     */
    private void startSampleDownload() {
        downloadStep = 2;
        SampleInfo.TableBean sampleInfo = new SampleInfo.TableBean();
        sampleInfo.setBookCode(bookCode);
        sampleInfo.setFileHash(sampleFileHash);
        sampleInfo.setQCode(sampleCode);
        sampleInfo.setTitleAudio(titleAudio);
        sampleInfo.setTitleText(titleText);
        sampleInfo.setVersion(version);

        String tag = uCode.concat(sampleCode);
        DownloadTask task = OkDownload.getInstance().getTask(tag);
        if (task != null) {
            String hash = (String) task.progress.extra3;
            if (!AppUtils.isEqualNotEmpty(sampleFileHash, hash)) {
                task.remove(true);
                downloadText.setText("下载试题音频");
                samplePresenter.requestQuestionData(downloadView, position, null, uCode, bookType, bookTitle, sampleInfo, deviceToken);
            } else {
                int status = task.progress.status;
                if (status == Progress.ERROR || status == Progress.FINISH) {
                    task.remove(true);
                    downloadText.setText("下载试题音频");
                    samplePresenter.requestQuestionData(downloadView, position, null, uCode, bookType, bookTitle, sampleInfo, deviceToken);
                } else if (status == 7) {
                    if (listener != null) {
                        listener.onDownloadResult(true, actionType, position);
                    }
                    dismissAllowingStateLoss();
                } else {
                    downloadText.setText("下载试题音频");
                    samplePresenter.requestQuestionData(downloadView, position, null, uCode, bookType, bookTitle, sampleInfo, deviceToken);
                }
            }
        } else {
            downloadText.setText("下载试题音频");
            samplePresenter.requestQuestionData(downloadView, position, null, uCode, bookType, bookTitle, sampleInfo, deviceToken);
        }
    }

    /**
     * Treated as a network failure: a retry prompt plus a toast asking the user to check the
     * network.
     */
    @Override
    public void onStartAll() {
        canRetry = true;
        downloadText.setText("下载错误，点击重试");
        ToastUtil.showToast("请检查网络");
    }

    @Override
    public void onTaskAdded(ZipTaskInfo zipTaskInfo) {

    }

    /**
     * Entry point of the whole flow: every argument is copied into fields before startDownload
     * reads them. The arguments bundle must be set, and missing string keys leave fields null.
     */
    @Override
    public void onTaskFinished() {
        Bundle args = getArguments();
        bookCode = args.getString("BookCode");
        sampleCode = args.getString("SampleCode");
        bookFileUrl = args.getString("BookFileUrl");
        bookFileHash = args.getString("BookFileHash");
        bookTitle = args.getString("BookTitle");
        sampleFileHash = args.getString("SampleFileHash");
        titleAudio = args.getString("TitleAudio");
        titleText = args.getString("TitleText");
        bookType = args.getString("BookType");
        position = args.getInt("Position");
        deviceToken = args.getString("DeviceToken");
        uCode = args.getString("UCode");
        actionType = args.getInt("ActionType");
        version = args.getString("Version");
        startDownload();
    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        // A ColorDrawable built with no color uses color 0, which makes the window background
        // transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_sample);
        // Touches outside the dialog do not cancel it; the cancel button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.windowAnimations = R.style.Dialog_Bottom_Animator; // 添加动画
        attrs.gravity = Gravity.CENTER;
        attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attrs);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Pausing both presenters' downloads stops transfers from running on after the dialog's
        // views are gone.
        if (downloadPresenter != null) {
            downloadPresenter.pauseAllDownloads();
        }
        if (samplePresenter != null) {
            samplePresenter.pauseAllTasks();
        }
        super.onDestroyView();
    }

    @Override
    public void bindViews(Dialog dialog) {
        downloadView = dialog.findViewById(R.id.downloadView);
        fractionText = dialog.findViewById(R.id.tvFraction);
        downloadText = dialog.findViewById(R.id.tvDownload);
        cancelButton = dialog.findViewById(R.id.btnCancelDownload);
        // The cancel button and the status text both route to onClick, where the text acts as the
        // retry control.
        cancelButton.setOnClickListener(this);
        downloadView.setShowArrow(false);
        downloadText.setOnClickListener(this);
    }

    @Override
    public void onTaskPaused(ZipTaskInfo zipTaskInfo) {

    }

    @Override
    public void onTaskRemoved(ZipTaskInfo zipTaskInfo) {
        // In step 2 success is reported and the dialog closes, but only when a listener is set; in
        // step 1 the question download starts.
        if (downloadStep == 2) {
            if (listener != null) {
                listener.onDownloadResult(true, actionType, position);
                dismissAllowingStateLoss();
            }
        } else if (downloadStep == 1) {
            startSampleDownload();
        }
    }

    @Override
    public void onFileSaved(File file, Progress progress) {
        downloadView.setProgress(progress.fraction, true);
    }

    @Override
    public void onTaskFinished(ZipTaskInfo zipTaskInfo) {
        // Treated as a failure of the current step. The matching task (bookCode in step 1, uCode
        // plus sampleCode in step 2) is removed so a retry starts fresh. Exceptions are printed
        // and ignored so the listener still hears false.
        canRetry = true;
        downloadText.setText("下载错误，点击重试");
        try {
            if (downloadStep == 1) {
                DownloadTask task = OkDownload.getInstance().getTask(bookCode);
                if (task != null) {
                    task.remove(true);
                }
            } else if (downloadStep == 2) {
                String tag = uCode.concat(sampleCode);
                DownloadTask task = OkDownload.getInstance().getTask(tag);
                if (task != null) {
                    task.remove(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onDownloadResult(false, actionType, position);
        }
    }

    @Override
    public void onProgressChanged(Progress progress) {

    }

    @Override
    public void onTaskStarted(Progress progress) {
        downloadView.setProgress(progress.fraction, true);
        // Example: a fraction of 0.456 shows "45%".
        fractionText.setText(String.valueOf((int) (progress.fraction * 100)).concat("%"));
    }

    @Override
    public void onItemClicked(View view, int position) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btnCancelDownload) {
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.tvDownload) {
            // A retry re-runs startDownload, so both steps are evaluated again from the stored
            // hashes.
            if (canRetry) {
                startDownload();
            }
        }
    }

    @Override
    public void onError(Progress progress) {
        canRetry = true;
        downloadText.setText("下载错误，点击重试");

        try {
            // Removes the task named by the failing progress tag, whichever step it belongs to,
            // before reporting failure.
            DownloadTask dTask = OkDownload.getInstance().getTask(progress.tag);
            if (dTask != null) {
                dTask.remove(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (listener != null) {
            listener.onDownloadResult(false, actionType, position);
        }
    }

    @Override
    public void onMessage(String msg) {
        ToastUtil.showToast(msg);
    }

    @Override
    public void initPresenters() {
        // Both presenters are attached to this dialog as their view, so both report through its
        // callbacks.
        downloadPresenter = new BookDownloadPresenter(activity);
        attachPresenter(downloadPresenter, this);

        samplePresenter = new IxriTixPresenter(activity);
        attachPresenter(samplePresenter, this);
    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onIndexSelected(int position) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Must be set before a step completes; without it results are dropped, and the step-2 path in
     * onTaskRemoved leaves the dialog open.
     */
    public void setOnDownloadActionListener(SampleDownloadDialog.DownloadActionListener listener) {
        this.listener = listener;
    }

    public interface DownloadActionListener {
        void onDownloadResult(boolean isSuccess, int actionType, int position);
    }
}
