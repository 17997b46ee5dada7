/*
 * Callbacks for a report screen: the parsed ResultData with its raw string, the results for each
 * section, a pie chart, and a pager index.
 */
package app.listen.view

import app.exam.model.ChartPieData
import app.exam.model.ResultData
import app.exam.model.SheetSection
import app.ui.base.mvp.StringCallback2

interface ReportView : StringCallback2 {
    fun showResultReport(result: ResultData,resultData:String)
    fun showSectionResults(sectionResultList: List<SheetSection>)
    fun showPager(pagerIndex: Int)
    fun showChart(chartPieData: ChartPieData)
}
