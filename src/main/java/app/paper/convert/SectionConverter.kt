/*
 * Flattens one Slide into a list of QuestionViewEntry rows for display. convert empties the
 * caller's list. For a section-title slide it then adds a header row. It then walks groups, topics
 * and questions, copying signs, options, answers and common data into model entries and
 * URL-decoding most text fields on the way. Each topic becomes one row that carries its questions,
 * its group's options and the sums of its questions' user marks and scores, stored as strings. The
 * list is supplied by the caller and reused, so its earlier contents are replaced.
 */
package app.paper.convert

import app.exam.model.AnswerEntry
import app.exam.model.CommonEntry
import app.exam.model.OptionEntry
import app.exam.model.QuestionEntry
import app.exam.model.QuestionViewEntry
import app.exam.model.SignEntry
import app.exam.model.Slide
import app.paper.convert.spi.Converter
import app.util.TextFormatUtil
import com.wh.tlbfb.qv.data.SlideType
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.data.ValueState

//转换Section Slide 到 QuestionViewEntry
class SectionConverter : Converter<Slide, MutableList<QuestionViewEntry>> {
    override fun convert(slide: Slide, result: MutableList<QuestionViewEntry>) {
        // The caller's list is emptied first, so after the call it holds only this slide's rows:
        // an optional header row, then one row per topic.
        result.clear()
        val title = slide.beginText
        val audio = slide.beginAudio
        var text = slide.title
        var entry: QuestionViewEntry? = null
        // When beginText is present it is put in front of the slide title with two spaces between,
        // so "Part I" and "Listening" give "Part I  Listening".
        if (title != null) {
            text = StringBuilder(title).append("  ").append(text).toString()
        }
        // Only a slide whose slideType equals the sectiontitle constant's name gets a header row.
        // That row has zero marks and no questions or options, and it always comes first in the
        // list.
        if (slide.slideType == SlideType.sectiontitle.name) {
            entry = QuestionViewEntry(
                ValueState.NONULL, "", TTypeEntry.title,
                text, "0", "0", null, null
            )
            result.add(entry)
        }
        //获取slide中的 group
        val groups = slide.groupList
        if (groups != null) {
            // These totals are reset for each topic, so each topic entry carries the sums of its
            // own questions. With two topics scoring 5 and 3, the first shows 5.0 and the second 3.0.
            var ftotalUserMark = 0f
            var ftotalScore = 0f
            for (queGroup in groups) {
                // The group's title text is read once and reused, URL-decoded, as the label of
                // every topic row in this group.
                val text2 = queGroup!!.titleInfo?.text
                //获取options
                val options: MutableList<OptionEntry> = ArrayList()
                val optionValues = queGroup.options
                if (optionValues != null) {
                    //转换 Option for OptionEntry
                    for (op in optionValues) {
                        // Group options keep their content unchanged, while question options below
                        // are URL-decoded. Every topic row of this group receives this same list
                        // instance.
                        options.add(OptionEntry(op!!.flag, op.sort, op.content))
                    }
                }
                //[Entry] TOPIC
                val topics = queGroup.topicList
                if (topics != null) {
                    for (topic in topics) {
                        ftotalUserMark = 0f
                        ftotalScore = 0f
                        // type must be non-null and must match a TTypeEntry constant name, because
                        // it is passed to valueOf when the row is built; otherwise the call
                        // throws.
                        val type = topic!!.type
                        //QuestionEntry
                        val questionList = topic.questionList
                        //questions列表
                        val questions: MutableList<QuestionEntry> = ArrayList()
                        if (questionList != null) {
                            for (question in questionList) {
                                //signs
                                val signs: MutableList<SignEntry> = ArrayList()
                                val signsValues = question!!.signs
                                if (signsValues != null) {
                                    for (sign in signsValues) {
                                        signs.add(
                                            SignEntry(
                                                sign!!.flag,
                                                sign.type,
                                                sign.sort
                                            )
                                        )
                                    }
                                }
                                //options
                                val options2: MutableList<OptionEntry> = ArrayList()
                                val optionValues2 = question.options
                                if (optionValues2 != null) {
                                    for (opt in optionValues2) {
                                        options2.add(
                                            OptionEntry(
                                                opt!!.flag,
                                                opt.sort,
                                                TextFormatUtil.urlDecode(opt.content)
                                            )
                                        )
                                    }
                                }
                                //answer
                                val answerEntries: MutableList<AnswerEntry> = ArrayList()
                                val answersValues = question.answers
                                var answerIndex: String?
                                if (answersValues != null) {
                                    // Each answer is paired with the sign at the same position:
                                    // with signs A and B, the first answer gets index A and the
                                    // second gets B. This expects at least as many signs as
                                    // answers.
                                    for ((position, answer) in answersValues.withIndex()) {
                                        if (signs.isNotEmpty() && signs.size != 0) {
                                            answerIndex = signs[position]!!.flag
                                        } else {
                                            // Without signs, every answer of the question uses the
                                            // question's sortNum as its index.
                                            answerIndex = question.sortNum
                                        }
                                        answerEntries.add(
                                            AnswerEntry(
                                                answer!!.sort,
                                                answer.optSort,
                                                answerIndex,
                                                answer.type,
                                                TextFormatUtil.urlDecode(answer.content),
                                                TextFormatUtil.urlDecode(answer.analysis),
                                                TextFormatUtil.urlDecode(answer.userContent),
                                                answer.referenceAnswer?.toMutableList(),
                                                answer.fCode,
                                                answer.keyWord,
                                                answer.scoreDetail
                                            )
                                        )
                                    }
                                }
                                //commons
                                val common = question.commonDataBean
                                // A CommonEntry is built for every question; when commonDataBean
                                // is null, all of its fields are null.
                                val commonEntry = CommonEntry(
                                    common?.isAnswered,
                                    common?.itemID,
                                    common?.itemName,
                                    common?.questionCode,
                                    common?.sortNum,
                                    common?.workID
                                )
                                //userMark and score
                                val fUserMark = question.userMark
                                // A null or empty userMark adds nothing. Any other value must
                                // parse as a float, so marks "2" and "1.5" sum to 3.5.
                                if (fUserMark != null && fUserMark.isNotEmpty()) {
                                    ftotalUserMark += StringBuilder(fUserMark).toString()
                                        .toFloat()
                                }
                                val fscore = question.score
                                // A null score is skipped; a present score is parsed as a float
                                // and added to the topic's score total.
                                if (fscore != null) {
                                    ftotalScore += StringBuilder(fscore).toString().toFloat()
                                }
                                // The question keeps its raw score and userMark strings.
                                // questionText is URL-decoded, but analysis is passed on
                                // unchanged.
                                questions.add(
                                    QuestionEntry(
                                        question.sortNum,
                                        TextFormatUtil.urlDecode(question.questionText),
                                        question.questionImage,
                                        question.specialItemName,
                                        question.analysis,
                                        question.score,
                                        question.userMark, signs,
                                        options2, answerEntries, commonEntry
                                    )
                                )
                            } //topic.getQuestions
                        }
                        // Totals are stored through Float.toString, so a sum of 5 appears as
                        // "5.0". A topic without questions yields "0.0" for both totals and an
                        // empty question list.
                        val entry2 = QuestionViewEntry(
                            ValueState.NONULL, "",
                            TTypeEntry.valueOf(type!!),
                            TextFormatUtil.urlDecode(text2),
                            ftotalUserMark.toString(), ftotalScore.toString(),
                            questions, options
                        )
                        // Rows are appended in group order, and in topic order within each group.
                        result.add(entry2)
                    } // topic
                }
                //[Group Loop]
            }
        }
    }
}
