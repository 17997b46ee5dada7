/*
 * Shows one transcript line per list row, with a speaker icon and the speaker marker stripped from
 * the text. A line containing "W:" or "M:", with an ASCII or a full-width colon, gets the girl or
 * man icon. The last row gets its own padding. getView inflates a row only when no recycled view
 * is passed in, and holderOf keeps the looked-up child views in the row's tag, so each row layout
 * is searched once.
 */
package app.quiz.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.AppUtils
import com.wh.tlbfb.qv.R

class OriginalTextAdapter(private val audioTextList: List<String>) : BaseAdapter() {
    override fun getCount(): Int {
        return audioTextList.size
    }

    override fun getItem(position: Int): Any {
        return audioTextList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.context).inflate(R.layout.item_topic_original_text, parent, false)

        }

        // For a recycled row, the holder comes back from the tag, so its default paddings are the
        // ones captured when that row was first inflated.
        val audioTextHolder = holderOf(convertView!!)

        val text = audioTextList[position]

        // W is tested first, so a line holding both "W:" and "M:" gets the girl icon.
        if (text.contains("W:") || text.contains("W：")) {
            audioTextHolder.logo.visibility = View.VISIBLE
            audioTextHolder.logo.setImageResource(R.drawable.ic_audio_girl)
        } else if (text.contains("M:") || text.contains("M：")) {
            audioTextHolder.logo.visibility = View.VISIBLE
            audioTextHolder.logo.setImageResource(R.drawable.ic_audio_man)
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so text in unmarked lines stays
            // aligned with marked ones.
            audioTextHolder.logo.visibility = View.INVISIBLE
        }

        // Every marker is removed, not only a leading one, and the spaces around it stay: "W: Hi
        // M: ok" becomes " Hi  ok".
        val newText = text.replace("(W:)|(M:)|(W：)|(M：)".toRegex(), "")
        audioTextHolder.text.setTextColor(AppUtils.getColor(R.color.item_black_text_color_daylight))
        audioTextHolder.text.text = newText

        // Every other row resets to its default padding, because a recycled view may still carry
        // the last-row padding.
        if (position == count - 1) {
            audioTextHolder.container.setPadding(AppUtils.getDimensionPixelSize(R.dimen.x5),
                AppUtils.getDimensionPixelSize(R.dimen.x10),
                AppUtils.getDimensionPixelSize(R.dimen.x5),
                AppUtils.getDimensionPixelSize(R.dimen.x10))
        } else {
            audioTextHolder.container.setPadding(audioTextHolder.defaultPaddingLeft,
                audioTextHolder.defaultPaddingTop,
                audioTextHolder.defaultPaddingRight,
                audioTextHolder.defaultPaddingBottom)
        }

        return convertView
    }

    private fun holderOf(view: View): OriginalTextHolder {
        return when {
            view.tag != null -> view.tag as OriginalTextHolder
            else -> {
                val audioTextHolder = OriginalTextHolder(view)
                view.tag = audioTextHolder
                audioTextHolder
            }
        }
    }

    /**
     * The default paddings are read once, at construction, from the inflated layout, before
     * getView calls setPadding.
     */
    class OriginalTextHolder(view: View) {
        var container: LinearLayout = view.findViewById(R.id.llTopicContainer)
        val defaultPaddingLeft: Int = container.paddingLeft
        val defaultPaddingTop: Int = container.paddingTop
        val defaultPaddingRight: Int = container.paddingRight
        val defaultPaddingBottom: Int = container.paddingBottom
        var text: TextView = view.findViewById(R.id.tvAudioText)
        var logo: ImageView = view.findViewById(R.id.imageLogo)
    }
}
