package com.wh.tlbfb.qv.data

/**
 * Whether a value object holds data (NONULL) or is an empty placeholder (NULL).
 */
enum class ValueState {
    NULL, NONULL
}
