/*
 * Shows the outcome of a finished quiz or test and lets the user re-answer it, review single
 * questions or open shared item data. Route extras fill the @Autowired fields and are copied into
 * an AnswerResultViewModel in initData. Three presenters then report back through the ReviewView,
 * ResultView and CommonDataView callbacks, and the ViewModel carries data between those calls.
 * onResult(QuestionPagerModel) must store the pager model before showResult builds the answer
 * sheet and before a grid click asks for a sheet pager. Sticky EventBus events go out when the
 * screen opens and come in to reload the common data.
 */
package com.wh.tlbfb.qv.question

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.bean.eventbus.EventBusBack
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent
import com.gardavio.eng100.ixritix.bean.RefreshCommonEventBus
import com.gardavio.eng100.ixritix.bean.RefreshSampleEventBus
import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.data.CommonType
import com.wh.tlbfb.qv.question.presenter.CommonQuestionPresenter
import com.wh.tlbfb.qv.question.presenter.ParseJsonPresenter
import com.wh.tlbfb.qv.question.presenter.QuestionResultPresenter
import com.wh.tlbfb.qv.ui.CommonQuestionMessageLayout
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.GridSheetLayout
import com.wh.tlbfb.qv.ui.QuestionChartPieLayout
import com.wh.tlbfb.qv.ui.base.BaseController

import app.quiz.callback.CommonDataView
import app.quiz.callback.ResultView
import app.quiz.callback.ReviewView
import app.quiz.viewmodel.AnswerResultViewModel
import app.exam.model.ChartPieData
import app.exam.model.CommonData
import app.exam.model.QuestionExecuteOrder
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.exam.model.SheetSection

import app.util.AppUtils
import app.util.NetworkUtils
import app.util.NumberFormatter
import app.util.ToastUtil

import com.wh.tlbfb.qv.utils.bindClick

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/question/result")
class QuestionResultController : BaseController(), ReviewView<QuestionPagerModel>, ResultView, CommonDataView {

    //答题编码
    @Autowired
    @JvmField
    var answerCode: String? = null

    //答题结果详情
    @Autowired
    @JvmField
    var resultData: String? = null

    @Autowired
    @JvmField
    var questionInfo: String? =null

    /**
     * A value of 1 makes the screen display-only: the action buttons and common data are hidden,
     * answer-sheet clicks are ignored and onRequestFinished skips the common data request.
     */
    @Autowired
    @JvmField
    var showType: Int = 0

    @Autowired
    @JvmField
    var isPromptQuestionSuccess: Boolean = false

    /**
     * 答题提示的几种情况
     */
    @Autowired
    @JvmField
    var promptType: Int = 0
    /**
     * Each presenter is built and attached in initPresenters, so each is null until that runs.
     */
    private var questionResultPresenter: QuestionResultPresenter? = null
    private var parseJsonPresenter: ParseJsonPresenter? = null

    private var commonQuestionPresenter: CommonQuestionPresenter? = null

    /**
     * Holds the route arguments and the loaded results. ViewModelProviders.of(this) returns the
     * same instance for this activity, so fetching it again in later callbacks reads the values
     * stored here.
     */
    private var resultModel: AnswerResultViewModel? = null

    var nestedContainer:NestedScrollView?= null

    private var llSnackBar: LinearLayout?=null
    private var tvTopSnackBarTitle: TextView?=null
    /**
     * Cleared before each new dialog and when the user cancels, so it only refers to the dialog on
     * screen.
     */
    var dialogPromptWindow: DialogPromptWindow?=null



    override fun initPresenters() {
        questionResultPresenter = QuestionResultPresenter(this)
        parseJsonPresenter = ParseJsonPresenter(this)
        commonQuestionPresenter = CommonQuestionPresenter(this)
        attachPresenter(questionResultPresenter, this)
        attachPresenter(parseJsonPresenter, this)
        attachPresenter(commonQuestionPresenter, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_question_result
    }

    /**
     * Compared with PRACTICE and TEST. Only TEST shows the mark, rate, pie chart and common data,
     * and PRACTICE hides the score plate.
     */
    @Autowired
    @JvmField
    var answerType = AnswerTypeEntry.PRACTICE.getType()

    @Autowired
    @JvmField
    var qPCode: String? = null

    @Autowired
    @JvmField
    var qPTitle: String? = null
    //作业的Code ，默认为空
    @Autowired(name = "workID")
    @JvmField
    var workId: String = ""

    @Autowired
    @JvmField
    var bookCode: String? = null

    /**
     * Nullable, but onResultReset and onPagerChanged read it from the ViewModel with !!, so it
     * must be set when either runs.
     */
    @Autowired
    @JvmField
    var bookType: Int?= BookTypeEntry.model_test.type

    //排名，默认为0
    @Autowired
    @JvmField
    var userRanking: String="0"

    /**
     * Passed on to readQuestionJson and to the answer screen, so both load the same version of the
     * questions.
     */
    @Autowired
    @JvmField
    var version: String = "2"

    /**
     * Sets up views from the route extras, posts the refresh events and copies the arguments into
     * the ViewModel. That copy is made last, after the click handlers are bound, so anything that
     * reads resultModel depends on initData having finished.
     */
    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        llSnackBar= findViewById(R.id.llSnackBar)
        tvTopSnackBarTitle= findViewById(R.id.tvTopSnackBarTitle)
        val toolbar: TextView? = findViewById<View>(R.id.toolbar)?.findViewById(R.id.toolbarTitle)
        val conBack: ConstraintLayout? = findViewById<View>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Back)
        val conRight: ConstraintLayout? = findViewById<View>(R.id.toolbar)?.findViewById(R.id.cons_toolbar_Right)
        val imgBack: AppCompatImageView? = findViewById<View>(R.id.toolbar)?.findViewById(R.id.toolbarImageRight)
        nestedContainer=findViewById(R.id.nestedContainer)

        toolbar?.text = qPTitle
        // A promptType of 1 shows a green success bar and 2 shows a red failure bar. Any other
        // value hides the bar.
        if (promptType==1) {
            llSnackBar?.visibility=View.VISIBLE
            tvTopSnackBarTitle?.setTextColor(AppUtils.getColor(R.color.text_color_green))
            tvTopSnackBarTitle?.text=getString(R.string.QuestionResultSuccessPrompt)
        }else if (promptType==2){
            llSnackBar?.visibility=View.VISIBLE
            tvTopSnackBarTitle?.setTextColor(AppUtils.getColor(R.color.red_eb444f_color))
            tvTopSnackBarTitle?.text=getString(R.string.QuestionResultFailurePrompt)
        }else{
            llSnackBar?.visibility=View.GONE
        }
        // A homework result posts a sticky RefreshHomeworkEvent carrying the same 1 or 2 as
        // promptType, and other prompt values post nothing. A result outside homework always posts
        // RefreshSampleEventBus(1).
        if (!workId.isNullOrEmpty()){
            if (promptType==2){
                EventBus.getDefault().postSticky(RefreshHomeworkEvent(2))
            }else if (promptType==1){
                EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
            }
        }else{

            EventBus.getDefault().postSticky(RefreshSampleEventBus(1))
        }

        conBack?.bindClick {
            onBackPressed()
        }

        // The layout's score and chart views, and any non-white background, only stay for tests.
        if (answerType == AnswerTypeEntry.PRACTICE.getType()) {
            //练习模式不显示答题卡分数
            findViewById<QuestionChartPieLayout>(R.id.chartPieLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.llScorePlate)?.visibility = View.GONE
            nestedContainer?.setBackgroundColor(AppUtils.getColor(R.color.white))
            findViewById<RelativeLayout>(R.id.rlContainer)?.setBackgroundColor(AppUtils.getColor(R.color.white))
        }
        //公用数据默认不显示
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)?.visibility = View.GONE
        //获取排名
        if (TextUtils.isEmpty(workId)) {//隐藏班级排名
            findViewById<LinearLayout>(R.id.llClassRank)?.visibility = View.GONE
        } else {//班级排名
            // The class rank shows only for homework with a rank above zero. For example, "3"
            // shows row 3, while "0" or an empty string hides the row.
            if (!userRanking.isNullOrEmpty()){
                if (userRanking.toInt()>0){
                    findViewById<LinearLayout>(R.id.llClassRank)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvClassRank)?.text=userRanking
                }else{
                    findViewById<LinearLayout>(R.id.llClassRank)?.visibility = View.GONE
                }
            }else{
                findViewById<LinearLayout>(R.id.llClassRank)?.visibility = View.GONE
            }
        }

        // Runs after the earlier visibility settings, so display-only mode wins over them.
        if (showType==1){
            findViewById<LinearLayout>(R.id.llActionContainer)?.visibility = View.GONE
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)?.visibility = View.GONE
        }
        // Asks the user to confirm a re-answer in a prompt dialog built through ARouter. The cast
        // assumes the "/action/prompt" route yields a DialogPromptWindow fragment.
        findViewById<TextView>(R.id.tvActionLeft)?.bindClick {
            dialogPromptWindow = null
            dialogPromptWindow = ARouter.getInstance()
                    .build("/action/prompt")
                    .withString("title", "重新答题")
                    .withString("content", "重新答题将重置答题记录\n是否继续？")
                    .withString("actionLeft", "取消")
                    .withString("actionRight", "确定")
                    .withInt("actionLeftBackgroundColor", R.color.translate)
                    .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
                    .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
                    .withInt("actionRightTextColor", R.color.white)
                    .navigation() as DialogPromptWindow
            dialogPromptWindow?.onActionEventListener = object : DialogPromptWindow.ActionListener {
                override fun onLeftAction() {
                    dialogPromptWindow = null
                }

                // Outside homework the reset is local and goes straight to onResultReset. Homework
                // asks the presenter to reset the answer on the server first.
                override fun onRightAction() {
                    if (workId.isNullOrEmpty()) {
                        onResultReset()
                    } else {
                        questionResultPresenter?.resetAnswer(userId, workId, userToken)
                    }
                }

            }
            // The dialog is added as a fragment under a fixed tag rather than started as an
            // activity.
            val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
            ft.add(dialogPromptWindow!!, "dialogPromptWindow")
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft.commit()
        }

        // Posts EventBusBack(1) before finishing so that listeners get it while this screen
        // closes.
        findViewById<TextView>(R.id.tvActionRight)?.bindClick {
            EventBus.getDefault().post(EventBusBack(1))
            finish()
        }

        //写进ViewModel
        resultModel = ViewModelProviders.of(this).get(AnswerResultViewModel::class.java)

        // These values are read back in onResult, onResultReset and onPagerChanged.
        resultModel?.answerCode = answerCode
        resultModel?.answerType = answerType
        resultModel?.bookCode = bookCode
        resultModel?.bookType = bookType
        resultModel?.qpCode = qPCode
        resultModel?.qpTitle = qPTitle
        resultModel?.resultData = resultData
    }

    /**
     * Starts the answer screen for the same paper with isTestReview false and no resultData, so
     * answering begins again. It then finishes this screen so that Back does not return to the old
     * result.
     */
    override fun onResultReset() {
        ARouter.getInstance().build("/question/answer")
                .withString("bookCode",resultModel?.bookCode)
                .withInt("bookType",resultModel?.bookType!!)
                .withString("qPCode",resultModel?.qpCode)
                .withString("qPTitle",resultModel?.qpTitle)
                .withString("answerCode",resultModel?.answerCode)
                .withInt("answerType",resultModel?.answerType!!)
                .withString("workID",workId)
                .withString("version",version)
                .withBoolean("isTestReview",false)
                .navigation();
        finish()
    }

    /**
     * Stores the parsed paper, then loads the result. With no stored resultData it asks the
     * network, using the homework request when workId is set. Otherwise it parses the stored
     * string locally.
     */
    override fun onResult(t: QuestionPagerModel) {

        resultModel?.questionPagerModel = t
        // Fetches the same ViewModel again and refreshes answerCode and resultData from it, so the
        // values from initData are used.
        resultModel = ViewModelProviders.of(this).get(AnswerResultViewModel::class.java)
        answerCode = resultModel?.answerCode
        resultData = resultModel?.resultData
        //没有本地结果数据时从网络获取，否则本地解析
        if (resultData.isNullOrEmpty()) {
            if (workId.isNullOrEmpty()) {
                questionResultPresenter?.getNetResultData(answerCode, userId, userToken)
            } else {
                questionResultPresenter?.getHomeworkAnswerInfo(userId, answerCode, userToken)
            }
        } else {
            questionResultPresenter?.getLocalResultData(resultData)
        }
    }

    /**
     * Saves the raw answer string so onPagerChanged can pass it on. It then asks the presenter to
     * build the answer sheet from the stored pager model and the per-question answers, so onResult
     * must have run first.
     */
    override fun showResult(result: ResultData, answerInfo: String) {
        resultModel?.resultData = answerInfo
        resultModel?.questionResult = result
        val pagerModel = resultModel?.questionPagerModel
        questionResultPresenter?.organizationSheetData(pagerModel, result.answerInfo)

        //答题结果
        if (answerType == AnswerTypeEntry.TEST.getType()) {
            // Only tests show a mark and a correct rate, each formatted to two decimals, with "%"
            // added after the rate.
            findViewById<TextView>(R.id.tvMark)?.text = NumberFormatter.formatTwoDecimals(result.userMark.toDouble())
            findViewById<TextView>(R.id.tvQuestionScore)?.text = NumberFormatter.formatTwoDecimals(result.rightRate.toDouble()) + "%"

            //考试排名
            if (!workId.isNullOrEmpty()){
                // A null or empty rank leaves the rank row as initData set it. A rank of zero or
                // less hides it.
                val userRank = result.userRank
                if (!userRank.isNullOrEmpty()){
                    if (userRank.toInt()>0){
                        findViewById<LinearLayout>(R.id.llClassRank)?.visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvClassRank)?.text=userRank
                    }else{
                        findViewById<LinearLayout>(R.id.llClassRank)?.visibility = View.GONE
                    }
                }

            }
        }
    }

    override fun showChartPie(chartPieData: ChartPieData) {
        findViewById<QuestionChartPieLayout>(R.id.chartPieLayout)?.pieData = chartPieData

    }
    /**
     * Loads the question JSON for the paper. For a test not in display-only mode it also requests
     * the card's common data, with status 2 for homework and 1 otherwise.
     */
    override fun onRequestFinished() {

        parseJsonPresenter?.readQuestionJson(userId, qPCode, bookCode, bookType.toString(), version, userToken, false)

        if (answerType == AnswerTypeEntry.TEST.getType()) {
            val status = if (!workId.isNullOrEmpty()) 2 else 1//作业2否则1
            if (showType!=1){
                commonQuestionPresenter?.getCommonQuestionMessage(
                    status,
                    userId,
                    answerCode,
                    CommonType.card.name,
                    userToken)

            }
        }
    }

    /**
     * Stores the sections and fills the answer-sheet grid. For tests it also asks the presenter
     * for pie chart data.
     */
    override fun showSectionResults(sectionResultList: List<SheetSection>) {
        resultModel?.setSectionResultList(sectionResultList)

        // Becomes true if any section has a question type name, and only then is the data hint
        // shown.
        var showTepict = false
        for (i in sectionResultList) {
            if (!i.qTypeName.isNullOrEmpty()) {
                showTepict = true
            }
        }

        if (showTepict){
            findViewById<TextView>(R.id.tvDataHint)?.visibility = View.VISIBLE
        }else{
            // INVISIBLE rather than GONE keeps the hint's space in the layout.
            findViewById<TextView>(R.id.tvDataHint)?.visibility = View.INVISIBLE
        }

        findViewById<GridSheetLayout>(R.id.gridSheetLayout)?.answerType = answerType
        findViewById<GridSheetLayout>(R.id.gridSheetLayout)?.sheetSectionList = sectionResultList.toMutableList()
        findViewById<GridSheetLayout>(R.id.gridSheetLayout)?.listener = object : GridSheetLayout.QuestionClickListener {
            override fun onQuestionClicked(sectionSort: Int, questionIndex: Int) {
                if (showType != 1) {//显示解答的模式禁止点击
                    // Fetches the ViewModel again so the click uses the pager model stored by
                    // onResult.
                    resultModel = ViewModelProviders.of(this@QuestionResultController).get(AnswerResultViewModel::class.java)
                    questionResultPresenter?.getSheetPager(resultModel?.questionPagerModel, sectionSort, questionIndex)
                }
            }
        }
        if (answerType == AnswerTypeEntry.TEST.getType()) {
            questionResultPresenter?.getChartPieData(sectionResultList)
        }
    }

    /**
     * Opens the answer screen in review mode at the chosen page. It passes resultData so that
     * screen can show the given answers, and this screen stays open underneath.
     */
    override fun onPagerChanged(pagerIndex: Int) {

        resultModel = ViewModelProviders.of(this).get(AnswerResultViewModel::class.java)
        ARouter.getInstance().build("/question/answer")
                .withString("bookCode",resultModel?.bookCode)
                .withInt("bookType",resultModel?.bookType!!)
                .withString("qPCode",resultModel?.qpCode)
                .withString("qPTitle",resultModel?.qpTitle)
                .withString("resultData",resultModel?.resultData)
                .withString("answerCode",resultModel?.answerCode)
                .withInt("answerType",resultModel?.answerType!!)
                .withString("workID",workId)
                .withString("version",version)
                .withInt("currentPager",pagerIndex)
                .withBoolean("isTestReview",true)
                .navigation()

    }

    override fun showExecuteItems(executeList: List<QuestionExecuteOrder>) {

    }

    /**
     * Hides the common data while a request is loading, and showCommonData shows it again if rows
     * come back.
     */
    override fun showLoading() {
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)?.visibility = View.GONE
    }

    override fun showReviewUrl(reviewUrl: String) {

    }

    override fun showMessage(msg: String) {

    }

    /**
     * Shows a failed request's message as a toast.
     */
    override fun onResult(errorMessage: String?) {
        ToastUtil.showToast(errorMessage)

    }

    // 考试模式下收到类型1的粘性事件时重新请求公用数据
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun eventBusrefreshCommon(refreshCommonEventBus: RefreshCommonEventBus) {
        // Only type 1 refreshes, and only in test mode. Unlike onRequestFinished, showType is not
        // checked here.
        if (refreshCommonEventBus.getType() == 1 && answerType == AnswerTypeEntry.TEST.getType()) {
            // Removing the sticky event means it is not delivered again the next time a subscriber
            // registers.
            EventBus.getDefault().removeStickyEvent(refreshCommonEventBus)

                val status = if (!workId.isNullOrEmpty()) 2 else 1//作业2否则1

                commonQuestionPresenter?.getCommonQuestionMessage(
                        status,
                        userId,
                        answerCode,
                        CommonType.card.name,
                        userToken)

        }
    }

    //公用数据显示列表
    override fun showCommonData(commonData: CommonData) {
        // A null or empty table hides the list and leaves it without a listener.
        val list = commonData.table

        if (list.isNullOrEmpty()) {
            findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)?.visibility = View.GONE
            return
        }

        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)?.visibility = View.VISIBLE
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)?.commonDataList = list
        findViewById<CommonQuestionMessageLayout>(R.id.commonQuestionMessageLayout)?.listener = object : CommonQuestionMessageLayout.OnItemSelectListener {
            override fun onItemSelected(commonDataBean: CommonDataBean) {
                // With no network a toast is shown and nothing is opened.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkPrompt))
                    return
                }

                // Each row opens its item with the item's own workID, but with this screen's
                // answerCode.
                ARouter.getInstance().
                        build("/listen/commonquestion")
                        .withString("itemID",commonDataBean.itemID)
                        .withString("itemName",commonDataBean.itemName)
                        .withString("workID",commonDataBean.workID)
                        .withString("questionCode",commonDataBean.questionCode)
                        .withString("answerCode",answerCode)
                        .navigation()
            }
        }
    }
}
