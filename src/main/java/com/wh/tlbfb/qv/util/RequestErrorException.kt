/*
 * Throwable holding a server message, which RequestObserver passes to onFailure.
 */
package com.wh.tlbfb.qv.util

class RequestErrorException @JvmOverloads constructor(
    message: String?,
    cause: Throwable? = null
) :
    Throwable(message, cause)
