/*
 * Contract for presenters that attach, query and detach a view of type View2.
 */
package app.mvp.presenter;

import app.mvp.view.View2;

/**
 * Presenter层接口
 */
public interface Presenter<V extends View2> {

    void attachView(V view);

    /**
     * 获取当前绑定的view层
     */
    V getView();

    /**
     * 判断MVPView是否连接上
     */
    boolean isViewAttached();

    /**
     * 断开view
     */
    void detachView();

}
