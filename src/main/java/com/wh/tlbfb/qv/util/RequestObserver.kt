/*
 * Rx observer that passes each value to onResult and completion to onDone after the base class
 * handles them.
 */
package com.wh.tlbfb.qv.util

import app.common.util.rx.BaseObserver
class RequestObserver<T : Any>(
    private val onResult: (T) -> Unit,
    private val onFailure: (String) -> Unit,
    private val onDone: () -> Unit
) : BaseObserver<T>() {

    override fun onNext(t: T) {
        super.onNext(t)
        onResult(t)
    }

    override fun onError(e: Throwable) {
        super.onError(e)
        // Only a RequestErrorException with a non-null message reaches onFailure. Other errors go
        // to the base class alone.
        if (e is RequestErrorException) onFailure(e.message ?: return)
    }

    override fun onComplete() {
        super.onComplete()
        onDone()
    }
}
