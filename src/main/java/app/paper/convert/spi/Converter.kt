package app.paper.convert.spi

/**
 * Converter allows to convert class [T] into class [R].
 * @param T from.
 * @param R to.
 *
 */
interface Converter<T,R> {
    /**
     * Fills the target passed as to from on; nothing is returned, so callers must supply a mutable
     * target.
     */
    fun convert(on:T, to:R)
}
