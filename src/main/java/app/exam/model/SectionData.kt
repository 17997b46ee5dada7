/*
 * Pairs a title with a score, both kept as nullable strings.
 */
package app.exam.model

data class SectionData(
    val title: String?,
    val score: String?
)
