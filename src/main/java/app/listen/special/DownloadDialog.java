/*
 * Shows download progress for one listening unit and drives the download through a presenter. The
 * arguments are read in onTaskFinished, then startDownload checks OkDownload for a task under the
 * unit key. A finished task closes the dialog and reports the page change. A task with a rejected
 * hash or an error status is deleted and fetched again, and anything else is handed to the
 * presenter. The presenter then calls back the view methods here to move the progress ring. The
 * downloading flag decides whether tapping the status text retries.
 */
package app.listen.special;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.wh.listen.special.R;
import com.wh.listen.special.bean.ListenSpecialUnit;

import app.common.widget.listener.PageChangeListener;
import app.listen.special.presenter.ListenSpecialDownloadPresenter;
import listen.special.view.ListenSpecialDownloadView;
import app.ui.dialog.AppDialogFragment;
import app.util.AppUtils;
import app.zip.ZipTaskInfo;

import java.io.File;

public class DownloadDialog extends AppDialogFragment implements ListenSpecialDownloadView {
    private CircleProgressView progressView;
    private TextView downloadText, fractionText;
    private Button cancelButton;
    private PageChangeListener clickListener;

    private ListenSpecialDownloadPresenter presenter;

    private ListenSpecialUnit.TableBean unit;
    private String unitCode;
    private String itemId;
    private String deviceToken;

    /**
     * True after an error or failure callback and false once progress arrives; onClick retries
     * only while it is true.
     */
    private boolean downloading = false;
    private int position;

    private void startDownload() {
        // The task key is the Ucode argument followed by the unit's own code, so "U1" and "05"
        // give "U105"; the failure handler rebuilds the same key to remove the task.
        String key = unitCode.concat(unit.getUnitCode());
        DownloadTask task = OkDownload.getInstance().getTask(key);
        if (task != null) {
            // extra3 holds the file hash kept with the task; the check below runs only when the
            // unit supplies a hash.
            String hash = (String) task.progress.extra3;
            if (!TextUtils.isEmpty(unit.getFileHash())) {
                // The task and its file are removed and downloaded again if
                // AppUtils.isEqualNotEmpty rejects the hash stored in extra3, or if the task ended
                // in error.
                if (!AppUtils.isEqualNotEmpty(unit.getFileHash(), hash) || task.progress.status == Progress.ERROR) {  // 需要更新题目
                    task.remove(true);
                    downloadText.setText("下载试题");
                    presenter.setCategoryCode(itemId);
                    presenter.startDownload(position, unit, unitCode, deviceToken);
                    return;
                }
            }

            // 媒体文件完整
            if (task.progress.status == Progress.FINISH) {
                if(clickListener != null){
                    clickListener.onPageChanged(1, position);
                }
                dismissAllowingStateLoss();
                return;
            }
        }
        // No task yet, or an unfinished task whose hash passed: the presenter starts or continues
        // the download for this position.
        downloadText.setText("下载试题");
        presenter.setCategoryCode(itemId);
        presenter.startDownload(position, unit, unitCode, deviceToken);
    }

    @Override
    public void onStartAll() {
        // Enters the retry state and shows the network message instead of a progress state.
        downloading = true;
        downloadText.setText("下载错误，点击重试");
        activity.showMessage(null, "请检查网络");
    }

    @Override
    public void bindViews(Dialog dialog) {
        progressView = dialog.findViewById(R.id.downloadView);
        fractionText = dialog.findViewById(R.id.tvFraction);
        downloadText = dialog.findViewById(R.id.tvDownload);
        cancelButton = dialog.findViewById(R.id.btnCancelDownload);
        cancelButton.setOnClickListener(this);
        progressView.setShowArrow(false);
        downloadText.setOnClickListener(this);
    }

    @Override
    public void setupViews(Bundle arguments) {

    }

    @Override
    public void doBackgroundWork() {

    }

    @Override
    public void onTaskFinished() {
        // unit, unitCode, itemId, deviceToken and position stay unset until this runs, and
        // startDownload dereferences unit and unitCode, so it must come first.
        Bundle bundle = getArguments();
        unit = bundle.getParcelable("ListenSpecialUnit");
        unitCode = bundle.getString("Ucode");
        itemId = bundle.getString("ItemID");
        deviceToken = bundle.getString("DeviceToken");
        position = bundle.getInt("Position");

        startDownload();
    }

    @Override
    public void initPresenters() {
        presenter = new ListenSpecialDownloadPresenter(activity);
        attachPresenter(presenter, this);
    }

    @Override
    public Dialog createDialog() {
        Dialog imageBrowse = new Dialog(activity, R.style.BackWindowDialog_style);
        imageBrowse.getWindow().setBackgroundDrawable(new ColorDrawable());
        imageBrowse.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageBrowse.setContentView(R.layout.dialog_download_sample);
        imageBrowse.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog

        Window window = imageBrowse.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.windowAnimations = R.style.Dialog_Bottom_Animator;
        attr.gravity = Gravity.CENTER;
        attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        return imageBrowse;
    }

    @Override
    public void onTaskRemoved(ZipTaskInfo task) {
        // The dialog closes here only when a listener is set; without one it stays open.
        if (clickListener != null) {
            clickListener.onPageChanged(1, position);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onFileSaved(File file, Progress progress) {
        progressView.setProgress(progress.fraction, true);
    }

    @Override
    public void onTaskFinished(ZipTaskInfo task) {
        // Handled as a failure: retry text is shown and the task with its file is deleted so the
        // next attempt starts clean.
        downloading = true;
        downloadText.setText("下载错误，点击重试");
        try {
            String key = unitCode.concat(unit.getUnitCode());
            DownloadTask downloadTask = OkDownload.getInstance().getTask(key);
            downloadTask.remove(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskAdded(ZipTaskInfo task) {

    }

    @Override
    public void onTaskPaused(ZipTaskInfo task) {

    }

    @Override
    public void onTaskStarted(Progress progress) {

    }

    @Override
    public void onProgressChanged(Progress progress) {
        // Clearing the flag makes taps on the status text do nothing while bytes arrive. A
        // fraction of 0.437 is shown as (int) 43.7 = 43, giving "43%".
        downloading = false;
        progressView.setProgress(progress.fraction, true);
        fractionText.setText(String.valueOf((int) (progress.fraction * 100)).concat("%"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnCancelDownload) {
            dismiss();
        } else if (v.getId() == R.id.tvDownload) {
            // A tap only restarts the download after an error has set the retry state.
            if (downloading) {
                startDownload();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Downloads are paused, not removed, so startDownload can pick up the same task next time.
        if (presenter != null) {
            presenter.pauseAllTasks();
        }
        super.onDestroyView();
    }


    @Override
    public void onError(Progress progress) {
        downloading = true;
        downloadText.setText("下载错误，点击重试");
        try {
            // The task is found by the progress tag rather than the rebuilt unit key.
            DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
            task.remove(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(String msg) {
        activity.showMessage(null, msg);
    }

    @Override
    public void onIndexSelected(int index) {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onItemClicked(View view, int position) {

    }

    /**
     * The listener receives onPageChanged(1, position) once the unit's files are ready.
     */
    public void setOnClickActionListener(PageChangeListener listener) {
        this.clickListener = listener;
    }
}
