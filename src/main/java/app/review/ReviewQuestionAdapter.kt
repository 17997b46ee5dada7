package app.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.wh.listen.fullmarks.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.data.TTypeEntry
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

import app.ui.dialog.BaseRecyclerAdapter
import app.util.AppUtils
import app.exam.model.QuestionViewEntry

class ReviewQuestionAdapter(private val context: AppCompatActivity, dataList: List<QuestionViewEntry>) : BaseRecyclerAdapter<QuestionViewEntry, ReviewQuestionAdapter.QuestionHolder>(context, dataList) {
    init {
        setFooterBgColor(R.color.windowBackground)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): QuestionHolder {
        // parent must not be null here; the !! throws otherwise.
        val itemView = LayoutInflater.from(parent?.context!!).inflate(R.layout.item_question_review, parent, false)
        return QuestionHolder(itemView)
    }

    override fun getFooterText(): String {
        return " "
    }

    override fun getFooterBottomMargin(): Int {
        return AppUtils.getDimensionPixelSize(R.dimen.x30)
    }

    override fun hasFooter(): Boolean {
        return true
    }

    /**
     * The position is used as the view type, so no two rows share a type and a recycled holder is
     * only handed back to the same position.
     */
    override fun getItemType(position: Int): Int {
        return position
    }


    override fun onBindItem(holder: QuestionHolder, position: Int) {
        // The view is only built when the reported type equals the position, matching getItemType
        // above.
        if (getItemViewType(position) == position) {
            val view: BaseQuestionView
            val questionViewEntry = getItems()[position]
            when (questionViewEntry.type) {
                TTypeEntry.title -> view = CenterTextLayout(context)
                TTypeEntry.shorttopic_single -> view =
                    ShortTopicSingleLayout(context)
                TTypeEntry.longtopic_single -> view =
                    LongTopicSingleLayout(context)
                TTypeEntry.monologue_single -> view =
                    LongTopicSingleLayout(context)
                TTypeEntry.shorttopic_truefalse -> view =
                    TrueFalseLayout(context)
                TTypeEntry.longtopic_truefalse -> view =
                    TrueFalseLayout(context)
                TTypeEntry.monologue_truefalse -> view =
                    TrueFalseLayout(context)
                TTypeEntry.longtopic_askanswer_blank -> view =
                    AskAnswerQuestionLayout(context)
                TTypeEntry.monologue_blank -> view =
                    TopicBlankLayout(context)
                TTypeEntry.monologue_table_blank -> view =
                    TableLayout(context)
                TTypeEntry.longtopic_table_blank -> view =
                    TableLayout(context)
                TTypeEntry.longtopic_blank -> view =
                    TopicBlankLayout(context)
                TTypeEntry.readingaloud -> view = ReadingaLoudReviewLayout(context)
                TTypeEntry.oralexpression -> view = OralExpressionReviewLayout(context)
                // Entries typed none or with any type not listed above throw, so every item must
                // carry one of these types.
                TTypeEntry.none -> throw NullPointerException("题目空类型")
                else -> throw NullPointerException("缺少题目类型！")
            }

            // The tag is what the scan below matches, so binding the same holder again adds no
            // second copy for this position.
            view.tag = position
            view.actionType = 0
            view.answerType = AnswerTypeEntry.PRACTICE.getType()
            view.questionViewEntry = questionViewEntry
            // Review mode: answers are shown and the view takes no input.
            view.isShowAnswers = true
            view.isViewEnable = false
            view.setBottomPadding(0)
            view.setTopPadding(0)
            view.setQuestionChildInterval(0)
            // only add the view if none for this position is in the container yet
            var isAdd = false
            holder.container?.let {
                val childCount = it.childCount
                for (i in 0 until childCount) {
                    val childAt = it.getChildAt(i)
                    if (childAt.tag == position) {
                        isAdd = true
                    }
                }
            }
            if (!isAdd) {
                holder.container?.addView(view)
            }
        }
    }

    override fun onInit() {

    }

    /**
     * container stays null if the layout has no llQuestionContainer, and then no question view is
     * added.
     */
    class QuestionHolder(itemView: View) : FooterViewHolder(itemView) {
        var container : LinearLayout? = null
        init {
            container = itemView.findViewById(R.id.llQuestionContainer)
        }
    }

}
