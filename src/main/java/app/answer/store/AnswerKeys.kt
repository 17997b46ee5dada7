/*
 * Holds two string keys as constants on a singleton object.
 */
package app.answer.store

object AnswerKeys {
    /** 满分 */
    val fullMarksKey = "full_marks"

    val partCellAnsweredKey = "part_cell_answered_key"
}
