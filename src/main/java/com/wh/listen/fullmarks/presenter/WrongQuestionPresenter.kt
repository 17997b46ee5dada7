/*
 * Fetches wrong-question data through ErrorWorkApi and turns the JSON into models for the
 * answer-sheet view. The two fetch methods pass the token and codes to the API, give the
 * response's data to showAnswers when its code matches successCode, and otherwise clear the view
 * and show the message. The parseJson overloads parse the paper into a QuestionPagerModel on a
 * background task, can copy the user's answers into it through attachGroupInfo, and pass it to
 * showSheet. toQuestionViewEntry then flattens a model's slides into entries for showEntries.
 */
package com.wh.listen.fullmarks.presenter

import androidx.appcompat.app.AppCompatActivity
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.JsonUtils
import app.util.TextFormatUtil
import app.answer.remote.ErrorWorkApi
import app.listen.view.AnswerSheetView
import app.paper.convert.PaperParser
import app.paper.convert.SectionConverter
import app.exam.model.Group
import app.exam.model.QuestionPagerModel
import app.exam.model.QuestionViewEntry
import app.exam.model.ResultData
import app.exam.model.createEmpty
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.wh.listen.fullmarks.R

class WrongQuestionPresenter(context: AppCompatActivity) : BaseActivityPresenter<AnswerSheetView>(context) {
    private var api: ErrorWorkApi? = ErrorWorkApi()

    // Copies the user's answers from the result groups into the matching answers of the question model.
    fun attachGroupInfo(question: QuestionPagerModel?, groups: List<Group>?): QuestionPagerModel? {
        // Runs across all sections and slides, so result groups are matched to the model's groups
        // by overall position; the first group of the second slide takes groups[n], where n is the
        // number of groups in earlier slides.
        var groupIndex = 0
        question?.sections?.forEach { section ->
            section?.slides?.forEach { slide ->
                slide?.groupList?.forEach { group ->
                    val group2 = groups?.getOrNull(groupIndex)
                    val topics2 = group2?.topicList
                    // Topics, questions and answers inside a group are matched to their
                    // counterparts by index, and a missing counterpart gives null.
                    group?.topicList?.forEachIndexed { topicIndex, topic ->
                        val topic2 = topics2?.getOrNull(topicIndex)
                        topic?.questionList?.forEachIndexed { questionIndex, question2 ->
                            val question3 = topic2?.questionList?.getOrNull(questionIndex)
                            question2?.answers?.forEachIndexed { answerIndex, answersValue ->
                                val answer2 = question3?.answers?.getOrNull(answerIndex)
                                // The value is set even without a match, so an answer with no
                                // counterpart gets null and loses any earlier userContent.
                                answersValue?.userContent = answer2?.userContent
                            }
                        }
                    }
                    // Advances once for each model group, null groups included, which keeps later
                    // groups aligned with the result list.
                    groupIndex++
                }
            }
        }
        // The same model is returned, filled in place, or null if none was given.
        return question
    }

    /**
     * questionJson must be an object holding a QuestionData object; resultJson's answerInfo is
     * URL-encoded JSON whose GroupList holds the user's answers. A failed cast or missing key
     * throws inside the task and ends in onError.
     */
    fun parseJson(questionJson: String, resultJson: String?) {
        ObservableTask.execute({
            val jsonObject = JsonParser().parse(questionJson) as JsonObject
            val dataObject = jsonObject.getAsJsonObject("QuestionData")
            val result = dataObject.toString()
            val data = createEmpty()
            PaperParser().convert(result, data)
            val jsonData = JsonUtils.fromJson(resultJson, ResultData::class.java)
            val decodeResult = TextFormatUtil.urlDecode(jsonData.answerInfo)
            val resultInfo = JsonParser().parse(decodeResult) as JsonObject
            val gArray = resultInfo.getAsJsonArray("GroupList")
            val groupList = JsonUtils.fromJsonArray(gArray, Group::class.java)
            attachGroupInfo(data, groupList)!!
        }, object : BaseObserver<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                view?.showSheet(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.clearAnswers()
                view?.onResult("解析数据错误！")
            }
        })
    }

    /**
     * Each slide is converted by a new SectionConverter into its own list, so the entries keep
     * section and slide order; without an onError override, failures get only BaseObserver's
     * handling.
     */
    fun toQuestionViewEntry(t: QuestionPagerModel) {
        ObservableTask.execute({
            val entries = mutableListOf<QuestionViewEntry>()
            t.sections?.forEach { section ->
                section?.slides?.forEach { slide ->
                    val data = ArrayList<QuestionViewEntry>()
                    SectionConverter().convert(slide, data)
                    entries.addAll(data)
                }
            }
            entries
        }, object : BaseObserver<MutableList<QuestionViewEntry>>() {
            override fun onNext(t: MutableList<QuestionViewEntry>) {
                super.onNext(t)
                view?.showEntries(t)
            }
        })
    }

    fun fetchQuestionList(bookCode: String?, specialItemID: String?, questionType: String?, uCode: String?, deviceToken: String?) {
        api?.fetchErrorQuestionData(token, uCode, bookCode, specialItemID, questionType, deviceToken, object : StringCallback() {
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.clearAnswers()
                view?.onResult(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
            }

            override fun onSuccess(response: Response<String>?) {
                val info = JsonUtils.fromJson(response?.body(), BaseInfo::class.java)
                // successCode and token come from the base presenter; any other code clears the
                // answers and shows the server's message.
                if (successCode == info.code) {
                    view?.showAnswers(info.data)
                } else {
                    view?.clearAnswers()
                    view?.onResult(info.msg)
                }
            }
        })
    }

    /**
     * Here the answers come from the same JSON's AnswerInfo array, read without decoding, and are
     * copied in only when isNeedUserContent is true.
     */
    fun parseJson(json: String, isNeedUserContent: Boolean? = false) {
        ObservableTask.execute({
            val parser = JsonParser()
            val jsonObject = parser.parse(json) as JsonObject
            val dataObject = jsonObject.getAsJsonObject("QuestionData")
            val result = dataObject.toString()
            val resultInfo = jsonObject.getAsJsonArray("AnswerInfo")
            var data = createEmpty()
            PaperParser().convert(result, data)
            if (isNeedUserContent!!) {
                val groupList = JsonUtils.fromJsonArray(resultInfo, Group::class.java)
                data = attachGroupInfo(data, groupList)!!
            }
            data
        }, object : BaseObserver<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                view?.showSheet(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.clearAnswers()
                view?.onResult("解析数据错误！")
            }
        })
    }

    /**
     * Works like fetchQuestionList, but asks fetchErrorWorkData for the data of one word ID.
     */
    fun requestWordData(ucode: String?, wordID: String?, deviceToken: String?) {
        api?.fetchErrorWorkData(token, ucode, wordID, deviceToken, object : StringCallback() {
            override fun onError(response: Response<String>?) {
                super.onError(response)
                view?.clearAnswers()
                view?.onResult(AppUtils.getString(R.string.NoNetWorkCheckPrompt))
            }

            override fun onSuccess(response: Response<String>?) {
                val info = JsonUtils.fromJson(response?.body(), BaseInfo::class.java)
                if (successCode == info.code) {
                    view?.showAnswers(info.data)
                } else {
                    view?.clearAnswers()
                    view?.onResult(info.msg)
                }
            }
        })
    }
}
