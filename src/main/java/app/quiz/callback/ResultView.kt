package app.quiz.callback

import app.exam.model.ChartPieData
import app.exam.model.ResultData
import app.exam.model.SheetSection
import app.ui.base.mvp.StringCallback2

/**
 * Callback for result screens: it receives ResultData with its raw string, per-section
 * SheetSection results, chart pie data, reset notices and pager index changes.
 */
interface ResultView : StringCallback2 {

    fun showResult(result: ResultData, resultData: String)

    fun showSectionResults(sectionResultList: List<SheetSection>)

    fun onResultReset()

    fun onPagerChanged(pagerIndex: Int)

    fun showChartPie(chartPieData: ChartPieData)
}
