/*
 * Drives per-item content downloads and reports each stage to DownloadDialogView. It requests a
 * download URL and question data from QuestionApi, stores the question data locally, queues the
 * file in OkDownload and unzips it when the download finishes. checkDownload is the entry point:
 * it removes and restarts an existing task for the tag, or falls back to requestDownloadUrl, whose
 * success calls startDownloadTask, whose finish calls unzipDownload. After unzipping, the task's
 * progress is saved with status 7, which makes a later startDownloadTask restart the task instead
 * of configuring it again. init limits OkDownload to one running task and restores all saved
 * tasks, and downloadTags lets pauseAll reach every tag started here.
 */
package app.study.presenter

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import app.answer.db.LocalRecordStore
import app.booklist.model.DownloadData
import app.config.ApiUrls
import app.network.QuestionApi
import app.ui.callback.DownloadDialogView
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.FileUtils
import app.util.JsonUtils
import app.zip.UnzipThread
import app.zip.ZipTaskInfo
import app.zip.ZipTaskListener
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.db.DownloadManager
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.lzy.okserver.download.DownloadTask
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.utils.zip.ZipException
import java.io.File
import java.util.ArrayList

class DownloadPresenter(context: AppCompatActivity) :
    BaseActivityPresenter<DownloadDialogView>(context) {
    private val downloadModel: QuestionApi
    /**
     * Tags are only ever added, in startDownloadTask, so a tag started twice appears twice and
     * pauseAll visits it once per entry.
     */
    private val downloadTags: MutableList<String>

    fun getTask(downloadTag: String?): DownloadTask? {
        return OkDownload.getInstance().getTask(downloadTag)
    }

    /**
     * Pauses each recorded task and unregisters its listener; tags whose task no longer exists are
     * skipped.
     */
    fun pauseAll() {
        for (extraTag in downloadTags) {
            val task = OkDownload.getInstance().getTask(extraTag)
            if (task != null) {
                task.pause()
                // The listener was created as DownloadListener(download.tag), so unregistering by
                // the same tag detaches this presenter's callbacks.
                task.unRegister(extraTag)
            }
        }
    }

    fun pauseTask(downloadTag: String?) {
        val task = OkDownload.getInstance().getTask(downloadTag)
        if (task != null) {
            val progress = task.progress
            val status = progress?.status
            // Only a task in status 2 is paused and reported through onDownloadFinish; for any
            // other status the task is left alone and the view is not told.
            if (status == 2) {
                task.pause()
                if (view != null) {
                    view.onDownloadFinish(task.progress)
                }
            }
        }
    }

    /**
     * An existing task is removed with its file and started again straight away when its stored
     * hash is empty, or when a non-empty fileHash differs from it. Example: extra3 "a1" with
     * fileHash "b2" restarts the task, while an empty fileHash skips the hash check. Statuses 0,
     * 4, 5 and 7 also restart it. With no task, or a task in any other status, a fresh URL is
     * requested.
     */
    fun checkDownload(download: DownloadData) {
        val downloadTask = OkDownload.getInstance().getTask(download.tag)
        if (downloadTask != null) {
            val progress = downloadTask.progress
            if (TextUtils.isEmpty(progress?.extra3.toString()) || !TextUtils.isEmpty(download.fileHash) && download.fileHash != progress.extra3?.toString()) {
                downloadTask.remove(true)
                startDownloadTask(download)
                return
            }
            val status = progress.status
            if (status == 4 || status == 0) {
                downloadTask.remove(true)
                startDownloadTask(download)
                return
            } else if (status == 5 || status == 7) {
                downloadTask.remove(true)
                startDownloadTask(download)
                return
            }
        }
        requestDownloadUrl(download)
    }

    /**
     * Unpacks the archive on a separate UnzipThread into a folder named after the zip path without
     * its extension. Each listener callback copies the list position stored in extra2 into the zip
     * info's index, so the view can match progress to a row.
     */
    fun unzipDownload(zipFile: File, progress: Progress) {
        try {
            try {
                UnzipThread(
                    zipFile.path, FileUtils.removeExtension(
                        zipFile.path
                    ), true,
                    object : ZipTaskListener {
                        public override fun onStart(zipProgress: ZipTaskInfo) {
                            // extra2 is set from download.postion in startDownloadTask, and
                            // toString().toInt() needs it to hold an integer.
                            zipProgress.index = progress.extra2.toString().toInt()
                            if (view != null) {
                                view.onZipStart(zipProgress)
                            }
                        }

                        public override fun onProgress(zipProgress: ZipTaskInfo) {
                            val percent: Float = zipProgress.progress
                            zipProgress.index = progress.extra2.toString().toInt()
                            if (view != null) {
                                view.onZipProgress(zipProgress)
                            }
                        }

                        public override fun onFinish(zipProgress: ZipTaskInfo) {
                            zipProgress.index = progress.extra2.toString().toInt()
                            val task = OkDownload.getInstance().getTask(progress.tag)
                            // Status 7 marks the item as downloaded and unpacked. It is written to
                            // the database and restored so that checkDownload and
                            // startDownloadTask see it later, and then the archive itself is
                            // deleted.
                            progress.status = 7
                            task.updateDatabase(progress)
                            OkDownload.restore(progress)
                            FileUtils.deleteFile(zipFile.path)
                            if (view != null) {
                                view.onZipFinish(zipProgress)
                            }
                            if (view != null) {
                                view.onFileReady(zipFile, progress)
                            }
                        }

                        public override fun onError(zipProgress: ZipTaskInfo, zipException: ZipException) {
                            zipProgress.index = progress.extra2.toString().toInt()
                            val task = OkDownload.getInstance().getTask(progress.tag)
                            if (task != null) {
                                // A failed unzip removes the task and its file, so the next
                                // checkDownload finds no task and requests the URL again.
                                task.remove(true)
                            }
                            if (view != null) {
                                view.onZipError(zipProgress)
                            }
                        }
                    }).start()
            } catch (e: Exception) {
                e.printStackTrace()
                // Reached only when creating or starting the thread throws; errors during
                // unzipping go to onError above.
                val task = OkDownload.getInstance().getTask(progress.tag)
                if (task != null) {
                    task.remove(true)
                }
            }
        } finally {
            // Runs as soon as the thread has been started, not when unzipping ends; any failure
            // here, such as a missing task, is only logged.
            try {
                OkDownload.getInstance().getTask(progress.tag).unRegister(progress.tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Asks the server for the item's file URL and question data, using the ucode and deviceToken
     * properties, so these must be set first. On the success code the question data is saved
     * through LocalRecordStore before the download starts. Code 9001 shows the message and tells
     * the view which position to select, and any other code only shows the message.
     */
    fun requestDownloadUrl(download: DownloadData) {
        downloadModel.fetchQuestionData(
            download.tag!!, download.qCode, ucode, deviceToken, object : StringCallback() {
                public override fun onSuccess(response: Response<String>?) {
                    val info = JsonUtils.fromJson(
                        response?.body(),
                        BaseInfo::class.java
                    )
                    val code = info.code
                    val msg = info.msg
                    val data = info.data
                    if (successCode == code) {
                        // data is read as a flat string map, and a missing DownLoadFileUrl or
                        // QuestionData key yields null.
                        val map = JsonUtils.parseStringMap(data)
                        val downloadFileUrl = map["DownLoadFileUrl"]
                        val questionData = map["QuestionData"]
                        val recordStore = LocalRecordStore(AppUtils.getAppContext())
                        recordStore.saveSampleWithAudio(
                            download.qCode,
                            ucode,
                            download.bookType,
                            download.bookCode,
                            download.version,
                            questionData,
                            ""
                        )

                        // 加入下载任务
                        download.url = ApiUrls.withBaseUrl(downloadFileUrl)
                        startDownloadTask(download)
                    } else if ("9001" == code) {
                        if (view != null) {
                            view.showToast(msg)
                        }
                        if (view != null) {
                            view.onItemSelected(download.postion)
                        }
                    } else {
                        if (view != null) {
                            view.showToast(msg)
                        }
                    }
                }
            })
    }

    /**
     * Creates or reuses the task for the tag, with a listener that forwards start, progress and
     * error to the view and hands the finished file to unzipDownload. A task already in status 5
     * or 7 is restarted as it is. Any other task gets folder, file name, tag (extra1), position
     * (extra2) and fileHash (extra3), then is saved and started, so checkDownload and
     * unzipDownload can read these extras back later.
     */
    fun startDownloadTask(download: DownloadData) {
        val task: DownloadTask? = downloadModel.downloadFile(
            download.tag!!, download
                .url, object : DownloadListener(download.tag) {
                public override fun onStart(progress: Progress?) {
                    if (view != null) {
                        view.onStart(progress)
                    }
                }

                public override fun onProgress(progress: Progress?) {
                    val value: String = progress?.fraction.toString()
                    if (view != null) {
                        view.onDownloadProgress(progress)
                    }
                }

                public override fun onError(progress: Progress?) {
                    if (view != null) {
                        view.onError(progress)
                    }
                }

                public override fun onFinish(t: File?, progress: Progress?) {
                    // Unzipping is triggered directly by the finished download, and both the file
                    // and the progress are forced non-null here.
                    unzipDownload(t!!, progress!!)
                }

                public override fun onRemove(progress: Progress?) {}
            })

        var progress = if (task != null) {
            task.progress
        } else {
            null
        }

        if (progress?.status == 7) {
            task?.restart()
        } else if (progress?.status == 5) {
            task?.restart()
        } else {
            task?.folder(download.folder)?.fileName(download.fileName)
                ?.extra1(download.tag)?.extra2(download.postion)?.extra3(download.fileHash)
                ?.save()
            task?.start()
        }

        // The tag is recorded even when task is null, in which case pauseAll finds nothing for it.
        downloadTags.add(download.tag!!)
    }

    /**
     * Read when requestDownloadUrl builds its request; callers assign them before starting a
     * download.
     */
    var ucode: String? = null
    var deviceToken: String? = null

    init {
        downloadModel = QuestionApi()
        downloadTags = ArrayList()

        // 设置同时下载的数量，其他等待
        OkDownload.getInstance().getThreadPool().setCorePoolSize(1)
        val manager: DownloadManager = DownloadManager.getInstance()
        // Restores every task saved in the download database, so getTask can find tasks from
        // earlier sessions by tag.
        OkDownload.restore(manager.all)
    }
}
