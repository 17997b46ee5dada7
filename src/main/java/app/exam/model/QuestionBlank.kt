/*
 * Holds a question's code, sort, score and mark; resultType alone is non-nullable.
 */
package app.exam.model

data class QuestionBlank(
    val questionCode:String?,
    val sort:String?,
    val score:Float?,
    val mark:Float?,
    val resultType:Int
)
