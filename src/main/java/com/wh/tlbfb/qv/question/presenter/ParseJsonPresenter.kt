/*
 * Loads question papers from local storage or a server, parses them into a QuestionPagerModel, and
 * builds an ordered list of audio, wait and recording steps from a parsed model. readQuestionJson
 * reads locally when offline or told not to use the network; an empty result leads to
 * downloadQuestionInfo. The download stores the returned data and passes its decoded JSON to
 * parseJson, which hands the model to the view through onResult. createQuestionExecuteOrder walks
 * sections, slides, groups and topics in order and gives the step list to showExecuteItems. Every
 * path reports back through the shared view, and downloads go through the questionPaperRequest
 * field.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import app.answer.db.AnswerRecordDao
import app.answer.db.LocalRecordStore
import app.exam.model.Audio
import app.exam.model.QuestionExecuteOrder
import app.exam.model.QuestionPagerModel
import app.exam.model.createEmpty
import app.paper.convert.PaperParser
import app.quiz.callback.ReviewView
import app.common.util.rx.ObservableTask
import app.common.util.rx.BaseObserver
import app.ui.dialog.BaseActivityPresenter
import app.util.AppUtils
import app.util.FileUtils
import app.util.JsonUtils
import app.util.NetworkUtils
import app.util.TextFormatUtil
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.gardavio.eng100.base.bean.BaseInfo
import com.gardavio.eng100.ixritix.bean.QuestionInfo
import com.wh.tlbfb.qv.data.BookTypeEntry
import com.wh.tlbfb.qv.data.TTypeEntry
import com.wh.tlbfb.qv.util.RequestErrorException
import homework.network.QuestionPaperRequest

/**
 * 试题JSON解析器
 */
class ParseJsonPresenter(context: AppCompatActivity?) : BaseActivityPresenter<ReviewView<QuestionPagerModel>>(context) {

    // 试卷请求
    var questionPaperRequest: QuestionPaperRequest? = QuestionPaperRequest()

    // 添加音频执行顺序
    private fun addItemExecuteOrders(position: Int, type: Int, audio: Audio?, needShow: Boolean, isSkip: Boolean, itemExecuteOrders: MutableList<QuestionExecuteOrder>, originalText: String?, keyWords: String?, examFolder: String, soundId: String?) {
        val afterText = audio?.afterText
        val beforeText = audio?.beforeText
        val playText = audio?.playText
        val pauseText = audio?.pauseText
        val beforeTime = audio?.beforeTime
        val afterTime = audio?.afterTime
        val audioUrl = audio?.url
        val audioType = audio?.type
        val intervalTime = audio?.intervalTime ?: 0
        var repeatNum = audio?.repeatNum ?: 1
        // A repeat count of 0 is treated as 1. Any count above 1 adds only one extra play:
        // repeatNum 3 gives play, an optional interval wait, then play, the same as repeatNum 2.
        if (repeatNum == 0) {
            repeatNum = 1
        }
        val showProgress = audio?.showProgress ?: true
        // recordTime is read as whole seconds or milliseconds as stored; null or empty gives 0,
        // and only the record order below uses it.
        val duration = if (audio?.recordTime.isNullOrEmpty()) 0 else audio!!.recordTime!!.toInt()
        // A missing beforeTime gives 0, and so does text that is not an integer, because the parse
        // error is caught.
        val waitTime = try {
            beforeTime?.toInt() ?: 0
        } catch (e: Exception) {
            e.toString()
            0
        }
        // 播放前的等待
        if (beforeTime != null && waitTime > 0) {
            // The wait before the audio is added only when waitTime is positive, so "0" or
            // unreadable text adds nothing. It carries beforeText and no audio path.
            itemExecuteOrders.add(QuestionExecuteOrder(examFolder, null, 1, position, beforeText, null, null, waitTime, 1, true, false, "", "", soundId))
        }
        // Type -1 is the path used for reading-aloud and oral-expression topics. Here the audio is
        // only used when beforeTime is present, even if its value is "0".
        if (type == -1) {
            // The ding-dong cue is never added for the first position, and only when needShow is
            // set.
            if (position > 0 && needShow) {
                addDingDongOrder(position, isSkip, itemExecuteOrders, examFolder)
            }
            if (beforeTime != null) {
                // A "record" audio adds an order with code 2. That order uses recordTime as its
                // duration and carries originalText and keyWords.
                if (audioType == "record") {
                    itemExecuteOrders.add(QuestionExecuteOrder(examFolder, null, 2, position, playText, playText, pauseText, duration, 1, false, true, originalText, keyWords, soundId))
                }
                if (!audioUrl.isNullOrEmpty()) {
                    // examFolder and audioUrl are joined with no separator in between, unlike the
                    // ding-dong path, which adds one.
                    val audioPath = examFolder + audioUrl
                    // If the file is missing, no play order is added for this audio. The
                    // surrounding wait orders can still be added.
                    if (FileUtils.exists(audioPath)) {
                        if (repeatNum > 1) {
                            // On this path the play orders pass waitTime as their duration. On the
                            // other path they pass 0.
                            itemExecuteOrders.add(QuestionExecuteOrder(examFolder, audioPath, 0, position, playText, playText, pauseText, waitTime, 1, showProgress, false, originalText, keyWords, soundId))
                            if (intervalTime > 0) {
                                itemExecuteOrders.add(QuestionExecuteOrder(examFolder, null, 1, position, beforeText, null, null, intervalTime, 1, true, false, "", "", soundId))
                            }
                        }
                        itemExecuteOrders.add(QuestionExecuteOrder(examFolder, audioPath, 0, position, playText, playText, pauseText, waitTime, 1, showProgress, false, originalText, keyWords, soundId))
                    }
                }
            }
        } else {
            // On this path even the ding-dong cue depends on a non-empty audio url.
            if (!audioUrl.isNullOrEmpty()) {
                if (position > 0 && needShow) {
                    addDingDongOrder(position, isSkip, itemExecuteOrders, examFolder)
                }
                val audioPath = examFolder + audioUrl
                if (FileUtils.exists(audioPath)) {
                    if (repeatNum > 1) {
                        // At position 0 the play order is built with the end-skip flag set to
                        // true, the same slot that addDingDongOrder fills with isEndSkip. Later
                        // positions pass false.
                        if (position == 0) {
                            itemExecuteOrders.add(QuestionExecuteOrder(examFolder, audioPath, 0, position, null, playText, pauseText, 0, 1, showProgress, true, "", "", soundId))
                        } else {
                            itemExecuteOrders.add(QuestionExecuteOrder(examFolder, audioPath, 0, position, null, playText, pauseText, 0, 1, showProgress, false, "", "", soundId))
                        }
                        if (intervalTime > 0) {
                            itemExecuteOrders.add(QuestionExecuteOrder(examFolder, null, 1, position, beforeText, null, null, intervalTime, 1, true, false, "", "", soundId))
                        }
                    }
                    if (position == 0) {
                        itemExecuteOrders.add(QuestionExecuteOrder(examFolder, audioPath, 0, position, null, playText, pauseText, 0, 1, showProgress, true, "", "", soundId))
                    } else {
                        itemExecuteOrders.add(QuestionExecuteOrder(examFolder, audioPath, 0, position, null, playText, pauseText, 0, 1, showProgress, false, "", "", soundId))
                    }
                }
            }
        }
        // The wait after the audio is added after either branch, with the end-skip flag true, even
        // when no play order was added.
        if (afterTime != null) {
            // As with beforeTime, an afterTime that is not an integer becomes 0, and then no wait
            // order is added.
            val waitTime = try {
                afterTime.toInt()
            } catch (e: Exception) {
                e.toString()
                0
            }
            if (waitTime > 0) {
                itemExecuteOrders.add(QuestionExecuteOrder(examFolder, null, 1, position, afterText, null, null, waitTime, 1, true, true, "", "", soundId))
            }
        }
    }

    // 添加每道题的叮咚提示音
    private fun addDingDongOrder(index: Int, isEndSkip: Boolean, itemExecuteOrders: MutableList<QuestionExecuteOrder>, examFolder: String) {
        // The cue file sits under the common folder of examFolder. If the file is absent, nothing
        // is added and the caller goes on.
        val audioPath = "$examFolder/common/dingdong.mp3"
        if (FileUtils.exists(audioPath)) {
            itemExecuteOrders.add(QuestionExecuteOrder(examFolder, audioPath, 0, index, null, null, null, 0, 1, false, isEndSkip, "", "", ""))
        }
    }

    /**
     * The list is built inside ObservableTask and reaches the view through showExecuteItems, or
     * becomes an error message. bookPath is dereferenced with !! for every section, so a null
     * bookPath throws inside the task.
     */
    fun createQuestionExecuteOrder(bookPath: String?, t: QuestionPagerModel?) {
        ObservableTask.execute({
            val itemExecuteOrders = mutableListOf<QuestionExecuteOrder>()
            // Positions run across sections, one per slide, from 0. For example, two slides in
            // section A get 0 and 1, and three in section B get 2, 3 and 4.
            t?.sections?.fold(-1) { index, section ->
                var position = index
                // The begin audio of a section is placed ahead of the orders of the first slide in
                // that section, at that slide's position.
                val beginAudio = section.beginAudio
                val beginText = section.beginText
                // The flag is set after the first slide whether or not the begin file exists, so
                // the begin audio is checked only once per section.
                var isHaveAudio = false
                section.slides?.forEachIndexed { slideIndex, slideItem ->
                    position++
                    // 每节开始音频
                    if (!isHaveAudio) {
                        if (!beginAudio.isNullOrEmpty()) {
                            val beginAudioPath = bookPath + beginAudio
                            if (FileUtils.exists(beginAudioPath)) {
                                itemExecuteOrders.add(QuestionExecuteOrder(bookPath, beginAudioPath, 0, position, "", "", null, 0, 1, false, false, "", "", ""))
                            }
                        }
                        isHaveAudio = true
                    }
                    // 每题开始音频
                    slideItem.audios?.forEach {
                        // Audios attached to a slide use type 0 with needShow false, so they never
                        // get a ding-dong cue.
                        addItemExecuteOrders(position, 0, it, false, false, itemExecuteOrders, "", "", bookPath!!, "")
                    }
                    // 遍历所有试题组
                    slideItem.groupList?.forEach { group ->
                        val titleInfoItem = group.titleInfo
                        titleInfoItem?.audios?.forEach {
                            if (it?.url != null) {
                                // Title audios with no url are skipped. The others get a ding-dong
                                // cue first, from the second position onward.
                                addItemExecuteOrders(position, 0, it, true, true, itemExecuteOrders, "", "", bookPath!!, "")
                            }
                        }
                        val topicList = group.topicList
                        topicList?.forEach { topic ->
                            val audios = topic.audios
                            val questionList = topic.questionList
                            // 朗读，口语题特殊处理
                            if (topic.type != TTypeEntry.readingaloud.name && topic.type != TTypeEntry.oralexpression.name) {
                                audios?.forEach {
                                    addItemExecuteOrders(position, 0, it, true, true, itemExecuteOrders, "", "", bookPath!!, "")
                                }
                            } else {
                                audios?.forEach { audio ->
                                    val fcode = audio?.fCode
                                    var keyWords: String? = null
                                    var originalText: String? = null
                                    // Every answer in every question is scanned. When more than
                                    // one answer matches fCode, the last match supplies keyWords
                                    // and originalText.
                                    questionList?.forEach { question ->
                                        question?.answers?.forEach { answer ->
                                            if (answer != null && fcode != null && fcode == answer.fCode) {
                                                keyWords = answer.keyWord
                                                val body = answer.referenceAnswer?.firstOrNull()
                                                originalText = body?.originalText
                                            }
                                        }
                                    }
                                    // fCode becomes the soundId of each order this audio produces,
                                    // so it must be non-null here, or !! throws.
                                    addItemExecuteOrders(position, -1, audio, false, true, itemExecuteOrders, originalText, keyWords, bookPath!!, fcode!!)
                                }
                            }
                        }
                    }
                }
                // The most recent order, from this section or an earlier one, has isEndSkip
                // cleared before the closing cue. last() throws NoSuchElementException if no order
                // exists yet.
                itemExecuteOrders.last().isEndSkip = false
                // Each section closes with a ding-dong at its last position, whatever the position
                // is, as long as the cue file exists.
                addDingDongOrder(position, false, itemExecuteOrders, bookPath!!)
                val endAudio = section.endAudio
                // The isNullOrEmpty check comes before the file check, so a null endAudio never
                // uses the concatenated "null" path.
                val endAudioPath = bookPath + endAudio
                if (!endAudio.isNullOrEmpty() && FileUtils.exists(endAudioPath)) {
                    itemExecuteOrders.add(QuestionExecuteOrder(bookPath, endAudioPath, 0, position, "", "", null, 0, 1, false, true, "", "", ""))
                }
                // The fold returns the last position used, so the next section continues the
                // numbering. A section with no slides leaves the position unchanged.
                position
            }
            itemExecuteOrders
        }, object : BaseObserver<MutableList<QuestionExecuteOrder>>() {
            override fun onNext(t: MutableList<QuestionExecuteOrder>) {
                super.onNext(t)
                // The view receives the complete ordered list in one call.
                view?.showExecuteItems(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                e.toString()
                view?.showMessage("试题数据读取失败！")
            }
        })
    }

    // 解析json 字符
    fun parseJson(json: String) {
        // Parsing fills a fresh empty model off the caller's thread. The view is only given the
        // model when convert completes without throwing.
        ObservableTask.execute({ createEmpty().apply { PaperParser().convert(json, this) } }, object : BaseObserver<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                view?.onResult(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showMessage("解析数据错误！")
            }
        })
    }

    // 读取本地试题
    fun parseLocalQuestion(uCode: String?, qCode: String?): QuestionPagerModel {
        // This runs on the caller's thread. It returns an empty model whenever no stored data
        // exists for the two codes.
        val paper = createEmpty()
        // 从本地读取
        val dao = AnswerRecordDao(AppUtils.getAppContext())
        val base64Json = dao.getQuestionDataByCode(uCode, qCode)
        if (!base64Json.isNullOrEmpty()) {
            // The stored text is URL-decoded before parsing. A parse failure throws out of this
            // method.
            val json = TextFormatUtil.urlDecode(base64Json)
            // The decoded JSON is written to a log file before it is parsed.
            AppUtils.logToFile("试题日志.txt", json)
            val parser = PaperParser()
            parser.convert(json, paper)
        }
        return paper
    }

    // 解析试题数据
    fun parseQuestionData(json: String) {
        // This behaves the same as parseJson; only the failure message differs.
        ObservableTask.execute({ createEmpty().apply { PaperParser().convert(json, this) } }, object : BaseObserver<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                view?.onResult(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showMessage("解析试题数据失败！")
            }
        })
    }

    // 读取试题数据，本地没有时从网络下载
    fun readQuestionJson(userCode: String?, qCode: String?, paperCode: String?, paperType: String?, examVersion: String?, examFolder: String?, isNetRead: Boolean = true) {
        // Local data is read only when the network is down or isNetRead is false. Otherwise the
        // model stays empty, and onNext then starts a download.
        ObservableTask.execute({
            var paperPagerModel: QuestionPagerModel = createEmpty()
            if (!NetworkUtils.isNetworkAvailable() || !isNetRead) {
                paperPagerModel = parseLocalQuestion(userCode, qCode)
            }
            paperPagerModel
        }, object : BaseObserver<QuestionPagerModel>() {
            override fun onNext(t: QuestionPagerModel) {
                super.onNext(t)
                // A non-empty qPCode is taken as a usable paper. An empty one, including the
                // untouched empty model, means nothing was loaded.
                if (!t.qPCode.isNullOrEmpty()) {
                    view?.onResult(t)
                } else {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        view?.showMessage("请检查网络！")
                        return
                    }
                    // examFolder is passed in the deviceToken position of downloadQuestionInfo.
                    downloadQuestionInfo(userCode, qCode, paperCode, paperType, examVersion, examFolder)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // On failure the local read is tried again. If that also throws, an empty model is
                // used, and the view gets both the model and the error message.
                val paperPagerModel = try { parseLocalQuestion(userCode, qCode) } catch (ex: Exception) { createEmpty() }
                view?.onResult(paperPagerModel)
                view?.showMessage("解析试题数据失败！")
            }
        })
    }

    fun readTextFile(url: String) {
        // The file is read in one background task. Its text then starts a second task through
        // parseJson.
        ObservableTask.execute({ FileUtils.readBytesAsString(url) }, object : BaseObserver<String>() {
            override fun onNext(t: String) {
                super.onNext(t)
                parseJson(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showMessage("试题数据读取失败！")
            }
        })
    }

    // 下载试题数据
    fun downloadQuestionInfo(uCode: String?, qCode: String?, bookCode: String?, bookType: String?, version: String?, deviceToken: String?) {
        // This repeats the network check, because the method can also be called directly.
        if (!NetworkUtils.isNetworkAvailable()) {
            view?.showMessage("请检查网络！");
            return
        }
        // Only model_test and exam_test use requestQuestionData. listen_speak_test uses
        // loadQuestionPaper below, and any other book type does nothing.
        if (bookType == BookTypeEntry.model_test.type.toString() || bookType == BookTypeEntry.exam_test.type.toString()) {
            questionPaperRequest?.apply {
                requestQuestionData(uCode, qCode, deviceToken, object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // The response body is dereferenced with !!, so a null body throws here,
                        // before the background parse.
                        val body = response?.body()!!
                        // 解析返回结果，code 为 0000 时取出 data
                        ObservableTask.create({ e ->
                            val baseInfo = JsonUtils.fromJson(body, BaseInfo::class.java)
                            val data = baseInfo.data
                            val code = baseInfo.code
                            val msg = baseInfo.msg
                            // Only code "0000" counts as success. Any other code becomes a
                            // RequestErrorException that carries the server msg.
                            if (code == "0000") {
                                e.onNext(JsonUtils.fromJson(data, QuestionInfo::class.java))
                            } else {
                                e.onError(RequestErrorException(msg))
                            }
                            e.onComplete()
                        }, object : BaseObserver<QuestionInfo?>() {
                            override fun onComplete() {
                                super.onComplete()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                // Only RequestErrorException messages are shown to the user. Other
                                // errors are left to the base observer.
                                if (e is RequestErrorException) {
                                    e.message?.apply {
                                        view?.showMessage(this)
                                    }
                                }
                            }

                            override fun onNext(questionInfo: QuestionInfo) {
                                super.onNext(questionInfo)
                                val downloadUrl = questionInfo?.downLoadFileUrl
                                val audioInfo = questionInfo!!.audioData
                                val base64Question = questionInfo.questionData
                                val dao = LocalRecordStore(AppUtils.getAppContext())
                                // The encoded question data and the audio data are saved before
                                // decoding, keyed by the question and user codes together with the
                                // book type, book code and version.
                                dao.saveSampleWithAudio(qCode, uCode, bookType, bookCode, version, base64Question, audioInfo)
                                val json = TextFormatUtil.urlDecode(base64Question)
                                parseJson(json)
                            }
                        })
                    }

                    // When the request fails, the stored copy is read on the callback thread and
                    // given to the view, or an empty model if none exists.
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        val paperPagerModel = parseLocalQuestion(uCode, qCode)
                        view?.onResult(paperPagerModel)
                    }
                })
            }
            return
        }
        // This branch parses and stores the response the same way as the one above.
        if (bookType == BookTypeEntry.listen_speak_test.type.toString()) {
            questionPaperRequest?.loadQuestionPaper(token, qCode, uCode, deviceToken, object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val body = response?.body()!!
                    // 解析返回结果，code 为 0000 时取出 data
                    ObservableTask.create({ e ->
                        val baseInfo = JsonUtils.fromJson(body, BaseInfo::class.java)
                        val data = baseInfo.data
                        val code = baseInfo.code
                        val msg = baseInfo.msg
                        if (code == "0000") {
                            e.onNext(JsonUtils.fromJson(data, QuestionInfo::class.java))
                        } else {
                            e.onError(RequestErrorException(msg))
                        }
                        e.onComplete()
                    }, object : BaseObserver<QuestionInfo?>() {
                        override fun onComplete() {
                            super.onComplete()
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            if (e is RequestErrorException) {
                                e.message?.apply {
                                    view?.showMessage(this)
                                }
                            }
                        }

                        override fun onNext(questionInfo: QuestionInfo) {
                            super.onNext(questionInfo)
                            val downloadUrl = questionInfo?.downLoadFileUrl
                            val audioInfo = questionInfo!!.audioData
                            val base64Question = questionInfo.questionData
                            val dao = LocalRecordStore(AppUtils.getAppContext())
                            dao.saveSampleWithAudio(qCode, uCode, bookType, bookCode, version, base64Question, audioInfo)
                            val json = TextFormatUtil.urlDecode(base64Question)
                            // Unlike the branch above, this one also logs the decoded JSON to a
                            // file.
                            AppUtils.logToFile("试题日志.txt", json)
                            parseJson(json)
                        }
                    })
                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // As above, a failed request falls back to the stored copy. A parse error in
                    // parseLocalQuestion is not caught here.
                    val paperPagerModel = parseLocalQuestion(uCode, qCode)
                    view?.onResult(paperPagerModel)
                }
            })
        }


    }

}
