/*
 * Lists the kinds of events as constants that carry no data, so any payload travels in a separate
 * object. ordinal() follows declaration order, so inserting a constant in the middle shifts the
 * numbers of all later ones wherever ordinals are stored or compared as ints.
 */
package com.gardavio.eng100.base.bean.eventbus;

public enum EventBusType {
    /**
     * Use the constant exactly as spelled; references elsewhere rely on this exact name.
     */
    LGOIN,                  // 登录事件
    EXIT,                   // 退出事件
    MAIN_USER,              // 用户信息变更事件
    REMOVE_QUESTION_CARD,   // 移除答题卡
    SYNC_RECORD ,           // 同步qcard
    NEXT_SAMPLE,            // 切换到查看答题卡，当用户的模式是非点读模式，点击继续，通知答题卡
    CLOSE_AUDIO_TEXT,       // 点击切换qcard数据时，关闭点读页面
    UPDATE_IS_OPEN_WINDOW_DIALOG_TRUE, // 是否可供互斥，为true表示下载窗口展示时，数据库更新窗口为不可开
    UPDATE_IS_OPEN_WINDOW_DIALOG_FALSE, // 是否可供互斥，为false表示数据库更新窗口展示时，下载窗口为不可开
    UPDATE_IS_SAVE_RECORD_FALSE,         // 点击了查看某个答题卡，当去掉了可互斥的标识时，通知隐藏答题记录窗口
    OPEN_LOOK_RECORD_QCARD_STATE, // 在估分数据的qcard时，通知展示到查看他人答题卡状态
    /**
     * Separate from DOWNLOAD_HOME; the two are distinct constants and compare unequal.
     */
    DOWNLOAD_REFRESH,
    DOWNLOAD_HOME,          // 处理下载页面中已购列表，删除掉相关课程，并刷新
    REFRESH_QUESTION_CARD,   // 刷新答题卡
    SHOW_NEW_COUPON, //显示最新优惠券
    /**
     * The trailing comma before the closing brace is allowed in a Java enum and declares no extra
     * constant.
     */
    UPDATE_ACTIVATE_CODE,   // 激活码变化了，通知其它模块更新
}
