/*
 * Downloads one sample inside a dialog and reports the outcome. onTaskFinished() reads the
 * arguments, sets the presenter's save path for the part and calls startDownload. startDownload
 * reuses, clears or skips an OkDownload task keyed by user code plus question code. The
 * DownloadCallback methods update the progress ring and text and toggle downloadFailed, which
 * decides whether tapping the text retries. A finished or removed task is reported to the
 * PageChangeListener as onPageChanged(1, position), the dialog closes, and closing the view pauses
 * all downloads.
 */
package app.branovia.ui;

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
import com.wh.listen.talk.R;
import com.wh.listen.talk.bean.BranoViaSampleBean;

import app.ui.dialog.AppDialogFragment;
import app.common.widget.listener.PageChangeListener;
import app.util.AppUtils;
import app.util.ToastUtil;
import app.zip.ZipTaskInfo;
import app.listen.talk.callback.DownloadCallback;
import app.talk.presenter.DownloadPresenter;

import java.io.File;

public class SampleDownloadDialog extends AppDialogFragment implements DownloadCallback {

    private BranoViaSampleBean.TableBean sample;
    private String userCode;
    private String deviceToken;
    private String qCode;
    private String qPart;
    /**
     * True after any failure callback and false once progress arrives; tapping the download text
     * retries only while it is true.
     */
    private boolean downloadFailed = false;
    private int position;
    private CircleProgressView progressView;
    private TextView downloadText;
    private TextView fractionText;
    private Button cancelButton;
    private PageChangeListener clickListener;

    private DownloadPresenter presenter;

    private void startDownload() {
        // onTaskFinished(ZipTaskInfo) rebuilds this same key, so a retry finds and clears the
        // earlier task.
        String taskKey = userCode.concat(sample.getQCode());
        DownloadTask task = OkDownload.getInstance().getTask(taskKey);
        if (task != null) {
            // The task's extra3 is read as a hash and compared with the sample's hash.
            String qHash = (String) task.progress.extra3;
            if (AppUtils.isEqualNotEmpty(sample.getQHash(), qHash)) {
                int status = task.progress.status;
                // A finished matching task needs no download: the listener is told, the dialog
                // closes, and the return skips starting a new one.
                if (status == Progress.FINISH) {
                    if (clickListener != null) {
                        clickListener.onPageChanged(1, position);
                    }
                    dismissAllowingStateLoss();
                    return;
                }
                if (status == Progress.ERROR) {
                    // An errored matching task is removed and downloaded again; matching tasks in
                    // any other status are kept, and the presenter is still called.
                    task.remove(true);
                }
            } else {
                // Tasks whose hash does not match are dropped; remove(true) also deletes the
                // task's file.
                task.remove(true);
            }
        }
        downloadText.setText("下载试题");
        presenter.startDownload(position, sample, userCode, deviceToken);
    }

    /**
     * Handled like the other failure callbacks: the flag is set, the text offers a retry, and a
     * toast is shown.
     */
    @Override
    public void onStartAll() {
        downloadFailed = true;
        downloadText.setText("下载错误，点击重试");
        ToastUtil.showToast("请检查网络");
    }

    @Override
    public void bindViews(Dialog dialog) {
        progressView = dialog.findViewById(R.id.downloadView);
        fractionText = dialog.findViewById(R.id.tvFraction);
        downloadText = dialog.findViewById(R.id.tvDownload);
        cancelButton = dialog.findViewById(R.id.btnCancelDownload);
        // Both the cancel button and the download text are routed to onClick.
        cancelButton.setOnClickListener(this);
        progressView.setShowArrow(false);
        downloadText.setOnClickListener(this);
    }

    /**
     * Arguments BranoViaSample, Ucode, DeviceToken and Position must be present. They are read
     * and the save path is set before startDownload, which uses them all.
     */
    @Override
    public void onTaskFinished() {
        Bundle bundle = getArguments();
        sample = bundle.getParcelable("BranoViaSample");
        userCode = bundle.getString("Ucode");
        qPart = sample.getQPart();
        deviceToken = bundle.getString("DeviceToken");
        position = bundle.getInt("Position");
        presenter.setSavePath(qPart);
        startDownload();
    }

    @Override
    public void setupViews(Bundle bundle) {

    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.BackWindowDialog_style);
        // The title feature is requested before setContentView, as Android requires; the empty
        // ColorDrawable gives a transparent window background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_sample);
        // Touches outside do not close the dialog; only the cancel button or a download outcome
        // does.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams manager = window.getAttributes();
        manager.windowAnimations = R.style.Dialog_Bottom_Animator;
        manager.gravity = Gravity.CENTER;
        manager.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(manager);
        return dialog;
    }

    @Override
    public void onTaskAdded(ZipTaskInfo taskInfo) {

    }

    @Override
    public void onTaskRemoved(ZipTaskInfo taskInfo) {
        // The dialog is dismissed only when a listener is set; otherwise it stays open.
        if (clickListener != null) {
            clickListener.onPageChanged(1, position);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onTaskPaused(ZipTaskInfo taskInfo) {

    }

    @Override
    public void onFileSaved(File file, Progress progress) {
        // Updates the ring only; the percentage text changes in onTaskStarted.
        progressView.setProgress(progress.fraction, true);
    }

    @Override
    public void onTaskFinished(ZipTaskInfo taskInfo) {
        downloadFailed = true;
        downloadText.setText("下载错误，点击重试");
        // Removing the task under the same key makes the next retry start fresh; if no task
        // exists, the resulting exception is caught and printed.
        try {
            String taskKey = userCode.concat(sample.getQCode());
            DownloadTask task = OkDownload.getInstance().getTask(taskKey);
            task.remove(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(Progress progress) {

    }

    @Override
    public void onTaskStarted(Progress progress) {
        downloadFailed = false;
        progressView.setProgress(progress.fraction, true);
        // The percentage is truncated, so a fraction of 0.456 shows 45%.
        fractionText.setText(String.valueOf((int) (progress.fraction * 100)).concat("%"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnCancelDownload) {
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.tvDownload && downloadFailed) {
            startDownload();
        }
    }

    @Override
    public void onDestroyView() {
        if(presenter!=null) {
            // Downloads are paused, not removed, when the view goes away.
            presenter.pauseAll();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClicked(View v, int position) {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void onIndexSelected(int index) {

    }

    @Override
    public void onError(Progress progress) {
        downloadFailed = true;
        downloadText.setText("下载错误，点击重试");
        try {
            // Here the task is looked up by the progress tag rather than by the rebuilt key.
            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
            task.remove(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String msg) {
        ToastUtil.showToast(msg);
    }

    @Override
    public void initPresenters() {
        presenter = new DownloadPresenter(activity);
        attachPresenter(presenter, this);
    }

    public void setOnClickActionListener(PageChangeListener listener) {
        // The listener receives onPageChanged(1, position) when the sample is ready or its task is
        // removed.
        clickListener = listener;
    }
}
