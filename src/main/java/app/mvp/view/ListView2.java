/*
 * Display contract for lists, covering data, error message, loading and offline states.
 */
package app.mvp.view;

import app.common.widget.listener.BaseView;

import java.util.List;

/**
 * 列表数据view层方法
 */
public interface ListView2<T> extends BaseView {

    void showList(List<T> data);


    void showListError(String msg);

    void showLoading3();

    void showNoNetwork();


}
