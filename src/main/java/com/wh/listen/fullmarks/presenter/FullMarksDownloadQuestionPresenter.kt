/*
 * Fetches a question's metadata, downloads its zip archive and unpacks it, reporting each stage to
 * a DownloadView. downloadIfNeeded looks up the stored Progress for the key ucode + bookCode +
 * qCode and calls requestQuestionData unless that record has status 7. requestQuestionData parses
 * the reply inside an ObservableTask, saves the decoded question JSON locally and passes the
 * archive URL to startDownload. startDownload registers an OkDownload task under a key built the
 * same way, and its finish callback calls unzipQuestionFile, which extracts the archive, marks the
 * record and deletes the zip. taskKeys collects each started key so pauseAllDownloads can reach
 * those tasks.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.remote.CourseApi
import app.util2.getString
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.config.AppDirectories
import app.listen.view.DownloadView
import app.answer.db.LocalRecordStore
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.FileUtils
import app.util.JsonUtils
import app.util.TextFormatUtil
import app.zip.UnzipThread
import app.zip.ZipTaskInfo
import app.zip.ZipTaskListener
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.db.DownloadManager
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.IOUtils
import com.lzy.okserver.OkDownload
import com.lzy.okserver.download.DownloadListener
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.base.utils.zip.ZipException
import com.gardavio.eng100.ixritix.bean.QuestionInfo
import com.wh.listen.fullmarks.R
import com.wh.tlbfb.qv.util.RequestErrorException
import io.reactivex.ObservableEmitter
import java.io.File

class FullMarksDownloadQuestionPresenter(context: AppCompatActivity?) :
    BaseActivityPresenter<DownloadView>(context) {

    /**
     * Gets one entry per startDownload call and is never cleared here, so the same key can appear
     * more than once; pauseAllDownloads walks every entry.
     */
    private val taskKeys: MutableList<String> = ArrayList()
    private var repository: CourseApi? = CourseApi()

    /**
     * Sets the shared download pool's core size to 3, then restores every persisted Progress so
     * getTask can find tasks from earlier runs by their key.
     */
    init {
        val downloadInstance = OkDownload.getInstance()
        downloadInstance.threadPool.setCorePoolSize(3)
        val tasks = DownloadManager.getInstance().all
        OkDownload.restore(tasks)
    }

    /**
     * For example, bookCode "B1" with "/" as separator gives LISTEN_UPLOAD_PATH + "/B1/Subject/";
     * a null bookCode puts the text "null" into the path.
     */
    private fun buildSubjectPath(bookCode: String?): String {
        return AppDirectories.LISTEN_UPLOAD_PATH + File.separator + bookCode + "/Subject" + File.separator
    }

    fun unzipQuestionFile(zip: File?, progress: Progress?) {
        var task: UnzipThread
        try {
            // Extracts next to the archive into a folder named after it without the extension, so
            // .../Subject/Q7.zip unpacks into .../Subject/Q7.
            task = UnzipThread(zip?.path, FileUtils.removeExtension(zip?.path), true, object : ZipTaskListener {
                override fun onError(info: ZipTaskInfo, e: ZipException) {
                    // remove(true) drops both the download record and its file, so the next
                    // downloadIfNeeded finds no record and requests the question again.
                    OkDownload.getInstance().getTask(progress?.tag)?.remove(true)
                    view?.onTaskFinished(info)
                }

                override fun onProgress(info: ZipTaskInfo) {
                    val progress = info.progress
                    view?.onTaskAdded(info)
                }

                override fun onStart(info: ZipTaskInfo) {
                    view?.onTaskPaused(info)
                }

                override fun onFinish(info: ZipTaskInfo) {
                    // Status 7 marks a download whose archive has been unpacked
                    OkDownload.getInstance()
                        .getTask(progress?.tag)
                        .updateDatabase(progress?.apply { status = 7 })
                    // The zip is deleted only after the status 7 record is written, so a finished
                    // record never points at an archive that is still needed.
                    FileUtils.deleteFile(zip?.path)
                    view?.onTaskRemoved(info)
                    view?.onDownloadFailed()
                }
            })
            task.start()
        } catch (e: Exception) {
            e.printStackTrace()
            OkDownload.getInstance().getTask(progress?.tag)?.remove(true)
        } finally {
            try {
                OkDownload.getInstance().getTask(progress?.tag).unRegister(progress?.tag)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun downloadIfNeeded(ucode: String?, deviceToken: String?, qCode: String?, bookCode: String?) {
        // Nulls become the text "null" when concatenated; for example, "u1", "b2" and "q3" give
        // "u1b2q3", the same key that startDownload builds.
        val key = ucode + bookCode + qCode
        val progress = DownloadManager.getInstance().get(key)
        // A missing record, or one in any other state such as paused or failed, leads to a fresh
        // metadata request before any download starts.
        if (progress == null || progress.status != 7) {
            requestQuestionData(ucode, deviceToken, qCode, bookCode)
        } else {
            view?.onDownloadFailed()
        }
    }

    fun pauseAllDownloads() {
        // Keys whose task is gone from OkDownload return null and are skipped.
        for (key in taskKeys) {
            val downloadTask = OkDownload.getInstance().getTask(key)
            if (downloadTask != null) {
                downloadTask.pause()
                downloadTask.unRegister(key)
            }
        }
    }

    fun startDownload(downloadUrl: String?, ucode: String?, qCode: String?, bookCode: String?) {
        val key = ucode + bookCode + qCode
        taskKeys.add(key)
        // The listener is registered under the same key, and its onFinish passes the downloaded
        // file and its Progress to unzipQuestionFile.
        val downloadTask = repository?.createDownloadTask(downloadUrl, key, object : DownloadListener(key) {
            override fun onRemove(progress: Progress?) {}

            override fun onProgress(progress: Progress?) {
                view?.onTaskStarted(progress)
            }

            override fun onFinish(file: File?, progress: Progress?) {
                view?.onDownloadComplete(file, progress)
                unzipQuestionFile(file, progress)
            }

            override fun onError(progress: Progress?) {
                view?.onDownloadUpdate(progress)
            }

            override fun onStart(progress: Progress?) {
                view?.onProgress(progress)
            }

        })
        // The folder and file name are set before save so the persisted Progress holds the final
        // path, and extra1 keeps the question code.
        downloadTask?.folder(buildSubjectPath(bookCode))?.fileName("$qCode.zip")
            ?.extra1(qCode)
            ?.save()
        val path = downloadTask?.progress?.folder
        // The folder ends with a separator, so this deletes the previously extracted folder for
        // this question before downloading again.
        IOUtils.delFileOrFolder(path + qCode)
        val zipTaskInfo = ZipTaskInfo()
        zipTaskInfo.status = 160
        zipTaskInfo.progress = 0f
        // The `!!` requires a repository and a task progress, and throws otherwise. Statuses 4 to
        // 7 go through restart, and every other status goes through start.
        when (downloadTask?.progress?.status!!) {
            4, 5, 6, 7 -> downloadTask?.restart()
            else -> downloadTask?.start()
        }
    }

    fun requestQuestionData(ucode: String?, deviceToken: String?, qCode: String?, bookCode: String?) {
        val key = ucode + bookCode + qCode
        repository?.fetchQuestionData(key, qCode, bookCode, ucode,
            deviceToken, object : StringCallback() {
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // A failed request only shows the no-network prompt and does not retry.
                    view?.showMessage(AppUtils.getString(R.string.NoNetWorkPrompt))
                }

                override fun onSuccess(response: Response<String>?) {
                    val body = response?.body()!!
                    ObservableTask.create({ e: ObservableEmitter<QuestionInfo> ->
                        val baseInfo = JsonUtils.fromJson(body, BaseInfo::class.java)
                        // A BaseInfo target is passed on as parsed; otherwise its data is unwrapped
                        if (QuestionInfo::class.java == BaseInfo::class.java) {
                            e.onNext(baseInfo as QuestionInfo)
                        } else {
                            val data = baseInfo.getData()
                            val code = baseInfo.getCode()
                            val msg = baseInfo.getMsg()
                            // When the code is "0000", the data is parsed into a QuestionInfo; any
                            // other code reaches the observer's onError as a RequestErrorException
                            // that carries the server message.
                            if (code == "0000") {
                                e.onNext(JsonUtils.fromJson(data, QuestionInfo::class.java))
                            } else {
                                e.onError(RequestErrorException(msg))
                            }
                        }
                        e.onComplete()
                    }, object : BaseObserver<Any>() {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            if (e is RequestErrorException) {
                                // An error whose message is null is dropped without telling the
                                // view.
                                val errorMessage = e.message ?: return
                                view?.onResult(errorMessage)
                            }
                        }

                        override fun onComplete() {
                            super.onComplete()
                        }

                        override fun onNext(t: Any) {
                            super.onNext(t)
                            val info = t as QuestionInfo?
                            val downLoadFileUrl = info?.downLoadFileUrl
                            val urlDecode = TextFormatUtil.urlDecode(info?.questionData)
                            // questionData must URL-decode to a JSON object, otherwise this cast
                            // throws.
                            val json = JsonParser().parse(urlDecode) as JsonObject
                            // The code used from here on comes from the decoded JSON, not from the
                            // qCode argument, so the download key matches downloadIfNeeded's key
                            // only when the two agree.
                            val questionCode = json.getString("QPCode")
                            val storage = LocalRecordStore(AppUtils.getAppContext())
                            // The sample is stored before the download starts, so the local record
                            // exists even if the download later fails.
                            storage.saveSample(questionCode, ucode, bookCode, urlDecode)
                            startDownload(downLoadFileUrl, ucode, questionCode, bookCode)
                        }
                    })
                }
            })
    }
}
