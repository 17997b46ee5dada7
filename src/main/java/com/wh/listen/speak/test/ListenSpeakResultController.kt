/*
 * Shows the result screen of a listen-and-speak paper: the score, the class rank, an answer sheet
 * grid, a pie chart and optional common-question messages, and lets the user retry or reopen
 * single questions. Intent extras injected by ARouter are copied into AnswerResultViewModel in
 * initData, and later callbacks read them back from there, so initData must run before
 * onResultReset or onPagerChanged. The view-interface overrides are the callbacks of the three
 * presenters, each of which is given this: onResult(t) chooses between local and network result
 * data, showResult passes the answers to organizationSheetData, and showSectionResults fills the
 * grid and asks for chart data. An empty workId means a practice run and a non-empty one a
 * homework run.
 */
package com.wh.listen.speak.test

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent
import com.gardavio.eng100.base.bean.eventbus.EventBusBack
import com.gardavio.eng100.ixritix.bean.RefreshCommonEventBus
import com.gardavio.eng100.ixritix.bean.RefreshSampleEventBus
import com.wh.listen.speak.test.presenter.ListenSpeakResultPresenter
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.data.CommonType
import com.wh.tlbfb.qv.question.presenter.CommonQuestionPresenter
import com.wh.tlbfb.qv.question.presenter.ParseJsonPresenter
import com.wh.tlbfb.qv.ui.CommonQuestionMessageLayout
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.GridSheetLayout
import com.wh.tlbfb.qv.ui.base.BaseController

import app.util2.AnswerChecker
import com.wh.tlbfb.qv.utils.onClick
import app.config.speaktest.util.ExamRequests
import app.exam.model.ChartPieData
import app.exam.model.CommonData
import app.exam.model.QuestionExecuteOrder
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.exam.model.SheetSection
import app.quiz.callback.CommonDataView
import app.quiz.callback.ResultView
import app.quiz.callback.ReviewView
import app.quiz.viewmodel.AnswerResultViewModel
import app.util.AppUtils
import app.util.NetworkUtils
import app.util.NumberFormatter
import app.util.ToastUtil


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered under /listenspeak/result; onResultReset and onPagerChanged open /listenspeak/answer
 * with the same extra keys this screen reads.
 */
@Route(path = "/listenspeak/result")
class ListenSpeakResultController : BaseController(),
    ReviewView<QuestionPagerModel>, ResultView, CommonDataView {
    @Autowired
    @JvmField
    var bookCode: String? = null

    @Autowired
    @JvmField
    var qPCode: String? = null

    @Autowired
    @JvmField
    var qPTitle: String? = null

    @Autowired
    @JvmField
    var answerCode: String? = null

    /**
     * A value of 1 gives a read-only mode: the action buttons and common-question messages stay
     * hidden, and answer sheet taps are ignored.
     */
    @Autowired
    @JvmField
    var showType: Int = 0

    /**
     * Not injected. initData copies it into the ViewModel, and onResult reads it back from there
     * to choose between local parsing and a network fetch.
     */
    var resultData: String? = null

    private var presenter: ListenSpeakResultPresenter? = null
    private var parseJsonPresenter: ParseJsonPresenter? = null
    private var commonQuestionPresenter: CommonQuestionPresenter? = null

    private var viewModel: AnswerResultViewModel? = null

    var nestedScrollView: NestedScrollView? = null

    private lateinit var snackBarLayout: LinearLayout
    private lateinit var topSnackBarTitle: TextView
    var promptWindow: DialogPromptWindow? = null
    /**
     * Common-question messages are requested only when this equals AnswerTypeEntry.TEST.type, both
     * in onRequestFinished and on a RefreshCommonEventBus of type 1.
     */
    @Autowired
    @JvmField
    var answerType = AnswerTypeEntry.PRACTICE.type
    @Autowired
    @JvmField
    var bookType: Int? = 0
    /**
     * Empty selects the practice path: sample refresh event, network result by answerCode, direct
     * reset. Non-empty selects homework: homework refresh event, homework answer info, presenter
     * resetAnswer, and an examType of 2.
     */
    @Autowired
    @JvmField
    var workId = ""
    /**
     * Parsed with toInt. The class rank row shows it only when the value is above 0, so "0" hides
     * the row.
     */
    @Autowired
    @JvmField
    var userRanking = "0"
    @Autowired
    @JvmField
    var version = "2"

    override fun getLayoutId(): Int {
        return R.layout.controller_listen_speak_result
    }

    /**
     * Each presenter is built with this as its view and then attached, so the callbacks below can
     * come from any of the three.
     */
    override fun initPresenters() {
        presenter = ListenSpeakResultPresenter(this)
        parseJsonPresenter = ParseJsonPresenter(this)
        commonQuestionPresenter = CommonQuestionPresenter(this)
        attachPresenter(presenter, this)
        attachPresenter(parseJsonPresenter, this)
        attachPresenter(commonQuestionPresenter, this)
    }

    override fun initData() {

        statusBar?.titleBar(R.id.toolbar)?.init()

        snackBarLayout = findViewById(R.id.llSnackBar)
        topSnackBarTitle = findViewById(R.id.tvTopSnackBarTitle)

        val textView: TextView =
            findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbarTitle)
        val backTool = findViewById<View>(R.id.toolbar)
            .findViewById<ConstraintLayout?>(R.id.cons_toolbar_Back)
        val consToolbarRight = findViewById<View>(R.id.toolbar)
            .findViewById<ConstraintLayout>(R.id.cons_toolbar_Right)

        val imageViewRight: AppCompatImageView =
            findViewById<View>(R.id.toolbar).findViewById(R.id.toolbarImageRight)

        nestedScrollView =
            findViewById<View>(R.id.toolbar).findViewById<NestedScrollView>(R.id.nestedContainer)

        textView.text = qPTitle
        // Homework and practice post different sticky refresh events, both with type 1. The
        // class-rank visibility set here is overwritten by the userRanking check below.
        if (!workId.isNullOrEmpty()) {
            llActionContainer.visibility = View.GONE
            llClassRank.visibility = View.VISIBLE
            llRightRate.visibility = View.GONE
            EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
        } else {
            llRightRate.visibility = View.GONE
            llClassRank.visibility = View.GONE
            EventBus.getDefault().postSticky(RefreshSampleEventBus(1))
        }
        backTool?.let {
            it.onClick { onBackPressed() }
        }
        commonQuestionMessageLayout.visibility = View.GONE

        // Example: workId "w1" with userRanking "3" shows rank 3. A userRanking of "0" or "" hides
        // the row, and so does an empty workId.
        if (TextUtils.isEmpty(workId)) {
            llClassRank.visibility = View.GONE
        } else {
            if (!userRanking.isNullOrEmpty()) {
                if (userRanking.toInt() > 0) {
                    llClassRank.visibility = View.VISIBLE
                    tvClassRank.text = userRanking
                } else {
                    llClassRank.visibility = View.GONE
                }
            } else {
                llClassRank.visibility = View.GONE
            }
        }

        // Runs after the workId branch, so showType 1 also hides the action buttons in practice
        // mode.
        if (showType == 1) {
            llActionContainer.visibility = View.GONE
            commonQuestionMessageLayout.visibility = View.GONE
        }

        // The left button opens a confirmation dialog fragment from the /action/prompt route; each
        // click builds a new instance into promptWindow.
        tvActionLeft.onClick {
            promptWindow = null
            promptWindow = ARouter.getInstance()
                .build("/action/prompt")
                .withString("title", "重新答题")
                .withString("content", "重新答题将重置答题记录\n是否继续？")
                .withString("actionLeft", "取消")
                .withString("actionRight", "确定")
                .withInt("actionLeftBackgroundColor", R.color.translate)
                .withInt(
                    "actionRightBackgroundColor",
                    R.color.action_button_background_color_active
                )
                .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
                .withInt("actionRightTextColor", R.color.white)
                .navigation() as DialogPromptWindow
            promptWindow?.apply {
                onActionEventListener = (object : DialogPromptWindow.ActionListener {
                    override fun onLeftAction() {
                        promptWindow = null
                    }

                    // Both branches send the record first. Practice then calls onResultReset at
                    // once, while homework issues the presenter's resetAnswer request instead.
                    override fun onRightAction() {
                        if (workId.isNullOrEmpty()) {
                            ExamRequests.sendRecord(
                                userId,
                                qPCode,
                                workId,
                                answerType.toString(),
                                version
                            )
                            onResultReset()
                        } else {
                            ExamRequests.sendRecord(
                                userId,
                                qPCode,
                                workId,
                                answerType.toString(),
                                version
                            )
                            presenter?.resetAnswer(userId, workId, userToken)
                        }
                    }
                })
            }
            // The dialog is added as a fragment tagged dialogPromptWindow; the cast on
            // navigation() has already made promptWindow non-null.
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(promptWindow!!, "dialogPromptWindow")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commit()
        }
        tvActionRight.onClick {
            EventBus.getDefault().post(EventBusBack(1))
            finish()
        }
        // ViewModelProviders.of(this).get returns the same instance for this screen each time, so
        // the values stored here are the ones onResult, onResultReset and onPagerChanged read
        // later.
        viewModel = ViewModelProviders.of(this).get(AnswerResultViewModel::class.java)
        viewModel?.answerCode = answerCode
        viewModel?.answerType = answerType
        viewModel?.bookCode = bookCode
        viewModel?.bookType = bookType
        viewModel?.qpCode = qPCode
        viewModel?.qpTitle = qPTitle
        viewModel?.resultData = resultData
    }

    /**
     * Stores the raw answerInfo as resultData, so a later onResult parses it locally instead of
     * fetching it again. The sheet is built from the paper model that onResult(t) stored. The rank
     * check repeats the rule in initData but leaves the row unchanged when userRanking is empty.
     */
    override fun showResult(result: ResultData, answerInfo: String) {
        viewModel?.resultData = answerInfo
        viewModel?.questionResult = result
        val questionPagerModel = viewModel?.questionPagerModel
        presenter?.organizationSheetData(questionPagerModel, result.answerInfo)
        tvMark.text = NumberFormatter.formatTwoDecimals(result.userMark.toDouble())
        if (!userRanking.isNullOrEmpty()) {
            if (userRanking.toInt() > 0) {
                llClassRank.visibility = View.VISIBLE
                tvClassRank.text = userRanking
            } else {
                llClassRank.visibility = View.GONE
            }
        }
    }

    /**
     * Keeps the parsed paper and then picks the result source. A non-empty resultData in the
     * ViewModel is parsed locally; otherwise practice fetches by answerCode and homework fetches
     * homework answer info.
     */
    override fun onResult(t: QuestionPagerModel) {
        viewModel?.questionPagerModel = t
        // Gets the same ViewModel instance again; answerCode and resultData are refreshed from it,
        // not from the intent.
        viewModel = ViewModelProviders.of(this).get(AnswerResultViewModel::class.java)
        answerCode = viewModel?.answerCode
        resultData = viewModel?.resultData
        if (resultData.isNullOrEmpty()) {
            if (workId.isNullOrEmpty()) {
                presenter?.apply {
                    getNetResultData(answerCode, userId, userToken)
                }
            } else {
                presenter?.apply {
                    getHomeworkAnswerInfo(userId, answerCode, userToken)
                }
            }
        } else {
            presenter?.apply {
                getLocalResultData(resultData)
            }
        }
    }

    /**
     * Example: if any section's qTypeName passes AnswerChecker.isBlankOrAnswerType, the unfinished
     * hint is shown; otherwise the hint is INVISIBLE and still takes up its space.
     */
    override fun showSectionResults(sectionResultList: List<SheetSection>) {
        viewModel?.sectionResultList = sectionResultList.toMutableList()
        var isUnFinished = false
        sectionResultList.forEach {
            if (AnswerChecker.isBlankOrAnswerType(it.qTypeName)) isUnFinished = true
        }

        if (isUnFinished) {
            tvDataHint.visibility = View.VISIBLE
        } else {
            tvDataHint.visibility = View.INVISIBLE
        }

        gridSheetLayout.sheetSectionList = sectionResultList.toMutableList()
        // A grid tap passes the section sort and question index, together with the stored paper
        // model, to getListenSpeakSheetPager.
        gridSheetLayout.listener = (object : GridSheetLayout.QuestionClickListener {
            override fun onQuestionClicked(sectionSort: Int, questionIndex: Int) {
                if (showType == 1) return
                viewModel = ViewModelProviders.of(this@ListenSpeakResultController)
                    .get(AnswerResultViewModel::class.java)
                presenter?.apply {
                    getListenSpeakSheetPager(viewModel?.questionPagerModel, sectionSort, questionIndex)
                }
            }
        })
        presenter?.run {
            getChartPieData(sectionResultList)
        }
    }

    override fun showExecuteItems(executeList: List<QuestionExecuteOrder>) {
    }

    /**
     * Only hides the common-question messages; no progress indicator is shown.
     */
    override fun showLoading() {
        commonQuestionMessageLayout.visibility = View.GONE
    }

    /**
     * The paper JSON is read on every call, before any check. The common-question request then
     * needs a TEST answer type and a showType other than 1. Example: a homework test with showType
     * 0 sends examType 2.
     */
    override fun onRequestFinished() {
        parseJsonPresenter?.readQuestionJson(userId, qPCode, bookCode, bookType.toString(), version, userToken, false)
        if (answerType != AnswerTypeEntry.TEST.type) return
        val examType = if (!workId.isNullOrEmpty()) 2 else 1
        if (showType == 1) return
        commonQuestionPresenter?.apply {
            getCommonQuestionMessage(
                examType,
                userId,
                answerCode,
                CommonType.card.name,
                userToken
            )
        }
    }

    /**
     * Reopens the answer screen without resultData and with isTestReview false, then finishes this
     * screen. The !! on bookType and answerType throws unless initData has filled the ViewModel.
     */
    override fun onResultReset() {
        val postcard = ARouter.getInstance().build("/listenspeak/answer")
        postcard.withString("bookCode", viewModel?.bookCode)
            .withInt("bookType", viewModel?.bookType!!)
            .withString("qPCode", viewModel?.qpCode)
            .withString("qPTitle", viewModel?.qpTitle)
            .withString("answerCode", viewModel?.answerCode)
            .withInt("answerType", viewModel?.answerType!!)
            .withString("workID", workId)
            .withString("version", version)
            .withBoolean("isTestReview", false)
            .navigation()
        finish()
    }

    /**
     * Opens the answer screen in review mode at pagerIndex and passes resultData. Unlike a reset,
     * this screen stays open.
     */
    override fun onPagerChanged(pagerIndex: Int) {
        viewModel = ViewModelProviders.of(this).get(AnswerResultViewModel::class.java)
        val postcard = ARouter.getInstance().build("/listenspeak/answer")
        postcard.withString("bookCode", viewModel?.bookCode)
            .withInt("bookType", viewModel?.bookType!!)
            .withString("qPCode", viewModel?.qpCode)
            .withString("qPTitle", viewModel?.qpTitle)
            .withString("resultData", viewModel?.resultData)
            .withString("answerCode", viewModel?.answerCode).withInt("answerType", viewModel?.answerType!!)
            .withString("workID", workId)
            .withString("version", version)
            .withInt("currentPager", pagerIndex)
            .withBoolean("isTestReview", true)
            .navigation()
    }

    override fun showReviewUrl(reviewUrl: String) {
    }

    /**
     * A null or empty table hides the layout. Otherwise, selecting an item opens
     * /listen/commonquestion with the item's ids and this screen's answerCode; when no network is
     * available, a toast is shown instead.
     */
    override fun showCommonData(commonData: CommonData) {
        val dataList = commonData.table
        if (dataList.isNullOrEmpty()) {
            commonQuestionMessageLayout.visibility = View.GONE
        } else {
            commonQuestionMessageLayout.visibility = View.VISIBLE
            commonQuestionMessageLayout.commonDataList = dataList
            commonQuestionMessageLayout.listener = (object :
                CommonQuestionMessageLayout.OnItemSelectListener {
                override fun onItemSelected(commonDataBean: CommonDataBean) {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkPrompt))
                    } else {
                        ARouter.getInstance().build("/listen/commonquestion")
                            .withString("itemID", commonDataBean.itemID)
                            .withString("itemName", commonDataBean.itemName)
                            .withString("workID", commonDataBean.workID)
                            .withString("questionCode", commonDataBean.questionCode)
                            .withString("answerCode", answerCode)
                            .navigation()
                    }
                }
            })
        }
    }

    /**
     * Sticky subscriber on the main thread. The event is removed only for type 1 with a TEST
     * answer type, and the removal comes before the showType check, so read-only mode still
     * consumes it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventBusrefreshCommon(refreshCommonEventBus: RefreshCommonEventBus) {
        if (refreshCommonEventBus.type == 1) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                EventBus.getDefault().removeStickyEvent(refreshCommonEventBus)
                if (showType == 1) return
                val examType = if (!workId.isNullOrEmpty()) 2 else 1
                commonQuestionPresenter?.apply {
                    getCommonQuestionMessage(
                        examType,
                        userId,
                        answerCode,
                        CommonType.card.name,
                        userToken
                    )
                }
            }
        }
    }

    /**
     * Error callback that shows the message as a toast.
     */
    override fun onResult(errorMessage: String?) {
        ToastUtil.showToast(errorMessage)
    }

    override fun showChartPie(chartPieData: ChartPieData) {
        chartPieLayout.pieData = chartPieData
    }

    override fun showMessage(msg: String) {
    }

    private fun doNothing() {}
}

// Views of controller_listen_speak_result (looked up by id).
private val ListenSpeakResultController.chartPieLayout: com.wh.tlbfb.qv.ui.QuestionChartPieLayout get() = findViewById(R.id.chartPieLayout)
/**
 * Each of these properties calls findViewById on every access; no view is cached.
 */
private val ListenSpeakResultController.commonQuestionMessageLayout: com.wh.tlbfb.qv.ui.CommonQuestionMessageLayout get() = findViewById(R.id.commonQuestionMessageLayout)
private val ListenSpeakResultController.gridSheetLayout: com.wh.tlbfb.qv.ui.GridSheetLayout get() = findViewById(R.id.gridSheetLayout)
private val ListenSpeakResultController.llActionContainer: android.widget.LinearLayout get() = findViewById(R.id.llActionContainer)
private val ListenSpeakResultController.llClassRank: android.widget.LinearLayout get() = findViewById(R.id.llClassRank)
private val ListenSpeakResultController.llRightRate: android.widget.LinearLayout get() = findViewById(R.id.llRightRate)
private val ListenSpeakResultController.tvActionLeft: android.widget.TextView get() = findViewById(R.id.tvActionLeft)
private val ListenSpeakResultController.tvActionRight: android.widget.TextView get() = findViewById(R.id.tvActionRight)
private val ListenSpeakResultController.tvClassRank: android.widget.TextView get() = findViewById(R.id.tvClassRank)
private val ListenSpeakResultController.tvDataHint: android.widget.TextView get() = findViewById(R.id.tvDataHint)
private val ListenSpeakResultController.tvMark: android.widget.TextView get() = findViewById(R.id.tvMark)
