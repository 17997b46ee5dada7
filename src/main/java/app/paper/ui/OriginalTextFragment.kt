package app.paper.ui

import android.widget.ListView
import app.ui.base.BaseFragment
import app.quiz.adapter.OriginalTextAdapter
import app.util.TextFormatUtil
import com.wh.tlbfb.qv.R

class OriginalTextFragment : BaseFragment() {
    var originalText: String = ""
    val topics: MutableList<String> = ArrayList<String>()

    override fun loadData() {
        originalText = TextFormatUtil.urlDecode(originalText)
        originalText = originalText.replace("\\r|\\n*".toRegex(), "")
        // topics are separated by "$$$"
        val tmps = originalText.split("\\$\\$\\$".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        for (tpc in tmps) {
            if (tpc != null && tpc.isNotEmpty()) topics.add(tpc)
        }
        val listView: ListView? = findCachedView(R.id.topicListView) as ListView?
        if (listView != null) {
            listView.setAdapter(OriginalTextAdapter(topics))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.pager_original
    }

    override fun initListeners() {
    }

    override fun isBackHandled(): Boolean {
        return true
    }

    override fun onVisible() {
    }

    override fun onInvisible() {
    }

    override fun initPresenters() {
    }
}
