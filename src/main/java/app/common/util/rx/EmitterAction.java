/*
 * Work that pushes values into an RxJava emitter; RequestHelper runs it on Schedulers.io().
 */
package app.common.util.rx;

import io.reactivex.ObservableEmitter;

public interface EmitterAction<T> {
    void emit(ObservableEmitter<T> emitter);
}
