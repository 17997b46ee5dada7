package app.review

import androidx.fragment.app.Fragment

import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.QuestionType

import app.config.fullmarks.ListenSectionFragment

import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentManager

class QuestionPagerAdapter(
    fm: FragmentManager,
    var pagerList: List<ListenSectionFragment>,
    var questionTypeList: ArrayList<QuestionType>?,
    var levelList: ArrayList<Level>?
) :
    FragmentPagerAdapter(fm, 1) {

    override fun getItem(position: Int): Fragment {
        return pagerList[position]
    }

    override fun getCount(): Int {
        return pagerList.size
    }

    /**
     * questionTypeList takes precedence over levelList; whichever is used needs an entry for every
     * pager position. Both null gives an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        if (questionTypeList != null) {
            return questionTypeList?.get(position)?.typeName
        }
        if (levelList != null) {
            return levelList?.get(position)?.name
        }
        return ""
    }

}
