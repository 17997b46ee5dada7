/*
 * Shows a chart question: an image loaded from the book's storage folder, one answer row for each
 * sign entry of the first question entry, and a bottom input panel driven by an in-app keyboard.
 * Focusing a row stores its index in answerIndex. The submit button then writes the typed text
 * into that row's AnswerEntry, checks it, reports it to the listener and copies it into the row.
 * Every open or close of the panel goes through animateKeyboardPanel, which flips the helper's
 * state and animates between two stored panel heights. initContext must run before initView,
 * because initView attaches the tree that initContext inflates; in review mode the rows are
 * coloured by result and the result layout replaces the panel.
 */
package com.wh.tlbfb.qv.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.inputmethodservice.KeyboardView
import android.net.Uri
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.event.EventBusFlag
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import app.util.AppUtils
import app.permission.glide.GlideApi
import app.util.ScreenUtils
import com.wh.tlbfb.qv.utils.KeyboardHelper
import app.util2.AnswerChecker
import app.util2.setOnClick
import com.wh.tlbfb.qv.utils.setOnFocusChanged
import app.exam.model.AnswerEntry
import app.ui.listener2.SortListener
import com.wh.tlbfb.qv.utils.ViewAnimHelper

import java.io.File

import kotlin.math.floor

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus

/**
 * @ClassName TableLayout
 * @Description 图表题
 */
class TableLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    /**
     * Inflated without attaching in initContext; initView adds it to this view only after all
     * answer rows exist.
     */
    private var rootView: View? = null
    private var scrollView: ScrollView? = null
    //问题标题容器
    private var questionContainer: LinearLayout? = null
    //答案容器
    private var answerContainer: LinearLayout? = null
    //标题
    private var titleTextView: TextView? = null
    //图片题
    private var imageView: ImageView? = null
    //用户输入
    private var keyInputContainer: LinearLayout? = null
    //输入框容器
    private var inputContainer: LinearLayout? = null
    //提交按钮
    private var resultButton: Button? = null
    //答案输入框
    private var inputEditText: EditText? = null
    //当前答案序号
    private var orderTextView: RoundTextView? = null
    //自定义键盘
    private var keyboardView: KeyboardView? = null
    //自定义键盘控制
    private var keyboardHelper: KeyboardHelper? = null
    //结果展示
    private var answerResultLayout: AnswerResultLayout? = null
    //输入结果按钮容器高度
    private var inputContainerHeight: Int = 0

    //自定义键盘容器高度
    private var keyboardHeight: Int = 0

    //当前答案索引
    private var answerIndex: Int? = 0

    /**
     * 答对的背景颜色
     */
    var correctUIBackgroundColor: Int =
        R.color.answer_question_correct_background_color

    /**
     * 答错的背景颜色
     */
    var wrongUIBackgroundColor: Int =
        R.color.answer_question_error_background_color
    var commonActionUnAnswerBackgroundColor: Int =
        R.color.common_no_answer_background_color
    var commonActionAnswerBackgroundColor: Int =
        R.color.common_answer_background_color

    override fun initAttributes(attrs: AttributeSet) {

    }

    /**
     * 切换输入布局后
     * 动画效果
     */
    private fun animateKeyboardPanel(viewGroup: ViewGroup) {
        // start and end are the panel heights to animate between. Both come from fields filled in
        // refreshResultState's posted block, so they stay 0 until that block has run.
        var start: Int = 0
        var end: Int = 0
        // The direction comes from the helper's current state, so every call toggles: closed grows
        // from the input bar height to the keyboard height, open shrinks back. Callers check
        // isKeyboardOpen first when they want only one direction. The !! requires keyboardHelper
        // to be set, which initContext does.
        if (!keyboardHelper?.isKeyboardOpen()!!) {
            start = inputContainerHeight
            end = keyboardHeight
            // The helper is switched before the animation starts, so isKeyboardOpen already
            // reports the new state while the panel is still moving.
            keyboardHelper?.openKeyboard()
        } else {
            start = keyboardHeight
            end = inputContainerHeight
            keyboardHelper?.closeKeyboard()
        }
        // Animates a bare int with no target property, so each frame's value reaches the view only
        // through KeyboardPanelUpdateListener. Example: with heights 120 and 600 and the keyboard
        // closed, the value runs from 120 to 600 over 300 ms at constant speed.
        val animator = ObjectAnimator.ofInt(start, end)
        animator.duration = 300
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener(
            KeyboardPanelUpdateListener(viewGroup = viewGroup)
        )
        animator.addListener(KeyboardPanelAnimatorListener(this@TableLayout))
        animator.start()
    }


    /**
     * 刷新答案结果状态
     */
    private fun refreshResultState() {
        // Answering mode shows the input panel and hides the result layout.
        if (!isShowAnswers) {
            keyInputContainer?.visibility = View.VISIBLE
            answerResultLayout?.visibility = View.GONE
            // Posted, so the heights are read from layout params after the current message rather
            // than during this call. Both !! require keyboardView and inputContainer to have
            // layout params by then.
            post {
                val keyboardHeight =
                    keyboardView?.layoutParams?.height
                val inputContainerHeight =
                    inputContainer?.layoutParams?.height
                this.inputContainerHeight = inputContainerHeight!!
                this.keyboardHeight = keyboardHeight!!
                // Toggles the panel once, from whatever state the helper then reports, using the
                // heights just stored.
                animateKeyboardPanel(
                    keyInputContainer!!
                )
            }
        } else {
            // Review mode swaps the input panel for the result layout and passes it the action
            // type, the answer type and the first question entry.
            keyInputContainer?.visibility = View.GONE
            answerResultLayout?.visibility = View.VISIBLE
            answerResultLayout?.actionType = actionType
            // Only the first question entry is used, here and in the rest of the class; the !!
            // below requires the list to hold at least one.
            val questionEntries = questionViewEntry.questionEntries
            val currQuestionEntry = questionEntries?.get(0)
            answerResultLayout?.answerType = answerType
            // 模考状态、并且当前做题状态-显示共性题
            if ((answerType == AnswerTypeEntry.TEST.type) && (actionType == 0)) {
                answerResultLayout?.showCommonQuestion = true
            }
            // 练习状态或查看状态-不显示共性题
            else if ((answerType == AnswerTypeEntry.PRACTICE.type) || (actionType == 1)
            ) {
                answerResultLayout?.showCommonQuestion = false
            }
            // When neither branch above matches, such as a test with an actionType other than 0 or
            // 1, showCommonQuestion keeps whatever value it had before.
            answerResultLayout?.questionEntry = currQuestionEntry!!
            // Sort changes in the result layout are passed to this view's listener together with
            // the entry's commonEntry.
            answerResultLayout?.listener =
                object : SortListener {
                    override fun onSortChanged(sort: Int) {
                        val commonEntry = currQuestionEntry?.commonEntry
                        listener?.onEntryResult(sort, commonEntry)
                    }
                }
        }
    }

    /**
     * 当前答案索引对应的答案
     */
    private fun getAnswerEntry(): AnswerEntry? {
        // Reads the answer list of the first question entry; the !! requires questionEntries to be
        // non-null and non-empty.
        val answerEntries =
            questionViewEntry?.questionEntries!![0].answerEntries
        var answerEntry: AnswerEntry? = null
        // Returns null only when the answer list is null; an answerIndex outside the list throws
        // instead. For example, with three answers an index of 3 is out of range.
        if (answerEntries != null) {
            answerEntry = answerEntries[answerIndex!!]
        }
        return answerEntry
    }


    /**
     * 切换输入状态
     * @param type
     * 0禁用输入
     * 1启用输入
     */
    private fun setInputStyle(type: Int) {
        // type 0 locks the input and greys the button; any other value unlocks the input and turns
        // the button green.
        if (type == 0) {
            inputEditText?.isFocusable = false
            inputEditText?.inputType = InputType.TYPE_NULL
            keyboardHelper?.setKeyboardEnabled(false)
            resultButton?.isEnabled = false
            resultButton?.setBackgroundDrawable(
                AppUtils.getDrawable(
                    R.drawable.shape_corner_grey_button
                )
            )
        } else {
            inputEditText?.isFocusable = true
            inputEditText?.inputType = InputType.TYPE_CLASS_TEXT
            resultButton?.isEnabled = true
            keyboardHelper?.setKeyboardEnabled(true)
            inputEditText?.setText("")
            resultButton?.setBackgroundDrawable(
                AppUtils.getDrawable(
                    R.drawable.shape_corner_green_button
                )
            )
        }
        // The text is cleared in both branches, so switching style always discards a half-typed
        // answer.
        inputEditText?.setText("")
    }


    override fun initContext(context: Context) {
        // attachToRoot is false, so the tree joins this view only when initView calls addView.
        rootView = LayoutInflater.from(context).inflate(
            R.layout.layout_table, this, false
        )
        scrollView = rootView?.findViewById<ScrollView>(R.id.questionScrollview)
        questionContainer =
            rootView?.findViewById<LinearLayout>(R.id.llQuestionContainer)
        answerContainer =
            rootView?.findViewById<LinearLayout>(R.id.llQuestionAnswerContainer)
        titleTextView = rootView?.findViewById(R.id.tvTopicTitle)
        imageView = rootView?.findViewById(R.id.imageTableContainer)
        keyInputContainer =
            rootView?.findViewById<LinearLayout>(R.id.llKeyInputContainer)
        inputContainer = rootView?.findViewById<LinearLayout>(R.id.llInputContainer)
        resultButton = rootView?.findViewById<Button>(R.id.btnResult)
        inputEditText = rootView?.findViewById<EditText>(R.id.editInputAnswer)
        orderTextView = rootView?.findViewById<RoundTextView>(R.id.tvOptionOrder)
        keyboardView = rootView?.findViewById<KeyboardView>(R.id.keyboardView)
        answerResultLayout =
            rootView?.findViewById<AnswerResultLayout>(R.id.answerResultContainer)

        // The helper ties the custom KeyboardView to the bottom EditText. openKeyboard is called
        // once here, before any panel heights are stored.
        keyboardHelper =
            KeyboardHelper(keyboardView, context, inputEditText)
        keyboardHelper?.showKeyboardOnFocus = true
        keyboardHelper?.openKeyboard()
        ViewAnimHelper.disableSoftInput(context, inputEditText)

        resultButton?.let {
            it.setOnClick {
                // A submission counts only while answers are hidden. An empty input changes
                // nothing, but it still closes an open panel.
                if (!isShowAnswers) {
                    val answer = inputEditText?.text.toString()
                    if (answer.isNotEmpty()) {
                        // The answer is stored on the AnswerEntry at answerIndex before checking,
                        // so a rebuild of the rows or onShowAnswersChanged later finds it as
                        // userContent.
                        val answerEntry = getAnswerEntry()
                        answerEntry?.userContent = answer
                        inputEditText?.setText("")
                        val checkResult = answerEntry?.content
                        // The stored content is compared with the typed text. The result's type,
                        // the row index and the raw text then go to the listener.
                        val resultType =
                            AnswerChecker.checkAnswer(checkResult, answer)
                        listener?.onUserAnswer(
                            questionViewEntry.type,
                            resultType.type, this.answerIndex, answer
                        )
                        // Copies the submitted text into the row whose tag equals answerIndex.
                        // initView tags each row with its Int index, so toString().toInt()
                        // recovers that index.
                        answerContainer?.let { answerContainer ->
                            val counts = answerContainer.childCount
                            l@ for (i in 0 until counts) {
                                val view = answerContainer.getChildAt(i)
                                if (view is LinearLayout) {
                                    val containerIndex = view.tag.toString().toInt()
                                    val index = answerIndex
                                    if (index != null && (containerIndex == index)) {
                                        for (i in 0 until view.childCount) {
                                            val cellView = view.getChildAt(i)
                                            if (cellView is EditText) {
                                                cellView.setText(answer)
                                                // The labelled break leaves both loops after the
                                                // first EditText in the matching row, so only one
                                                // field is updated.
                                                break@l
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // Closes the panel after a submit, but only when it is open, because
                    // animateKeyboardPanel would otherwise open it.
                    if (keyboardHelper?.isKeyboardOpen()!!) {
                        animateKeyboardPanel(
                            keyInputContainer!!
                        )
                    }
                }
            }
        }

        inputEditText?.let {
            // Focusing the bottom input opens the panel when it is closed and never closes it.
            it.setOnFocusChanged {
                if (!keyboardHelper?.isKeyboardOpen()!!) {
                    animateKeyboardPanel(
                        keyInputContainer!!
                    )
                }
            }
        }

        imageView?.let {
            // Tapping the image can only close an open panel.
            it.setOnClick {
                if (keyboardHelper?.isKeyboardOpen()!!) {
                    animateKeyboardPanel(
                        keyInputContainer!!
                    )
                }
            }
        }
    }

    override fun setViewEnabled(viewEnable: Boolean) {
        // Disabling turns off the image, hides the input panel and disables each EditText in the
        // rows of answerContainer. Enabling reverses each of these.
        if (!viewEnable) {
            imageView?.isEnabled = false
            keyInputContainer?.visibility = View.GONE
            answerContainer?.let {
                val counts = it.childCount
                for (i in 0 until counts) {
                    val view = it.getChildAt(i)
                    if (view is LinearLayout) {
                        for (j in 0 until view.childCount) {
                            val cellView = view.getChildAt(j)
                            if (cellView is EditText) {
                                cellView.isEnabled = false
                            }
                        }
                        continue
                    }
                }
            }
        } else {
            imageView?.isEnabled = true
            keyInputContainer?.visibility = View.VISIBLE
            answerContainer?.let {
                val counts = it.childCount
                for (i in 0 until counts) {
                    val view = it.getChildAt(i)
                    if (view is LinearLayout) {
                        for (j in 0 until view.childCount) {
                            val cellView = view.getChildAt(j)
                            if (cellView is EditText) {
                                cellView.isEnabled = true
                            }
                        }
                        continue
                    }
                }
            }
        }
    }


    override fun initView() {
        val questionEntries = questionViewEntry.questionEntries
        val currQuestionEntry = questionEntries?.get(0)
        val questionImage = currQuestionEntry?.questionImage
        // The image name is appended to the storage directory with nothing between them, so any
        // path separator must come from one of the two parts.
        val imagePath = AppUtils.getStorageDirPath(questionViewEntry.bookCode) + questionImage

        // The title is hidden and input is enabled before the rows are built, which also clears
        // the bottom field.
        titleTextView?.visibility = View.GONE
        setInputStyle(1)

        // The order label starts at the first sign's flag, which matches answerIndex's default of
        // 0.
        orderTextView?.setText(currQuestionEntry?.signEntries!![0].flag)
        // The bitmap is delivered to a SimpleTarget, which sizes the ImageView itself before
        // setting the image.
        GlideApi.withContext(AppUtils.getAppContext()!!)
            .asBitmap()
            .dontTransform()
            .dontAnimate()
            .centerInside()
            .load(Uri.fromFile(File(imagePath)))
            .into(
                object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The available width is the screen width minus the x26 dimension. Both
                        // sides are multiplied by the same scale, so the aspect ratio is kept, and
                        // each side is floored. Example: screen 1080, margin 40 and a 520 by 300
                        // bitmap give scale 2 and a 1040 by 600 view.
                        val screenWidth =
                            ScreenUtils.getScreenWidth(getContext())
                        val dimension = AppUtils.getDimension(R.dimen.x26)
                        val actualWidth =
                            (screenWidth - dimension!!)
                        val scale =
                            actualWidth / resource.width
                        val scaleWidth =
                            (scale * resource.width).toDouble()
                        val width = floor(scaleWidth).toInt()
                        val scaleHeight =
                            (scale * resource.height).toDouble()
                        val height = floor(scaleHeight).toInt()
                        val params =
                            imageView?.layoutParams
                        // The !! requires the ImageView to already have layout params when the
                        // bitmap arrives.
                        params!!.width = width
                        params.height =
                            height
                        imageView?.layoutParams = params
                        imageView?.setImageBitmap(resource)
                    }
                }
            )
        val signList =
            currQuestionEntry?.signEntries
        val answerList = currQuestionEntry?.answerEntries
        // Builds one row per sign entry. answerList.get(index) assumes the answer list is at least
        // as long as the sign list.
        signList?.forEachIndexed { index, signEntry ->
            val answerLayout = LayoutInflater.from(context)
                .inflate(
                    R.layout.item_answer_question_ui,
                    answerContainer, false
                )
            // The same index is stored as the row tag and as the EditText tag. Submit,
            // onShowAnswersChanged and getInputView find rows by the row tag, while the focus
            // handler reads the EditText tag.
            answerLayout.tag = index
            val answerBg = answerLayout.findViewById<RoundTextView>(R.id.tvSortNum)
            val showAnswer =
                answerLayout.findViewById<EditText>(R.id.editAnswer)
            showAnswer.tag = index
            val sort = signEntry.flag
            answerBg.text = sort
            val answerEntry = answerList?.get(index)
            val rightAnswer = answerEntry?.content
            val userAnswer = answerEntry?.userContent
            // A saved answer is shown again, so rebuilding the rows keeps earlier input.
            if (!userAnswer.isNullOrEmpty()) {
                showAnswer.setText(userAnswer)
            }
            // In review, every row label is coloured. The correct colour is used only for
            // ResultType.correct; any other result, blank included, gets the wrong colour.
            // keyInputContainer is set on every pass, and isShowAnswers gives the same value each
            // time.
            if (isShowAnswers) {
                keyInputContainer?.visibility = View.GONE
                val rightTxtBg =
                    AnswerChecker.checkAnswer(
                        rightAnswer,
                        userAnswer
                    )
                if (rightTxtBg != ResultType.blank) {
                    if (rightTxtBg == ResultType.correct) {
                        answerBg.delegate.setBackgroundColor(
                            AppUtils.getColor(correctUIBackgroundColor)!!
                        )
                        answerBg.delegate.setStrokeColor(
                            AppUtils.getColor(
                                correctUIBackgroundColor
                            )!!
                        )
                    } else {
                        answerBg.delegate.setBackgroundColor(
                            AppUtils.getColor(wrongUIBackgroundColor)!!
                        )
                        answerBg.delegate.setStrokeColor(
                            AppUtils.getColor(wrongUIBackgroundColor)!!
                        )
                    }
                } else {
                    answerBg.delegate.setBackgroundColor(
                        AppUtils.getColor(wrongUIBackgroundColor)!!
                    )
                    answerBg.delegate.setStrokeColor(
                        AppUtils.getColor(wrongUIBackgroundColor)!!
                    )
                }

            } else {
                keyInputContainer?.visibility = View.VISIBLE
            }
            // A tap focuses the row (below); its answer is typed on the in-app keyboard into the
            // bottom input and submitted, so the system keyboard stays closed here.
            ViewAnimHelper.disableSoftInput(context, showAnswer)
            // 点击答案框：切换当前答案索引并弹出自定义键盘
            showAnswer.setOnFocusChanged {
                // The cast expects the Int tag set above. From here on, submits go to this row and
                // the order label shows its flag.
                answerIndex = showAnswer.tag as Int
                orderTextView?.text = sort
                // Only opens the panel; an open panel stays as it is.
                if (!keyboardHelper?.isKeyboardOpen()!!) {
                    animateKeyboardPanel(
                        keyInputContainer!!
                    )
                }
            }
            answerContainer?.addView(answerLayout)
        }

        // Attached after all rows are added; refreshResultState then picks answering or review
        // mode.
        addView(rootView)
        refreshResultState()
    }


    /**
     * Does nothing when answers are hidden again; only the switch to review restyles the rows and
     * calls refreshResultState.
     */
    override fun onShowAnswersChanged(isShowAnswers: Boolean) {
        if (isShowAnswers) {
            keyInputContainer?.visibility = View.GONE
            val questionEntries = questionViewEntry.questionEntries
            val currQuestionEntry = questionEntries?.get(0)
            val answerList = currQuestionEntry?.answerEntries
            answerContainer?.let {
                val counts = it.childCount
                for (i in 0 until counts) {
                    val view = it.getChildAt(i)
                    if (view is LinearLayout) {
                        // Casts the tag to Int directly, unlike the toString().toInt() used on
                        // submit; it relies on the Int tag set in initView.
                        val containerIndex = view.tag as Int
                        val answerEntry = answerList?.get(containerIndex)
                        val userAnswer = answerEntry?.userContent
                        val rightAnswer = answerEntry?.content
                        val rightTxtBg = AnswerChecker.checkAnswer(
                            rightAnswer,
                            userAnswer
                        )

                        for (j in 0 until view.childCount) {
                            val cellView = view.getChildAt(j)
                            if (cellView is EditText) {
                                val editText = cellView
                                // With actionType 0, the text and the underline take the result
                                // colour, and a blank answer counts as wrong. A result that is
                                // neither correct, wrong nor blank leaves the field unstyled. With
                                // actionType 1 the field is only disabled, and other action types
                                // leave it unchanged.
                                editText.hint = ""
                                if (actionType == 0) {
                                    if (rightTxtBg != ResultType.blank) {
                                        if (rightTxtBg == ResultType.correct) {
                                            editText.setTextColor(
                                                AppUtils.getColor(
                                                    correctUIBackgroundColor
                                                )!!
                                            )
                                            editText.setBackgroundDrawable(
                                                AppUtils.getDrawable(
                                                    R.drawable.shape_edit_underline_selected
                                                )
                                            )
                                        } else if (rightTxtBg == ResultType.wrong) {
                                            editText.setTextColor(
                                                AppUtils.getColor(
                                                    wrongUIBackgroundColor
                                                )!!
                                            )
                                            editText.setBackgroundDrawable(
                                                AppUtils.getDrawable(
                                                    R.drawable.shape_edit_underline_wrong_selected
                                                )
                                            )
                                        }
                                    } else {
                                        editText.setTextColor(
                                            AppUtils.getColor(
                                                wrongUIBackgroundColor
                                            )!!
                                        )
                                        editText.setBackgroundDrawable(
                                            AppUtils.getDrawable(
                                                R.drawable.shape_edit_underline_wrong_selected
                                            )
                                        )
                                    }
                                } else if (actionType == 1) {
                                    editText.isEnabled = false
                                }
                            } else if (cellView is RoundTextView) {
                                val answerBg = cellView
                                if (actionType == 0) {
                                    if (rightTxtBg != ResultType.blank) {
                                        if (rightTxtBg == ResultType.correct) {
                                            answerBg.delegate.setBackgroundColor(
                                                AppUtils.getColor(
                                                    correctUIBackgroundColor
                                                )!!
                                            )
                                            answerBg.delegate.setStrokeColor(
                                                AppUtils.getColor(
                                                    correctUIBackgroundColor
                                                )!!
                                            )
                                        } else if (rightTxtBg == ResultType.wrong) {
                                            answerBg.delegate.setBackgroundColor(
                                                AppUtils.getColor(
                                                    wrongUIBackgroundColor
                                                )!!
                                            )
                                            answerBg.delegate.setStrokeColor(
                                                AppUtils.getColor(
                                                    wrongUIBackgroundColor
                                                )!!
                                            )
                                        }
                                    } else {
                                        answerBg.delegate.setBackgroundColor(
                                            AppUtils.getColor(
                                                wrongUIBackgroundColor
                                            )!!
                                        )
                                        answerBg.delegate.setStrokeColor(
                                            AppUtils.getColor(
                                                wrongUIBackgroundColor
                                            )!!
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Switches the panel area over to the result layout now that review mode is on.
            refreshResultState()
        }
    }

    /**
     * EventBus delivers this on the main thread. Only the hide-keyboard flag is handled, and only
     * an open panel is closed.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun hideSoftKeyBoard(flag: EventBusFlag) {
        if (flag == EventBusFlag.Notification_hide_keyboard) {
            if (keyboardHelper?.isKeyboardOpen()!!) {
                animateKeyboardPanel(
                    keyInputContainer!!
                )
            }
        }
    }

    /**
     * The isRegistered check keeps EventBus from throwing when this subscriber is already
     * registered.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering on detach stops events from reaching a view that is no longer in a window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Returns the row LinearLayout whose tag equals answerIndex. It returns null when
     * answerContainer is null or no row matches; rows without a tag are skipped.
     */
    fun getInputView(): View? {
        answerContainer?.let {
            val counts = it.childCount
            for (i in 0 until counts) {
                val view = it.getChildAt(i)
                if (view is LinearLayout) {
                    val linearLayout = view
                    if ((linearLayout.tag != null) && (answerIndex == (linearLayout.tag).toString()
                            .toInt())
                    ) {
                        return view
                    }
                }
            }
        }
        return null
    }
}
