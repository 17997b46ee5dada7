/*
 * Shows the entry screen for one full-marks paper: its titles, whether the user has answered it,
 * and the score, answer time and actions that follow. The @Autowired fields hold the route's
 * intent extras, and initData reads isAnswered, workID, status, partSign and workType to choose
 * which views show and what the buttons say. onRequestFinished looks up a locally saved
 * AnswerStore record under the same key fields and, when one exists, shows the resume or submit
 * action. The buttons lead to the answer screen, the result screen, or a confirm dialog that calls
 * AnswerStore.saveAnswer for that key before opening the answer screen.
 */
package com.wh.listen.fullmarks

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gardavio.eng100.base.bean.eventbus.EventBusBack
import com.wh.listen.speak.test.presenter.ListenSpeakParseJsonPresenter
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController

import app.answer.store.AnswerStore
import app.util.AppUtils
import app.util.DateUtil
import app.util.NetworkUtils
import app.util.NumberFormatter
import app.util.ToastUtil
import com.wh.tlbfb.qv.utils.onClick
import kotlin.jvm.JvmField

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/fullmarks/firstpager")
class FullMarksFirstController : BaseController() {

    @JvmField
    @Autowired
    var partID: Int? = 0

    @JvmField
    @Autowired
    var partName: String? = ""

    @JvmField
    @Autowired
    var partSign: Int? = 1

    @JvmField
    @Autowired
    var specialID: String? = ""

    @JvmField
    @Autowired
    var specialTitle: String? = ""

    @JvmField
    @Autowired
    var level: Int? = 0

    @JvmField
    @Autowired
    var levelName: String? = ""

    @JvmField
    @Autowired
    var bookCode: String? = ""

    @JvmField
    @Autowired
    var questionType: String? = ""

    @JvmField
    @Autowired
    var typeName: String? = ""

    @JvmField
    @Autowired
    var answerCode: String? = ""

    @JvmField
    @Autowired
    var answerDate: String? = ""

    /**
     * Correct-answer rate kept as text; it is passed through NumberFormatter and shown with a %
     * sign when partSign is 1 or 2 or workType is "11" or "12".
     */
    @JvmField
    @Autowired
    var rightRate: String? = "0"


    /**
     * Only ever compared with "2", which both initData and onRequestFinished treat as the ended
     * state.
     */
    @JvmField
    @Autowired
    var status: String? = ""

    @JvmField
    @Autowired
    var dataStatus: String? = ""

    @JvmField
    @Autowired
    var userMark: String? = ""

    /**
     * Boolean kept as text: only a value that String.toBoolean reads as true, which is "true" in
     * any letter case, selects the answered layout in initData.
     */
    @JvmField
    @Autowired
    var isAnswered: String? = ""

    @JvmField
    @Autowired
    var userRanking: String? = ""

    @JvmField
    @Autowired
    var cell: Int? = 0

    var cateType: Int = BookCateEntry.listening_question.type

    @JvmField
    @Autowired
    var bookType: Int = BookTypeEntry.model_test.type

    @JvmField
    @Autowired
    var answerType: Int = AnswerTypeEntry.TEST.type

    @JvmField
    @Autowired
    var bookTitle: String? = ""

    @JvmField
    @Autowired
    var qPTitle: String? = ""

    @JvmField
    @Autowired
    var version: String = "1"
    
    /**
     * Empty for plain practice or test; a non-empty value marks an assigned work, which changes
     * the date label, hides the reset layout and fills the last slot of the AnswerStore key.
     */
    @JvmField
    @Autowired
    var workID: String = ""

    @JvmField
    @Autowired
    var workType: String = ""


    /**
     * Paper code; part of the AnswerStore key and forwarded to both the answer and the result
     * screen.
     */
    @JvmField
    @Autowired
    var qPCode: String? = ""

    var presenter: ListenSpeakParseJsonPresenter? = null
    /**
     * Holds the confirm dialog opened by the reset button; it is rebuilt on each click and set to
     * null when the left action is chosen.
     */
    var promptWindow: DialogPromptWindow? = null

    override fun initPresenters() {

    }

    override fun onRequestFinished() {
        presenter?.readQuestionSections(userId, qPCode)
        val answerStore = AnswerStore
        // Uses the same nine key values, in the same order, as queryRecordInfo below and
        // saveAnswer in onRightAction; answerType goes in as its decimal string.
        if (answerStore.isAnswered(
                        userId,
                        bookCode,
                        qPCode,
                        partID,
                        specialID,
                        level,
                        questionType,
                        answerType.toString(),
                        workID
                )
        ) {
            //查询答题记录
            val answerRecord = answerStore.queryRecordInfo(
                    userId,
                    bookCode,
                    qPCode,
                    partID,
                    specialID,
                    level,
                    questionType,
                    answerType.toString(),
                    workID
            )
            // currentPage is null exactly when answerRecord is, and it is only read inside the
            // non-null branch below.
            val currentPage = answerRecord?.wrongCount
            if (answerRecord != null) {
                val answerData = answerRecord.answerData
                llResetClickLayout?.visibility = View.VISIBLE
                btnResetClick?.visibility = View.VISIBLE
                btnComeOn?.visibility = View.VISIBLE
                btnResetClick?.setBackgroundColor(AppUtils.getColor(R.color.windowBackground_daylight))
                btnResetClick?.setTextColor(AppUtils.getColor(R.color.textColorNormal))
                btnResetClick?.text = "重新答题"

                // An empty answerData selects the resume label with currentPage in brackets, so a
                // wrongCount of 40 shows (40%); any stored answer data selects the submit label
                // instead.
                if (TextUtils.isEmpty(answerData)) {
                    btnComeOn.text = "继续答题($currentPage%)"
                } else {
                    btnComeOn.text = "提交答案"
                }
            }

        } else {
            //未答题
            if (!TextUtils.isEmpty(status) && "2" == status) {
                // Reached only when no local record exists; status "2" then replaces the no-record
                // text with the ended text.
                tvNoAnswerRecord.text = "未答题，已结束"
            }
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.controller_full_marks_first
    }


    override fun initData() {

        statusBar?.titleBar(R.id.toolbar)?.init()
        val toolbarTitle = toolbar?.findViewById<TextView>(R.id.toolbarTitle)
        val toolbarBack = toolbar?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        val toolbarLine = toolbar?.findViewById<View>(R.id.view_toolbar_line)
        toolbarBack?.onClick {
            onBackPressed()
        }
        // The toolbar's own title and divider are hidden; the book and paper titles appear in
        // tvPartTitle and tvSampleTitle instead.
        toolbarLine?.visibility = View.GONE
        toolbarTitle?.visibility = View.GONE
        tvPartTitle?.text = bookTitle
        tvSampleTitle?.text = qPTitle
        // Defaults for the not-answered state, which the branches below then override.
        btnResetClick.visibility = View.GONE
        llBranoViaResult.visibility = View.GONE
        tvNoAnswerRecord.visibility = View.VISIBLE
        // The isNullOrEmpty check keeps a null isAnswered away from the !!, and any text other
        // than "true" falls into the not-answered branch.
        if (!isAnswered.isNullOrEmpty() && isAnswered?.toBoolean()!!) {
            tvNoAnswerRecord.visibility = View.GONE
            llBranoViaResult.visibility = View.VISIBLE
            tvActionCheck.visibility = View.VISIBLE
            btnComeOn.visibility = View.GONE
            btnResetClick?.setBackgroundColor(AppUtils.getColor(R.color.app_main_color))
            btnResetClick?.setTextColor(AppUtils.getColor(R.color.white))
            btnResetClick.visibility = View.VISIBLE
            btnResetClick.text = "重新答题"
            // answerType 1 gets the practice label and every other value the exam label; a
            // non-empty workID then overwrites either one with the general answer-time label.
            if (answerType == 1) {
                tvAnswerDateTitle.text = "练习时间:"
            } else {
                tvAnswerDateTitle.text = "考试时间:"
            }
            if (!TextUtils.isEmpty(workID)){
                tvAnswerDateTitle.text = "答题时间:"
            }
            if (!TextUtils.isEmpty(answerDate)) {
                tvAnswerDateTitle.visibility = View.VISIBLE
                tvAnswerDate.visibility = View.VISIBLE
                // Only reached with a non-empty answerDate, so DateUtil.formatIsoDate is never
                // handed null or "".
                tvAnswerDate.text = DateUtil.formatIsoDate(answerDate)
            } else {
                tvAnswerDateTitle.visibility = View.GONE
                tvAnswerDate.visibility = View.GONE
            }
            // Both values are formatted every time; partSign and workType below decide which one
            // tvScore shows.
            val accuracy: String = NumberFormatter.formatDecimalString(rightRate)
            val grade: String = NumberFormatter.formatDecimalString(userMark)
            // partSign 1 or 2 shows the rate with %, 3 or 4 shows the mark with the points suffix,
            // and any other value leaves tvScore as the layout set it.
            if (partSign == 1 || partSign == 2) {
                tvScore?.text = "$accuracy%"
            } else if (partSign == 3 || partSign == 4) {
                tvScore?.text = "${grade}分"
            }

            // Checked after partSign, so a matching workType overrides that choice: partSign 3
            // with workType "11" shows the rate, not the mark.
            if (workType == "11" || workType == "12") {
                tvScore?.text = "$accuracy%"
            } else if (workType == "13" || workType == "14") {
                tvScore?.text = "${grade}分"
            }



            if (!workID.isNullOrEmpty()&&status=="2"){
                btnResetClick?.text = "已结束"
            }

            if (!workID.isNullOrEmpty()) {
                // Any assigned work hides the reset layout, whatever its status.
                llResetClickLayout.visibility = View.GONE
            }

        } else {
            tvNoAnswerRecord.visibility = View.VISIBLE
            llBranoViaResult.visibility = View.GONE
            btnComeOn.visibility = View.VISIBLE
            btnResetClick.visibility = View.GONE
            tvActionCheck.visibility = View.GONE
            btnComeOn.text = "开始答题"
            tvNoAnswerRecord?.text = "未答题"


            // In the not-answered state an assigned work swaps the start button for the
            // highlighted reset button; an empty status or "2" marks both the record text and that
            // button as ended.
            if (!workID.isNullOrEmpty()) {
                btnComeOn.visibility = View.GONE
                btnResetClick?.setBackgroundColor(AppUtils.getColor(R.color.app_main_color))
                btnResetClick?.setTextColor(AppUtils.getColor(R.color.white))
                btnResetClick.visibility = View.VISIBLE
                if (TextUtils.isEmpty(status) || "2" == status) {
                    tvNoAnswerRecord?.text = "未答题，已结束"
                    btnResetClick?.text = "已结束"
                }
            }

        }


        // The check action opens the result screen, which needs a network connection.
        tvActionCheck.onClick {
            navigateToResult()

        }
        btnResetClick.onClick {
            // Dropping the previous dialog first makes each click build a fresh DialogPromptWindow
            // through the /action/prompt route; the cast expects that route to resolve to this
            // type.
            promptWindow = null
            promptWindow = ARouter.getInstance().build("/action/prompt")
                    .withString("title", "重新答题")
                    .withString("content", "重新答题将重置答题记录\n是否继续？")
                    .withString("actionLeft", "取消")
                    .withString("actionRight", "确定")
                    .withInt("actionLeftBackgroundColor", R.color.translate)
                    .withInt("actionRightBackgroundColor", R.color.action_button_background_color_active)
                    .withInt("actionLeftTextColor", R.color.item_gray_text_color_daylight)
                    .withInt("actionRightTextColor", R.color.white)
                    .navigation() as DialogPromptWindow
            promptWindow?.onActionEventListener = object : DialogPromptWindow.ActionListener {
                override fun onLeftAction() {
                    promptWindow = null
                }

                override fun onRightAction() {
                    val answerStore = AnswerStore
                    val slUserId = userId
                    // Both branches save under the same key that onRequestFinished queries; on the
                    // plain-practice path the workID slot gets "", which is also what workID holds
                    // there.
                    if (workID.isNullOrEmpty()) {
                        answerStore.saveAnswer(
                                slUserId,
                                bookCode,
                                qPCode,
                                partID,
                                specialID,
                                level,
                                questionType,
                                answerType.toString(), ""
                        )
                    } else {
                        answerStore.saveAnswer(
                                slUserId,
                                bookCode,
                                qPCode,
                                partID,
                                specialID,
                                level,
                                questionType,
                                answerType.toString(), workID
                        )
                    }
                    // Opens the answer screen only after the save call has returned.
                    navigateToAnswer()

                }
            }
            // Shows the dialog by adding it as a tagged fragment; promptWindow is non-null here
            // because it was assigned just above.
            supportFragmentManager.beginTransaction().apply {
                add(promptWindow!!, "dialogPromptWindow")
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                commit()
            }
        }
        btnComeOn.onClick {
            navigateToAnswer()
        }
    }

    private fun navigateToAnswer() {
        // Forwards the paper, part and work fields to the answer screen; the !! on partID,
        // partSign, level and cell hold because the injector only assigns them getIntExtra
        // results.
        ARouter.getInstance().build("/fullmarks/answer")
                .withString("bookCode", bookCode)
                .withString("qPCode", qPCode)
                .withString("qPTitle", qPTitle)
                .withString("bookTitle", bookTitle)
                .withString("version", version)
                .withString("workID", workID)
                .withString("workType", workType)
                .withInt("bookType", bookType)
                .withInt("answerType", answerType)
                .withInt("partID", partID!!)
                .withInt("partSign", partSign!!)
                .withString("specialID", specialID)
                .withString("specialTitle", specialTitle)
                .withString("questionType", questionType)
                .withString("typeName", typeName)
                .withInt("level", level!!)
                .withInt("cell", cell!!)
                .withString("levelName", levelName)
                .navigation(this@FullMarksFirstController.activity)
        // Closes this screen once the answer screen has been started.
        finish()
    }

    private fun navigateToResult() {
        // The result screen opens only while a network is available, otherwise a toast shows the
        // NoNetWorkCheckPrompt string; userRanking, answerCode and showType 0 are passed only on
        // this route.
        if (NetworkUtils.isNetworkAvailable()) {
            ARouter.getInstance().build("/fullmarks/result")
                    .withInt("answerType", answerType)
                    .withInt("bookType", bookType)
                    .withString("bookCode", bookCode)
                    .withString("qPCode", qPCode)
                    .withString("qPTitle", qPTitle)
                    .withString("workID", workID)
                    .withString("workType", workType)
                    .withString("userRanking", userRanking)
                    .withString("answerCode", answerCode)
                    .withString("version", version)
                    .withInt("partID", partID!!)
                    .withInt("partSign", partSign!!)
                    .withString("specialID", specialID)
                    .withString("specialTitle", specialTitle)
                    .withString("questionType", questionType)
                    .withString("typeName", typeName)
                    .withInt("level", level!!)
                    .withInt("cell", cell!!)
                    .withString("levelName", levelName)
                    .withInt("showType", 0)
                    .navigation()
        }else{
            ToastUtil.showToast(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
        }

    }

    /**
     * Runs on the main thread and, being sticky, also receives a sticky event posted before
     * subscription; type 1 closes the screen and every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onLoadDataEvent(event: EventBusBack) {
        when (event.type) {
            1 -> {
                finish()
            }
        }
    }
}

// Views of controller_full_marks_first (looked up by id).
private val FullMarksFirstController.btnComeOn: android.widget.Button get() = findViewById(R.id.btnComeOn)
/**
 * Each of these getters runs findViewById again on every access; nothing is cached.
 */
private val FullMarksFirstController.btnResetClick: android.widget.Button get() = findViewById(R.id.btnResetClick)
private val FullMarksFirstController.llBranoViaResult: android.widget.LinearLayout get() = findViewById(R.id.llBranoViaResult)
private val FullMarksFirstController.llResetClickLayout: android.widget.LinearLayout get() = findViewById(R.id.llResetClickLayout)
private val FullMarksFirstController.toolbar: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.toolbar)
private val FullMarksFirstController.tvActionCheck: android.widget.TextView get() = findViewById(R.id.tvActionCheck)
private val FullMarksFirstController.tvAnswerDate: android.widget.TextView get() = findViewById(R.id.tvAnswerDate)
private val FullMarksFirstController.tvAnswerDateTitle: android.widget.TextView get() = findViewById(R.id.tvAnswerDateTitle)
private val FullMarksFirstController.tvNoAnswerRecord: android.widget.TextView get() = findViewById(R.id.tvNoAnswerRecord)
private val FullMarksFirstController.tvPartTitle: android.widget.TextView get() = findViewById(R.id.tvPartTitle)
private val FullMarksFirstController.tvSampleTitle: android.widget.TextView get() = findViewById(R.id.tvSampleTitle)
private val FullMarksFirstController.tvScore: android.widget.TextView get() = findViewById(R.id.tvScore)
