/*
 * Binds QuestionData items to RecyclerView rows through BaseRecyclerAdapter, which also adds a
 * footer. onBindItem sets the title, the click route, and the answered date and score from the
 * item itself. It then calls showRecord, which asks AnswerStore for the stored answer record using
 * the adapter's query fields plus the item's qCode and answerType. When that record arrives,
 * AnswerTimeObserver rewrites the date, hides the score and forces the date block visible. For
 * that reason, sourceId, userId, recordCode, selectedIndex and score should be set before rows
 * bind.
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
import app.ui.dialog.BaseRecyclerAdapter
import app.common.widget.listener.PageChangeListener
import app.util.DateUtil
import app.util.NumberFormatter
import app.config.fullmarks.ItemSelectListener
import app.answer.store.AnswerStore
import com.wh.tlbfb.qv.utils.onClick
import app.common.util.rx.ObservableTask
import com.flyco.roundview.RoundTextView
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.QuestionData

class ListenQuestionSectionAdapter constructor(
    context: AppCompatActivity,
    dataList: List<QuestionData>
) : BaseRecyclerAdapter<QuestionData, ListenQuestionSectionAdapter.ViewHolder>(context, dataList) {

    /**
     * Both listeners can only be replaced through the set methods below. A null listener makes the
     * row click do nothing.
     */
    var payListener: ItemSelectListener? = null
        private set
    var actionListener: PageChangeListener? = null
        private set
    /**
     * selectedIndex, score, recordCode, sourceId and userId are read only by showRecord, as
     * arguments to AnswerStore.queryRecordInfo for every bound row.
     */
    var selectedIndex: Int=0
    var score:Int=0
    var sortType = "0"
    /**
     * The charge mode is compared only to "0". In that mode, charged items show the status image
     * and send clicks to payListener; any other mode lets them open like free items.
     */
    var chargeMode:String = "0"
    var recordCode:String?=""
    var sourceId:String?=""
    var userId:String?=""
    /**
     * Picks how the score is shown: 1 or 2 show rightRate as a percentage, 3 or 4 show userMark
     * with the points suffix, and any other value leaves scoreView as it was.
     */
    var answerMode:Int=0

    fun setOnClickItemPayListener(listener: ItemSelectListener?) {
        payListener = listener
    }

    fun setOnClickActionListener(listener: PageChangeListener?) {
        actionListener= listener
    }


    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_listen_special_section, parent, false)
        return ViewHolder(itemView)
    }

    public override fun onBindItem(holder: ViewHolder, position: Int) {
        val data = items[position] as QuestionData
        // titleText must be non-null here or binding throws.
        holder.sampleTitleView?.text = data.titleText!!
        holder.previewButton?.visibility=View.GONE
        if("1"==data.isCharge){
            if("0"==chargeMode){
                holder.statusImage?.visibility=View.VISIBLE
                holder.containerLayout?.onClick {
                    // The pay route reports only the position; free items and non-"0" modes call
                    // onPageChanged with page 2 and the position instead.
                    payListener?.onItemSelected(position)
                }
            }else{
                holder.statusImage?.visibility=View.GONE
                holder.containerLayout?.onClick {
                    actionListener?.onPageChanged(2,position)
                }
            }
        }else{
            holder.statusImage?.visibility=View.GONE
            holder.containerLayout?.onClick {
                actionListener?.onPageChanged(2,position)
            }
        }
        holder.sampleTitleView?.text = data.titleText
        // toBoolean is true only for "true" in any letter case. For example, "TRUE" counts as
        // answered, while "1" or "yes" shows the prompt instead.
        if (!data.isAnswered.isNullOrEmpty()&&data.isAnswered!!.toBoolean()){
            holder.answeredDateView?.text = DateUtil.formatIsoDate(data.answerDate)
            when (answerMode) {
                1,2->{
                    // For answered items in these modes rightRate, and in modes 3 and 4 userMark,
                    // must be non-null or the !! throws.
                    if (data.rightRate!!.isNotEmpty()) {
                        val rate= NumberFormatter.formatDecimalString(data.rightRate)
                        holder.scoreView?.text = rate+"%"
                    } else
                        holder.scoreView?.visibility = View.GONE
                }
                3,4->{
                    if (data.userMark!!.isNotEmpty()) {
                        val rate= NumberFormatter.formatDecimalString(data.userMark)
                        holder.scoreView?.text = rate+"分"
                    } else
                        holder.scoreView?.visibility = View.GONE
                }
            }

            holder.sampleDateLayout?.visibility = View.VISIBLE
            holder.samplePromptView?.visibility = View.GONE
            if("1"==data.answerType){
                holder.answeredDateTitleView?.text = "练习时间:"
            }else if("2"==data.answerType){
                holder.answeredDateTitleView?.text = "考试时间:"
            }
        } else {
            holder.sampleDateLayout?.visibility = View.GONE
            holder.samplePromptView?.visibility = View.VISIBLE
        }
        holder.practiceButton?.visibility = View.GONE
        holder.answerButton?.visibility = View.GONE
        holder.previewButton?.visibility = View.GONE
        // This runs for every bound row, including unanswered ones, so a delivered record later
        // replaces the date and score shown above.
        showRecord(data,holder)
    }

    override fun hasFooter(): Boolean {
        return true
    }

    /**
     * The footer row that hasFooter enables shows a single space.
     */
    override fun getFooterText(): String {
        return " "
    }

    override fun onInit() {}


    /**
     * The empty strings fill two queryRecordInfo arguments that this adapter does not vary. The
     * returned AnswerRecord goes to AnswerTimeObserver with this holder, and no position check is
     * made before it writes.
     */
    fun showRecord(data: QuestionData?, holder: ViewHolder) {
        ObservableTask.execute({
            AnswerStore.queryRecordInfo(
                sourceId,
                userId,
                data?.qCode,
                selectedIndex,
                "",
                score,
                recordCode,
                data?.answerType,
                ""
            )
        }, AnswerTimeObserver(holder), activity)
    }

    class ViewHolder : BaseRecyclerAdapter.FooterViewHolder {
        constructor(item: View) : super(item) {
            itemView = item
            sampleDateLayout = itemView.findViewById(R.id.llSampleDate)
            sampleTitleView = itemView.findViewById(R.id.tvSampleTitle)
            answeredDateTitleView = itemView.findViewById(R.id.tvAnsweredDateTitle)
            answeredDateView = itemView.findViewById(R.id.tvAnsweredDate)
            scoreView = itemView.findViewById(R.id.tvScore)
            samplePromptView = itemView.findViewById(R.id.tvSamplePrompt)
            statusImage = itemView.findViewById(R.id.imageStatus)
            containerLayout=itemView.findViewById(R.id.consContainer)
            practiceButton=itemView.findViewById(R.id.tvPractice)
            answerButton=itemView.findViewById(R.id.tvAnswer)
            previewButton=itemView.findViewById(R.id.tvPreview)
        }

        var itemView: View
        var sampleDateLayout: LinearLayout? = null
        var answeredDateTitleView: TextView? = null
        var answeredDateView: TextView? = null
        var sampleTitleView: TextView? = null
        var samplePromptView: TextView? = null
        var scoreView: TextView? = null
        var previewButton: RoundTextView? = null
        var practiceButton: RoundTextView? = null
        var answerButton: RoundTextView? = null
        var statusImage: ImageView? = null
        var containerLayout:ConstraintLayout?=null
    }


}
