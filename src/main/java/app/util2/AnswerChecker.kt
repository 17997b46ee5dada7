/*
 * Grades a user answer against a standard answer after URL-decoding, lowercasing and removing
 * spaces from both, where the standard answer may list slash-separated alternatives. getResultType
 * routes six open-ended question types past that comparison, and the other two functions read
 * question type names.
 */
package app.util2

import app.util.TextFormatUtil
import com.wh.tlbfb.qv.data.ResultType
import com.wh.tlbfb.qv.data.TTypeEntry
import java.util.Locale

/**
 * 检查答案是否正确
 */
object AnswerChecker {
    private var separator = "/"          // 分隔符
    private const val blankPattern = "(填空题)|(问答题)"
    private var punctuationPattern = "\\p{P}"

    /**
     * 获取题型名称
     */
    fun getTypeName(type: String?): String {
        if (type == null || type.isEmpty()) {
            return ""
        }

        val typeEntry = TTypeEntry.valueOf(type)
        return typeEntry.qTypeEntry.typeName
    }

    /**
     * 检查答案是否对的
     */
    fun checkAnswer(content: String?, userContent: String?): ResultType {
        val answer = TextFormatUtil.urlDecode(content)?.lowercase(Locale.getDefault())?.replace(" ", "")?.trim()
        val textContent_new = TextFormatUtil.urlDecode(userContent)?.lowercase(Locale.getDefault())?.replace(punctuationPattern.toRegex(), "")
            ?.replace(" ", "")?.trim()
        var answerList: List<String>? = null
        if (answer != null) {
            // The split happens before punctuation is stripped, because the slash is itself
            // punctuation. Example: content "It's/It is" becomes "it's/itis" and splits into
            // "it's" and "itis", which become "its" and "itis"; user text "It is." becomes "itis"
            // and is graded correct.
            answerList = answer.split(separator.toRegex())
        }

        // Null or empty user text is blank before any comparison; a null standard answer then
        // yields wrong.
        if (textContent_new == null || textContent_new.isEmpty()) {
            return ResultType.blank
        }

        for (text in answerList.orEmpty()) {
            val text_new = text.replace(punctuationPattern.toRegex(), "")
            if (text_new == textContent_new) {
                return ResultType.correct
            }
        }

        return ResultType.wrong
    }

    /**
     * 判断题型是否为填空题或问答题
     *
     * @param qTypeName 题型名称
     * @return 是否为填空题或问答题
     */
    fun isBlankOrAnswerType(qTypeName: String): Boolean {
        return Regex(blankPattern).containsMatchIn(qTypeName)
    }

    /**
     * 判断题型类型（包含特殊类型）
     *
     * @param type 题型名称
     * @param content 标准答案
     * @param userContent 用户答案
     * @return 对错结果类型
     */
    fun getResultType(type: String, content: String?, userContent: String?): Int {
        // For these six types the standard answer is ignored; any non-empty raw user text, even
        // only spaces, gives unjudgeable.
        return if ((type == TTypeEntry.longtopic_askanswer_blank.name) ||
            (type == TTypeEntry.longtopic_blank.name) ||
            (type == TTypeEntry.monologue_blank.name) ||
            (type == TTypeEntry.sentence_blank.name) ||
            (type == TTypeEntry.readingaloud.name) ||
            (type == TTypeEntry.oralexpression.name)) {
            // 特殊题型判断逻辑
            if (userContent == null || userContent.isEmpty()) {
                ResultType.blank.type
            } else {
                ResultType.unjudgeable.type
            }
        } else {
            // 普通题型判断
            checkAnswer(content, userContent).type
        }
    }
}
