/*
 * Keeps only the flag, sort and content of an option, each nullable.
 */
package app.exam.model

data class OptionEntry (

    val flag: String?,

    val sort: String?,

    val content: String?

)
