/*
 * Unwraps a JSON response envelope and sends its payload to callbacks through RequestObserver.
 */
package com.wh.tlbfb.qv.util

import app.util.JsonUtils
import app.common.util.rx.ObservableTask
import com.gardavio.eng100.base.bean.BaseInfo

/**
 * If code is "0000", data is parsed as T and sent to result. Any other code sends msg to error as
 * a RequestErrorException. onComplete is then called in both cases.
 */
inline fun <reified T : Any> dealResultBody(
    body: String,
    noinline result: (data: T) -> Unit,
    noinline error: (msg: String) -> Unit = {},
    noinline complete: () -> Unit = {}
) {
    ObservableTask.create({
        JsonUtils.fromJson(body, BaseInfo::class.java).run {
            if (code == "0000") {
                it.onNext(JsonUtils.fromJson(data, T::class.java))
            } else {
                it.onError(RequestErrorException(msg))
            }
        }
        it.onComplete()
    }, RequestObserver(result, error, complete))
}

fun main() {}
