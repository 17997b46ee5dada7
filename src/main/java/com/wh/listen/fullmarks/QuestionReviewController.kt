/*
 * Shows a read-only review of wrong questions, reached through the route below, with its
 * parameters injected into the @Autowired fields. A load starts in onRequestFinished, which picks
 * either a question list keyed by book code, special item and question type, or a work request
 * keyed by workID. The view callbacks write results into the WrongQuestionViewModel's LiveData.
 * The observers registered in initData then pass a sheet to the presenter for conversion, rebuild
 * the list adapter from entries, and parse answer JSON. showSheet sets the network layout to
 * normal, while onResult and clearAnswers set it to error.
 */
package com.wh.listen.fullmarks

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.view.NetWorkLayout
import com.gardavio.eng100.base.view.NoLinearLayoutManager
import com.wh.listen.fullmarks.presenter.WrongQuestionPresenter
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseController
import app.exam.model.QuestionPagerModel
import app.exam.model.QuestionViewEntry
import app.listen.view.AnswerSheetView
import app.listen.viewmodel2.WrongQuestionViewModel
import app.review.ReviewQuestionAdapter
import app.util.TextFormatUtil
import app.util.ToastUtil
import app.util2.lastClickTime
import app.util2.singleClick
@Route(path = "/fullmarks/wrongquestionreview")
class QuestionReviewController : BaseController(), AnswerSheetView {
    /**
     * Created in initPresenters and null until then, so every use goes through a safe call.
     */
    private var presenter: WrongQuestionPresenter? = null
    /**
     * Created in initData; any callback that arrives earlier is dropped by the safe calls.
     */
    private var viewModel: WrongQuestionViewModel? = null

    @JvmField
    @Autowired
    var specialItemID: String? = ""

    @JvmField
    @Autowired
    var specialItemName: String? = ""

    @JvmField
    @Autowired
    var questionType: String? = ""

    @JvmField
    @Autowired
    var bookCode: String? = ""

    @JvmField
    @Autowired
    var questionTypeName: String? = ""

    /**
     * A non-empty workID switches both the toolbar title and the load path to the work request
     * branch.
     */
    @JvmField
    @Autowired
    var workID: String? = ""

    @JvmField
    @Autowired
    var workType: String? = ""

    private var uuid: String

    init {
        this.uuid = TextFormatUtil.randomUuid()
    }

    override fun initPresenters() {
        presenter = WrongQuestionPresenter(mContext)
        presenter?.token = QuestionReviewController::class.java.name
        attachPresenter(presenter, this)
    }

    /**
     * Ends the loading dialog and shows the error state; tapping that state runs onRequestFinished
     * again.
     */
    override fun clearAnswers() {
        dismissLoading()
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_ERROR
    }

    /**
     * Setting resultInfo triggers the observer in initData, which hands t to
     * presenter.toQuestionViewEntry.
     */
    override fun showSheet(t: QuestionPagerModel) {
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_NORMAL
        viewModel?.resultInfo?.value = t
    }

    override fun getLayoutId(): Int {
        return R.layout.controller_wrong_question_review
    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        val toolbarTitle = findViewById<View?>(R.id.toolbar)?.findViewById<TextView?>(R.id.toolbarTitle)
        val cons_toolbar_Back = findViewById<View?>(R.id.toolbar)?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        cons_toolbar_Back?.let {
            it.singleClick {
                onBackPressed()
            }
        }

        // If questionTypeName is "Listening" and specialItemName is "Unit 1", the title reads
        // "Listening-Unit 1"; a null part is appended as the text "null".
        if (workID.isNullOrEmpty()) {
            toolbarTitle?.text = StringBuilder().append(questionTypeName).append("-").append(specialItemName).toString()
        } else {
            toolbarTitle?.text = "错题作业"
        }

        findViewById<NetWorkLayout>(R.id.netWorkLayout).setOnNetWorkClickListener(object : NetWorkLayout.NetWorkClickListener {
            override fun onNetWorkClick(view: View?, state: NetWorkLayout.NetState?) {
                // NET_NULL opens the system wireless settings and NET_ERROR retries the load;
                // other states are ignored.
                if (state == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                } else if (state == NetWorkLayout.NetState.NET_ERROR) {
                    onRequestFinished()
                }
            }
        })
        val questionReviewList = findViewById<RecyclerView>(R.id.questionReviewList)
        questionReviewList.layoutManager = NoLinearLayoutManager(mContext)
        val itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.questionReviewList).itemAnimator = itemAnimator
        // The view model is scoped to this controller. The observers below are bound to its
        // lifecycle, so they stop receiving once it is destroyed.
        viewModel = ViewModelProvider(this).get(WrongQuestionViewModel::class.java)
        viewModel?.let {
            it.resultInfo?.observe(this, object : Observer<QuestionPagerModel> {
                override fun onChanged(questionPagerModel: QuestionPagerModel) {
                    presenter?.let {
                        it.toQuestionViewEntry(questionPagerModel)
                    }
                }
            })
            it.entries?.observe(this, object : Observer<List<QuestionViewEntry>> {
                override fun onChanged(list: List<QuestionViewEntry>) {
                    // Each new list builds a fresh adapter instead of updating the existing one,
                    // so the whole list is replaced.
                    val reviewQuestionAdapter = ReviewQuestionAdapter(mContext, list)
                    findViewById<RecyclerView>(R.id.questionReviewList).adapter = reviewQuestionAdapter
                }
            })
            // The listener keeps this controller so it can read the routing fields and the current
            // answer JSON when clicked.
            val answerAction = findViewById<RoundTextView>(R.id.answerAction)
            answerAction.setOnClickListener(AnswerClickListener(answerAction, 300, this))

            it.answerJson?.observe(this, object : Observer<String?> {
                override fun onChanged(questionJson: String?) {
                    // Null or empty JSON never reaches parseJson.
                    if (!questionJson.isNullOrEmpty()) {
                        presenter?.parseJson(questionJson, true)
                    }
                }
            })
        }

    }

    /**
     * Storing the JSON triggers parsing through the observer. It also keeps the JSON for the
     * answer button, which reads answerJson.value at click time.
     */
    override fun showAnswers(dataJson: String?) {
        dismissLoading()
        viewModel?.answerJson?.value = dataJson
    }

    /**
     * Shows the message as a toast and switches to the error state, from which a tap retries the
     * load.
     */
    override fun onResult(errorMessage: String?) {
        dismissLoading()
        ToastUtil.showToast(errorMessage)
        val netWorkLayout = findViewById<NetWorkLayout>(R.id.netWorkLayout)
        netWorkLayout.currentState = NetWorkLayout.NetState.NET_ERROR
    }

    override fun onRequestFinished() {
        showLoadingDialog()
        // An empty or null workID loads the question list; otherwise the work data for that workID
        // is requested.
        if (workID.isNullOrEmpty()) {
            presenter?.fetchQuestionList(bookCode, specialItemID, questionType, userId, userToken)
        } else {
            presenter?.requestWordData(userId, workID, userToken)
        }
    }

    /**
     * Publishing entries triggers the observer that swaps in a new ReviewQuestionAdapter.
     */
    override fun showEntries(questionViewEntryList: List<QuestionViewEntry>) {
        viewModel?.entries?.value = questionViewEntryList
    }

    // Ignores repeated clicks within delayMillis unless the view is Checkable.
    internal class AnswerClickListener(private val target: View, private val delayMillis: Long, private val controller: QuestionReviewController) :
        View.OnClickListener {
        override fun onClick(view: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // With delayMillis 300 and a last click at 1000 ms, a click at 1200 ms is dropped
            // because 200 is not over 300. A click at 1400 ms goes through and becomes the new
            // last click time.
            if (currentTimeMillis - target.lastClickTime > delayMillis || target is Checkable) {
                target.lastClickTime = currentTimeMillis
                // The cast requires target to be a RoundTextView, as answerAction is in initData.
                val answerAction = target as RoundTextView
                // answerType is set to practice and isTestReview to false. questionJson carries
                // the current answerJson value, which is null if no answers have been stored yet.
                ARouter.getInstance().build("/fullmarks/wrongquestionanswer")
                    .withString("bookCode", controller.bookCode)
                    .withString("questionTypeName", controller.questionTypeName)
                    .withString("questionType", controller.questionType)
                    .withString("specialItemID", controller.specialItemID)
                    .withString("specialItemName", controller.specialItemName)
                    .withString("questionJson", controller.viewModel?.answerJson?.value)
                    .withString("workID", controller.workID)
                    .withString("workType", controller.workType)
                    .withInt("answerType", AnswerTypeEntry.PRACTICE.type)
                    .withInt("actionType", 1)
                    .withBoolean("isTestReview", false)
                    .navigation(controller.mContext)
                // Finishing after navigating removes this review from the back stack, so leaving
                // the answer screen does not return here.
                controller.finish()
            }
        }
    }

}
