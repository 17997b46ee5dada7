/*
 * Downloads one audio pack with OkDownload, reports each download and unzip stage as a broadcast
 * intent, then unzips the pack into WordPaths.audioPath on its own thread. startDownload and
 * toggleDownload create or reuse the task. The download listener's onFinish passes the file to
 * unzipFile. The unzip listener then writes status 6 or 7 back into the stored progress, and
 * downloadAudio reads that status on its next call. audioPath and tagSuffix keep their values
 * between calls, so a later call with no path or version reuses the earlier ones. After a
 * successful unzip, the suffix is saved as the audio file version.
 */
package app.download.service;

import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.gardavio.eng100.word.pro.DownloadAudioReceiver;

import app.config.ApiUrls;
import app.ui.dialog.BaseServicePresenter;
import app.util.DesCipherUtil;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.util.SharedPrefsUtils;
import app.util.TextFormatUtil;
import app.zip.UnzipThread;
import app.zip.ZipTaskInfo;
import app.zip.ZipTaskListener;
import app.word.constant.PrefKeys;
import app.word.constant.WordPaths;
import app.word.ui.view.DownloadView;

import java.io.File;

public class AudioDownloadPresenter extends BaseServicePresenter<DownloadView> {

    /**
     * The OkDownload task tag is this value with tagSuffix appended. Each version therefore has
     * its own stored task, and calling again with the same version targets the same tag.
     */
    public static String downloadTag = "com.gardavio.eng100.word.download-word-audio-tag";
    /**
     * Relative path appended to the API base URL. startDownload replaces it whenever a non-empty
     * dPath is passed.
     */
    private String audioPath = "/Word/DownloadAudioFile/";
    /**
     * Stays empty until a version is passed. It is then appended to the task tag, and unzip
     * onFinish saves it as the audio file version.
     */
    private String tagSuffix = "";
    /**
     * Set only by downloadAudio. toggleDownload treats null as a download that has never been
     * started.
     */
    private DownloadTask downloadTask;

    public AudioDownloadPresenter(Service service) {
        super(service);
    }

    /**
     * An empty dPath or version keeps the earlier value instead of resetting it. With no network
     * available, nothing starts and no broadcast is sent.
     */
    public void startDownload(String uCode, String gcDeviceToken, String dPath, String version) {
        if (!TextUtils.isEmpty(dPath)) {
            audioPath = dPath;
        }
        if (!TextUtils.isEmpty(version)) {
            tagSuffix = version;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            downloadAudio(uCode, gcDeviceToken);
        }
    }

    /**
     * The GET request carries the raw device token, its DesCipherUtil-encrypted and URL-encoded
     * form as "param", the user code and version 1.
     */
    private void downloadAudio(String userCode, String deviceToken) {
        Request request = OkGo.get(ApiUrls.withBaseUrl(audioPath));
        String param = DesCipherUtil.encryptString(deviceToken);
        param = TextFormatUtil.urlEncode(param);
        HttpParams httpParams = new HttpParams();
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("ucode", userCode);
        httpParams.put("version", 1);

        request.params(httpParams);
        httpParams.toString();

        // Folder and file name are fixed, so every version downloads to WordPaths.tempPath under
        // WordPaths.audioPackName. The returned task may already carry a status from an earlier
        // run under the same tag, and the branch below acts on it.
        downloadTask = OkDownload.request(downloadTag + tagSuffix, request)
            .folder(WordPaths.tempPath)
            .fileName(WordPaths.audioPackName)
            .save()
            .register(new DownloadListener(downloadTag + tagSuffix) {
                @Override
                public void onStart(Progress progress) {
                    // The start, progress, error and finish broadcasts all put the fraction, file
                    // path and total size under the same three extra keys. Receivers tell the
                    // stages apart only by the intent action.
                    Intent startIntent = new Intent(DownloadAudioReceiver.downloadStartAction);
                    startIntent.putExtra("progress", progress.fraction);
                    startIntent.putExtra("file_path", progress.filePath);
                    startIntent.putExtra("total_size", progress.totalSize);
                    getContext().sendBroadcast(startIntent);
                }

                @Override
                public void onProgress(Progress progress) {
                    Intent startIntent = new Intent(DownloadAudioReceiver.downloadLoadingAction);
                    startIntent.putExtra("progress", progress.fraction);
                    startIntent.putExtra("file_path", progress.filePath);
                    startIntent.putExtra("total_size", progress.totalSize);
                    getContext().sendBroadcast(startIntent);
                }

                @Override
                public void onError(Progress progress) {
                    Intent startIntent = new Intent(DownloadAudioReceiver.downloadErrorAction);
                    startIntent.putExtra("progress", progress.fraction);
                    startIntent.putExtra("file_path", progress.filePath);
                    startIntent.putExtra("total_size", progress.totalSize);
                    getContext().sendBroadcast(startIntent);

                    // 下载出错了，删除下载信息
                    downloadTask.remove(true);
                }

                @Override
                public void onFinish(File file, Progress progress) {
                    // Status 1 is stored before unzipping begins, so it records a finished
                    // download even when the unzip later fails.
                    SharedPrefsUtils.putIntPreference(PrefKeys.sharedName, PrefKeys.downloadAudioStatus, 1);
                    Intent startIntent = new Intent(DownloadAudioReceiver.downloadFinishAction);
                    startIntent.putExtra("progress", progress.fraction);
                    startIntent.putExtra("file_path", progress.filePath);
                    startIntent.putExtra("total_size", progress.totalSize);
                    getContext().sendBroadcast(startIntent);
                    // Passes the listener's Progress object, so the unzip callbacks can overwrite
                    // its status and save it.
                    unzipFile(file, progress);
                }

                @Override
                public void onRemove(Progress progress) {
                }
            });
        // 状态 6 为解压失败（见 unzipFile），需要重新下载
        if (downloadTask.progress.status == Progress.ERROR || downloadTask.progress.status == 6) {
            // After a download error or a failed unzip, the pack is fetched again with restart
            // rather than unzipped again from the same file.
            downloadTask.restart();
        } else if (downloadTask.progress.status == Progress.FINISH) {
            // A task that already finished is not downloaded again, only unzipped.
            unzipFile(new File(downloadTask.progress.filePath), downloadTask.progress);
        } else {
            // Any other status, such as a task that was never started or is paused, is started or
            // resumed.
            downloadTask.start();
        }
    }

    /**
     * Works as a single start/pause button. Example: LOADING pauses and broadcasts the pause
     * action, PAUSE resumes with the request built earlier, and NONE or ERROR builds a new request
     * from these arguments. Statuses 6 and 7 match no case, so a toggle in either state does
     * nothing.
     */
    public void toggleDownload(String uCode, String gcDeviceToken, String dPath, String version) {
        if (downloadTask == null) {
            startDownload(uCode, gcDeviceToken, dPath, version);
            // Returning here stops the switch below from reading the task that startDownload may
            // have just created.
            return;
        }

        Progress progress = downloadTask.progress;
        switch (progress.status) {
            case Progress.NONE: // 没有开始下载
            case Progress.ERROR: // 下载出错
                startDownload(uCode, gcDeviceToken, dPath, version);
                break;
            case Progress.PAUSE:
                downloadTask.start();
                break;
            case Progress.WAITING:
            case Progress.LOADING:
                downloadTask.pause();

                // Unlike the download broadcasts, the pause broadcast carries no total_size extra.
                Intent pauseIntent = new Intent(DownloadAudioReceiver.downloadPauseAction);
                pauseIntent.putExtra("progress", progress.fraction);
                pauseIntent.putExtra("file_path", progress.filePath);
                getContext().sendBroadcast(pauseIntent);
                break;
            case Progress.FINISH:
                // 重新解压
                unzipFile(new File(progress.filePath), progress);
                break;
        }
    }

    /**
     * Throws NullPointerException when zipFile is null or exists but is not a regular file. A .wh
     * file is first renamed to .zip in tempPath. If the rename fails, the .wh file is unzipped as
     * is. A missing .wh file, already renamed, is unzipped under its .zip name. Unzipping runs on
     * its own thread, and the callbacks broadcast from it.
     */
    public void unzipFile(File zipFile, Progress progress) {
        if (zipFile == null) {
            throw new NullPointerException("zip file is null");
        }
        if (zipFile.exists() && !zipFile.isFile()) {
            throw new NullPointerException("zip file is not a file");
        }

        // 先重命名文件，再进行解压缩
        if (zipFile.exists()) {
            // The rename runs only when the extension is exactly "wh", and it looks up the file by
            // name inside WordPaths.tempPath.
            if ("wh".equals(FileUtils.getFileExtension(zipFile.getPath()))) {
                String fileName = zipFile.getName();
                File renameFile = FileUtils.renameFile(WordPaths.tempPath, fileName,
                    fileName.replace(".wh", ".zip"));
                if (renameFile != null && renameFile.exists()) {
                    zipFile = renameFile;
                }
            }
        } else {
            // A path that does not exist is taken to have been renamed already. For example,
            // "…/pack.wh" becomes "…/pack.zip". replace rewrites every ".wh" in the path, not only
            // the extension.
            String filePath = zipFile.getPath();
            if (filePath.contains(".wh")) {
                zipFile = new File(filePath.replace(".wh", ".zip"));
            }
        }


        // Extracts into WordPaths.audioPath, which is a different folder from the temp folder that
        // holds the pack.
        UnzipThread unzipThread = new UnzipThread(zipFile.getPath(), WordPaths.audioPath, true,
            new ZipTaskListener() {
                @Override
                public void onStart(ZipTaskInfo task) {
                    Intent unzipStart = new Intent(DownloadAudioReceiver.downloadZipStartAction);
                    unzipStart.putExtra("progress", task.progress);
                    unzipStart.putExtra("file_path", task.entryName);
                    getContext().sendBroadcast(unzipStart);
                }

                @Override
                public void onProgress(ZipTaskInfo task) {
                    Intent unzipProgress = new Intent(DownloadAudioReceiver.downloadZippingAction);
                    unzipProgress.putExtra("progress", task.progress);
                    unzipProgress.putExtra("file_path", task.entryName);
                    getContext().sendBroadcast(unzipProgress);
                }

                @Override
                public void onFinish(ZipTaskInfo task) {
                    // 状态 7 表示解压完成
                    if (progress != null) {
                        // The passed progress is saved through the task registered under its own
                        // tag. downloadTask is then saved separately below, so the current task is
                        // marked 7 even when progress is null.
                        progress.status = 7;
                        OkDownload.getInstance().getTask(progress.tag).updateDatabase(progress);
                    }
                    // 下载完成，更新下载版本号。
                    SharedPrefsUtils.putStringPreference(PrefKeys.sharedName, PrefKeys.audioFileVersionKey,
                        tagSuffix);
                    if (downloadTask != null) {
                        downloadTask.progress.status = 7;
                        downloadTask.updateDatabase(downloadTask.progress);
                    }

                    Intent unzipFinish = new Intent(DownloadAudioReceiver.downloadZipFinishAction);
                    unzipFinish.putExtra("progress", task.progress);
                    unzipFinish.putExtra("file_path", task.entryName);
                    getContext().sendBroadcast(unzipFinish);
                }

                @Override
                public void onError(ZipTaskInfo task, ZipException e) {
                    // 状态 6 表示解压失败
                    if (progress != null) {
                        // Saving 6 makes the next downloadAudio call restart the download. Here,
                        // unlike onFinish, downloadTask is left unchanged.
                        progress.status = 6;
                        OkDownload.getInstance().getTask(progress.tag).updateDatabase(progress);
                    }
                    Intent errorIntent = new Intent(DownloadAudioReceiver.downloadZipErrorAction);
                    errorIntent.putExtra("progress", task.progress);
                    errorIntent.putExtra("file_path", task.entryName);
                    getContext().sendBroadcast(errorIntent);
                }
            });
        // The method returns right away. All unzip callbacks and their broadcasts run on the unzip
        // thread.
        unzipThread.start();
    }
}
