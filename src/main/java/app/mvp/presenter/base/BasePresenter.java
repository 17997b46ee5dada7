/*
 * Adds abstract model access, a readiness check and a load step to the weak-reference view
 * handling inherited from AbstractPresenter.
 */
package app.mvp.presenter.base;

import app.mvp.model.Model;
import app.mvp.view.View2;

/**
 * 基础Presenter，编写非常灵活的presenter基类,我们的View和Model定义的是接口或抽象类
 * ，Presenter有了这两个东西，所有的mPresenter都可以写成这样
 */
public abstract class BasePresenter<V extends View2, M extends Model> extends AbstractPresenter<V> {

    public abstract M getModel();

    public abstract void setModel(M model);

    public abstract boolean isModelReady();

    public abstract void load();
}
