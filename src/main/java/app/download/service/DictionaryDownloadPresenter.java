/*
 * Downloads the dictionary pack into WordPaths.tempPath with OkDownload and sends each download
 * and unzip event to the attached DownloadTaskView. When the download finishes, it unzips the pack
 * into that same folder. Every view call checks for null because the view can detach while the
 * task or the unzip thread is still running. checkDownloaded is a separate path: through
 * RequestHelper it copies an earlier saved database file into the database directory, then reports
 * to the view. The downloadTask field links downloadFile, the unzip error handling and detachView.
 */
package app.download.service;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.utils.zip.ZipException;

import app.ui.dialog.BaseActivityPresenter;
import app.util.DesCipherUtil;
import app.util.FileUtils;
import app.util.TextFormatUtil;
import app.common.util.rx.BaseObserver;
import app.common.util.rx.RequestHelper;
import app.zip.UnzipThread;
import app.zip.ZipTaskInfo;
import app.zip.ZipTaskListener;
import app.word.constant.SqliteManager;
import app.word.constant.WordDbConstants;
import app.word.constant.WordPaths;
import app.word.ui.view.DownloadTaskView;

import io.reactivex.ObservableEmitter;

import java.io.File;

public class DictionaryDownloadPresenter extends BaseActivityPresenter<DownloadTaskView> {

    /**
     * Holds the most recent task so the listeners and detachView can reach it. It is null until
     * downloadFile runs.
     */
    private DownloadTask downloadTask;

    public DictionaryDownloadPresenter(AppCompatActivity activity) {
        super(activity);
    }

    /**
     * The caller supplies both the tag and the full URL. Unlike the audio request, no version
     * parameter is sent.
     */
    public void downloadFile(String tag, String url, String userCode, String deviceToken) {
        String param = DesCipherUtil.encryptString(deviceToken);
        param = TextFormatUtil.urlEncode(param);
        Request request = OkGo.get(url);
        HttpParams httpParams = new HttpParams();
        httpParams.put("devicetoken", deviceToken);
        httpParams.put("param", param);
        httpParams.put("ucode", userCode);

        httpParams.toString();
        request.params(httpParams);

        // The pack is always saved as WordDbConstants.DICT_PACK_NAME in the temp folder.
        downloadTask = OkDownload.request(tag, request)
            .folder(WordPaths.tempPath)
            .fileName(WordDbConstants.DICT_PACK_NAME)
            .save()
            .register(new DownloadListener(tag) {
                @Override
                public void onStart(Progress progress) {
                    if (getView() != null) {
                        getView().onStart(progress);
                    }
                }

                @Override
                public void onProgress(Progress progress) {
                    if (getView() != null) {
                        getView().onProgress(progress);
                    }
                }

                @Override
                public void onError(Progress progress) {
                    if (getView() != null) {
                        getView().onError(progress);
                    }
                    // remove(true) drops the stored task record and deletes the downloaded file,
                    // so the next call starts from zero.
                    if (downloadTask != null) {
                        // 下载出错了，删除下载信息
                        downloadTask.remove(true);
                    }
                }

                @Override
                public void onFinish(File file, Progress progress) {
                    if (getView() != null) {
                        getView().onDownloadFinish(file, progress);
                    }
                    // Unzips as soon as the download completes, unless the dialog has detached
                    // and so unregistered this listener (see detachView).
                    unzipFile(file);
                }

                @Override
                public void onRemove(Progress progress) {
                    if (getView() != null) {
                        getView().onRemove(progress);
                    }
                }
            });
        // A finished task is restarted here too, so downloadFile always fetches the pack again.
        // Only a task that was never started or is paused goes through start.
        if (downloadTask.progress.status == Progress.ERROR || downloadTask.progress.status == Progress.FINISH) {
            downloadTask.restart();
        } else {
            downloadTask.start();
        }
    }

    /**
     * The stored task outlives the dialog, so its listener, which holds this presenter, is
     * unregistered when the dialog detaches its view.
     */
    @Override
    public void detachView() {
        if (downloadTask != null) {
            downloadTask.unRegister(downloadTask.progress.tag);
        }
        super.detachView();
    }

    /**
     * A missing path also throws here, because isFile returns false for a file that does not
     * exist.
     */
    public void unzipFile(File zipFile) {
        if (zipFile == null) {
            throw new NullPointerException("zip file is null");
        }
        if (!zipFile.isFile()) {
            throw new NullPointerException("zip file is not a file");
        }

        // 先重命名文件，再进行解压缩
        if (zipFile.exists()) {
            // The .wh and .zip paths are built from WordPaths.tempPath plus the file name, not
            // from zipFile's own folder. An older .zip with the same name is deleted first so the
            // renamed file can take its place. If renameTo fails, the .wh file is unzipped
            // unchanged.
            if ("wh".equals(FileUtils.getFileExtension(zipFile.getPath()))) {
                String fileName = zipFile.getName();
                String zipName = fileName.replace(".wh", ".zip");
                File newFile = new File(WordPaths.tempPath + zipName);
                File oldFile = new File(WordPaths.tempPath + fileName);
                // 如果已存在，先删除
                if (newFile.exists()) {
                    newFile.delete();
                }
                oldFile.renameTo(newFile);
                if (newFile.exists()) {
                    zipFile = newFile;
                }
            }
        } else {
            String filePath = zipFile.getPath();
            if (filePath.contains(".wh")) {
                zipFile = new File(filePath.replace(".wh", ".zip"));
            }
        }

        // Extracts into the same temp folder that holds the pack.
        UnzipThread unzipThread = new UnzipThread(zipFile.getPath(), WordPaths.tempPath, true,
            new ZipTaskListener() {
                @Override
                public void onStart(ZipTaskInfo task) {
                }

                @Override
                public void onProgress(ZipTaskInfo task) {
                    String message = "正在解压：" + task.progress;
                    if (getView() != null) getView().onUnzipProgress(task);
                }

                @Override
                public void onFinish(ZipTaskInfo task) {
                    if (getView() != null) getView().onUnzipFinish(task);
                }

                @Override
                public void onError(ZipTaskInfo task, ZipException e) {
                    if (getView() != null) getView().onUnzipError(task);
                    // A failed unzip also removes the task and its file, so the next downloadFile
                    // starts a fresh download.
                    if (downloadTask != null) {
                        downloadTask.remove(true);
                    }
                }
            });
        unzipThread.start();
    }

    /**
     * The view receives true once copyFile returns. markDownloaded never emits false.
     */
    public void checkDownloaded(String preSavePath) {
        RequestHelper.subscribeActivitySimple(emitter -> markDownloaded(preSavePath, emitter),
            new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean value) {
                    super.onNext(value);
                    if (getView() != null) {
                        getView().onCopyResult(value);
                    }
                }
            }, getActivity());
    }

    /**
     * 将之前下载的单词库文件复制到数据库目录。
     *
     * @param oldDir 旧文件路径。
     */
    private void markDownloaded(String oldDir, ObservableEmitter emitter) {
        // The destination is DB_DIR joined to DICT_DB_NAME with no separator added, so any
        // separator has to come from DB_DIR itself.
        SqliteManager.getInstance(getActivity())
            .copyFile(oldDir, WordDbConstants.DB_DIR.concat(WordDbConstants.DICT_DB_NAME));
        emitter.onNext(Boolean.TRUE);
    }
}
