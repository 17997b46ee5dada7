/*
 * Shows PartInfo sections in a ListView-style BaseAdapter, with one reused row per part. getView
 * first shows the part's own lastData. loadLastData then looks up a JSON history cached in shared
 * preferences and hands the matching text to SectionHistoryObserver. That observer overwrites the
 * row only if its historyView tag still equals the position the lookup started for. Each root view
 * keeps its ViewHolder in its tag, so findViewById runs once per inflated row.
 */
package com.wh.listen.fullmarks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util.JsonUtils
import app.util.SharedPrefsUtils
import app.answer.store.AnswerKeys
import app.common.util.rx.ObservableTask
import com.wh.listen.fullmarks.R
import com.wh.listen.fullmarks.data.CacheData
import com.wh.listen.fullmarks.data.PartInfo

class FullMarksSectionsAdapter(
    var activity: AppCompatActivity,
    var dataList: List<PartInfo>,
) : BaseAdapter() {

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return ""
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var rootView = convertView
        if (rootView == null) {
            rootView = LayoutInflater.from(parent?.context).inflate(R.layout.item_full_marks_sections, parent, false)
        }
        val holderView = getViewHolder(rootView!!)
        val data = dataList[position]
        holderView.titleView?.text = data.partName

        holderView.historyView?.text = data.lastData
        // This tag lets SectionHistoryObserver drop a late result after this recycled view has
        // been rebound to another row, so it must be set before loadLastData starts.
        holderView.historyView?.tag = position
        loadLastData(data, holderView, position)

        // Only the last row hides its divider. With 5 parts, position 4 gets GONE and positions 0
        // to 3 get VISIBLE.
        if (position == count - 1) {
            holderView.listLine?.visibility = View.GONE
        } else {
            holderView.listLine?.visibility = View.VISIBLE
        }
        return rootView
    }

    /**
     * A root view's tag is used only for the holder, so the cast holds. The position tag is set on
     * historyView, never on the root view.
     */
    fun getViewHolder(itemView: View): ViewHolder {
        if (itemView.tag == null) {
            val holderView = ViewHolder(itemView)
            itemView.tag = holderView
        }
        return itemView.tag as ViewHolder
    }

    fun loadLastData(part: PartInfo, holderView: ViewHolder, position: Int) {
        ObservableTask.execute({
            val model = AnswerKeys
            // The history for all parts is one JSON string stored under this key pair. A missing
            // or empty value leaves the result as an empty string.
            val content = SharedPrefsUtils.getStringPreference(model.fullMarksKey, model.partCellAnsweredKey)
            var lastHistory = ""
            if (!content.isNullOrEmpty()) {
                val historyVo = JsonUtils.fromJson(content, CacheData::class.java)
                if (historyVo != null) {
                    if (historyVo.cacheDataList != null) {
                        for (item in historyVo.cacheDataList!!) {
                            // The first entry with a matching partID wins. With no match the
                            // lambda returns an empty string, which SectionHistoryObserver
                            // ignores, so the row keeps data.lastData.
                            if (item.partID == part.partID) {
                                lastHistory = item.lastData
                                break
                            }
                        }
                    }
                }
            }
            lastHistory
        }, SectionHistoryObserver(holderView, position), activity)
    }

    class ViewHolder {
        constructor(itemView: View) {
            titleView = itemView.findViewById(R.id.sectionTitle)
            historyView = itemView.findViewById(R.id.sectionHistory)
            listLine = itemView.findViewById(R.id.listLine)
        }

        var titleView: TextView? = null
        var historyView: TextView? = null
        var listLine: View? = null
    }

}
