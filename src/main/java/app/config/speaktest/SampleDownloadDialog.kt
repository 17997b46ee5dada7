/*
 * Shows a non-cancelable progress dialog that downloads a sample's audio and reports the outcome
 * to a listener. The caller sets sampleId, downloadPath, sampleInfo, position and actionType
 * before the dialog opens. initData builds the presenter and initViews builds a DownloadData
 * record. initViews then resumes a task that is already loading, or requests a new download URL.
 * The presenter's callbacks move the progress ring and percentage text. Errors set retryFlag so
 * the button restarts the download. A finished unzip reports success and closes the dialog.
 */
package app.config.speaktest

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.booklist.model.DownloadData
import app.booklist.model.SampleData
import app.study.presenter.DownloadPresenter
import app.ui.callback.DownloadDialogView
import app.ui.dialog.BaseDialog
import app.util.ToastUtil
import app.zip.ZipTaskInfo
import com.lzy.okgo.model.Progress
import com.lzy.okserver.OkDownload
import com.gardavio.eng100.base.view.CircleProgressView
import com.wh.listen.speak.test.R
import java.io.File

class SampleDownloadDialog(context: AppCompatActivity) : BaseDialog(context), DownloadDialogView {

    private val activity: AppCompatActivity = context
    var downloadPath: String? = null
    private var cancelButton: Button? = null
    private var fractionText: TextView? = null
    private var presenter: DownloadPresenter? = null
    private var downloadText: TextView? = null
    private var progressView: CircleProgressView? = null
    var sampleId: String? = null
    var firstText: String? = ""
    var secondText: String? = ""
    var sampleInfo: SampleData? = null
    /**
     * position and actionType are force-unwrapped in initViews and in the result callbacks, so
     * leaving either null throws.
     */
    var position: Int? = null
    /**
     * When true, the button re-requests the download; when false, it pauses the task and closes
     * the dialog.
     */
    private var retryFlag: Boolean = false
    private var downloadRecord: DownloadData? = null
    var actionType: Int? = null
    var onDownloadActionListener: OnDownloadActionListener? = null

    override fun onZipFinish(zipProgress: ZipTaskInfo?) {
        // Success is reported only after unzipping ends; onDownloadFinish does nothing.
        this.onDownloadActionListener?.onResult(true, this.actionType!!, this.position!!)
        dismiss()
    }

    override fun onZipError(zipProgress: ZipTaskInfo?) {
        this.retryFlag = true
        this.downloadText?.text = "下载错误，点击重试"
        this.cancelButton?.text = "重新下载"
        val className = OkDownload.getInstance()
        // The task is looked up by the record's tag and removed together with its file, so a retry
        // starts from zero.
        val playTask = className.getTask(downloadRecord?.tag)
        playTask?.remove(true)
        this.onDownloadActionListener?.onResult(false, this.actionType!!, this.position!!)
    }

    override fun onZipProgress(zipProgress: ZipTaskInfo?) {
    }

    override fun onZipStart(zipProgress: ZipTaskInfo?) {

    }

    override fun onAllDone() {
    }

    override fun showMessage(msg: String?) {
        this.retryFlag = true
        this.downloadText?.text = "下载错误，点击重试"
        this.cancelButton?.text = "重新下载"
        ToastUtil.showToast(msg)
    }

    override fun onDownloadProgress(progress: Progress?) {
        // The progress argument is force-unwrapped, so a null progress throws here.
        this.progressView?.setProgress(progress?.fraction!!, true)
        // fraction runs from 0 to 1; for example, 0.426 times 100 is 42.6, toInt gives 42, and the
        // text shows "42%".
        this.fractionText?.text = "${progress?.fraction?.times(100)?.toInt().toString()}%"

    }

    override fun onFileReady(file: File?, progress: Progress?) {
        this.progressView?.setProgress(progress?.fraction!!, true)

    }

    override fun onItemClick(view: View?, position: Int) {

    }

    override fun onItemSelected(position: Int) {

    }

    override fun onDownloadFinish(progress: Progress?) {

    }

    override fun onItemRemoved(position: Int) {

    }

    /**
     * 初始化数据
     */
    override fun initData() {
        presenter = DownloadPresenter(activity)
        presenter?.ucode = sampleId
        presenter?.deviceToken = downloadPath
        putBinding(presenter, this)
    }

    override fun showToast(msg: String?) {
        ToastUtil.showToast(msg)
        dismiss()
    }

    override fun onDetachedFromWindow() {
        // Any task still running here is paused before the base class detaches the window.
        presenter?.pauseAll()
        super.onDetachedFromWindow()
    }

    override fun getLayoutId(): Int =
        R.layout.dialog_download_sample

    override fun initViews() {
        // Back and outside touches cannot close the dialog, so the button and the result callbacks
        // are the only ways out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // 设置dialog的显示样式
        val win = this.window
        val lp = win!!.attributes
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT
        win.setGravity(Gravity.CENTER)
        win.setBackgroundDrawable(ColorDrawable())
        win.setWindowAnimations(R.style.Dialog_Bottom_Animator)
        this.cancelButton = findViewById(R.id.btnCancelDownload)
        this.downloadText = findViewById(R.id.tvDownload)
        this.fractionText = findViewById(R.id.tvFraction)
        this.progressView = findViewById(R.id.downloadView)
        // 不显示角标
        this.progressView?.setShowArrow(false)
        val sourceType = sampleInfo?.qCode
        val bookType = sampleInfo?.bookType
        val bookCode = sampleInfo?.bookCode
        val version = sampleInfo?.version
        // Kotlin string concatenation turns a null sampleId or qCode into the text "null" instead
        // of failing.
        val fileName = sampleId + sampleInfo?.qCode
        val fileHash = sampleInfo?.fileHash

        // The url starts empty and is filled from an existing task or by the later URL request.
        this.downloadRecord = DownloadData("", sourceType, bookType, bookCode, version, fileName, firstText, secondText, fileHash, this.position!!)

        // 重试或取消
        this.cancelButton?.setOnClickListener {
            if (this.retryFlag) {
                this.retryFlag = false
                downloadText?.text = "下载试题音频"
                // A retry clears the flag first, so a click during the new attempt pauses it
                // instead of requesting again.
                this.presenter?.requestDownloadUrl(downloadRecord!!)
            } else {
                // The task is paused, not removed, unlike the error paths, so its partial file is
                // kept.
                this.presenter?.pauseTask(this.downloadRecord?.tag)
                dismiss()
            }
        }

        // 获取任务状态
        val task = if (presenter != null) presenter?.getTask(downloadRecord?.tag) else null
        if (task != null) {
            val progress = task.progress
            this.downloadRecord?.url = progress.url
            // Only a task in the LOADING state is handed to checkDownload; any other state, or no
            // task, falls through to a fresh URL request.
            if (progress != null && progress.status == Progress.LOADING) {
                this.downloadRecord?.url = progress.url
                this.presenter?.checkDownload(downloadRecord!!)
                return
            }
        }
        this.presenter?.requestDownloadUrl(downloadRecord!!)
    }

    override fun onError(progress: Progress?) {
        this.retryFlag = true
        this.downloadText?.text = "下载错误，点击重试"
        this.cancelButton?.text = "重新下载"
        // A failure while removing the task is only printed, so the listener still receives the
        // failure below.
        try {
            val className = OkDownload.getInstance()
            val task = className.getTask(progress?.tag)
            // 移除任务并且移除文件
            task?.remove(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.onDownloadActionListener?.onResult(false, this.actionType!!, this.position!!)
    }

    override fun onStart(progress: Progress?) {
        this.downloadText?.text = "下载试题音频"
    }

    override fun initListeners() {

    }

    /**
     * onResult gets true after unzipping and false on download or unzip errors; showMessage shows
     * the error without calling it.
     */
    interface OnDownloadActionListener {
        fun onResult(isSuccess: Boolean, actionType: Int, position: Int)
    }

}
