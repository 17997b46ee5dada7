/*
 * Pairs a ValueState with answer counts; only error and blank counts are reassignable.
 */
package app.exam.model

import com.wh.tlbfb.qv.data.ValueState

data class ChartPieData(
    val valueState: ValueState,
    val correctCount: Int?,
    var errorCount: Int?,
    var blankCount: Int?
)
