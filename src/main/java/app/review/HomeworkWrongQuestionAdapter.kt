/*
 * Binds a list of ErrorData to rows showing the question type name, special item name and error
 * count, with a divider line under every row but the last. Row views are recycled through
 * convertView, and each row's view holder is cached in the view's tag by getViewHolder, so view
 * lookups run once per inflated view.
 */
package app.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.ErrorData

class HomeworkWrongQuestionAdapter(var dataList: List<ErrorData>?) : BaseAdapter() {

    class HomeworkViewHolder(itemView: View) {
        var titleView: TextView? = null
        var signView: TextView? = null
        var countView: TextView? = null
        var lineView: View? = null

        init {
            titleView = itemView.findViewById(R.id.tvWrongQuestionTypeTitle)
            signView = itemView.findViewById(R.id.tvWrongQuestionSignName)
            countView = itemView.findViewById(R.id.tvQuestionCount)
            lineView = itemView.findViewById(R.id.listLine)
        }
    }

    override fun getCount(): Int {
        // A null list shows no rows.
        return dataList?.size ?: 0
    }

    /**
     * Returns an empty string for every position, so the ErrorData cannot be reached through
     * getItem.
     */
    override fun getItem(position: Int): Any {
        return ""
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_homework_full_marks_wrong_question, parent, false)

        val viewHolder = getViewHolder(view)
        val item = dataList?.get(position)
        viewHolder.titleView?.text = item?.getQuestiontypename()
        viewHolder.signView?.text = item?.getSpecialitemname()

        // Hides the divider on the final row only, e.g. with 3 items position 2 gets GONE and
        // positions 0 and 1 VISIBLE; resetting to VISIBLE matters because a recycled view may come
        // from a former last row.
        if (position == count - 1) {
            viewHolder.lineView?.visibility = View.GONE
        } else {
            viewHolder.lineView?.visibility = View.VISIBLE
        }

        // Each row also shows its error count, turned into text from getErrortimes with toString.
        viewHolder.countView?.text = item?.getErrortimes().toString()
        return view
    }

    /**
     * Creates the holder only for an untagged view; a view whose tag holds another type fails the
     * cast.
     */
    fun getViewHolder(itemView: View): HomeworkViewHolder {
        if (itemView.tag == null) {
            itemView.tag = HomeworkViewHolder(itemView)
        }
        return itemView.tag as HomeworkViewHolder
    }
}
