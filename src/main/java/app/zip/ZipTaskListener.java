/*
 * Callbacks for an unzip task's start, progress, error and finish, which UnzipThread posts to the
 * UI thread.
 */
package app.zip;

import com.gardavio.eng100.base.utils.zip.ZipException;

public interface ZipTaskListener {

    void onStart(ZipTaskInfo taskInfo);

    void onProgress(ZipTaskInfo taskInfo);

    void onError(ZipTaskInfo taskInfo, ZipException e);

    void onFinish(ZipTaskInfo taskInfo);
}
