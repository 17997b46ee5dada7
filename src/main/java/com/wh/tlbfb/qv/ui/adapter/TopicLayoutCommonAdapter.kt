/*
 * Feeds a list of answer entries into a list view with one result row per entry. Each row shows
 * the sort number followed by a period, the answer content and the analysis text, and it hides the
 * point view and the button. A click on that hidden button passes the row position to the listener
 * set through setOnItemCommonClickListener.
 */
package com.wh.tlbfb.qv.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.exam.model.AnswerEntry
import com.wh.tlbfb.qv.utils.setClickListener
import com.flyco.roundview.RoundTextView
import com.wh.tlbfb.qv.R

/**
 * Callers must pass a non-null list, because getCount and getItem assert it with !!.
 */
class TopicLayoutCommonAdapter(private val items: List<AnswerEntry>?) : BaseAdapter() {
    /**
     * Anyone can read it, but it is only assigned through setOnItemCommonClickListener.
     */
    var itemClickListener: OnItemCommonClickListener? = null
        private set

    override fun getCount(): Int = items!!.size

    override fun getItem(position: Int): Any = items?.get(position)!!

    /**
     * The id is just the position, so it is not stable when the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when one is given. Otherwise it inflates layout_question_result
        // without attaching it, because the list view attaches the rows itself.
        val view = convertView ?: LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_question_result, parent, false)
        val holder = getViewHolder(view!!)
        val entry = items?.get(position)
        // A questionSortNum of 3 shows as "3.".
        holder.sortNumView?.text = "${entry?.questionSortNum}."
        holder.answerView?.text = entry?.content
        holder.analysisView?.text = entry?.analysis
        holder.pointView?.visibility = View.GONE
        holder.commonButton?.visibility = View.GONE
        // The callback gets the row position, not questionSortNum, even though the listener's
        // parameter is called sort.
        holder.commonButton?.setClickListener {
            itemClickListener?.onItemClick(position)
        }
        return view
    }

    /**
     * Uses the view's tag as the holder when it is one. Otherwise it builds a new holder, which
     * looks up the child views again.
     */
    private fun getViewHolder(view: View): ViewHolder = view.tag as ViewHolder? ?: ViewHolder(view)

    fun setOnItemCommonClickListener(l: OnItemCommonClickListener?) {
        itemClickListener = l
    }

    /**
     * findViewById returns null for ids missing from the row layout, so each field is nullable and
     * getView reaches them with safe calls.
     */
    class ViewHolder(view: View) {
        var sortNumView: RoundTextView? = null
        var answerView: TextView? = null
        var pointView: TextView? = null
        var analysisView: TextView? = null
        var commonButton: RoundTextView? = null

        init {
            sortNumView = view.findViewById(R.id.tvSortNum)
            answerView = view.findViewById(R.id.tvAnswer)
            pointView = view.findViewById(R.id.tvQuestionPoint)
            analysisView = view.findViewById(R.id.tvAnalysisContent)
            commonButton = view.findViewById(R.id.btnCommonQuestion)
        }
    }

    /**
     * Receives the position of the row whose button was clicked.
     */
    interface OnItemCommonClickListener {
        fun onItemClick(sort: Int)
    }
}
