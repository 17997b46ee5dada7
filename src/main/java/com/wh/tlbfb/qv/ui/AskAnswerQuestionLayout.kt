/*
 * Shows a group of fill-in questions under one topic title and lets the user type answers on an
 * in-app keyboard panel. initContext inflates the layout and, when actionType is 0, builds the
 * keyboard helper and binds the shared input field and result button. initView then adds one item
 * view per question entry, tagged with its index, and adds the inflated root to this view. Tapping
 * an item's field selects it, the result button checks the shared input and copies it into that
 * item, and animateKeyboardToggle grows or shrinks the key panel. onShowAnswersChanged switches
 * the items between editing and result display.
 */
package com.wh.tlbfb.qv.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout
import com.wh.tlbfb.qv.utils.KeyboardHelper
import app.util.AppUtils
import app.exam.model.AnswerEntry
import app.exam.model.QuestionEntry
import app.util2.AnswerChecker
import com.wh.tlbfb.qv.utils.onInputClick
import com.wh.tlbfb.qv.utils.onSingleClick
import com.wh.tlbfb.qv.utils.ViewAnimHelper
import app.ui.listener2.SortListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AskAnswerQuestionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): BaseQuestionView(context, attrs, defStyleAttr) {

    /**
     * Root inflated from the layout in initContext; it is attached to this view only at the end of
     * initView, so lookups through findViewById on this view find nothing before then.
     */
    var viewContainer: View? = null
    var tvTopicTitle: TextView? = null
    private var questionContainer: LinearLayout? =  null
    private var questionScrollView: ScrollView? = null
    private var keyInputContainer: LinearLayout? = null
    private var answerInput: EditText? = null
    private var inputContainer: LinearLayout? = null
    private var resultButton: Button? = null
    private var optionOrderView: RoundTextView? = null
    private var keyboardView: KeyboardView? = null
    private var keyboardHelper: KeyboardHelper? = null
    /**
     * Both heights stay 0 until the post queued in initView reads them from the layout params, so
     * a toggle before that animates from 0 to 0.
     */
    private var containerHeight: Int = 0
    private var keyboardHeight: Int = 0
    /**
     * Index of the question item whose field receives the result-button text; it is compared
     * against each item's tag in getInputView and indexes questionEntries in getAnswerEntry.
     */
    private var selectedIndex: Int = 0
    var answerCorrectColor = R.color.answer_question_correct_background_color
    var answerWrongColor = R.color.answer_question_error_background_color
    /**
     * Created lazily by findCachedView; maps a view id to the view found for it.
     */
    private var viewCache:HashMap<Int, View?>?=null
    /**
     * Text put back into optionOrderView each time setInputStyle runs.
     */
    private var orderText: String = "0"



    override fun initAttributes(attrs: AttributeSet) {

    }

    override fun initContext(context: Context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.layout_ask_answer_question, this, false)
        viewContainer?.apply {
            val microQuestionContainer = findViewById<RelativeLayout>(R.id.rlContainer)

            tvTopicTitle = findViewById(R.id.tvTopicTitle)
            questionContainer = findViewById(R.id.llTopicQuestionContainer)
            questionScrollView = findViewById(R.id.questionScrollview)
            answerInput = findViewById(R.id.editInputAnswer)
            keyInputContainer = findViewById(R.id.llKeyInputContainer)
            inputContainer = findViewById(R.id.llInputContainer)
            keyboardView = findViewById(R.id.keyboardView)
            resultButton = findViewById(R.id.btnResult)
            optionOrderView = findViewById(R.id.tvOptionOrder)
        }

        // Only in answering mode (actionType 0) is the keyboard helper created and are the click
        // handlers bound. In other modes keyboardHelper stays null.
        if (actionType == 0) {
            keyboardHelper = KeyboardHelper(keyboardView, context, answerInput).apply {
                showKeyboardOnFocus = true
                showKeyboard()
            }
            // Stops the system keyboard from opening for the shared field, so that the
            // KeyboardView panel is the only way to type.
            ViewAnimHelper.disableSoftInput(context, answerInput)

            // Does nothing once answers are shown. Example: with selectedIndex 1 and input "Cat",
            // the first answer of entry 1 gets userContent "Cat", the listener gets index 1, and
            // the item tagged 1 shows "Cat" with the cursor at 3.
            resultButton?.onSingleClick {
                if (!isShowAnswers) {
                    val entry = getAnswerEntry()
                    val answerInputString = answerInput?.text.toString()
                    val result = AnswerChecker.checkAnswer(entry?.content, answerInputString)
                    // An empty input is still checked, but nothing is stored or reported; the
                    // panel still collapses and the field is cleared.
                    if (answerInputString.isNotEmpty()) {
                        entry?.userContent = answerInputString
                        listener?.onUserAnswer(questionViewEntry.type, result.type, selectedIndex, answerInputString)
                        getInputView()?.findViewById<EditText>(R.id.editAnswer)?.setText(answerInputString)
                        getInputView()?.findViewById<EditText>(R.id.editAnswer)?.setSelection(answerInputString.length)
                    }

                    // Collapses the key panel after submitting, but only if it is open, since a
                    // second toggle would reopen it.
                    if (keyboardHelper?.isShowing()!!) animateKeyboardToggle(keyInputContainer!!)

                    answerInput?.setText("")
                }
            }

            // Tapping the shared field while the panel is closed reopens it.
            answerInput?.onInputClick {
                if (!isShowAnswers) {
                    if (!(keyboardHelper?.isShowing()!!)) {
                        animateKeyboardToggle(keyInputContainer!!)
                    }
                }
            }
        }
    }

    // Grows the panel to the keyboard height or shrinks it back to the input height.
    private fun animateKeyboardToggle(viewGroup: ViewGroup) {
        var start = containerHeight
        var end = keyboardHeight
        // Direction depends on the helper's current state: closed means expand from
        // containerHeight to keyboardHeight and show the keys, open means the reverse and hide
        // them.
        if (!(keyboardHelper?.isShowing()!!)) {
            // 正向动画
            start = containerHeight
            end = keyboardHeight
            keyboardHelper?.showKeyboard()

        } else {
            // 反向动画
            start = keyboardHeight
            end = containerHeight
            keyboardHelper?.hideKeyboard()
        }

        // Example: with containerHeight 120 and keyboardHeight 600 and the panel closed, the
        // values run from 120 to 600 over 300 ms at a constant rate, and each frame writes the
        // value into the panel's height.
        var slideAnimator = ObjectAnimator.ofInt(start, end).apply {
            duration = 300
            interpolator = LinearInterpolator()
            addUpdateListener(
                    ValueAnimator.AnimatorUpdateListener { animation ->
                        var value = animation.animatedValue as Int
                        // The params are written back, not just changed, because assigning
                        // layoutParams is what makes the view lay itself out again with the new
                        // height.
                        val layoutParams = viewGroup.layoutParams
                        layoutParams.height = value
                        viewGroup.layoutParams = layoutParams
                    }
            )

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}

            })

        }

        slideAnimator.start()
    }

    override fun initView() {
        // A title that is null, empty or only whitespace hides the title view.
        val topicTitleText = questionViewEntry.topicTitle?.trim()
        val questionEntryList = questionViewEntry.questionEntries
        if (topicTitleText.isNullOrEmpty()) {
            tvTopicTitle?.visibility = View.GONE
        } else {
            tvTopicTitle?.text = topicTitleText
        }

        // Only the first entry's sortNum is read; it labels every item and the order view. This
        // throws if questionEntries is null or empty, or if that sortNum is null.
        val sortNum = questionEntryList!![0].sortNum!!
        orderText = sortNum
        optionOrderView?.text = sortNum
        // Style 1 enables the shared field, the keyboard and the result button, and clears the
        // field.
        setInputStyle(1)

        for ((index, entry) in questionEntryList.withIndex()) {
            // The tag is the entry's position, which getInputView later matches against
            // selectedIndex.
            var questionView = LayoutInflater.from(context).inflate(R.layout.item_ask_answer_question, this@AskAnswerQuestionLayout, false).apply {
                tag = index
            }
            var questionLayout = questionView.findViewById<LinearLayout>(R.id.llQuestionContainer)
            var questionTitle = questionView.findViewById<TextView>(R.id.tvQuestionTitle)
            var answerInput = questionView.findViewById<EditText>(R.id.editAnswer)
            var answerResultLayout = questionView.findViewById<AnswerResultLayout>(R.id.answerResultContainer)
            var title = "$sortNum、${entry.questionText}"

            questionTitle?.text = title
            // Each question uses only its first answer entry, both for the saved user answer and
            // for results.
            var answerEntry = entry?.answerEntries?.get(0)

            if (actionType == 0) {

                // Puts back an answer saved earlier, so re-creating the view keeps what was typed.
                var userAnswer = answerEntry?.userContent
                if (!userAnswer.isNullOrEmpty()) {
                    answerInput?.setText(userAnswer)
                    answerInput?.setSelection(userAnswer.length)
                }


                ViewAnimHelper.disableSoftInput(context, answerInput)

                // Tapping an item while the keyboard is closed makes it the target for the next
                // submit and saves its current trimmed text into its first answer. A blank field
                // leaves the stored answer as it is.
                answerInput?.onInputClick {
                    if (!isShowAnswers) {
                        if (!(keyboardHelper?.isShowing()!!)) {
                            selectedIndex = index.toString().toInt()
                            orderText = sortNum
                            // selectedIndex is set first, so getInputView here returns the tapped
                            // item itself.
                            getInputView()?.apply {
                                var answerContent = findViewById<EditText>(R.id.editAnswer).text.toString().trim()
                                if (answerContent.isNotEmpty()) {
                                    entry?.answerEntries?.get(0)?.userContent = answerContent
                                }
                            }
                        }
                    }
                }

                keyInputContainer?.visibility = View.VISIBLE
                answerResultLayout?.visibility = View.GONE


                // Deferred with post so the heights are read after initView has added
                // viewContainer to this layout. Both come from layoutParams, not from measuring,
                // so they must be fixed values in the layout XML. One post is queued, for the first
                // question entry only, and it toggles the panel.
                if (index == 0) post {
                    keyboardHeight = keyboardView?.layoutParams?.height!!
                    containerHeight = inputContainer?.layoutParams?.height!!

                    animateKeyboardToggle(keyInputContainer!!)
                }


            } else {
                // Outside answering mode the item fields are read-only.
                answerInput?.isEnabled = false
            }

            // Items are added in list order, so the child position in questionContainer equals the
            // tag and the entry index, which onShowAnswersChanged relies on.
            questionContainer?.addView(questionView)
        }

        this@AskAnswerQuestionLayout.addView(viewContainer)
    }

    private fun setInputStyle(inputNumber: Int) {
        // 0 locks the shared field, keyboard and result button and greys the button. Any other
        // value unlocks them and uses the green button.
        if (inputNumber == 0) {
            answerInput?.isFocusable = false
            answerInput?.inputType = EditorInfo.TYPE_NULL
            keyboardHelper?.setKeyboardEnabled(false)
            resultButton?.isEnabled = false
            resultButton?.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_grey_button))

        } else {
            answerInput?.isFocusable = true
            answerInput?.inputType = EditorInfo.TYPE_CLASS_TEXT
            resultButton?.isEnabled = true
            keyboardHelper?.setKeyboardEnabled(true)
            answerInput?.setText("")
            resultButton?.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.shape_corner_green_button))
        }
        optionOrderView?.text = orderText
        // The shared field is always left empty, whichever style is set.
        answerInput?.setText("")
    }

    /**
     * Scans only direct children of questionContainer and returns the first LinearLayout whose tag
     * matches selectedIndex. It returns null when nothing matches or the container is not bound.
     */
    fun getInputView(): View? {
        questionContainer?.apply {
            var childCount = childCount
            var inputView: View? = null
            for (index in 0 until childCount) {
                var childAt = getChildAt(index)
                if (childAt is LinearLayout) {
                    if (childAt.tag != null) {
                        if (selectedIndex == childAt.tag.toString().toInt()) {
                            inputView = childAt
                            return inputView
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * The first answer of the question entry at selectedIndex. It throws if questionEntries is null
     * or has no entry at that index.
     */
    private fun getAnswerEntry(): AnswerEntry? {
        val questionEntries = questionViewEntry?.questionEntries
        return questionEntries!![selectedIndex].answerEntries?.get(0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus throws if an object registers twice, so a view attached again checks first.
        // Detaching unregisters it, so events stop reaching a view that has left the window.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * Delivered on the main thread because it changes layout params and keyboard state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hideSoftKeyBoard(eventBusFlag: EventBusFlag) {
        // Only the hide-keyboard flag has an effect, and only while answers are hidden and the
        // panel is open.
        if (eventBusFlag == EventBusFlag.Notification_hide_keyboard) {
            if (!isShowAnswers) {
                if (keyboardHelper?.isShowing()!!) {
                    animateKeyboardToggle(keyInputContainer!!)
                }
            }
        }
    }

    override fun onShowAnswersChanged(showAnswers: Boolean) {
        if (showAnswers) {

            keyInputContainer?.visibility = View.GONE
            // findCachedView searches this view depth first, so for ids repeated in each item it
            // returns the first question's view.
            var answerResultLayout = findCachedView(R.id.answerResultContainer) as AnswerResultLayout?
            answerResultLayout?.visibility = View.VISIBLE

            var questionEntry = questionViewEntry.questionEntries?.get(0)
            var answerEntry = questionEntry?.answerEntries?.get(0)
            // The first entry's answer is trimmed and lower-cased before being shown in answering
            // mode.
            var userAnswer = answerEntry?.userContent?.trim()?.lowercase()

            if (actionType == 0) {
                if (null != userAnswer) {
                    // Writes into the first item's field only. The loop below then rewrites every
                    // field with the stored answer as it was entered.
                    findCachedView(R.id.editAnswer)?.apply {
                        val textView = this as EditText?
                        textView?.setText(userAnswer)
                        textView?.hint = ""
                    }
                }
            } else if (actionType == 1) {
                findCachedView(R.id.editAnswer)?.apply {
                    isEnabled = false
                    val textView = this as EditText?
                    textView?.hint = ""
                }
            }

            (findCachedView(R.id.answerResultContainer) as AnswerResultLayout?)?.apply {
                //设置显示UI类型
                actionType = this@AskAnswerQuestionLayout.actionType
                //设置题
                this.questionEntry = questionEntry!!
                //设置监听事件
                listener = object : SortListener{
                    override fun onSortChanged(sort: Int) {
                        this@AskAnswerQuestionLayout.listener?.onEntryResult(sort, questionEntry?.commonEntry)
                    }
                }
            }
        }

        // Runs whether answers are being shown or hidden. Child i is paired with entry i, and this
        // throws if an entry has no answer list.
        questionContainer?.apply {
            for (indexView in 0 until childCount) {

                val childAllView = getChildAt(indexView) as? ViewGroup?
                val questionEnry = questionViewEntry.questionEntries?.get(indexView)
                var answerEntry = questionEnry?.answerEntries!![0]

                // Only direct children of an item are inspected, and EditTexts only one level
                // further down inside a LinearLayout child. A result layout must be a direct child
                // of the item root to be found.
                if (childAllView is LinearLayout) {
                    for (subIndex in 0 until childAllView.childCount) {
                        val answerLayoutView = childAllView.getChildAt(subIndex)
                        // 在这里设置未做题目的样式
                        if (answerLayoutView is LinearLayout) {

                            for (editInputAnswerIndex in 0 until answerLayoutView.childCount) {
                                val editInputAnswer = answerLayoutView.getChildAt(editInputAnswerIndex)

                                if (editInputAnswer is EditText) {
                                    // In answering mode the field is re-enabled and gets the
                                    // stored answer as entered, with the cursor at its end. In
                                    // mode 1 it stays disabled.
                                    if (actionType == 0) {
                                        editInputAnswer.isEnabled = true

                                        val answer = answerEntry.userContent
                                        editInputAnswer.hint = ""
                                        if (!answer.isNullOrEmpty()) {
                                            editInputAnswer.setText(answer)
                                            editInputAnswer.setSelection(answer.length)
                                        }

                                    } else if (actionType == 1) {
                                        editInputAnswer.isEnabled = false
                                    }
                                }

                            }

                        } else if (!showAnswers && answerLayoutView is AnswerResultLayout) {
                            // Answers hidden again: the result layout goes and the key panel returns.
                            answerLayoutView.visibility = View.GONE
                            if (actionType == 0) keyInputContainer?.visibility = View.VISIBLE
                        } else if (answerLayoutView is AnswerResultLayout) {
                            keyInputContainer?.visibility = View.GONE
                            answerLayoutView.visibility = View.VISIBLE
                            answerLayoutView.answerType = answerType
                            // A test shows the shared question part in the result, a practice does
                            // not. Any other answerType leaves the flag unchanged.
                            if (answerType == AnswerTypeEntry.TEST.type) {
                                answerLayoutView.showCommonQuestion = true
                            } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
                                answerLayoutView.showCommonQuestion = false
                            }
                            answerLayoutView.questionEntry = questionEnry!!
                            // Each item gets its own listener, bound to that item's entries.
                            answerLayoutView.listener = ResultSortListener(answerEntry, questionEnry, this@AskAnswerQuestionLayout)
                        }
                    }
                }
            }
        }
    }

    override fun setViewEnabled(viewEnable: Boolean) {
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A lookup that finds nothing stores null, and the next call searches again because a null
     * entry counts as a miss. clearViewCache empties the map so views are searched for again.
     */
    override fun findCachedView(id: Int): View? {
        var view: View? = null
        if (viewCache == null) {
            viewCache = HashMap()
        }

        view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    /**
     * Forwards a sort change to the anchor's listener along with the question's commonEntry. The
     * answer entry is held but not read here.
     */
    private inner class ResultSortListener internal constructor(private val answerEntry: AnswerEntry?, private val questionEnry: QuestionEntry?, private val anchor: AskAnswerQuestionLayout?) : SortListener {

        override fun onSortChanged(sort: Int) {
            anchor?.listener?.onEntryResult(sort, questionEnry?.commonEntry)
        }
    }
}
