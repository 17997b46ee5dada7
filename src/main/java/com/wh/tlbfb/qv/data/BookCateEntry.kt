package com.wh.tlbfb.qv.data

/**
 * Book category codes as the server sends them in BookCate.
 */
enum class BookCateEntry(val type: Int) {
    listening_question(1)
}
