/*
 * Final screen of a listen-speak session. It reads its routed arguments and shows either a success
 * panel or an error panel, the latter with a resubmit button. Resubmitting sends `data` through
 * the presenter as homework when `workID` is non-empty, or as a plain answer otherwise, and starts
 * a spinner. The view callbacks stop the spinner and swap the panels; the success and submit-error
 * callbacks also post a sticky refresh event, which is homework or sample depending on `workID`.
 * Every view lookup goes through `findCachedView`, which memoizes results in a HashMap.
 */
package com.wh.listen.speak.test

import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent
import com.gardavio.eng100.ixritix.bean.RefreshSampleEventBus
import com.wh.listen.speak.test.presenter.ListenSpeakAnswerPresenter
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseController

import app.util.ToastUtil
import app.util.NetworkUtils
import app.config.speaktest.view.SpeakTestView
import app.util2.setOnClick
import org.greenrobot.eventbus.EventBus

@Route(path = "/listenspeak/lastpager")
class ListenSpeakLastController : BaseController(), SpeakTestView {

    /**
     * False makes `initData` open on the error panel with resubmit enabled. True shows success and
     * immediately posts a refresh event.
     */
    @Autowired
    @JvmField
    var isUpload = false
    @Autowired
    @JvmField
    var answerCode = ""
    @Autowired
    @JvmField
    var qPCode = ""
    @Autowired
    @JvmField
    var qPTitle = ""
    /**
     * Payload passed unchanged to both `submitListenAnswer` and `submitWorkAnswer`.
     */
    @Autowired
    @JvmField
    var data = ""
    /**
     * Empty selects the plain-answer path and `RefreshSampleEventBus`. Any other value selects the
     * homework path and `RefreshHomeworkEvent`.
     */
    @Autowired
    @JvmField
    var workID = ""
    /**
     * Compared with `PRACTICE` only to pick practice or exam wording. It is sent as a string to
     * `submitListenAnswer`.
     */
    @Autowired
    @JvmField
    var answerType = AnswerTypeEntry.PRACTICE.type

    /**
     * Non-null only while the spinner runs. `stopProgressAnimation` treats null as nothing to
     * stop.
     */
    private var progressAnimation: RotateAnimation? = null
    /**
     * Incremented only for error callbacks whose `errorType` is 0.
     */
    private var errorCount: Int = 0
    /**
     * Created in `initPresenters`. Until then, the safe calls in the resubmit methods skip the
     * submission silently.
     */
    private var answerPresenter: ListenSpeakAnswerPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_speak_last
    }

    override fun onRequestFinished() {
    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        val titleView = findCachedView(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val viewById = findCachedView(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        viewById?.let { it.setOnClick { onBackPressed() } }
        titleView?.text = qPTitle
        (findCachedView(R.id.imageProgress) as ImageView?)?.visibility = View.INVISIBLE
        // Any value other than the practice type, such as an exam type, gets the exam wording.
        if (answerType == AnswerTypeEntry.PRACTICE.type) {
            (findCachedView(R.id.tvQuestionPromptBottom) as TextView).text = "练习成绩将在24小时之内发布"
            (findCachedView(R.id.tvGrading) as TextView).text = "练习结束 正在提交答案..."
        } else {
            (findCachedView(R.id.tvQuestionPromptBottom) as TextView).text = "考试成绩将在24小时之内发布"
            (findCachedView(R.id.tvGrading) as TextView).text = "考试结束 正在提交答案..."
        }
        if (!isUpload) {
            (findCachedView(R.id.rlActionSuccess) as RelativeLayout).visibility = View.GONE
            (findCachedView(R.id.rlActionError) as RelativeLayout).visibility = View.VISIBLE
            (findCachedView(R.id.tvGrading) as TextView).text = "提交失败，请点击重新提交！"
            (findCachedView(R.id.resubmit) as RoundTextView).apply {
                this.setOnClick {
                    // Checked when tapped, not when the listener is attached, so the current
                    // `workID` decides between homework and plain-answer resubmission.
                    if (!TextUtils.isEmpty(workID)) {
                        //  检查 网络
                        resubmitWork()
                    } else {
                        //  检查 网络
                        resubmitAnswer()
                    }
                }
            }
        } else {
            (findCachedView(R.id.rlActionSuccess) as RelativeLayout).visibility = View.VISIBLE
            (findCachedView(R.id.rlActionError) as RelativeLayout).visibility = View.GONE
            // Sticky posts are kept by EventBus, so a screen that registers later still receives
            // the latest refresh event.
            if (workID.isNullOrEmpty()) {
                EventBus.getDefault().postSticky(RefreshSampleEventBus(1))
            } else {
                EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
            }
        }
    }

    private fun resubmitAnswer() {
        // Without a network nothing changes except a toast, so the resubmit button stays visible
        // for another try.
        if (NetworkUtils.isNetworkAvailable()) {
            (findCachedView(R.id.resubmit) as RoundTextView).visibility = View.GONE
            if (answerType == AnswerTypeEntry.PRACTICE.type) {
                (findCachedView(R.id.tvGrading) as TextView).text = "练习结束 正在提交答案..."
            } else {
                (findCachedView(R.id.tvGrading) as TextView).text = "考试结束 正在提交答案..."
            }
            startProgressAnimation()
            // Hiding the button before this call prevents a second tap from sending a duplicate
            // request while one is pending.
            answerPresenter?.submitListenAnswer(userId, answerType.toString(), userToken, data)
        } else {
            ToastUtil.showSingleToast("请检查网络！")
        }
    }

    private fun resubmitWork() {
        if (NetworkUtils.isNetworkAvailable()) {
            (findCachedView(R.id.resubmit) as RoundTextView).visibility = View.GONE
            if (answerType == AnswerTypeEntry.PRACTICE.type) {
                (findCachedView(R.id.tvGrading) as TextView).text = "练习结束 正在提交答案..."
            } else {
                (findCachedView(R.id.tvGrading) as TextView).text = "考试结束 正在提交答案..."
            }
            startProgressAnimation()
            answerPresenter?.submitWorkAnswer(userId, workID, userToken, data)
        } else {
            ToastUtil.showSingleToast("请检查网络！")
        }
    }

    override fun onSubmitError(errorType: Int) {
        stopProgressAnimation()
        // `errorType` 0 is only counted. Values of 2 or more end the screen, and 1 just shows the
        // error panel.
        if (errorType == 0) {
            errorCount += 1
        }
        if (errorType >= 2) {
            ToastUtil.showToast("数据答案不符合规范！")
            // `finish()` does not return, so the panel updates and the refresh post below still
            // run on this instance.
            finish()
        }
        (findCachedView(R.id.rlActionSuccess) as RelativeLayout).visibility = View.GONE
        (findCachedView(R.id.rlActionError) as RelativeLayout).visibility = View.VISIBLE
        (findCachedView(R.id.tvGrading) as TextView).text = "提交失败，请点击重新提交！"
        (findCachedView(R.id.resubmit) as RoundTextView).visibility = View.VISIBLE
        // A failed submit still posts a refresh event, matching the success path.
        if (workID.isNullOrEmpty()) {
            EventBus.getDefault().postSticky(RefreshSampleEventBus(1))
        } else {
            EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
        }
    }

    /**
     * Same panel handling as `onSubmitError`, but no refresh event is posted here.
     */
    override fun onUploadError(errorType: Int) {
        stopProgressAnimation()
        if (errorType == 0) {
            errorCount += 1
        }
        if (errorType >= 2) {
            ToastUtil.showToast("数据答案不符合规范！")
            finish()
        }
        (findCachedView(R.id.rlActionSuccess) as RelativeLayout).visibility = View.GONE
        (findCachedView(R.id.rlActionError) as RelativeLayout).visibility = View.VISIBLE
        (findCachedView(R.id.tvGrading) as TextView).text = "提交失败，请点击重新提交！"
        (findCachedView(R.id.resubmit) as RoundTextView).visibility = View.VISIBLE
    }

    override fun onUploadSuccess() {
        stopProgressAnimation()
        (findCachedView(R.id.rlActionSuccess) as RelativeLayout).visibility = View.VISIBLE
        (findCachedView(R.id.rlActionError) as RelativeLayout).visibility = View.GONE
    }

    override fun onSubmitSuccess() {
        stopProgressAnimation()
        (findCachedView(R.id.rlActionSuccess) as RelativeLayout).visibility = View.VISIBLE
        (findCachedView(R.id.rlActionError) as RelativeLayout).visibility = View.GONE
        // The same refresh-event choice as in `initData` and `onSubmitError`.
        if (workID.isNullOrEmpty()) {
            EventBus.getDefault().postSticky(RefreshSampleEventBus(1))
        } else {
            EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
        }
    }

    override fun onLoadData(data: String) {
    }

    fun startProgressAnimation() {
        // Pivot at the image's centre; each full turn takes 500 ms, repeated forever at constant
        // speed until cancelled.
        progressAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 500
            fillAfter = true
            //            Animation.RESTART: 动画从头开始  Animation.REVERSE: 动画倒着执行
            repeatMode = Animation.RESTART
            interpolator = LinearInterpolator()
            repeatCount = Animation.INFINITE
        }
        (findCachedView(R.id.imageProgress) as ImageView?)?.visibility = View.VISIBLE
        (findCachedView(R.id.imageProgress) as ImageView?)?.animation = progressAnimation
        // Calling this again builds a new animation and overwrites the field, so only the latest
        // one can be cancelled by `stopProgressAnimation`.
        progressAnimation?.start()
    }

    fun stopProgressAnimation() {
        // Runs only when an animation exists, so repeated stop calls from several callbacks are
        // no-ops.
        progressAnimation?.apply {
            cancel()
            (findCachedView(R.id.imageProgress) as ImageView?)?.visibility = View.INVISIBLE
            // Cleared so the next stop call knows nothing is running.
            progressAnimation = null
        }
    }

    override fun initPresenters() {
        // Passing this screen as the view means the presenter reports its results through the
        // callbacks above.
        answerPresenter = ListenSpeakAnswerPresenter(this)
        // The class name is used as a tag string for this presenter.
        answerPresenter?.setToken(javaClass.name)
        attachPresenter(answerPresenter, this)
    }

    /**
     * Maps view IDs to views. It is created lazily on first lookup and emptied by
     * `clearViewCache`.
     */
    private var viewCache22:HashMap<Int,View>? = null
    override fun clearViewCache() {
        // After clearing, the next lookup of each ID falls back to `findViewById` and caches the
        // result again.
        viewCache22?.clear()
    }

    override fun findCachedView(viewId: Int): View? {
        if (viewCache22==null){
            viewCache22 = HashMap()
        }
        // A cache hit is returned directly; on a miss the `findViewById` result is stored under
        // the ID before being returned.
        return viewCache22!![viewId]?:findViewById<View>(viewId).apply { viewCache22!![viewId] = this }
    }
}
