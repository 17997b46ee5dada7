/*
 * Holds a section count, total score and per-section data list, all nullable.
 */
package app.exam.model

data class AllSection(
    val sectionCount:Int?,
    val allScore:Float?,
    val sectionDataList:List<SectionData>?
)
