package app.quiz.callback

import app.exam.model.QuestionBlank
import app.ui.base.mvp.StringCallback2

/**
 * Callback delivering a list of QuestionBlank items and the selected pager index.
 */
interface DataListView : StringCallback2 {

    fun showDataList(dataList: List<QuestionBlank>)

    fun onPagerSelected(pagerIndex: Int)
}
