/*
 * Defines the events a download-task view receives, covering task lifecycle, progress, errors,
 * saved files and list item selection. Each call hands over either an okgo Progress or a
 * ZipTaskInfo record, depending on the event.
 */
package app.ixritix.callback;

import android.view.View;

import com.lzy.okgo.model.Progress;

import java.io.File;

import app.mvp.view.View2;
import app.zip.ZipTaskInfo;

public interface DownloadCallback extends View2 {
    void onTaskAdded(ZipTaskInfo record);

    void onTaskStarted(Progress progress);

    void onTaskPaused(ZipTaskInfo record);

    void onTaskRemoved(ZipTaskInfo record);

    void onProgressChanged(Progress progress);

    void onMessage(String msg);

    void onError(Progress progress);

    void onTaskFinished(ZipTaskInfo record);

    void onCancel();

    /**
     * Delivers the saved file together with the Progress that produced it.
     */
    void onFileSaved(File file, Progress progress);

    void onItemClicked(View v, int position);

    void onPositionChanged(int position);

    void onIndexSelected(int index);
}
