/*
 * Builds and manages one page of a question pager from a Slide. The page loads once its host
 * activity exists: onActivityCreated asks the presenter for the slide at currentPosition.
 * showSlide stores the slide and asks the presenter for view entries. showQuestionEntries then
 * builds one question view per entry into llQuestionContainer. Answers typed into those views are
 * written back into the shared slide's answer objects and announced on the default EventBus. Later
 * calls such as saveUserAnswer, clearUserAnswer, stopAudio, setViewsEnabled and the isShowAnswers
 * setter act on the views that were built, so they need the slide loaded and the views created
 * first.
 */
package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.lifecycle.ViewModelProviders

import com.gardavio.eng100.base.app.App
import com.wh.listen.speak.test.ui.OralExpressionLayout
import com.wh.listen.speak.test.ui.ReadingaLoudLayout
import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.question.presenter.QuestionPagerDataPresenter
import com.wh.tlbfb.qv.ui.AskAnswerQuestionLayout
import com.wh.tlbfb.qv.ui.CenterTextLayout
import com.wh.tlbfb.qv.ui.LongTopicSingleLayout
import com.wh.tlbfb.qv.ui.OralExpressionReviewLayout
import com.wh.tlbfb.qv.ui.ReadingaLoudReviewLayout
import com.wh.tlbfb.qv.ui.ShortTopicSingleLayout
import com.wh.tlbfb.qv.ui.TableLayout
import com.wh.tlbfb.qv.ui.TopicBlankLayout
import com.wh.tlbfb.qv.ui.TrueFalseLayout
import com.wh.tlbfb.qv.ui.base.BaseQuestionView

import app.data.page.PagerDataView
import app.exam.model.CommonEntry
import app.exam.model.QuestionViewEntry
import app.exam.model.Slide
import app.options.eventbus.EventBusModel
import app.quiz.callback.SlideView
import app.quiz.viewmodel.PracticeViewModel
import app.ui.listener2.AnswerListener
import app.util.AppUtils
import app.util.ToastUtil


import org.greenrobot.eventbus.EventBus

import kotlin.properties.Delegates

/**
 * Subclasses use the four hooks to add their own views around the built question views. The
 * SlideView callbacks showSlide, showQuestionEntries and onResult feed the page its data.
 */
abstract class QuestionPagerFragment :
    BaseFragment(),
    SlideView {
    /**
     * The container is looked up again on every read rather than held, so it follows whatever view
     * the fragment currently caches.
     */
    private val llQuestionContainer: LinearLayout get() = findCachedView(R.id.llQuestionContainer) as LinearLayout

    var pagerPresenter: QuestionPagerDataPresenter? = null

    /**
     * This is the page index. It is sent to the presenter, compared with questionLimit when
     * deciding whether input is allowed, and reported to onPageSelected.
     */
    var currentPosition: Int = 0

    /**
     * This is set only once the question views exist, so onVisible reports the page only after its
     * content is ready.
     */
    var dataLoaded = false

    var viewModel: PracticeViewModel? = null

    /**
     * This is the slide that answer listeners, saveUserAnswer and clearUserAnswer write into.
     * Until showSlide sets it, the listener's `answers!!` chains throw.
     */
    var slide: Slide? = null

    /**
     * Review mode swaps in the review layouts for reading aloud and oral expression, shows answers
     * on every view, and disables input on every view.
     */
    var reviewMode = false

    /**
     * This holds the view model's currentPagerIndex. It is re-read for each entry while building.
     */
    var questionLimit: Int = 0

    var answerLocked: Boolean = false

    /**
     * The setter refreshes the views only when the value actually changes, so assigning the
     * current value again does nothing.
     */
    var isShowAnswers by Delegates.observable(
        initialValue = false,
        onChange = { _, oldValue, newValue ->
            if (oldValue != newValue) {
                refreshShowAnswers()
            }
        }
    )

    var onQuestionCallbackListener: PagerDataView? = null

    /**
     * After building, this points to the view made for the last entry, and the single-view helpers
     * below act only on that view.
     */
    var currentQuestionView: BaseQuestionView? = null

    var questionViewEntries: List<QuestionViewEntry> = mutableListOf()

    /**
     * This value is compared with AnswerTypeEntry PRACTICE, TEST and REVIEW to choose input
     * enabling, audio handling and padding.
     */
    var answerType = AnswerTypeEntry.PRACTICE.type

    // Hooks for subclasses, called around building all question views.
    open fun onPreQuestionsCreated(llController: LinearLayout) {
    }

    open fun onPostQuestionsCreated(llController: LinearLayout) {
    }

    // Hooks for subclasses, called around adding a single question view.
    open fun onPreQuestionAdded(llController: LinearLayout) {
    }

    open fun onPostQuestionAdded(llController: LinearLayout) {
    }

    /**
     * Runs through the entries in order and builds a view for each. It wires each view's settings
     * and answer listener, then adds the view to the container in one of two nestings. Any
     * unmatched type throws partway through the loop, and the views added before that point stay
     * in the container.
     */
    private fun createQuestionViews() {
        viewModel = ViewModelProviders.of(controller!!).get(PracticeViewModel::class.java)

        questionViewEntries.forEachIndexed { _, questionEntry ->
            when (questionEntry.type) {
                // The none type and any type not listed below both throw NullPointerException with
                // a message.
                TTypeEntry.none -> throw NullPointerException("题目空类型")
                TTypeEntry.shorttopic_single -> { // 简答题选择题
                    currentQuestionView = ShortTopicSingleLayout(requireContext())
                }
                TTypeEntry.longtopic_single -> { // 听后选择题
                    currentQuestionView = LongTopicSingleLayout(requireContext())
                }
                // The monologue variants reuse the long-topic layouts: single choice, true/false,
                // blank and table.
                TTypeEntry.monologue_single -> {
                    currentQuestionView = LongTopicSingleLayout(requireContext())
                }
                TTypeEntry.shorttopic_truefalse -> { // 简答题判断题
                    currentQuestionView = TrueFalseLayout(requireContext())
                }
                TTypeEntry.longtopic_truefalse -> { // 听后判断题
                    currentQuestionView = TrueFalseLayout(requireContext())
                }
                TTypeEntry.monologue_truefalse -> {
                    currentQuestionView = TrueFalseLayout(requireContext())
                }
                TTypeEntry.longtopic_askanswer_blank -> {
                    currentQuestionView = AskAnswerQuestionLayout(requireContext())
                }
                TTypeEntry.monologue_blank -> {
                    currentQuestionView = TopicBlankLayout(requireContext())
                }
                TTypeEntry.monologue_table_blank -> {
                    currentQuestionView = TableLayout(requireContext())
                }
                TTypeEntry.longtopic_table_blank -> { // 听后填表格
                    currentQuestionView = TableLayout(requireContext())
                }
                TTypeEntry.longtopic_blank -> { // 听后填空
                    currentQuestionView = TopicBlankLayout(requireContext())
                }
                TTypeEntry.title -> { // 标题
                    currentQuestionView = CenterTextLayout(requireContext())
                }
                TTypeEntry.readingaloud -> { // 大声朗读
                    // Reading aloud and oral expression pick a review layout or an answering
                    // layout from reviewMode. Every other type uses the same layout in both modes.
                    currentQuestionView = if (reviewMode) {
                        ReadingaLoudReviewLayout(requireContext())
                    } else {
                        ReadingaLoudLayout(requireContext())
                    }
                }
                TTypeEntry.oralexpression -> { // 口语表达
                    currentQuestionView = if (reviewMode) {
                        OralExpressionReviewLayout(requireContext())
                    } else {
                        OralExpressionLayout(requireContext())
                    }
                }
                else -> throw NullPointerException("缺少题目类型！")
            }
            // Each view gets the x10 dimension as its child spacing and the view model's
            // actionType. The `!!` throws if the view model is missing.
            currentQuestionView?.let {
                it.setQuestionChildInterval(AppUtils.getDimensionPixelSize(R.dimen.x10))
                it.actionType = viewModel!!.actionType
            }
            currentQuestionView?.let {
                it.answerType = answerType
            }
            // bookCode is copied onto the entry before questionViewEntry receives it.
            questionEntry.bookCode = viewModel?.bookCode

            questionLimit = viewModel?.currentPagerIndex!!
            currentQuestionView?.questionViewEntry = questionEntry

            // Input is enabled only when reviewMode is off. It also needs PRACTICE or REVIEW, or
            // TEST with questionLimit at or above currentPosition. For example, in TEST with
            // currentPagerIndex 3, page 2 is enabled and page 5 is not. Any other answer type is
            // disabled.
            currentQuestionView?.let {
                it.isShowAnswers = reviewMode
                if (((!reviewMode && answerType == AnswerTypeEntry.TEST.type) && questionLimit >= currentPosition) ||
                    (!reviewMode && answerType == AnswerTypeEntry.PRACTICE.type) ||
                    (!reviewMode && answerType == AnswerTypeEntry.REVIEW.type)
                ) {
                    it.isViewEnable = true
                    if (it is ReadingaLoudLayout) {
                        it.isShowRecord = true
                    } else if (it is OralExpressionLayout) {
                        it.isShowRecord = true
                    }
                } else {
                    it.isViewEnable = false
                }

                // Each view gets its own listener. The listener posts jump requests as an
                // EventBusModel carrying the entry, and it stores typed answers into slide before
                // posting the flag.
                it.listener = object : AnswerListener {
                    override fun onEntryResult(type: Int?, entry: CommonEntry?) {
                        val eventModel =
                            EventBusModel(
                                EventBusFlag.Notification_jump_common_question,
                                paramObj = entry
                            )
                        EventBus.getDefault().post(eventModel)
                    }

                    override fun onUserAnswer(
                        typeEntry: TTypeEntry?,
                        ttype: Int?,
                        answerIndex: Int?,
                        userContent: String?
                    ) {
                        // For table and blank types, answerIndex selects an answer slot within
                        // the first question. For all other types, ask-answer included, answerIndex
                        // selects the question, and its first answer is written. An index outside
                        // the list throws.
                        when (typeEntry) {
                            // The table and blank cases (monologue_table_blank,
                            // longtopic_table_blank, longtopic_blank, monologue_blank) write to
                            // the same slot path.
                            TTypeEntry.monologue_table_blank -> { // 长独白填表格
                                slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(0)?.answers!![
                                    answerIndex!!
                                ].userContent = userContent
                            }
                            TTypeEntry.longtopic_table_blank -> { // 听后填表格
                                slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(0)?.answers!![
                                    answerIndex!!
                                ].userContent = userContent
                            }
                            TTypeEntry.longtopic_blank -> { // 听后填空
                                slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(0)?.answers!![
                                    answerIndex!!
                                ].userContent = userContent
                            }
                            TTypeEntry.longtopic_askanswer_blank -> { // 回答问题
                                slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(
                                    answerIndex!!
                                )?.answers!![0].userContent = userContent
                            }
                            TTypeEntry.monologue_blank -> { // 回答问题
                                slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(0)?.answers!![
                                    answerIndex!!
                                ].userContent = userContent
                            }
                            else -> slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(
                                answerIndex!!
                            )?.answers!![0].userContent = userContent
                        }

                        // Subscribers get only the flag and must read the changed answer from the
                        // slide themselves.
                        EventBus.getDefault().post(EventBusFlag.Answer_data_changed)
                    }
                }
            }
            // Table, blank and ask-answer views go straight into the container. Every other view
            // is wrapped as ScrollView, then vertical LinearLayout, then the view.
            // forEachQuestionView searches exactly these two nestings.
            when (currentQuestionView) {
                is TableLayout, is TopicBlankLayout, is AskAnswerQuestionLayout -> {
                    // In the direct case the per-question hooks receive the outer container
                    // itself. In the wrapped case they receive the inner LinearLayout, so anything
                    // a hook adds ends up beside the question at that level.
                    onPreQuestionAdded(llQuestionContainer)
                    llQuestionContainer?.addView(
                        currentQuestionView,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                    onPostQuestionAdded(llQuestionContainer)
                }
                else -> {
                    val scrollView = ScrollView(controller)
                    val llScrollParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                    val llController =
                        LinearLayout(controller).apply {
                            orientation = LinearLayout.VERTICAL
                        }
                    val llControllerParams =
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                        )

                    onPreQuestionAdded(llController)
                    llController.addView(currentQuestionView, llControllerParams)
                    onPostQuestionAdded(llController)

                    scrollView.addView(llController, llControllerParams)
                    llQuestionContainer.addView(scrollView, llScrollParams)
                }
            }
        }

        // A top padding of x10 is added only for non-review TEST pages, once all views are built.
        if (!reviewMode && answerType == AnswerTypeEntry.TEST.type) {
            AppUtils.getDimension(R.dimen.x10)?.toInt().let { marginTop ->
                llQuestionContainer?.setPadding(0, marginTop!!, 0, 0)
            }
        }
    }

    /**
     * Stores a recording or answer string in the first answer of the first question of the first
     * group. With a null or empty groupList it does nothing. It also updates the last-built view.
     */
    fun saveUserAnswer(userContent: String) {
        if (slide?.groupList != null && slide?.groupList!!.size > 0) {
            slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(0)?.answers!![0].userContent =
                userContent
            currentQuestionView?.let {
                // Reading-aloud views turn on record display. Oral-expression views turn on answer
                // display instead. Both receive the content through setRecord.
                if (it is ReadingaLoudLayout) {
                    it.isShowRecord = true
                    it.setRecord(userContent)
                } else if (it is OralExpressionLayout) {
                    it.isShowAnswers = true
                    it.setRecord(userContent)
                }

                // Only a ScrollView as the first child is scrolled. The scroll is posted to
                // App.mainHandler, so it runs on a later message rather than inside this call.
                val scrollView = llQuestionContainer?.getChildAt(0)
                if (scrollView is ScrollView) {
                    App.mainHandler.post {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN)
                    }
                }
            }
        }
    }

    /**
     * Resetting the view and scrolling to the top happen only in PRACTICE. Clearing the stored
     * answer happens for every answer type.
     */
    fun clearUserAnswer() {
        if (answerType == AnswerTypeEntry.PRACTICE.type) {
            currentQuestionView?.let {
                if (it is ReadingaLoudLayout) {
                    it.clearRecording()
                } else if (it is OralExpressionLayout) {
                    it.reset()
                }
                val childView = llQuestionContainer?.getChildAt(0)
                if (childView is ScrollView) {
                    App.mainHandler.post {
                        childView.fullScroll(ScrollView.FOCUS_UP)
                    }
                }
            }
        }

        // The first answer is set to an empty string, not null. An empty answers list is left
        // alone.
        slide?.groupList?.get(0)?.topicList?.get(0)?.questionList?.get(0)?.answers?.let {
            if (it.size > 0) {
                it[0].userContent = ""
            }
        }
    }

    override fun getLayoutId() = R.layout.pager_question

    /**
     * The view model is scoped to controller, so every page shown by that controller shares one
     * PracticeViewModel and its questionPagerModel. The request uses this page's currentPosition.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(controller!!).get(PracticeViewModel::class.java)
        pagerPresenter?.getPagerSlide(viewModel?.questionPagerModel!!, currentPosition)
    }

    override fun initPresenters() {
        pagerPresenter = QuestionPagerDataPresenter(controller)
        attachPresenter(pagerPresenter!!, this)
    }

    override fun initListeners() {}

    override fun loadData() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with controller as context, and attachToRoot is false, so the
        // parent container attaches it.
        rootView = LayoutInflater.from(controller!!).inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onDestroyView() {
        // After the view is destroyed, a rebuilt view must load again before onVisible reports the
        // page.
        dataLoaded = false
        super.onDestroyView()
    }

    /**
     * If the page becomes visible before its data arrives, showQuestionEntries reports it instead
     * once loading finishes.
     */
    override fun onVisible() {
        if (dataLoaded) {
            onQuestionCallbackListener?.onPageSelected(currentPosition)
        }
    }

    override fun onInvisible() {
        stopAudio()
    }

    /**
     * PRACTICE and TEST handle audio the same way: the record layouts release their players and
     * oral-expression review stops playback. Any other answer type leaves audio running. Only the
     * last-built view is affected.
     */
    fun stopAudio() {
        if (answerType == AnswerTypeEntry.PRACTICE.type) {
            currentQuestionView?.let {
                if (it is ReadingaLoudLayout) {
                    it.releasePlayer()
                } else if (it is OralExpressionLayout) {
                    it.releasePlayer()
                } else if (it is ReadingaLoudReviewLayout) {
                    it.releasePlayer()
                } else if (it is OralExpressionReviewLayout) {
                    it.stopPlayback()
                }
            }
        } else if (answerType == AnswerTypeEntry.TEST.type) {
            currentQuestionView?.let {
                if (it is ReadingaLoudLayout) {
                    it.releasePlayer()
                } else if (it is OralExpressionLayout) {
                    it.releasePlayer()
                } else if (it is ReadingaLoudReviewLayout) {
                    it.releasePlayer()
                } else if (it is OralExpressionReviewLayout) {
                    it.stopPlayback()
                }
            }
        }
    }

    /**
     * Unlike stopAudio and saveUserAnswer, this reaches every question view on the page, not only
     * the last one built.
     */
    fun setViewsEnabled(enabled: Boolean) {
        forEachQuestionView(llQuestionContainer) { itemView -> itemView.isViewEnable = enabled }
    }

    /** Runs action on each question view in the container, in the two nestings described above. */
    private fun forEachQuestionView(llQuestionContainer: LinearLayout, action: (BaseQuestionView) -> Unit) {
        llQuestionContainer.childCount.let { localCount ->
            (0 until localCount).forEach { row ->
                val rowView = llQuestionContainer.getChildAt(row)
                if (rowView is ScrollView) {
                    rowView.childCount.let { localCount2 ->
                        (0 until localCount2).forEach { row2 ->
                            val viewChild = rowView.getChildAt(row2)
                            if (viewChild is LinearLayout) {
                                val llCursor = viewChild
                                llCursor.childCount.let { llCount ->
                                    (0 until llCount).forEach { col ->
                                        llCursor.getChildAt(col).let { itemView ->
                                            if (itemView is BaseQuestionView) {
                                                action(itemView)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (rowView is BaseQuestionView) {
                    action(rowView)
                }
            }
        }
    }

    /**
     * The slide is stored before conversion starts, so it is already set when the entries come
     * back and the listeners are wired.
     */
    override fun showSlide(slide: Slide) {
        this.slide = slide
        pagerPresenter?.toQuestionViewEntry(slide)
    }

    /**
     * The order matters: the pre-hook runs, then the views are built, then the post-hook runs, and
     * only then is dataLoaded set. The page is reported right away only if it is already visible.
     * Otherwise onVisible reports it later.
     */
    override fun showQuestionEntries(list: List<QuestionViewEntry>) {
        questionViewEntries = list
        onPreQuestionsCreated(llQuestionContainer)
        createQuestionViews()
        onPostQuestionsCreated(llQuestionContainer)
        dataLoaded = true
        if (visibleToUser) onQuestionCallbackListener?.onPageSelected(currentPosition)
    }

    /**
     * The question views are found as in setViewsEnabled, in the two nestings created in
     * createQuestionViews. Showing answers also turns off input on those views, and hiding them
     * turns input back on. Without a view it does nothing.
     */
    fun refreshShowAnswers() {
        (findCachedView(R.id.llQuestionContainer) as LinearLayout?)?.let { container ->
            forEachQuestionView(container) { iview ->
                iview.isShowAnswers = isShowAnswers
                iview.isViewEnable = !isShowAnswers
            }
        }
    }

    /**
     * Presenter errors are only shown as a toast. The page stays as it is.
     */
    override fun onResult(error: String) {
        ToastUtil.showToast(error)
    }
}
