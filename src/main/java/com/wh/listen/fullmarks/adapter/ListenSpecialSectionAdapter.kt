/*
 * Shows each SpecialData section as a row with its title, a lock icon for paid sections, and the
 * latest answer date and score. onBindItem first fills the row from the bean's own answered
 * fields. It then calls showRecord, which runs an AnswerStore query through ObservableTask and
 * overwrites the date and score when a record arrives. The holder's boundData ties each result to
 * the bean it was started for, so a recycled row drops stale results. Clicks go either to
 * clickListener for locked rows or to the base itemClickListener.
 */
package com.wh.listen.fullmarks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.flyco.roundview.RoundTextView
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.QuestionBean
import com.wh.listen.fullmarks.data.SpecialData

import app.ui.dialog.BaseRecyclerAdapter
import app.util.DateUtil
import app.util.NumberFormatter
import app.util2.setOnClick
import app.config.fullmarks.ItemSelectListener
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.answer.store.AnswerStore
import app.db.update.model.AnswerRecord

class ListenSpecialSectionAdapter(context: AppCompatActivity, dataList: MutableList<SpecialData>) :
    BaseRecyclerAdapter<SpecialData, ListenSpecialSectionAdapter.SectionViewHolder>(context, dataList) {

    var sourceType = 0
    var sectionIndex = 0
    var clickListener: ItemSelectListener? = null
    /**
     * With chargeEnabled on and a bean whose isCharge is "1", the value "0" shows the lock image
     * and sends clicks to clickListener. Any other value treats the row as open.
     */
    var status = "0" //判断购买状态
    var chargeEnabled = true
    /**
     * 1 or 2 shows rightRate followed by %, and 3 or 4 shows the mark followed by 分. Any other
     * value leaves the score text as it was.
     */
    var scoreMode = 1
    /**
     * These four ids and sourceType and sectionIndex are passed unchanged as keys to
     * AnswerStore.queryRecordInfo in showRecord.
     */
    var courseId: String? = ""
    var unitId: String? = ""
    var bookId: String? = ""
    var sessionId: String? = ""

    override fun onInit() {}
    override fun onCreateItemViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): SectionViewHolder {
        return SectionViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_listen_special_section, parent, false)
        )
    }

    /**
     * The base adapter adds a footer row whose text is a single space.
     */
    override fun hasFooter(): Boolean {
        return true
    }

    override fun getFooterText(): String {
        return " "
    }

    override fun onBindItem(holder: SectionViewHolder, position: Int) {
        val bean = items[position]

        holder.sampleTitle?.text = bean.specialTitle!!

        // Only the combination chargeEnabled, isCharge "1" and status "0" locks the row. Every
        // other branch hides statusImage and routes clicks to itemClickListener. Listeners are set
        // again on each bind because a recycled holder must capture the new position.
        if (chargeEnabled) {
            if ("1" == bean?.isCharge) {
                if ("0" == status) {
                    holder.statusImage?.visibility = View.VISIBLE
                    holder.container?.let {
                        it.setOnClick {
                            clickListener?.onItemSelected(position)
                        }
                    }
                } else {
                    holder.statusImage?.visibility = View.GONE
                    holder.container?.let {
                        it.setOnClick {
                            itemClickListener?.onItemClick(holder.itemView, position)
                        }
                    }
                }
            } else {
                holder.statusImage?.visibility = View.GONE
                holder.container?.let {
                    it.setOnClick {
                        itemClickListener?.onItemClick(holder.itemView, position)
                    }
                }
            }
        } else {
            holder.statusImage?.visibility = View.GONE
            holder.container?.let {
                it.setOnClick {
                    itemClickListener?.onItemClick(holder.itemView, position)
                }
            }
        }
        // The practice, answer and preview buttons are hidden on every bind.
        holder.practiceButton?.visibility = View.GONE
        holder.answerButton?.visibility = View.GONE
        holder.sampleTitle?.text = bean.specialTitle
        // isAnswered is a string, and toBoolean is true only for "true" in any letter case. A
        // value such as "1" therefore shows the prompt instead of the date layout.
        if (!bean.isAnswered.isNullOrEmpty()) {
            if (bean.isAnswered!!.toBoolean()) {
                // A non-empty qTitle is shown as a round label in place of the date title.
                if (!bean.qTitle!!.isEmpty()) {
                    holder.answeredDateTitle?.visibility = View.GONE
                    holder.answerRound?.visibility = View.VISIBLE
                    holder.answerRound?.text = bean?.qTitle
                } else {
                    holder.answeredDateTitle?.visibility = View.VISIBLE
                    holder.answerRound?.visibility = View.GONE
                }
                // With scoreMode 2 and rightRate holding a rate, the score reads the formatted
                // rate plus %. With scoreMode 3 it reads userMark plus 分.
                holder.answeredDate?.text = DateUtil.formatIsoDate(bean.answerDate)
                if (1 == scoreMode || 2 == scoreMode) {
                    val scoreTemp = NumberFormatter.formatDecimalString(bean.rightRate)
                    holder.score?.text = "$scoreTemp%"
                } else if (3 == scoreMode || 4 == scoreMode) {
                    val scoreTemp = NumberFormatter.formatDecimalString(bean.userMark)
                    holder.score?.text = "${scoreTemp}分"
                }
                holder.sampleDateLayout?.visibility = View.VISIBLE
                holder.samplePrompt?.visibility = View.GONE
            } else {
                holder.sampleDateLayout?.visibility = View.GONE
                holder.samplePrompt?.visibility = View.VISIBLE
            }
        } else {
            holder.sampleDateLayout?.visibility = View.GONE
            holder.samplePrompt?.visibility = View.VISIBLE
        }

        holder.answerButton?.visibility = View.GONE
        holder.previewButton?.visibility = View.GONE
        // Runs after the bean-based fill, so a stored record that arrives later replaces the date
        // and score shown here.
        showRecord(bean, holder)

    }

    /**
     * Every view is nullable, so each use goes through ?. and a layout lacking an id simply skips
     * that view.
     */
    class SectionViewHolder(var item: View) : BaseRecyclerAdapter.FooterViewHolder(item) {
        var sampleDateLayout: LinearLayout? = item.findViewById(R.id.llSampleDate)
        var sampleTitle: TextView? = item.findViewById(R.id.tvSampleTitle)
        var answeredDateTitle: TextView? = item.findViewById(R.id.tvAnsweredDateTitle)
        var answeredDate: TextView? = item.findViewById(R.id.tvAnsweredDate)
        var answerRound: TextView? = item.findViewById(R.id.tvAnswerRound)
        var score: TextView? = item.findViewById(R.id.tvScore)
        var samplePrompt: TextView? = item.findViewById(R.id.tvSamplePrompt)
        var statusImage: ImageView? = item.findViewById(R.id.imageStatus)
        var container: ConstraintLayout? = item.findViewById(R.id.consContainer)
        var practiceButton: RoundTextView? = item.findViewById(R.id.tvPractice)
        var answerButton: RoundTextView? = item.findViewById(R.id.tvAnswer)
        var previewButton: RoundTextView? = item.findViewById(R.id.tvPreview)
        /**
         * Set by showRecord and compared by identity in its observer to detect that the row was
         * rebound.
         */
        var boundData: SpecialData? = null
    }

    /**
     * Records data on the holder before starting the query, then applies the AnswerRecord to the
     * same holder only if it still shows that data.
     */
    fun showRecord(data: SpecialData?, holder: SectionViewHolder) {
        // 获取答案，正确率，日期
        holder.boundData = data
        ObservableTask.execute(
            {
                val questionList: List<QuestionBean>? = data?.questionList
                // The first question's QCode is the query key. An empty list or a null list gives
                // an empty string.
                val qCode: String = if (questionList != null && questionList.size > 0) {
                    questionList[0].QCode!!
                } else ""
                AnswerStore
                    .queryRecordInfo(
                        bookId,
                        sessionId,
                        qCode,
                        sourceType,
                        data?.specialID,
                        sectionIndex,
                        unitId,
                        courseId,
                        ""
                    )
            },
            object : BaseObserver<AnswerRecord>() {
                override fun onNext(answerRecord: AnswerRecord) {
                    super.onNext(answerRecord)
                    // If the row showed item 3, was scrolled and rebound to item 10, item 3's late
                    // result finds boundData is item 10 and is dropped. Without this check, the
                    // row would show the wrong date and score.
                    if (holder.boundData !== data) return
                    holder.answeredDate?.text = DateUtil.formatIsoDate(answerRecord.getAnswerDate())
                    if (1 == scoreMode || 2 == scoreMode) {
                        val scoreTemp: String =
                            NumberFormatter.formatDecimalString(answerRecord.getRightRate())
                        holder.score?.text = "$scoreTemp%"
                    } else if (3 == scoreMode || 4 == scoreMode) {
                        val scoreTemp: String =
                            NumberFormatter.formatDecimalString(answerRecord.getMark())
                        holder.score?.text = "${scoreTemp}分"
                    }
                    // Reveals the date layout even when the bean said unanswered, because a stored
                    // record proves an answer exists.
                    holder.sampleDateLayout?.visibility = View.VISIBLE
                    holder.samplePrompt?.visibility = View.GONE
                }
            },
            activity
        )
    }

    /**
     * Same effect as assigning the clickListener property directly.
     */
    fun setOnClickItemPayListener(clickListener: ItemSelectListener?) {
        this.clickListener = clickListener
    }

}
