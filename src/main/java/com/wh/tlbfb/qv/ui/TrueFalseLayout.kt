/*
 * Renders a group of true/false questions. initContext inflates the frame. initView adds one row
 * per question entry, each with a two-button radio group and an answer-result panel.
 * onShowAnswersChanged later walks those rows to lock the buttons and mark correct and wrong
 * choices. Choices reach the base view's listener through OptionCheckedChangeListener, and taps on
 * a result panel go through AnswerResultClickListener or AnswerResultListener. initView only fills
 * views that initContext looked up, and onShowAnswersChanged relies on row i matching
 * questionEntries[i].
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatRadioButton
import app.util.AppUtils

import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import com.wh.tlbfb.qv.ui.weiget.AnswerResultLayout


import kotlin.properties.ReadWriteProperty

class TrueFalseLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        BaseQuestionView(context, attrs, defStyleAttr){
    /**
     * Inflated frame; it is attached to this view only at the end of initView, after every row has
     * been added to it.
     */
    private var rootView: View?= null
    private var titleView: TextView? = null
    /**
     * Internal so QuestionBackgroundDrawableObserver can reach it; it holds one row per question
     * entry, in list order.
     */
    internal var questionContainer: LinearLayout? = null

    override fun initAttributes(attrs: AttributeSet) {

    }

    override fun initContext(context: Context) {
        // this is passed only for layout params; with attachToRoot false the frame is returned
        // unattached and added later by initView.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_truefalse,  this, false)
        titleView = rootView?.findViewById<TextView>(R.id.tvTopicTitle)
        questionContainer = rootView?.findViewById<LinearLayout>(R.id.llTopicQuestionContainer)
    }

    /**
     * 使当前试题是否可用
     *@param viewEnable true ,false
     */
    override fun setViewEnabled(viewEnable: Boolean) {
        // Follows the row structure built in initView: the first child of each row is the option
        // area, and the option buttons sit inside its LinearLayout children.
        if (questionContainer!=null){
            // Walks each row's child 0, the option area, down to its LinearLayout children and
            // their buttons.
            val questionCount = questionContainer!!.childCount
            for (i in 0 until questionCount){
                val childView = questionContainer!!.getChildAt(i) as LinearLayout
                val questionRadioCount = childView.childCount
                for (j in 0 until questionRadioCount){
                    val optionView = childView.getChildAt(j)
                    if (j == 0){
                        val optionContainerCount = (optionView as LinearLayout).childCount
                        for (k in 0 until  optionContainerCount){
                            val temp = optionView.getChildAt(k)
                            // A RadioGroup is a LinearLayout, so it passes this check and the
                            // cast, and its AppCompatRadioButton children are switched below.
                            if (temp is ViewGroup){
                                val tempContainer = temp as LinearLayout
                                // The state comes from the isViewEnable property, not the
                                // viewEnable argument, so it reflects that property's value at
                                // call time.
                                tempContainer.isEnabled = this.isViewEnable
                                val optionContainerItemCount = tempContainer.childCount
                                for (l in 0 until  optionContainerItemCount){
                                    val optionChild = tempContainer.getChildAt(l)
                                    if (optionChild is CheckBox || optionChild is AppCompatRadioButton){
                                        optionChild.isEnabled = this.isViewEnable
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initView() {
        // The group title is shown only when it is non-null and non-empty; otherwise its view is
        // hidden.
        val title = questionViewEntry?.topicTitle
        if(null != title && !title.isEmpty()) {
            titleView?.visibility = VISIBLE
            titleView?.text = title
        } else {
            titleView?.visibility = GONE
        }
        val questionEntries = questionViewEntry?.questionEntries
        if(null != questionEntries) {
            // index is both the row tag and the position reported by OptionCheckedChangeListener,
            // so rows stay in questionEntries order.
            for((index, questionEntry) in questionEntries.withIndex()) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_truefalse, this, false)
                val questionContainer = view.findViewById(R.id.llQuestionContainer) as LinearLayout
                val questionTitleView = view.findViewById(R.id.tvQuestionTitle) as TextView
                val rgOption = view.findViewById(R.id.rgOption) as RadioGroup
                val rbOptionT = view.findViewById(R.id.rbOptionT) as AppCompatRadioButton
                val rbOptionF = view.findViewById(R.id.rbOptionF) as AppCompatRadioButton
                val rlAnswerResultContainer = view.findViewById(R.id.answerResultContainer) as AnswerResultLayout
                view.tag = index
                var title = questionEntry.questionText
                if(null != title)
                    title = title.trim()
                // Builds the row title from the sort number, the separator and the trimmed text;
                // for example, sortNum 3 with text " Foo " gives "3、Foo", and null text gives
                // "3、".
                title = "${questionEntry.sortNum}、${title ?: ""}"
                if(!title.isEmpty()){
                    questionTitleView.visibility = View.VISIBLE
                    questionTitleView.text = title
                } else {
                    questionTitleView.visibility = View.GONE
                }

                // Only the first answer entry is used; a null list throws NullPointerException and
                // an empty one throws IndexOutOfBoundsException.
                val item = questionEntry.answerEntries!![0]
                val itemAnalysis = questionEntry.commonEntry
                val userResult = item.userContent
                var optionEntries = questionEntry.optionEntries
                // Option 0 labels the true button and option 1 the false one; a list with fewer
                // than two entries throws here.
                val optionT = optionEntries?.get(0)
                val optionF = optionEntries?.get(1)
                val optionTitleT = optionT?.flag
                rbOptionT.text = optionTitleT
                rbOptionT.isEnabled = true
                rbOptionT.isChecked = false
                val optionTitleF = optionF?.flag
                rbOptionF.text = optionTitleF
                rbOptionF.isEnabled = true
                rbOptionF.isChecked = false
                // Both buttons start enabled and unchecked, then the one whose flag equals the
                // stored user answer is checked, restoring an earlier choice; with no match
                // neither button is checked.
                if(optionTitleT == userResult){
                    rbOptionT.isChecked = true
                } else if(optionTitleF == userResult) {
                    rbOptionF.isChecked = true
                }
                // The listener is attached after the stored answer is restored, so that restore is
                // not reported as a new answer.
                rgOption.setOnCheckedChangeListener(OptionCheckedChangeListener(item, optionEntries, index, this))

                // Under actionType 1 the row is shown locked and blank, whatever answer was
                // stored.
                if( actionType == 1){
                    rbOptionF.isEnabled = false
                    rbOptionT.isEnabled = false
                    rbOptionF.isChecked = false
                    rbOptionT.isChecked = false
                }

                // TEST shows the common question and PRACTICE hides it; any other answerType
                // leaves showCommonQuestion as the panel already has it.
                if(isShowAnswers){
                    rlAnswerResultContainer?.visibility = View.VISIBLE
                    rlAnswerResultContainer.actionType = actionType
                    if(answerType == AnswerTypeEntry.TEST.type){
                        rlAnswerResultContainer.showCommonQuestion = true
                    } else if(answerType == AnswerTypeEntry.PRACTICE.type) {
                        rlAnswerResultContainer.showCommonQuestion = false
                    }
                    rlAnswerResultContainer.questionEntry = questionEntry
                    rlAnswerResultContainer.listener = AnswerResultClickListener(itemAnalysis, this)
                } else {
                    rlAnswerResultContainer?.visibility = View.GONE
                }
                val space = AppUtils.getDimension(R.dimen.x10)
                // Each row gets a bottom gap of the x10 dimension; a null dimension throws at the
                // !! operator.
                view.setPadding(0,0,0,space?.toInt()!!)
                this.questionContainer?.addView(view)
            }
        }

        // The frame is attached once, after all rows are in it.
        addView(rootView)
    }

    /**
     * Button drawables that onShowAnswersChanged uses for the right choice, for a wrong pick, and
     * for an unmarked button.
     */
    @DrawableRes
    var optionCorrectBackground = R.drawable.compat_vector_small_correct
    @DrawableRes
    var optionErrorBackground = R.drawable.compat_vector_small_wrong
    @DrawableRes
    var optionDefault = R.drawable.selector_options_drawable

    var commonActionUnAnswerBackgroundColor: Int = R.color.common_no_answer_background_color
    var commonActionAnswerBackgroundColor: Int = R.color.common_answer_background_color

    /**
     * 初始化属性值监听
     */
    private val questionViewBackgroundDrawableResDelegate: ReadWriteProperty<Any?, Int> =  QuestionBackgroundDrawableObserver(R.drawable.drawable_white_shadow, this)
    /**
     * Assigning this runs QuestionBackgroundDrawableObserver and restyles every row. The initial
     * value is not applied to rows, because afterChange runs only on assignment.
     */
    var questionViewBackgroundDrawableRes: Int by questionViewBackgroundDrawableResDelegate


    private val questionViewBackgroundColorDelegate = QuestionBackgroundColorObserver(R.color.white)
    /**
     * These three delegates only store their values; assigning them changes no view.
     */
    var questionViewBackgroundColor: Int by questionViewBackgroundColorDelegate


    private val analysisViewBackgroundDrawableResDelegate = AnalysisBackgroundDrawableObserver(R.color.windowBackground)
    var analysisViewBackgroundDrawableRes: Int by analysisViewBackgroundDrawableResDelegate


    private val analysisViewBackgroundColorDelegate = AnalysisBackgroundColorObserver(R.color.windowBackground)
    var analysisViewBackgroundColor: Int by analysisViewBackgroundColorDelegate

    /**
     * 展示结果布局
     */
    override fun onShowAnswersChanged(isShowAnswers: Boolean) {
        // Shown answers need at least one question entry; a null or empty list throws.
        val questionEntries = questionViewEntry?.questionEntries
        if (questionEntries== null || questionEntries.isEmpty()) {
            throw NullPointerException("判断题组件试题数据有误！")
        }
        if(null != questionContainer) {
            val questionCount = questionContainer!!.childCount
            // Rows are matched to entries by position, so more rows than entries throws
            // IndexOutOfBoundsException.
            for(i in 0 until questionCount) {
                val questionItemView = questionContainer!!.getChildAt(i)
                val questionEntry = questionEntries[i]

                val answerEntries = questionEntry.answerEntries
                val optionEntries = questionEntry.optionEntries
                val itemAnalysis = questionEntry.commonEntry

                if(answerEntries == null || answerEntries.isEmpty()){
                    throw NullPointerException("试题答案数据有误!")
                }

                val item = answerEntries[0]
                // Both answers are trimmed before comparison, so surrounding whitespace does not
                // turn a right answer wrong.
                var result = item.content
                if(null != result) {
                    result = result.trim()
                }

                var userResult = item.userContent

                if(null != userResult)
                userResult = userResult.trim()

                val questionContainer = questionItemView as LinearLayout
                val questionOptionItemCount = questionContainer.childCount
                // In each row, child 0 is the option area holding the RadioGroup and child 1 is
                // the AnswerResultLayout.
                for (j in 0 until questionOptionItemCount) {
                    val childView = questionContainer.getChildAt(j)
                    if (j == 0) {
                        val questionItemContainer = childView as LinearLayout
                        val optionCount = questionItemContainer.childCount
                        for (k in 0 until optionCount) {
                            val optionView = questionItemContainer.getChildAt(k)
                            if (optionView is RadioGroup) {
                                val rgOption = optionView
                                val rgOptionCount = rgOption.childCount
                                for (index in 0 until rgOptionCount) {
                                    // Each button's position in the RadioGroup indexes
                                    // optionEntries, and every button is locked once answers are
                                    // shown.
                                    val rbOption = rgOption.getChildAt(index) as AppCompatRadioButton
                                    rbOption.isEnabled = false
                                    if (actionType == 0) {
                                        var flag = optionEntries?.get(index)?.flag
                                        flag = flag?.trim()
                                        // Example: the user picked option 1 but the correct flag
                                        // is option 0's. Button 1 matches the user answer and
                                        // differs from the result, so it gets the wrong drawable;
                                        // button 0 matches the result, so it gets the correct
                                        // drawable. With no user answer, only the correct button
                                        // is marked.
                                        if (flag == userResult) {
                                            if (userResult == result) {
                                                rbOption.setButtonDrawable(optionCorrectBackground)
                                            } else {
                                                rbOption.setButtonDrawable(optionErrorBackground)
                                            }
                                        } else {
                                            if (flag == result) {
                                                rbOption.setButtonDrawable(optionCorrectBackground)
                                            } else {
                                                rbOption.isChecked = false
                                                rbOption.setButtonDrawable(optionDefault)
                                            }
                                        }
                                    } else if (actionType == 1) {
                                        // Under actionType 1, buttons are only cleared and no
                                        // correct or wrong marking is drawn.
                                        rbOption.isChecked = false
                                    }
                                }
                            }
                        }
                    } else if (j == 1) { // 显示结果
                        val ansResultView = childView as AnswerResultLayout
                        if (isShowAnswers) {
                            ansResultView.visibility = View.VISIBLE
                            // Unlike initView, this path also passes answerType to the panel
                            // before setting showCommonQuestion.
                            ansResultView.answerType = answerType

                            ansResultView.actionType = actionType
                            if(answerType == AnswerTypeEntry.TEST.type){
                                ansResultView.showCommonQuestion = true
                            } else if(answerType == AnswerTypeEntry.PRACTICE.type) {
                                ansResultView.showCommonQuestion = false
                            }
                            ansResultView.questionEntry = questionEntry
                            // The listener gets the trimmed user and correct answers, but its sort
                            // callback passes on only the common entry.
                            ansResultView.listener = AnswerResultListener(optionEntries, userResult, result,
                                    questionEntry, itemAnalysis, this, questionEntries, isShowAnswers)
                        } else {
                            ansResultView.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

}
