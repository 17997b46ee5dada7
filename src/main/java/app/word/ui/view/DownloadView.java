/*
 * Callbacks for a download followed by extraction. OkGo Progress drives the download events and
 * ZipTaskInfo the zip start, progress and finish; onZipError also carries the ZipException raised.
 */
package app.word.ui.view;

import com.lzy.okgo.model.Progress;
import com.gardavio.eng100.base.utils.zip.ZipException;

import app.mvp.view.View2;
import app.zip.ZipTaskInfo;

import java.io.File;

public interface DownloadView extends View2 {
    void onFileSaved(File file, Progress progress);

    void onZipError(ZipTaskInfo zipTaskInfo, ZipException e);

    void onZipStart(ZipTaskInfo zipTaskInfo);

    void onZipProgress(ZipTaskInfo zipTaskInfo);

    void onZipFinish(ZipTaskInfo zipTaskInfo);

    void onRemove(Progress progress);

    void onError(Progress progress);

    void onProgress(Progress progress);

    void onStart(Progress progress);
}
