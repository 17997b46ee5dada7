/*
 * Turns a paper's JSON text into a QuestionPagerModel by walking the object tree from the top down
 * and filling in the model the caller passes. convert reads the paper's code, title and title
 * audio, then parseSections descends into slides; each slide holds groups, and each group holds
 * title info, options and topics. Topics hold audios, a source and questions, and questions hold
 * signs, options and answers with their reference answers and score detail. Each level reads its
 * own keys and passes the same JSON object to the reader for the next level down. Optional lists
 * come back null when their array is absent or empty, but missing sections, missing slides or a
 * slide without a GroupList key throw NullPointerException and end the whole conversion.
 */
package app.paper.convert

import android.text.TextUtils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.wh.tlbfb.qv.data.ValueState

import app.exam.model.Answer
import app.exam.model.Audio
import app.exam.model.Group
import app.exam.model.Option
import app.exam.model.Question
import app.exam.model.QuestionPagerModel
import app.exam.model.ReferenceAnswer
import app.exam.model.ScoreDetail
import app.exam.model.Section
import app.exam.model.Sign
import app.exam.model.Slide
import app.exam.model.Source
import app.exam.model.TitleInfo
import app.exam.model.Topic

import app.paper.convert.spi.Converter
import app.paper.util.JsonHelper
import app.util.JsonUtils
import app.util.TextFormatUtil

/**
 * The class has no fields, so each call builds its result only from its arguments. The parse
 * methods are public and can also be run directly on a sub-object of a paper.
 */
class PaperParser : Converter<String, QuestionPagerModel> {

    /**
     * Returns null when the string is null or has zero length, since TextUtils.isEmpty covers both
     * cases. Otherwise the value is URL-decoded before it is mapped as JSON, so ScoreDetail
     * arrives inside the answer as an encoded JSON string rather than as a nested object.
     */
    private fun parseScoreDetail(scoreDetailJson: String?): ScoreDetail? {
        if (!TextUtils.isEmpty(scoreDetailJson)) {
            return JsonUtils.fromJson(TextFormatUtil.urlDecode(scoreDetailJson), ScoreDetail::class.java)
        }
        return null
    }

    /**
     * Writes into the caller's model instead of returning a new one. Gson's parse throws on
     * malformed text, and the cast throws ClassCastException when the root is an array, a
     * primitive or JSON null. Sections are parsed last, so if they fail, the code, title and title
     * audio have already been written into r.
     */
    override fun convert(json: String, r: QuestionPagerModel) {
        val element = JsonParser().parse(json)
        val obj = element as JsonObject
        val qpCode = JsonHelper.getString(obj, "QPCode")
        val title = JsonHelper.getString(obj, "Title")
        val titleAudio = JsonHelper.getString(obj, "TitleAudio")
        r.qPCode = qpCode
        r.title = title
        r.titleAudio = titleAudio
        r.sections = parseSections(obj)
    }


    /**
     * Returns null rather than an empty list when Answers is absent or empty, so callers must
     * treat null as having no answers. Each element must be an object, because asJsonObject throws
     * IllegalStateException on any other element.
     */
    fun parseAnswers(jsonObj: JsonObject): List<Answer>? {
        val answerArr = JsonHelper.getArray(jsonObj, "Answers")
        if (answerArr == null || answerArr.size() == 0) {
            return null
        }
        val answerList = ArrayList<Answer>()
        for (answerObj in answerArr) {
            val answer = answerObj.asJsonObject
            val score = JsonHelper.getString(answer, "Score")
            val optSort = JsonHelper.getString(answer, "Optsort")
            val type = JsonHelper.getString(answer, "Type")
            // Content is read only when the answer has no ReferenceAnswer array. For example, an
            // answer that carries both Content and a ReferenceAnswer array keeps content as "",
            // and its text comes only through referenceAnswer.
            var content: String? = ""
            val referenceAnswerJson = JsonHelper.getArray(answer, "ReferenceAnswer")
            if (referenceAnswerJson == null) {
                content = JsonHelper.getString(answer, "Content")
            }
            val fCode = JsonHelper.getString(answer, "FCode")
            val userContent = JsonHelper.getString(answer, "UserContent")
            val analysis = JsonHelper.getString(answer, "Analysis")
            val keyWord = JsonHelper.getString(answer, "KeyWord")
            val scoreDetailJson = JsonHelper.getString(answer, "ScoreDetail")
            // parseContents returns null for a missing array and also for an empty one. So
            // "ReferenceAnswer": [] leaves content as "" and referenceAnswer as null, and that
            // answer carries neither text.
            val referenceAnswer = parseContents(referenceAnswerJson)
            val scoreDetail = parseScoreDetail(scoreDetailJson)
            parseScoreDetail(scoreDetailJson)
            // The arguments are positional, so their order must match the Answer constructor
            // exactly. Swapping two adjacent String arguments would still compile. The second
            // argument is always an empty string.
            answerList.add(
                Answer(
                    fCode,
                    "",
                    optSort,
                    score,
                    type,
                    content,
                    referenceAnswer,
                    analysis,
                    userContent,
                    scoreDetail,
                    keyWord
                )
            )
        }
        return answerList
    }

    /**
     * jsonKey lets this one reader handle audio arrays stored under other names; parseTitleInfo
     * passes "Audio". Returns null for an absent or empty array. RepeatNum and IntervalTime are
     * read as ints and ShowProgress as a boolean; every other field is read as a string.
     */
    fun parseAudios(jsonObj: JsonObject, jsonKey: String = "Audios"): List<Audio>? {
        val audioArr = JsonHelper.getArray(jsonObj, jsonKey)
        if (audioArr == null || audioArr.size() == 0) {
            return null
        }
        val audioList = ArrayList<Audio>()
        for (audioObj in audioArr) {
            val audioItem = audioObj.asJsonObject
            val url = JsonHelper.getString(audioItem, "Url")
            val fCode = JsonHelper.getString(audioItem, "FCode")
            val beforeTime = JsonHelper.getString(audioItem, "BeforeTime")
            val afterTime = JsonHelper.getString(audioItem, "AfterTime")
            val beforeText = JsonHelper.getString(audioItem, "BeforeText")
            val afterText = JsonHelper.getString(audioItem, "AfterText")
            val pauseText = JsonHelper.getString(audioItem, "PauseText")
            val playText = JsonHelper.getString(audioItem, "PlayText")
            val originalText = JsonHelper.getString(audioItem, "OriginalText")
            val words = JsonHelper.getString(audioItem, "Words")
            val repeatNum = JsonHelper.getInt(audioItem, "RepeatNum")
            val type = JsonHelper.getString(audioItem, "Type")
            val intervalTime = JsonHelper.getInt(audioItem, "IntervalTime")
            val recordTime = JsonHelper.getString(audioItem, "RecordTime")
            val showProgress = JsonHelper.getBoolean(audioItem, "ShowProgress")
            // The arguments follow the Audio constructor's order, not the order in which the
            // fields were read above. For example, type comes before url and recordTime before
            // intervalTime. Most arguments are Strings, so a misplaced one compiles and silently
            // moves a value into the wrong field.
            audioList.add(
                Audio(
                    fCode,
                    type,
                    url,
                    beforeTime,
                    afterTime,
                    beforeText,
                    afterText,
                    pauseText,
                    playText,
                    originalText,
                    words,
                    repeatNum,
                    recordTime,
                    intervalTime,
                    showProgress
                )
            )
        }
        return audioList
    }

    /**
     * Takes the array itself rather than a parent object, because parseAnswers already needs that
     * array to decide whether to read Content. Returns null for an absent or empty array.
     * OriginalText is URL-decoded before it is stored, while Url is kept as it is.
     */
    fun parseContents(jsonObj: JsonArray?): List<ReferenceAnswer>? {
        if (jsonObj == null || jsonObj.size() == 0) {
            return null
        }
        val referenceAnswerList = ArrayList<ReferenceAnswer>()
        for (referenceAnswerObj in jsonObj) {
            val referenceAnswerItem = referenceAnswerObj.asJsonObject
            val url = JsonHelper.getString(referenceAnswerItem, "Url")
            val content = JsonHelper.getString(referenceAnswerItem, "OriginalText").let { TextFormatUtil.urlDecode(it) }
            referenceAnswerList.add(ReferenceAnswer(url, content))
        }
        return referenceAnswerList
    }

    /**
     * Used by both questions and groups. Each option object supplies Flag, Sort, MineType, Content
     * and Analysis, all kept as strings. An absent or empty Options array gives null.
     */
    fun parseOptions(jsonObj: JsonObject): List<Option>? {
        val optionArr = JsonHelper.getArray(jsonObj, "Options")
        if (optionArr == null || optionArr.size() == 0) {
            return null
        }
        val optionList = ArrayList<Option>()
        for (optionObj in optionArr) {
            val optionItem = optionObj.asJsonObject
            val flag = JsonHelper.getString(optionItem, "Flag")
            val sort = JsonHelper.getString(optionItem, "Sort")
            val mineType = JsonHelper.getString(optionItem, "MineType")
            val content = JsonHelper.getString(optionItem, "Content")
            val analysis = JsonHelper.getString(optionItem, "Analysis")
            optionList.add(Option(flag, sort, mineType, content, analysis))
        }
        return optionList
    }

    /**
     * Called once for each topic. Each question reads its signs, options and answers from its own
     * object, and any of the three can be null independently of the others. userMark always starts
     * as an empty string, since it is not read from the JSON.
     */
    fun parseQuestions(jsonObj: JsonObject): List<Question>? {
        val questionArr = JsonHelper.getArray(jsonObj, "QuestionList")
        if (questionArr == null || questionArr.size() == 0) {
            return null
        }
        val questionList = ArrayList<Question>()
        for (questionObj in questionArr) {
            val questionItem = questionObj.asJsonObject
            val topicCode = JsonHelper.getString(questionItem, "TopicCode")
            val code = JsonHelper.getString(questionItem, "QuestionCode")
            val text = JsonHelper.getString(questionItem, "QuestionText")
            val image = JsonHelper.getString(questionItem, "QuestionImage")
            val questionType = JsonHelper.getString(questionItem, "QuestionType")
            val specialCateId = JsonHelper.getString(questionItem, "SpecialCateID")
            val specialCateName = JsonHelper.getString(questionItem, "SpecialCateName")
            val specialItemId = JsonHelper.getString(questionItem, "SpecialItemID")
            val specialItemName = JsonHelper.getString(questionItem, "SpecialItemName")
            val sortNum = JsonHelper.getString(questionItem, "SortNum")
            val difficulty = JsonHelper.getString(questionItem, "Difficulty")
            val analysis = JsonHelper.getString(questionItem, "Analysis")
            val score = JsonHelper.getString(questionItem, "Score")
            val signs = parseSigns(questionItem)
            val options = parseOptions(questionItem)
            val answers = parseAnswers(questionItem)
            questionList.add(
                Question(
                    code,
                    text,
                    questionImage = image,
                    questionType = questionType,
                    topicCode = topicCode,
                    specialCateID = specialCateId,
                    specialCateName = specialCateName,
                    specialItemID = specialItemId,
                    specialItemName = specialItemName,
                    analysis = analysis,
                    difficulty = difficulty,
                    userMark = "",
                    sortNum = sortNum,
                    score = score,
                    options = options,
                    answers = answers,
                    signs = signs
                )
            )
        }
        return questionList
    }

    /**
     * Unlike the optional lists, Sections is required. An absent or empty array throws
     * NullPointerException, and convert does not catch it, so the exception reaches convert's
     * caller.
     */
    fun parseSections(jsonObj: JsonObject): List<Section> {
        val sectionArr = JsonHelper.getArray(jsonObj, "Sections")
        if (sectionArr == null || sectionArr.size() == 0) {
            throw NullPointerException();
        }
        val sectionList = ArrayList<Section>()
        for (sectionObj in sectionArr) {
            val sectionItem = sectionObj.asJsonObject
            val beginText = JsonHelper.getString(sectionItem, "BeginText")
            val beginAudio = JsonHelper.getString(sectionItem, "BeginAudio")
            val endText = JsonHelper.getString(sectionItem, "EndText")
            val endAudio = JsonHelper.getString(sectionItem, "EndAudio")
            val score = JsonHelper.getString(sectionItem, "Score")
            val descriptText = JsonHelper.getString(sectionItem, "DescriptText")
            // Each slide receives its section's BeginText and BeginAudio. A section with three
            // slides repeats the same two values on all three slides.
            val slides = parseSlides(sectionItem, beginText, beginAudio)
            sectionList.add(
                Section(
                    descriptText = descriptText,
                    beginText = beginText,
                    beginAudio = beginAudio,
                    endText = endText,
                    endAudio = endAudio,
                    score = score,
                    slides = slides
                )
            )
        }
        return sectionList
    }

    /**
     * Returns null for an absent or empty Signs array. Each sign is built from three string fields
     * passed positionally, so the order of the arguments decides which Sign field gets each value.
     */
    fun parseSigns(jsonObj: JsonObject): List<Sign>? {
        val signArr = JsonHelper.getArray(jsonObj, "Signs")
        if (signArr == null || signArr.size() == 0) {
            return null
        }
        val signList = ArrayList<Sign>()
        for (signObj in signArr) {
            val jsonObject = signObj.asJsonObject
            val value = JsonHelper.getString(jsonObject, "Flag")
            val sort = JsonHelper.getString(jsonObject, "Type")
            val type = JsonHelper.getString(jsonObject, "Sort")
            signList.add(Sign(value, sort, type))
        }
        return signList
    }

    /**
     * Slides is required in the same way as Sections: an absent or empty array throws
     * NullPointerException. A GroupList that is present but is neither an array nor null makes
     * asJsonArray throw IllegalStateException.
     */
    fun parseSlides(jsonObj: JsonObject, beginText: String?, beginAudio: String?): List<Slide> {
        val slideArr = JsonHelper.getArray(jsonObj, "Slides")
        if (slideArr == null || slideArr.size() == 0) {
            throw NullPointerException();
        }
        val slideList = ArrayList<Slide>()
        for (slideObj in slideArr) {
            val slideItem = slideObj.asJsonObject
            val slideText = JsonHelper.getString(slideItem, "Text")
            val slideType = JsonHelper.getString(slideItem, "SlideType")
            val groupArr = slideItem.get("GroupList")
            // A missing "GroupList" fails, an explicit JSON null means no groups
            val groupArray = if (!(groupArr ?: throw NullPointerException()).isJsonNull) groupArr.asJsonArray else null
            val audios = parseAudios(slideItem)
            // groups stays an empty list, never null, when GroupList is JSON null. This means
            // every Slide built here has a non-null groupList, even though audios may be null.
            val groups = ArrayList<Group>()
            if (groupArray != null) {
                for (groupObj in groupArray) {
                    // Title info, topics and options are all read from the same group object, and
                    // each one can be null on its own.
                    val groupItem = groupObj.asJsonObject
                    val titleInfo = parseTitleInfo(groupItem)
                    val topics = parseTopics(groupItem)
                    val options = parseOptions(groupItem)
                    val groupCode = JsonHelper.getString(groupItem, "GroupCode")
                    val groupType = JsonHelper.getString(groupItem, "GroupType")
                    val specialItemID = JsonHelper.getString(groupItem, "SpecialItemID")
                    val specialItemName = JsonHelper.getString(groupItem, "SpecialItemName")
                    groups.add(
                        Group(
                            groupCode = groupCode,
                            groupType = groupType,
                            specialItemID = specialItemID,
                            specialItemName = specialItemName,
                            topicList = topics,
                            options = options,
                            titleInfo = titleInfo
                        )
                    )
                }
            }
            slideList.add(
                Slide(
                    state = ValueState.NONULL,
                    slideType = slideType,
                    title = slideText,
                    beginText = beginText,
                    beginAudio = beginAudio,
                    audios = audios,
                    groupList = groups
                )
            )
        }
        return slideList
    }

    /**
     * Returns null when the group has no TitleInfo object. The title's audio array is read under
     * the singular key Audio, because the default Audios key of parseAudios would not match it.
     */
    fun parseTitleInfo(jsonObj: JsonObject): TitleInfo? {
        val titleInfoJson = JsonHelper.getObject(jsonObj, "TitleInfo")
        if (titleInfoJson != null) {
            val titleText = JsonHelper.getString(titleInfoJson, "TitleText")
            val audioList = parseAudios(titleInfoJson, "Audio")
            return TitleInfo(titleText, audios = audioList)
        }
        return null
    }

    /**
     * An absent TopicList and an empty one both give null, but through separate checks. A group
     * with "TopicList": [] and a group without the key therefore look the same to callers.
     */
    fun parseTopics(jsonObj: JsonObject): List<Topic>? {
        val topicArr = JsonHelper.getArray(jsonObj, "TopicList")
        if (topicArr != null) {
            if (topicArr.size() == 0) {
                return null
            }
            val topicList = ArrayList<Topic>()
            for (topicObj in topicArr) {
                val topicItem = topicObj.asJsonObject
                val qPCode = JsonHelper.getString(topicItem, "QPCode")
                val topicCode = JsonHelper.getString(topicItem, "TopicCode")
                val type = JsonHelper.getString(topicItem, "Type")
                val typeName = JsonHelper.getString(topicItem, "TypeName")
                val specialCateID = JsonHelper.getString(topicItem, "SpecialCateID")
                val specialItemID = JsonHelper.getString(topicItem, "SpecialItemID")
                val specialItemName = JsonHelper.getString(topicItem, "SpecialItemName")
                val sortNum = JsonHelper.getString(topicItem, "SortNum")
                val difficulty = JsonHelper.getString(topicItem, "Difficulty")
                val analysis = JsonHelper.getString(topicItem, "Analysis")
                val audios = parseAudios(topicItem)
                var ySource: String? = null
                var yArea: String? = null
                var yPaper: String? = null
                var yQuestionTypeText: String? = null
                var yShowText: String? = null
                // The five source fields stay null unless the topic has a Source object.
                val sourceJson = JsonHelper.getObject(topicItem, "Source")
                if (sourceJson != null) {
                    ySource = JsonHelper.getString(sourceJson, "Year")
                    yArea = JsonHelper.getString(sourceJson, "Area")
                    yPaper = JsonHelper.getString(sourceJson, "Paper")
                    yQuestionTypeText = JsonHelper.getString(sourceJson, "QuestionTypeText")
                    yShowText = JsonHelper.getString(sourceJson, "ShowText")
                }
                // A Source is built for every topic, even one without a Source object. In that
                // case all five of its fields are null, so topic.source itself is never null.
                val sourceModel = Source(ySource, yArea, yPaper, yQuestionTypeText, yShowText)
                // Reads the topic's QuestionList; the result is null when that list is absent or
                // empty.
                val questions = parseQuestions(topicItem)
                topicList.add(
                    Topic(
                        qPCode = qPCode,
                        topicCode = topicCode,
                        type = type,
                        typeName = typeName,
                        specialCateID = specialCateID,
                        specialItemID = specialItemID,
                        specialItemName = specialItemName,
                        sortNum = sortNum,
                        source = sourceModel,
                        difficulty = difficulty,
                        analysis = analysis,
                        audios = audios,
                        questionList = questions
                    )
                )
            }
            return topicList
        }
        return null
    }


}
