/*
 * Serves a fixed list of question fragments to a view pager and rejects an empty list at
 * construction. getItemPosition reports every page as changed, and saveState keeps nothing, so
 * pages always come from pagers as it is now.
 */
package app.quiz.adapter

import android.os.Parcelable
import android.view.View
import androidx.fragment.app.Fragment
import app.ui.base.BaseFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class QuestionPagerAdapter(fm: FragmentManager, pagers: List<BaseFragment>) : FragmentStatePagerAdapter(fm, 1) {

    var pagers: List<BaseFragment>? = null

    init {
        when {
            // An empty list fails at once with a NullPointerException instead of producing a pager
            // with no pages.
            pagers.isEmpty() -> throw NullPointerException("试题不能为空")
            else -> this.pagers = pagers
        }
    }

    override fun getItem(position: Int): Fragment {
        when {
            // pagers is a public var, so these checks also throw if it is later set to null or to
            // an empty list.
            pagers == null || pagers!!.isEmpty() -> throw NullPointerException("试题页面数据为空")
            else -> return pagers!![position]
        }
    }

    override fun getCount(): Int {
        when {
            pagers == null || pagers!!.isEmpty() -> throw NullPointerException("试题页面数据为空")
            else -> return pagers!!.size
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return (obj as Fragment).view == view
    }

    // POSITION_NONE, so pages are rebuilt on notifyDataSetChanged()
    override fun getItemPosition(obj: Any): Int {
        return -2
    }

    override fun saveState(): Parcelable? {
        return null
    }
}
