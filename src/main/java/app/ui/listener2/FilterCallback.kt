/*
 * Filter step given both values and the converter chain to continue.
 */
package app.ui.listener2

import app.paper.convert.spi.Converter

interface FilterCallback<T, R> {
    fun applyFilter(t: T, r: R, filterChain: Converter<T, R>)
}
