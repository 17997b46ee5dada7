package com.wh.tlbfb.qv.data.event

/**
 * Flags of the answering screens' EventBus messages (posted alone or in an EventBusModel).
 */
enum class EventBusFlag {
    Answer_data_changed,
    Notification_flush_question_card,
    Notification_hide_keyboard,
    Notification_jump_common_question,
    Notification_jump_pager,
    Notification_submit_success_listview,
    Notification_submit_success_result,
    Notification_submitssion_result,
    UPDATE_ANSWERED_QUESTION_RECORD
}
