/*
 * Shows one single-choice listening question with its option rows, and switches between an
 * answering mode and a show-answers mode. initContext inflates the layout and keeps references to
 * its containers. initView, which needs those references and so must run after initContext, fills
 * the title and adds one option row per option entry, tagged with its index. Checking a row clears
 * the other rows and reports the choice through listener.onUserAnswer. onShowAnswersChanged
 * restyles the same rows in place, marking right and wrong picks or restoring the plain options,
 * and shows or hides the answer-result panel.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout

import com.wh.tlbfb.qv.utils.OptionViewHelper
import app.util2.setOnCheckedChange
import app.util2.setOnClick
import app.ui.listener2.SortListener
import app.util.AppUtils

import kotlin.jvm.JvmOverloads
import kotlin.properties.Delegates

/**
 * 听力短文问答
 */
class ShortTopicSingleLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    /**
     * Root of the inflated layout; it is inflated unattached and only added to this view at the
     * end of initView.
     */
    var viewContainer: LinearLayout? = null
    /**
     * Option rows are added here, and setViewEnabled, the check listener and onShowAnswersChanged
     * all treat its LinearLayout children as those rows.
     */
    var llQuestionContainer: LinearLayout? = null
    /**
     * Shown only while answers are displayed; initView and onShowAnswersChanged give it the
     * question entry and a listener.
     */
    var answerResultContainer: AnswerResultLayout? = null
    var tvTopicTitle: TextView? = null
    var tvQuestionTitle: TextView? = null

    //答案正确背景
    @DrawableRes
    var optionCorrectBackground = R.drawable.ic_correct

    //答案错误背景
    @DrawableRes
    var optionErrorBackground = R.drawable.ic_wrong

    /**
     * Background that the option CheckBox gets back in answering mode after the correct or wrong
     * icon was shown.
     */
    @DrawableRes
    //非答案背景
    var optionDefault: Int = R.drawable.selector_options_drawable

    /**
     * Holds a color resource id, not a resolved color; AppUtils.getColor would be needed to turn
     * it into a color.
     */
    var commonActionUnAnswerBackgroundColor: Int = R.color.common_no_answer_background_color

    var commonActionAnswerBackgroundColor: Int = R.color.common_answer_background_color

    //问题视图背景
    var questionViewBackgroundDrawableRes by Delegates.observable(
        R.drawable.drawable_white_shadow,
        onChange = { _, oldValue, newValue ->
            llQuestionContainer?.setBackgroundResource(newValue)
        })

    //问题视图背景颜色
    var questionViewBackgroundColor by Delegates.observable(R.color.white,
        onChange = { _, oldValue, newValue ->
            AppUtils.getColor(newValue)?.apply {
                // The observer runs only on assignment, so the initial value is never applied
                // here, which is why initContext sets the default background itself. This and the
                // drawable property both replace the same view's background, so whichever is
                // assigned last wins; a null color from AppUtils leaves the background as it was.
                llQuestionContainer?.setBackgroundColor(this)
            }
        })

    //答案视图背景
    var analysisViewBackgroundDrawableRes by Delegates.observable(
        R.color.windowBackground,
        onChange = { _, oldValue, newValue ->
            answerResultContainer?.setBackgroundResource(newValue)
        })

    //答案视图背景颜色
    var analysisViewBackgroundColor by Delegates.observable(
        R.color.windowBackground, onChange = { _, oldValue, newValue ->
            AppUtils.getColor(newValue)?.apply {
                // Same pattern as the question container: a null color result is skipped, and this
                // competes with analysisViewBackgroundDrawableRes for the panel's background.
                answerResultContainer?.setBackgroundColor(this)
            }
        })

    /**
     * Inflation passes attachToRoot false, so the row views exist but are not in the hierarchy
     * until initView calls addView. The cast below throws ClassCastException if the layout's root
     * is not a LinearLayout, and the final !! throws if the window background color cannot be
     * resolved.
     */
    override fun initContext(context: Context) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_short_topic_single, this, false).apply {
                viewContainer = this as LinearLayout

                // Called on the inflated root, the apply receiver, so it finds the same views as
                // the viewContainer?.findViewById calls below.
                llQuestionContainer = findViewById(R.id.llQuestionContainer)
                answerResultContainer = viewContainer?.findViewById(R.id.answerResultContainer)
                tvTopicTitle = viewContainer?.findViewById(R.id.tvTopicTitle)
                tvQuestionTitle = viewContainer?.findViewById(R.id.tvQuestionTitle)

                // Only an initial state; initView and onShowAnswersChanged set this visibility
                // again from isShowAnswers.
                if (isShowAnswers) {
                    answerResultContainer?.visibility = View.VISIBLE
                } else {
                    answerResultContainer?.visibility = View.GONE
                }

                //问题视图背景
                llQuestionContainer?.setBackgroundDrawable(
                    AppUtils.getDrawable(
                        R.drawable.drawable_white_shadow
                    )
                )
                //答案视图背景
                answerResultContainer?.setBackgroundColor(
                    AppUtils.getColor(
                        R.color.windowBackground
                    )!!
                )
            }
    }

    /**
     * Walks only the direct children of the question container and, for those that are ViewGroups,
     * their direct CheckBox children; deeper views keep their state. getChildAt returns null for
     * an index past the last child, and the ?. call then skips it.
     */
    override fun setViewEnabled(viewEnable: Boolean) {
        llQuestionContainer?.apply {
            for (i in 0..this.childCount) {
                this.getChildAt(i)?.also {
                    it.isEnabled = viewEnable
                    when (it) {
                        is ViewGroup -> {
                            for (j in 0..it.childCount) {
                                when (val childView = it.getChildAt(j)) {
                                    is CheckBox -> {
                                        childView.isEnabled = viewEnable
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses only the first question entry and its first answer entry; a null or empty question list
     * or answer list throws NullPointerException before any view is touched.
     */
    override fun initView() {
        questionViewEntry.apply {
            val q = questionEntries
            val topicTitle = topicTitle
            if (null == q || q.isEmpty()) {
                throw NullPointerException("听力短对话组件试题数据错误！")
            }

            q[0].apply question@{
                // Example: sortNum 3 and questionText " What is it? " give "3、What is it?".
                var tempQuestionTitle = "${sortNum}、${questionText?.trim()}"
                val answerEntries = answerEntries
                val optionEntries = optionEntries
                val commonEntry = commonEntry
                if (null == answerEntries || answerEntries.isEmpty()) {
                    throw NullPointerException("听力短对话组件答案数据有误！")
                }

                answerEntries[0].apply {
                    // Either branch shows tvTopicTitle with topicTitle when it is non-empty and
                    // hides it otherwise, so answerType does not change the result here.
                    if (!topicTitle.isNullOrEmpty() && answerType != AnswerTypeEntry.PRACTICE.type) {
                        if (!topicTitle.isNullOrEmpty()) {
                            tvTopicTitle?.visibility = VISIBLE
                            tvTopicTitle?.text = topicTitle
                        } else {
                            tvTopicTitle?.visibility = View.GONE
                        }
                    } else {
                        if (!topicTitle.isNullOrEmpty()) {
                            tvTopicTitle?.visibility = VISIBLE
                            tvTopicTitle?.text = topicTitle
                        } else {
                            tvTopicTitle?.visibility = GONE
                        }
                    }

                    // Turns the two-character sequence backslash-n from the data into a real line
                    // break; "A\\nB" is shown on two lines.
                    tempQuestionTitle.replace("\\n", "\n").apply {
                        tvQuestionTitle?.text = this
                    }

                    if (isShowAnswers) {
                        answerResultContainer?.visibility = VISIBLE

                        // Only TEST and PRACTICE set showCommonQuestion; any other answerType
                        // leaves the panel's previous value.
                        if (answerType == AnswerTypeEntry.TEST.type) {
                            answerResultContainer?.showCommonQuestion = true
                        } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
                            answerResultContainer?.showCommonQuestion = false
                        }

                        // this@question is the question entry q[0], not the answer entry that is
                        // the current receiver.
                        answerResultContainer?.questionEntry = this@question
                        // Any sort change, whatever its value, is forwarded as onEntryResult(0,
                        // commonEntry).
                        answerResultContainer?.listener = object : SortListener {
                            override fun onSortChanged(sort: Int) {
                                listener?.onEntryResult(0, commonEntry)
                            }
                        }
                    } else {
                        answerResultContainer?.visibility = GONE
                    }

                    // With null options no rows are built and the container padding below is never
                    // set.
                    if (null != optionEntries) {
                        for ((i, optionEntry) in optionEntries.withIndex()) {
                            val optionView =
                                LayoutInflater.from(context).inflate(
                                    R.layout.item_option, llQuestionContainer, false
                                )

                            val checkBoxTagOption =
                                optionView.findViewById<CheckBox>(R.id.checkboxTagOption)
                            val tvOption = optionView.findViewById<TextView>(R.id.tvOption)
                            // The index stored here is what the check listener reads back to find
                            // the chosen option entry.
                            optionView.tag = i
                            checkBoxTagOption.text = optionEntry.flag
                            tvOption.text = optionEntry.content
                            checkBoxTagOption.isChecked = false
                            checkBoxTagOption.isEnabled = isViewEnable
                            optionView.isEnabled = isViewEnable

                            // In show-answers mode every box is unchecked and locked. When
                            // actionType is 0, the row whose flag equals content gets the correct
                            // icon, and the user's row gets the error icon only if it is not that
                            // row. Example: content "B" and userContent "C" mark B correct and C
                            // wrong, leave A and D plain, and clear the marked rows' letters.
                            if (isShowAnswers) {
                                checkBoxTagOption.isChecked = false
                                checkBoxTagOption.isEnabled = false
                                if (actionType == 0) {
                                    if (optionEntry.flag == content) {
                                        checkBoxTagOption.also {
                                            it.setBackgroundResource(optionCorrectBackground)
                                            it.text = ""
                                        }
                                    } else if (userContent == optionEntry.flag) {
                                        checkBoxTagOption.also {
                                            it.setBackgroundResource(optionErrorBackground)
                                            it.text = ""
                                        }
                                    }
                                }
                            } else if (optionEntry.flag == userContent) {
                                checkBoxTagOption.also {
                                    it.setBackgroundResource(optionDefault)
                                    it.isChecked = true
                                    it.isEnabled = false
                                    optionView.isEnabled = false
                                }
                            }
                            // Tapping anywhere on the row toggles the box, which runs the check
                            // listener below.
                            optionView.setOnClick {
                                checkBoxTagOption.isChecked = !checkBoxTagOption.isChecked
                            }
                            // Single choice: the checked box is disabled so it cannot be unchecked
                            // by tapping it, every other row is re-enabled and unchecked, and only
                            // the own row reports the answer. Unchecking the other rows runs this
                            // listener with isChecked false, which does nothing.
                            checkBoxTagOption.setOnCheckedChange { buttonView, isChecked ->
                                if (isChecked) {
                                    buttonView.isEnabled = false
                                    // The comparison below relies on the CheckBox being a direct
                                    // child of its option row; the cast throws if that parent is
                                    // not a LinearLayout.
                                    var checkContainer = buttonView.parent as LinearLayout
                                    llQuestionContainer?.also { optionContainer ->
                                        for (j in 0..optionContainer.childCount) {
                                            optionContainer.getChildAt(j)?.also {
                                                when (it) {
                                                    is LinearLayout -> {
                                                        if (checkContainer != it) {
                                                            // The helper's result may be null, in which case the
                                                            // row is enabled but no box is reset.
                                                            OptionViewHelper.findCheckBox(it).also { suggestCheckBox ->
                                                                it.isEnabled = true
                                                                suggestCheckBox?.also { suggestCheckBox ->
                                                                    suggestCheckBox.isEnabled = true
                                                                    suggestCheckBox.isChecked = false
                                                                }
                                                            }
                                                        } else {
                                                            it.isEnabled = false
                                                            // The row's tag holds its index in optionEntries
                                                            // (set when the row is built), so rows must be added
                                                            // in the same order as optionEntries. The answer is
                                                            // marked correct only when its flag equals the
                                                            // first answer entry's content.
                                                            it.tag.toString().toInt().apply {
                                                                optionEntries[this].apply {
                                                                    val optionResult =
                                                                        if (flag == answerEntries[0].content) ResultType.correct.type else ResultType.wrong.type
                                                                    // The index argument is fixed at 0 because this view
                                                                    // holds one question. Example: choosing flag "A"
                                                                    // when the answer content is "A" sends
                                                                    // ResultType.correct.type with flag "A".
                                                                    listener?.onUserAnswer(
                                                                        questionViewEntry.type,
                                                                        optionResult,
                                                                        0,
                                                                        flag
                                                                    )
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else -> {}
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The row is added only after its listeners are wired; the padding
                            // below is set again on every pass with the same values, and each !!
                            // throws if a dimension cannot be resolved.
                            llQuestionContainer?.addView(optionView)

                            //设置padding
                            llQuestionContainer?.setPadding(
                                AppUtils.getDimensionPixelSize(R.dimen.x10)!!,
                                AppUtils.getDimensionPixelSize(R.dimen.x7)!!,
                                AppUtils.getDimensionPixelSize(R.dimen.x10)!!,
                                AppUtils.getDimensionPixelSize(R.dimen.x20)!!
                            )
                        } // end option view
                    }

                    setBottomPadding(
                        AppUtils.getDimensionPixelSize(
                            R.dimen.x10
                        )
                    )
                    // Attaches the inflated root; without initContext having run first,
                    // viewContainer is null.
                    addView(viewContainer)
                } // end anser entry

            } // end question
        }
    }

    /**
     * Restyles the existing rows instead of rebuilding them. j counts only LinearLayout children
     * and maps them in order onto optionEntries, so rows must still match the option order. The !!
     * calls throw if the question list or options are null, and a null answer entry makes every
     * flag comparison fail.
     */
    override fun onShowAnswersChanged(isShowAnswers: Boolean) {
        questionViewEntry.questionEntries!![0].also { questionEntry ->
            val answerEntry = questionEntry.answerEntries?.get(0)
            val optionEntries = questionEntry.optionEntries!!
            val commonEntry = questionEntry.commonEntry
            llQuestionContainer?.apply {
                var j = 0
                for (i in 0..this.childCount) {
                    this.getChildAt(i)?.also { optionView ->
                        when (optionView) {
                            is LinearLayout -> {
                                // Throws IndexOutOfBoundsException if there are more LinearLayout
                                // rows than option entries.
                                val optionEntry = optionEntries[j]
                                optionView.isEnabled = isViewEnable
                                OptionViewHelper.findCheckBox(optionView).also { checkBox ->
                                    checkBox?.isEnabled = isViewEnable
                                    if (isShowAnswers) {
                                        checkBox?.isChecked = false
                                        checkBox?.isEnabled = false
                                        // Same marking as in initView: correct icon for the right
                                        // flag, error icon for a different user pick, and both
                                        // letters cleared.
                                        if (actionType == 0) {
                                            if (optionEntry.flag == answerEntry?.content) {
                                                checkBox?.also { checkBox1 ->
                                                    checkBox1.setBackgroundResource(
                                                        optionCorrectBackground
                                                    )
                                                    checkBox1.text = ""
                                                }
                                            } else if (answerEntry?.userContent == optionEntry.flag) {
                                                checkBox?.also { checkBox1 ->
                                                    checkBox1.setBackgroundResource(
                                                        optionErrorBackground
                                                    )
                                                    checkBox1.text = ""
                                                }
                                            }
                                        } else if (actionType == 1) {
                                            checkBox?.also { checkBox1 ->
                                                checkBox1.isEnabled = false
                                            }
                                        }
                                    } else {
                                        //赋值期权数据
                                        checkBox?.also { checkBox1 ->
                                            checkBox1.setBackgroundResource(optionDefault)
                                            // Show-answers mode cleared the letter text, so
                                            // answering mode writes back flag and content from the
                                            // entry.
                                            checkBox1.text = optionEntry.flag
                                        }
                                        OptionViewHelper.findTextView(optionView)
                                            .also { textView ->
                                                textView?.also { textView1 ->
                                                    textView1.text = optionEntry.content
                                                }
                                                // Checking this box runs the listener set in
                                                // initView, which locks it, clears the other rows
                                                // and reports the answer through onUserAnswer.
                                                if (optionEntry.flag == answerEntry?.userContent) {
                                                    checkBox?.also { checkBox1 ->
                                                        checkBox1.setBackgroundResource(optionDefault)
                                                        checkBox1.isChecked = true
                                                    }
                                                }
                                            }
                                    }
                                }
                                j++
                            }
                            else -> {}
                        }

                    }

                } // end for i
            }

            if (isShowAnswers) {
                answerResultContainer?.also {
                    it.visibility = VISIBLE
                    it.answerType = answerType
                    it.actionType = actionType
                    // showCommonQuestion is true only for TEST with actionType 0 and false for
                    // PRACTICE or actionType 1; for example, TEST with actionType 1 gives false,
                    // and other combinations keep the previous value.
                    if (answerType == AnswerTypeEntry.TEST.type && actionType == 0) {
                        it.showCommonQuestion = true
                    } else if (answerType == AnswerTypeEntry.PRACTICE.type || actionType == 1) {
                        it.showCommonQuestion = false
                    }

                    it.questionEntry = questionEntry
                    // As in initView, the panel's sort change is forwarded without its value as
                    // onEntryResult(0, commonEntry).
                    it.listener = object : SortListener {
                        override fun onSortChanged(sort: Int) {
                            listener?.onEntryResult(0, commonEntry)
                        }
                    }
                }
            } else {
                answerResultContainer?.visibility = GONE
            }
        }
    }

    /**
     * No custom XML attributes are read; the appearance comes from the properties above.
     */
    override fun initAttributes(attrs: AttributeSet) {
    }

    /**
     * Created on first lookup and keyed by view id.
     */
    private var viewCache: HashMap<Int, View>? = null
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        // A missing id is stored as null, and because get then returns null again, later lookups
        // for that id repeat findViewById.
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    /**
     * Only empties the map, so the next lookups go back to findViewById, for example after the
     * child views have been replaced.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }
}
