/*
 * Downloads zipped sample papers through OkDownload and unpacks each finished zip on its own
 * thread. Both stages are reported to the DownloadCallback view. startDownload configures and
 * starts a task, and its listener hands the downloaded file to UnzipThread, whose events reach the
 * view tagged with the row index kept in extra2. taskKeys records the keys of started tasks so
 * pauseAll can pause them and detach their listeners. setSavePath must run before startDownload
 * because the task folder is derived from savePath.
 */
package app.talk.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.wh.listen.talk.bean.BranoViaSampleBean;

import app.ui.dialog.BaseActivityPresenter;
import app.util.FileUtils;
import app.zip.UnzipThread;
import app.zip.ZipTaskInfo;
import app.zip.ZipTaskListener;
import app.listen.talk.file.TalkFileUtils;
import listen.talk.api.QuestionPaperDownloadApi;
import app.listen.talk.callback.DownloadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadPresenter extends BaseActivityPresenter<DownloadCallback> {

    /**
     * Folder name passed to TalkFileUtils.getRootDir by getSavePath. It is null until setSavePath
     * is called, and startDownload reads it for every new task.
     */
    private String savePath;
    private final QuestionPaperDownloadApi downloader;
    // 所有key
    private List<String> taskKeys = new ArrayList<>();

    public DownloadPresenter(AppCompatActivity activity) {
        super(activity);
        downloader = new QuestionPaperDownloadApi();
        // 设置并发数
        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        // Loads the task records kept by OkGo's DownloadManager back into OkDownload, so that
        // tasks stored with save() in an earlier session can be found again by getTask.
        OkDownload.restore(DownloadManager.getInstance().getAll());
    }

    private String getSavePath() {
        return TalkFileUtils.getRootDir(savePath);
    }

    /**
     * Pauses each recorded task and detaches its listener, skipping keys OkDownload no longer
     * knows. Call this last: taskKeys is null afterwards, and both handleProgress and
     * startDownload read it.
     */
    public void pauseAll() {
        // 暂停所有
        for (String taskKey : taskKeys) {
            final DownloadTask task = OkDownload.getInstance().getTask(taskKey);
            if (task != null) {
                task.pause();
                task.unRegister(taskKey);
            }
        }
        taskKeys.clear();
        taskKeys = null;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Only a LOADING or WAITING task is paused, and the view receives the progress before the
     * listener is detached. For any non-null progress the tag leaves taskKeys whatever its status.
     * A null progress does nothing.
     */
    public void handleProgress(Progress progress) {
        if (progress != null) {
            if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
                final DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                if (task != null) {
                    task.pause();
                    if (getView() != null) getView().onProgressChanged(progress);
                    task.unRegister(progress.tag);
                }
            }
            String tag = progress.tag;
            if (taskKeys.contains(tag)) taskKeys.remove(tag);
        }
    }

    /**
     * index travels as extra2 and comes back as zipTaskInfo.index in every unzip event, so the
     * view can locate the row. The task is started only after its folder, file name and extras are
     * set and saved.
     */
    public void startDownload(final int index, final BranoViaSampleBean.TableBean sample, String questionCode
            , String HomeworkNumber) {
        // For questionCode "Q1" and QCode "A02" the key is "Q1A02". It names the listener and is
        // the value taskKeys records.
        String key = questionCode.concat(sample.getQCode());
        DownloadTask task = downloader.downloadPaper(sample.getFilePath(), sample.getQCode(), questionCode, HomeworkNumber, new DownloadListener(key) {
            @Override
            public void onStart(Progress progress) {
            }

            @Override
            public void onProgress(Progress progress) {
                if (getView() != null) {
                    String log = "下载中。。。" + progress.fraction;
                    getView().onTaskStarted(progress);
                }
            }

            @Override
            public void onError(Progress progress) {
                if (getView() != null) {
                    getView().onError(progress);
                    try {
                        // remove(true) also deletes the downloaded file. A task that no longer
                        // exists throws, and the exception is only logged. This cleanup is skipped
                        // when there is no view.
                        OkDownload.getInstance().getTask(progress.tag).remove(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish(final File file, final Progress progress) {
                // 解压缩
                try {
                    // Extracts into the zip path passed through FileUtils.removeExtension. Every
                    // zip event stamps zipTaskInfo with the index from extra2 and stores it on
                    // sample before the view is told.
                    UnzipThread unzipThread = new UnzipThread(file.getPath(), FileUtils.removeExtension(file.getPath()), true, new ZipTaskListener() {
                        @Override
                        public void onStart(ZipTaskInfo zipTaskInfo) {
                            zipTaskInfo.index = (int) progress.extra2;
                            sample.setZipProgress(zipTaskInfo);
                            if (getView() != null)
                                getView().onTaskPaused(zipTaskInfo);
                        }

                        @Override
                        public void onProgress(ZipTaskInfo zipTaskInfo) {
                            String log = "解压缩：" + zipTaskInfo.progress;
                            zipTaskInfo.index = (int) progress.extra2;
                            sample.setZipProgress(zipTaskInfo);
                            if (getView() != null)
                                getView().onTaskAdded(zipTaskInfo);
                        }

                        @Override
                        public void onFinish(ZipTaskInfo zipTaskInfo) {
                            zipTaskInfo.index = (int) progress.extra2;
                            sample.setZipProgress(zipTaskInfo);
                            // 删除压缩包
                            FileUtils.deleteFile(file.getPath());
                            if (getView() != null) {
                                getView().onTaskRemoved(zipTaskInfo);
                                getView().onFileSaved(file, progress);
                            }
                        }

                        @Override
                        public void onError(ZipTaskInfo zipTaskInfo, ZipException e) {
                            zipTaskInfo.index = (int) progress.extra2;
                            sample.setZipProgress(zipTaskInfo);
                            // 删除下载任务
                            OkDownload.getInstance().getTask(progress.tag).remove(true);
                            if (getView() != null) getView().onTaskFinished(zipTaskInfo);
                        }
                    });
                    unzipThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 删除下载任务
                    OkDownload.getInstance().getTask(progress.tag).remove(true);
                } finally {
                    try {
                        // Runs as soon as the unzip thread has started, not when extraction ends.
                        // It also runs when building the thread throws. The download listener is
                        // therefore detached while unzipping continues under its own listener.
                        OkDownload.getInstance().getTask(progress.tag).unRegister(progress.tag);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRemove(Progress progress) {
            }
        });
        // The download target is folder/QCode.zip, so QCode "A02" gives A02.zip. save() stores the
        // record that OkDownload.restore brings back later.
        task.folder(getSavePath())
                .fileName(sample.getQCode().concat(".zip"))
                .extra1(sample.getQCode())
                .extra2(index)
                .extra3(sample.getQHash())
                .save();
        // Removes the folder extracted by an earlier run, folder/QCode, before downloading
        // again.
        IOUtils.delFileOrFolder(new File(task.progress.folder, sample.getQCode()).getPath());
        // 出错或已完成的任务重新下载,其余直接开始
        switch (task.progress.status) {
            case Progress.ERROR:
            case Progress.FINISH:
                task.restart();
                break;
            default:
                task.start();
                break;
        }
        // Keeps a single entry per key even when the same sample is downloaded again.
        if (!taskKeys.contains(key)) taskKeys.add(key);
    }
}
