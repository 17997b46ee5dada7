package app.quiz.callback

import app.exam.model.CommonData
import app.ui.base.mvp.StringCallback2

/**
 * Callback with which a view shows loading and receives CommonData.
 */
interface CommonDataView : StringCallback2 {

    fun showLoading()

    fun showCommonData(commonData: CommonData)
}
