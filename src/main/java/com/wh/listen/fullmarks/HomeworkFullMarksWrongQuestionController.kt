/*
 * Shows a homework's wrong-question counts and error sections, and offers either a review practice
 * or, once nothing remains, a submit dialog. The presenter fetches data, and its callback
 * showWrongQuestion pushes the result into the ViewModel's LiveData. The observer set up in
 * initData then renders the counts, the list and the network state, and may open the submit
 * dialog. Retries from the network layout and submit-success events both re-run the same request.
 * initData must create the ViewModel before any result arrives, because showWrongQuestion drops
 * the data while viewModel is null.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.bean.RefreshHomeworkEvent
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoListView
import com.wh.listen.fullmarks.data.WrongQuestion
import com.wh.listen.fullmarks.presenter.HomeworkFullMarkWrongQuestionPresenter
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.ui.base.BaseController
import app.listen.QuestionDataView
import app.listen.view.WrongQuestionDetailView
import app.listen.viewmodel2.WrongQuestionViewModel
import app.review.HomeworkWrongQuestionAdapter
import app.util.TextFormatUtil
import app.util.ToastUtil
import com.wh.tlbfb.qv.utils.onClick
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

@Route(path = "/fullmarks/homeworkwrongquestion")
class HomeworkFullMarksWrongQuestionController : BaseController(),
    WrongQuestionDetailView {

    @Autowired
    @JvmField
    var bookCode: String? = ""
    @Autowired
    @JvmField
    var workType: String? = ""
    @Autowired
    @JvmField
    var workID: String? = ""
    /**
     * Only the value "2" matters: it leaves the review button without a click action.
     */
    @Autowired
    @JvmField
    var status: String? = ""
    /**
     * Parsed with toBoolean, so any value other than "true" (ignoring case), including "", counts
     * as not answered.
     */
    @Autowired
    @JvmField
    var isAnswered: String? = ""

    var presenter: HomeworkFullMarkWrongQuestionPresenter? = null
    var viewModel: WrongQuestionViewModel? = null
    private var dialog: QuestionDataView? = null

    override fun initPresenters() {
        presenter = HomeworkFullMarkWrongQuestionPresenter(mContext)
        presenter?.token = HomeworkFullMarksWrongQuestionController::class.java.name
        attachPresenter(presenter, this)
    }

    override fun getLayoutId() = R.layout.controller_homework_full_marks_wrong_question

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoading()
    }

    /**
     * The message is ignored: any warning closes the submit dialog and leaves the screen.
     */
    override fun showWarning(msg: String) {
        dialog?.dismiss()
        onBackPressed()
    }


    /**
     * A null or empty errordata hides the review button; any entries show it.
     */
    override fun showWrongQuestion(wrongQuestion: WrongQuestion) {
        if (wrongQuestion.errordata.isNullOrEmpty()) {
            findViewById<RoundTextView>(R.id.sweepWrongAction)?.visibility =
                View.GONE
        } else {
            findViewById<RoundTextView>(R.id.sweepWrongAction)?.visibility =
                View.VISIBLE
        }


        // LiveData value assignment must happen on the main thread, so this callback is expected
        // to arrive there.
        viewModel?.wrongQuestion?.value = wrongQuestion

    }

    override fun showFailure(msg: String) {
        ToastUtil.showToast(msg)
    }

    /**
     * Reloads with the same user, work and token; the network layout's error retry also calls
     * this.
     */
    override fun onRequestFinished() {
        presenter?.requestWrongQuestion(userId, workID, userToken)
    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        val viewToolbarLine = findViewById<View>(R.id.view_toolbar_line)
        val toolbarTitle = findViewById<View>(R.id.toolbar)?.findViewById<TextView>(R.id.toolbarTitle)
        val consToolbarBack =
            findViewById<View>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        viewToolbarLine?.visibility = View.GONE
        toolbarTitle?.text = "错题作业"
        consToolbarBack?.onClick {
            onBackPressed()
        }
        findViewById<NetWorkLayout>(R.id.netWorkLayout).setOnNetWorkClickListener(
            object :
                NetWorkLayout.NetWorkClickListener {
                override fun onNetWorkClick(view: View, state: NetWorkLayout.NetState) {
                    // No network opens the system wireless settings, while a load error retries
                    // the request in place.
                    if (state === NetWorkLayout.NetState.NET_NULL) {
                        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                    } else if (state === NetWorkLayout.NetState.NET_ERROR) {
                        onRequestFinished()
                    }
                }

            })

        // Scoped to this controller, so the observer below receives every value set by
        // showWrongQuestion.
        viewModel = ViewModelProvider(this).get(WrongQuestionViewModel::class.java)
        viewModel?.wrongQuestion?.observe(this, Observer<WrongQuestion> {
            val remainText = it.remain
            val eliminateText = it.reduce
            val todayEliminateText = it.todayreduce
            findViewById<TextView>(R.id.tvRemainWrongQuestionCount).text = remainText.toString()
            findViewById<TextView>(R.id.tvEliminateCount).text = eliminateText.toString()
            findViewById<TextView>(R.id.tvTodayEliminateCount).text =
                todayEliminateText.toString()
            val errorData = it.errordata
            // A null or empty list switches the layout to its empty-data state, and the adapter
            // receives that same list.
            if (!errorData.isNullOrEmpty() && errorData.size > 0) findViewById<NetWorkLayout>(R.id.netWorkLayout)?.currentState =
                NetWorkLayout.NetState.NET_NORMAL
            else findViewById<NetWorkLayout>(R.id.netWorkLayout)?.currentState =
                NetWorkLayout.NetState.NET_DATA_EMPTY
            findViewById<NoListView>(R.id.wrongQuestionSectionListView).adapter =
                HomeworkWrongQuestionAdapter(errorData)

            // Opens at most one dialog at a time: it shows only when nothing remains, the work is
            // unanswered and no dialog is open. For example, with remain 0 and isAnswered "false",
            // repeated emissions while the dialog is up do nothing.
            if (remainText == 0 && !isAnswered?.toBoolean()!! && dialog == null) {
                dialog = QuestionDataView(mContext)
                dialog?.setOnClickActionListener(object : QuestionDataView.ClickActionListener {
                    override fun onClickAction() {
                        val json = buildRequestJson()
                        // The !! operators throw if any id or the token is null when the user
                        // confirms.
                        presenter?.submitHomeworkResult(
                            userId!!,
                            workID!!,
                            json,
                            userToken!!
                        )
                    }
                })
                // Clearing the reference on dismiss lets a later emission with remain 0 open the
                // dialog again.
                dialog?.setOnDismissListener { dialog = null }
                dialog?.show()
            }
        })

        // Hidden by default until showWrongQuestion decides, based on whether the result has
        // entries.
        findViewById<RoundTextView>(R.id.sweepWrongAction)?.visibility = View.GONE
        if (status == "2") {
            findViewById<RoundTextView>(R.id.sweepWrongAction)?.visibility = View.GONE

        } else {
            findViewById<RoundTextView>(R.id.sweepWrongAction)?.onClick {
                // Opens the review screen in practice mode with this homework's book, work id and
                // type.
                ARouter.getInstance().build("/fullmarks/wrongquestionreview")
                    .withString("bookCode", bookCode)
                    .withString("workID", workID)
                    .withString("workType", workType)
                    .withInt("answerType", AnswerTypeEntry.PRACTICE.type)
                    .navigation(mContext)
            }
        }
    }

    /**
     * A submit-success notification reloads the counts so the screen reflects the new result;
     * other flags are ignored.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(eventBusFlag: EventBusFlag) {
        when (eventBusFlag) {
            EventBusFlag.Notification_submit_success_listview -> presenter?.requestWrongQuestion(
                userId,
                workID,
                userToken
            )
            else -> {
            }
        }
    }

    override fun onResult(msg: String?) {
        ToastUtil.showToast(msg)
    }

    override fun onBackPressed() {
        // Posted sticky so a subscriber that registers after this screen closes still receives the
        // refresh.
        EventBus.getDefault().postSticky(RefreshHomeworkEvent(1))
        super.onBackPressed()
    }

    /**
     * 构建上传所需数据
     */
    private fun buildRequestJson(): String {

        // Empty answer record, URL-encoded on its own and then embedded in the outer JSON, so
        // AnswerInfo ends up encoded twice.
        val record =
            TextFormatUtil.urlEncode(
                "{" +
                        "\"QPCode\":\"\"," +
                        "\"GroupList\":[" +
                        "]}"
            )

        // Built by string concatenation as an all-empty, zero-score result. Only the answer code,
        // title, book code, record and timestamp vary, and the whole string is URL-encoded before
        // it is sent.
        val json = TextFormatUtil.urlEncode(
            "{" +
                    "\"AnswerCode\":\"" + TextFormatUtil.randomUuid() + "\"," +
                    "\"QuestionCode\":\"" + "" + "\"," +
                    "\"QuestionTitle\":\"" + title + "\"," +
                    "\"BookCode\":\"" + bookCode + "\"," +
                    "\"PartID\":\"" + "" + "\"," +
                    "\"SpecialID\":\"" + "" + "\"," +
                    "\"Level\":\"" + "" + "\"," +
                    "\"AnswerType\":\"" + "" + "\"," +
                    "\"QuestionType\":\"" + "" + "\"," +
                    "\"UserMark\":" + "0" + "," +
                    "\"DurationTime\":" + "0" + "," +
                    "\"Star\":" + "0" + "," +
                    "\"RightRate\":" + "0" + "," +
                    "\"AnswerInfo\":\"" + record + "\"," +
                    "\"AnswerDate\":\"" + TextFormatUtil.nowDateTime() + "\"," +
                    "\"Version\":\"4\"" +
                    "}"
        )
        return json
    }

}
