package com.wh.tlbfb.qv.data

/**
 * Book type codes as the server sends them in BookType.
 */
enum class BookTypeEntry(val type: Int) {
    exam_test(1), model_test(2), listen_speak_test(3), talk_test(4), excellent_course_test(5)
}
