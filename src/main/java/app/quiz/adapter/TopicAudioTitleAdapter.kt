/*
 * Shows a list of AudioGroup titles in which at most one row, the one at selectedIndex, is
 * highlighted and carries a VoicePlayingView animation. Callers set the selected row and the play
 * state through the two setters. getView reads both fields, so a change shows only on rows bound
 * after it. Each row is inflated from item_audio_title or reused from convertView. holderOf
 * returns the ViewHolder stored in the view's tag, or builds a new one from the view's children.
 */
package app.quiz.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import app.exam.model.AudioGroup
import app.util.AppUtils
import com.gardavio.eng100.base.view.VoicePlayingView
import com.gardavio.eng100.ixritix.R

class TopicAudioTitleAdapter(private val audioList: MutableList<AudioGroup>) : BaseAdapter() {

    /**
     * -1 marks no row as selected, since positions start at 0. The divider check then compares
     * against -2, which also matches no row.
     */
    private var selectedIndex: Int = -1
    /**
     * Read only when the selected row is bound: true starts its VoicePlayingView and false stops
     * it.
     */
    private var playing = true

    /**
     * Each construction runs four findViewById lookups. A field is null when its id is missing
     * from the inflated layout, so every use below goes through ?.
     */
    class ViewHolder(view: View) {
        var titleView: TextView? = null
        var voicePlayView: VoicePlayingView? = null
        var layout: RelativeLayout? = null
        var lineView: View? = null

        init {
            titleView = view.findViewById(R.id.tvAudioTitle)
            voicePlayView = view.findViewById(R.id.voicePlayView)
            layout = view.findViewById(R.id.rlAudioTitle)
            lineView = view.findViewById(R.id.viewLine)
        }
    }

    private fun holderOf(itemView: View): ViewHolder? {
        val tag = itemView.tag
        return if (tag == null) {
            ViewHolder(itemView)
        } else tag as ViewHolder
    }

    /**
     * The index is not range-checked. With 5 rows and an index of 5, no row is highlighted, but
     * row 4 still gets a transparent divider because 4 equals 5 - 1.
     */
    fun setSelectedIndex(audioIndex: Int) {
        this.selectedIndex = audioIndex
    }

    /**
     * 停止或继续点动画
     */
    fun setPlaying(play: Boolean) {
        this.playing = play
    }

    override fun getCount(): Int {
        return audioList.size
    }

    override fun getItem(i: Int): Any {
        return audioList[i]
    }

    /**
     * The id is the position itself, so it is stable only while the list is not reordered.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = LayoutInflater.from(parent?.context)
            // attachToRoot is false, so the parent is used only for layout params and the list
            // adds the view itself.
            convertView = inflater.inflate(R.layout.item_audio_title, parent, false)
        }
        val holder = holderOf(convertView!!)
        val audioInfo = audioList[position]
        holder?.titleView?.text = audioInfo.showText
        if (position == selectedIndex) {
            holder?.titleView?.setTextColor(AppUtils.getColor(R.color.app_main_color))
            holder?.layout?.setBackgroundColor(AppUtils.getColor(R.color.translate_color_88111111))
            holder?.lineView?.setBackgroundColor(AppUtils.getColor(R.color.translate))

            holder?.voicePlayView?.visibility = View.VISIBLE
            if (playing) {
                holder?.voicePlayView?.start()
            } else {
                holder?.voicePlayView?.stop()
            }
        } else {
            holder?.titleView?.setTextColor(AppUtils.getColor(R.color.white))
            holder?.layout?.setBackgroundColor(AppUtils.getColor(R.color.translate))
            holder?.lineView?.setBackgroundColor(AppUtils.getColor(R.color.translate_color_99eeeeee))
            // A reused view may come from a row that was selected, so its animation is stopped
            // before the view is hidden.
            holder?.voicePlayView?.stop()
            holder?.voicePlayView?.visibility = View.GONE
        }
        // The divider of the selected item and of the item above it stays transparent
        if (position == selectedIndex || position == selectedIndex - 1) {
            holder?.lineView?.setBackgroundColor(AppUtils.getColor(R.color.translate))
        } else {
            holder?.lineView?.setBackgroundColor(AppUtils.getColor(R.color.translate_color_99eeeeee))
        }
        return convertView
    }


}
