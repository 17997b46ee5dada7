/*
 * View callbacks for a download screen. Download task events carry a ZipTaskInfo or an OkGo
 * Progress, alongside notices for saved files, messages, errors and cancels, and pager or list
 * events for item clicks, page changes and index selection.
 */
package listen.special.view;

import android.view.View;

import com.lzy.okgo.model.Progress;

import app.mvp.view.View2;
import app.zip.ZipTaskInfo;

import java.io.File;

public interface ListenSpecialDownloadView extends View2 {

    void onMessage(String message);

    void onError(Progress progress);

    void onCancel();

    void onStartAll();

    void onTaskAdded(ZipTaskInfo taskInfo);

    void onTaskPaused(ZipTaskInfo taskInfo);

    void onTaskRemoved(ZipTaskInfo taskInfo);

    void onFileSaved(File file, Progress progress);

    void onProgressChanged(Progress progress);

    void onTaskFinished(ZipTaskInfo taskInfo);

    void onTaskStarted(Progress progress);

    void onItemClicked(View view, int position);

    void onPositionChanged(int pageIndex);

    void onIndexSelected(int position);
}
