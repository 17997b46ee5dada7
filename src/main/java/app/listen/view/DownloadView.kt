/*
 * Callbacks for zip downloads. Task lifecycle events carry a ZipTaskInfo, progress events carry an
 * OkGo Progress, and completion also gives the File. Failure comes through onDownloadFailed with
 * no detail, and text comes through showMessage.
 */
package app.listen.view

import app.ui.base.mvp.StringCallback2
import app.zip.ZipTaskInfo
import com.lzy.okgo.model.Progress
import java.io.File

interface DownloadView : StringCallback2 {
    fun onTaskPaused(zipProgress: ZipTaskInfo?)

    fun onProgress(progress: Progress?)

    fun onTaskAdded(zipProgress: ZipTaskInfo?)

    fun onTaskRemoved(zipProgress: ZipTaskInfo?)

    fun onTaskFinished(zipProgress: ZipTaskInfo?)

    fun onDownloadComplete(file: File?, progress: Progress?)

    fun onTaskStarted(progress: Progress?)

    fun onDownloadFailed()

    fun showMessage(msg: String?)

    fun onProgressChanged(progress: Progress?)

    fun onDownloadUpdate(progress: Progress?)
}
