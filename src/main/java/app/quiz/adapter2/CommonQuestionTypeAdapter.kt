/*
 * Binds a list of CommonDataBean rows to an AdapterView. Each row inflates
 * item_common_question_type and fills its ViewHolder with the sort number, the item name and an
 * action button whose label and background follow the answered state. Button taps go to the
 * listener set through setOnItemClickListener, with the row position.
 */
package app.quiz.adapter2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.listener.OnItemClickListener
import app.util.AppUtils
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.ixritix.R
import com.wh.tlbfb.qv.data.CommonDataBean

class CommonQuestionTypeAdapter(private val commonQuestionTypeList: List<CommonDataBean>) : BaseAdapter() {

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return commonQuestionTypeList.size
    }

    override fun getItem(position: Int): Any {
        return commonQuestionTypeList[position]
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Reuses convertView when one is passed, otherwise inflates a new row against parent without
     * attaching it, since the AdapterView attaches rows itself.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val context: Context = parent.context
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_common_question_type, parent, false)
        }
        val holder = getViewHolder(convertView!!)
        val data = commonQuestionTypeList[position]
        val completed = data.isAnswered
        val itemName = data.itemName
        val sortNum = data.sortNum
        holder!!.sortNumView.text = sortNum
        holder.questionView.text = itemName
        // toBoolean ignores case: "true" or "TRUE" picks the first branch, while "1", "yes" or
        // null pick the second.
        if (completed.toBoolean()) {
            holder.actionButton.text = "继续练习"
            holder.actionButton.delegate.setBackgroundColor(AppUtils.getColor(R.color.btn_bg_color_daylight))
        } else {
            holder.actionButton.text = "同类题练习"
            holder.actionButton.delegate.setBackgroundColor(AppUtils.getColor(R.color.app_main_color))
        }
        // Set again on every bind, so a recycled row reports its current position; the safe call
        // means taps do nothing while no listener is set.
        holder.actionButton.setOnClickListener { view -> onItemClickListener?.onItemClick(view, position) }
        return convertView
    }

    /**
     * Returns the holder kept in the view's tag, or builds one from the view when the tag is null;
     * a tag of any other type makes the cast throw ClassCastException.
     */
    fun getViewHolder(itemView: View): ViewHolder? {
        var holder = itemView.tag
        if (holder == null) {
            holder = ViewHolder(itemView)
        }
        return holder as ViewHolder
    }

    inner class ViewHolder(itemView: View) {

        val sortNumView: RoundTextView
        val titleView: TextView
        val questionView: TextView
        val actionButton: RoundTextView

        init {
            sortNumView = itemView.findViewById(R.id.tvSortNum)
            titleView = itemView.findViewById(R.id.tvTestPointTitle)
            questionView = itemView.findViewById(R.id.tvCommonQuestionItem)
            actionButton = itemView.findViewById(R.id.btnCommonQuestion)
        }
    }
}
