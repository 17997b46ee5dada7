/*
 * Renders a group of single-choice questions under one shared topic title as a custom question
 * view, and reports the user's choices to `listener`. `initContext` inflates the outer layout and
 * finds the title and question container. `initView` then reads `questionViewEntry` and, for each
 * question, inflates a block with one option row per option and an `AnswerResultLayout`, and
 * attaches the outer layout last. `setViewEnabled`, `onShowAnswersChanged` and the background
 * observer restyle those views in place by walking the hierarchy by child position, so they depend
 * on `initView` having run first and on its block order matching `questionEntries`.
 */
package com.wh.tlbfb.qv.ui

import android.annotation.SuppressLint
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

import app.exam.model.AnswerEntry
import com.wh.tlbfb.qv.utils.findCheckBox
import com.wh.tlbfb.qv.utils.onCheckedChanged
import com.wh.tlbfb.qv.utils.onClick
import com.wh.tlbfb.qv.utils.getDimenPixelSize
import app.ui.listener2.SortListener

import kotlin.jvm.JvmOverloads
import kotlin.properties.Delegates

class LongTopicSingleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {
    /**
     * Outer inflated layout; null until `initContext` runs, and added to this view only at the end
     * of `initView`.
     */
    var viewContainer: View? = null
    var tvTopicTitle: TextView? = null
    /**
     * Receives one inflated block per question entry, in list order, so child position i
     * corresponds to `questionEntries[i]`.
     */
    var llTopicQuestionContainer: LinearLayout? = null

    /**
     * Correct and wrong drawables replace an option checkbox's background in answer mode, and the
     * option letter is cleared so only the icon shows.
     */
    @get:DrawableRes
    var optionCorrectBackground = R.drawable.ic_correct

    @get:DrawableRes
    var optionErrorBackground = R.drawable.ic_wrong

    /**
     * Restored as the checkbox background when answers are hidden again in `onShowAnswersChanged`.
     */
    @get:DrawableRes
    var optionDefault = R.drawable.selector_options_drawable

    var commonActionUnAnswerBackgroundColor = R.color.common_no_answer_background_color
    var commonActionAnswerBackgroundColor = R.color.common_answer_background_color

    /**
     * Reassigning this pushes the new drawable onto the first child of every existing question
     * block, and `initView` reads the current value for blocks it builds later. Before
     * `initContext` the container is null and the value is only stored.
     */
    @get:DrawableRes
    var questionViewBackgroundDrawableRes: Int by Delegates.observable(R.drawable.drawable_white_shadow) { _, _, res ->
        llTopicQuestionContainer?.let { childs ->
            val childCount = childs.childCount
            for (i in 0 until childCount) {
                // The cast throws ClassCastException if any child of the container is not a
                // LinearLayout.
                val viewGroup = childs.getChildAt(i) as LinearLayout
                val count = viewGroup.childCount
                for (j in 0 until count) {
                    val view = viewGroup.getChildAt(j)
                    if (j == 0) {
                        view.setBackgroundResource(res)
                    }
                }
            }
        }
    }
    var questionViewBackgroundColor: Int by Delegates.observable(R.color.white) { _, _, _ ->

    }

    @get:DrawableRes
    var analysisViewBackgroundDrawableRes: Int by Delegates.observable(R.color.windowBackground) { _, _, _ ->

    }
    var analysisViewBackgroundColor: Int by Delegates.observable(R.color.windowBackground) { _, _, _ ->

    }

    override fun initContext(context: Context) {
        // Inflated without attaching, so layout params come from this view, but it joins the
        // hierarchy only in `initView`.
        viewContainer =
            LayoutInflater.from(context).inflate(R.layout.layout_long_topic_single, this, false)
        tvTopicTitle = viewContainer?.findViewById(R.id.tvTopicTitle)
        llTopicQuestionContainer = viewContainer?.findViewById(R.id.llTopicQuestionContainer)
    }

    override fun initAttributes(attrs: AttributeSet) {

    }

    /**
     * Walks question block, then its first child (the options column), then each ViewGroup child
     * as an option row, then that row's CheckBox children, setting enabled on rows and checkboxes.
     * Children that are not ViewGroups are skipped.
     */
    override fun setViewEnabled(isViewEnable: Boolean) {
        llTopicQuestionContainer?.let { childs ->
            val childCount = childs.childCount
            for (i in 0 until childCount) {
                val viewGroup = childs.getChildAt(i) as LinearLayout
                val count = viewGroup.childCount
                for (j in 0 until count) {
                    val view = viewGroup.getChildAt(j)
                    if (j == 0) {
                        view as LinearLayout
                        val childCount2 = view.childCount
                        for (k in 0 until childCount2) {
                            val childAt = view.getChildAt(k)
                            if (childAt is ViewGroup) {//选项容器
                                (childAt as LinearLayout).setEnabled(isViewEnable)
                                val childCount3 = childAt.childCount
                                for (l in 0 until childCount3) {
                                    val checkbox = childAt.getChildAt(l)
                                    if (checkbox is CheckBox) {
                                        checkbox.setEnabled(isViewEnable)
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
     * Builds the whole hierarchy from `questionViewEntry` and must run after `initContext`,
     * because every view it fills in comes from there.
     */
    @SuppressLint("SetTextI18n")
    override fun initView() {
        val title = questionViewEntry.topicTitle
        val questionEntries = questionViewEntry.questionEntries

        if (answerType == AnswerTypeEntry.PRACTICE.type) {
            tvTopicTitle?.visibility = View.VISIBLE
        } else {
            tvTopicTitle?.visibility = View.VISIBLE
            tvTopicTitle?.text = title
        }
        // The title's visibility is settled here whatever the branch above chose: a null or empty
        // title, e.g. "", ends GONE.
        if (title.isNullOrEmpty()) {
            tvTopicTitle?.visibility = View.GONE
        } else {
            tvTopicTitle?.visibility = View.VISIBLE
            tvTopicTitle?.text = title
        }

        questionEntries?.forEachIndexed { index, questionEntry ->
            val analysis = questionEntry.analysis
            val point = questionEntry.point
            val questionText = questionEntry.questionText?.trim()
            var textQuestion =
                questionEntry.sortNum + "、" + questionText
            val optionEntries = questionEntry.optionEntries

            val answerEntries = questionEntry.answerEntries
            val commonEntry = questionEntry.commonEntry
            // A question with no options or no answers aborts the build with NullPointerException,
            // leaving earlier blocks added but the outer layout unattached. Only the first answer
            // entry is ever used.
            if (optionEntries.isNullOrEmpty()) {
                throw NullPointerException("试题数据选项有误！")
            }
            if (answerEntries.isNullOrEmpty()) {
                throw NullPointerException("试题数据答案有误！")
            }
            val answerEntry = answerEntries[0]

            // Inflated against this view for layout params but not attached; it is added to
            // `llTopicQuestionContainer` at the end of the loop.
            val itemQuestionContainer =
                LayoutInflater.from(context)
                    .inflate(
                        R.layout.layout_child_long_topic_single,
                        this,
                        false
                    )
            val llQuestionContainer: LinearLayout =
                itemQuestionContainer.findViewById(R.id.llQuestionContainer)
            val tvQuestionTitle: TextView = itemQuestionContainer.findViewById(R.id.tvQuestionTitle)

            itemQuestionContainer.tag = index
            // Turns literal backslash-n sequences in the data into real line breaks.
            tvQuestionTitle.text = textQuestion.replace("\\n", "\n")

            // Reads the observable property's current value, so a later reassignment restyles this
            // column through the observer.
            llQuestionContainer.setBackgroundResource(questionViewBackgroundDrawableRes)

            optionEntries.forEachIndexed { optionIndex, optionEntry ->
                val itemOptionContainer =
                    LayoutInflater.from(context).inflate(
                        R.layout.item_option,
                        llTopicQuestionContainer,
                        false
                    )

                val checkboxTagOption: CheckBox =
                    itemOptionContainer.findViewById<CheckBox>(R.id.checkboxTagOption)
                val textOption: TextView = itemOptionContainer.findViewById<TextView>(R.id.tvOption)

                // The option index stored as an Int tag is parsed back in the checked listener
                // below and cast directly in `onShowAnswersChanged` to find this row's option
                // entry.
                itemOptionContainer.tag = optionIndex
                checkboxTagOption.text = optionEntry.flag
                textOption.text = optionEntry.content

                val answer = answerEntries[0]
                val correctAnswer = answer.content
                val userAnswer = answer.userContent

                // In normal mode the user's earlier answer is pre-checked and locked. The change
                // listener is registered only further down, so this pre-selection is not reported
                // as a new answer.
                if (!isShowAnswers) {
                    if (optionEntry.flag == userAnswer) {
                        checkboxTagOption.isChecked = true
                        checkboxTagOption.isEnabled = false
                        itemOptionContainer.isEnabled = false
                    }
                } else {
                    checkboxTagOption.isChecked = false
                    checkboxTagOption.isEnabled = false
                    itemOptionContainer.isEnabled = false
                    if (optionEntry.flag == correctAnswer) {
                        checkboxTagOption.setBackgroundResource(optionCorrectBackground)
                        checkboxTagOption.text = ""
                    } else if (answer.userContent == optionEntry.flag) {
                        checkboxTagOption.setBackgroundResource(optionErrorBackground)
                        checkboxTagOption.text = ""
                    }
                }
                // A tap anywhere on the row toggles its checkbox, but a checked row is disabled,
                // so taps do not uncheck it.
                itemOptionContainer.onClick {
                    checkboxTagOption.isChecked = !checkboxTagOption.isChecked
                }
                // Only a new check is handled. It climbs from checkbox to row to options column,
                // so the checkbox must be a direct child of the row and the row a direct child of
                // the column.
                checkboxTagOption.onCheckedChanged { button, isChecked ->
                    if (isChecked) {
                        button.isEnabled = false
                        val rootLayout = button.parent as LinearLayout
                        val optionsContainer = rootLayout.parent as LinearLayout
                        rootLayout.isEnabled = false
                        val childCount = optionsContainer.childCount
                        for (i in 0 until childCount) {
                            val childAt = optionsContainer.getChildAt(i)
                            if (childAt is ViewGroup) {
                                val childRootLayout = childAt as LinearLayout
                                if (rootLayout != childRootLayout) {//reset the other options
                                    // Other rows are unchecked and re-enabled, so exactly one
                                    // option stays selected. Their uncheck events fall outside the
                                    // isChecked branch and report nothing.
                                    val bindCheckBox = findCheckBox(childRootLayout)
                                    bindCheckBox?.isChecked = false
                                    bindCheckBox?.isEnabled = true
                                    childRootLayout.isEnabled = true
                                } else {//update user answer
                                    // Row tags are set from optionIndex when the rows are built,
                                    // so this maps the row back to its option entry.
                                    val childTagIndex = Integer.parseInt(childRootLayout.tag.toString())
                                    val currentOption = optionEntries[childTagIndex]
                                    val isRight =
                                        currentOption.flag == answerEntry.content

                                    var resultType = ResultType.wrong.type
                                    if (isRight) resultType = ResultType.correct.type

                                    // Reports the question type, the result type, this question's
                                    // position within the group and the chosen flag.
                                    listener?.onUserAnswer(
                                        questionViewEntry.type,
                                        resultType,
                                        index,
                                        currentOption.flag
                                    )
                                }
                            }
                        }
                    }
                }
                llQuestionContainer.addView(itemOptionContainer)
                // Padding comes from dimension resources, and each `!!` throws
                // NullPointerException if the helper returns null.
                llQuestionContainer.setPadding(
                    getDimenPixelSize(R.dimen.x10)!!, getDimenPixelSize(R.dimen.x7)!!, getDimenPixelSize(R.dimen.x10)!!,
                    getDimenPixelSize(R.dimen.x20)!!
                )
            }

            //analysisContainer
            val answerResultLayout = itemQuestionContainer.findViewById<AnswerResultLayout>(R.id.answerResultContainer)
            // The analysis area appears only in answer mode. Test mode shows the common question,
            // practice mode hides it, and other answer types leave the layout's default.
            if (isShowAnswers) {
                answerResultLayout.visibility = VISIBLE
                if (answerType == AnswerTypeEntry.TEST.type) {
                    answerResultLayout.showCommonQuestion = true
                } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
                    answerResultLayout.showCommonQuestion = false
                }
                answerResultLayout.questionEntry = questionEntry
                // Any sort change forwards 0 and this question's `commonEntry` to the outer
                // listener, and the sort value itself is not passed on.
                answerResultLayout.listener = object : SortListener {
                    override fun onSortChanged(sort: Int) {
                        listener?.onEntryResult(0, commonEntry)
                    }
                }
            } else {
                answerResultLayout.visibility = GONE
            }

            // Keeps the inflated side and top padding and sets the bottom gap between question
            // blocks; throws if `paddingInterval` is null.
            itemQuestionContainer.setPadding(
                itemQuestionContainer.paddingLeft,
                itemQuestionContainer.paddingTop,
                itemQuestionContainer.paddingRight,
                paddingInterval!!
            )
            llTopicQuestionContainer?.addView(itemQuestionContainer)
        }
        // The outer layout is attached only after all question blocks are in place.
        addView(viewContainer)
    }

    @SuppressLint("SetTextI18n")
    override fun onShowAnswersChanged(isShowAnswers: Boolean) {
        // Restyles the existing views in place without rebuilding them, matching block i to
        // `questionEntries[i]`; more blocks than entries throws IndexOutOfBoundsException.
        val questionEntries = questionViewEntry.questionEntries
        if (questionEntries.isNullOrEmpty()) {
            throw NullPointerException("听力长对话组件试题数据有误！")
        }
        llTopicQuestionContainer?.let { childs ->
            val childCount = childs.childCount
            for (i in 0 until childCount) {
                val viewGroup = childs.getChildAt(i)
                val questionEntry = questionEntries[i]
                val optionEntries = questionEntry.optionEntries
                val answerList = questionEntry.answerEntries

                val commonEntry = questionEntry.commonEntry

                if (answerList.isNullOrEmpty()) {
                    throw NullPointerException("试题答案数据有误!")
                }
                // As in `initView`, only the first answer entry is compared.
                val answerEntry: AnswerEntry = answerList[0]
                (viewGroup as LinearLayout).apply {
                    val count = this.childCount
                    for (j in 0 until count) {
                        val view = getChildAt(j)
                        if (j == 0) {
                            view as LinearLayout
                            val childCount2 = view.childCount
                            for (k in 0 until childCount2) {
                                val childAt = view.getChildAt(k)
                                if (childAt is ViewGroup) {//选项容器
                                    // The Int cast relies on the row tag set in `initView`. If
                                    // `optionEntries` is null, `optionItem` is null and its flag
                                    // compares as null.
                                    val optionTagIndex = (childAt as LinearLayout).tag as Int
                                    val optionItem =
                                        optionEntries?.get(optionTagIndex)
                                    // Rows and checkboxes first take the base view's enabled
                                    // state, and answer mode then overrides the checkboxes.
                                    childAt.isEnabled = isViewEnable
                                    val childCount3 = childAt.childCount
                                    for (l in 0 until childCount3) {
                                        val checkbox = childAt.getChildAt(l)
                                        if (checkbox is CheckBox) {
                                            checkbox.isEnabled = isViewEnable
                                            if (isShowAnswers) {
                                                checkbox.isChecked = false
                                                checkbox.isEnabled = false

                                                checkbox.isEnabled = false
                                                // With actionType 0 the correct and wrong icons are
                                                // drawn. With actionType 1, or any other value, the
                                                // checkboxes stay disabled with no icons.
                                                if (actionType == 0) {
                                                    if (optionItem?.flag == answerEntry.content) {
                                                        checkbox.setBackgroundResource(
                                                            optionCorrectBackground
                                                        )
                                                        checkbox.text = ""
                                                    } else if (answerEntry.userContent == optionItem?.flag) {
                                                        checkbox.setBackgroundResource(
                                                            optionErrorBackground
                                                        )
                                                        checkbox.text = ""
                                                    }
                                                } else {
                                                    if (actionType == 1) {
                                                        checkbox.isEnabled = false
                                                    }
                                                }
                                            } else {
                                                // When answers are hidden again, the default
                                                // drawable and option letter come back and the
                                                // user's stored answer is re-checked.
                                                checkbox.setBackgroundResource(optionDefault)
                                                checkbox.text = optionItem?.flag
                                                if (optionItem?.flag == answerEntry.userContent) {
                                                    checkbox.isChecked = true
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (j == 1) {
                            view as AnswerResultLayout
                            if (isShowAnswers) {
                                view.visibility = VISIBLE
                                view.answerType = answerType
                                view.actionType = actionType
                                if (answerType == AnswerTypeEntry.TEST.type) {
                                    view.showCommonQuestion = true
                                } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
                                    view.showCommonQuestion = false
                                }
                                view.questionEntry = questionEntry
                                view.listener = object : SortListener {
                                    override fun onSortChanged(sort: Int) {
                                        listener?.onEntryResult(0, commonEntry)
                                    }
                                }
                            } else {
                                view.visibility = GONE
                            }
                        }
                    }
                }
            }
        }
    }

}
