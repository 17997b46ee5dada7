package com.wh.listen.fullmarks

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import app.db.update.model.AnswerRecord
import network.monitor.ScreenStateMonitor
import app.util.ActivityStateUtils
import app.util.DateUtil
import app.util.AppUtils
import app.util.JsonUtils
import app.util.NumberFormatter
import app.util.TextFormatUtil
import app.util.ToastUtil
import app.util.WakeLockUtil
import com.gardavio.eng100.base.view.NoScrollViewPager
import com.wh.listen.fullmarks.presenter.FullMarksAnswerPresenter
import com.wh.listen.fullmarks.presenter.FullMarksParseJsonPresenter
import app.answer.store.AnswerStore
import com.wh.listen.speak.test.ui.AudioSpeakPlayerLayout
import app.listen.view.QuestionListView
import app.data.page.PagerDataView
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import app.exam.model.AudioData
import com.wh.tlbfb.qv.data.AudioType
import com.wh.tlbfb.qv.data.BookCateEntry
import com.wh.tlbfb.qv.data.BookTypeEntry
import app.exam.model.CommonData
import app.exam.model.CommonEntry
import com.wh.tlbfb.qv.data.CommonType
import app.exam.model.QuestionExecuteOrder
import app.exam.model.QuestionPagerModel
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import app.options.eventbus.EventBusModel
import app.util2.setOnClickAction
import app.paper.ui.OriginalTextFragment
import com.wh.tlbfb.qv.question.QuestionLastPager
import app.quiz.adapter.QuestionPagerAdapter
import com.wh.tlbfb.qv.question.presenter.CollationResultDataPresenter
import com.wh.tlbfb.qv.question.presenter.CommonQuestionPresenter
import com.wh.tlbfb.qv.question.presenter.OrganizingResultDataPresenter
import com.wh.tlbfb.qv.question.presenter.ParseAudioJsonPresenter
import com.wh.tlbfb.qv.question.presenter.QuestionControllerPresenter
import com.wh.tlbfb.qv.question.presenter.StitchingAudioPresenter
import com.wh.tlbfb.qv.question.presenter.SubmitQuestionResultPresenter
import app.quiz.callback.AnswerDataView
import app.quiz.callback.AudioDataView
import app.quiz.callback.CommonDataView
import app.quiz.callback.MessageView
import app.quiz.callback.PagerListView
import app.quiz.callback.QuestionPagerView
import app.quiz.callback.ReviewView
import app.quiz.callback.SuccessView
import app.quiz.viewmodel.PracticeViewModel
import com.wh.tlbfb.qv.ui.DialogPromptWindow
import com.wh.tlbfb.qv.ui.base.BaseController
import app.ui.base.BaseFragment
import app.ui.base.QuestionPagerFragment
import app.common.util.rx.ObservableTask
import com.wh.tlbfb.qv.utils.ViewAnimHelper
import app.common.util.rx.BaseObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

/**
 * 学生作答界面
 *
 * 练习，考试，作业
 */
@Route(path = "/fullmarks/answer")
class FullMarksAnswerController : BaseController(), ReviewView<QuestionPagerModel>, PagerDataView,
    MessageView, AnswerDataView, PagerListView, AudioDataView, SuccessView, CommonDataView,
    QuestionPagerView,
    QuestionListView {
    @JvmField
    @Autowired
    var reviewMode = false //查看模式

    /**
     * Passed to the view model as the action type; in review with a non-test answerType, a value
     * of 1 skips organizing result data and shows the bare questions.
     */
    @JvmField
    @Autowired
    var mode = 0

    /**
     * Becomes true once showAnswerData loads a stored record; from then on paging is locked
     * (setScroll(!answerLoaded)), the player is hidden, the answer timer does not run and
     * saveAnswerRecord writes nothing.
     */
    @JvmField
    @Autowired
    var answerLoaded = false
    /**
     * In test mode, the page the audio sequence has reached. A swipe beyond it triggers a warning
     * toast, and saveAnswerRecord derives the progress count from it. A resumed record restores it
     * from correctCount.
     */
    private var currentPageIndex = 0//目前在第几页
    /**
     * Set from the previously selected pagerIndex on each page change, so stopAudio can stop the
     * fragment that is being left.
     */
    private var lastPageIndex = 0 //上一次选中的页
    /**
     * Raised by the Answer_data_changed event and consumed in updatePlayerLayout: on reaching the
     * last page it posts one flush of the question card and is reset.
     */
    private var isNeedFlushCard = false //做完题目后返回  刷新题号卡
    private var toolbarTitle: TextView? = null
    /**
     * True when the current test page has no pending audio steps or its playback finished; while
     * false, onResume and the screen listener resume the player.
     */
    private var isExecuteDone = false
    /**
     * Holds the success flag last passed to onSaveResult.
     */
    private var isAudioReady = false
    /**
     * Set once showPagers has received the pages; initData checks it so that pages already
     * delivered are laid out straight away.
     */
    private var isShowPrompt = false //试题页是否已加载
    /**
     * Set in onRequestFinished when a stored record already has answer data outside review;
     * initPagers then opens on the last page instead of pagerIndex.
     */
    private var isNeedFlush = false //已有作答结果，直接跳到最后一页
    private var backLayout: ConstraintLayout? = null  //toolbar的返回按钮

    /**
     * Fragment list in ViewPager order, so an index into it equals a pager item. Many methods
     * dereference it with !!, so it must be set by showPagers or setPagers before initPagers or
     * any page callback runs.
     */
    private var pagers: List<BaseFragment>? = null
    /**
     * Tracks whether originalFragment is currently added; onBackPressed closes the text first
     * while this is true.
     */
    private var isOriginalShown = false    //原文是否已经显示
    /**
     * A new instance is created each time the text is shown and removed when it is hidden, so no
     * state carries over between showings.
     */
    private var originalFragment: OriginalTextFragment? = null//原文

    //弹框
    private var promptWindow: DialogPromptWindow? = null
    /**
     * Accumulated answering time in ms. It is loaded from a record's timestamp, grown by
     * updateAnswerDuration and saveAnswerDuration, stored in the record and sent with the
     * submission.
     */
    private var answerDuration: Long = 0 //单位为ms
    /**
     * Zero means the timer is stopped. Otherwise it is the wall-clock start of the running
     * interval, e.g. a start at 10000 with the clock at 25000 adds 15000 ms to answerDuration.
     */
    private var timerStart: Long = 0

    //Presenter
    private var parsePresenter: FullMarksParseJsonPresenter? = null
    private var submitPresenter: SubmitQuestionResultPresenter? = null
    private var collationPresenter: CollationResultDataPresenter? = null
    private var questionPresenter: QuestionControllerPresenter? = null
    private var parseAudioPresenter: ParseAudioJsonPresenter? = null
    private var stitchingPresenter: StitchingAudioPresenter? = null
    private var commonPresenter: CommonQuestionPresenter? = null
    private var organizingPresenter: OrganizingResultDataPresenter? = null
    /**
     * Unlike the others it is built from the controller itself rather than mContext, and it is
     * given a token like parsePresenter.
     */
    private var answerPresenter: FullMarksAnswerPresenter? = null

    //ViewModel
    private var viewModel: PracticeViewModel? = null

    //屏幕状态监听
    private var networkMonitor: ScreenStateMonitor? = null

    //题目执行顺序
    private var executeList: List<QuestionExecuteOrder>? = null

    /**
     * Built in initPagers over pagers; its count decides which page is the last one for the swipe
     * check and for isNeedFlush.
     */
    private var pagerAdapter: QuestionPagerAdapter? = null


    /**
     * 存储用到的  初始化本地缓存
     */
    private var pagerCount = 0//总的小题数量
    /**
     * The local progress record: read in onRequestFinished and created lazily in saveAnswerRecord,
     * so later saves update and re-store the same object.
     */
    private var answerRecord: AnswerRecord? = null
    /**
     * Kept so the "cannot answer yet" toast can be cancelled when the user swipes back to an
     * allowed page.
     */
    private var toast: Toast? = null

    //区别于点击事件
    private var downX = 0f
    /**
     * Together with downX, the position of the last ACTION_DOWN; dispatchTouchEvent compares it
     * with ACTION_UP to tell a tap from a swipe.
     */
    private var downY = 0f

    /**
     * 参数字段
     *
     * @param partId         试题部分ID
     * @param unitId         单元ID
     * @param specialId      题目单元ID
     * @param sectionCode    部分Code
     * @param level          题目级别
     * @param uniqueTag      特殊试卷提交答题结果需要
     * @param questionType   题型
     * @param paperId        试卷ID
     * @param questionPosition    某题的题号
     * @param bookType       课本类型--期末  期中  练习题
     * @param answerType     答案类型
     * @param answerCode     答案code
     * @param resultData     答案结果
     * @param qPCode         试题包ID
     * @param qPTitle        试题包标题
     * @param pagerIndex     题目页码
     * @param bookCode
     * @param answerVersion  答案提交版本号
     * @param workID         作业id
     * @param workType       作业类型
     */
    @JvmField
    @Autowired
    var partId: Int? = 0

    @JvmField
    @Autowired
    var unitId: String? = ""

    /**
     * Part of the nine-value key for AnswerStore lookups and saves, and stored as the record's
     * school code (empty when it is empty).
     */
    @JvmField
    @Autowired
    var specialId: String? = "0"

    @JvmField
    @Autowired
    var sectionCode: String? = ""

    /**
     * Part of the AnswerStore key. It is stored as the record's unit name, with "0" used for null
     * or non-positive values, and it is forwarded with !! to the result screen.
     */
    @JvmField
    @Autowired
    var level: Int? = 0

    @JvmField
    @Autowired
    var uniqueTag: String? = ""

    @JvmField
    @Autowired
    var questionType: String? = ""

    @JvmField
    @Autowired
    var paperId: String? = ""

    /**
     * Forwarded with !! to the result screen and to saveCacheData; it defaults to 1, so it is null
     * only if injection supplies null.
     */
    @JvmField
    @Autowired
    var partSign: Int? = 1

    /**
     * Forwarded with !! to the result screen and to the cache; it is not otherwise read here.
     */
    @JvmField
    @Autowired
    var questionPosition: Int? = 0

    var bookCategory = BookCateEntry.listening_question.type  //课本类型

    @JvmField
    @Autowired
    var bookType = BookTypeEntry.model_test.type

    /**
     * Chooses the flow: PRACTICE plays each page's audio on selection, TEST runs the execute-order
     * sequence with locked pages, and the value is also stored in records and passed to the player
     * controls.
     */
    @JvmField
    @Autowired
    var answerType = AnswerTypeEntry.TEST.type

    /**
     * Replaced by a fresh random UUID in submitAnswer before saving and submitting, so every
     * submission carries a new code.
     */
    @JvmField
    @Autowired
    var answerCode: String? = ""

    /**
     * Comes from the stored record or from showQuestions; review organizing reads it, and several
     * result navigations pass it on.
     */
    @JvmField
    @Autowired
    var resultData: String? = ""

    /**
     * Overwritten from the parsed model in onResult, so later AnswerStore keys and audio
     * directories use the paper's own code.
     */
    @JvmField
    @Autowired
    var qPCode: String? = ""

    @JvmField
    @Autowired
    var qPTitle: String? = ""
    /**
     * Paper JSON taken from a stored record and URL-decoded in showAnswerData; exposed through
     * answerInfo and passed to the question result screen.
     */
    private var questionInfo: String? = ""
    /**
     * Per-subject directory from AppUtils.getSubjectItemPath, set in onResult; both record-file
     * paths are built under it.
     */
    private var audioDir: String? = ""
    /**
     * Storage directory prefix from onResult. Audio URLs are appended to it by plain string
     * concatenation with no separator added.
     */
    private var titlePrefix: String? = ""//前缀
    /**
     * Page index captured when recording starts, so onEndRecord saves the file into that page even
     * if the pager moved meanwhile.
     */
    private var playIndex = 0//当前播放 录音的第几页
    /**
     * The execute steps of the page being played, rebuilt by tryQuestionExecuteOrder and handed to
     * the player.
     */
    private val executeWaitList: MutableList<QuestionExecuteOrder> = ArrayList() //该题目待执行的列表

    /**
     * Starting page for initPagers, then updated to the selected position on every page change.
     */
    @JvmField
    @Autowired
    var pagerIndex = 0

    @JvmField
    @Autowired
    var bookCode: String? = ""

    /**
     * Passed to the view model and to every result screen as the submission version.
     */
    @JvmField
    @Autowired
    var answerVersion = "4"

    /**
     * Empty means a plain practice or test; non-empty means homework. That switches the review
     * workType to 2, submission to submitHomeworkResult, the record-file name and the route taken
     * in showToast.
     */
    @JvmField
    @Autowired
    var workID = ""

    @JvmField
    @Autowired
    var workType = ""
    /**
     * Directory under which recordings and stitched audio are looked up.
     */
    fun getAudioDir(): String? {
        return audioDir
    }

    //Activity中用到的参数
    val answerInfo: String?
        get() = questionInfo
    /**
     * Exposes currentPageIndex to callers outside this class.
     */
    val backLayoutValue: Int
        get() = currentPageIndex

    override fun getLayoutId(): Int
        = R.layout.controller_full_marks_answer

    /**
     * Creates nine presenters: eight from mContext, and answerPresenter from the controller.
     * parsePresenter and answerPresenter are tagged with this class name as token, and every
     * presenter is attached with this controller as its view so their callbacks land in the
     * overrides below.
     */
    override fun initPresenters() {
        val controller = this
        controller.parsePresenter = FullMarksParseJsonPresenter(controller.mContext)
        controller.parsePresenter?.setToken(FullMarksAnswerController::class.java.name)
        controller.submitPresenter = SubmitQuestionResultPresenter(controller.mContext)
        controller.collationPresenter = CollationResultDataPresenter(controller.mContext)
        controller.questionPresenter = QuestionControllerPresenter(controller.mContext)
        controller.organizingPresenter = OrganizingResultDataPresenter(controller.mContext)
        controller.parseAudioPresenter = ParseAudioJsonPresenter(controller.mContext)
        controller.stitchingPresenter = StitchingAudioPresenter(controller.mContext)
        controller.commonPresenter = CommonQuestionPresenter(controller.mContext)
        controller.answerPresenter = FullMarksAnswerPresenter(controller)
        controller.answerPresenter?.setToken(FullMarksAnswerController::class.java.name)
        controller.attachPresenter(controller.answerPresenter, controller)
        controller.attachPresenter(controller.parsePresenter, controller)
        controller.attachPresenter(controller.submitPresenter, controller)
        controller.attachPresenter(controller.collationPresenter, controller)
        controller.attachPresenter(controller.questionPresenter, controller)
        controller.attachPresenter(controller.parseAudioPresenter, controller)
        controller.attachPresenter(controller.stitchingPresenter, controller)
        controller.attachPresenter(controller.commonPresenter, controller)
        controller.attachPresenter(controller.organizingPresenter, controller)
    }

    /**
     * Called when a list refresh finishes; it only closes the loading dialog.
     */
    override fun refreshList() {
        dismissLoading()
    }

    /**
     * Copies a stored record into the screen state and marks the answer as loaded, which later
     * locks paging and hides the player. questionInfo is URL-decoded only when it is non-empty,
     * because saveAnswerRecord stores it encoded.
     */
    override fun showAnswerData(answerRecord: AnswerRecord) {
        questionInfo = answerRecord.answerInfo
        resultData = answerRecord.answerData
        answerDuration = answerRecord.timestamp
        answerLoaded = true
        if (!questionInfo.isNullOrEmpty()) {
            questionInfo = TextFormatUtil.urlDecode(questionInfo)
        }
        viewModel?.setResultData(resultData)
        if (userId != null) {
            workID.length
        }
    }

    /**
     * An empty state is shown as the loading dialog rather than as a blank page.
     */
    override fun showEmptyState() {
        showLoadingDialog()
    }

    /**
     * Stores the test-mode execute order that tryQuestionExecuteOrder filters page by page, then
     * lays out the pages.
     */
    override fun showExecuteItems(pagerExecutes: List<QuestionExecuteOrder>) {
        executeList = pagerExecutes
        var executeInfo = ""
        for (k in pagerExecutes) {
            executeInfo = executeInfo + k.toString() + "\n"
        }

        initPagers()
    }

    /**
     * Marks the paper as answered in AnswerStore under the same nine-value key that
     * onRequestFinished checks, then opens the question result screen with promptType 1.
     */
    override fun showError(resultData: String) {
        dismissLoading()
        AnswerStore.saveAnswer(
            userId,
            bookCode,
            qPCode,
            partId,
            specialId,
            level,
            questionType,
            answerType.toString(),
            workID
        )
        navigateToResult(true)
    }

    /**
     * Stores the flag; while execution is not done it switches the player to direct play with a
     * listener whose audio is the stitched file for the first audio group.
     */
    override fun onSaveResult(success: Boolean) {
        isAudioReady = success
        if (!isExecuteDone) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.isDirectly = true
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.eventListener = (
                object : AudioSpeakPlayerLayout.PlaybackListener {
                    override fun onPlaybackStopped() {
                        if (answerType == AnswerTypeEntry.TEST.type) {
                        }
                    }

                    override fun getAudioPath(): String {
                        // Re-fetches the view model scoped to mContext instead of to this
                        // controller, and that instance is the one stored in viewModel afterwards.
                        viewModel = ViewModelProviders.of(mContext).get(PracticeViewModel::class.java)
                        val audioData = viewModel?.getAudioData()
                        // Only the first audio group is used; its showText is handed to the
                        // stitching presenter to find the file under getAudioDir().
                        val audioGroup = audioData?.audioGroupList?.get(0)
                        //拼接音频
                        return stitchingPresenter?.getAudioFilePath(getAudioDir(), audioGroup?.showText)!!
                    }

                    // Only in test mode does a finished playback mark the page's execution as
                    // done.
                    override fun onPlaybackFinished() {
                        if (answerType == AnswerTypeEntry.TEST.type) {
                            setExecuteDone(true)
                        }
                    }
                })
        }
    }

    /**
     * Receives the parsed paper. It derives the paper code and directories, stores the model in
     * the view model and then branches: review paths organize stored results, while answering
     * paths restore the resume position and ask for the pages.
     */
    override fun onResult(questionPagerModel: QuestionPagerModel) {
        val q = questionPagerModel
        qPCode = q.qPCode
        audioDir = AppUtils.getSubjectItemPath(bookCode, qPCode)
        titlePrefix = AppUtils.getStorageDirPath(bookCode)

        //存储试题包数据
        viewModel?.setQuestionPagerModel(q)
        // Review of a test fetches common review data through commonPresenter, whose result
        // returns through showCommonData; other review types organize the stored results unless
        // there are none or mode is 1.
        if (reviewMode) {
            if (answerType == AnswerTypeEntry.TEST.type) {
                // workType here is a local number for the request: an empty workID gives 1, and
                // any homework ID gives 2.
                var workType = 1
                if (workID.isEmpty().not()) {
                    workType = 2
                }
                commonPresenter?.getCommonQuestionMessage(
                    workType, userId,
                    answerCode, CommonType.review.name, userToken
                )
            } else {
                //先整理Item
                if (!resultData.isNullOrEmpty() && mode != 1) {
                    organizingPresenter?.getReviewQuestionData(q, resultData)
                } else {
                    //直接显示试题
                    showQuestionPager(q)
                }
            }
        } else {
            //本地有未完成的作答记录时，从记录的位置继续
            val pagerEntry = answerRecord
            // A record with no answer data is an unfinished attempt. Its correctCount is mapped
            // back to a page and the next page is used, e.g. a mapped index of 3 resumes at page
            // 4.
            if (pagerEntry != null && TextUtils.isEmpty(pagerEntry.answerData)) {
                currentPageIndex =
                    questionPresenter?.getPagerIndexForQuestionCount(
                        q,
                        pagerEntry.correctCount
                    )!! + 1
                pagerIndex = currentPageIndex
            }
            // Total question count used as the denominator of the progress percentage in
            // saveAnswerRecord.
            pagerCount = questionPresenter?.getQuestionCountBeforePager(q, -1)!!
            questionPresenter?.getQuestionListenPagers(q, answerType, reviewMode, this)
            //更新标题
            toolbarTitle?.text = q.title
        }
    }


    /**
     * Like showError(String), but it navigates with the result data held in the view model instead
     * of the resultData field.
     */
    override fun showMessage(msg: String) {
        dismissLoading()
        AnswerStore.saveAnswer(
            userId, bookCode, qPCode, partId, specialId, level,
            questionType, answerType.toString(), workID
        )
        this.navigateToResultWithData(true)
    }

    val isNeedFlushCardValue: Boolean
        get() = isNeedFlushCard

    /**
     * Lets page fragments request a question-card refresh the next time the last page is reached.
     */
    fun setNeedFlushCard(needFlushCard: Boolean) {
        isNeedFlushCard = needFlushCard
    }

    /**
     * Reused as the trigger for organizing review data from the stored model and resultData.
     */
    override fun showLoading() {
        //整理结果数据
        val q = viewModel?.getQuestionPagerModel()
        organizingPresenter?.getReviewQuestionData(q, resultData)
    }

    /**
     * Entry point for loading the paper. A paper found in AnswerStore is restored from its record;
     * otherwise parsePresenter reads the question JSON for the nine-value key with the user's
     * token.
     */
    override fun onRequestFinished() {
        showLoadingDialog()
        if (AnswerStore.isAnswered(
                userId, bookCode, qPCode, partId, specialId, level,
                questionType, answerType.toString(), workID
            )
        ) {
            answerRecord = AnswerStore.queryRecordInfo(
                userId, bookCode, qPCode, partId, specialId, level,
                questionType, answerType.toString(), workID
            )
            val recordInfo = answerRecord?.answerInfo
            val recordResult = answerRecord?.answerData
            // Review always starts fresh. An answering session whose record already holds results
            // jumps to the last page with execution done, and any other record resumes normally.
            if (reviewMode) {
                isExecuteDone = false
                isNeedFlush = false
            } else if (!TextUtils.isEmpty(recordResult)) {
                isExecuteDone = true
                isNeedFlush = true
            } else {
                isExecuteDone = false
                isNeedFlush = false
            }
            // saveAnswerRecord stores the model URL-encoded, so it is decoded before parsing; the
            // !! throws if decoding yields null.
            val questionJson = TextFormatUtil.urlDecode(recordInfo)
            parsePresenter?.parseJson(questionJson!!)
        } else {
            parsePresenter?.readQuestionJson(
                userId, bookCode, qPCode, partId, specialId, level, questionType, userToken
            )
        }
    }

    /**
     * Keeps the parsed audio data in the view model so the stitching listener in onSaveResult can
     * read its first group.
     */
    override fun showAudioData(audioData: AudioData) {
        viewModel = ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        viewModel?.setAudioData(audioData)
    }

    /**
     * Opens the full-marks result screen with promptType 1 and closes this screen. partId,
     * partSign, level and questionPosition are unwrapped with !!, so none may have been injected
     * as null.
     */
    override fun showContent() {
        dismissLoading()
        ARouter.getInstance().build("/fullmarks/result")
            .withInt("answerType", answerType)
            .withInt("bookType", bookType)
            .withString("bookCode", bookCode)
            .withString("qPCode", qPCode)
            .withString("qPTitle", qPTitle)
            .withString("workID", workID)
            .withString("resultData", resultData)
            .withString("answerCode", answerCode)
            .withInt("partID", partId!!)
            .withInt("partSign", partSign!!)
            .withInt("level", level!!)
            .withString("specialID", specialId)
            .withString("answerVersion", answerVersion)
            .withString("questionType", questionType)
            .withInt("questionPosition", questionPosition!!)
            .withInt("showType", 0)
            .withInt("promptType", 1)
            .navigation()
        finish()
    }

    /**
     * Common review data is only used for tests; it is merged with the stored model and resultData
     * by the organizing presenter.
     */
    override fun showCommonData(commonData: CommonData) {
        if (answerType == AnswerTypeEntry.TEST.type) {
            val q = viewModel?.getQuestionPagerModel()
            organizingPresenter?.getReviewCommonQuestionData(q, commonData.table, resultData)
        }
    }

    /**
     * End of the review/practice path, where audio joining has finished and the pages can be laid
     * out.
     */
    override fun onAudioFinished() {
        initPagers()
    }

    /**
     * Receives the organized answer data, keeps it as resultData, caches the launch parameters and
     * submits. A plain answer goes as an answer record; homework goes as a homework result, with
     * userId and userToken unwrapped with !!.
     */
    override fun showQuestions(data: String) {
        resultData = data
        parsePresenter?.saveCacheData(
            partSign, qPTitle, partId, sectionCode,
            specialId, level, uniqueTag, questionType, paperId, questionPosition
        )
        if (workID.isEmpty()) {
            answerPresenter?.submitAnswerRecord(userId, qPCode, data, userToken)
        } else {
            answerPresenter?.submitHomeworkResult(userId!!, workID, data, userToken!!)
        }
    }

    /**
     * Same navigation as showContent but with promptType 2.
     */
    override fun showError(errorType: Int) {
        dismissLoading()
        ARouter.getInstance().build("/fullmarks/result")
            .withInt("answerType", answerType)
            .withInt("bookType", bookType)
            .withString("bookCode", bookCode)
            .withString("qPCode", qPCode)
            .withString("qPTitle", qPTitle)
            .withString("workID", workID)
            .withString("resultData", resultData)
            .withString("answerCode", answerCode)
            .withInt("partID", partId!!)
            .withInt("partSign", partSign!!)
            .withInt("level", level!!)
            .withString("specialID", specialId)
            .withString("answerVersion", answerVersion)
            .withString("questionType", questionType)
            .withInt("questionPosition", questionPosition!!)
            .withInt("showType", 0)
            .withInt("promptType", 2)
            .navigation()
        finish()
    }

    //设置视频文件视频前缀路径
    fun setTitlePrefix(titlePrefix: String?) {
        this.titlePrefix = titlePrefix
    }

    fun getTitlePrefix(): String? {
        return titlePrefix
    }

    //页码
    fun setCurrentPageIndex(currentPageIndex: Int) {
        this.currentPageIndex = currentPageIndex
    }

    fun getLastPageIndex(): Int {
        return lastPageIndex
    }

    fun setLastPageIndex(lastPageIndex: Int) {
        this.lastPageIndex = lastPageIndex
    }

    fun getBackLayout(): ConstraintLayout? {
        return backLayout
    }

    fun setBackLayout(backLayout: ConstraintLayout?) {
        this.backLayout = backLayout
    }

    fun getPromptWindow(): DialogPromptWindow? {
        return promptWindow
    }

    fun setPromptWindow(promptWindow: DialogPromptWindow?) {
        this.promptWindow = promptWindow
    }

    fun getOriginalFragment(): OriginalTextFragment? {
        return originalFragment
    }

    fun setOriginalFragment(originalFragment: OriginalTextFragment?) {
        this.originalFragment = originalFragment
    }

    override fun showToast(message: String) {
        dismissLoading()
        ToastUtil.showToast(message)
        if (workID.isEmpty()) {
            navigateToResultWithData(false)
        } else {
            navigateToResult(false)
        }
    }

    fun setPagers(pagers: List<BaseFragment>?) {
        this.pagers = pagers
    }

    fun getPagers(): List<BaseFragment>? {
        return pagers
    }

    /**
     * Stores the pages, then review and practice join per-page audio using titlePrefix (unwrapped
     * with !!, so onResult must have run), while test mode builds the execute order from the
     * model.
     */
    override fun showPagers(pagers: List<BaseFragment>) {
        this.pagers = pagers
        isShowPrompt = true
        //准备数据分析数据
        val q = viewModel?.getQuestionPagerModel()
        if (reviewMode || answerType == AnswerTypeEntry.PRACTICE.type) {
            //初始化音频
            parseAudioPresenter?.joinQuestionAudio(titlePrefix!!, pagers)
        } else {
            //解析，开始
            parsePresenter?.createQuestionExecuteOrder(titlePrefix, q)
        }
    }

    /**
     * Result navigation with promptType 2 that also forwards workType.
     */
    override fun showErrorMessage(errorType: Int, msg: String) {
        dismissLoading()
        ARouter.getInstance().build("/fullmarks/result")
            .withInt("answerType", answerType)
            .withInt("bookType", bookType)
            .withString("bookCode", bookCode)
            .withString("qPCode", qPCode)
            .withString("qPTitle", qPTitle)
            .withString("workID", workID)
            .withString("workType", workType)
            .withString("resultData", resultData)
            .withString("answerCode", answerCode)
            .withInt("partID", partId!!)
            .withInt("partSign", partSign!!)
            .withInt("level", level!!)
            .withInt("questionPosition", questionPosition!!)
            .withString("specialID", specialId)
            .withString("answerVersion", answerVersion)
            .withString("questionType", questionType)
            .withInt("showType", 0)
            .withInt("promptType", 2)
            .navigation()
        finish()
    }

    /**
     * Result navigation with promptType 1 that forwards the given data instead of the resultData
     * field.
     */
    override fun showData(data: String) {
        dismissLoading()
        ARouter.getInstance().build("/fullmarks/result")
            .withInt("answerType", answerType)
            .withInt("bookType", bookType)
            .withString("bookCode", bookCode)
            .withString("qPCode", qPCode)
            .withString("qPTitle", qPTitle)
            .withString("workID", workID)
            .withString("workType", workType)
            .withString("resultData", data)
            .withString("answerCode", answerCode)
            .withInt("partID", partId!!)
            .withInt("partSign", partSign!!)
            .withInt("level", level!!)
            .withInt("questionPosition", questionPosition!!)
            .withString("specialID", specialId)
            .withString("answerVersion", answerVersion)
            .withString("questionType", questionType)
            .withInt("showType", 0)
            .withInt("promptType", 1)
            .navigation()
        finish()
    }

    /**
     * Practice outside review starts the selected page's audio at once; every other mode leaves
     * playback to the execute sequence or to the user.
     */
    override fun onPageSelected(pageIndex: Int) {
        if (answerType == AnswerTypeEntry.PRACTICE.type && !reviewMode) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
                ?.audioUrl = currentAudioUrl
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
                ?.playAudio()
        }
    }

    //设置试题信息
    fun setQuestionInfo(questionInfo: String?) {
        this.questionInfo = questionInfo
    }

    //设置音频文件目录
    fun setAudioDir(audioDir: String?) {
        this.audioDir = audioDir
    }

    private fun getQuestionPager(pagerIndex: Int): QuestionPagerFragment? {
        // pagerIndex must be within pagers. A page that is not a QuestionPagerFragment gives null.
        val fragment = pagers!![pagerIndex]
        if (fragment is QuestionPagerFragment) {
            return fragment
        }
        return null
    }

    /**
     * The default argument reads the pager's current item at each call, so calling it without
     * arguments always targets the visible page.
     */
    private fun getCurrentPager(pagerIndex: Int = findViewById<NoScrollViewPager>(R.id.pagerContainer)
        .currentItem): QuestionPagerFragment? {
        return getQuestionPager(pagerIndex)
    }

    /**
     * A section-title page yields titlePrefix plus its first audio's url. A question page yields
     * titlePrefix plus the first audio of the first topic of the first group, unless that topic is
     * oral expression or reading aloud. Each loop returns on its first element, so later audios
     * are never used.
     */
    private val currentAudioUrl: String
        get() {
            // This yields a URL only for QuestionPagerFragment pages. Any other page gets "".
            if (pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] is QuestionPagerFragment) {
                val current =
                    pagers!![findViewById<NoScrollViewPager>(R.id.pagerContainer).currentItem] as QuestionPagerFragment
                val pageContent = current.slide
                if (pageContent?.slideType == SlideType.sectiontitle.name) { //标题
                    for (audio in pageContent?.audios.orEmpty()) {
                        audio.type
                        return titlePrefix + audio.url
                    }
                } else if (pageContent?.slideType == SlideType.question.name) { //题目
                    val topic =
                        current.slide?.groupList?.get(0)?.topicList?.get(0)
                    // Recording topics have no playable prompt here, so they fall through to "".
                    if (topic?.type != TTypeEntry.oralexpression.name && topic?.type != TTypeEntry.readingaloud.name) {
                        for (audio in current.slide
                            ?.groupList?.get(0)?.topicList?.get(0)?.audios.orEmpty()) {
                            audio.type
                            return titlePrefix + audio.url
                        }
                    }
                }
            }
            return ""
        }


    /*******************************Activity传递参数  */
    fun getPlayIndex(): Int {
        return playIndex
    }

    /**
     * Written by onStartRecord and read back in onEndRecord.
     */
    fun setPlayIndex(playIndex: Int) {
        this.playIndex = playIndex
    }

    /**
     * Read by the screen-state listener to decide whether to resume audio.
     */
    val isExecuteDoneVale: Boolean
        get() = isExecuteDone

    fun setExecuteDone(executeDone: Boolean) {
        isExecuteDone = executeDone
    }

    val isOriginalShownValue: Boolean
        get() = isOriginalShown

    fun setOriginalShown(originalShown: Boolean) {
        isOriginalShown = originalShown
    }

    val toolbarTitleValue: TextView?
        get() = toolbarTitle

    fun setToolbarTitle(toolbarTitle: TextView?) {
        this.toolbarTitle = toolbarTitle
    }

    val toastValue: Toast?
        get() = toast

    fun setToast(toast: Toast?) {
        this.toast = toast
    }

    /*******************************事件触发方法  */
    //原文显示/隐藏
    fun toggleOriginal() {
        // Hiding removes the fragment with commitNowAllowingStateLoss, which runs synchronously
        // and does not throw when state was already saved, then restores the text icon.
        if (isOriginalShown) {
            if (originalFragment != null) {
                supportFragmentManager.beginTransaction().remove(originalFragment!!).commitNowAllowingStateLoss()
            }
            isOriginalShown = false
            findViewById<ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_topic_text)
        } else {
            originalFragment = OriginalTextFragment()
            // If the visible page is not a QuestionPagerFragment it returns here; the new fragment
            // is never added and isOriginalShown stays false.
            val current = getCurrentPager() ?: return
            val pageContent = current.slide
            // The text comes from the first audio of the first topic of the first group; when it
            // is missing, toString turns it into the string "null".
            val originalText = pageContent?.groupList?.get(0)?.topicList?.get(0)
                ?.audios?.get(0)?.originalText
            originalFragment?.originalText = originalText.toString()
            supportFragmentManager.beginTransaction().add(R.id.originalLayout, originalFragment!!).commitNowAllowingStateLoss()
            isOriginalShown = true
            findViewById<ImageView>(R.id.imageReadOriginal).setImageResource(R.drawable.ic_audio_remove)
        }
    }

    /**
     * Opens the question result screen with the field values and the view model's paper code and
     * title; true maps to promptType 1 and false to 2.
     */
    private fun navigateToResult(isPromptQuestionSuccess: Boolean) {
        val q = viewModel?.getQuestionPagerModel()
        val promptType = if (isPromptQuestionSuccess) 1 else 2
        ARouter.getInstance().build("/question/result")
            .withString("bookCode", bookCode)
            .withInt("bookType", bookType)
            .withString("qPCode", q?.qPCode)
            .withString("qPTitle", q?.title)
            .withString("resultData", resultData)
            .withString("answerCode", answerCode)
            .withString("questionInfo", questionInfo)
            .withInt("answerType", answerType)
            .withString("workID", workID)
            .withString("version", answerVersion)
            .withInt("promptType", promptType)
            .navigation()
        finish()
    }

    /**
     * Same as navigateToResult, but resultData comes from the view model instead of the field.
     */
    private fun navigateToResultWithData(isPromptQuestionSuccess: Boolean) {
        val q = viewModel?.getQuestionPagerModel()
        val result = viewModel?.getResultData()
        val promptType = if (isPromptQuestionSuccess) 1 else 2
        ARouter.getInstance().build("/question/result")
            .withString("bookCode", bookCode)
            .withInt("bookType", bookType)
            .withString("qPCode", q?.qPCode)
            .withString("qPTitle", q?.title)
            .withString("resultData", result)
            .withString("questionInfo", questionInfo)
            .withString("answerCode", answerCode)
            .withInt("answerType", answerType)
            .withString("workID", workID)
            .withString("version", answerVersion)
            .withInt("promptType", promptType)
            .navigation()
        finish()
    }

    /*******************************用户事件触发方法  */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Remembers where the finger went down so the matching ACTION_UP can be judged as a tap.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //获取按下点的坐标X,Y
            downX = ev.x
            downY = ev.y
        }
        // A tap is movement under 50 px on both axes, e.g. down (100,200) and up (130,210) gives
        // 30 and 10. Such a tap outside the focused EditText posts the hide-keyboard event, so a
        // swipe keeps the keyboard open.
        if (ev.action == MotionEvent.ACTION_UP) {
            val upX = ev.x
            val upY = ev.y
            //X轴上的偏移量
            val absx = upX - downX
            //Y轴上的偏移量
            val absy = upY - downY
            //滚动时不关闭键盘
            if (currentFocus != null && currentFocus?.windowToken != null) {
                val view = currentFocus
                val absX = Math.abs(absx)
                val absY = Math.abs(absy)
                if (absX < 50 && absY < 50 && isTouchOutsideEditText(view, ev)) {
                    // 点击其他空白处隐藏软键盘
                    EventBus.getDefault().post(EventBusFlag.Notification_hide_keyboard)
                }
            }
            return super.dispatchTouchEvent(ev)
        }
        // Non-UP events follow the usual Activity dispatch: the window first, then onTouchEvent if
        // nothing consumed the event.
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    ///判断当前点击区域是否在EditText之外
    fun isTouchOutsideEditText(v: View?, event: MotionEvent): Boolean {
        // Returns false for anything that is not an EditText. Bounds are strict, e.g. a field at
        // left 10, top 100, 200 by 50 px counts as inside only for 10<x<210 and 100<y<150, so a
        // touch on the edge counts as outside.
        val inside = false
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                false
            } else {
                true
            }
        }
        return inside
    }

    //滑动事件
    fun updatePagerIndicator() {
        // The indicator is 1-based, so item 0 shows "1".
        val pagerIndex = findViewById<NoScrollViewPager>(R.id.pagerContainer)!!.currentItem
        findViewById<TextView>(R.id.tvPagerIndicator)!!.text = (pagerIndex + 1).toString()
        if (!reviewMode) {
            // Outside review, the tool bar and player fade in on every page except the last and
            // fade out on the last, e.g. with 5 pages index 3 shows them and index 4 hides them.
            // The alpha checks skip animating views that are already in the target state.
            if (pagers!!.size - 1 > pagerIndex) {
                val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
                if (rlQuestionTool!!.alpha != 1f) {
                    val audioContainer = findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
                    if (audioContainer == null || audioContainer.alpha != 1f) {
                        //显示
                        ViewAnimHelper.animateVisible(rlQuestionTool, true)
                        if (audioContainer != null) {
                            ViewAnimHelper.animateVisible(audioContainer, true)
                        }
                    }
                }
            } else {
                val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
                if (rlQuestionTool!!.alpha != 0f) {
                    val audioContainer = findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
                    if (audioContainer == null || audioContainer.alpha != 0f) {
                        //隐藏
                        ViewAnimHelper.animateVisible(rlQuestionTool, false)
                        if (audioContainer != null) {
                            ViewAnimHelper.animateVisible(audioContainer, false)
                        }
                    }
                }
            }
        } else {
            // In review the player is switched to review controls on every page change instead of
            // being shown or hidden.
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
                ?.applyAnswerTypeControls(AnswerTypeEntry.REVIEW.type)
        }
    }

    /**
     * A submission request first counts unanswered questions, whose result returns through
     * showQuestionCount; a data change only marks the question card for a later refresh.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc(flag: EventBusFlag) {
        when (flag) {
            EventBusFlag.Notification_submitssion_result -> {
                val q = viewModel?.getQuestionPagerModel()
                answerPresenter?.getNoAnswerQuestionCount(q)
            }
            EventBusFlag.Answer_data_changed -> isNeedFlushCard = true
            else -> {}
        }
    }

    /**
     * Jumps to a page without animation, or opens the common-question screen for the tapped
     * knowledge point with this attempt's answer code and work ID.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun eventBusFunc1(data: EventBusModel) {
        val flag = data.flag
        when (flag) {
            EventBusFlag.Notification_jump_pager -> {
                findViewById<NoScrollViewPager>(R.id.pagerContainer)!!
                    .setCurrentItem(data.paramInt, false)
            }
            EventBusFlag.Notification_jump_common_question -> {
                //走入知识点疑难解答
                val entry = data.paramObj as CommonEntry
                ARouter.getInstance().build("/listen/commonquestion")
                    .withString("itemID", entry.itemID)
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
     * Presenter error callback: shows the message and closes the loading dialog without leaving
     * the screen.
     */
    override fun onResult(error: String) {
        ToastUtil.showToast(error)
        dismissLoading()
    }

    /**
     * Builds the exit dialog as a fragment through ARouter. A non-null promptWindow marks it as
     * open, the left action finishes the screen and the right action only clears the reference,
     * which onBackPressed relies on.
     */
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
            .withInt("actionRightTextColor", R.color.item_gray_text_color_daylight)
            .navigation() as DialogPromptWindow
        promptWindow?.onActionEventListener = (object : DialogPromptWindow.ActionListener {
            override fun onLeftAction() {
                finish()
            }

            override fun onRightAction() {
                promptWindow = null
            }
        })
        // Added by tag with commitAllowingStateLoss so it does not throw if the activity state was
        // already saved.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(promptWindow!!, "dialogPromptWindow")
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        transaction.commitAllowingStateLoss()
    }

    /**
     * The count must be non-null here, because it is unwrapped with !!.
     */
    override fun showQuestionCount(unAnswerCount: Int?) {
        showSubmitPrompt(unAnswerCount!!)
    }

    //还有未作答，提交
    fun showSubmitPrompt(count: Int) {
        //提交
        if (count > 0) {
            // With unanswered questions, e.g. 3, it asks "你还有3道题目没有答" before submitting; a count
            // of 0 or less submits straight away.
            promptWindow = ARouter.getInstance().build("/action/prompt")
                .withString("title", "提交答案")
                .withString("content", "你还有" + count + "道题目没有答，是否要提交？")
                .withString("actionLeft", "提交答案")
                .withString("actionRight", "继续答题")
                .withInt(
                    "actionLeftBackgroundColor",
                    R.color.action_button_background_color_active
                )
                .withInt(
                    "actionRightBackgroundColor",
                    R.color.translate
                )
                .withInt("actionLeftTextColor", R.color.white)
                .withInt(
                    "actionRightTextColor",
                    R.color.item_gray_text_color_daylight
                )
                .navigation() as DialogPromptWindow
            promptWindow?.onActionEventListener = (object : DialogPromptWindow.ActionListener {
                override fun onLeftAction() {
                    submitAnswer()
                }

                override fun onRightAction() {
                    promptWindow = null
                }
            })
            val transaction =
                supportFragmentManager.beginTransaction()
            transaction.add(promptWindow!!, "dialogPromptWindow")
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            transaction.commitAllowingStateLoss()
        } else {
            submitAnswer()
        }
    }

    /**
     * The single toast is kept in the toast field so the swipe handler can cancel it.
     */
    fun showToastMessage(s: String) {
        toast = ToastUtil.showSingleToast(s)
    }

    private fun initPagers() {
        dismissLoading()
        //更新试题包名称
        toolbarTitle?.text = qPTitle

        //显示内容
        if (pagers.isNullOrEmpty()) {
            // An empty or missing page list stops loading with an exception carrying the message
            // "数据有误！".
            throw NullPointerException("数据有误！")
        }
        findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
        val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
        // Review counts every page, practice excludes the final page (11 pages show "10"), and
        // test hides the question tool bar entirely.
        if (reviewMode) {
            rlQuestionTool!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPagerCount)!!
                .text = pagers?.size.toString()
        } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
            rlQuestionTool!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPagerCount)!!
                .text = pagers?.size?.minus(1).toString()
        } else {
            rlQuestionTool!!.visibility = View.GONE
        }
        // A loaded answer locks swiping; otherwise the user may swipe, subject to the test-mode
        // check below.
        findViewById<NoScrollViewPager>(R.id.pagerContainer)!!
            .setScroll(!answerLoaded)
        findViewById<TextView>(R.id.tvPagerIndicator)!!.text = "1"
        val fm = supportFragmentManager
        pagerAdapter = QuestionPagerAdapter(fm, pagers!!)
        findViewById<NoScrollViewPager>(R.id.pagerContainer)!!
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // The listener keeps lastPageIndex and pagerIndex in step before reacting, because
                // stopAudio uses lastPageIndex to silence the page being left.
                override fun onPageSelected(position: Int) {
                    setLastPageIndex(pagerIndex)
                    pagerIndex = position
                    if (answerType == AnswerTypeEntry.PRACTICE.type) {
                        stopAudio()
                        //更新序号
                        updatePagerIndicator()
                        //切换音频
                        updatePlayerLayout()
                    } else if (answerType == AnswerTypeEntry.TEST.type) {
                        //考试或者作业
                        if (reviewMode) {
                            //更新序号
                            updatePagerIndicator()
                            //去掉录音，音频
                            stopAudio()
                            //切换音频
                            updatePlayerLayout()
                        } else {
                            //向后滑动，需要先检查该题目是否已听录音
                            val executePageIndex = currentPageIndex
                            val pagerIndexNow = pagerIndex
                            // Swiping past the sequence point warns unless the target is the last
                            // page, e.g. with 8 pages and currentPageIndex 2, going to page 4
                            // warns while page 7 does not.
                            if (executePageIndex < pagerIndexNow && pagerIndexNow != pagerAdapter?.count!! - 1) {
                                showToastMessage("音频未播放到该题，不能作答！")
                            } else {
                                toastValue?.cancel()
                            }
                            //切换音频
                            updatePlayerLayout()
                        }
                    }
                }
            })

        //设置值
        findViewById<NoScrollViewPager>(R.id.pagerContainer)!!.adapter = pagerAdapter
        // Applies mode-specific player controls after the adapter is attached.
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.applyAnswerTypeControls(answerType)
        // A finished record opens directly on the last page.
        if (isNeedFlush) {
            pagerIndex = pagerAdapter?.count!! - 1
        }

        //初始化数据索引
        viewModel?.setCurrentPagerIndex(pagerIndex)
        //初始化数量
        viewModel?.setPagerCount(pagerAdapter?.count)
        //自动翻页
        findViewById<NoScrollViewPager>(R.id.pagerContainer)!!.setCurrentItem(
            pagerIndex,
            false
        )

        //第一次播放，判断是否执行优先同步
        if (!reviewMode && answerType == AnswerTypeEntry.TEST.type) {
            // Starts the test audio sequence at the opening page; review and practice have no
            // sequence.
            tryQuestionExecuteOrder(pagerIndex)
        }
        //记录作答时间
        if (answerDuration == 0L) {
            // A loaded duration means the time is already known, so only a fresh attempt starts
            // timing here.
            timerStart = System.currentTimeMillis()
        }
    }

    //播放试题对应的执行步骤
    fun tryQuestionExecuteOrder(qPosition: Int) {
        //更换数据
        viewModel?.setCurrentPagerIndex(qPosition)
        //设置当前页
        currentPageIndex = qPosition
        // Moves the audio sequence to qPosition and makes that page answerable before any of its
        // steps play. Both QuestionPagerFragment and QuestionLastPager pages are unlocked here.
        run {
            val pagerFragment = pagerAdapter?.getItem(qPosition)
            if (pagerFragment is QuestionPagerFragment) {
                pagerFragment.setViewsEnabled(true)
            } else if (pagerFragment is QuestionLastPager) {
                pagerFragment.setSubmitEnabled(true)
            }
        }
        // Assumes steps are ordered by page index: it keeps those for qPosition and stops at the
        // first later page, e.g. indexes 0,0,1,1,2 with qPosition 1 keep two steps and break at 2.
        // Steps without an index are skipped.
        executeWaitList.clear()
        if (executeList != null) {
            for (item in executeList!!) {
                //仅添加当前题目的执行步骤
                val qPosition0 = item.pagerIndex
                if (qPosition0 == null || qPosition != qPosition0) {
                    if (qPosition0 != null && qPosition < qPosition0) {
                        break
                    }
                } else {
                    executeWaitList.add(item)
                }
            }
        }
        // A page with no steps counts as done, and the sequence advances to the next page by
        // recursing once per page without steps. On the last page the player shows as finished and
        // the progress is saved so that submission can follow.
        if (executeWaitList.size == 0) {
            isExecuteDone = true
            //直接显示下一页
            if (qPosition < pagerAdapter?.pagers?.size!! - 1) {
                currentPageIndex++
                findViewById<NoScrollViewPager>(R.id.pagerContainer)?.setCurrentItem(
                    currentPageIndex
                )
                tryQuestionExecuteOrder(currentPageIndex)
            } else if (qPosition == pagerAdapter?.pagers?.size!! - 1) {
                //最后一页
                val audio = findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
                audio?.showFinished()
                // ObservableTask runs the save with an observer that does nothing when it
                // completes.
                ObservableTask.execute(
                    {
                        //先保存，然后可以直接提交
                        saveAnswerRecord("")
                        true
                    },
                    object : BaseObserver<Boolean>() {
                        override fun onComplete() {}
                    }, this
                )
            }
        } else {
            // A page with steps is not done. The player gets the steps, the progress is saved, and
            // only after that save completes is the listener installed that advances to the next
            // page once the steps finish executing.
            isExecuteDone = false
            val audio = findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
            audio?.setCurrentExecute(executeWaitList)
            //预先存储数据
            ObservableTask.execute(
                {
                    //先保存，然后可以直接提交
                    saveAnswerRecord("")
                    true
                },
                object : BaseObserver<Boolean>() {
                    override fun onComplete() {
                        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
                            ?.onQuestionExecuteListener = (object : AudioSpeakPlayerLayout.QuestionExecuteListener {
                                override fun onExecuteQuestion() {
                                    currentPageIndex++
                                    findViewById<NoScrollViewPager>(R.id.pagerContainer)?.setCurrentItem(
                                        currentPageIndex
                                    )
                                    tryQuestionExecuteOrder(currentPageIndex)
                                }
                            })
                    }
                }, this
            )
        }
    }

    /**
     * Writes progress only when answering a test that was not loaded from a record and has moved
     * past page 1. The record keeps pagerCount as score, the questions before page
     * currentPageIndex-1 as correctCount and their rounded percentage as wrongCount, e.g. 7 of 20
     * gives 35.
     */
    fun saveAnswerRecord(currentAnswerCode: String) {
        if (!reviewMode && answerType == AnswerTypeEntry.TEST.type) {
            if (!answerLoaded) {
                if (currentPageIndex > 1) {
                    //是否有答案
                    val questionPagerModel = viewModel?.getQuestionPagerModel() ?: return
                    //执行保存
                    val bookDataJson = JsonUtils.toJson(questionPagerModel)
                    // The same record object is reused, so repeated saves update one entry instead
                    // of creating new ones.
                    if (answerRecord == null) {
                        answerRecord = AnswerRecord()
                    }
                    // Folds the running time into answerDuration before it is written as the
                    // record's timestamp.
                    updateAnswerDuration()
                    // The model is stored URL-encoded; onRequestFinished decodes it when resuming.
                    answerRecord?.setAnswerInfo(TextFormatUtil.urlEncode(bookDataJson))
                    val currentAnswerCount =
                        questionPresenter?.getQuestionCountBeforePager(questionPagerModel, currentPageIndex - 1)
                    answerRecord?.setScore(pagerCount)
                    answerRecord?.setCorrectCount(currentAnswerCount!!)
                    val per =
                        NumberFormatter.format(currentAnswerCount!!.toDouble() * 100.0 / pagerCount.toDouble(), "0")
                            .toInt()
                    answerRecord?.setWrongCount(per)
                    answerRecord?.setQCode(qPCode)
                    answerRecord?.setBookCode(bookCode)
                    if (!TextUtils.isEmpty(workID)) {
                        answerRecord?.setWorkId(workID)
                    }
                    if (!TextUtils.isEmpty(workType)) {
                        answerRecord?.setExtraInfo(workType)
                    }
                    answerRecord?.setUserCode(userId)
                    answerRecord?.setAnswerType(answerType.toString())
                    answerRecord?.setAnswerSource(qPTitle)
                    answerRecord?.setAnswerDate(DateUtil.getCurrentDateTime())
                    answerRecord?.setTimestamp(answerDuration)
                    if (!TextUtils.isEmpty(questionType)) {
                        answerRecord?.setSourceName(questionType)
                    }
                    val partId = this.partId
                    // A non-positive or null partId is saved as an empty class code.
                    if (partId != null && partId > 0) {
                        answerRecord?.setClassCode(this.partId.toString())
                    } else {
                        answerRecord?.setClassCode("")
                    }
                    if (!TextUtils.isEmpty(specialId)) {
                        answerRecord?.setSchoolCode(specialId.toString())
                    } else {
                        answerRecord?.setSchoolCode("")
                    }
                    val level = this.level
                    if (level != null && level > 0) {
                        answerRecord?.setUnitName(this.level.toString())
                    } else {
                        answerRecord?.setUnitName("0")
                    }
                    // Only submitAnswer passes a code, while the progress saves during play pass
                    // "", so the answer code is stored only when submitting.
                    if (!TextUtils.isEmpty(currentAnswerCode)) {
                        answerRecord?.setAnswerCode(currentAnswerCode)
                    }
                    AnswerStore.saveRecord(answerRecord)
                }
            }
        }
    }

    //更新音频布局
    private fun updatePlayerLayout() {
        // Outside review, reaching the last page flushes a pending question card. In practice, a
        // listening question shows the original-text button, while a reading-aloud or
        // oral-expression question shows the record controls and hides that button.
        if (!reviewMode) {
            val currentItem = findViewById<NoScrollViewPager>(R.id.pagerContainer)!!.currentItem
            if (pagers?.size!! - 1 <= currentItem) {
                if (isNeedFlushCard) {
                    EventBus.getDefault().post(EventBusFlag.Notification_flush_question_card)
                    isNeedFlushCard = false
                }
            } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
                val current = getCurrentPager()
                if (current != null) {
                    val pageContent = current.slide
                    if (pageContent?.slideType == SlideType.question.name) {
                        val topic = pageContent?.groupList?.get(0)?.topicList?.get(0)
                        if (topic != null) {
                            if (topic.type != TTypeEntry.readingaloud.name
                                && topic.type != TTypeEntry.oralexpression.name
                            ) {
                                findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resetRecordView()
                                findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                            } else {
                                //朗读和口语表达显示录音
                                val answer = topic.questionList?.get(0)?.answers?.get(0)
                                // The practice recording lives at
                                // audioDir/record_practice_<fCode>.mp3 for the first answer of the
                                // first question.
                                val recordFile = "$audioDir/record_practice_${answer?.fCode}.mp3"
                                var duration = 0
                                // When several audios are of Record type, the last one decides the
                                // duration.
                                for (audio in topic.audios.orEmpty()) {
                                    if (audio.type == AudioType.Record.type) {
                                        duration = audio.recordTime?.toInt()!!
                                    }
                                }
                                // The recording counts as present when the answer's userContent is
                                // non-empty.
                                val hasRecord = !TextUtils.isEmpty(answer?.userContent)
                                findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
                                    ?.showRecordController(hasRecord, recordFile, duration)
                                findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                            }
                        }
                    } else {
                        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resetRecordView()
                        findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                    }
                }
            }
        } else {
            // In review the player stays visible except on recording topics, and the original-text
            // button shows only on question pages whose topic is not a recording topic or that
            // have no topic.
            val current = getCurrentPager()
            if (current != null) {
                val pageContent = current.slide
                if (pageContent?.slideType == SlideType.question.name) {
                    val topic = pageContent?.groupList?.get(0)?.topicList?.get(0)
                    if (topic != null) {
                        if (topic.type != TTypeEntry.readingaloud.name
                            && topic.type != TTypeEntry.oralexpression.name
                        ) {
                            findViewById<FrameLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                        } else {
                            findViewById<FrameLayout>(R.id.audioContainer)?.visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                        }
                    } else {
                        findViewById<FrameLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.VISIBLE
                    }
                } else {
                    findViewById<FrameLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.llReadOriginal)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Adds the elapsed interval and restarts the timer, so answering time keeps accumulating after
     * a mid-session save.
     */
    private fun updateAnswerDuration() {
        if (!answerLoaded) {
            if (timerStart > 0) {
                answerDuration += System.currentTimeMillis() - timerStart
                timerStart = System.currentTimeMillis()
            }
        }
    }

    //停止当前音频及上一页的播放
    private fun stopAudio() {
        // Stops both the shared player and any audio in the page just left; getQuestionPager
        // requires lastPageIndex to be a valid index into pagers.
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.stopAudio()
        getQuestionPager(lastPageIndex)?.stopAudio()
    }

    /**
     * Back first closes the original text. Outside review it then opens the exit prompt, or clears
     * the reference if the prompt is already up; in review it leaves normally.
     */
    override fun onBackPressed() {
        if (isOriginalShown) {
            toggleOriginal()
        } else if (!reviewMode) {
            if (promptWindow == null) {
                showExitPrompt()
            } else {
                promptWindow = null
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Stops audio, the screen monitor and the wake lock taken in initData before the activity is
     * torn down.
     */
    override fun onDestroy() {
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.stopAudio()
        networkMonitor?.stop()
        WakeLockUtil.releaseWakeLock()
        super.onDestroy()
    }

    /**
     * Pauses the player and stops the answer timer, adding the foreground time to answerDuration.
     */
    override fun onPause() {
        super.onPause()
        //关闭播放器界面
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.pauseCurrentItem()
        //记录作答时间
        saveAnswerDuration()
    }

    /**
     * Like updateAnswerDuration but leaves the timer stopped (timerStart 0) until startAnswerTimer
     * runs again.
     */
    private fun saveAnswerDuration() {
        if (!answerLoaded) {
            if (timerStart > 0) {
                answerDuration += System.currentTimeMillis() - timerStart
                timerStart = 0
            }
        }
    }

    /**
     * Creates a new answer code, saves the final record under it, closes the timing interval and
     * asks answerPresenter to organize the submission. Because saveAnswerRecord restarts the
     * timer, the later saveAnswerDuration only adds the milliseconds in between and then stops it.
     */
    private fun submitAnswer() {
        showLoadingDialog()
        //整理成提交数据
        val q = viewModel?.getQuestionPagerModel()
        answerCode = TextFormatUtil.randomUuid()
        saveAnswerRecord(answerCode!!)
        //记录作答时间
        saveAnswerDuration()
        answerPresenter?.organizationResultData(
            q, userId, answerCode, bookCode, partId, specialId, level, questionType, workID,
            workType, answerType, answerDuration
        )
    }

    /**
     * Restarts timing on resume unless the answer was loaded from a record.
     */
    private fun startAnswerTimer() {
        if (!answerLoaded) {
            timerStart = System.currentTimeMillis()
        }
    }

    /**
     * Resumes the player only while the current test page is still executing.
     */
    override fun onResume() {
        super.onResume()
        startAnswerTimer()
        if (!isExecuteDone) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resumeCurrentItem()
        }
    }

    /**
     * Shows the questions without organized results by building the pages straight from the model.
     */
    override fun showQuestionPager(questionPagerModel: QuestionPagerModel) {
        viewModel?.setQuestionPagerModel(questionPagerModel)
        questionPresenter?.getQuestionListenPagers(questionPagerModel, answerType, reviewMode, this)
    }

    /**
     * Review URLs are not used on this screen.
     */
    override fun showReviewUrl(reviewUrl: String) {}

    override fun showResultData(msg: String) {}

    override fun showNoAnswerCount(noAnswerQuestionCount: Int) {}

    /**
     * Sets up the view model, the toolbar and the player before the pages exist. The tool bar
     * starts invisible until initPagers decides on it, and initPagers runs here when showPagers
     * already delivered the pages.
     */
    override fun initData() {
        viewModel = ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        viewModel?.setBookCode(bookCode)
        viewModel?.setActionType(mode)
        viewModel?.setAnswerType(answerType)
        viewModel?.setPromptQuestion(answerLoaded)
        viewModel?.setVersion(answerVersion)
        viewModel?.setPartId(partId)
        viewModel?.setSpecialId(specialId)
        viewModel?.setLevel(level)
        statusBar?.titleBar(R.id.toolbar)?.init()
        toolbarTitle = findViewById<View>(R.id.toolbar)
            ?.findViewById(R.id.toolbarTitle)
        backLayout = findViewById<View>(R.id.toolbar)
            ?.findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        backLayout?.let {
            it.setOnClickAction {
                onBackPressed()
            }
        }
        toolbarTitle?.text = qPTitle
        val rlQuestionTool = findViewById<RelativeLayout>(R.id.rlQuestionTool)
        rlQuestionTool!!.visibility = View.INVISIBLE
        val audioLayout = findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
        audioLayout?.applyAnswerTypeControlsHidden(answerType)
        //练习模式播放音频
        if (reviewMode || answerType == AnswerTypeEntry.PRACTICE.type) {
            // Review plays only on request, while practice plays directly, and the listener takes
            // its path from currentAudioUrl.
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.isDirectly = !reviewMode
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.eventListener = (
                object : AudioSpeakPlayerLayout.PlaybackListener {
                    override fun onPlaybackStopped() {

                    }

                    override fun getAudioPath(): String {
                        return currentAudioUrl
                    }

                    override fun onPlaybackFinished() {
                        if (answerType == AnswerTypeEntry.TEST.type) {
                            setExecuteDone(true)
                        }
                    }
                })
        }
        // In test mode the user cannot operate the player; the execute sequence drives it.
        if (!reviewMode && answerType == AnswerTypeEntry.TEST.type) {
            findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.isActionEnable = false
        }
        // A loaded answer has nothing to play, so the whole player container is hidden.
        if (answerLoaded) {
            findViewById<FrameLayout>(R.id.audioContainer)?.visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.audioContainer)?.visibility = View.VISIBLE
        }
        // The wake lock is held for the whole screen and released in onDestroy.
        WakeLockUtil.acquireWakeLock(mContext)
        //原文，300ms内的重复点击不响应
        val llReadOriginal = findViewById<LinearLayout>(R.id.llReadOriginal)
        // Captured by the click lambda, so it persists across clicks, e.g. clicks at 1000 ms and
        // 1200 ms toggle only once.
        var lastClickTime = 0L
        llReadOriginal.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickTime > 300) {
                lastClickTime = now
                toggleOriginal()
            }
        }

        //应用退入后台
        networkMonitor = ScreenStateMonitor(AppUtils.getApp())
        // Audio pauses when the screen turns off and resumes when the screen turns on or the user
        // unlocks, but only while the app is in the foreground and the current test page is still
        // executing.
        networkMonitor?.start(object : ScreenStateMonitor.ScreenStateListener {
            override fun onUserPresent() {
                if (!ActivityStateUtils.isAppInBackground(this@FullMarksAnswerController) && !isExecuteDoneVale) {
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resumeAudio()
                }
            }

            override fun onScreenOff() {
                if (!ActivityStateUtils.isAppInBackground(this@FullMarksAnswerController)) {
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.pauseAudio()
                }
            }

            override fun onScreenOn() {
                //重新可见
                if (!ActivityStateUtils.isAppInBackground(this@FullMarksAnswerController) && !isExecuteDoneVale) {
                    findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)?.resumeAudio()
                }
            }
        })
        findViewById<AudioSpeakPlayerLayout>(R.id.audioContainer)
            ?.onRecordEventListener = (object :
                AudioSpeakPlayerLayout.RecordEventListener {
                // Remembers the recording page and stops that page's own audio so it does not play
                // during recording.
                override fun onStartRecord() {
                    //暂停原文播放
                    setPlayIndex(findViewById<NoScrollViewPager>(R.id.pagerContainer)!!.currentItem)
                    getQuestionPager(getPlayIndex())?.stopAudio()
                }

                // An empty path means nothing was recorded; otherwise the file is saved into the
                // remembered page and the question card is told to refresh.
                override fun onEndRecord(recordFile: String) {
                    if (recordFile.isNotEmpty()) {
                        getQuestionPager(getPlayIndex())?.saveUserAnswer(recordFile)
                        EventBus.getDefault()
                            .post(EventBusFlag.Notification_flush_question_card)
                    }
                }

                // The name depends on homework, e.g. code A1 gives <audioDir>/record_test_A1.mp3
                // normally and <audioDir>/record_homework_test_A1.mp3 for homework.
                override fun buildRecordPath(rootPath: String?, code: String?): String {
                    val recordFile = "${getAudioDir()}/record_test_$code.mp3"
                    return if (workID.isNotEmpty()) {
                        "${getAudioDir()}/record_homework_test_$code.mp3"
                    } else recordFile
                }
            })

        //试题页已加载，直接初始化
        if (isShowPrompt) {
            initPagers()
        }
    }

}
