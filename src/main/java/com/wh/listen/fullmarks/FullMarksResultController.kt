/*
 * Shows the result screen of a finished full-marks exercise or homework: a score or right-rate
 * figure, an optional class rank, an answer-sheet grid, a pie chart and a list of common
 * questions. initPresenters attaches three presenters with this controller as their view. initData
 * sets visibility from the routed values (promptType, workId, partSign, showType, workType) and
 * copies the key identifiers into an AnswerResultViewModel. Presenter callbacks then fill the
 * screen: onResult(QuestionPagerModel) stores the pager and loads results from the network or from
 * the local resultData string, showResult fills the figures, and showSectionResults builds the
 * grid and requests pie data. The retry and review actions route back to /fullmarks/answer with
 * the view model's values, so initData must have run first.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent
import com.gardavio.eng100.base.bean.eventbus.EventBusBack
import com.gardavio.eng100.ixritix.bean.RefreshCommonEventBus
import com.wh.listen.fullmarks.data.QuestionData
import com.wh.listen.fullmarks.data.SpecialData
import com.wh.listen.fullmarks.presenter.FullMarksParseJsonPresenter
import com.wh.listen.fullmarks.presenter.FullMarksResultPresenter
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.data.CommonType
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.question.presenter.CommonQuestionPresenter
import com.wh.tlbfb.qv.ui.CommonQuestionMessageLayout
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.GridSheetLayout
import com.wh.tlbfb.qv.ui.QuestionChartPieLayout
import com.wh.tlbfb.qv.ui.base.BaseController
import app.util.AppUtils
import app.util.NetworkUtils
import app.util.NumberFormatter
import app.util.ToastUtil
import app.answer.store.AnswerStore
import app.util2.setOnClick
import app.util2.AnswerChecker
import app.exam.model.ChartPieData
import app.exam.model.CommonData
import app.exam.model.QuestionExecuteOrder
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.exam.model.SheetSection
import app.options.eventbus.EventBusModel
import app.quiz.callback.CommonDataView
import app.quiz.callback.ResultView
import app.quiz.callback.ReviewView
import app.quiz.viewmodel.AnswerResultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ReviewView, ResultView and CommonDataView, so the presenters created in
 * initPresenters can call back into this screen; the route path is what other screens navigate to.
 */
@Route(path = "/fullmarks/result")
class FullMarksResultController :
    BaseController(),
    ReviewView<QuestionPagerModel>,
    ResultView,
    CommonDataView {

    /**
     * Passed to the view model, to AnswerStore on retry and to the question JSON parser.
     */
    @JvmField
    @Autowired
    var bookCode: String? = null

    @JvmField
    @Autowired
    var qpCode: String? = null

    /**
     * Used as the toolbar title and as the title inside the answered-record event built in
     * showResult.
     */
    @JvmField
    @Autowired
    var qpTitle: String? = null

    /**
     * Identifies the answer record. initData copies it into the view model, and onResult reads it
     * back from there before fetching results.
     */
    @JvmField
    @Autowired
    var answerCode: String? = null

    /**
     * A value of 1 hides the bottom actions and common questions, skips the common-question
     * request and ignores taps on the answer sheet.
     */
    @JvmField
    @Autowired
    var showType = 0

    /**
     * When null or empty, onResult fetches results from the network; otherwise it parses this
     * string locally.
     */
    @JvmField
    @Autowired
    var resultData: String? = null

    //1：成功   2：失败
    @JvmField
    @Autowired
    var promptType = 0

    /**
     * Fetches or parses result data, organizes sheet data, builds pie data and resolves a tapped
     * sheet cell to a page.
     */
    private var resultPresenter: FullMarksResultPresenter? = null
    /**
     * Reads the question JSON in onRequestFinished.
     */
    private var parseJsonPresenter: FullMarksParseJsonPresenter? = null

    /**
     * Loads the common-question list for TEST answers, both after a request finishes and on a
     * refresh event.
     */
    private var commonQuestionPresenter: CommonQuestionPresenter? = null

    /**
     * Holds the identifiers and results shared by the callbacks. Each ViewModelProvider(this).get
     * call below returns the same instance for this activity, so re-fetching it keeps the stored
     * values.
     */
    private var viewModel: AnswerResultViewModel? = null

    var nestedScrollView: NestedScrollView? = null
    /**
     * Snack bar views that show the success or failure prompt chosen by promptType.
     */
    private var snackBarTitle: TextView? = null
    private var snackBarLayout: LinearLayout? = null

    @JvmField
    @Autowired
    var partId: Int? = 0

    /**
     * Values 3 and 4 select the mark display and a QuestionData record; values 1 and 2 select the
     * right-rate display and a SpecialData record. Any other value keeps the layout defaults.
     */
    @JvmField
    @Autowired
    var partSign: Int? = 0

    @JvmField
    @Autowired
    var specialId: String? = "0"

    @JvmField
    @Autowired
    var level: Int? = 0

    /**
     * Sent with the answered-record event in showResult and unwrapped with !!, so it must be
     * non-null when partSign is between 1 and 4.
     */
    @JvmField
    @Autowired
    var questionPosition: Int? = 0

    /**
     * Defaults to practice. For homework, initData replaces it according to workType before
     * copying it into the view model, and only TEST loads common questions.
     */
    @JvmField
    @Autowired
    var answerType = AnswerTypeEntry.PRACTICE.type

    /**
     * Unwrapped with !! in the view model when routing back to the answer screen.
     */
    @JvmField
    @Autowired
    var bookType: Int? = 0

    // 作业
    @JvmField
    @Autowired
    var workId: String = ""

    // 作业
    @JvmField
    @Autowired
    var workType: String = ""

    // 作业班级排名
    @JvmField
    @Autowired
    var userRanking: String = "0"

    @JvmField
    @Autowired
    var answerVersion: String = "4"

    /**
     * Forwarded to AnswerStore, the JSON parser, the record event and both answer-screen routes.
     */
    @JvmField
    @Autowired
    var questionType: String? = ""

    /**
     * The result presenter also receives the activity's class name as a token, set before the
     * presenters are attached.
     */
    override fun initPresenters() {
        resultPresenter = FullMarksResultPresenter(this)
        resultPresenter?.setToken(this@FullMarksResultController.localClassName.toString())
        parseJsonPresenter = FullMarksParseJsonPresenter(this)
        commonQuestionPresenter = CommonQuestionPresenter(this)
        attachPresenter(resultPresenter, this)
        attachPresenter(parseJsonPresenter, this)
        attachPresenter(commonQuestionPresenter, this)
    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        snackBarLayout = findViewById(R.id.llSnackBar)
        snackBarTitle = findViewById(R.id.tvTopSnackBarTitle)
        val toolbarTitle = findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.toolbarTitle)
        val consToolBarBack =
            findViewById<View>(R.id.toolbar).findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        val consToolBarRight =
            findViewById<View>(R.id.toolbar).findViewById<ConstraintLayout>(R.id.cons_toolbar_Right)
        val toolbarImageRight =
            findViewById<View>(R.id.toolbar).findViewById<AppCompatImageView>(R.id.toolbarImageRight)

        nestedScrollView = findViewById<View>(R.id.toolbar).findViewById(R.id.nestedContainer)
        toolbarTitle.text = qpTitle
        // promptType 1 shows a green success prompt, 2 shows a red failure prompt, and any other
        // value hides the snack bar.
        if (promptType == 1) {
            snackBarLayout?.visibility = View.VISIBLE
            snackBarTitle?.setTextColor(
                AppUtils.getColor(
                    R.color.text_color_green
                )
            )
            snackBarTitle?.text = getString(R.string.QuestionResultSuccessPrompt)
        } else if (promptType == 2) {
            snackBarLayout?.visibility = View.VISIBLE
            snackBarTitle?.setTextColor(
                AppUtils.getColor(
                    R.color.red_eb444f_color
                )
            )

            snackBarTitle?.text = getString(R.string.QuestionResultFailurePrompt)
        } else {
            snackBarLayout?.visibility = View.GONE
        }
        //--------------------作业-----------------------------------
        if (workId.isNotEmpty()) {
            // A non-empty workId marks homework. When a prompt is present, a sticky
            // RefreshHomeworkEvent(1) is posted, so a subscriber that registers later still
            // receives it.
            findViewById<LinearLayout>(R.id.llActionContainer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llRightRate).visibility = View.VISIBLE

            // promptType 1：成功   2：失败
            if (promptType > 0) {
                // 粘性事件
                EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
            }
        }
        //------------------------------------------------------------
        if (consToolBarBack != null) {
            // The toolbar back area behaves like the system back button.
            consToolBarBack.setOnClick { onBackPressed() }
        }
        // 常见问题
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
            View.GONE
        // The partSign choice runs before the homework checks below, which can override it.
        if (partSign == 3 || partSign == 4) {
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llMark).visibility = View.VISIBLE
        } else if (partSign == 1 || partSign == 2) {
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
        }

        //--------------------作业-----------------------------------
        if (workId.isEmpty()) {
            // With no workId the class rank is hidden again, even when partSign is 1 or 2, so the
            // rank only appears for homework.
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.GONE
        }
        // A read-only display (showType 1) removes the bottom actions and the common questions.
        if (showType == 1) {
            // 底部按钮
            findViewById<LinearLayout>(R.id.llActionContainer).visibility = View.GONE
            // 常见问题
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
                View.GONE
        }
        // The right action is hidden here, although a click listener is attached to it further
        // down.
        findViewById<TextView>(R.id.tvActionRight).visibility = View.GONE
        val tvActionLeft = findViewById<TextView>(R.id.tvActionLeft)
        // The left action asks for confirmation before redoing the exercise, because a redo resets
        // the answer record.
        tvActionLeft.setOnClick {
            promptWindow = null
            // The route returns the dialog fragment instance, which is cast so that its listener
            // can be set and it can be shown through a transaction.
            promptWindow = ARouter.getInstance()
                .build("/action/prompt")
                .withString("title", "重新答题")
                .withString("content", "重新答题将重置答题记录\n是否继续？")
                .withString("actionLeft", "取消")
                .withString("actionRight", "确定")
                .withInt(
                    "actionLeftBackgroundColor",
                    R.color.translate
                )
                .withInt(
                    "actionRightBackgroundColor",
                    R.color.action_button_background_color_active
                )
                .withInt(
                    "actionLeftTextColor",
                    R.color.item_gray_text_color_daylight
                )
                .withInt(
                    "actionRightTextColor",
                    R.color.white
                )
                .navigation() as DialogPromptWindow
            promptWindow?.onActionEventListener = object : DialogPromptWindow.ActionListener {
                // Cancelling only drops the reference; the dialog fragment itself is left to close
                // on its own.
                override fun onLeftAction() {
                    promptWindow = null
                }

                override fun onRightAction() {
                    // Without homework the current identifiers are written through AnswerStore
                    // before the answer screen reopens. Homework goes straight to onResultReset.
                    if (workId.isEmpty()) {
                        AnswerStore.saveAnswer(
                            userId,
                            bookCode,
                            qpCode,
                            partId,
                            specialId,
                            level,
                            questionType,
                            answerType.toString(),
                            workId
                        )
                        onResultReset()
                    } else {
                        onResultReset()
                    }
                }
            }
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            // The dialog is shown by adding it with a tag in a fragment transaction, not by
            // navigation alone.
            transaction.add(promptWindow!!, "dialogPromptWindow")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commit()
        }


        //------------------- 作业 --------------------------------
        if (workId.isNotEmpty()) {
            // This second homework block runs after the partSign logic, so workType wins. For
            // example, workType "13" shows the mark and sets answerType to TEST, and that TEST
            // value is what initData then stores in the view model and what later enables common
            // questions.
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.VISIBLE

            if (workType == "11" || workType == "12") {
                findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llRightRate).visibility = View.VISIBLE
                answerType = AnswerTypeEntry.PRACTICE.type
            } else if (workType == "13" || workType == "14") {
                findViewById<LinearLayout>(R.id.llMark).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llRightRate).visibility = View.GONE
                answerType = AnswerTypeEntry.TEST.type
            }
        }

        //--------------------作业-----------------------------------
        val tvActionRight = findViewById<TextView>(R.id.tvActionRight)
        // Posts EventBusBack(1) for whichever subscriber listens, then closes this screen.
        tvActionRight.setOnClick {
            EventBus.getDefault().post(
                EventBusBack(1)
            )
            finish()
        }

        // The view model is filled last, after answerType may have been changed by the homework
        // block, so later callbacks and routes read the final values.
        viewModel = ViewModelProvider(this).get(
            AnswerResultViewModel::class.java
        )
        viewModel?.answerCode = answerCode
        viewModel?.answerType = answerType
        viewModel?.bookCode = bookCode
        viewModel?.bookType = bookType
        viewModel?.qpCode = qpCode
        viewModel?.qpTitle = qpTitle
        viewModel?.resultData = resultData
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_full_marks_result
    }

    // 常见问题回调
    override fun showCommonData(commonData: CommonData) {
        val commonDataBeanList = commonData.table
        // A null or empty table hides the common-question block entirely.
        if (commonDataBeanList == null || commonDataBeanList.size == 0) {
            // 屏蔽常见问题
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
                View.GONE
        } else {
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
                View.VISIBLE
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).commonDataList =
                commonDataBeanList
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).listener =
                object : CommonQuestionMessageLayout.OnItemSelectListener {
                    override fun onItemSelected(commonDataBean: CommonDataBean) {
                        // Without a network the tap only shows a toast and does not open the
                        // detail screen.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkPrompt))
                        } else {
                            // Opens the common-question detail, passing the item's identifiers
                            // together with this screen's answerCode.
                            ARouter.getInstance()
                                .build("/listen/commonquestion")
                                .withString("itemID", commonDataBean.itemID)
                                .withString("itemName", commonDataBean.itemName)
                                .withString("workID", commonDataBean.workID)
                                .withString("questionCode", commonDataBean.questionCode)
                                .withString("answerCode", answerCode)
                                .navigation()
                        }
                    }
                }
        }
    }

    // 常见问题更新
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventBusrefreshCommon(refreshCommonEventBus: RefreshCommonEventBus) {
        // This is a sticky subscription, so an event posted before registration is also delivered.
        // Only type 1 is handled, and only for TEST answers; in that case the event is removed so
        // it is not delivered again. For other answer types the sticky event stays posted.
        if (refreshCommonEventBus.type == 1) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                EventBus.getDefault().removeStickyEvent(refreshCommonEventBus)
                var snapshot = 1
                if (workId.isNotEmpty()) {
                    // Snapshot 1 is used for ordinary answers and 2 for homework; the same rule is
                    // used in onRequestFinished.
                    snapshot = 2
                }
                commonQuestionPresenter?.getCommonQuestionMessage(
                    snapshot,
                    userId,
                    answerCode,
                    CommonType.card.name,
                    userToken
                )
            }
        }
    }

    /**
     * Called with the parsed result. The answerInfo string replaces the view model's resultData,
     * so a later onPagerChanged or onResult uses this string instead of fetching it again.
     */
    override fun showResult(result: ResultData, answerInfo: String) {
        // 更新Model中的答案信息
        viewModel?.resultData = answerInfo
        viewModel?.questionResult = result

        //过程答题数据组织
        val questionPagerModel = viewModel?.questionPagerModel
        // Sheet data is built from the question pager stored in onResult and the result's
        // answerInfo.
        resultPresenter?.organizationSheetData(questionPagerModel, result.answerInfo)
        // 更新答题记录
        if (partSign == 3 || partSign == 4) {
            // The answered-record payload for partSign 3 or 4 carries the "TRUE" flag, the right
            // rate, the user mark and the level as strings; the other fields are empty.
            val questionData = QuestionData(
                answerCode,
                result.answerDate,
                result.answerType,
                "",
                bookCode,
                "",
                "",
                "",
                "TRUE",
                "",
                "",
                "",
                result.rightRate.toString(),
                qpTitle,
                result.userMark.toString(),
                level.toString(),
                questionType
            )
            // Other screens receive this event to update the record at questionPosition. The !!
            // throws if the position is null.
            EventBus.getDefault().post(
                EventBusModel(
                    EventBusFlag.UPDATE_ANSWERED_QUESTION_RECORD,
                    questionPosition!!,
                    paramObj = questionData
                )
            )

            // 显示分数
            findViewById<TextView>(R.id.tvMark).text =
                NumberFormatter.formatTwoDecimals(result.userMark.toDouble()) + "分"
            // Shows the user mark formatted to two decimals with the 分 suffix instead of the right
            // rate.
            findViewById<LinearLayout>(R.id.llMark).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llRightRate).visibility = View.GONE
        } else if (partSign == 1 || partSign == 2) {
            // For partSign 1 or 2 the record is a SpecialData carrying the right rate and level,
            // and no mark.
            val specialData = SpecialData(
                answerCode,
                result.answerDate,
                "TRUE",
                "",
                "",
                result.rightRate.toString(),
                "",
                "",
                "",
                "",
                questionType,
                level,
                qpTitle,
                null
            )

            EventBus.getDefault().post(
                EventBusModel(
                    EventBusFlag.UPDATE_ANSWERED_QUESTION_RECORD,
                    questionPosition!!,
                    paramObj = specialData
                )
            )

            // 显示正确率
            findViewById<TextView>(R.id.tvRightRate).text =
                NumberFormatter.formatTwoDecimals(result.rightRate.toDouble()) + "%"
            findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
            // Shows the right rate formatted to two decimals with a % suffix instead of the mark.
            findViewById<LinearLayout>(R.id.llRightRate).visibility = View.VISIBLE
        }

        //--------------------作业-----------------------------------
        if (workId.isNotEmpty()) {
            // The routed userRanking is shown first and is replaced by result.userRank when that
            // is non-empty. For example, userRanking "0" with userRank "5" shows 5, and with an
            // empty userRank it shows 0.
            findViewById<LinearLayout>(R.id.llClassRank).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvClassRank).text = userRanking

            if (result.userRank != null && result.userRank.isNotEmpty()) {
                findViewById<TextView>(R.id.tvClassRank).text = result.userRank
            }
            // For homework, workType again decides between right rate and mark, overriding the
            // partSign branch above.
            if (workType == "11" || workType == "12") {
                findViewById<LinearLayout>(R.id.llMark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llRightRate).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvRightRate).text =
                    NumberFormatter.formatTwoDecimals(result.rightRate.toDouble()) + "%"
            } else if (workType == "13" || workType == "14") {
                findViewById<LinearLayout>(R.id.llMark).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llRightRate).visibility = View.GONE
                findViewById<TextView>(R.id.tvMark).text =
                    NumberFormatter.formatTwoDecimals(result.userMark.toDouble()) + "分"
            }
        }
        //------------------------------------------------------------
    }

    /**
     * Stores the parsed question pager, then reads answerCode and resultData back from the view
     * model, so they reflect any update made in showResult.
     */
    override fun onResult(questionPagerModel: QuestionPagerModel) {
        viewModel?.questionPagerModel = questionPagerModel
        viewModel = ViewModelProvider(this).get(
            AnswerResultViewModel::class.java
        )
        answerCode = viewModel?.answerCode
        resultData = viewModel?.resultData
        // 网络请求章节结果
        if (resultData.isNullOrEmpty()) {
            // With no local data, ordinary answers use the result request and homework uses the
            // homework answer-info request; both pass userId, answerCode and userToken.
            if (workId.isEmpty()) {
                resultPresenter?.getNetResultData(answerCode, userId, userToken)
            } else {
                resultPresenter?.getHomeworkAnswerInfo(userId, answerCode, userToken)
            }
        } else {
            // 加载本地答案信息
            resultPresenter?.getLocalResultData(resultData)
        }
    }

    /**
     * Errors from the presenters are only shown as a toast.
     */
    override fun onResult(errorMessage: String?) {
        ToastUtil.showToast(errorMessage)
    }

    /**
     * The common-question list stays hidden while loading; showCommonData shows it again when data
     * arrives.
     */
    override fun showLoading() {
        // 隐藏常见问题列表
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout).visibility =
            View.GONE
    }

    /**
     * After the result request, the question JSON is parsed with the final flag false. In TEST
     * mode, common questions are also requested unless the screen is read-only.
     */
    override fun onRequestFinished() {
        // 解析题目Json
        parseJsonPresenter?.readQuestionJson(
            userId,
            bookCode,
            qpCode,
            partId,
            specialId,
            level,
            questionType,
            userToken,
            false
        )
        if (answerType == AnswerTypeEntry.TEST.type) {
            var snapshot = 1
            if (workId.isNotEmpty()) {
                snapshot = 2
            }
            // 获取常见问题
            if (showType != 1) {
                commonQuestionPresenter?.getCommonQuestionMessage(
                    snapshot,
                    userId,
                    answerCode,
                    CommonType.card.name,
                    userToken
                )
            }
        }
    }

    /**
     * The hint shows when at least one section's qTypeName is a blank or question-and-answer type. An empty
     * list leaves it INVISIBLE, which keeps its layout space.
     */
    override fun showSectionResults(sectionResultList: List<SheetSection>) {
        // The list is kept in the view model before the grid and hint are updated.
        viewModel?.sectionResultList = sectionResultList
        var isComplete = false
        for (sheetSection in sectionResultList) {
            if (AnswerChecker.isBlankOrAnswerType(sheetSection.qTypeName)) {
                isComplete = true
            }
        }
        if (isComplete) {
            findViewById<TextView>(R.id.tvDataHint).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvDataHint).visibility = View.INVISIBLE
        }
        val gridSheetLayout = findViewById<GridSheetLayout>(R.id.gridSheetLayout)
        // The grid receives answerType before its section list.
        gridSheetLayout.answerType = answerType
        gridSheetLayout.sheetSectionList = sectionResultList.toMutableList()
        // A tapped cell is resolved by section sort and question index against the stored pager
        // model; read-only screens ignore the tap.
        gridSheetLayout.listener = object : GridSheetLayout.QuestionClickListener {
            override fun onQuestionClicked(sectionSort: Int, questionIndex: Int) {
                if (showType != 1) {
                    viewModel =
                        ViewModelProvider(this@FullMarksResultController).get(
                            AnswerResultViewModel::class.java
                        )
                    resultPresenter?.getListenSpeakSheetPager(
                        viewModel?.questionPagerModel,
                        sectionSort,
                        questionIndex
                    )
                }
            }
        }

        // 展示饼形图
        resultPresenter?.getChartPieData(sectionResultList)
    }

    /**
     * Replaces the pie chart's data with the values computed by the result presenter.
     */
    override fun showChartPie(chartPieData: ChartPieData) {
        val chartPieLayout = findViewById<QuestionChartPieLayout>(R.id.chartPieLayout)
        chartPieLayout.pieData = chartPieData
    }

    /**
     * This screen does not list execute-order items, so the callback does nothing.
     */
    override fun showExecuteItems(executeList: List<QuestionExecuteOrder>) {
    }

    override fun showReviewUrl(reviewUrl: String) {}

    override fun showMessage(msg: String) {}

    /**
     * Opens the answer screen in review mode at the given page. resultData is passed so the
     * earlier answers can be shown, and bookType, answerType, partId and level are unwrapped with
     * !!.
     */
    override fun onPagerChanged(pagerIndex: Int) {
        viewModel = ViewModelProvider(this).get(
            AnswerResultViewModel::class.java
        )
        ARouter.getInstance().build("/fullmarks/answer")
            .withString("bookCode", viewModel?.bookCode)
            .withInt("bookType", viewModel?.bookType!!)
            .withString("qPCode", viewModel?.qpCode)
            .withString("qPTitle", viewModel?.qpTitle)
            .withString("resultData", viewModel?.resultData)
            .withString("answerCode", viewModel?.answerCode)
            .withInt("answerType", viewModel?.answerType!!)
            .withString("workID", workId)
            .withInt("partID", partId!!)
            .withInt("level", level!!)
            .withString("specialID", specialId)
            .withInt("currentPager", pagerIndex)
            .withString("questionType", questionType)
            .withBoolean("isTestReview", true)
            .navigation()
    }

    /**
     * Holds the retry confirmation dialog while it is open; it is cleared when a new one is built
     * or when the dialog is cancelled.
     */
    var promptWindow: DialogPromptWindow? = null

    /**
     * Reopens the answer screen for a fresh attempt, with isTestReview false and no resultData or
     * page, then closes this result screen.
     */
    override fun onResultReset() {
        ARouter.getInstance().build("/fullmarks/answer")
            .withString("bookCode", viewModel?.bookCode)
            .withInt("bookType", viewModel?.bookType!!)
            .withString("qPCode", viewModel?.qpCode)
            .withString("qPTitle", viewModel?.qpTitle)
            .withString("answerCode", viewModel?.answerCode)
            .withInt("answerType", viewModel?.answerType!!)
            .withInt("partID", partId!!)
            .withInt("level", level!!)
            .withString("specialID", specialId)
            .withString("workID", workId)
            .withString("questionType", questionType)
            .withBoolean("isTestReview", false)
            .navigation()
        finish()
    }
}
