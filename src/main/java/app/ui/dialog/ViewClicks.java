/*
 * Turns view clicks into RxJava Observables and throttles them, so a listener hears at most one
 * click per window for each view. Each view gets its own Observable and its own throttle window,
 * and subscribing replaces whatever click listener the view had. Subscription happens right away
 * inside the throttle methods, so they must be called on the main thread.
 */
package app.ui.dialog;

import android.os.Looper;
import android.view.View;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class ViewClicks {

    private static <T> void checkNotNull(T reference, @NonNull String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }

    private static void assertMainThread() {
        // Compares threads rather than loopers. Throwing inside subscribe makes the Observable
        // signal an error instead of installing the click listener.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("当前是非UI线程");
        }
    }

    public static class ViewClickObservable implements ObservableOnSubscribe<View> {

        private View view;


        public ViewClickObservable(View view) {
            this.view = view;
        }

        @Override
        public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<View> emitter) throws Exception {
            assertMainThread();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Clicks that arrive after disposal are dropped rather than emitted.
                    if (!emitter.isDisposed()) {
                        // Emits the view this source was built for, not the click argument.
                        emitter.onNext(view);
                    }
                }
            };
            view.setOnClickListener(listener);
        }
    }

    @CheckResult
    @NonNull
    private static Observable<View> observeClicks(@NonNull View view) {
        checkNotNull(view, "view == null");
        return Observable.create(new ViewClickObservable(view));
    }

    public interface ClickListener<T> {
        void onClick(T value);
    }

    /**
     * 指定毫秒内不能连续点击
     */
    public static void throttleClicksWithin(final ClickListener<View> listener, long time,
                                            @NonNull View... views) {
        for (View view : views) {
            // throttleFirst passes the first click and drops the rest of its window. With time 300
            // and clicks at 0, 100 and 400 ms, the listener sees the clicks at 0 and 400.
            observeClicks(view)
                    .throttleFirst(time, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<View>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull View v) throws Exception {
                            listener.onClick(v);

                        }
                    });
        }


    }

    /**
     * 500毫秒内不能连续点击
     */
    public static void throttleClicks(final ClickListener<View> listener, @NonNull View... views) {

        for (View view : views) {
            // Works the same as throttleClicksWithin, with a fixed 500 ms window.
            observeClicks(view)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<View>() {
                        @Override
                        public void accept(@io.reactivex.annotations.NonNull View view) throws Exception {
                            listener.onClick(view);
                        }
                    });
        }
    }
}
