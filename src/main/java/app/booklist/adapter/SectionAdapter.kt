/*
 * Lists SectionData entries in a load-more list, each shown as a title and a score with "分" after
 * it. Every position has the same item type and no footer is shown. getContentView inflates a new
 * row on each call and fills its two text views from items at that position.
 */
package app.booklist.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.exam.model.SectionData
import app.ui.dialog.LoadMoreListAdapter
import com.wh.listen.speak.test.R

/**
 * section list adapter
 */
class SectionAdapter(
    context: AppCompatActivity,
    dataList: List<SectionData>
) : LoadMoreListAdapter<SectionData>(context, dataList) {
    override fun onInit() {}
    override fun hasFooter(): Boolean {
        return false
    }

    override fun getFooterText(): String =
        ""

    /**
     * Every position reports type 0, so all rows share one layout.
     */
    override fun getItemType(position: Int): Int {
        return 0
    }

    /**
     * Returns the section object stored at that position.
     */
    override fun getExtraItem(position: Int): Any {
        return items.get(position)
    }

    /**
     * A new view is inflated on every call, and the otherView passed in is not reused.
     */
    override fun getContentView(position: Int, otherView: View?, otherParent: ViewGroup?): View {
        val convertView = LayoutInflater.from(otherParent?.getContext()).inflate(
            R.layout.item_listen_speak_section,
            otherParent,
            false
        )
        val tvPartTitle = convertView.findViewById<TextView>(R.id.tvPartTitle)
        val tvPartScore = convertView.findViewById<TextView>(R.id.tvPartScore)
        val data = items.get(position)
        if (tvPartTitle != null) {
            tvPartTitle.setText(if (data != null) data!!.title else null)
        }
        if (tvPartScore != null) {
            // The score is turned into text and "分" is appended, so a score of 20 shows as "20分".
            tvPartScore.setText((if (data != null) data!!.score else null).toString() + "分")
        }
        return convertView
    }
}
