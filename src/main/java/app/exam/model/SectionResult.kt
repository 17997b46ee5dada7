/*
 * Holds one section's outcome: sort number, score, user mark and per-question results, all
 * nullable.
 */
package app.exam.model

data class SectionResult(
    val sortNum: String?,
    val score: String?,
    val userMark: String?,
    val questionResultList: List<QuestionResult>?
)
