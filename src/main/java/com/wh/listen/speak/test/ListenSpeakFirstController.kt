/*
 * Shows the landing page for one listening-and-speaking test part, reached through an ARouter
 * route, and sends the user on to answering or to results. Route parameters land in the @Autowired
 * fields, and initData uses them to hide the section panel, pick the unanswered, awaiting-score or
 * scored layout, and wire the buttons. The presenter made in initPresenters loads the sections and
 * calls back onAllSectionLoaded, whose observable setter fills the part list and totals before the
 * panel is shown again. onRequestFinished asks for the sections and, when ExamRequests finds a
 * saved record, reveals the continue and restart buttons. Both navigation helpers forward the same
 * identifying fields to the next route.
 */
package com.wh.listen.speak.test

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import app.util.AppUtils
import app.util.DateUtil
import app.util.NetworkUtils
import app.util.ToastUtil
import com.gardavio.eng100.base.view.NoListView
import app.booklist.adapter.SectionAdapter
import com.wh.listen.speak.test.presenter.ListenSpeakParseJsonPresenter
import app.config.speaktest.util.ExamRequests
import app.config.speaktest.view.AudioLoadView
import app.exam.model.AllSection
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController
import app.util2.setOnClick
import kotlin.properties.Delegates

@Route(path = "/listenspeak/firstpager")
class ListenSpeakFirstController:BaseController(), AudioLoadView {

    override fun getLayoutId(): Int =
        R.layout.controller_listen_speak_first

    override fun showMessage(msg: String) {
    }

    /**
     * Assigning allSection first runs the observable callback that binds the list and totals; only
     * after that is the container, made transparent in initData, set back to opaque.
     */
    override fun onAllSectionLoaded(allSection: AllSection) {
        this.allSection = allSection
        consContainer?.alpha = 1f
    }

    /**
     * Created in initPresenters and null before that, hence the safe call in onRequestFinished.
     */
    var presenter: ListenSpeakParseJsonPresenter? = null
    var promptWindow: DialogPromptWindow? = null

    @Autowired
    @JvmField
    var bookCode: String? = "" // 试题Code

    @Autowired
    @JvmField
    var answerCode: String? = "" // 总套答案Code

    @Autowired
    @JvmField
    var answerDate: String? = "" // 答题日期

    /**
     * Compared only with "2", and only together with a non-empty workId, to mark the work as
     * ended.
     */
    @Autowired
    @JvmField
    var status: String? = ""
    /**
     * "0" selects the awaiting-score layout and "1" the scored one; read only when isAnswered
     * parses as true.
     */
    @Autowired
    @JvmField
    var dataStatus: String? = ""


    @Autowired
    @JvmField
    var userMark: String? = ""  // 分数

    @Autowired
    @JvmField
    var isAnswered: String? = ""  // 是否作答

    @Autowired
    @JvmField
    var userRanking: String? = ""


    var bookCateType =BookCateEntry.listening_question.type


    @Autowired
    @JvmField
    var bookType: Int = BookTypeEntry.model_test.type

    /**
     * Sent as an Int to both routes but as its decimal text, e.g. "1", to every ExamRequests call.
     */
    @Autowired
    @JvmField
    var answerType: Int = AnswerTypeEntry.TEST.type

    @Autowired
    @JvmField
    var bookTitle: String? = null

    @Autowired
    @JvmField
    var partTitle: String? = null

    /**
     * Forwarded unchanged to ExamRequests and to both routes.
     */
    @Autowired
    @JvmField
    var version: String = "1"

    /**
     * Whether this is empty or not switches the date label, the ended checks, the confirm action
     * and whether the restart row is shown.
     */
    @Autowired
    @JvmField
    var workId: String = ""

    /**
     * Identifies the part for section loading, record lookup and both routes.
     */
    @Autowired
    @JvmField
    var qpCode: String? = null

    /**
     * Only assignments after construction fire this callback, so the placeholder AllSection(null,
     * null, null) never binds anything. The adapter is replaced only when sectionDataList is
     * non-null, while both totals are rewritten on every assignment; for example sectionCount 3
     * and allScore 100 give 共3个部分 and 共100分.
     */
    var allSection: AllSection by Delegates.observable(AllSection(null, null, null)) {
        _, oldValue, newValue ->
            val allScore = newValue.allScore
            val sectionCount = newValue.sectionCount
            val sectionList = newValue.sectionDataList
            if (sectionList != null) {
                val sectionAdapter = SectionAdapter(mContext, sectionList)
                val partList: NoListView = findViewById(R.id.partList)
                partList.adapter = sectionAdapter
            }
            tvAllPart.text = "共" + sectionCount + "个部分"
            tvAllScore.text = "共" + allScore + "分"
    }

    /**
     * attachPresenter is given this controller, the AudioLoadView that receives
     * onAllSectionLoaded.
     */
    override fun initPresenters() {
        presenter = ListenSpeakParseJsonPresenter(mContext)
        attachPresenter(presenter,this)
    }

    override fun onRequestFinished() {
        // The call's result is not used here; the sections reach the page through
        // onAllSectionLoaded.
        presenter?.readQuestionSections(userId,qpCode)
        // 有历史作答记录显示 继续作答和重新作答
        var isRecordHave = ExamRequests.checkRecord(userId, qpCode,workId,"$answerType",version)
        if (isRecordHave) {
            val queryRecord = ExamRequests.queryRecord(userId,bookCode, qpCode,workId,"$answerType",version)
            // The wrongCount value is shown as the percentage on the continue button: wrongCount
            // 40 gives 继续答题(40%).
            val correctRateNum = queryRecord.wrongCount
            val answerData = queryRecord.answerData
            // These assignments do not look at dataStatus or status, so whichever of initData and
            // this method runs later decides these buttons' visibility.
            llResetClickLayout?.visibility = View.VISIBLE
            btnResetClick?.visibility = View.VISIBLE
            btnComeOn?.visibility = View.VISIBLE
            btnResetClick?.text = "重新答题"
            // With empty answerData the button offers to continue; with any stored answerData it
            // reads 提交答案, though its click still just calls navigateToAnswer.
            if (TextUtils.isEmpty(answerData)) {
                btnComeOn.text = "继续答题($correctRateNum%)"
            } else {
                btnComeOn.text = "提交答案"
            }
        }
    }

    override fun initData() {
        // Kept transparent until onAllSectionLoaded delivers the sections.
        consContainer?.alpha = 0f

        // set title action bar
        statusBar?.titleBar(R.id.toolbar)?.init()
        val toolbarTitle = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)?.let {
            it.setOnClick{
                onBackPressed()
            }
        }
        toolbarTitle?.text = bookTitle
        tvPartTitle?.text = partTitle
        btnResetClick.visibility = View.GONE
        llBranoViaResult.visibility = View.GONE

        tvNoAnswerRecord.visibility = View.VISIBLE
        // toBoolean accepts only "true" in any letter case, so "1" or an empty value falls to the
        // unanswered branch. A dataStatus other than "0" or "1" matches neither inner branch and
        // leaves the defaults set just above.
        if (!TextUtils.isEmpty(isAnswered) && isAnswered?.toBoolean() == true) {
            if ("0" == dataStatus) {
                // 待评分
                tvNoAnswerRecord.visibility = View.VISIBLE
                llBranoViaResult.visibility = View.VISIBLE
                tvScore.visibility = View.GONE
                tvActionCheck.visibility = View.GONE
                btnComeOn.visibility = View.GONE
                btnResetClick.visibility = View.VISIBLE
                btnResetClick.text = "重新答题"
                // answerType 1 labels the date as practice time and anything else as exam time;
                // any non-empty workId then overrides both with the answer-time label.
                if (1 == answerType) {
                    tvAnswerDateTitle.text = "练习时间:"
                } else {
                    tvAnswerDateTitle.text = "考试时间:"
                }
                if (!TextUtils.isEmpty(workId)) {
                    tvAnswerDateTitle.text = "答题时间:"
                }
                // Without answerDate both date views are hidden rather than left blank.
                if (!TextUtils.isEmpty(answerDate)) {
                    tvAnswerDateTitle.visibility = View.VISIBLE
                    tvAnswerDate.visibility = View.VISIBLE
                    tvAnswerDate.text = DateUtil.formatIsoDate(answerDate)
                } else {
                    tvAnswerDateTitle.visibility = View.GONE
                    tvAnswerDate.visibility = View.GONE
                }
                tvNoAnswerRecord?.text = "待评分"
                // With a workId and status "2" the restart button only changes its label; its
                // click still opens the confirmation dialog, whose confirm action then does
                // nothing.
                if (!workId.isNullOrEmpty() && "2" == status) {
                    btnResetClick?.text = "已结束"
                }
            } else if ("1" == dataStatus) {
                // 已评分
                tvNoAnswerRecord.visibility = View.GONE
                llBranoViaResult.visibility = View.VISIBLE
                tvActionCheck.visibility = View.VISIBLE
                btnComeOn.visibility = View.GONE
                btnResetClick.visibility = View.VISIBLE
                btnResetClick.text = "重新答题"
                // 0x00000001 is the same value 1 compared in the awaiting-score branch.
                if (0x00000001 == answerType) {
                    tvAnswerDateTitle.text = "练习时间:"
                } else {
                    tvAnswerDateTitle.text = "考试时间:"
                }
                if (!TextUtils.isEmpty(workId)) {
                    tvAnswerDateTitle.text = "答题时间:"
                }
                if (!TextUtils.isEmpty(answerDate)) {
                    tvAnswerDateTitle.visibility = View.VISIBLE
                    tvAnswerDate.visibility = View.VISIBLE
                    tvAnswerDate.text = DateUtil.formatIsoDate(answerDate)
                } else {
                    tvAnswerDateTitle.visibility = View.GONE
                    tvAnswerDate.visibility = View.GONE
                }
                tvScore?.text = "$userMark" + "分"
                if (!workId.isNullOrEmpty() && "2" == status) {
                    btnResetClick?.text = "已结束"
                }
            }
            // Any workId hides the whole restart/continue row for answered parts, whatever
            // dataStatus was.
            if (!workId.isNullOrEmpty()) {
                llResetClickLayout.visibility = View.GONE
            }
        } else {
            // 未答题
            tvNoAnswerRecord.visibility = View.VISIBLE
            llBranoViaResult.visibility = View.GONE
            btnComeOn.visibility = View.VISIBLE
            btnResetClick.visibility = View.GONE
            tvActionCheck.visibility = View.GONE
            btnComeOn.text = "开始答题"
            tvNoAnswerRecord?.text = "未答题"
            // An ended assignment swaps the start button for the restart button labelled 已结束.
            if (!workId.isNullOrEmpty() && "2" == status) {
                btnComeOn.visibility = View.GONE
                btnResetClick.visibility = View.VISIBLE
                tvNoAnswerRecord?.text = "未答题，已结束"
                btnResetClick?.text = "已结束"
            }
        }
        // The result link is wired in every state but made visible only in the scored branch.
        tvActionCheck.setOnClick{
            navigateToResult()
        }
        btnResetClick.setOnClick{
            // Each click builds a new dialog through the /action/prompt route; colour resource ids
            // are passed, not resolved colour values.
            promptWindow = null
            promptWindow = ARouter.getInstance()
                .build("/action/prompt")
                .withString("title", "重新答题") // set dialog title
                .withString("content", "重新答题将重置答题记录\n是否继续？") // set dialog content
                .withString("actionLeft", "取消") // set left action text
                .withString("actionRight", "确定") // set right action text
                .withInt("actionLeftBackgroundColor", R.color.translate) // for @color/translate
                .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
                .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
                .withInt("actionRightTextColor", R.color.white)
                .navigation() as DialogPromptWindow
            promptWindow?.onActionEventListener = object : DialogPromptWindow.ActionListener {
                override fun onLeftAction() {
                    // Cancelling only drops this controller's reference to the dialog.
                    promptWindow = null
                }
                // Confirming sends the record for this part first and only then opens the answer
                // page, unless the work has ended.
                override fun onRightAction() {
                    // Both branches do the same thing; for example workId "w1" with status "2"
                    // skips both calls and stays on this page.
                    if (workId.isNullOrEmpty()) {
                        ExamRequests.sendRecord(userId,qpCode, workId,"$answerType",version)
                        navigateToAnswer()
                    } else if ("2" != status) {
                        ExamRequests.sendRecord(userId,qpCode, workId,"$answerType",version)
                        navigateToAnswer()
                    }
                }
            }
            // set dialogFragment controller
            val dialogParrot = supportFragmentManager.beginTransaction()
            // The dialog is shown by adding it as a fragment under the tag dialogPromptWindow with
            // the open transition.
            dialogParrot.add(
                promptWindow!!,
                "dialogPromptWindow"
            )
            dialogParrot.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            dialogParrot.commit()
        }
        // Starting, continuing and submitting all go through the same call; only the label
        // differs.
        btnComeOn.setOnClick{
            navigateToAnswer()
        }
    }

    private fun navigateToAnswer() {
        // The extra keys keep their own spelling (qPCode, qPTitle, workID), separate from the
        // field names, so renaming a field here does not rename a key.
        ARouter.getInstance().build("/listenspeak/answer")
            .withString("bookCode", bookCode)
            .withString("qPCode", qpCode)
            .withString("qPTitle", partTitle)
            .withString("bookTitle", bookTitle)
            .withString("version", version)
            .withString("workID", workId)
            .withInt("bookType", bookType)
            .withInt("answerType", answerType)
            .navigation(mContext)
        // This page is finished right after starting the answer page, so it is not left underneath
        // it.
        finish()
    }

    private fun navigateToResult() {
        // Only results need the network: without it a toast is shown and nothing navigates, while
        // navigateToAnswer has no such check.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
            return
        }
        // answerCode and userRanking are forwarded only on this route, and showType is always 0
        // here.
        ARouter.getInstance().build("/listenspeak/result")
            .withInt("answerType", answerType)
            .withInt("bookType", bookType)
            .withString("bookCode", bookCode)
            .withString("qPCode", qpCode)
            .withString("qPTitle", partTitle)
            .withString("workID", workId)
            .withString("userRanking", userRanking)
            .withString("answerCode", answerCode)
            .withString("version", version)
            .withInt("showType", 0)
            .navigation()
    }

}

// Views of controller_listen_speak_first (looked up by id).
private val ListenSpeakFirstController.btnComeOn: android.widget.Button get() = findViewById(R.id.btnComeOn)
/**
 * Every access calls findViewById again, so each use in initData repeats the lookup; nothing is
 * cached.
 */
private val ListenSpeakFirstController.btnResetClick: android.widget.Button get() = findViewById(R.id.btnResetClick)
/**
 * Faded out by initData and back in by onAllSectionLoaded.
 */
private val ListenSpeakFirstController.consContainer: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.consContainer)
private val ListenSpeakFirstController.llBranoViaResult: android.widget.LinearLayout get() = findViewById(R.id.llBranoViaResult)
private val ListenSpeakFirstController.llResetClickLayout: android.widget.LinearLayout get() = findViewById(R.id.llResetClickLayout)
private val ListenSpeakFirstController.toolbar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.toolbar)
private val ListenSpeakFirstController.tvActionCheck: android.widget.TextView get() = findViewById(R.id.tvActionCheck)
private val ListenSpeakFirstController.tvAllPart: android.widget.TextView get() = findViewById(R.id.tvAllPart)
private val ListenSpeakFirstController.tvAllScore: android.widget.TextView get() = findViewById(R.id.tvAllScore)
private val ListenSpeakFirstController.tvAnswerDate: android.widget.TextView get() = findViewById(R.id.tvAnswerDate)
private val ListenSpeakFirstController.tvAnswerDateTitle: android.widget.TextView get() = findViewById(R.id.tvAnswerDateTitle)
private val ListenSpeakFirstController.tvNoAnswerRecord: android.widget.TextView get() = findViewById(R.id.tvNoAnswerRecord)
private val ListenSpeakFirstController.tvPartTitle: android.widget.TextView get() = findViewById(R.id.tvPartTitle)
/**
 * Receives text only in the scored branch; the awaiting-score branch hides it.
 */
private val ListenSpeakFirstController.tvScore: android.widget.TextView get() = findViewById(R.id.tvScore)
