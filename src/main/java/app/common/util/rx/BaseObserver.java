package app.common.util.rx;

import app.util.AppUtils;
import app.common.widget.listener.BaseView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Observer base whose hooks are optional. When a view is given, loading is shown on subscribe and
 * hidden in onComplete and in onError.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    private BaseView view;

    public BaseObserver() {

    }

    public BaseObserver(BaseView view) {
        this.view = view;
    }

    /**
     * Can be called from a worker thread, because onFailure is reached through
     * AppUtils.runOnUiThread.
     */
    public void postFailure(String msg) {
        AppUtils.runOnUiThread(() -> onFailure(msg));
    }

    public void onFailure(String msg) {

    }

    @Override
    public void onSubscribe(Disposable d) {
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
        if (view != null) {
            view.hideLoading();
        }
    }

    @Override
    public void onComplete() {
        if (view != null) {
            view.hideLoading();
        }
    }

    public void onListLoaded(List<T> ts) {

    }
}
