package app.quiz.callback

import app.ui.base.BaseFragment
import app.ui.base.mvp.StringCallback2

/**
 * Callback handing a view the list of BaseFragment pages to show.
 */
interface PagerListView : StringCallback2 {

    fun showPagers(pagers: List<BaseFragment>)
}
