/*
 * Callbacks a download dialog view implements: start, progress, finish and error events carrying
 * an OkGo Progress, the same four for a ZipTaskInfo, a ready file, item selection, click and
 * removal, an all-done signal, and text messages.
 */
package app.ui.callback

import android.view.View
import app.mvp.view.View2
import app.zip.ZipTaskInfo
import com.lzy.okgo.model.Progress
import java.io.File

interface DownloadDialogView:View2 {
    fun onZipStart(zipProgress: ZipTaskInfo?)
    fun onZipProgress(zipProgress: ZipTaskInfo?)
    fun onZipFinish(zipProgress: ZipTaskInfo?)
    fun onZipError(zipProgress: ZipTaskInfo?)
    fun onDownloadProgress(progress: Progress?)
    fun onFileReady(file: File?,progress: Progress?)
    fun onItemSelected(position: Int)
    fun onItemClick(view: View?,position: Int)
    fun onItemRemoved(position: Int)
    fun onAllDone()
    fun showToast(msg: String?)
    fun onStart(progress: Progress?)
    fun onDownloadFinish(progress: Progress?)
    fun onError(progress: Progress?)
    fun showMessage(msg: String?)
}
