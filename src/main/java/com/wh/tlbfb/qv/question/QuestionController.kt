/*
 * Hosts one question paper, from loading its JSON to showing the result screen. The activity is
 * opened through an ARouter route with @Autowired arguments. onRequestFinished parses the paper
 * either from a locally saved record or through a presenter. Presenter callbacks then store the
 * paper model in a shared PracticeViewModel, build the page fragments and call setupPagers to fill
 * the ViewPager. In a non-review test, pages advance through an ordered chain of audio execute
 * orders that tryQuestionExecuteOrder feeds to the audio bar, and progress is saved along the way.
 * Practice plays each page's own audio. Review shows earlier results. A submission EventBus flag
 * triggers result collation and submission, and then navigation to "/question/result", which
 * finishes this screen.
 */
package com.wh.tlbfb.qv.question

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import app.db.update.model.AnswerRecord
import network.monitor.ScreenStateMonitor
import app.util.ActivityStateUtils
import app.util.AppUtils
import app.util.DateUtil
import app.util.JsonUtils
import app.util.NumberFormatter
import app.util.TextFormatUtil
import app.util.ToastUtil
import app.util.WakeLockUtil
import app.listen.api.ListenApi
import com.wh.tlbfb.qv.R
import app.data.page.PagerDataView
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import app.exam.model.AudioData
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import app.exam.model.CommonData
import app.exam.model.CommonEntry
import com.wh.tlbfb.qv.data.CommonType
import app.exam.model.QuestionExecuteOrder
import app.exam.model.QuestionPagerModel
import com.wh.tlbfb.qv.data.event.EventBusFlag
import app.options.eventbus.EventBusModel
import app.util2.lastClickTime
import app.util2.setOnClickAction
import com.wh.tlbfb.qv.question.presenter.CollationResultDataPresenter
import com.wh.tlbfb.qv.question.presenter.CommonQuestionPresenter
import com.wh.tlbfb.qv.question.presenter.OrganizingResultDataPresenter
import com.wh.tlbfb.qv.question.presenter.ParseAudioJsonPresenter
import com.wh.tlbfb.qv.question.presenter.ParseJsonPresenter
import com.wh.tlbfb.qv.question.presenter.QuestionControllerPresenter
import com.wh.tlbfb.qv.question.presenter.StitchingAudioPresenter
import com.wh.tlbfb.qv.question.presenter.SubmitQuestionResultPresenter
import app.paper.ui.OriginalTextFragment
import app.quiz.adapter.QuestionPagerAdapter
import app.quiz.callback.AnswerDataView
import app.quiz.callback.AudioDataView
import app.quiz.callback.CommonDataView
import app.quiz.callback.MessageView
import app.quiz.callback.PagerListView
import app.quiz.callback.QuestionPagerView
import app.quiz.callback.ReviewView
import app.quiz.callback.SuccessView
import app.quiz.viewmodel.PracticeViewModel
import com.wh.tlbfb.qv.ui.AudioPlayerLayout
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController
import app.ui.base.BaseFragment
import app.ui.base.QuestionPagerFragment
import app.common.util.rx.ObservableTask
import com.wh.tlbfb.qv.utils.ViewAnimHelper
import app.common.util.rx.BaseObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import com.gardavio.eng100.base.view.NoScrollViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

@Route(path = "/question/answer")
class QuestionController : BaseController(), ReviewView<QuestionPagerModel>, PagerDataView, MessageView,
    AnswerDataView, PagerListView, AudioDataView, SuccessView, CommonDataView, QuestionPagerView {
    /**
     * Each getter looks the view up again through findCachedView; the cast throws
     * ClassCastException if the id holds a different view type.
     */
    private val audioContainer: AudioPlayerLayout get() = findCachedView(R.id.audioContainer) as AudioPlayerLayout
    private val imageReadOriginal: ImageView get() = findCachedView(R.id.imageReadOriginal) as ImageView
    private val llReadOriginal: LinearLayout get() = findCachedView(R.id.llReadOriginal) as LinearLayout
    private val pagerContainer: NoScrollViewPager get() = findCachedView(R.id.pagerContainer) as NoScrollViewPager
    private val rlQuestionTool: RelativeLayout get() = findCachedView(R.id.rlQuestionTool) as RelativeLayout
    private val tvPagerCount: TextView get() = findCachedView(R.id.tvPagerCount) as TextView
    private val tvPagerIndicator: TextView get() = findCachedView(R.id.tvPagerIndicator) as TextView
    @JvmField
    @Autowired
    var bookCode: String? = null
    /**
     * Defaults to the model test type when the route supplies no bookType.
     */
    @JvmField
    @Autowired
    var bookType = BookTypeEntry.model_test.type
    /**
     * Defaults to test mode. TEST and PRACTICE take different branches in setupPagers, initData,
     * submitProgress and the page-change listener.
     */
    @JvmField
    @Autowired
    var answerType = AnswerTypeEntry.TEST.type
    /**
     * Replaced with a fresh UUID each time a submission starts, then forwarded to the result and
     * common-question screens.
     */
    @JvmField
    @Autowired
    var answerCode: String? = null
    /**
     * In review, a non-empty value makes onResult build the review data instead of plain pages;
     * showAnswerData overwrites it with the submitted answers.
     */
    @JvmField
    @Autowired
    var resultData: String? = null
    @JvmField
    @Autowired
    var qPCode: String? = null
    @JvmField
    @Autowired
    var qPTitle: String? = null
    /**
     * Start page, which onResult can move to the resume point. The page-change listener keeps it
     * in step with the selected page.
     */
    @JvmField
    @Autowired
    var currentPager = 0

    /**
     * Review mode: no execute-order chain, no progress saving, and back leaves without a prompt.
     */
    @JvmField
    @Autowired
    var isTestReview = false

    @JvmField
    @Autowired
    var version = "1" //默认1

    /**
     * A non-empty value marks homework. It selects submitHomeworkResult, courseType 2 and
     * navigateToResult over navigateToResultWithQp.
     */
    @JvmField
    @Autowired
    var workID = ""

    /**
     * In a non-test review, the value 1 makes onResult show pages directly even when resultData is
     * present.
     */
    @JvmField
    @Autowired
    var actionType = 0

    /**
     * When true, the audio bar is hidden, swiping is disabled and submitProgress saves nothing;
     * showAnswerData sets it after a submission.
     */
    @JvmField
    @Autowired
    var isPromptQuestion = false

    /**
     * Record loaded in onRequestFinished and reused by every submitProgress call, so each save
     * updates the same object.
     */
    var progressData: AnswerRecord? = null

    /**
     * Gates audio resume in onResume and on screen-on. Set when test audio completes, when a page
     * has no orders, or when a saved result already exists.
     */
    var audioFinished = false //是否播放完毕
    /**
     * When true, setupPagers opens the last page instead of currentPager.
     */
    private var audioPending = false //是否暂停播放

    var bookCategory = BookCateEntry.listening_question.type //当前书籍类别

    var questionInfo: String? = null //回看答题结果时候返回的答题过程数据
    /**
     * Page the execute-order chain has reached; in a non-review test, pages beyond it show a
     * warning when swiped to.
     */
    var currentIndex = 0 //当前题号
    /**
     * Computed in onResult with index -1; used as the divisor for the percentage in
     * submitProgress.
     */
    private var totalQuestions = 0 //当前题目总数

    /**
     * Set by the Answer_data_changed event and cleared once flushQuestionCard has posted a
     * refresh.
     */
    var answerDataChanged = false //答题数据改变
    private var submitSuccess = false //提交是否成功

    var audioUrl: String? = null //音频文件路径
    /**
     * Prefix joined to each audio url in getAudioText; also passed when execute orders are built.
     */
    var dataDir: String? = null //解压缩目录

    private var stitchingAudioPresenter: StitchingAudioPresenter? = null //音频文件拼接表现层
    private var parseJsonPresenter: ParseJsonPresenter? = null //数据解析表现层
    private var parseAudioJsonPresenter: ParseAudioJsonPresenter? = null //数据解析表现层
    private var submitResultPresenter: SubmitQuestionResultPresenter? = null //保存答题结果表现层
    private var collationResultPresenter: CollationResultDataPresenter? = null //整理结果表现层
    private var organizingResultPresenter: OrganizingResultDataPresenter? = null //回看前整理数据
    private var questionControllerPresenter: QuestionControllerPresenter? = null //题目控制表现层
    private var commonQuestionPresenter: CommonQuestionPresenter? = null //常见问题表现层

    /**
     * Holds the paper model, result data, audio data and page index/count. onSaveResult re-fetches
     * it through mContext.
     */
    private var audioViewModel: PracticeViewModel? = null //音频缓存数据
    var pagers: MutableList<BaseFragment>? = null //题目列表
    /**
     * Orders for the current page only, rebuilt on every tryQuestionExecuteOrder call.
     */
    private var pageExecuteList = mutableListOf<QuestionExecuteOrder>() //试题播放指令集

    var toast: Toast? = null
    var titleView: TextView? = null
    var backLayout: ConstraintLayout? = null
    private var pagerAdapter: QuestionPagerAdapter? = null
    var promptWindow: DialogPromptWindow? = null

    /**
     * Recorded on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f

    private var networkMonitor: ScreenStateMonitor? = null

    /**
     * Every execute order for the paper, in page order, as delivered to showExecuteItems.
     */
    private var executeList: List<QuestionExecuteOrder>? = null

    /**
     * Lets onSaveResult call setupPagers only once showPagers has supplied the fragments.
     */
    private var pagersLoaded = false

    var readingOriginal = false //是否正在阅读原文
    var originalFragment: OriginalTextFragment? = null

    /**
     * 切换查看原文
     */
    private fun toggleOriginal() {
        // Closing removes the overlay fragment and restores the text icon, so the next toggle
        // opens a new one.
        if (readingOriginal) {
            originalFragment?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
            readingOriginal = false
            imageReadOriginal.setImageResource(R.drawable.ic_topic_text)
        } else {
            // Opening reads the original text of the first audio of the first topic in the first
            // group of the current page. The cast throws if that page is not a
            // QuestionPagerFragment; a null anywhere in the chain gives the string "null".
            originalFragment = OriginalTextFragment().apply {
                val originalText =
                    (pagers!![pagerContainer.currentItem] as QuestionPagerFragment).slide?.groupList?.get(0)?.topicList?.get(
                        0
                    )?.audios?.get(0)?.originalText.toString()
                this.originalText = originalText
            }
            // The fragment is laid over the pages in R.id.originalLayout; onBackPressed closes it
            // before anything else.
            supportFragmentManager.beginTransaction().add(R.id.originalLayout, originalFragment!!).commit()
            readingOriginal = true
            imageReadOriginal.setImageResource(R.drawable.ic_audio_remove)
        }
    }

    /**
     * 跳转至结果界面
     */
    private fun navigateToResult(isPromptQuestionSuccess: Boolean) {
        val questionPagerModel = audioViewModel?.questionPagerModel
        // promptType is 1 for success and 2 otherwise. This variant forwards the resultData field,
        // while navigateToResultWithQp forwards the view model's copy.
        val promptType = if (isPromptQuestionSuccess) {
            1
        } else {
            2
        }
        ARouter.getInstance().build("/question/result")
            .withString("bookCode", bookCode)
            .withInt("bookType", bookType)
            .withString("qPCode", questionPagerModel?.qPCode)
            .withString("qPTitle", questionPagerModel?.title)
            .withString("resultData", resultData)
            .withString("answerCode", answerCode)
            .withString("questionInfo", questionInfo)
            .withInt("answerType", answerType)
            .withString("workID", workID)
            .withString("version", version)
            .withInt("promptType", promptType)
            .navigation()
        // Finishing means back from the result screen does not return to this paper.
        finish()
    }

    /**
     * 跳转至结果界面
     */
    private fun navigateToResultWithQp(isPromptQuestionSuccess: Boolean) {
        val questionPagerModel = audioViewModel?.questionPagerModel
        val promptType = if (isPromptQuestionSuccess) {
            1
        } else {
            2
        }
        ARouter.getInstance().build("/question/result")
            .withString("bookCode", bookCode)
            .withInt("bookType", bookType)
            .withString("qPCode", questionPagerModel?.qPCode)
            .withString("qPTitle", questionPagerModel?.title)
            .withString("resultData", audioViewModel?.resultData)
            .withString("questionInfo", questionInfo)
            .withString("answerCode", answerCode)
            .withInt("answerType", answerType)
            .withString("workID", workID)
            .withString("version", version)
            .withInt("promptType", promptType)
            .navigation()
        finish()
    }

    /**
     * 停止播放
     */
    private fun stopAudioLayout() {
        audioContainer?.release()
    }

    /**
     * 刷新答题卡
     */
    private fun flushQuestionCard() {
        // Posts only outside review and only from the last page. For example, with 5 pagers this
        // fires at currentItem 4.
        if (!isTestReview && pagers!!.size - 1 <= pagerContainer.currentItem) {
            // The flag makes the card refresh once per change rather than on every visit to the
            // last page.
            if (answerDataChanged) {
                EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card)
                answerDataChanged = false
            }
        }
    }

    /**
     * 获取当前页对应的音频路径
     */
    private fun getAudioText(): String {
        // Non-question pages, such as the final page, have no audio and yield an empty path.
        return if (pagers!![pagerContainer.currentItem] is QuestionPagerFragment) {
            val slide = (pagers!![pagerContainer.currentItem] as QuestionPagerFragment).slide
            val audioItem = slide?.groupList?.get(0)?.topicList?.get(0)?.audios?.get(0)
            // The !! throws NullPointerException when the page's first audio entry is missing.
            dataDir + audioItem!!.url
        } else {
            ""
        }
    }


    /**
     * 设置数据,显示在界面上
     */
    private fun setupPagers() {
        dismissLoading()
        titleView?.text = qPTitle
        // Pages must exist before the adapter is built; an empty list stops here with an
        // exception.
        if (pagers == null || pagers!!.isEmpty()) {
            throw NullPointerException("数据有误！")
        }
        // Review counts every page. Practice leaves the final page out of the count (6 fragments
        // show "5"). Test hides the tool row.
        if (isTestReview) {
            rlQuestionTool.visibility = View.VISIBLE
            tvPagerCount.text = pagers?.size.toString()
        } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
            rlQuestionTool.visibility = View.VISIBLE
            tvPagerCount.text = pagers?.let { it.size - 1 }.toString()
        } else {
            rlQuestionTool.visibility = View.GONE
        }
        // Prompt papers lock swiping, so only code can change the page.
        pagerContainer.setScroll(!isPromptQuestion)
        tvPagerIndicator.text = "1"
        pagerAdapter = QuestionPagerAdapter(supportFragmentManager, pagers!!)
        pagerContainer.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            // currentPager is updated before the mode branches so both test and practice see the
            // new position.
            override fun onPageSelected(position: Int) {
                currentPager = position
                when (answerType) {
                    AnswerTypeEntry.PRACTICE.type -> {
                        stopAudioLayout()
                        updatePagerIndicator()
                        flushQuestionCard()
                    }
                    AnswerTypeEntry.TEST.type -> {
                        if (isTestReview) {
                            updatePagerIndicator()
                            stopAudioLayout()
                        } else { //考试模式仅可向前向后，不可预览后面的题目。
                            // Warns when the user swipes ahead of the page the audio has reached,
                            // except onto the final page. For example, with currentIndex 2 and 6
                            // pages, page 3 warns and page 5 does not.
                            if ((currentIndex < currentPager) && (currentPager != pagerAdapter!!.count - 1)) {
                                showHintToast("音频未播放到该题，不能作答！")
                            } else {
                                // Cancels any earlier warning on moving back to a page already
                                // reached.
                                toast?.cancel()
                            }
                            flushQuestionCard()
                        }
                    }
                }
            }
        })
        pagerContainer.adapter = pagerAdapter
        // A saved result exists, so the paper opens on its final page.
        if (audioPending) {
            currentPager = pagerAdapter!!.count - 1
        }
        // The index and count go into the view model before the page is set.
        audioViewModel?.currentPagerIndex = currentPager
        audioViewModel?.pagerCount = pagerAdapter?.count
        // The jump is made without smooth scrolling, so intermediate pages are not passed through.
        pagerContainer.setCurrentItem(currentPager, false)
        // Only a non-review test starts the order chain. Practice plays audio per page through
        // onPageSelected.
        if (!isTestReview) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                tryQuestionExecuteOrder(currentPager)
            }
        }
    }

    /**
     * Drops clicks that come within delayMillis of the previous click stored for the same view,
     * unless the view is Checkable; each accepted click toggles the original-text overlay.
     */
    private inner class ClickThrottleListener(
        private val view: View,
        private val delayMillis: Long,
        private val controller: QuestionController
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.lastClickTime > delayMillis || view is Checkable) {
                view.lastClickTime = currentTimeMillis
                val layout = view as LinearLayout
                controller.toggleOriginal()
            }
        }
    }

    /**
     * Layout resource holding the views looked up by the getters above.
     */
    override fun getLayoutId(): Int {
            currentFocus
            return R.layout.controller_questiom
        }

    /**
     * Each presenter gets mContext and is attached with this activity as its view.
     * parseJsonPresenter's token is set to this class name before attaching.
     */
    override fun initPresenters() {
        parseJsonPresenter = ParseJsonPresenter(mContext)
        submitResultPresenter = SubmitQuestionResultPresenter(mContext)
        collationResultPresenter = CollationResultDataPresenter(mContext)
        questionControllerPresenter = QuestionControllerPresenter(mContext)
        organizingResultPresenter = OrganizingResultDataPresenter(mContext)
        parseAudioJsonPresenter = ParseAudioJsonPresenter(mContext)
        stitchingAudioPresenter = StitchingAudioPresenter(mContext)
        commonQuestionPresenter = CommonQuestionPresenter(mContext)
        parseJsonPresenter?.token = QuestionController::class.java.name
        attachPresenter(parseJsonPresenter, this)
        attachPresenter(submitResultPresenter, this)
        attachPresenter(collationResultPresenter, this)
        attachPresenter(questionControllerPresenter, this)
        attachPresenter(parseAudioJsonPresenter, this)
        attachPresenter(stitchingAudioPresenter, this)
        attachPresenter(commonQuestionPresenter, this)
        attachPresenter(organizingResultPresenter, this)
    }

    override fun initData() {
        // Route arguments are copied into the view model so other code reading it sees the same
        // mode and book.
        audioViewModel = ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        audioViewModel?.bookCode = bookCode
        audioViewModel?.actionType = actionType
        audioViewModel?.answerType = answerType
        audioViewModel?.isPromptQuestion = isPromptQuestion
        audioViewModel?.version = version

        statusBar?.titleBar(R.id.toolbar)?.init()
        titleView = findViewById<View>(R.id.toolbar).findViewById(R.id.toolbarTitle)
        backLayout = findViewById<View>(R.id.toolbar).findViewById(R.id.cons_toolbar_Back)
        backLayout?.let { it.setOnClickAction { onBackPressed() } }
        titleView?.text = qPTitle
        // Invisible until setupPagers decides between VISIBLE and GONE.
        rlQuestionTool.visibility = View.INVISIBLE
        // Review and practice let the audio bar ask for the current page's own audio; review plays
        // non-directly and practice directly.
        if (isTestReview || answerType == AnswerTypeEntry.PRACTICE.type) {
            if (isTestReview) {
                audioContainer?.isDirectly = false
            } else {
                audioContainer?.isDirectly = true
            }
            audioContainer.eventListener = object : AudioPlayerLayout.PlaybackListener {
                override fun onPlaybackStopped() {

                }

                override fun getAudioPath(): String {
                    return getAudioText()
                }

                // Within this branch, only a test review reaches the TEST case.
                override fun onPlaybackCompleted() {
                    when (answerType) {
                        AnswerTypeEntry.TEST.type -> audioFinished = true
                    }
                }
            }
        }
        if (!isTestReview) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                // In a live test the listener keeps control of playback; onSaveResult installs a
                // listener for that mode.
                audioContainer?.actionEnable = false
            }
        }
        if (isPromptQuestion) {
            audioContainer?.visibility = View.GONE
        } else {
            audioContainer?.visibility = View.VISIBLE
        }
        // The wake lock keeps the device awake during the paper and is released in onDestroy.
        WakeLockUtil.acquireWakeLock(mContext)
        llReadOriginal.setOnClickListener(ClickThrottleListener(llReadOriginal, 300, this))
        // Pauses audio when the screen turns off and resumes it on screen-on or unlock, but only
        // while the app is in the foreground and the audio is not finished.
        networkMonitor = ScreenStateMonitor(AppUtils.getAppContext()).apply {
            start(object : ScreenStateMonitor.ScreenStateListener {
                override fun onScreenOff() {
                    if (!ActivityStateUtils.isAppInBackground(this@QuestionController)) {
                        audioContainer?.pauseAudio()
                    }
                }

                override fun onScreenOn() {
                    if (!ActivityStateUtils.isAppInBackground(this@QuestionController) && !audioFinished) {
                        audioContainer?.resumeAudio()
                    }
                }

                override fun onUserPresent() {
                    if (!ActivityStateUtils.isAppInBackground(this@QuestionController) && !audioFinished) {
                        audioContainer?.resumeAudio()
                    }
                }
            })
        }
    }

    /**
     * 保存考试答题进度
     */
    fun submitProgress() {
        // Saves only in a non-review, non-prompt test that has passed the second page.
        if (!isTestReview) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                if (!isPromptQuestion) {
                    if (currentIndex > 1) {
                        val pagerModel = audioViewModel?.questionPagerModel
                        if (null != pagerModel) {
                            val json = JsonUtils.toJson(pagerModel)

                            if (progressData == null) {
                                progressData = AnswerRecord()
                            }
                            progressData?.answerInfo = TextFormatUtil.urlEncode(json)
                            // Counts the questions before the last page reached. onResult reads
                            // this back from correctCount to find the resume page.
                            val qCount =
                                questionControllerPresenter?.getQuestionCountBeforePager(pagerModel, currentIndex - 1)
                            // The record's fields are reused: score holds the total, correctCount
                            // the questions passed and wrongCount the percentage passed.
                            progressData?.score = totalQuestions
                            progressData?.correctCount = qCount!!
                            // Example: with 20 questions and 5 passed, 5 * 100.0 / 20 = 25.0,
                            // formatted to two decimals and truncated to 25.
                            progressData?.wrongCount =
                                NumberFormatter.formatTwoDecimals(qCount!! * 100.0 / totalQuestions).toDouble().toInt()
                            progressData?.qCode = qPCode
                            progressData?.bookCode = bookCode
                            progressData?.workId = workID
                            progressData?.userCode = userId
                            progressData?.answerType = answerType.toString()
                            progressData?.answerSource = qPTitle
                            progressData?.answerDate = DateUtil.getCurrentDateTime()
                            progressData?.bookCate = bookCategory.toString()
                            progressData?.bookType = bookType.toString()
                            progressData?.version = version
                            ListenApi.saveRecord(progressData)
                        }
                    }
                }
            }
        }
    }

    /**
     * Instead of a spinner, this requests the review data for the stored paper and resultData.
     */
    override fun showLoading() {
        val questionPagerModel = audioViewModel?.questionPagerModel
        organizingResultPresenter?.getReviewQuestionData(questionPagerModel, resultData)
    }

    /**
     * Reports the answer, then opens the result screen with promptType 1.
     */
    override fun showResultData(resultData: String) {
        dismissLoading()
        ListenApi.reportAnswer(userId, qPCode, workID, answerType.toString(), version)
        navigateToResult(true)
    }

    override fun onResult(questionPagerModel: QuestionPagerModel) {
        qPCode = questionPagerModel.qPCode
        qPTitle = questionPagerModel.title
        audioViewModel?.questionPagerModel = questionPagerModel
        // Review of a test fetches common-question data first. A homework paper uses courseType 2
        // and any other paper uses courseType 1.
        if (isTestReview) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                var courseType = 0
                if (!workID.isNullOrEmpty()) {
                    courseType = 2
                } else {
                    courseType = 1
                }
                commonQuestionPresenter?.getCommonQuestionMessage(
                    courseType,
                    userId,
                    answerCode,
                    CommonType.review.name,
                    userToken
                )
            } else {
                // Without stored results, or with actionType 1, the plain pages are shown.
                // Otherwise the results are merged into review data first.
                if (TextUtils.isEmpty(resultData) || actionType == 1) {
                    showQuestionPager(questionPagerModel)
                } else {
                    organizingResultPresenter?.getReviewQuestionData(questionPagerModel, resultData)
                }
            }
        } else {
            val record = progressData
            // A record with no answer data marks an unfinished test, so the paper resumes after
            // the counted questions. For example, a returned page index of 3 resumes on page 4,
            // and both currentPager and currentIndex become 4.
            if (record != null && TextUtils.isEmpty(record.answerData)) {
                val pagerIndex = questionControllerPresenter?.getPagerIndexForQuestionCount(
                    questionPagerModel, record.correctCount
                )
                currentPager = pagerIndex!! + 1
                currentIndex = currentPager
            }
            // Index -1 counts every question in the paper.
            totalQuestions = questionControllerPresenter?.getQuestionCountBeforePager(questionPagerModel, -1)!!
            questionControllerPresenter?.getQuestionPagers(questionPagerModel, answerType, isTestReview, this)
            titleView?.text = questionPagerModel.title
        }
    }

    override fun showQuestionPager(questionPagerModel: QuestionPagerModel) {
        audioViewModel?.questionPagerModel = questionPagerModel
        questionControllerPresenter?.getQuestionPagers(questionPagerModel, answerType, isTestReview, this)
    }

    /**
     * Reports and opens the result screen with promptType 1, like showResultData, but forwards the
     * view model's resultData.
     */
    override fun showError(message: String) {
        dismissLoading()
        ListenApi.reportAnswer(userId, qPCode, workID, answerType.toString(), version)
        navigateToResultWithQp(true)
    }

    override fun showMessage(message: String) {

    }

    override fun showAnswerData(answerRecord: AnswerRecord) {
        questionInfo = answerRecord.answerInfo
        resultData = answerRecord.answerData
        // Once answers are being submitted, later submitProgress calls save nothing.
        isPromptQuestion = true
        if (!questionInfo.isNullOrEmpty()) {
            questionInfo = TextFormatUtil.urlDecode(questionInfo)
        }
        audioViewModel?.resultData = resultData
        // Skipped entirely when userId is null; userToken!! throws if the token is null.
        userId?.let {
            if (!workID.isNullOrEmpty()) {
                submitResultPresenter?.submitHomeworkResult(it, workID, resultData!!, userToken!!)
            } else {
                // The single result is wrapped in brackets to send it as a one-element JSON array.
                submitResultPresenter?.submitQuestionResult(it, userToken!!, "[$resultData]")
            }
        }
    }

    override fun onRequestFinished() {
        showLoadingDialog()
        audioUrl = AppUtils.getSubjectItemPath(bookCode, qPCode)
        dataDir = AppUtils.getStorageDirPath(bookCode)
        var jsonData: String? = null
        // A saved record lets the paper be parsed locally from its stored answerInfo; otherwise
        // the question JSON is requested.
        if (ListenApi.checkPurchase(userId, qPCode, workID, answerType.toString(), version)) {
            progressData = ListenApi.createRecord(userId, "", qPCode, workID, answerType.toString(), version)
            val answerInfo = progressData?.answerInfo
            // This local shadows the resultData field, which is left unchanged here.
            val resultData = progressData?.answerData
            if (isTestReview) {
                audioFinished = false
                audioPending = false
            } else {
                // Stored answer data outside review means the paper was already answered, so audio
                // counts as done and setupPagers opens the last page.
                if (resultData.isNullOrEmpty()) {
                    audioFinished = false
                    audioPending = false
                } else {
                    audioFinished = true
                    audioPending = true
                }
            }
            val urlDecode = TextFormatUtil.urlDecode(answerInfo)
            jsonData = urlDecode
            parseJsonPresenter?.parseJson(jsonData!!)
        } else {
            parseJsonPresenter?.readQuestionJson(
                userId,
                qPCode,
                bookCode,
                bookType.toString(),
                version,
                userToken
            )
        }
        // Only a live test needs the audio JSON.
        if (!isTestReview) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                parseAudioJsonPresenter?.readAudioJson(userId, qPCode)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJumpEvent(event: EventBusModel) {
        when (event.flag) {
            EventBusFlag.Notification_jump_pager -> {
                // Jumps without animation to the page index carried by the event.
                pagerContainer.setCurrentItem(event.paramInt, false)
            }
            EventBusFlag.Notification_jump_common_question -> {
                // The cast throws if paramObj is not a CommonEntry.
                val commonEntry = event.paramObj as CommonEntry
                ARouter.getInstance().build("/listen/commonquestion")
                    .withString("itemID", commonEntry.itemID)
                    .withString("itemName", commonEntry.itemName)
                    .withString("questionCode", commonEntry.questionCode)
                    .withString("answerCode", answerCode)
                    .withString("workID", workID)
                    .navigation()
            }
            else -> {}
        }
    }

    override fun showAudioData(newData: AudioData) {
        // The provider returns the same activity-scoped instance, so the new audio data replaces
        // the shared copy.
        audioViewModel = ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        audioViewModel?.audioData = newData
    }

    override fun onBackPressed() {
        // An open original-text overlay is closed first.
        if (readingOriginal) {
            toggleOriginal()
        } else {
            if (!isTestReview) {
                // A live paper asks before leaving. If promptWindow is still set, the press only
                // clears it, so the next press opens a new prompt.
                if (promptWindow == null) {
                    showExitPrompt()
                } else {
                    promptWindow = null
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        audioContainer?.release()
        networkMonitor?.stop()
        WakeLockUtil.releaseWakeLock()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Audio is paused, and progress is saved through ObservableTask with a callback that does
        // nothing.
        audioContainer?.pauseForCall()
        ObservableTask.execute({
            submitProgress()
            true
        }, EmptyBooleanCallback())
    }

    override fun onResume() {
        super.onResume()
        // Audio left finished stays stopped on return.
        if (!audioFinished) {
            audioContainer?.resumeForCall()
        }
    }

    override fun showNoAnswerCount(count: Int) {
        TODO("Not yet implemented")
    }

    override fun onAudioFinished() {

    }

    override fun showReviewUrl(url: String) {

    }

    /**
     * Stores the whole order list for tryQuestionExecuteOrder, then builds the pages.
     */
    override fun showExecuteItems(list: List<QuestionExecuteOrder>) {
        executeList = list
        var executeText = ""
        list.forEach {
            executeText = executeText.plus(it.toString()).plus("\n")
        }
        setupPagers()
    }

    override fun showCommonData(result: CommonData) {
        // Only tests merge the common-question table into the review data.
        when (answerType) {
            AnswerTypeEntry.TEST.type -> {
                val pagerModel = audioViewModel?.questionPagerModel
                organizingResultPresenter?.getReviewCommonQuestionData(
                    pagerModel,
                    result.table,
                    resultData
                )
            }
        }
    }

    override fun showPagers(list: List<BaseFragment>) {
        pagers = list.toMutableList()
        pagersLoaded = true
        // Review and practice show the pages at once. A live test first builds execute orders, and
        // the pages are set up after showExecuteItems delivers them.
        if (isTestReview || answerType == AnswerTypeEntry.PRACTICE.type) {
            setupPagers()
        } else {
            val questionPagerModel = audioViewModel?.questionPagerModel
            parseJsonPresenter?.createQuestionExecuteOrder(dataDir, questionPagerModel)
        }
    }

    override fun showToast(message: String) {
        dismissLoading()
        // Homework uses the field resultData; other papers use the view model's copy. Both use
        // promptType 2.
        if (workID.isNullOrEmpty()) {
            navigateToResultWithQp(false)
        } else {
            navigateToResult(false)
        }
    }

    override fun onPageSelected(index: Int) {
        // In live practice, each selected page loads and plays its own audio file.
        if (answerType == AnswerTypeEntry.PRACTICE.type && !isTestReview) {
            audioContainer?.audioUrl = getAudioText()
            audioContainer?.playAudio()
        }
    }

    override fun onSaveResult(result: Boolean) {
        submitSuccess = result
        // While test audio remains, the bar plays directly from a stitched file built from
        // audioUrl and the first audio group's showText.
        if (!audioFinished) {
            audioContainer?.isDirectly = true
            audioContainer.eventListener = object : AudioPlayerLayout.PlaybackListener {
                override fun onPlaybackStopped() {
                    when (answerType) {
                        AnswerTypeEntry.TEST.type -> {
                        }
                    }
                }

                override fun getAudioPath(): String {
                    audioViewModel = ViewModelProviders.of(mContext).get(PracticeViewModel::class.java)
                    val audioData = audioViewModel?.audioData
                    val audioGroupItem = audioData?.audioGroupList?.get(0)
                    return stitchingAudioPresenter?.getAudioFilePath(audioUrl, audioGroupItem?.showText)!!
                }

                override fun onPlaybackCompleted() {
                    when (answerType) {
                        AnswerTypeEntry.TEST.type -> audioFinished = true
                    }
                }
            }
        }
        // Pages may arrive before or after this callback; the flag avoids building the pager
        // without fragments.
        if (pagersLoaded) {
            setupPagers()
        }
    }

    /**
     * Error path: same navigation as showToast, with promptType 2.
     */
    override fun onResult(error: String) {
        dismissLoading()
        if (workID.isNullOrEmpty()) {
            navigateToResultWithQp(false)
        } else {
            navigateToResult(false)
        }
    }

    /**
     * 更新当前页码指示器
     */
    fun updatePagerIndicator() {
        val index = pagerContainer.currentItem
        // The indicator is 1-based, so index 0 shows "1".
        tvPagerIndicator.text = (index + 1).toString()
        if (!isTestReview) {
            // Outside review, the tool row and audio bar fade in on any page but the last and fade
            // out on the last. For example, with 6 pages, index 5 fades them out. The fade runs
            // only when both views are away from the target alpha.
            if ((pagers!!.size - 1) > index) {
                if ((rlQuestionTool.alpha != 1f) && (audioContainer.alpha != 1f)) {
                    ViewAnimHelper.animateVisible(rlQuestionTool, true)
                    ViewAnimHelper.animateVisible(audioContainer, true)
                }
            } else {
                if ((rlQuestionTool.alpha != 0f) && (audioContainer.alpha != 0f)) {
                    ViewAnimHelper.animateVisible(rlQuestionTool, false)
                    ViewAnimHelper.animateVisible(audioContainer, false)
                }
            }
        }
    }

    /**
     * 显示退出提示
     */
    fun showExitPrompt() {
        // The route is expected to return a DialogPromptWindow fragment; the cast throws
        // otherwise.
        promptWindow = ARouter.getInstance().build("/action/prompt")
            .withString("title", "退出提示")
            .withString("content", "确定要退出答题界面吗")
            .withString("actionLeft", "确定")
            .withString("actionRight", "取消")
            .withInt("actionLeftBackgroundColor", R.color.action_button_background_color_active)
            .withInt("actionRightBackgroundColor", R.color.translate)
            .withInt("actionLeftTextColor", R.color.white)
            .withInt("actionRightTextColor", R.color.item_gray_text_color_daylight)
            .navigation() as DialogPromptWindow
        // The left button finishes the activity. The right button only drops the reference.
        promptWindow!!.onActionEventListener = object : DialogPromptWindow.ActionListener {
            override fun onLeftAction() {
                this@QuestionController.finish()
            }

            override fun onRightAction() {
                promptWindow = null
            }
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(promptWindow!!, "dialogPromptWindow")
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved.
        transaction.commitAllowingStateLoss()
    }

    fun showHintToast(msg: String) {
        // The toast is kept so a later page change can cancel it.
        toast = ToastUtil.showSingleToast(msg)
    }

    fun tryQuestionExecuteOrder(pagerIndex: Int) {
        audioViewModel?.currentPagerIndex = pagerIndex
        // currentIndex marks the page reached; the swipe warning and submitProgress both read it.
        currentIndex = pagerIndex

        val fragment = pagerAdapter?.getItem(pagerIndex)
        // Unlocks the reached page's controls, or the submit button on the final page.
        when (fragment) {
            is QuestionPagerFragment -> {
                fragment.setViewsEnabled(true)
            }
            is QuestionLastPager -> {
                fragment.setSubmitEnabled(true)
            }
        }
        pageExecuteList.clear()
        executeList?.let {
            // 指令按页序排列，超过当前页即停止查找
            for (order in it) {
                // Example: orders with page indexes 0, 0, 1, 2 and pagerIndex 1 collect the third
                // order and stop at the fourth.
                if (order.pagerIndex != null && pagerIndex == order.pagerIndex) {
                    pageExecuteList.add(order)
                } else if (order.pagerIndex != null && pagerIndex < order.pagerIndex!!) {
                    break
                }
            }
        }

        //如果该页没有指令，直接设置音频播放结束
        if (pageExecuteList.size == 0) {
            // A page without orders has nothing to play, so the audio counts as finished.
            audioFinished = true
        }
        audioContainer?.setCurrentExecute(pageExecuteList)

        // Progress is saved first. Only on completion is the finish listener installed, which
        // moves to the next page and repeats this method.
        ObservableTask.execute({
            submitProgress()
            true
        }, object : BaseObserver<Boolean>() {
            override fun onComplete() {
                audioContainer?.onQuestionExecuteListener = object : AudioPlayerLayout.QuestionExecuteListener {
                    override fun onExecuteFinished() {
                        // Advancing currentIndex before the page change keeps the swipe warning
                        // from firing on the new page.
                        currentIndex++
                        pagerContainer?.setCurrentItem(currentIndex)
                        tryQuestionExecuteOrder(currentIndex)
                    }
                }
            }
        }, this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On ACTION_UP, a tap that moved under 50 px on each axis and landed outside the focused
        // EditText posts a hide-keyboard event. The up event then goes through the normal Activity
        // dispatch.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.x
            touchDownY = ev.y
        } else if (ev.action == MotionEvent.ACTION_UP) {
            val offsetX = ev.x - touchDownX
            val offsetY = ev.y - touchDownY
            if (ev.action == MotionEvent.ACTION_UP && currentFocus != null && currentFocus!!.windowToken != null) {
                if (isTouchOutsideEditText(currentFocus, ev)) {
                    if (Math.abs(offsetX) < 50f && Math.abs(offsetY) < 50f) {
                        EventBus.getDefault().post(EventBusFlag.Notification_hide_keyboard)
                    }
                }
            }
            return super.dispatchTouchEvent(ev)
        }
        // Other actions go straight to the window and then onTouchEvent, the same routing Activity
        // uses, without the onUserInteraction call it makes on ACTION_DOWN.
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * 判断点击是否在某个焦点指定的editText外
     *
     * @param currentFocus 目前授予焦点的 view
     * @param event        点击的 event
     * @return true 判定在外 ，false 在内或焦点不是 EditText
     */
    fun isTouchOutsideEditText(currentFocus: View?, event: MotionEvent): Boolean {
        // Compares the touch with the EditText's bounds in window coordinates, using strict
        // inequalities, so a touch on an edge counts as outside. Example: a field at (100, 200)
        // sized 300 x 50 treats (150, 220) as inside. A focus that is not an EditText always gives
        // false.
        if (currentFocus != null && currentFocus is EditText) {
            val location = intArrayOf(0, 0)
            currentFocus.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + currentFocus.height
            val right = left + currentFocus.width
            return !(event.x > left && event.x < right
                    && (event.y > top && event.y < bottom))
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusFunc(event: EventBusFlag) {
        when (event) {
            // flushQuestionCard reads this flag to refresh the answer card once.
            EventBusFlag.Answer_data_changed -> answerDataChanged = true
            EventBusFlag.Notification_submitssion_result -> {
                showLoadingDialog()
                val questionPagerModel = audioViewModel?.questionPagerModel
                // Each submission gets a new answer code, which is then passed to collation and to
                // the result screen.
                answerCode = UUID.randomUUID().toString()
                collationResultPresenter?.organizationResultData(
                    questionPagerModel,
                    userId,
                    answerCode,
                    bookCode,
                    bookCategory,
                    answerType,
                    bookType,
                    version,
                    workID
                )
            }
            else -> {}
        }
    }

    /**
     * Observer for saves whose completion needs no action, as in onPause.
     */
    internal class EmptyBooleanCallback : BaseObserver<Boolean>() {
        override fun onComplete() {
            // 作为占位用，什么也不用做
        }
    }
}
