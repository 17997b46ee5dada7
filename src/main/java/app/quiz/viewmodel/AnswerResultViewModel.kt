/*
 * Holds the state of an answer-result screen in a ViewModel, so it outlives configuration changes.
 * The state covers answer and book codes and types, the question-pager code, title and model, the
 * ResultData, a raw result string and the SheetSection list. Each value sits in a private
 * MutableLiveData used only as a holder; no LiveData is exposed, and callers go through the
 * get/set functions or the matching properties. Every value reads as null until first set, and
 * setters use LiveData.setValue, so they must run on the main thread.
 */
package app.quiz.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.exam.model.QuestionPagerModel
import app.exam.model.ResultData
import app.exam.model.SheetSection

class AnswerResultViewModel : ViewModel() {

    private val answerCodeLive = MutableLiveData<String?>()

    private val answerTypeLive = MutableLiveData<Int?>()

    private val bookCodeLive = MutableLiveData<String?>()

    private val bookTypeLive = MutableLiveData<Int?>()

    /**
     * Declared with a non-null type argument, yet the value still reads as null before the first
     * set, which is why getQpCode returns String?.
     */
    private val qpCodeLive = MutableLiveData<String>()

    private val qpTitleLive = MutableLiveData<String>()

    /**
     * Stores the reference it is given, so the model read back is the same object the caller set.
     */
    private val questionPagerModelLive = MutableLiveData<QuestionPagerModel?>()

    private val questionResultLive = MutableLiveData<ResultData?>()

    private val resultDataLive = MutableLiveData<String>()

    private val sectionResultListLive = MutableLiveData<List<SheetSection>?>()

    /**
     * Reads the current value directly, without observing, and returns null before the first set.
     */
    fun getAnswerCode(): String? {
        return answerCodeLive.value
    }

    /**
     * setValue asserts the main thread and throws IllegalStateException when called from a
     * background thread; postValue is not used anywhere here.
     */
    fun setAnswerCode(answerCode: String?) {
        answerCodeLive.value = answerCode
    }

    fun getAnswerType(): Int? {
        return answerTypeLive.value
    }

    fun setAnswerType(answerType: Int?) {
        answerTypeLive.value = answerType
    }

    fun getBookCode(): String? {
        return bookCodeLive.value
    }

    fun setBookCode(bookCode: String?) {
        bookCodeLive.value = bookCode
    }

    fun getBookType(): Int? {
        return bookTypeLive.value
    }

    fun setBookType(bookType: Int?) {
        bookTypeLive.value = bookType
    }

    fun getQpCode(): String? {
        return qpCodeLive.value
    }

    fun setQpCode(qpCode: String?) {
        qpCodeLive.value = qpCode
    }

    fun getQpTitle(): String? {
        return qpTitleLive.value
    }

    fun setQpTitle(qpTitle: String?) {
        qpTitleLive.value = qpTitle
    }

    fun getQuestionPagerModel(): QuestionPagerModel? {
        return questionPagerModelLive.value
    }

    fun setQuestionPagerModel(questionPagerModel: QuestionPagerModel?) {
        questionPagerModelLive.value = questionPagerModel
    }

    fun getQuestionResult(): ResultData? {
        return questionResultLive.value
    }

    fun setQuestionResult(questionResult: ResultData?) {
        questionResultLive.value = questionResult
    }

    fun getResultData(): String? {
        return resultDataLive.value
    }

    fun setResultData(resultData: String?) {
        resultDataLive.value = resultData
    }

    fun getSectionResultList(): List<SheetSection>? {
        return sectionResultListLive.value
    }

    fun setSectionResultList(sectionResultList: List<SheetSection>?) {
        sectionResultListLive.value = sectionResultList
    }

    // Property forms of the getters and setters above, for the Kotlin callers that read and write
    // these as properties.
    var answerCode: String?
        @JvmName("answerCodeValue") get() = getAnswerCode()
        @JvmName("setAnswerCodeValue") set(value) = setAnswerCode(value)

    var answerType: Int?
        @JvmName("answerTypeValue") get() = getAnswerType()
        @JvmName("setAnswerTypeValue") set(value) = setAnswerType(value)

    var bookCode: String?
        @JvmName("bookCodeValue") get() = getBookCode()
        @JvmName("setBookCodeValue") set(value) = setBookCode(value)

    var bookType: Int?
        @JvmName("bookTypeValue") get() = getBookType()
        @JvmName("setBookTypeValue") set(value) = setBookType(value)

    var qpCode: String?
        @JvmName("qpCodeValue") get() = getQpCode()
        @JvmName("setQpCodeValue") set(value) = setQpCode(value)

    var qpTitle: String?
        @JvmName("qpTitleValue") get() = getQpTitle()
        @JvmName("setQpTitleValue") set(value) = setQpTitle(value)

    var questionPagerModel: QuestionPagerModel?
        @JvmName("questionPagerModelValue") get() = getQuestionPagerModel()
        @JvmName("setQuestionPagerModelValue") set(value) = setQuestionPagerModel(value)

    var questionResult: ResultData?
        @JvmName("questionResultValue") get() = getQuestionResult()
        @JvmName("setQuestionResultValue") set(value) = setQuestionResult(value)

    var resultData: String?
        @JvmName("resultDataValue") get() = getResultData()
        @JvmName("setResultDataValue") set(value) = setResultData(value)

    var sectionResultList: List<SheetSection>?
        @JvmName("sectionResultListValue") get() = getSectionResultList()
        /**
         * Assigning a list stores its reference, so later changes made through a mutable list
         * passed in show up in the getter.
         */
        @JvmName("setSectionResultListValue") set(value) = setSectionResultList(value)
}
