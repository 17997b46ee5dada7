/*
 * Keeps practice-session state in a ViewModel. The state covers action and answer types, audio
 * data and topic audio groups, book code, current pager index and pager count, a prompt-question
 * flag, level, part id, the question-pager model, a raw result string, special id and version.
 * Each value is a private MutableLiveData read and written through get/set functions or the
 * matching properties, with no LiveData exposed. Callers must set actionType, answerType and the
 * prompt flag before reading them, because those three reads unwrap with !!; every other read
 * tolerates null. Setters use setValue, so they belong on the main thread.
 */
package app.quiz.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.exam.model.AudioData
import app.exam.model.AudioGroup
import app.exam.model.QuestionPagerModel

class PracticeViewModel : ViewModel() {

    /**
     * Read through getActionType, which throws NullPointerException while this holds no value.
     */
    private val actionTypeLive = MutableLiveData<Int?>()

    private val answerTypeLive = MutableLiveData<Int?>()

    private val audioDataLive = MutableLiveData<AudioData?>()

    private val bookCodeLive = MutableLiveData<String?>()

    private val currentPagerIndexLive = MutableLiveData<Int?>()

    private val pagerCountLive = MutableLiveData<Int?>()

    /**
     * Read through isPromptQuestion, which unwraps and so throws until a Boolean is stored.
     */
    private val promptQuestionLive = MutableLiveData<Boolean?>()

    private val levelLive = MutableLiveData<Int?>()

    private val partIdLive = MutableLiveData<Int?>()

    private val questionPagerModelLive = MutableLiveData<QuestionPagerModel?>()

    private val resultDataLive = MutableLiveData<String?>()

    private val specialIdLive = MutableLiveData<String?>()

    private val topicAudioListLive = MutableLiveData<List<AudioGroup>?>()

    private val versionLive = MutableLiveData<String?>()

    /**
     * Unwraps with !!: before setActionType runs, or after it stores null, this throws
     * NullPointerException instead of returning a default.
     */
    fun getActionType(): Int {
        return actionTypeLive.value!!
    }

    /**
     * Accepts null even though getActionType cannot return it, so storing null here makes the next
     * read throw.
     */
    fun setActionType(actionType: Int?) {
        actionTypeLive.value = actionType
    }

    /**
     * Same non-null contract as getActionType: the answer type must be set before it is read.
     */
    fun getAnswerType(): Int {
        return answerTypeLive.value!!
    }

    fun setAnswerType(answerType: Int?) {
        answerTypeLive.value = answerType
    }

    fun getAudioData(): AudioData? {
        return audioDataLive.value
    }

    fun setAudioData(audioData: AudioData?) {
        audioDataLive.value = audioData
    }

    fun getBookCode(): String? {
        return bookCodeLive.value
    }

    fun setBookCode(bookCode: String?) {
        bookCodeLive.value = bookCode
    }

    /**
     * Stored as given, with no check against pagerCount; callers keep the two consistent.
     */
    fun getCurrentPagerIndex(): Int? {
        return currentPagerIndexLive.value
    }

    fun setCurrentPagerIndex(currentPagerIndex: Int?) {
        currentPagerIndexLive.value = currentPagerIndex
    }

    fun getPagerCount(): Int? {
        return pagerCountLive.value
    }

    fun setPagerCount(pagerCount: Int?) {
        pagerCountLive.value = pagerCount
    }

    /**
     * Like the other unwrapping getters, this throws NullPointerException until a value is set.
     */
    fun isPromptQuestion(): Boolean {
        return promptQuestionLive.value!!
    }

    fun setPromptQuestion(isPromptQuestion: Boolean?) {
        promptQuestionLive.value = isPromptQuestion
    }

    fun getLevel(): Int? {
        return levelLive.value
    }

    fun setLevel(level: Int?) {
        levelLive.value = level
    }

    fun getPartId(): Int? {
        return partIdLive.value
    }

    fun setPartId(partId: Int?) {
        partIdLive.value = partId
    }

    fun getQuestionPagerModel(): QuestionPagerModel? {
        return questionPagerModelLive.value
    }

    fun setQuestionPagerModel(questionPagerModel: QuestionPagerModel?) {
        questionPagerModelLive.value = questionPagerModel
    }

    fun getResultData(): String? {
        return resultDataLive.value
    }

    fun setResultData(resultData: String?) {
        resultDataLive.value = resultData
    }

    fun getSpecialId(): String? {
        return specialIdLive.value
    }

    fun setSpecialId(specialId: String?) {
        specialIdLive.value = specialId
    }

    fun getTopicAudioList(): List<AudioGroup>? {
        return topicAudioListLive.value
    }

    fun setTopicAudioList(topicAudioList: List<AudioGroup>?) {
        topicAudioListLive.value = topicAudioList
    }

    fun getVersion(): String? {
        return versionLive.value
    }

    fun setVersion(version: String?) {
        versionLive.value = version
    }

    // Property forms of the getters and setters above, for the Kotlin callers that read and write
    // these as properties.
    var actionType: Int
        /**
         * Non-null Int because getActionType unwraps; reading the property before a set throws
         * just as the function does.
         */
        @JvmName("actionTypeValue") get() = getActionType()
        /**
         * An Int passes to the Int? parameter, so this property setter can never store null,
         * unlike a direct setActionType call.
         */
        @JvmName("setActionTypeValue") set(value) = setActionType(value)

    var answerType: Int
        /**
         * Shares getAnswerType's rule: reading before any set throws NullPointerException.
         */
        @JvmName("answerTypeValue") get() = getAnswerType()
        @JvmName("setAnswerTypeValue") set(value) = setAnswerType(value)

    var audioData: AudioData?
        @JvmName("audioDataValue") get() = getAudioData()
        @JvmName("setAudioDataValue") set(value) = setAudioData(value)

    var bookCode: String?
        @JvmName("bookCodeValue") get() = getBookCode()
        @JvmName("setBookCodeValue") set(value) = setBookCode(value)

    var currentPagerIndex: Int?
        @JvmName("currentPagerIndexValue") get() = getCurrentPagerIndex()
        @JvmName("setCurrentPagerIndexValue") set(value) = setCurrentPagerIndex(value)

    var pagerCount: Int?
        @JvmName("pagerCountValue") get() = getPagerCount()
        @JvmName("setPagerCountValue") set(value) = setPagerCount(value)

    var level: Int?
        @JvmName("levelValue") get() = getLevel()
        @JvmName("setLevelValue") set(value) = setLevel(value)

    var partId: Int?
        @JvmName("partIdValue") get() = getPartId()
        @JvmName("setPartIdValue") set(value) = setPartId(value)

    var questionPagerModel: QuestionPagerModel?
        @JvmName("questionPagerModelValue") get() = getQuestionPagerModel()
        @JvmName("setQuestionPagerModelValue") set(value) = setQuestionPagerModel(value)

    var resultData: String?
        @JvmName("resultDataValue") get() = getResultData()
        @JvmName("setResultDataValue") set(value) = setResultData(value)

    var specialId: String?
        @JvmName("specialIdValue") get() = getSpecialId()
        @JvmName("setSpecialIdValue") set(value) = setSpecialId(value)

    var topicAudioList: List<AudioGroup>?
        @JvmName("topicAudioListValue") get() = getTopicAudioList()
        @JvmName("setTopicAudioListValue") set(value) = setTopicAudioList(value)

    var version: String?
        @JvmName("versionValue") get() = getVersion()
        @JvmName("setVersionValue") set(value) = setVersion(value)

    var isPromptQuestion: Boolean
        /**
         * Inside the getter, isPromptQuestion() with parentheses resolves to the function, not
         * this property, so there is no recursion; the JVM name promptQuestionValue avoids
         * clashing with that function.
         */
        @JvmName("promptQuestionValue") get() = isPromptQuestion()
        /**
         * The setter is renamed too, since the default setPromptQuestion name is already taken by
         * the function above.
         */
        @JvmName("setPromptQuestionValue") set(value) = setPromptQuestion(value)
}
