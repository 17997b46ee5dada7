/*
 * Downloads a category's unit zips and unpacks each finished zip. startDownload builds a task
 * through ListenSpecialDownloadApi, keyed by ucode plus unit code, and places it under the user's
 * category folder. It then starts or restarts the task and records the tag in downloadTags for
 * pauseAllTasks. After a download, an UnzipThread extracts the zip and reports to the view with
 * the row index kept in extra2. setCategoryCode must come before startDownload, because
 * String.concat throws on a null category code.
 */
package app.listen.special.presenter;

import androidx.appcompat.app.AppCompatActivity;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.gardavio.eng100.base.utils.zip.ZipException;
import com.wh.listen.special.bean.ListenSpecialUnit;

import app.listen.special.api.ListenSpecialDownloadApi;
import app.listen.special.cache.ListenSpecialPaths;
import app.ui.dialog.BaseActivityPresenter;
import app.util.FileUtils;
import app.zip.UnzipThread;
import app.zip.ZipTaskInfo;
import app.zip.ZipTaskListener;
import listen.special.view.ListenSpecialDownloadView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListenSpecialDownloadPresenter extends BaseActivityPresenter<ListenSpecialDownloadView> {

    private final ListenSpecialDownloadApi downloader = new ListenSpecialDownloadApi();
    private List<String> downloadTags = new ArrayList<>();

    private String categoryCode;

    public ListenSpecialDownloadPresenter(AppCompatActivity activity) {
        super(activity);

        OkDownload.getInstance().getThreadPool().setCorePoolSize(3);
        // Rebuilds tasks from DownloadManager's saved records so getTask finds tasks saved
        // earlier, which startDownload relies on when checking for ERROR or FINISH.
        OkDownload.restore(DownloadManager.getInstance().getAll());

    }

    // 获取专项下载文件夹路径
    private String getUnitFolder(String ucode, String cateCode) {
        return ListenSpecialPaths.buildDownloadPath(ucode, cateCode);
    }

    // 暂停所有任务
    public void pauseAllTasks() {
        for (String tag : downloadTags) {
            DownloadTask task = OkDownload.getInstance().getTask(tag);
            if (task != null) {
                task.pause();
                task.unRegister(tag);
            }
        }
        downloadTags.clear();
        // The list is set to null rather than just emptied, so this must be the presenter's last
        // call: startDownload and pauseDownload both use the list.
        downloadTags = null;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    /**
     * 获取当前专项Code
     */
    public String getCategoryCode() {
        return this.categoryCode;
    }

    /**
     * 暂停一个正在进行的下载任务
     * @param progress 下载返回的Progress
     */
    public void pauseDownload(Progress progress) {
        if (progress != null) {
            // Only running or queued tasks are paused. The view receives the progress before the
            // listener is unregistered, so it can redraw that row.
            if (progress.status == Progress.LOADING || progress.status == Progress.WAITING) {
                DownloadTask task = OkDownload.getInstance().getTask(progress.tag);
                if (task != null) {
                    task.pause();
                    ListenSpecialDownloadView view = getView();
                    if(view != null) {
                        view.onProgressChanged(progress);
                    }
                    task.unRegister(progress.tag);
                }
            }

            // The tag leaves the tracked list whatever the status, so pauseAllTasks skips it
            // later.
            String tag = progress.tag;
            if (downloadTags.contains(tag)) {
                downloadTags.remove(tag);
            }
        }
    }

    /**
     * 新建下载任务，开始下载
     *
     * @param unit
     */
    public void startDownload(int index, ListenSpecialUnit.TableBean unit, String ucode, String deviceToken) {
        // Example: ucode "u1" and unit code "A01" give tag "u1A01", so one user's unit always maps
        // to one OkDownload task.
        String tag = ucode.concat(unit.getUnitCode());
        DownloadTask task = downloader.downloadUnit(tag, unit.getFilePath(), ucode, deviceToken, new DownloadListener(tag) {
            @Override
            public void onStart(Progress progress) {

            }

            @Override
            public void onError(Progress progress) {
                // A failed download is reported, then its task is removed along with its file so
                // the next start begins fresh; both happen only while a view is attached.
                ListenSpecialDownloadView view = getView();
                if(view!=null){
                    view.onError(progress);
                    try {
                        OkDownload.getInstance().getTask(progress.tag).remove(true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish(File file, Progress progress) {
                try {
                    // Extraction runs on its own thread into the zip's path with the extension
                    // removed; the callbacks below capture file and progress from the finished
                    // download.
                    UnzipThread thread = new UnzipThread(file.getPath(), FileUtils.removeExtension(file.getPath()), true, new ZipTaskListener() {
                        @Override
                        public void onStart(ZipTaskInfo params) {
                            ListenSpecialDownloadView view = getView();
                            if(view != null) {
                                view.onTaskPaused(params);
                            }
                        }

                        @Override
                        public void onProgress(ZipTaskInfo params) {
                            String tipMsg = "解压缩："+params.progress;
                            // Each unzip callback copies the row index stored in extra2 into
                            // params so the view can find the row.
                            params.index = (int)progress.extra2;
                            ListenSpecialDownloadView view = getView();
                            if(view != null) {
                                view.onTaskAdded(params);
                            }
                        }

                        @Override
                        public void onError(ZipTaskInfo params, ZipException e) {
                            params.index = (int)progress.extra2;
                            // An unzip failure discards the task and its zip, so the unit must be
                            // downloaded again.
                            OkDownload.getInstance().getTask(progress.tag).remove(true);

                            ListenSpecialDownloadView view = getView();
                            if(view!=null){
                                view.onTaskFinished(params);
                            }
                        }

                        @Override
                        public void onFinish(ZipTaskInfo params) {
                            params.index = (int)progress.extra2;
                            // On success the zip is deleted and only the extracted folder stays.
                            FileUtils.deleteFile(file.getPath());
                            ListenSpecialDownloadView view = getView();
                            if(view!=null){
                                view.onTaskRemoved(params);
                                view.onFileSaved(file, progress);
                            }
                        }
                    });
                    thread.start();
                }catch (Exception e){
                    e.printStackTrace();
                    OkDownload.getInstance().getTask(progress.tag).remove(true);
                } finally {
                    // This finally block runs right after the thread starts, not when unzipping
                    // ends, and unregisters the listener only while a view is attached.
                    ListenSpecialDownloadView view = getView();
                    if(view != null) {
                        //注销tag
                        try {
                            OkDownload.getInstance().getTask(progress.tag).unRegister(progress.tag);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onRemove(Progress progress) {

            }

            @Override
            public void onProgress(Progress progress) {
                ListenSpecialDownloadView view = getView();
                if(view != null) {
                    String tipMsg = "下载中。。。"+progress.fraction;
                    view.onTaskStarted(progress);
                }
            }
        });
        // extra1 holds the unit code, extra2 the list index read back during unzip, and extra3 the
        // file hash; save writes them to the download database.
        task.folder(getUnitFolder(ucode, categoryCode))
                .fileName(unit.getUnitCode().concat(".zip"))
                .extra1(unit.getUnitCode())
                .extra2(index)
                .extra3(unit.getFileHash())
                .save();

        // 删除对应文件夹
        IOUtils.delFileOrFolder(new File(task.progress.folder, unit.getUnitCode()).getPath());

        // 出错或已完成的任务重新下载
        if (task.progress.status != Progress.ERROR && task.progress.status != Progress.FINISH) {
            task.start();
        } else {
            task.restart();
        }

        if (!downloadTags.contains(tag)) {
            downloadTags.add(tag);
        }
    }
}
