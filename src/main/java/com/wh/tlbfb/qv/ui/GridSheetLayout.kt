/*
 * Builds an answer sheet as a vertical stack of section blocks, one for each SheetSection, each
 * with a header and a grid of question circles. Assigning sheetSectionList calls initView, which
 * clears the container and inflates every block again. answerType decides the header: test mode
 * shows the full score and the per-question mark, and practice mode shows only the question count,
 * plus an open-type tag for some question types. A click in a grid goes to listener with the
 * section's list position and the clicked item's position.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.quiz.adapter.SheetCircleAdapter
import app.util2.AnswerChecker
import app.util2.setOnItemClickAction
import app.exam.model.SheetSection
import app.util.NumberFormatter
import com.gardavio.eng100.base.view.NoScrollGridView
import com.wh.tlbfb.qv.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import kotlin.properties.Delegates

class GridSheetLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseComponentLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until initContext runs, and while it is null, initView and setViewEnabled do
     * nothing.
     */
    var containerLayout: LinearLayout? = null
    /**
     * An answerType other than TEST or PRACTICE leaves the header views as the layout inflated
     * them.
     */
    var answerType: Int? = AnswerTypeEntry.TEST.type

    // Rebuilds the sheet whenever a new section list is assigned
    var sheetSectionList: MutableList<SheetSection> by Delegates.observable(mutableListOf()) { _, _, _ ->
        initView()
    }

    interface QuestionClickListener {
        /**
         * sectionSort receives the section's index in sheetSectionList, not its sort field.
         */
        fun onQuestionClicked(sectionSort: Int, questionIndex: Int)
    }

    var listener: QuestionClickListener? = null


    override fun initContext(context: Context) {
        containerLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        addView(containerLayout)
    }

    override fun setViewEnabled(viewEnabled: Boolean) {
        containerLayout?.run {
            for (i in 0 until childCount) {
                // findViewById returns null for a block without this id, and the type check then
                // skips that block.
                val childView = getChildAt(i).findViewById<NoScrollGridView>(R.id.sectionSheetView)
                if (childView is NoScrollGridView) {
                    childView.isEnabled = viewEnabled
                }
            }
        }
    }

    override fun initView() {
        // Clearing first keeps blocks from piling up when the list is assigned again.
        containerLayout?.removeAllViews()
        sheetSectionList.forEachIndexed { index, item ->
            val v = LayoutInflater.from(context).inflate(R.layout.layout_gridsheet, this, false)

            val tvSection = v.findViewById<TextView>(R.id.tvSection)
            val llAllScore = v.findViewById<LinearLayout>(R.id.llAllScore)
            val tvSectionOneMark = v.findViewById<TextView>(R.id.tvSectionOneMark)
            val sectionSheetView = v.findViewById<NoScrollGridView>(R.id.sectionSheetView)
            val tvQuestionType = v.findViewById<TextView>(R.id.tvQuestionType)

            // The !! throws if a section has no mark.
            val mark = NumberFormatter.formatTwoDecimals(item.mark!!.toDouble())
            val questionCount = item.questionCount
            val qTypeName = item.qTypeName
            val score = NumberFormatter.formatDecimalString(item.score)
            val sort = item.sort
            val questionList = item.questionList

            if (answerType == AnswerTypeEntry.TEST.type) {
                tvQuestionType.visibility = View.GONE

                // A negative score, such as -1, drops the full score from the header and hides the
                // score row.
                if (score.toFloat() >= 0) {
                    tvSection.text = "第${sort}节 $qTypeName" + "（共${questionCount}题，满分${score}）"
                    llAllScore.visibility = View.VISIBLE
                } else {
                    tvSection.text = "第${sort}节 $qTypeName" + "（共${questionCount}题）"
                    llAllScore.visibility = View.GONE
                }
                tvSectionOneMark.text = mark.toString()
            } else if (answerType == AnswerTypeEntry.PRACTICE.type) {
                tvSection.text = "第${sort}节 " + "$qTypeName" + "（共${questionCount}题）"
                if (AnswerChecker.isBlankOrAnswerType(qTypeName)) {
                    tvQuestionType.visibility = View.VISIBLE
                    tvQuestionType.text = "开放题型"
                } else {
                    tvQuestionType.visibility = View.GONE
                }
                llAllScore.visibility = View.GONE
            }

            sectionSheetView.adapter = SheetCircleAdapter(questionList, 1)
            // Each lambda captures its own loop index, so every grid reports the position of its
            // own section.
            sectionSheetView.setOnItemClickAction { _, childIndex ->
                listener?.onQuestionClicked(index, childIndex)
            }

            containerLayout?.addView(v)
        }
    }

    override fun initAttributes(attrs: AttributeSet) {
    }

}
