/*
 * Carries one entry's item, question, work and sort fields, all as nullable strings.
 */
package app.exam.model

data class CommonEntry(
    val isAnswered: String?,
    val itemID: String?,
    val itemName: String?,
    val questionCode: String?,
    val sortNum: String?,
    val workID: String?
)
