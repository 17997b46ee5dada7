package app.word.ui.view;

import app.mvp.view.View2;

import java.util.List;

/**
 * 功能描述 : 通用列表视图接口
 *
 * @param <T> 详细信息类型
 * @param <V> 项类型
 */
public interface
GenericListView<T, V> extends View2 {

    /**
     * 功能描述 : 显示错误消息
     *
     * @param message 错误消息
     */
    void showWordText(String message);

    /**
     * 功能描述 : 显示详细信息
     *
     * @param data 详细信息
     */
    void showWordDetail(T data);

    /**
     * Takes a list of T, the detail type. The item methods below take V instead.
     */
    void showWords(List<T> t);

    void showSearchResults(List<V> t);

    void showWordList(List<V> t);

    void showWord(V t);
}
