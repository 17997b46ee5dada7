/*
 * Vertical list that shows one result row per answer entry of a question: the answer text, an
 * optional score, the exam point, the analysis and an optional common-question button. Assigning a
 * questionEntry with a non-empty sortNum rebuilds the rows through initView. answerType,
 * actionType, showCommonQuestion and the two colour ids are read at build time, so they must be
 * set before questionEntry. listener is read only when a button is clicked, and it receives that
 * row's index through onSortChanged.
 */
package com.wh.tlbfb.qv.ui.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseComponentLinearLayout
import app.util2.setOnClick
import app.exam.model.QuestionEntry
import app.ui.listener2.SortListener
import app.util.AppUtils
import kotlin.properties.Delegates

/**
 * 答案结果控件
 */
class AnswerResultLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseComponentLinearLayout(context, attrs, defStyleAttr) {
    //点击回调
    var listener: SortListener? = null
    //显示通用题按钮
    var showCommonQuestion: Boolean = false
    //未作答背景色
    var commonActionUnAnswerBackgroundColor: Int = R.color.common_no_answer_background_color
    //已作答背景色
    var commonActionAnswerBackgroundColor: Int = R.color.common_answer_background_color
    var showScore: Boolean = false

    //操作类型
    var actionType: Int = 0

    //子项布局参数
    var viewParams: LinearLayout.LayoutParams? = null

    override fun initContext(context: Context) {
        orientation = LinearLayout.VERTICAL
        // Every row is added with these parameters: full width, and height fitting its content.
        viewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun initView() {
        val answerEntries = questionEntry.answerEntries
        val signEntries = questionEntry.signEntries
        val commonEntry = questionEntry.commonEntry
        // The items of an earlier entry are removed, then one inflated item is appended per answer
        // entry. A null list adds nothing.
        removeAllViews()
        answerEntries?.forEachIndexed { index, answerItem ->
            val itemView: View = LayoutInflater.from(context).inflate(R.layout.layout_question_result, this, false)
            val ttvAnswer: TextView = itemView.findViewById<TextView>(R.id.tvAnswer)
            val tvSortNum: TextView = itemView.findViewById<TextView>(R.id.tvSortNum)
            val tvScore: TextView = itemView.findViewById<TextView>(R.id.tvScore)
            val llScore: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llScore)
            val tvQuestionPoint: TextView = itemView.findViewById<TextView>(R.id.tvQuestionPoint)
            val llPoint: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llPoint)
            val llAnalysis: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llAnalysis)
            val tvAnalysisContent: TextView = itemView.findViewById<TextView>(R.id.tvAnalysisContent)
            val ttvCommonQuestion: RoundTextView = itemView.findViewById<RoundTextView>(R.id.btnCommonQuestion)
            val viewLine: View = itemView.findViewById<View>(R.id.viewLine)
            //答案
            val sAnswer = answerItem.content?.trim()
            // Trimming turns a whitespace-only answer into an empty string, so it hides the text
            // view just like null does.
            if (sAnswer.isNullOrEmpty()) {
                ttvAnswer.visibility = View.GONE
            } else {
                ttvAnswer.text = sAnswer
            }
            //得分
            val sScore = answerItem.score
            //题号
            val sSortNum = questionEntry.sortNum?.trim()
            //考点
            var sPoint = questionEntry.point?.trim()
            // A sign entry at the same index replaces the question-level point, even when its own
            // point is null. For example, with two answers and one sign entry, row 0 uses the
            // sign's point and row 1 uses the question's.
            if (signEntries != null && signEntries.size > index) {
                val signEntry = signEntries[index]
                val sSortNum = signEntry.flag?.trim()
                sPoint = signEntry.point?.trim()
            }
            // The sort number and divider are hidden in every row.
            tvSortNum.visibility = View.GONE
            viewLine.visibility = View.GONE
            //分数
            if (answerType != AnswerTypeEntry.PRACTICE.type) {
                if (actionType != 1) {
                    llScore.visibility = View.VISIBLE
                    if (!sScore.isNullOrEmpty()) {
                        tvScore.text = sScore
                    }
                } else {
                    llScore.visibility = View.GONE
                }
            } else {
                llScore.visibility = View.GONE
            }
            //获取考点
            if (!sPoint.isNullOrEmpty()) {
                tvQuestionPoint.text = sPoint
            } else {
                llPoint.visibility = View.GONE
            }

            //获取解析
            val sAnalsis = answerItem.analysis?.trim()
            if (!sAnalsis.isNullOrEmpty()) {
                tvAnalysisContent.text = sAnalsis
            } else {
                llAnalysis.visibility = View.GONE
            }
            // The button appears only when all four conditions hold: showCommonQuestion is set,
            // actionType is 0, the common entry is non-null and isAnswered is non-empty. If any
            // one fails, the button is hidden.
            if (showCommonQuestion && actionType == 0) {
                if (commonEntry != null) {
                    ttvCommonQuestion.visibility = View.VISIBLE
                    val isAnswered = commonEntry.isAnswered
                    if (!isAnswered.isNullOrEmpty()) {
                        // toBoolean is true only for "true" in any letter case. So "TRUE" picks
                        // the answered colour, while "1" or "yes" picks the unanswered one.
                        if (isAnswered.toBoolean()) {
                            ttvCommonQuestion?.delegate?.setBackgroundColor(AppUtils.getColor(commonActionAnswerBackgroundColor)!!)
                        } else {
                            ttvCommonQuestion?.delegate?.setBackgroundColor(AppUtils.getColor(commonActionUnAnswerBackgroundColor)!!)
                        }

                        // The captured index ties each button to its own row.
                        ttvCommonQuestion.setOnClick {
                            listener?.onSortChanged(index)
                        }
                    } else {
                        ttvCommonQuestion.visibility = View.GONE
                    }
                } else {
                    ttvCommonQuestion.visibility = View.GONE
                }
            } else {
                ttvCommonQuestion.visibility = View.GONE
            }
            addView(itemView, viewParams)
            // This runs once per row but always sets the same bottom padding on this layout. With
            // no answers it never runs, and the previous padding stays.
            setPadding(0, 0, 0, AppUtils.getDimension(R.dimen.y15)?.toInt()!!)
        }
    }

    override fun setViewEnabled(viewEnable: Boolean) {

    }


    //答案类型 ，作答，考试结果
    var answerType: Int = AnswerTypeEntry.PRACTICE.type
    var ttype: TTypeEntry = TTypeEntry.longtopic_askanswer_blank

    //题号不为空时重新绑定数据
    var questionEntry: QuestionEntry by Delegates.observable(QuestionEntry()) { property, oldValue, newValue ->
        if (!questionEntry.sortNum.isNullOrEmpty()) {
            initView()
        }
    }

    override fun initAttributes(attrs: AttributeSet) {

    }
}
