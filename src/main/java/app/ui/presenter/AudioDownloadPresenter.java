/*
 * Downloads audio files for a DownloadView screen through SourceApi and reports read counts to the
 * server, each only when NetworkUtils reports a connection. download records the url in currentUrl
 * and starts an OkDownload task whose listener is tagged with that same url. pauseDownload later
 * uses the url to pause the task and detach the listener, and getProgress looks the task up by
 * url. Files are written into the audio folder under a temporary suffix and renamed once complete.
 */
package app.ui.presenter;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import app.config.AppDirectories;
import app.remote.request.SourceApi;
import g.s.a.e.b.resource.DownloadView;
import app.ui.dialog.BaseActivityPresenter;
import app.util.FileUtils;
import app.util.NetworkUtils;

import java.io.File;

public class AudioDownloadPresenter extends BaseActivityPresenter<DownloadView> {

    public final static String downloadFolder = AppDirectories.AUDIO_DIR_PATH.concat(File.separator);
    private String fileSuffix = ".wh";
    private DownloadTask downloadTask;
    private String currentUrl = null;

    private final SourceApi sourceApi = new SourceApi();

    public AudioDownloadPresenter(AppCompatActivity activity) {
        super(activity);
    }

    private void sendReadCount(String sourcecode) {
        // The response is ignored, so the count is sent without any feedback to the view.
        sourceApi.updateReadCount(getToken(), sourcecode, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    private void startDownload(String url) {
        downloadTask = sourceApi.download(url, new DownloadListener(url) {
            @Override
            public void onStart(Progress progress) {

            }

            @Override
            public void onProgress(Progress progress) {

            }

            @Override
            public void onError(Progress progress) {

            }

            @Override
            public void onFinish(File file, Progress progress) {
                String filenameWithoutExtension = FileUtils.removeExtension(progress.fileName);
                // Swaps the temporary suffix for .mp3 only once the whole file is on disk, so an
                // unfinished download keeps the .wh name. For example, lesson1.wh in
                // progress.folder becomes lesson1.mp3.
                FileUtils.renameFile(progress.folder, progress.fileName, filenameWithoutExtension.concat(".mp3"));
            }

            @Override
            public void onRemove(Progress progress) {

            }
        });
        String filename = FileUtils.getFileNameFromUrl(url);
        downloadTask.folder(downloadFolder);
        // While downloading, the file takes the url's name with its extension replaced by .wh. If
        // getFileNameFromUrl gives lesson1.mp3 and removeExtension drops the extension, the task
        // writes lesson1.wh.
        downloadTask.fileName(FileUtils.removeExtension(filename).concat(fileSuffix));
        // The task is saved before it runs. A task left in the ERROR state is restarted rather
        // than started.
        downloadTask.save();
        if (downloadTask.progress.status == Progress.ERROR) {
            downloadTask.restart();
        } else {
            downloadTask.start();
        }
    }

    public Progress getProgress(String url) {
        // Returns null when no task is registered under this url.
        DownloadTask task = OkDownload.getInstance().getTask(url);
        Progress progress = null;
        if (task != null) {
            progress = task.progress;
        }
        return progress;
    }

    public void pauseDownload() {
        // Does nothing until download has set currentUrl and created a task.
        if (downloadTask != null && !TextUtils.isEmpty(currentUrl)) {
            downloadTask.pause();
            downloadTask.unRegister(currentUrl);
        }
    }

    public void recordReadCount(String sourcecode) {
        if (NetworkUtils.isNetworkAvailable()) sendReadCount(sourcecode);
    }

    public void download(String url) {
        if (NetworkUtils.isNetworkAvailable()) {
            currentUrl = url;
            startDownload(url);
        }
    }

}
