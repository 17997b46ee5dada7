/*
 * Lists the specific listening and speaking question types. Each one has a display label and the
 * broad QTypeEntry kind it is handled as, and several types share a single kind.
 */
package com.wh.tlbfb.qv.data

/**
 * Both properties are var, so assigning one changes that enum constant everywhere in the process.
 */
enum class TTypeEntry(var typeName: String, var qTypeEntry: QTypeEntry) {

    none("空类型", QTypeEntry.none)
    , title("标题", QTypeEntry.title)

    , shorttopic_single("听力短对话选择题", QTypeEntry.radio)//听力短对话
    , longtopic_single("听力长对话选择题", QTypeEntry.radio)//听力长对话
    , monologue_single("听力独白选择题", QTypeEntry.radio)//听力独白篇
    , shorttopic_truefalse("听力短对话判断题", QTypeEntry.truefalse)//听力短对话
    , longtopic_truefalse("听力长对话判断题", QTypeEntry.truefalse)//听力长对话
    , longtopic_askanswer_blank("听力问答题", QTypeEntry.askquestion)//听力问答
    , monologue_truefalse("听力独白判断题", QTypeEntry.truefalse)//听力独白篇

    , sentence_blank("听力补全句子题", QTypeEntry.blank)//补全句子
    , longtopic_blank("听力补全对话题", QTypeEntry.blank)//补全对话
    , monologue_table_blank("听力独白表格填空题", QTypeEntry.table)//听力独白表格输入
    , longtopic_table_blank("听力长对话表格填空题", QTypeEntry.table)//听力长对话表格输入
    , monologue_blank("听力补全短文题", QTypeEntry.blank)//补全短文

    , monologue_adapter_multiple("听力多选匹配题", QTypeEntry.blank)//匹配类型
    , monologue_adapter_single("听力单选匹配题", QTypeEntry.blank)//匹配类型

    , readingaloud("短文朗读", QTypeEntry.listenspeak_readingaloud)
    , oralexpression("口头表达", QTypeEntry.listenspeak_oralexpression)
}
