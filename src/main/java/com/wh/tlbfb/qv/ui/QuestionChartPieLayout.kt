/*
 * Shows a question tally as a pie chart with three slices: correct, wrong and unanswered, plus a
 * vertical legend on the right. initContext creates one PieChart, styles it and adds it to this
 * layout. Assigning pieData calls initView through the observable delegate. initView rebuilds the
 * entries and animates the chart. The default pieData has ValueState.NULL, so nothing is drawn
 * until real counts are assigned.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import app.util.AppUtils
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.wh.tlbfb.qv.R
import app.exam.model.ChartPieData
import com.wh.tlbfb.qv.data.ValueState
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import kotlin.properties.Delegates

class QuestionChartPieLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseComponentLayout(context, attrs, defStyleAttr) {

    /**
     * Created in initContext, which is the only place that assigns it.
     */
    private var chart: PieChart? = null

    // Redraws the chart whenever new data is assigned
     var pieData: ChartPieData by Delegates.observable(ChartPieData(valueState = ValueState.NULL, correctCount = 0, blankCount = 0, errorCount = 0)) { property, oldValue, newValue ->  initView()}

    /**
     * Colors are applied to slices by position, so this order must match the entry order in
     * initView: correct, error, then blank.
     */
    var colors = listOf(
        AppUtils.getColor(R.color.answer_question_correct_background_color),
        AppUtils.getColor(R.color.answer_question_error_background_color),
        AppUtils.getColor(R.color.no_answer_question_chart_background_color)
    )
    override fun initAttributes(attrs: AttributeSet) {}

    override fun initContext(context: Context) {
        chart = PieChart(context)
        // Width fills the parent and height is fixed to the x100 dimension.
        var layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getDimensionPixelSize(R.dimen.x100)
        )
        this.addView(chart, layoutParams)

        // Slice values become shares of the total. For example, 6 correct, 3 wrong and 1 blank
        // give 60, 30 and 10 percent.
        chart?.setUsePercentValues(true)

        chart?.description?.isEnabled = false

        // Extra right offset leaves room for the legend, which is drawn inside the chart at the
        // right edge.
        chart?.setExtraOffsets(0f, 0f, AppUtils.getDimensionPixelSize(R.dimen.x20).toFloat(), 0f)

        chart?.dragDecelerationFrictionCoef = 0.95f

        chart?.setDrawCenterText(false)

        chart?.isDrawHoleEnabled = false
        chart?.setHoleColor(Color.WHITE)

        chart?.setDrawEntryLabels(false)

        chart?.setDrawCenterText(false)

        chart?.rotationAngle = 0f
        chart?.isRotationEnabled = false
        chart?.isHighlightPerTapEnabled = true


        chart?.legend?.isEnabled = true
        chart?.legend?.apply {
            verticalAlignment = Legend.LegendVerticalAlignment.CENTER
            horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
            orientation = Legend.LegendOrientation.VERTICAL
            direction = Legend.LegendDirection.LEFT_TO_RIGHT
            form = Legend.LegendForm.LINE
            // The chart library takes these legend sizes in dp, so pixel dimensions are converted
            // first.
            formSize = AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x20).toFloat());
            formLineWidth =
                AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x15).toFloat())
            isDrawInside = true
            maxSizePercent = 0.20f
            yEntrySpace = AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x5).toFloat())
            yOffset =
                -AppUtils.getDimensionPixelSize(R.dimen.x5).toFloat()
            xOffset = AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x30).toFloat())
            textColor = AppUtils.getColor(R.color.mine_gray_text_color_daylight)
            textSize = AppUtils.pxToSp(
                AppUtils.getDimensionPixelSize(R.dimen.x13).toFloat()
            )
            isWordWrapEnabled = false/*禁止换行*/
        }
    }

    override fun setViewEnabled(viewEnable: Boolean) {
    }

    override fun initView() {
        // The default value carries NULL, so initView builds nothing until real counts arrive.
        if (pieData.valueState == ValueState.NULL) {
            return
        }

        var pieEntries = ArrayList<PieEntry>()
        // Each count is nullable and forced with !!, so a null count throws whenever valueState is
        // not NULL. The label embeds the count, so a count of 5 gives a slice of weight 5 with 5
        // in its legend text.
        pieEntries.add(PieEntry(pieData.correctCount!!.toFloat(), "正确${pieData.correctCount}题"))
        pieEntries.add(PieEntry(pieData.errorCount!!.toFloat(), "错误${pieData.errorCount}题"))
        pieEntries.add(PieEntry(pieData.blankCount!!.toFloat(), "未答${pieData.blankCount}题"))


        // The data set label is empty, so legend rows come only from the three entry labels.
        var dataSet = PieDataSet(pieEntries, "")
        dataSet.sliceSpace = 0f
        dataSet.selectionShift =
            AppUtils.pxToDp(AppUtils.getDimensionPixelSize(R.dimen.x8).toFloat())

        dataSet.setColors(colors)
        var data: PieData = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        // Slice value text is sized to zero, so the counts are read from the legend rather than
        // from the slices.
        data.setValueTextSize(0f)
        data.setValueTextColor(Color.WHITE)
        chart?.setData(data)


        // Clears any highlight left over from earlier data before the new data is shown.
        chart?.highlightValues(null)
        // The Y growth and the spin both run for 1500 ms at the same time. The spin turns one full
        // circle from the current rotationAngle, so starting from 0 it goes to 360.
        chart?.animateY(1500, Easing.EasingOption.EaseInOutQuad)
        chart?.spin(
            1500,
            chart!!.rotationAngle,
            chart!!.rotationAngle + 360,
            Easing.EasingOption.EaseInCubic
        )

    }


}
