/*
 * Holds the view only through a weak reference, so the presenter never keeps a view alive. getView
 * returns null after detachView or after the view is garbage-collected, so callers should check
 * isViewAttached first.
 */
package app.mvp.presenter.base;

import app.mvp.presenter.Presenter;
import app.mvp.view.View2;

import java.lang.ref.WeakReference;

/**
 * 基类Presenter
 */
public abstract class AbstractPresenter<V extends View2> implements Presenter<V> {
    private WeakReference<V> viewRef;

    @Override
    public void attachView(V view) {
        // A null view is rejected immediately instead of being stored.
        if (view == null)
            throw new NullPointerException("view is null");
        viewRef = new WeakReference<>(view);
    }

    @Override
    public V getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    @Override
    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    @Override
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
        
        }
     // Resetting to null makes both getView and isViewAttached report detached.
     viewRef=null;
    }
}
