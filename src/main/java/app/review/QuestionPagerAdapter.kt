package app.review

import androidx.fragment.app.Fragment

import com.wh.listen.fullmarks.data.Level
import com.wh.listen.fullmarks.data.QuestionType

import app.config.fullmarks.ListenSectionFragment

import e.m.a.n_2
import e.m.a.j_2

class QuestionPagerAdapter(
    fm: j_2,
    var pagerList: List<ListenSectionFragment>,
    var questionTypeList: ArrayList<QuestionType>?,
    var levelList: ArrayList<Level>?
) :
    n_2(fm, 1) {

    override fun a(position: Int): Fragment {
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
