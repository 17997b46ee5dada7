/*
 * Runs a screen where previously missed questions are answered or reviewed as a pager of page
 * fragments, with audio playback, an original-text panel and result submission. initView puts the
 * route's questionJson into WrongQuestionViewModel.answerJson, whose observer has
 * WrongQuestionPresenter parse it; showSheet stores the parsed model in PracticeViewModel and asks
 * WrongQuestionPagerPresenter for fragments, which showSections hands to initPager. Submitting
 * counts unanswered questions, may ask for confirmation, builds the result, then uploads it to the
 * book or homework endpoint depending on workID. One PLMediaPlayer is created lazily by
 * onPlayStateChanged, polled by ProgressTicker and released on completion, track change or
 * destroy. The fields currentPager, isTestReview, answerType and workID steer most branches.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.media.AudioManager
import android.provider.Settings
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.pili.pldroid.player.PLMediaPlayer
import com.pili.pldroid.player.PLOnBufferingUpdateListener
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnPreparedListener
import app.util.AppUtils
import app.util.AudioFocusUtils
import app.util.AudioUtils
import app.util.TextFormatUtil
import app.util.ToastUtil
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoScrollViewPager
import com.wh.listen.fullmarks.presenter.WrongQuestionAnswerResultPresenter
import com.wh.listen.fullmarks.presenter.WrongQuestionPagerPresenter
import com.wh.listen.fullmarks.presenter.WrongQuestionPresenter
import app.listen.view.AnswerSheetView
import app.listen.view.ResultView
import app.listen.view.SectionView
import app.listen.viewmodel2.WrongQuestionViewModel
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.AudioType
import app.exam.model.CommonEntry
import app.exam.model.QuestionPagerModel
import app.exam.model.QuestionViewEntry
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import app.options.eventbus.EventBusModel
import app.util2.lastClickTime
import app.util2.setThrottledClickListener
import app.paper.ui.OriginalTextFragment
import app.quiz.adapter.QuestionPagerAdapter
import app.quiz.viewmodel.PracticeViewModel
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController
import app.ui.base.BaseFragment
import app.config.fullmarks.AudioControllerFragment
import app.ui.listener2.PlayableTask
import app.common.util.rx.ObservableTask
import com.wh.tlbfb.qv.utils.ViewAnimHelper
import app.common.util.rx.BaseObserver
import app.data.page.PagerDataView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/fullmarks/wrongquestionanswer")
class FullMarksWrongQuestionAnswerController : BaseController(), AnswerSheetView,
    SectionView, ResultView, PagerDataView,AudioControllerFragment.PlayListener {

    /**
     * Holds the parsed QuestionPagerModel, the result string and pager settings; set up in
     * initView and read again when submitting and when opening the result screen.
     */
    private var viewModel: PracticeViewModel? = null
    /**
     * Its answerJson LiveData drives parsing; its reportJson and resultInfo feed the retry button
     * shown when promptType is 2.
     */
    private var answerViewModel: WrongQuestionViewModel? = null
    private var presenter: WrongQuestionPresenter? = null
    private var pagerPresenter: WrongQuestionPagerPresenter? = null
    private var resultPresenter: WrongQuestionAnswerResultPresenter? = null

    /**
     * Page fragments in pager order; null until showSections runs, so methods that index it with
     * !! must not run before the pager is built.
     */
    private var pagers: List<BaseFragment>? = null
    private var pagerAdapter: QuestionPagerAdapter? = null

    /**
     * Touch-down coordinates kept by dispatchTouchEvent so that ACTION_UP can measure how far the
     * finger moved.
     */
    private var touchDownX = 0f
    private var touchDownY = 0f
    /**
     * When true the screen only reviews answers: back leaves at once, the page count covers every
     * page and a successful upload stays on this screen instead of opening the result page.
     */
    @JvmField
    @Autowired
    var isTestReview: Boolean = false
    @JvmField
    @Autowired
    var actionType = 0//大类

    /**
     * Page to open first; onPageSelected keeps it equal to the selected page, and
     * getCurrentPageFragment and reloadAudio read it.
     */
    @JvmField
    @Autowired
    var currentPager = 0//页号
    var titleView: TextView? = null
    var backView: ConstraintLayout? = null
    /*音频对象*/
    private var mediaPlayer: PLMediaPlayer? = null //播放器
    /**
     * Repeating task that copies playback position into the current page; cleared whenever
     * playback pauses or stops.
     */
    private var ticker: ProgressTicker? = null //进度显示
    /**
     * True while OriginalTextFragment is attached; toggleOriginal flips it and onBackPressed
     * closes the panel first when it is set.
     */
    private var originalVisible = false //可见性
    private var originalFragment: OriginalTextFragment? = null
    /**
     * Non-null while a confirmation dialog is shown; onBackPressed uses it to decide between
     * opening the exit prompt and just forgetting the current one.
     */
    private var promptWindow: DialogPromptWindow? = null //弹窗提示

    /**
     * All three presenters get the same token, the class name, and are attached with this
     * controller as their view.
     */
    override fun initPresenters() {
        presenter = WrongQuestionPresenter(mContext)
        presenter?.setToken(FullMarksWrongQuestionAnswerController::class.java.name)
        attachPresenter(presenter, this)
        pagerPresenter = WrongQuestionPagerPresenter(mContext)
        pagerPresenter?.setToken(FullMarksWrongQuestionAnswerController::class.java.name)
        attachPresenter(pagerPresenter, this)
        resultPresenter = WrongQuestionAnswerResultPresenter(mContext)
        resultPresenter?.setToken(FullMarksWrongQuestionAnswerController::class.java.name)
        attachPresenter(resultPresenter, this)
    }


    /**
     * Compared with AnswerTypeEntry.PRACTICE.type to decide whether the page counter, tool row and
     * original-text rules of practice mode apply.
     */
    @JvmField
    @Autowired
    var answerType = AnswerTypeEntry.PRACTICE.type
    @JvmField
    @Autowired
    var answerCode = ""//练习编码；

    @JvmField
    @Autowired
    var workID = ""

    @JvmField
    @Autowired
    var workType = ""

    @JvmField
    @Autowired
    var bookCode: String? = ""//课本

    @JvmField
    @Autowired
    var specialItemID: String? = ""//专项

    @JvmField
    @Autowired
    var specialItemName: String? = ""//专项名称

    @JvmField
    @Autowired
    var questionType: String? = ""


    @JvmField
    @Autowired
    var questionJson: String? = ""


    @JvmField
    @Autowired
    var questionTypeName: String? = ""

    /**
     * Cached result report passed back in; when non-empty it seeds reportJson and can go along
     * with the question JSON to the parser.
     */
    @JvmField
    @Autowired
    var resultData: String? = ""

    /**
     * Chooses how the question JSON is parsed and whether the failure bar shows: null or any value
     * other than 0 passes resultData to parseJson, 0 parses the JSON alone, and 2 also reveals the
     * retry bar.
     */
    @JvmField
    @Autowired
    var promptType: Int? = 0


    override fun getLayoutId(): Int {
        return R.layout.controller_full_marks_wrong_question_answer
    }

    /**
     * Sets up the toolbar, view models, network retry, original-text toggle and, for promptType 2,
     * the retry button; setting answerJson at the end is what starts parsing through the observer.
     */
    override fun initView() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        titleView = findViewById<View>(R.id.toolbar)?.findViewById(R.id.toolbarTitle)
        backView =
            findViewById<View>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Back)
        backView?.let {
            it.setThrottledClickListener({ onBackPressed() })
        }
        // Without a workID the title joins the question type name and special item name, so
        // "Listening" and "Part A" become "Listening-Part A"; with a workID a fixed homework title
        // is shown.
        if (workID.isNullOrEmpty()) {
            titleView?.text = questionTypeName + "-" + specialItemName
        } else {
            titleView?.text = "错题作业"
        }

        // The tool row stays hidden until initPager decides, from mode and answer type, whether to
        // show it.
        findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.INVISIBLE
        viewModel = ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        viewModel?.actionType = actionType
        viewModel?.answerType = answerType
        viewModel?.bookCode = bookCode

        findViewById<NetWorkLayout>(R.id.netWorkLayout).setOnNetWorkClickListener(
            object : NetWorkLayout.NetWorkClickListener {
                override fun onNetWorkClick(view: View?, state: NetWorkLayout.NetState?) {
                    // No network sends the user to system wireless settings; an error state calls
                    // onRequestFinished.
                    if (state == NetWorkLayout.NetState.NET_NULL) {
                        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                    } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                        onRequestFinished()
                    }
                }
            })

        val readOriginalView = findViewById<LinearLayout>(R.id.llReadOriginal)
        readOriginalView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val time = System.currentTimeMillis()
                // Ignores a click that comes within 300 ms of the last accepted one, so clicks at
                // 1000 and 1200 ms toggle only once; Checkable views always pass.
                if (time - readOriginalView.lastClickTime > 300L || readOriginalView is Checkable) {
                    readOriginalView.lastClickTime = time
                    toggleOriginal()
                }
            }
        })
        answerViewModel = ViewModelProvider(this).get(WrongQuestionViewModel::class.java)
        // Empty or null JSON is ignored; otherwise the promptType branches pick the parseJson
        // overload, with null treated the same as non-zero.
        answerViewModel?.answerJson?.observe(this, Observer {
            if (it == null || it.isNullOrEmpty()) {
            } else {
                if (promptType == null) {
                    this.presenter?.parseJson(it, resultData)
                } else {
                    if (promptType == 0) {
                        this.presenter?.parseJson(it)
                    } else {
                        this.presenter?.parseJson(it, resultData)
                    }
                }

            }
        })
        // Setting the value here triggers the observer above once this controller is active, which
        // begins the chain that builds the pager.
        if (answerViewModel != null) {
            answerViewModel?.answerJson?.setValue(questionJson)
        }
        if (!resultData.isNullOrEmpty()) {
            if (answerViewModel != null) {
                answerViewModel?.reportJson?.setValue(resultData)
            }
        }

        // promptType 2 shows an error-coloured bar with a retry button for an earlier failed
        // submission.
        if (promptType == 2) {
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSnackBar)
                ?.setBackgroundColor(AppUtils.getColor(R.color.error_background_color))
            findViewById<TextView>(R.id.tvTopSnackBarTitle)?.setText(getString(R.string.QuestionResultFailurePrompt))
            findViewById<RoundTextView>(R.id.resetSumit)?.visibility = View.VISIBLE
            val resetView = findViewById<RoundTextView>(R.id.resetSumit)
            if (resetView != null) {
                resetView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val time = System.currentTimeMillis()
                        if (time - resetView.lastClickTime > 300L || resetView is Checkable) {
                            resetView.lastClickTime = time
                            // With no cached report the result is rebuilt from resultInfo with a
                            // fresh random token; otherwise the cached report is URL-encoded and
                            // uploaded directly.
                            val reportJson = answerViewModel?.reportJson?.getValue()
                            if (reportJson.isNullOrEmpty()) {//提交空缓存报告
                                val resultInfo = answerViewModel?.resultInfo?.getValue() as QuestionPagerModel?
                                val token = TextFormatUtil.randomUuid()
                                resultPresenter?.organizationResultData(
                                    resultInfo, token, bookCode, questionType, questionTypeName, specialItemID, 0L
                                )
                            } else {
                                val data =
                                    TextFormatUtil.urlEncode(reportJson)
                                // An empty workID means a book practice upload; otherwise the
                                // report is uploaded as homework under that workID.
                                if (workID.isNullOrEmpty()) {
                                    resultPresenter?.submitBookResult(bookCode, data, userId, userToken)
                                } else {
                                    resultPresenter?.submitHomeworkResult(workID, data, userId, userToken)
                                }
                            }
                        }
                    }
                })
            }
        } else {
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.GONE
        }

    }


    //提交试题
    private fun submitResult() {
        // Shows loading, then builds the result from the current answer model with a new random
        // token and a zero final argument.
        showLoadingDialog()
        val submitData = viewModel?.questionPagerModel
        val token = TextFormatUtil.randomUuid()
        resultPresenter?.organizationResultData(
            submitData, token, this.bookCode, this.questionType, this.questionTypeName, this.specialItemID, 0L
        )
    }

    /*显示原文*/
    private fun toggleOriginal() {
        // Closing detaches the fragment with an immediate commit that tolerates saved state, hides
        // the frame and restores the text icon.
        if (originalVisible) {
            if (originalFragment != null) {
                supportFragmentManager.beginTransaction().remove(originalFragment!!).commitNowAllowingStateLoss()
            }
            findViewById<FrameLayout>(R.id.originalLayout).visibility = View.INVISIBLE
            originalVisible = false
            findViewById<android.widget.ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_topic_text)
        } else {
            // A fresh OriginalTextFragment is made on each open, filled before it is attached.
            originalFragment = OriginalTextFragment()
            // Uses the pager's current item and casts it to AudioControllerFragment, so this
            // throws if pagers is null or that page is another fragment type.
            val pagerFragment = pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem]
            // Text comes from the first audio of the first topic of the first group of that page's
            // slide, falling back to an empty text when any link is missing.
            var text =
                (pagerFragment as AudioControllerFragment).slide?.groupList?.get(0)?.topicList?.get(0)?.audios?.get(0)?.originalText?.toString() ?: ""
            originalFragment?.originalText = text
            findViewById<FrameLayout>(R.id.originalLayout).visibility = View.VISIBLE
            supportFragmentManager.beginTransaction().add(R.id.originalLayout, originalFragment!!).commitNowAllowingStateLoss()
            originalVisible = true
            findViewById<android.widget.ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_audio_remove)
        }

    }

    /*显示原文的可见性*/
    private fun updateReadOriginalVisibility() {
        // Sets whether the original-text button shows on the selected page, and in answering mode
        // also flushes the answer card when the last page is reached.
        if (this.isTestReview == false) {
            var currentItem = findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem
            // With 5 pagers, item 4 is the last page; the refresh event is posted only while
            // needsCardRefresh is set, which Answer_data_changed sets again.
            if (pagers?.size!! - 1 <= currentItem) {//到达最后一页
                if (needsCardRefresh) {
                    EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card);
                    needsCardRefresh = false;
                }
            } else {
                // Only practice mode adjusts the button on earlier pages; other answer types leave
                // it as it is.
                if (answerType == AnswerTypeEntry.PRACTICE.type) {
                    var targetFragent = getCurrentPageFragment()
                    if(targetFragent != null){
                        val targetTopic = targetFragent?.slide
                        if (targetTopic?.slideType.equals(SlideType.question.name)) {
                            //显示问答题
                            var topic = targetTopic?.groupList?.get(0)?.topicList?.get(0)
                            if (topic != null) {
                                // Read-aloud and oral-expression topics hide the button, other
                                // question topics show it, and non-question slides hide it.
                                if (topic.type.equals(TTypeEntry.readingaloud.name) || topic.type.equals(
                                        TTypeEntry.oralexpression.name
                                    )) {
                                    var question = topic.questionList?.get(0)
                                    var answerValue = question?.answers?.get(0)
                                    var pathName = recordDir + "/record_practice_" + answerValue?.fCode + ".mp3"
                                    topic.audios?.forEach { audioTetra ->
                                        if (audioTetra.type == AudioType.Record.type) {
                                            var sore = audioTetra.recordTime?.toInt()
                                        }
                                    }

                                    if (TextUtils.isEmpty(answerValue?.userContent)) {
                                       //没有用户数据
                                    }
                                    findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                                }else{
                                    findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                                }
                            }
                        }else{
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                        }
                    }

                }

            }
        } else {
            // Review mode applies the same rule on every page, except that a question slide
            // without a topic shows the button.
            var targetFragent = getCurrentPageFragment()
            if(targetFragent != null){
                val targetTopic = targetFragent?.slide
                if (targetTopic?.slideType.equals(SlideType.question.name)) {
                    //显示问答题
                    var topic = targetTopic?.groupList?.get(0)?.topicList?.get(0)
                    if (topic != null) {
                        if (topic.type.equals(TTypeEntry.readingaloud.name) || topic.type.equals(
                                TTypeEntry.oralexpression.name
                            )) {
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                        }else{
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                        }
                    }else{
                        findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                    }
                }else{
                    findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Returns null when the page exists but is not an AudioControllerFragment; an index outside
     * the list still throws.
     */
    private fun findPageFragment(index: Int): AudioControllerFragment? {
        return pagers?.get(index) as? AudioControllerFragment
    }

    /*获取当前页面*/
    private fun getCurrentPageFragment() = findPageFragment(currentPager)

    /**
     * Throws when showSections delivered no pages, otherwise builds the counter, tool row, adapter
     * and page listener and opens currentPager.
     */
    private fun initPager() {
        if (pagers == null || pagers!!.isEmpty()) {
            throw NullPointerException("数据有误！")
        } else {
            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
            // Review counts every page; practice leaves one page out of the total, so 6 pagers
            // show a count of 5.
            if (isTestReview) {
                findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPagerCount).text = pagers!!.size.toString()
            } else {
                if (answerType == AnswerTypeEntry.PRACTICE.type) {
                    findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvPagerCount).text = (pagers!!.size - 1).toString()
                } else {
                    findViewById<RelativeLayout>(R.id.rlQuestionTool).visibility = View.GONE
                }

            }

            findViewById<NoScrollViewPager>(R.id.pagerContainer).setScroll(true)
            findViewById<TextView>(R.id.tvPagerIndicator).text = "1"

            pagerAdapter = QuestionPagerAdapter(supportFragmentManager, pagers!!)
            findViewById<NoScrollViewPager>(R.id.pagerContainer).addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    // Keeps currentPager equal to the selected page before updating the indicator
                    // and original-text button, which both read it.
                    override fun onPageSelected(position: Int) {
                        currentPager = position
                        if (isTestReview) {
                            findViewById<TextView>(R.id.tvPagerIndicator).text = (position + 1).toString()
                        } else {
                            if (answerType == AnswerTypeEntry.PRACTICE.type) {
                                findViewById<TextView>(R.id.tvPagerIndicator).text =
                                    (position + 1).toString()
                            }
                        }
                        updatePageIndicator()
                        updateReadOriginalVisibility()

                    }

                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {

                    }
                })
            // The view model gets the starting page, page count and fixed prompt and version flags
            // before the adapter is attached.
            viewModel?.currentPagerIndex = currentPager
            viewModel?.pagerCount = pagerAdapter?.count
            viewModel?.isPromptQuestion = false
            viewModel?.version = "1"
            findViewById<NoScrollViewPager>(R.id.pagerContainer).setAdapter(pagerAdapter)

            // Jumps without animation to the page passed in by the route.
            findViewById<NoScrollViewPager>(R.id.pagerContainer).setCurrentItem(currentPager, false)
        }
    }

    /**
     * True only when the view is an EditText and the event point lies outside its on-window
     * bounds; an EditText at (100, 200) sized 300 by 80 makes a touch at (50, 250) outside.
     */
    fun isOutsideEditText(view: View?, event: MotionEvent): Boolean {
        if (view == null || view !is EditText) return false
        val location = intArrayOf(0, 0)
        view.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val bottom = top + view.height
        val right = left + view.width

        if (event.x > left && event.x < right && event.y > top && event.y < bottom) return false
        return true
    }

    /**
     * Marks that the answer card list must be refreshed the next time the last page is reached.
     */
    private var needsCardRefresh = true //答题卡答题列表刷新
    /**
     * Shows the one-based page number and, when answering, fades the tool row in on earlier pages
     * and out on the last page; the alpha checks skip an animation that is already done.
     */
    fun updatePageIndicator() {
        val pagePosition = findViewById<NoScrollViewPager>(R.id.pagerContainer).getCurrentItem()
        findViewById<TextView>(R.id.tvPagerIndicator).text = (pagePosition + 1).toString()
        if (!isTestReview) {// 如果在最后一页时显示，则不显示
            if (pagers!!.size - 1 > pagePosition) {
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 1.0f) {
                    ViewAnimHelper.animateAlpha(findViewById<RelativeLayout>(R.id.rlQuestionTool), true)
                }
            } else {
                if (findViewById<RelativeLayout>(R.id.rlQuestionTool).alpha != 0.0f) {
                    ViewAnimHelper.animateAlpha(findViewById<RelativeLayout>(R.id.rlQuestionTool), false)
                }
            }
        }
    }

    /**
     * A submission request first asks the result presenter for the number of unanswered questions,
     * which reaches showQuestionCount.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(notification: EventBusFlag) {
        when (notification) {
            EventBusFlag.Notification_submitssion_result -> {
                resultPresenter?.getNoAnswerQuestionCount(viewModel?.questionPagerModel)
            }

            EventBusFlag.Answer_data_changed -> {
                needsCardRefresh = true
            }
            else -> {
            }
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc1(notification: EventBusModel) {
        when (notification.flag) {
            // Jumps straight to the page index carried by the event.
            EventBusFlag.Notification_jump_pager -> {
                findViewById<NoScrollViewPager>(R.id.pagerContainer)
                    .setCurrentItem(notification.paramInt, false)
            }
            // Opens the common-question screen for the entry, passing this screen's answerCode and
            // workID along.
            EventBusFlag.Notification_jump_common_question -> {
                val entry = notification.paramObj as CommonEntry
                ARouter.getInstance().build("/listen/commonquestion").withString("itemID", entry.itemID)
                    .withString("itemName", entry.itemName)
                    .withString("questionCode", entry.questionCode)
                    .withString("answerCode", answerCode)
                    .withString("workID", workID)
                    .navigation()
            }
            else -> {}
        }
    }

    /**
     * Any presenter error ends loading, switches the network layout to its error state and toasts
     * the message.
     */
    override fun onResult(errorMessage: String?) {
        dismissLoading()
        findViewById<NetWorkLayout>(R.id.netWorkLayout).setCurrentState(NetWorkLayout.NetState.NET_ERROR)
        ToastUtil.showToast(errorMessage)
    }

    /**
     * Stores the page fragments and builds the pager from them.
     */
    override fun showSections(data: List<BaseFragment>) {
        pagers = data
        initPager()
    }

    override fun showEntries(questionViewEntryList: List<QuestionViewEntry>) {

    }

    /**
     * Marks the network state normal, keeps the parsed model for submission and asks for page
     * fragments matching mode and answer type.
     */
    override fun showSheet(data: QuestionPagerModel) {
        findViewById<NetWorkLayout>(R.id.netWorkLayout).setCurrentState(NetWorkLayout.NetState.NET_NORMAL)
        viewModel?.questionPagerModel = data
        pagerPresenter?.getQuestionPagers(
            data, answerType, isTestReview, this, this
        )
    }

    override fun onRequestFinished() {

    }

    /**
     * The count must be non-null here; it decides between an unanswered-question prompt and direct
     * submission.
     */
    override fun showQuestionCount(qCount: Int?) {
        showSubmitPrompt(qCount!!)
    }

    override fun showAnswers(dataJson: String?) {
    }

    /**
     * In review the message is only toasted; otherwise the result screen opens marked as a failed
     * submission.
     */
    override fun showStatus(msg: String?) {
        dismissLoading()
        if (isTestReview) {
            ToastUtil.showToast(msg)
        } else {
            navigateToResult(false)
        }
    }

    /**
     * A page change from the page fragment side reloads the audio length for currentPager.
     */
    override fun onPageSelected(pageIndex: Int) {
        reloadAudio()
    }

    override fun clearAnswers() {
    }

    override fun initData() {
    }

    /*重新读取当前页音频时长*/
    fun reloadAudio() {
        val pagerAudioUrl = getAudioUrl(currentPager)
        val fragment = getCurrentPageFragment()
        if (fragment != null) {
            ObservableTask.execute({ AudioUtils.getAudioDuration(pagerAudioUrl) },
                object : BaseObserver<Long>() {
                    override fun onNext(audioFileVoiceTime: Long) {
                        super.onNext(audioFileVoiceTime)
                        fragment?.setProgress(0)
                        fragment?.setMaxProgress(audioFileVoiceTime.toInt())
                    }
                }, this)
        }
    }


    /**
     * 跳转到结果页面, isPromptSuccess：no 提交失败
     *
     * @param isPromptSuccess 是否成功
     */
    fun navigateToResult(isPromptSuccess: Boolean) {
        val resultValue = viewModel?.resultData
        ARouter.getInstance().build("/fullmarks/wrongquestionresult").withString("bookCode", bookCode)
            .withString("resultData", resultValue)
            .withString("questionTypeName", questionTypeName)
            .withString("questionType", questionType)
            .withString("specialItemID", specialItemID)
            .withString("specialItemName", specialItemName)
            .withString("workID", workID)
            .withString("workType", workType)
            .withString("questionJson",answerViewModel?.answerJson?.getValue())
            .withInt("answerType", answerType)
            .withInt(
                "promptType",
                if (isPromptSuccess) 1 else 2
            )
            .navigation()
        finish()
    }



    /**
     * Gives an empty string for pages that are not AudioControllerFragment and throws for an index
     * outside the list.
     */
    fun getAudioUrl(pageIndex: Int): String? {
        val fragment = pagers?.get(pageIndex)
        return if (fragment is AudioControllerFragment) {
            fragment.findPlayableUrl()
        } else ""
    }

    /**
     * Switching tracks pauses that page, zeroes its progress, stops the ticker and releases the
     * player so the next play builds a fresh one.
     */
    override fun onTrackChanged(pager: Int) {
        var fragment = findPageFragment(pager)
        fragment?.pausePlayback()
        fragment?.setProgress(0)
        ticker?.reset()
        ticker = null
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * Stores the built result for the result screen, URL-encodes it and uploads it as book
     * practice or as homework depending on workID.
     */
    override fun showResult(result: String) {
        viewModel?.resultData = result
        val data = TextFormatUtil.urlEncode(result)
        if (TextUtils.isEmpty(workID)) {
            resultPresenter?.submitBookResult(bookCode, data, userId, userToken)
        } else {
            resultPresenter?.submitHomeworkResult(workID, data, userId, userToken)
        }
    }

    /**
     * After a successful upload the list screen is notified; review stays here, hides the failure
     * bar, posts a success event and sets promptType to 1, while answering opens the result
     * screen.
     */
    override fun showResultDetail(result: String) {
        dismissLoading()

        if (TextUtils.isEmpty(workID)) {
            EventBus.getDefault()
                .post(EventBusFlag.Notification_submit_success_listview)
            if (isTestReview) {
                findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.GONE
                EventBus.getDefault()
                    .post(EventBusFlag.Notification_submit_success_result)
                promptType = 1
            } else {
                navigateToResult(true)
            }
        } else {
            EventBus.getDefault()
                .post(EventBusFlag.Notification_submit_success_listview)
            viewModel?.resultData = result
            if (isTestReview) {
                findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.GONE
                EventBus.getDefault()
                    .post(EventBusFlag.Notification_submit_success_result)
                promptType = 1
            } else {
                navigateToResult(true)
            }
        }

    }


    /**
     * Does nothing without a player; otherwise requests audio focus, pausing on transient or
     * permanent loss, starts the player and starts a ticker through onFinish.
     */
    fun startPlayback() {
        if (mediaPlayer != null) {
            AudioFocusUtils.requestAudioFocus(
                mContext,
                AudioManager.OnAudioFocusChangeListener { focusChange ->
                    val focusMessage = "AudioManager$focusChange"
                    when (focusChange) {
                        AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pausePlayback()
                        AudioManager.AUDIOFOCUS_LOSS -> pausePlayback()
                        else -> {
                        }
                    }
                })
            if (mediaPlayer != null) {
                mediaPlayer?.start()
                ticker = ProgressTicker()
                ticker?.onFinish()
            }
        }
    }

    /**
     * Milliseconds between progress updates from ProgressTicker.
     */
    private var progressIntervalMs: Long = 500//进度更新间隔
    /**
     * Pauses both the page's controls and the player, stops the ticker and gives up audio focus;
     * the player stays loaded for later resumption.
     */
    private fun pausePlayback() {
        getCurrentPageFragment()?.pausePlayback()
        mediaPlayer?.pause()
        ticker?.reset()
        ticker = null
        AudioFocusUtils.abandonAudioFocus()
    }

    /**
     * Runs on AppUtils.handler and reschedules itself every progressIntervalMs; onFinish starts it
     * and reset removes every pending run.
     */
    inner class ProgressTicker : PlayableTask {
        override fun onFinish() {
            AppUtils.handler.post(this)
        }

        override fun run() {
            AppUtils.handler.postDelayed(this, progressIntervalMs)
            runOnUiThread {
                val page = getCurrentPageFragment()
                val duration = mediaPlayer?.duration
                val position = mediaPlayer?.currentPosition
                // Progress is pushed while position is below duration; once it reaches duration
                // the ticker stops itself.
                if (duration!! > position!!) {
                    page?.setProgress(position.toInt())
                } else {
                    reset()
                }
            }
        }

        override fun reset() {
            AppUtils.handler.removeCallbacks(this)
        }
    }

    /**
     * Playing with no player builds one for the page's URL, returning early for an empty or null
     * URL; playing with an existing player resumes it, and stopping pauses it, stops the ticker
     * and gives up focus.
     */
    override fun onPlayStateChanged(pager: Int, playWhenReady: Boolean) {
        if (playWhenReady) {
            if (mediaPlayer == null) {
                val url = getAudioUrl(pager)
                if (url == null || url.isEmpty()) return
                mediaPlayer = PLMediaPlayer(mContext)
                mediaPlayer!!.setDataSource(url)
                mediaPlayer!!.prepareAsync()
                mediaPlayer!!.setOnPreparedListener(object : PLOnPreparedListener {
                    // Once prepared, playback starts and the page's progress range is set from the
                    // player's duration.
                    override fun onPrepared(i: Int) {
                        val fragmet = pagers!![pager] as AudioControllerFragment
                        startPlayback()
                        fragmet.setMaxProgress(mediaPlayer!!.duration.toInt())
                        fragmet.setProgress(0)
                    }
                })
                mediaPlayer!!.setOnBufferingUpdateListener(object : PLOnBufferingUpdateListener {
                    override fun onBufferingUpdate(i: Int) {
                        val bufferingMessage = "setOnBufferingUpdateListener：$i"
                        // Buffering below 100 shows a loading state on the current page, and 100
                        // clears it.
                        if (i < 100) {
                            findPageFragment(currentPager)?.setLoading(true)
                        } else {
                            findPageFragment(currentPager)?.setLoading(false)
                        }
                    }
                })
                mediaPlayer!!.setOnCompletionListener(object : PLOnCompletionListener {
                    // On completion the ticker stops, focus is released, the page resets and the
                    // player is released and nulled so the next play builds a new one.
                    override fun onCompletion() {
                        ticker?.reset()
                        AudioFocusUtils.abandonAudioFocus()
                        getCurrentPageFragment()?.pausePlayback()
                        getCurrentPageFragment()?.setProgress(0)
                        AudioFocusUtils.abandonAudioFocus()
                        mediaPlayer?.release()
                        mediaPlayer = null
                    }
                })
            } else {
                startPlayback()
            }
        } else {
            mediaPlayer?.pause()
            ticker?.reset()
            AudioFocusUtils.abandonAudioFocus()
        }
    }

    /**
     * Records the touch-down point; on ACTION_UP, if the finger moved less than 50 in both axes
     * and the point is outside a focused EditText, it posts an event to hide the keyboard.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            touchDownX = ev.x
            touchDownY = ev.y
        } else if (ev.action == MotionEvent.ACTION_UP) {
            var offsetX = ev.x - touchDownX
            val offsetY = ev.y - touchDownY
            //点击空白位置隐藏软键盘;获取当前focuse后计算,点击部位超过50认为是不需要收起键盘
            if (currentFocus != null) {
                if (currentFocus?.windowToken != null
                    && Math.abs(offsetX) < 50 && Math.abs(offsetY) < 50 && isOutsideEditText(
                        currentFocus, ev
                    )
                )
                    EventBus.getDefault()
                        .post(EventBusFlag.Notification_hide_keyboard)
            }
            return super.dispatchTouchEvent(ev)
        }
        // Events other than up go straight to the window, falling back to onTouchEvent when no
        // view consumes them.
        return if (window.superDispatchTouchEvent(ev)) true else onTouchEvent(ev)
    }


    /**
     * Folder used to build the practice recording path in updateReadOriginalVisibility.
     */
    private var recordDir = ""//录音文件夹

    /*弹窗提示----退出*/
    fun showExitPrompt() {

        promptWindow = ARouter.getInstance().build("/action/prompt")
            .withString("title", "退出提示")
            .withString("content", "确定要退出答题界面吗")
            .withString("actionLeft", "确定")
            .withString("actionRight", "取消")
            .withInt(
                "actionLeftBackgroundColor",
                R.color.action_button_background_color_active
            )
            .withInt("actionRightBackgroundColor", R.color.translate)
            .withInt("actionLeftTextColor", R.color.white)
            .withInt(
                "actionRightTextColor",
                R.color.item_gray_text_color_daylight

            )
            .navigation() as DialogPromptWindow

        promptWindow?.onActionEventListener = object : DialogPromptWindow.ActionListener {
            override fun onLeftAction() {
                finish()
            }

            override fun onRightAction() {
                promptWindow = null
            }
        }
        supportFragmentManager.beginTransaction().add(promptWindow!!, "dialogPromptWindow").setTransition(4097).commitAllowingStateLoss()

    }

    /**
     * 查询未作答题目
     *
     * @param noAnswerCount 未作答题目数量
     */
    fun showSubmitPrompt(noAnswerCount: Int) {
        if (noAnswerCount > 0) {

            promptWindow = ARouter.getInstance().build("/action/prompt")
                .withString("title", "提交答案")
                .withString("content", "你还有" + noAnswerCount + "道题目没有答，是否要提交？")
                .withString("actionLeft", "提交答案")
                .withString("actionRight", "继续答题")
                .withInt(
                    "actionLeftBackgroundColor",
                    R.color.action_button_background_color_active
                )
                .withInt("actionRightBackgroundColor", R.color.translate)
                .withInt("actionLeftTextColor", R.color.white)
                .withInt(
                    "actionRightTextColor",
                    R.color.item_gray_text_color_daylight

                )
                .navigation() as DialogPromptWindow

            promptWindow?.onActionEventListener = object : DialogPromptWindow.ActionListener {
                override fun onLeftAction() {
                    promptWindow = null
                    submitResult()
                }

                override fun onRightAction() {
                    promptWindow = null
                }
            }
            supportFragmentManager.beginTransaction().add(promptWindow!!, "dialogPromptWindow").setTransition(4097).commitAllowingStateLoss()
        } else {
            submitResult()
        }
    }


    /**
     * Leaving the foreground pauses playback and releases audio focus.
     */
    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    /**
     * Resumes playback on return, which only acts if a player is still loaded.
     */
    override fun onResume() {
        super.onResume()
        startPlayback()
    }

    /**
     * Stops and releases the player so nothing keeps playing after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }


    /**
     * Back first closes the original-text panel; review mode then leaves, while answering mode
     * opens the exit prompt or, if one is tracked, just clears it.
     */
    override fun onBackPressed() {
        if (originalVisible) {
            toggleOriginal()
        } else {
            if (isTestReview) {
                super.onBackPressed()
            } else {
                if (promptWindow == null) {
                    showExitPrompt()
                } else {
                    promptWindow = null
                }
            }
        }

    }


}
