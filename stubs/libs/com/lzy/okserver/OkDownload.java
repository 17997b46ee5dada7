// Stand-in for OkServer 2 (com.lzy.net:okserver): the download task registry.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.download.DownloadThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    /**
     * Nothing creates this folder here, unlike OkDownload, whose constructor creates it.
     */
    private final String folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;
    private final DownloadThreadPool threadPool = new DownloadThreadPool();
    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task for tag, made from request if there is none yet; call save() then start(). */
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        DownloadTask task = INSTANCE.taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            INSTANCE.taskMap.put(tag, task);
        }
        return task;
    }

    public static DownloadTask restore(Progress progress) {
        DownloadTask task = INSTANCE.taskMap.get(progress.tag);
        if (task == null) {
            task = new DownloadTask(progress);
            INSTANCE.taskMap.put(progress.tag, task);
        }
        return task;
    }

    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) tasks.add(restore(progress));
        return tasks;
    }

    public String getFolder() {
        return folder;
    }

    public DownloadThreadPool getThreadPool() {
        return threadPool;
    }

    public DownloadTask getTask(String tag) {
        return tag == null ? null : taskMap.get(tag);
    }

    public DownloadTask removeTask(String tag) {
        return taskMap.remove(tag);
    }

    public void removeAll(boolean isDeleteFile) {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) task.remove(isDeleteFile);
    }
}
