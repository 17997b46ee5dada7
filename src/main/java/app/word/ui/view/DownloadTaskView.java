/*
 * Callbacks that report one download task to its screen: start, progress, error, removal, and
 * finish with the saved file. After that come the unzip stages and a copy result.
 */
package app.word.ui.view;

import com.lzy.okgo.model.Progress;

import app.mvp.view.View2;
import app.zip.ZipTaskInfo;

import java.io.File;

public interface DownloadTaskView extends View2 {
    void onDownloadFinish(File file, Progress progress);
    void onUnzipFinish(ZipTaskInfo zipTaskInfo);
    void onUnzipProgress(ZipTaskInfo zipTaskInfo);
    void onUnzipError(ZipTaskInfo zipTaskInfo);

    void onCopyResult(boolean checkable);

    void onRemove(Progress progress);

    void onError(Progress progress);

    void onProgress(Progress progress);

    void onStart(Progress progress);
}
