package app.common.util.rx

import android.app.Activity
import android.view.View
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Runs work on the io thread and hands the result (or the error) to an observer on the main
 * thread.
 */
object ObservableTask {

    /** Runs block in the background; its return value goes to observer.onNext. */
    @JvmStatic
    fun <T> execute(function: () -> T, observable: Observer<in T>) {
        Observable.fromCallable { function() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observable)
    }

    /** As execute; the activity's observers are left alone once it is finishing. */
    @JvmStatic
    fun <T> execute(block: () -> T, observer: Observer<in T>, activity: Activity?) {
        Observable.fromCallable { block() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter { activity == null || !activity.isFinishing }
            .subscribe(unlessFinishing(observer, activity))
    }

    private fun <T> unlessFinishing(observer: Observer<in T>, activity: Activity?): Observer<T> = object : Observer<T> {
        private fun live() = activity == null || !activity.isFinishing
        override fun onSubscribe(d: Disposable) = observer.onSubscribe(d)
        override fun onNext(t: T & Any) { if (live()) observer.onNext(t) }
        override fun onError(e: Throwable) { if (live()) observer.onError(e) }
        override fun onComplete() { if (live()) observer.onComplete() }
    }

    /** Runs an emitter block in the background; what it emits reaches observer on the main thread. */
    @JvmStatic
    fun <T> create(block: (ObservableEmitter<T>) -> Unit, observer: Observer<in T>) {
        Observable.create<T> { block(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /** Runs the caller's listener setup (which sets each view's own click listener) on several views. */
    @JvmStatic
    fun setOnClickListeners(setup: (View) -> Unit, vararg views: View) {
        views.forEach(setup)
    }
}
