/*
 * Shows the result screen for a wrong-question practice session and lets the user upload that
 * session's result. Route extras are injected into the fields, and initView copies them into an
 * AnswerResultViewModel. Writing the question JSON into a LiveData makes WrongQuestionPresenter
 * parse it, and the presenters then call back through showSheet, showResultReport and
 * showSectionResults to fill the answer grid, the score and the pie chart. promptType is the
 * shared upload state: it decides the snack bar, whether the submit button shows, and whether
 * leaving the screen first asks for confirmation.
 */
package com.wh.listen.fullmarks

import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.wh.listen.fullmarks.presenter.WrongQuestionAnswerResultPresenter
import com.wh.listen.fullmarks.presenter.WrongQuestionPresenter
import com.wh.listen.fullmarks.presenter.WrongQuestionResultPresenter
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.ui.CommonQuestionMessageLayout
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.GridSheetLayout
import com.wh.tlbfb.qv.ui.QuestionChartPieLayout
import com.wh.tlbfb.qv.ui.base.BaseController
import app.util.AppUtils
import app.util.NumberFormatter
import app.util.TextFormatUtil
import app.util.ToastUtil
import app.listen.view.AnswerSheetView
import app.listen.view.ReportView
import app.listen.view.ResultView
import app.listen.viewmodel2.WrongQuestionViewModel
import app.util2.lastClickTime
import app.util2.singleClick
import app.exam.model.ChartPieData
import app.exam.model.QuestionPagerModel
import app.exam.model.QuestionViewEntry
import app.exam.model.ResultData
import app.exam.model.SheetSection
import app.quiz.viewmodel.AnswerResultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.JvmField

/**
 * The three attached presenters call back into the AnswerSheetView, ReportView and ResultView
 * methods below. Those methods pass data onward through resultViewModel, so the view model must be
 * created in initView before any callback arrives.
 */
@Route(path = "/fullmarks/wrongquestionresult")
class WrongQuestionResultController : BaseController(), AnswerSheetView,
    ReportView, ResultView {

    @Autowired
    @JvmField
    var bookCode: String? = null

    /**
     * When this is 1, the action container is hidden and taps on the answer grid are ignored.
     */
    @Autowired
    @JvmField
    var showType = 0

    /**
     * Holds the raw result string that the submit button URL-encodes. showSheet overwrites it with
     * the view model's copy, which showResultReport may already have replaced with answerInfo.
     */
    @Autowired
    @JvmField
    var resultData: String? = null


    /**
     * A value of 1 means the upload succeeded: a success snack bar shows and back or close leaves
     * without a prompt. A value of 2 shows a failure snack bar and the submit button. Any other
     * value hides the snack bar, but leaving still asks for confirmation.
     */
    @Autowired
    @JvmField
    var promptType = 0

    private var wrongQuestionPresenter: WrongQuestionPresenter? = null
    private var resultViewModel: AnswerResultViewModel? = null
    /**
     * Its answerJson LiveData carries the question JSON; each non-empty value written to it is
     * handed to wrongQuestionPresenter.parseJson.
     */
    private var jsonViewModel: WrongQuestionViewModel? = null

    private var resultPresenter: WrongQuestionResultPresenter? = null
    private var answerResultPresenter: WrongQuestionAnswerResultPresenter? = null
    private var nestedScrollView: NestedScrollView? = null
    /**
     * Holds the leave-confirmation dialog currently shown; the dialog's cancel action sets it back
     * to null.
     */
    var promptWindow: DialogPromptWindow? = null

    override fun getLayoutId(): Int
        = R.layout.controller_wrong_question_result

    /**
     * All three presenters get the same token, the class name, and are attached with this
     * controller as their view, so their results arrive through the override methods below.
     */
    override fun initPresenters() {
        wrongQuestionPresenter = WrongQuestionPresenter(mContext)
        wrongQuestionPresenter?.token = WrongQuestionResultController::class.java.name
        attachPresenter(wrongQuestionPresenter, this)

        resultPresenter = WrongQuestionResultPresenter(mContext)
        resultPresenter?.token = WrongQuestionResultController::class.java.name
        attachPresenter(resultPresenter, this)

        answerResultPresenter = WrongQuestionAnswerResultPresenter(mContext)
        answerResultPresenter?.token = WrongQuestionResultController::class.java.name
        attachPresenter(answerResultPresenter, this)
    }


    override fun onResult(errorMessage: String?) {
        ToastUtil.showToast(errorMessage)
    }

    /**
     * Keeps answerInfo as the view model's resultData, so showPager forwards it later. Building
     * the sheet uses the pager model stored by showSheet, so this callback depends on showSheet
     * having run first.
     */
    override fun showResultReport(result: ResultData, answerInfo: String) {
        resultViewModel?.resultData = answerInfo
        resultViewModel?.questionResult = result
        val pagerModel = resultViewModel?.questionPagerModel
        resultPresenter?.organizationSheetData(pagerModel, result.answerInfo)
        val tvQuestionScore = findViewById<TextView>(R.id.tvQuestionScore)
        // The correct rate is shown with two decimals and a percent sign appended.
        tvQuestionScore.text = NumberFormatter.formatTwoDecimals(result.rightRate.toDouble()) + "%"
    }

    /**
     * ViewModelProviders returns the same AnswerResultViewModel instance for this owner, so
     * re-fetching it keeps the pager model just stored. An empty resultData skips local result
     * parsing, and then no report or sheet follows from here.
     */
    override fun showSheet(t: QuestionPagerModel) {
        resultViewModel?.questionPagerModel = t
        resultViewModel = ViewModelProviders.of(this).get(AnswerResultViewModel::class.java)
        resultData = resultViewModel?.resultData
        if (!resultData.isNullOrEmpty()) {
            resultPresenter?.getLocalResultData(resultData)
        }
    }

    override fun showSectionResults(sectionResultList: List<SheetSection>) {
        resultViewModel?.sectionResultList = sectionResultList
        // flag becomes true as soon as any section has at least one question; once set it stays
        // true for the rest of the loop.
        var flag = false
        for (sheetSection in sectionResultList) {
            if (!sheetSection.questionList.isNullOrEmpty()) {
                flag = true
            }
        }
        if (flag) {
            val tvDataHint = findViewById<TextView>(R.id.tvDataHint)
            tvDataHint.setVisibility(View.VISIBLE)
        } else {
            val tvDataHint = findViewById<TextView>(R.id.tvDataHint)
            // INVISIBLE hides the hint but keeps its layout space, unlike GONE.
            tvDataHint.setVisibility(View.INVISIBLE)
        }
        val gridSheetLayout = findViewById<GridSheetLayout>(R.id.gridSheetLayout)
        gridSheetLayout.answerType = answerType
        gridSheetLayout.sheetSectionList = sectionResultList.toMutableList()
        // A tap asks the presenter for the pager that holds question questionIndex of section
        // sectionSort; showPager then opens it. Read-only mode, where showType is 1, ignores taps.
        gridSheetLayout.listener = object :GridSheetLayout.QuestionClickListener{
            override fun onQuestionClicked(sectionSort: Int, questionIndex: Int) {
                if (showType != 1){
                    resultViewModel = ViewModelProviders.of(this@WrongQuestionResultController).get(AnswerResultViewModel::class.java)
                    resultPresenter?.getListenSpeakSheetPager(resultViewModel?.questionPagerModel, sectionSort, questionIndex)
                }
            }

        }

        // The presenter turns the same section list into pie data, which comes back through
        // showChart.
        resultPresenter?.getChartPieData(sectionResultList)
    }

    /**
     * Opens the answer-review page at the given pager. It forwards the view model's book code,
     * result data and answer type plus the current question JSON, and marks the page as a test
     * review.
     */
    override fun showPager(pagerIndex: Int) {
        resultViewModel = ViewModelProviders.of(this).get(AnswerResultViewModel::class.java)
        ARouter.getInstance().build("/fullmarks/wrongquestionanswer")
                .withString("bookCode", resultViewModel?.bookCode)
                .withString("resultData", resultViewModel?.resultData)
                .withInt("answerType", resultViewModel?.answerType!!)
                .withInt("currentPager", pagerIndex)
                .withString("questionType", questionType)
                .withString("questionTypeName", questionTypeName)
                .withString("specialItemID", specialItemID)
                .withString("specialItemName", specialItemName)
                .withString("questionJson", jsonViewModel?.answerJson?.value)
                .withInt("promptType", promptType)
                .withBoolean("isTestReview", true)
                .navigation()
    }

    /**
     * Wires the toolbar, the snack bar, the submit, back and close actions, and the section
     * visibility. It then seeds the view models, which starts the parse-and-callback chain.
     */
    override fun initView() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        val toolbar = findViewById<View>(R.id.toolbar)
        val tvToolbarTitle = toolbar.findViewById<TextView>(R.id.toolbarTitle)
        val consToolbarBack =
            toolbar.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        nestedScrollView = toolbar.findViewById<NestedScrollView>(R.id.nestedContainer)

        tvToolbarTitle.text = "消灭错题"

        // Shows the snack bar state that matches the injected promptType before any upload happens
        // in this screen.
        updateSnackBar(promptType)

        val tvSubmitResult = findViewById<RoundTextView>(R.id.resetSumit)
        if (tvSubmitResult != null) {
            tvSubmitResult.setOnClickListener {
                // Ignore repeated taps within 300 ms
                val nowTime = System.currentTimeMillis()
                val lastTime = tvSubmitResult.lastClickTime
                val diffTime = nowTime - lastTime
                // Taps less than 300 ms apart are ignored unless the view is Checkable. For
                // example, taps at 1000, 1200 and 1400 ms: the tap at 1200 is dropped because the
                // gap is 200, and the tap at 1400 passes because it is measured against 1000 and
                // gives 400.
                if (diffTime > 300 || tvSubmitResult is Checkable) {
                    tvSubmitResult.lastClickTime = nowTime

                    val urlEncodeJson = TextFormatUtil.urlEncode(resultData)
                    // An empty workID sends the result as a book submission; otherwise it goes in
                    // as homework for that workID.
                    if (workID.isNullOrEmpty()) {
                        answerResultPresenter?.submitBookResult(bookCode, urlEncodeJson, userId, userToken)
                    } else {
                        answerResultPresenter?.submitHomeworkResult(workID, urlEncodeJson, userId, userToken)
                    }


                }
            }
        }

        // The result header shows only the correct rate; the mark and class-rank blocks stay
        // hidden.
        val llMark = findViewById<LinearLayout>(R.id.llMark)
        llMark.visibility = View.GONE

        val llRightRate = findViewById<LinearLayout>(R.id.llRightRate)
        llRightRate.visibility = View.VISIBLE

        val llClassRank = findViewById<LinearLayout>(R.id.llClassRank)
        llClassRank.visibility = View.GONE

        if (consToolbarBack != null) {
            consToolbarBack.singleClick {
                onBackPressed()
            }
        }


        val viewById = findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)
        viewById.visibility = View.GONE


        // Read-only mode hides the bottom actions as well.
        if (showType == 1){
            val llActionContainer = findViewById<LinearLayout>(R.id.llActionContainer)
            llActionContainer.visibility = View.GONE
            val viewById = findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)
            viewById.visibility = View.GONE
        }



        val tvActionRight = findViewById<TextView>(R.id.tvActionRight)
        tvActionRight.singleClick {
            // After a successful upload, closing just finishes. Otherwise the user must confirm
            // losing the unsent answers.
            if (promptType == 1){
                finish()
            }else{
                showLeaveDialog()
            }
        }




        // Stores the injected extras in the view model so that later callbacks and showPager read
        // them from there.
        resultViewModel = ViewModelProviders.of(this).get(AnswerResultViewModel::class.java)
        resultViewModel?.answerType = answerType
        resultViewModel?.bookCode = bookCode
        resultViewModel?.resultData = resultData
        jsonViewModel = ViewModelProvider(this).get(WrongQuestionViewModel::class.java)
        // Bound to this controller's lifecycle, so values are delivered only while it is active.
        jsonViewModel?.answerJson?.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (!t.isNullOrEmpty()) {
                    wrongQuestionPresenter?.parseJson(t)
                }
            }
        })

        // Writing the injected JSON triggers the observer above. An empty or null value starts no
        // parsing, and then the sheet, report and chart stay unfilled.
        jsonViewModel?.answerJson?.value = questionJson


    }

    override fun initData() {

    }

    override fun showAnswers(dataJson: String?) {

    }

    override fun onRequestFinished() {

    }

    override fun showQuestionCount(qCount: Int?) {
    }

    override fun showEntries(questionViewEntryList: List<QuestionViewEntry>) {
    }

    override fun clearAnswers() {
    }

    /**
     * Called after a successful submit. It notifies other EventBus subscribers and switches this
     * screen to the success state, which hides the submit button and lets back leave freely.
     */
    override fun showResultDetail(result: String) {
        EventBus.getDefault().post(EventBusFlag.Notification_submit_success_listview)
        promptType = 1
        updateSnackBar(1)
    }

    override fun showStatus(msg: String?) {
        ToastUtil.showToast(msg)
    }

    override fun showResult(result: String) {
    }

    /**
     * Runs on the main thread. Only the result-submit success flag changes anything: it moves the
     * screen into the uploaded state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun eventBusFunc(flag: EventBusFlag) {
        when(flag){
            EventBusFlag.Notification_submit_success_result ->{
                promptType = 1
                updateSnackBar(1)
            }
            else -> {
            }
        }
    }

    /**
     * Stores the type as promptType first, so the back and close logic always matches the snack
     * bar that is shown.
     */
    fun updateSnackBar(type: Int) {
        promptType = type
        if (type == 1) {
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.setBackgroundColor(AppUtils.getColor(R.color.success_background_color))
            findViewById<TextView>(R.id.tvTopSnackBarTitle)?.setText(getString(R.string.QuestionResultSuccessPrompt))
            // The submit button disappears after success and shows again only in the failure
            // state.
            findViewById<RoundTextView>(R.id.resetSumit)?.visibility = View.GONE
        } else if (type == 2) {
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.setBackgroundColor(AppUtils.getColor(R.color.error_background_color))
            findViewById<TextView>(R.id.tvTopSnackBarTitle)?.setText(getString(R.string.QuestionResultFailurePrompt))
            findViewById<RoundTextView>(R.id.resetSumit)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rlSnackBar)?.visibility = View.GONE
        }
    }

    /**
     * Receives the pie data built from the section results by getChartPieData.
     */
    override fun showChart(chartPieData: ChartPieData) {
        val chartPieLayout = findViewById<QuestionChartPieLayout>(R.id.chartPieLayout)
        chartPieLayout.pieData = chartPieData

    }









    /**
     * These extras are only forwarded to the answer-review page in showPager.
     */
    @Autowired
    @JvmField
    var specialItemID: String? = ""
    @Autowired
    @JvmField
    var specialItemName: String? = ""
    @Autowired
    @JvmField
    var questionType: String? = ""
    @Autowired
    @JvmField
    var questionTypeName: String? = ""

    /**
     * Defaults to the practice answer type when the route gives none; the value is also applied to
     * the answer grid.
     */
    @Autowired
    @JvmField
    var answerType = AnswerTypeEntry.PRACTICE.type

    @Autowired
    @JvmField
    var questionJson: String? = ""


    /**
     * Builds the confirmation dialog through the ARouter prompt route. Confirm finishes this
     * screen, and cancel only drops the reference so the user stays.
     */
    fun showLeaveDialog(){
        this.promptWindow = null
        // ARouter returns the route's fragment instance, which is cast so it can be given a
        // listener and added below.
        this.promptWindow = ARouter.getInstance().build("/action/prompt")
                .withString("title", "确定要离开码？")
                .withString("content", "当前数据上传失败，如若离开，\n答题数据将丢失哦~")
                .withString("actionLeft", "取消")
                .withString("actionRight", "确定")
                .withInt("actionLeftBackgroundColor", R.color.translate)
                .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
                .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
                .withInt("actionRightTextColor", R.color.white)
                .navigation() as DialogPromptWindow

        this.promptWindow?.onActionEventListener = object : DialogPromptWindow.ActionListener {
            override fun onLeftAction() {
                promptWindow = null


            }

            override fun onRightAction() {
                finish()
            }
        }
        // The dialog is added as a tagged fragment with an open transition rather than shown on
        // its own.
        val fragmentTransaction = this.supportFragmentManager.beginTransaction()
        fragmentTransaction.add(this.promptWindow!!, "dialogPromptWindow")
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        fragmentTransaction.commit()
    }

    /**
     * The system back key follows the same rule as the close action: leave directly only once the
     * upload has succeeded.
     */
    override fun onBackPressed() {
        if (promptType == 1){
            super.onBackPressed()
        }else{
            showLeaveDialog()
        }
    }





    /**
     * An empty value selects the book submission path in the submit handler.
     */
    @Autowired
    @JvmField
      var workID: String = ""

    @Autowired
    @JvmField
      var workType: String = ""

}
