/*
 * Downloads the data for one question set, shows its progress, then opens the answer, review or
 * answered-set screen and closes itself. initPresenters creates the presenter. onRequestFinished
 * either skips straight to navigation or starts the download. The presenter's DownloadView
 * callbacks then rewrite the status label, the progress ring and the percentage. The
 * downloadFailed flag links the error callbacks to the single bottom button: after an error the
 * button retries, and otherwise it closes the page. onPause pauses downloads, and onRestart calls
 * downloadIfNeeded again.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.lzy.okgo.model.Progress
import com.lzy.okserver.OkDownload
import com.gardavio.eng100.base.view.CircleProgressView
import com.wh.listen.fullmarks.presenter.FullMarksDownloadQuestionPresenter
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseController

import app.util.ToastUtil
import app.zip.ZipTaskInfo
import app.answer.store.AnswerStore
import app.listen.view.DownloadView
import com.wh.tlbfb.qv.utils.onClick
import kotlin.jvm.JvmField

import java.io.File

@Route(path = "/fullmarks/questiondownload")
class QuestionDownloadController : BaseController(), DownloadView {
    /**
     * Created in initPresenters. Every use goes through ?., so calls made before then do nothing.
     */
    private var presenter: FullMarksDownloadQuestionPresenter? = null
    /**
     * The autowired fields are filled from Intent extras by the generated injector, and
     * navigateToNext forwards most of them to the next screen. For Int fields the declared default
     * applies when the extra is missing. For String fields a missing extra leaves null.
     */
    @Autowired
    @JvmField
    var questionCode: String? = ""
    @JvmField
    @Autowired
    var bookCode: String? = ""
    @JvmField
    @Autowired
    var bookTitle: String? = ""
    @Autowired
    @JvmField
    var pageTitle: String? = ""
    @Autowired
    @JvmField
    var bookType: String? = BookTypeEntry.excellent_course_test.type.toString()
    @Autowired
    @JvmField
    var partId: Int? = 0
    /**
     * Chooses the destination in navigateToNext: 1 or 2 opens the answer page, 3 or 4 opens the
     * review page, and any other value opens nothing.
     */
    @Autowired
    @JvmField
    var partSign: Int? = 1
    @Autowired
    @JvmField
    var specialId: String? = ""
    @Autowired
    @JvmField
    var specialTitle: String? = ""
    @Autowired
    @JvmField
    var level: Int? = 0
    @Autowired
    @JvmField
    var levelName: String? = ""
    @Autowired
    @JvmField
    var questionType: String? = ""
    @Autowired
    @JvmField
    var typeName: String? = ""
    @Autowired
    @JvmField
    var cell: Int? = 0
    @Autowired
    @JvmField
    var answerType: Int? = AnswerTypeEntry.PRACTICE.type
    @Autowired
    @JvmField
    var answerCode: String? = ""
    /**
     * Read with parseBoolean, so only "true" in any letter case counts as answered. "yes", "1" or
     * null do not count.
     */
    @Autowired
    @JvmField
    var isAnswered: String? = "false"
    @Autowired
    @JvmField
    var answerDate: String? = ""
    @Autowired
    @JvmField
    var rightRate: String? = "0"
    @Autowired
    @JvmField
    var userMark: String? = "0"
    @Autowired
    @JvmField
    var workId: String? = ""
    /**
     * Set to true by showMessage, onDownloadUpdate and onTaskFinished. It is cleared only when the
     * bottom button is tapped to retry.
     */
    private var downloadFailed = false
    override fun initPresenters() {
        presenter = FullMarksDownloadQuestionPresenter(activity)
        presenter?.setToken(localClassName)
        attachPresenter(presenter, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_question_download
    }

    public override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        // 初始隐藏toolbar的分割线
        val divider = findViewById<View>(R.id.view_toolbar_line)
        val toolbar = findViewById<View>(R.id.toolbar)
        val tvTitle = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        val containerBack = findViewById<View>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        val downloadContainer = findViewById<ViewGroup>(R.id.consDownloadContainer)
        // Stays hidden until a download actually starts, in onRequestFinished or on retry. A
        // finished task that navigates at once never shows it.
        downloadContainer.visibility = View.GONE
        divider?.visibility = View.GONE
        tvTitle?.text = pageTitle
        containerBack?.onClick { onBackPressed() }
        // Saved once so that a retry can restore the button's layout label after an error replaced
        // it with the retry text.
        val cancelLabel = findViewById<Button>(R.id.btnCancelDownload).text
        // The same button has two roles. In the error state it resets the flag and label and
        // starts downloadIfNeeded again. In any other state it closes the page.
        findViewById<Button>(R.id.btnCancelDownload).onClick {
            if (downloadFailed) {
                downloadFailed = false
                findViewById<Button>(R.id.btnCancelDownload).text = cancelLabel
                presenter?.downloadIfNeeded(userId, userToken, questionCode, bookCode)
                // 切换为下载中样式
                findViewById<TextView>(R.id.tvDownload).text = "下载试题"
                findViewById<CircleProgressView>(R.id.downloadView)?.setShowArrow(false)
                findViewById<ViewGroup>(R.id.consDownloadContainer)?.visibility = View.VISIBLE
            } else {
                // 下载或其他状态下，再次点击直接关闭页面
                finish()
            }
        }
    }

    /**
     * For userId "u1", bookCode "b2" and questionCode "q3", the key is
     * "userCode=u1bookCode=b2qCode=q3". OkDownload only finds a task registered under exactly that
     * string.
     */
    override fun onRequestFinished() {
        // 如果当前任务已存在且状态为 7，直接跳转
        val progressKey = "userCode=$userId" + "bookCode=" + bookCode + "qCode=" + questionCode
        val task = OkDownload.getInstance().getTask(progressKey)
        if (task != null) {
            val p = task.progress
            // Only an existing task with status 7 skips the download. No task, a task without
            // progress, or any other status falls through to downloadIfNeeded.
            if (p != null && p.status == 7) {
                navigateToNext()
                return
            }
        }
        presenter?.downloadIfNeeded(userId, userToken, questionCode, bookCode)
        findViewById<TextView>(R.id.tvDownload).text = "下载试题"
        findViewById<CircleProgressView>(R.id.downloadView)?.setShowArrow(false)
        findViewById<ViewGroup>(R.id.consDownloadContainer)?.visibility = View.VISIBLE
    }

    /**
     * Leads to navigateToNext, the same route taken for a task with status 7, so the next screen
     * opens and this one finishes.
     */
    override fun onDownloadFailed() {
        navigateToNext()
    }

    /**
     * Puts the screen into the same error state as showMessage and onTaskFinished. The next tap on
     * the button retries instead of closing.
     */
    override fun onDownloadUpdate(progress: Progress?) {
        // 显示错误状态并提供重新下载按钮
        downloadFailed = true
        findViewById<TextView>(R.id.tvDownload).text = "下载错误，点击重试"
        val btn = findViewById<Button>(R.id.btnCancelDownload)
        btn.text = "重新下载"
    }

    override fun onTaskAdded(zipProgress: ZipTaskInfo?) {
    }

    /**
     * This and the zip callbacks below only replace the status label and read nothing from their
     * argument.
     */
    override fun onProgress(progress: Progress?) {
        findViewById<TextView>(R.id.tvDownload).text = "下载音频文件"
    }

    override fun onTaskPaused(zipProgress: ZipTaskInfo?) {
        // 解压zip音频文件
        findViewById<TextView>(R.id.tvDownload).text = "解压音频文件"
    }

    override fun onTaskRemoved(zipProgress: ZipTaskInfo?) {
        findViewById<TextView>(R.id.tvDownload).text = "解压音频完成"
    }

    override fun onTaskFinished(zipProgress: ZipTaskInfo?) {
        // 显示错误状态并提供重新下载按钮
        downloadFailed = true
        findViewById<TextView>(R.id.tvDownload).text = "下载错误，点击重试"
        val btn = findViewById<Button>(R.id.btnCancelDownload)
        btn.text = "重新下载"
    }

    /**
     * The fraction is taken as 0 to 1. For example, 0.457 becomes 45.7, which truncates to 45 and
     * shows as "45%". A null progress throws at the !!.
     */
    override fun onTaskStarted(progress: Progress?) {
        findViewById<CircleProgressView>(R.id.downloadView)?.setProgress(progress?.fraction!!, true)
        // 百分比
        findViewById<TextView>(R.id.tvFraction).text = (progress!!.fraction * 100).toInt().toString() + "%"
    }

    /**
     * Moves only the ring, not the percentage text, and does not navigate.
     */
    override fun onDownloadComplete(file: File?, progress: Progress?) {
        findViewById<CircleProgressView>(R.id.downloadView)?.setProgress(progress?.fraction!!, true)
    }

    override fun onProgressChanged(progress: Progress?) {
    }

    override fun showMessage(msg: String?) {
        downloadFailed = true
        findViewById<TextView>(R.id.tvDownload).text = "下载错误，点击重试"
        val btn = findViewById<Button>(R.id.btnCancelDownload)
        btn.text = "重新下载"
    }

    /**
     * Shows whatever message the presenter passes in, without changing the download state.
     */
    override fun onResult(errorMessage: String?) {
        ToastUtil.showToast(errorMessage)
    }

    override fun onPause() {
        super.onPause()
        // Pauses through the presenter when the page leaves the foreground. onRestart then calls
        // downloadIfNeeded to continue.
        presenter?.pauseAllDownloads()
    }

    /**
     * 根据作答状态和 partSign 跳转到对应页面，并关闭当前页
     */
    fun navigateToNext() {
        // Both answered branches send the same extras, including the answer fields, to the
        // answered-set page. They need levelName through userMark to be non-null, because each !!
        // throws otherwise. The extra is checked first, and AnswerStore is consulted only when the
        // extra is not "true".
        if (!isAnswered.isNullOrEmpty() && java.lang.Boolean.parseBoolean(isAnswered)) {
            // 已作答的，跳转至答题集页面
            ARouter.getInstance().build("/fullmarks/firstpager")
                .withString("bookCode", bookCode)
                .withString("bookTitle", bookTitle)
                .withString("qPCode", questionCode)
                .withString("qPTitle", pageTitle)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withString("specialID", specialId)
                .withString("specialTitle", specialTitle)
                .withInt("level", level!!)
                .withString("levelName", levelName!!)
                .withString("questionType", questionType!!)
                .withString("typeName", typeName!!)
                .withInt("cell", cell!!)
                .withInt("answerType", answerType!!)
                .withString("answerCode", answerCode!!)
                .withString("isAnswered", isAnswered!!)
                .withString("answerDate", answerDate!!)
                .withString("rightRate", rightRate!!)
                .withString("userMark", userMark!!)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(this)
            finish()
            return
        }
        // answerType is passed in its string form, so 2 becomes "2". workId takes part in the
        // lookup but is not forwarded to any screen.
        if (AnswerStore.isAnswered(
                userId, bookCode, questionCode, partId, specialId, level, questionType, answerType.toString(), workId
            )
        ) {
            // 已作答的，跳转至答题集页面
            ARouter.getInstance().build("/fullmarks/firstpager")
                .withString("bookCode", bookCode)
                .withString("bookTitle", bookTitle)
                .withString("qPCode", questionCode)
                .withString("qPTitle", pageTitle)
                .withInt("partID", partId!!)
                .withInt("partSign", partSign!!)
                .withString("specialID", specialId)
                .withString("specialTitle", specialTitle)
                .withInt("level", level!!)
                .withString("levelName", levelName!!)
                .withString("questionType", questionType!!)
                .withString("typeName", typeName!!)
                .withInt("cell", cell!!)
                .withInt("answerType", answerType!!)
                .withString("answerCode", answerCode!!)
                .withString("isAnswered", isAnswered!!)
                .withString("answerDate", answerDate!!)
                .withString("rightRate", rightRate!!)
                .withString("userMark", userMark!!)
                .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                .navigation(this)
            finish()
            return
        }
        // The answer and review routes send no answer fields. A null partSign, or any value
        // outside 1 to 4, matches no branch.
        when (partSign) {
            1, 2 -> {
                // 跳转至答题页
                ARouter.getInstance().build("/fullmarks/answer")
                    .withString("bookCode", bookCode)
                    .withString("bookTitle", bookTitle)
                    .withString("qPCode", questionCode)
                    .withString("qPTitle", pageTitle)
                    .withInt("partID", partId!!)
                    .withInt("partSign", partSign!!)
                    .withString("specialID", specialId)
                    .withString("specialTitle", specialTitle)
                    .withInt("level", level!!)
                    .withString("levelName", levelName!!)
                    .withString("questionType", questionType!!)
                    .withString("typeName", typeName!!)
                    .withInt("cell", cell!!)
                    .withInt("answerType", answerType!!)
                    .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    .navigation(this)
            }
            3, 4 -> {
                // 跳转至试题回顾页
                ARouter.getInstance().build("/fullmarks/questionreview")
                    .withString("bookCode", bookCode)
                    .withString("bookTitle", bookTitle)
                    .withString("qPCode", questionCode)
                    .withString("qPTitle", pageTitle)
                    .withInt("partID", partId!!)
                    .withInt("partSign", partSign!!)
                    .withString("specialID", specialId)
                    .withString("specialTitle", specialTitle)
                    .withInt("level", level!!)
                    .withString("levelName", levelName!!)
                    .withString("questionType", questionType!!)
                    .withString("typeName", typeName!!)
                    .withInt("cell", cell!!)
                    .withInt("answerType", answerType!!)
                    .withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    .navigation(this)
            }
        }
        // Runs after every partSign value, so the page closes even when no route was opened.
        finish()
    }

    override fun onRestart() {
        super.onRestart()
        // Calls downloadIfNeeded with the same arguments as onRequestFinished.
        presenter?.downloadIfNeeded(userId, userToken, questionCode, bookCode)
    }
}
