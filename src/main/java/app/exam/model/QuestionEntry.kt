/*
 * Models one question with its options, signs and answers; each field defaults to null, so callers
 * can pass any subset of them.
 */
package app.exam.model

/**
 * Only score and userMark can be reassigned after construction.
 */
data class QuestionEntry(
    val sortNum: String? = null,
    val questionText: String? = null,
    val questionImage: String? = null,
    val point: String? = null,
    val analysis: String? = null,
    var score: String? = null,
    var userMark: String? = null,
    val signEntries: List<SignEntry>? = null,
    val optionEntries: List<OptionEntry>? = null,
    val answerEntries: List<AnswerEntry>? = null,
    val commonEntry: CommonEntry? = null
)
