/*
 * Builds a placeholder QuestionPagerModel from three empty strings and a new, empty, mutable
 * section list.
 */
package app.exam.model

fun createEmpty() : QuestionPagerModel {
    val allSection = mutableListOf<Section>()
    return QuestionPagerModel("","","",allSection)
}
