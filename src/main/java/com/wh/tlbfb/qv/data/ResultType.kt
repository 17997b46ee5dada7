package com.wh.tlbfb.qv.data

/**
 * How one answer was judged.
 */
enum class ResultType(val type: Int) {
    correct(1), wrong(2), blank(3), unjudgeable(4)
}
