/*
 * Declares the callbacks a download screen receives on top of View2. Progress-level events carry
 * the download library's Progress, task lifecycle events carry a ZipTaskInfo, and onFileSaved
 * carries both the saved File and its Progress.
 */
package app.download.listener;

import android.view.View;

import com.lzy.okgo.model.Progress;

import app.mvp.view.View2;
import app.zip.ZipTaskInfo;

import java.io.File;

/**
 * 下载对象监听器
 */
public interface BookDownloadView extends View2 {

    /**
     * 下载进度监听
     *
     * @param progress 进度相关目标
     */
    void onProgressChanged(Progress progress);

    /**
     * 任务开始回调
     */
    void onTaskStarted(Progress progress);

    /**
     * 任务添加回调
     */
    void onTaskAdded(ZipTaskInfo task);

    /**
     * 任务完成回调
     */
    void onTaskFinished(ZipTaskInfo task);

    /**
     * 任务移除回调
     */
    void onTaskRemoved(ZipTaskInfo task);

    /**
     * 任务暂停回调
     */
    void onTaskPaused(ZipTaskInfo task);

    /**
     * 当文件下载完成时触发
     */
    void onFileSaved(File file, Progress progress);

    /**
     * Takes no arguments, so unlike the other callbacks it delivers no task or progress data.
     */
    void onStartAll();

    /**
     * 出错时回调
     */
    void onError(Progress progress);

    /**
     * 点击事件回调
     */
    void onItemClicked(View v, int position);
}
