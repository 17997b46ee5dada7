/*
 * Shows the download and unzip state of one book package in a circular progress view, then starts
 * or resumes the download. The book comes from the fragment arguments. onDataLoaded compares the
 * book's OkDownload task with the server hash and the local directory, draws the matching state,
 * then hands off to BookDownloadPresenter.checkDownload. The presenter answers through the
 * BookDownloadView callbacks, which update the views, keep unzip progress on the book and reveal
 * the redownload button on failure. Reconnecting and tapping redownload both rerun onDataLoaded.
 */
package app.ixritix.download;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.bean.eventbus.EventActionDownload;
import com.gardavio.eng100.base.view.CircleProgressView;
import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.BookInfo;

import app.util.AppUtils;
import app.util.NetworkUtils;
import app.book.present.BookDownloadPresenter;
import app.download.listener.BookDownloadView;
import app.ui.dialog.AppFragment;
import app.zip.ZipTaskInfo;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BookDownloadFragment extends AppFragment implements BookDownloadView {

    private CircleProgressView progressView;
    private TextView progressText;
    private Button redownloadButton;
    private BookDownloadPresenter downloadPresenter;
    private BookInfo.TableBean bookInfo;
    /**
     * Raised whenever onDataLoaded marks the task as ERROR so the book gets fetched again.
     */
    private boolean zipPending;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test_sample;
    }

    @Override
    public void onViewInflated(View view) {
        progressView = view.findViewById(R.id.downloadView);
        progressText = view.findViewById(R.id.tvFraction);
        redownloadButton = view.findViewById(R.id.btnRedownload);
        // The redownload button starts hidden but keeps its space (INVISIBLE); it appears after
        // error callbacks and becomes GONE once tapped.
        progressView.setShowArrow(false);
        redownloadButton.setOnClickListener(this);
        redownloadButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListeners() {
        Bundle args = getArguments();
        // Arguments must be present or this throws; a missing "bookInfo" entry leaves the field
        // null, which onDataLoaded reports as a data error.
        bookInfo = args.getParcelable("bookInfo");
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        return true;
    }

    @Override
    public void loadDataInBackground() {

    }

    /**
     * A task already in FINISH goes to checkDownload even offline; any other case needs a network,
     * and without one the user is asked to connect before downloading and the redownload button
     * appears. The progress is null when no record exists for the book code.
     */
    private void startDownloadTask(View progressView) {
        String tag = bookInfo.getBookCode();
        Progress progress = DownloadManager.getInstance().get(tag);

        if (progress != null && progress.status == Progress.FINISH) {
            downloadPresenter.checkDownload(progressView, progress, bookInfo, 0, localIp);
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                downloadPresenter.checkDownload(progressView, progress, bookInfo, 0, localIp);
            } else {
                activity.showMessage(null, "请连接网络后再下载！");
                redownloadButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStartAll() {

    }

    @Override
    public void initPresenters() {
        // The class name serves as the presenter token; onDataLoaded and startDownloadTask use
        // downloadPresenter, so it must exist before they run.
        downloadPresenter = new BookDownloadPresenter(activity);
        downloadPresenter.setToken(getClass().getName());
        attachPresenter(downloadPresenter, this);
    }

    @Override
    public void onDataLoaded() {
        // Without book data a data-error message is shown and no download is attempted.
        if (bookInfo == null) {
            showMessage(null, "数据错误！");
            return;
        }
        String bookCode = bookInfo.getBookCode();
        DownloadTask task = OkDownload.getInstance().getTask(bookCode);
        if (task != null) {
            ZipTaskInfo zipInfo = bookInfo.getZipProgress();
            String serHash = bookInfo.getFileHash();
            // extra3 on the task progress holds the file hash stored with this download.
            String hash = (String) task.progress.extra3;

            // The server hash decides: a non-empty server hash with an empty or different stored
            // hash marks new data, such as "h2" against stored "h1"; an empty server hash never
            // does.
            boolean newData = false;
            if (!TextUtils.isEmpty(serHash)) {
                if (TextUtils.isEmpty(hash)) {
                    newData = true;
                } else {
                    if (!serHash.equals(hash)) {
                        newData = true;
                    }
                }
            }
            if (newData) {
                // Only the in-memory status changes, so the branches below draw this task as an
                // error.
                task.progress.status = Progress.ERROR;
                zipPending = true;
            }

            if (task.progress.status == Progress.FINISH) {
                // A finished download with no unzip info still counts as broken when
                // AppUtils.checkCommonDir(bookCode) returns false.
                if (zipInfo == null && !AppUtils.checkCommonDir(bookCode)) {
                    task.progress.status = Progress.ERROR;
                    zipPending = true;
                }
            }

            Progress progress = task.progress;
            int status = progress.status;
            float fraction = progress.fraction;
            if (status == Progress.FINISH) {
                if (zipInfo != null) {
                    // Code 41217 shows unzip progress and 41219 clears the stored zip info and
                    // reads "unzip complete". 41218 reads "download failed" and 160 reads "waiting
                    // to unzip"; other codes change nothing.
                    switch (zipInfo.status) {
                        case 41217:
                            progressView.setVisibility(View.VISIBLE);
                            progressView.setProgress(zipInfo.progress, true);
                            break;
                        case 41219:
                            bookInfo.setZipProgress(null);
                            progressView.setVisibility(View.VISIBLE);
                            progressText.setText("解压完成");
                            break;
                        case 41218:
                            progressView.setVisibility(View.VISIBLE);
                            progressText.setText("下载失败");
                            break;
                        case 160:
                            progressText.setText("等待解压");
                            break;
                    }
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
            } else if (status == Progress.ERROR) {
                progressView.setVisibility(View.VISIBLE);
            } else if (status == Progress.LOADING) {
                progressView.setVisibility(View.VISIBLE);
                progressView.stopLoading();
                progressView.setProgress(fraction, true);
                // LOADING prints a whole percent (0.456 gives "45%"), while PAUSE below prints the
                // float times 100 (0.5 gives "50.0%").
                progressText.setText(String.valueOf((int) (fraction * 100)).concat("%"));
            } else if (status == Progress.PAUSE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.stopLoading();
                progressView.setProgress(fraction, false);
                progressText.setText(String.valueOf(fraction * 100).concat("%"));
            } else if (status == Progress.WAITING) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startLoading();
                progressText.setText(String.valueOf(0).concat("%"));
            } else if (status == Progress.NONE) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(0, true);
                progressText.setText(String.valueOf(0).concat("%"));
            } else {
                progressView.setVisibility(View.VISIBLE);
                progressView.setProgress(0, true);
            }
        } else {
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(0, true);
        }

        // Every load that has a book ends here, so even a finished task is passed to the
        // presenter.
        startDownloadTask(progressView);
    }

    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        // Rechecking from scratch after reconnection lets a download that stopped offline resume
        // on its own.
        onDataLoaded();
    }

    @Override
    public void onItemClicked(View view, int position) {

    }

    @Override
    public void onTaskAdded(ZipTaskInfo zipTaskInfo) {
        // Keeping the zip info on the book lets a later onDataLoaded redraw unzip progress through
        // the 41217 branch.
        bookInfo.setZipProgress(zipTaskInfo);
        progressView.setProgress(zipTaskInfo.progress, true);
    }

    @Override
    public void onTaskPaused(ZipTaskInfo zipTaskInfo) {
        progressText.setText("等待解压");
    }

    @Override
    public void onTaskRemoved(ZipTaskInfo zipTaskInfo) {
        bookInfo.setZipProgress(zipTaskInfo);
        progressView.setProgress(zipTaskInfo.progress, true);
        progressText.setText("解压完成");
        // Posts EventActionDownload(0) through EventBus.getDefault().post once the unzip callback reports removal.
        EventBus.getDefault().post(new EventActionDownload(0));

    }

    @Override
    public void onFileSaved(File file, Progress progress) {
        float percent = progress.fraction;
        progressView.setProgress(percent, true);
        // A saved file always reads 100% in text, while the circle uses the reported fraction.
        progressText.setText(String.valueOf(100).concat("%"));
    }

    @Override
    public void onTaskFinished(ZipTaskInfo zipTaskInfo) {
        // This callback only offers a retry; the progress views are left as they are.
        redownloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(Progress progress) {

    }

    @Override
    public void onTaskStarted(Progress progress) {
        float fraction = progress.fraction;
        progressView.setProgress(fraction, true);
        progressText.setText(String.valueOf((int) (fraction * 100)).concat("%"));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.btnRedownload) { // 重新下载
            // Removing the task means the following onDataLoaded finds none, draws zero progress
            // and starts the download anew.
            String tag = bookInfo.getBookCode();
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task != null) {
                task.remove(true);
            }
            redownloadButton.setVisibility(View.GONE);
            onDataLoaded();
        }
    }

    @Override
    public void onError(Progress progress) {
        // Failure keeps the circle unchanged and offers the redownload button.
        progressText.setText("下载失败");
        redownloadButton.setVisibility(View.VISIBLE);

    }
}
