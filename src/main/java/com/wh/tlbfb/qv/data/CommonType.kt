package com.wh.tlbfb.qv.data

/**
 * Call type of the common-question request: from the answer card or from the review; sent by name.
 */
enum class CommonType {
    card, review
}
