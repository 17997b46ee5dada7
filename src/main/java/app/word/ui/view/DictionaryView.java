package app.word.ui.view;

import com.gardavio.eng100.word.bean.DictionaryInfo;

import app.mvp.view.PayView;

/**
 * Extends PayView with callbacks for a dictionary's error text, its details and its version
 * string.
 */
public interface DictionaryView extends PayView {

    /**
     * 功能描述 : 显示错误信息
     *
     * @param message 错误信息
     */
    void showDictionaryError(String message);

    /**
     * 功能描述 : 显示单词本信息
     *
     * @param dictionaryInfo 单词本信息
     */
    void showDictionaryInfo(DictionaryInfo dictionaryInfo);

    /**
     * 功能描述 : 显示单词版本号
     *
     * @param version 版本号
     */
    void showDictionaryVersion(String version);
}
