package app.quiz.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.exam.model.AudioBean
import app.exam.model.AudioGroup
import app.util.TextFormatUtil
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.data.AudioType

class TopicAudioAdapter(topicAudioList: List<AudioGroup>, audioIndex: Int) : BaseAdapter() {
    private var topicIndex: Int = audioIndex
    private var audioList = ArrayList<AudioGroup>()

    init {
        this.audioList.clear()
        updateAudioList(topicAudioList)
    }

    fun updateAudioList(topicAudioList: List<AudioGroup>) {
        this.audioList.clear()
        if (this.topicIndex != 0) {
            // Only the topicIndex-th (1-based) Topic group is shown
            var topicIndex = 0
            for (item: AudioGroup in topicAudioList) {
                if (item.type == AudioType.Topic.type) {
                    topicIndex++
                    if (topicIndex == this.topicIndex) {
                        this.audioList.add(AudioGroup(filterBeans(item.audioList), item.showText, item.type))
                        break
                    }
                }
            }
        } else {
            for (item: AudioGroup in topicAudioList) {
                val entAudioBeans = item.audioList
                val audioBeans = filterBeans(entAudioBeans)
                this.audioList.add(AudioGroup(audioBeans, item.showText, item.type))
            }
        }
    }

    private fun filterBeans(beans: List<AudioBean>?): List<AudioBean> {
        val audioBeans: MutableList<AudioBean> = ArrayList()
        beans?.forEach { bean ->
            if (!bean.text.isNullOrEmpty()) {
                audioBeans.add(bean)
            }
        }
        return audioBeans
    }

    override fun getCount(): Int {
        return audioList.size
    }

    override fun getItem(position: Int): Any {
        return audioList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(parent?.context).inflate(R.layout.item_audio_player_text, parent, false)
        val holder = when {
            view.tag == null -> AudioTextHolder(view)
            else -> view.tag as AudioTextHolder
        }

        val currentItem = audioList[position]
        var newLine = currentItem.audioList
        val group = currentItem.showText
        val type = currentItem.type

        holder.textView?.text = ""

        if (type == AudioType.Topic.type) {
            if (!group.isNullOrEmpty()) {
                holder.textView?.text = group + "\n"
            }
        }

        newLine?.forEachIndexed { _, bean ->
            var text = TextFormatUtil.urlDecode(bean.text)
            text = text?.replace("\$\$\$", "\n")
            when (type) {
                AudioType.Common.type -> {
                    holder.textView?.append(text + "\n")
                }
                AudioType.Topic.type -> {
                    holder.textView?.append(text)
                }
            }
        }

        return view
    }

    class AudioTextHolder(view: View) {
        var textView: TextView? = view.findViewById(R.id.tvAudioText)

    }
}
