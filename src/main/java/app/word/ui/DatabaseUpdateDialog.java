/*
 * Bottom-anchored dialog that downloads the word database as soon as its views are built and
 * follows the transfer through the DownloadTaskView callbacks. The caller sets the name, save
 * directory, local path and URL, then shows the dialog. initViews starts the download and
 * onProgress drives the bar. After unzipping, the extracted file's path goes back to
 * DictionaryDownloadPresenter for checking, and onCopyResult closes the dialog. Either error
 * callback switches the view to a retry state with the close and sync buttons shown.
 */
package app.word.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.flyco.roundview.RoundTextView;
import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.word.R;

import app.mvp.presenter.base.AbstractPresenter;
import app.ui.dialog.AppPresenterActivity;
import app.util.AppUtils;
import app.zip.ZipTaskInfo;
import app.download.service.DictionaryDownloadPresenter;
import app.word.ui.view.DownloadTaskView;

import java.io.File;

/**
 * <p>描述：单词数据库下载更新对话框</p>
 */
public class DatabaseUpdateDialog extends AppPresenterActivity<DictionaryDownloadPresenter> implements DownloadTaskView {

    private RoundTextView syncButton;
    private ProgressBar progressBar;
    private AppCompatImageView closeButton;
    private TextView messageText;
    /**
     * Host activity taken from the constructor's context; createPresenter hands it to
     * DictionaryDownloadPresenter.
     */
    private AppCompatActivity activity;

    /**
     * Set only by createPresenter; startDownload and onUnzipFinish both call through it, so it
     * must be non-null by then.
     */
    private DictionaryDownloadPresenter downloadPresenter;
    /**
     * Used only to build the download tag, so dialogs with different local paths use different
     * tags.
     */
    private String localPath;
    private String downloadUrl;
    private String downloadName;
    private String saveDir;


    public DatabaseUpdateDialog(Context context) {
        super(context);
        // The cast requires the context to be an AppCompatActivity, otherwise construction fails
        // with ClassCastException.
        activity = (AppCompatActivity) context;
    }

    /**
     * These four setters must be called before initViews runs, because initViews starts the
     * download at once and reads all of them.
     */
    public void setDownloadName(String downloadName) {
        this.downloadName = downloadName;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setUrl(String url) {
        this.downloadUrl = url;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update_word_message;
    }

    @Override
    public void initViews() {
        // Transparent background with no dimming. Both cancel flags are off, so back presses and
        // outside taps cannot close it mid-download; the code closes it only from the close button
        // or onCopyResult.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Pins the window to the bottom at full width, using the bottom slide animation style.
        layoutParams.windowAnimations = R.style.Dialog_Bottom_Animator;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        closeButton = findViewById(R.id.toolbarImageBack);
        messageText = findViewById(R.id.tvAsyncMessage);
        progressBar = findViewById(R.id.downloadProgress);
        syncButton = findViewById(R.id.btnSync);

        syncButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Close and retry stay hidden while downloading; only the error callbacks reveal them.
        closeButton.setVisibility(View.GONE);
        syncButton.setVisibility(View.GONE);

        startDownload();
    }

    private void startDownload() {
        // Returns to the downloading state. On a retry this hides the sync button and shows the
        // progress bar again, but the close button stays visible.
        syncButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        messageText.setText(AppUtils.getString(R.string.update_wordSQLite_message));
        // Tag is the prefix plus the local path: "/x/words.db" gives "downloadSQLite-/x/words.db",
        // and a null path gives "downloadSQLite-null".
        String tag = "downloadSQLite-" + localPath;
        downloadPresenter.downloadFile(tag, downloadUrl, downloadName, saveDir);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Close only dismisses; sync reruns startDownload with the same fields.
        if (v.getId() == R.id.toolbarImageBack) {
            dismiss();
        } else if (v.getId() == R.id.btnSync) {
            startDownload();
        }
    }

    @Override
    public AbstractPresenter createPresenter() {
        // Keeps a typed reference as well as returning it, so the download calls need no cast.
        downloadPresenter = new DictionaryDownloadPresenter(activity);
        return downloadPresenter;
    }
    @Override
    public void onCopyResult(boolean isCanceledOnTouchOutside) {
        // Any copy result, true or false, dismisses the dialog.
        dismiss();
    }

    @Override
    public void onUnzipProgress(ZipTaskInfo taskInfo) {

    }

    @Override
    public void onUnzipError(ZipTaskInfo taskInfo) {
        closeButton.setVisibility(View.VISIBLE);
        syncButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageText.setText(AppUtils.getString(R.string.update_wordSQLite_error_message));
    }

    @Override
    public void onUnzipFinish(ZipTaskInfo taskInfo) {
        // Joins the unzip target directory and entry name with the platform separator, e.g.
        // "/data/db" and "word.db" give "/data/db/word.db".
        String saveFilePath = taskInfo.targetDir + File.separator + taskInfo.entryName;
        downloadPresenter.checkDownloaded(saveFilePath);
    }

    @Override
    public void onStart(Progress progress) {
    }

    @Override
    public void onProgress(Progress progress) {
        // The fraction is scaled to percent and truncated by the int cast: 0.5 gives 50, 0.999
        // gives 99.
        float totalProgress = progress.fraction * 100;
        progressBar.setProgress((int) totalProgress);
    }

    @Override
    public void onError(Progress progress) {
        // Same state as onUnzipError, so both failure paths end with retry and close
        // available.
        closeButton.setVisibility(View.VISIBLE);
        syncButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageText.setText(AppUtils.getString(R.string.update_wordSQLite_error_message));
    }

    @Override
    public void onDownloadFinish(File file, Progress progress) {
        long length = file.length();
        String s = "onFinish" + length;
    }

    @Override
    public void onRemove(Progress progress) {

    }

}
