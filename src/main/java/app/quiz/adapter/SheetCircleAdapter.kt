/*
 * Draws an answer sheet of numbered circles, one per QuestionBlank, and colours each by its
 * resultType. showStatus picks the scheme: 0 separates answered from blank, and 1 shows correct,
 * wrong or unanswered. With any other showStatus no colours are set, so a recycled circle keeps
 * whatever colours it last had. styleIndicator applies a background, stroke and text colour to the
 * round text view. dataList must be non-null whenever the list asks for its count or an item.
 */
package app.quiz.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import app.exam.model.QuestionBlank
import app.util.AppUtils
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.data.ResultType

class SheetCircleAdapter(var dataList: List<QuestionBlank>?, var showStatus: Int = 0) : BaseAdapter() {
    override fun getCount(): Int {
        // A null dataList throws here through !!.
        return dataList!!.size
    }

    override fun getItem(position: Int): Any {
        return dataList!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view =
            convertView ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_sheet_circle, parent, false)
        val holder = when {
            view.tag == null -> CircleHolder(view)
            else -> view.tag as CircleHolder
        }

        val entity = dataList?.get(position)
        // The circle shows the question's sort value as text, for example sort 3 shows "3".
        val indicator = entity?.sort.toString()
        val resultType = entity?.resultType

        holder.indicator.text = indicator

        // 0: answered vs. blank, 1: judged result
        if (showStatus == 0) {
            when {
                // Any resultType that does not equal ResultType.blank.type gets the answered
                // colours.
                resultType != ResultType.blank.type -> {
                    styleIndicator(
                        holder.indicator,
                        R.color.answer_question_background_color,
                        R.color.answer_question_line_color,
                        R.color.answer_question_text_color
                    )
                }
                else -> {
                    styleIndicator(
                        holder.indicator,
                        R.color.no_answer_question_background_color,
                        R.color.no_answer_question_line_color,
                        R.color.no_answer_question_text_color
                    )
                }
            }
        } else if (showStatus == 1) {
            val rcType = resultType
            // Blank and unjudgeable share the unanswered colours. A resultType that matches none
            // of these branches sets no colour, so the circle keeps the previous row's colours.
            when (rcType) {
                ResultType.correct.type -> {
                    styleIndicator(
                        holder.indicator,
                        R.color.answer_question_correct_background_color,
                        R.color.answer_question_correct_line_color,
                        R.color.answer_question_correct_text_color
                    )
                }
                ResultType.wrong.type -> {
                    styleIndicator(
                        holder.indicator,
                        R.color.answer_question_error_background_color,
                        R.color.answer_question_error_line_color,
                        R.color.answer_question_error_text_color
                    )
                }
                ResultType.blank.type, ResultType.unjudgeable.type -> {
                    styleIndicator(
                        holder.indicator,
                        R.color.no_answer_question_background_color,
                        R.color.no_answer_question_line_color,
                        R.color.no_answer_question_text_color
                    )
                }
            }
        }

        return view
    }

    /**
     * Colours are looked up by resource id, and a null from AppUtils.getColor throws through !!.
     * When delegate is null, the two delegate calls are skipped and only the text colour is set.
     */
    private fun styleIndicator(view: RoundTextView, background: Int, line: Int, text: Int) {
        view.delegate?.setBackgroundColor(AppUtils.getColor(background)!!)
        view.delegate?.setStrokeColor(AppUtils.getColor(line)!!)
        view.setTextColor(AppUtils.getColor(text)!!)
    }

    class CircleHolder(view: View) {
        var container: ConstraintLayout = view.findViewById(R.id.consCircleContainer)
        var indicator: RoundTextView = view.findViewById(R.id.tvQuestionIndicator)
    }
}
