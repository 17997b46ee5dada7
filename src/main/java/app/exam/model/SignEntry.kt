/*
 * Holds the same three nullable strings as Sign plus point, which defaults to null, with no Gson
 * key names.
 */
package app.exam.model

data class SignEntry(
    val flag: String?,
    val type: String?,
    val sort: String?,
    val point: String? = null
)
