/*
 * Holds one audio clip's URL, timings, texts and repeat count; all fields nullable.
 */
package app.exam.model

data class AudioEntry(
    val url: String?,
    val beforeTime: String?,
    val afterTime: String?,
    val beforeText: String?,
    val afterText: String?,
    val pauseText: String?,
    val playText: String?,
    val originalText: String?,
    val words: String?,
    val repeatNum: Int?
)
