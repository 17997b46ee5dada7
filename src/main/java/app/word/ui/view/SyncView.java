package app.word.ui.view;

import app.common.widget.listener.BaseView;

/**
 * Receives SyncPresenter2 results: the sync outcome, an update offer, the last sync time and error
 * text.
 */
public interface SyncView extends BaseView {

    /**
     * 功能描述 : 上传结果
     *
     * @param result 结果信息
     */
    void showSuccess(String result);

    /**
     * 功能描述 : 显示更新内容
     *
     * @param version     版本号
     * @param downloadUrl 下载地址
     */
    void showUpdate(String version, String downloadUrl);

    /**
     * Receives "" when no sync time is stored, never null.
     */
    void showDictionary(String dictionaryTimes);

    /**
     * 功能描述 : 显示错误信息
     *
     * @param message 错误消息
     */
    void showError(String message);
}
