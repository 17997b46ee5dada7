/*
 * Shows a count and a list of CommonDataBean items, and reports taps on them. Assigning
 * commonDataList drops the adapter and reruns initView. initView hides the whole layout when the
 * list is empty, writes the list size to the count view, and builds a fresh
 * CommonQuestionTypeAdapter attached to the list view. A tap looks up the item by position in the
 * current list and hands it to listener.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.quiz.adapter2.CommonQuestionTypeAdapter
import app.listener.OnItemClickListener
import com.gardavio.eng100.base.view.NoListView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.data.CommonDataBean
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import kotlin.properties.Delegates

class CommonQuestionMessageLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseComponentLayout(context, attrs, defStyleAttr) {
    private var countView: TextView? = null
    private var listView: NoListView? = null
    /**
     * Receives the tapped item; while it is null, taps are ignored.
     */
    var listener: OnItemSelectListener? = null
    var commonQuestionAdapter: CommonQuestionTypeAdapter? = null

    override fun initAttributes(attrs: AttributeSet) {

    }

    // Rebuilds the view whenever a new list is assigned
    var commonDataList: List<CommonDataBean> by Delegates.observable<List<CommonDataBean>>(ArrayList()) { _, _, _ ->
        commonQuestionAdapter = null
        initView()
    }

    override fun initContext(context: Context) {
        // The view is inflated unattached and then added with addView, so countView and listView
        // refer to views inside this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_common_message_lsit, this, false)
        countView = view.findViewById(R.id.tvCommonQuestionCount)
        listView = view.findViewById(R.id.commonQuestionListView)
        addView(view)
    }

    override fun initView() {
        if (commonDataList.isNotEmpty()) {
            this@CommonQuestionMessageLayout.visibility = View.VISIBLE
        } else {
            this@CommonQuestionMessageLayout.visibility = View.GONE
        }
        // Example: a list of three items shows "3". An empty list shows "0", but the layout is
        // already GONE.
        countView?.text = "${commonDataList.size}"
        // The adapter and its click listener are created when none exists (assigning a new list
        // drops the old one); other calls keep that adapter and just notify it.
        if (commonQuestionAdapter == null) {
            commonQuestionAdapter = CommonQuestionTypeAdapter(commonDataList)
            commonQuestionAdapter!!.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // This reads commonDataList when the tap happens, not when the adapter was
                    // built. position therefore indexes whatever list is assigned at that moment.
                    val entry = commonDataList[position]
                    listener?.onItemSelected(entry)
                }
            })
            listView?.adapter = commonQuestionAdapter!!
        } else {
            // Reached only when initView runs again with the adapter kept, which happens when no
            // new list has been assigned since.
            commonQuestionAdapter!!.notifyDataSetChanged()
        }
    }

    override fun setViewEnabled(viewEnable: Boolean) {

    }

    interface OnItemSelectListener {
        fun onItemSelected(commonDataBean: CommonDataBean)
    }


    private var viewCache: HashMap<Int, View>? = null
    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Found views are stored per id and reused until clearViewCache runs.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!!.getOrPut(id) { findViewById(id) }
    }
}
