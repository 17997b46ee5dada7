/*
 * Binds each SpecialData item to a row with three tappable areas and shows its answer statistics.
 * A charged item is locked when lockState is "0", and then every area reports only the position to
 * onClickItemPayListener; otherwise each area reports its index and the position to
 * onClickActionListener. Each bind fills the statistics from the item, then starts a background
 * AnswerStore query whose SkillsRecordCallback overwrites them, but only if the holder still shows
 * the same item. The query reads the adapter's mutable parameter fields at bind time. A footer is
 * always present.
 */
package com.wh.listen.fullmarks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseRecyclerAdapter
import app.common.widget.listener.PageChangeListener
import app.db.update.model.AnswerRecord
import app.util.DateUtil
import app.util.NumberFormatter
import app.config.fullmarks.ItemSelectListener
import app.answer.store.AnswerStore
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.flyco.roundview.RoundLinearLayout
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.SpecialData

class ListenSkillsSectionsAdapter(
    context: AppCompatActivity,
    data: List<SpecialData>
) :
    BaseRecyclerAdapter<SpecialData, ListenSkillsSectionsAdapter.ViewHolder>(context, data) {

    /**
     * The first argument tells which area was tapped: 0 for pointTipLayout, 1 for skillsLayout and
     * 2 for questionTestLayout. The second argument is the adapter position.
     */
    var onClickActionListener: PageChangeListener? = null
    /**
     * Receives only the position, whichever of the three areas was tapped on a locked charged
     * item.
     */
    var onClickItemPayListener: ItemSelectListener? = null

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent?.context!!).inflate(
                R.layout.item_listen_skills_section,
                parent,
                false
            )
        )
    }

    override fun onBindItem(holder: ViewHolder, position: Int) {
        val bean = items[position]
        // Locking needs both conditions. With the default lockState of "", a charged item still
        // opens pages; only "0" routes it to the pay listener.
        if (bean.isCharge == "1") {
            if ("0" == lockState) {
                holder.statusImage?.visibility = View.VISIBLE
                holder.pointTipLayout?.setOnClickListener {
                    // The position is captured when the row is bound, so the listener receives the
                    // position at that moment.
                    onClickItemPayListener?.onItemSelected(position)
                }
                holder.skillsLayout?.setOnClickListener {
                    onClickItemPayListener?.onItemSelected(position)
                }
                holder.questionTestLayout?.setOnClickListener {
                    onClickItemPayListener?.onItemSelected(position)
                }
            } else {
                holder.statusImage?.visibility = View.GONE
                holder.pointTipLayout?.setOnClickListener {
                    onClickActionListener?.onPageChanged(0, position)
                }
                holder.skillsLayout?.setOnClickListener {
                    onClickActionListener?.onPageChanged(1, position)
                }
                holder.questionTestLayout?.setOnClickListener {
                    onClickActionListener?.onPageChanged(2, position)
                }
            }
        } else {
            holder.statusImage?.visibility = View.GONE
            holder.pointTipLayout?.setOnClickListener {
                onClickActionListener?.onPageChanged(0, position)
            }
            holder.skillsLayout?.setOnClickListener {
                onClickActionListener?.onPageChanged(1, position)
            }
            holder.questionTestLayout?.setOnClickListener {
                onClickActionListener?.onPageChanged(2, position)
            }
        }
        holder.title?.text = bean.specialTitle
        // The statistics show only when isAnswered parses as true, that is, the text "true" in any
        // letter case; any other value, or null, hides them.
        if (bean.isAnswered?.isNotEmpty() == true && bean.isAnswered?.toBoolean() == true) {
            holder.dateText?.text = DateUtil.formatChineseDate(bean.answerDate)
            val rightRate = NumberFormatter.formatDecimalString(bean.rightRate)
            holder.rightRateText?.text = "$rightRate%"
            holder.rightRateLayout?.visibility = View.VISIBLE
            holder.dateLayout?.visibility = View.VISIBLE
        } else {
            // Both layouts are hidden explicitly because a recycled holder may still be visible
            // from an earlier answered item.
            holder.rightRateLayout?.visibility = View.GONE
            holder.dateLayout?.visibility = View.GONE
        }
        // This runs on every bind. For an unanswered item, it can still make the statistics
        // visible once a record arrives.
        showRecord(bean, holder)
    }

    /**
     * These fields are passed to AnswerStore.queryRecordInfo for every row. A change affects only
     * rows bound afterwards.
     */
    var sectionCode: String? = ""
    var sourceType: String? = ""
    var subjectType: String? = ""
    var count: Int? = 0
    var mode: String? = "1"
    var pageIndex: Int? = 0
    /**
     * Compared with "0" in onBindItem to decide whether charged items are locked.
     */
    var lockState: String? = ""

    /**
     * 获取历史纪录
     */
    fun showRecord(bean: SpecialData?, holder: ViewHolder) {
        // The item is stored on the holder before the callback is built, so the callback captures
        // this item as the one it belongs to.
        holder.boundItem = bean
        ObservableTask.execute({
            val list = bean?.questionList
            // Only the first question's QCode is queried. If the item has no questions, an empty
            // code is sent.
            val qCodes = if (list.isNullOrEmpty()) {
                ""
            } else {
                list[0]?.QCode!!
            }
            AnswerStore.queryRecordInfo(
                sectionCode,
                sourceType, qCodes, count,
                "", pageIndex, subjectType, mode, ""
            )
        }, SkillsRecordCallback(holder), activity)

    }

    class SkillsRecordCallback(
        private val holder: ViewHolder,
    ) :
        BaseObserver<AnswerRecord>() {
        /**
         * Read when the callback is constructed, which is right after showRecord has set
         * holder.boundItem.
         */
        private val boundItem = holder.boundItem

        /**
         * This writes to the holder the callback was created with, only while that holder still
         * shows the same item.
         */
        override fun onNext(bean: AnswerRecord) {
            super.onNext(bean)
            // This is an identity check. If the holder is rebound from item A to item B while A's
            // query is running, the references differ, so A's record is dropped and does not
            // overwrite B's row.
            if (holder.boundItem !== boundItem) return
            val rightRate = NumberFormatter.formatDecimalString(bean.getRightRate())
            holder.dateText?.text = DateUtil.formatChineseDate(bean.getAnswerDate())
            holder.rightRateText?.text = "$rightRate%"
            holder.rightRateLayout?.visibility = View.VISIBLE
            holder.dateLayout?.visibility = View.VISIBLE
        }
    }

    class ViewHolder(itemView: View) : BaseRecyclerAdapter.FooterViewHolder(itemView) {
        var title: TextView? = itemView.findViewById(R.id.tvSampleTitle)
        var rightRateLayout: LinearLayout? = itemView.findViewById(R.id.llAnswerRightRate)
        var dateLayout: LinearLayout? = itemView.findViewById(R.id.llAnswerDate)
        var pointTipLayout: RoundLinearLayout? = itemView.findViewById(R.id.llPointTipAnalysis)
        var skillsLayout: RoundLinearLayout? = itemView.findViewById(R.id.llSkillsAscension)
        var questionTestLayout: RoundLinearLayout? = itemView.findViewById(R.id.llQuestionTest)
        var rightRateText: TextView? = itemView.findViewById(R.id.tvAnswerRightRate)
        var dateText: TextView? = itemView.findViewById(R.id.tvAnswerDate)
        var statusImage: ImageView? = itemView.findViewById(R.id.imageStatus)
        var boundItem: SpecialData? = null
    }

    override fun onInit() {
    }

    /**
     * The footer is always shown, and its text is a single space.
     */
    override fun hasFooter(): Boolean {
        return true
    }

    override fun getFooterText(): String {
        return " "
    }
}
