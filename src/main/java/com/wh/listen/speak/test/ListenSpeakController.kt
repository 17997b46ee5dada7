/*
 * Runs one sitting of a paper through a chain of presenter callbacks: onRequestFinished reads the
 * paper JSON, onResult may merge kept answers, showQuestionPager builds the page fragments, and
 * showPagers asks for the execute order, except in a review, which stops there. showExecuteItems
 * then starts page 0, and from that point the player moves the sitting on: each finished recording
 * is saved as the current page's answer and each finished page opens the next. Leaving the last
 * page, or the submit event, organizes the answers once, guarded by submitted. onLoadData then
 * starts the scoring service or submits homework, and the success and error paths all end in
 * navigateToLast.
 */
package com.wh.listen.speak.test

import android.content.Intent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import app.config.speaktest.view.SpeakAnswerView
import app.data.page.PagerDataView
import app.exam.model.QuestionExecuteOrder
import app.exam.model.QuestionPagerModel
import app.quiz.adapter.QuestionPagerAdapter
import app.quiz.callback.PagerListView
import app.quiz.callback.QuestionPagerView
import app.quiz.callback.ReviewView
import app.quiz.viewmodel.PracticeViewModel
import app.ui.base.BaseFragment
import app.ui.base.QuestionPagerFragment
import app.util.AppUtils
import app.util.ToastUtil
import app.util2.setOnClick
import com.gardavio.eng100.base.view.NoScrollViewPager
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.listen.speak.test.presenter.ListenSpeakAnswerPresenter
import com.wh.listen.speak.test.ui.AudioSpeakPlayerLayout
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.question.presenter.OrganizingResultDataPresenter
import com.wh.tlbfb.qv.question.presenter.ParseJsonPresenter
import com.wh.tlbfb.qv.question.presenter.QuestionControllerPresenter
import com.wh.tlbfb.qv.ui.base.BaseController
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Answers a listening-and-speaking paper: each page's execute items (audio, timed text, timed
 * recording) run in the player, the recordings become the answers, and at the end the answers are
 * saved, submitted and the submit page is opened. A review (isTestReview: a preview, or a result card with its kept
 * answers in resultData) only shows the pages.
 */
@Route(path = "/listenspeak/answer")
class ListenSpeakController : BaseController(), ReviewView<QuestionPagerModel>, PagerListView,
    PagerDataView, SpeakAnswerView, QuestionPagerView {
    /**
     * Looked up through findCachedView on each access instead of being held in a field; the cast
     * throws if the view is not found.
     */
    private val audioContainer: AudioSpeakPlayerLayout get() = findCachedView(R.id.audioContainer) as AudioSpeakPlayerLayout
    private val pagerContainer: NoScrollViewPager get() = findCachedView(R.id.pagerContainer) as NoScrollViewPager

    /**
     * Book code used by the view model, the JSON read, the storage directory of the execute order
     * and the answer record.
     */
    @Autowired
    @JvmField
    var bookCode: String? = ""

    @Autowired
    @JvmField
    var bookType: Int = BookTypeEntry.model_test.type

    @Autowired
    @JvmField
    var answerType: Int = AnswerTypeEntry.TEST.type

    @Autowired
    @JvmField
    var answerCode: String? = ""

    @Autowired
    @JvmField
    var qPCode: String? = ""

    @Autowired
    @JvmField
    var qPTitle: String? = ""

    @Autowired
    @JvmField
    var version: String? = "1"

    /**
     * Chooses the ending in onLoadData: null or empty starts the scoring service, anything else
     * submits the answers as homework.
     */
    @Autowired
    @JvmField
    var workID: String? = ""

    @Autowired
    @JvmField
    var actionType: Int = 0

    /**
     * Merged into the pages only when isTestReview is set and this is non-empty.
     */
    @Autowired
    @JvmField
    var resultData: String? = null

    /**
     * Compared with each page fragment's currentPosition, not with the pager index, to pick the
     * opening page of a review.
     */
    @Autowired
    @JvmField
    var currentPager: Int = 0

    @Autowired
    @JvmField
    var isTestReview: Boolean = false

    private var parseJsonPresenter: ParseJsonPresenter? = null
    private var questionControllerPresenter: QuestionControllerPresenter? = null
    private var answerPresenter: ListenSpeakAnswerPresenter? = null
    private var organizingPresenter: OrganizingResultDataPresenter? = null
    private var viewModel: PracticeViewModel? = null
    private var pagers: List<BaseFragment> = listOf()
    private var executeList: List<QuestionExecuteOrder> = listOf()
    /**
     * Page whose items the player is running; recordings that end are saved to it, and the next
     * page is this plus one.
     */
    private var currentIndex = 0
    /**
     * Set on the first submitAnswers call, so the end of the pages and the submit event cannot
     * both organize the answers.
     */
    private var submitted = false

    override fun getLayoutId(): Int = R.layout.controller_listen_speak

    /**
     * Each presenter is attached with this controller as its view, which is how their results
     * reach the overrides below.
     */
    override fun initPresenters() {
        parseJsonPresenter = ParseJsonPresenter(mContext)
        questionControllerPresenter = QuestionControllerPresenter(mContext)
        answerPresenter = ListenSpeakAnswerPresenter(mContext)
        organizingPresenter = OrganizingResultDataPresenter(mContext)
        answerPresenter?.setToken(ListenSpeakController::class.java.name)
        attachPresenter(parseJsonPresenter, this)
        attachPresenter(questionControllerPresenter, this)
        attachPresenter(answerPresenter, this)
        attachPresenter(organizingPresenter, this)
    }

    override fun initData() {
        statusBar?.titleBar(R.id.toolbar)?.init()
        findViewById<TextView>(R.id.toolbarTitle)?.text = qPTitle
        findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)?.setOnClick { onBackPressed() }
        viewModel = ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        viewModel?.bookCode = bookCode
        viewModel?.actionType = actionType
        viewModel?.answerType = answerType
        viewModel?.currentPagerIndex = 0
        // When the player reports a page done, the next page opens; after the last fragment that
        // same call submits.
        audioContainer.onQuestionExecuteListener = object : AudioSpeakPlayerLayout.QuestionExecuteListener {
            override fun onExecuteQuestion() {
                showPager(currentIndex + 1)
            }
        }
        audioContainer.onRecordEventListener = object : AudioSpeakPlayerLayout.RecordEventListener {
            // rootPath must be non-null, since the !! throws otherwise; the folder is created if
            // missing, and root /rec with code q7 gives /rec/q7.mp3.
            override fun buildRecordPath(rootPath: String?, code: String?): String {
                File(rootPath!!).mkdirs()
                return File(rootPath, "$code.mp3").path
            }

            override fun onStartRecord() {
            }

            // The file becomes the answer of the page at currentIndex; if that index holds no
            // QuestionPagerFragment, the file is not stored.
            override fun onEndRecord(recordFile: String) {
                (pagers.getOrNull(currentIndex) as? QuestionPagerFragment)?.saveUserAnswer(recordFile)
            }
        }
    }

    override fun onRequestFinished() {
        parseJsonPresenter?.readQuestionJson(userId, qPCode, bookCode, bookType.toString(), version, userToken, false)
    }

    /**
     * Stored before branching because showPagers and submitAnswers later read the model from the
     * view model.
     */
    override fun onResult(t: QuestionPagerModel) {
        viewModel?.questionPagerModel = t
        // A review with kept answers (a result card) shows them in the pages; a preview shows the paper as it is.
        if (isTestReview && !resultData.isNullOrEmpty()) {
            organizingPresenter?.getReviewQuestionData(t, resultData)
        } else {
            showQuestionPager(t)
        }
    }

    /**
     * Stored again so the model passed here, not the one from onResult, is the one later used for
     * the execute order and the submit.
     */
    override fun showQuestionPager(questionPagerModel: QuestionPagerModel) {
        viewModel?.questionPagerModel = questionPagerModel
        questionControllerPresenter?.getQuestionPagers(questionPagerModel, answerType, isTestReview, this)
    }

    /**
     * A review opens at the page of slide currentPager and runs nothing: no recording, no submit.
     */
    override fun showPagers(pagers: List<BaseFragment>) {
        this.pagers = pagers
        pagerContainer.adapter = QuestionPagerAdapter(supportFragmentManager, pagers)
        if (isTestReview) {
            pagerContainer.setCurrentItem(pagers.indexOfFirst { (it as? QuestionPagerFragment)?.currentPosition == currentPager }, false)
            return
        }
        // A test sitting builds the execute order from the book's storage directory and the stored
        // model; nothing plays until showExecuteItems.
        parseJsonPresenter?.createQuestionExecuteOrder(AppUtils.getStorageDirPath(bookCode), viewModel?.questionPagerModel)
    }

    override fun showExecuteItems(executeList: List<QuestionExecuteOrder>) {
        this.executeList = executeList
        showPager(0)
    }

    /**
     * Opens page index and runs its execute items; past the question pages the answers are
     * submitted.
     */
    private fun showPager(index: Int) {
        // currentIndex changes first, so a recording that ends after this point is saved to the
        // new page.
        currentIndex = index
        viewModel?.currentPagerIndex = index
        pagerContainer.setCurrentItem(index, false)
        // Past the end getOrNull returns null, so with five fragments showPager(5) submits; a
        // fragment that is not a QuestionPagerFragment also submits.
        val page = pagers.getOrNull(index) as? QuestionPagerFragment
        if (page == null) {
            submitAnswers()
        } else {
            // Items are picked by pagerIndex equal to the fragment's currentPosition; a page with
            // no match gets an empty list.
            audioContainer.setCurrentExecute(executeList.filter { it.pagerIndex == page.currentPosition })
        }
    }

    private fun submitAnswers() {
        if (submitted) return
        submitted = true
        // A new attempt's record carries no answer code (the server gives it one), so the scoring service takes it up.
        answerPresenter?.organizationResultData(viewModel?.questionPagerModel, userId, userToken, "", bookCode,
            BookCateEntry.listening_question.type, bookType, workID, answerType, version)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubmitEvent(flag: EventBusFlag) {
        if (flag == EventBusFlag.Notification_submitssion_result) {
            // The player is released before the once-only submit; if the pages have already
            // submitted, only the release has effect.
            audioContainer.release()
            submitAnswers()
        }
    }

    /**
     * The answers are saved; the background scoring service scores the recordings and submits them ("scores within
     * 24 h"), or, when there is a work ID, they are submitted as homework.
     */
    override fun onLoadData(data: String) {
        // Kept in the view model so navigateToLast can pass it on as data.
        viewModel?.resultData = data
        if (workID.isNullOrEmpty()) {
            startService(Intent(this, ListenSpeakService::class.java).putExtra("userId", userId).putExtra("deviceToken", userToken))
            navigateToLast(true)
        } else {
            answerPresenter?.submitWorkAnswer(userId, workID, userToken, data)
        }
    }

    override fun onSubmitSuccess() {
        navigateToLast(true)
    }

    override fun onSubmitError(errorType: Int) {
        navigateToLast(false)
    }

    /**
     * The extra names match the keys the last page's injector reads: isUpload, answerCode, qPCode,
     * qPTitle, data, workID and answerType.
     */
    private fun navigateToLast(isUpload: Boolean) {
        ARouter.getInstance().build("/listenspeak/lastpager")
            .withBoolean("isUpload", isUpload)
            .withString("answerCode", answerCode)
            .withString("qPCode", qPCode)
            .withString("qPTitle", qPTitle)
            .withString("data", viewModel?.resultData)
            .withString("workID", workID)
            .withInt("answerType", answerType)
            .navigation(mContext)
        finish()
    }

    override fun onPageSelected(pageIndex: Int) {
    }

    override fun showReviewUrl(reviewUrl: String) {
    }

    override fun showMessage(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun onResult(result: String) {
        ToastUtil.showToast(result)
    }

    override fun onDestroy() {
        // A step still running (a recording) stops with the screen, and its end no longer reaches the closed pages.
        audioContainer.onRecordEventListener = null
        audioContainer.pauseCurrentItem()
        audioContainer.release()
        super.onDestroy()
    }
}
