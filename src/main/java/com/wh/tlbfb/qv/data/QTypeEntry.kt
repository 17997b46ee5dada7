/*
 * Lists the broad question kinds, each with a display label; TTypeEntry maps its finer types onto
 * these kinds.
 */
package com.wh.tlbfb.qv.data

enum class QTypeEntry(var typeName: String) {
    none("空类型")
    , title("标题")
    , radio("单选题")
    , checkbox("多选题")
    , blank("填空题")
    , table("表格题")
    , truefalse("判断题")
    , askquestion("问答题")

    , subjective("开放题")
    , listenspeak("听说")
    , listenspeak_readingaloud("短文朗读")
    , listenspeak_oralexpression("口头表达")
}
