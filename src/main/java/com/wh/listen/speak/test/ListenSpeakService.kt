/*
 * Runs as a background service that polls a local store of answer records and scores spoken
 * answers one at a time with a speech evaluation engine, then submits the scored paper. A
 * fixed-rate task calls loadEvalResult, which decodes the record's paper JSON and calls
 * startEvaluation. That method finds the first unscored answer and hands it to doEngine. Each
 * engine result goes through submitAnswer, which stores the score, saves the record and calls
 * startEvaluation again, until no answer remains and the presenter builds and submits the result.
 * The evaluating flag spans this whole chain and blocks new polls until a callback or a caught
 * error clears it.
 */
package com.wh.listen.speak.test

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import app.answer.db.AnswerRecordDao
import app.answer.db.LocalDataCleaner
import app.answer.db.LocalRecordStore
import app.db.update.model.AnswerRecord
import app.util.JsonUtils
import app.util.NetworkUtils
import app.util.TextFormatUtil
import app.feature.paper.data.log.logDebug
import app.exam.model.QuestionPagerModel
import app.exam.model.ScoreDetail
import app.feature.speak.test.contract.view.SpeakListener
import com.lanvatia.aiengine.EvalResult
import com.gardavio.eng100.base.BaseService
import com.gardavio.eng100.base.app.App
import com.wh.chvoxlib.AIEngineCommon
import com.wh.chvoxlib.CoreType
import com.wh.chvoxlib.OnAIEngineListener
import com.wh.listen.speak.test.presenter.ListenSpeakAnswerPresenter
import com.wh.tlbfb.qv.data.TTypeEntry
import org.json.JSONObject
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ListenSpeakService : BaseService(), SpeakListener {
    private var notificationManager: NotificationManager? = null
    /**
     * Channel ID and name for the foreground notification; notificationId 2 is the ID passed to
     * startForeground.
     */
    private val channelId = "1001"
    private val channelName = "com_gardavio_listening_speak"
    private val notificationId = 2

    /*************************** 评测 ************************************/
    var aiEngine: AIEngineCommon? = null

    // 定时任务
    var scheduler: ScheduledThreadPoolExecutor? = null
    /**
     * Handle to the repeating poll, kept so onDestroy can cancel it.
     */
    var pollFuture: ScheduledFuture<*>? = null

    // 定时任务线程
    inner class PollTask : Runnable {
        override fun run() {
            // Ticks arrive every 10 seconds; while an evaluation chain is still running, later
            // ticks return here without reading the store.
            if (evaluating) return
            // Set before loading so a slow load is never started twice; every path that does not
            // reach the engine clears it again.
            evaluating = true
            if (NetworkUtils.isNetworkAvailable()) {
                // 如果有网络
                try {
                    loadEvalResult()
                } catch (e: Exception) {
                    // An exception from loading, decoding or starting the engine would otherwise
                    // leave the flag set and block all later polls.
                    evaluating = false
                }
            } else {
                evaluating = false
            }
        }
    }

    // 是否正在评测
    var evaluating = false

    // 评测数据
    var evalRecord: AnswerRecord? = null
    /**
     * Decoded paper of the current record; submitAnswer writes scores into it and startEvaluation
     * walks it to find the next unscored answer.
     */
    private var paperData: QuestionPagerModel? = null

    // 评测Presenter
    var presenter: ListenSpeakAnswerPresenter? = null

    // 评测用户ID
    private var userId = "0"

    // 问题组代码
    private var sessionCode = ""

    // 当前评测记录的答案代码
    var audioPath: String? = ""

    /*************************** 生命周期 ************************************/
    override fun initData() {
        // 如果是Android 8.0  需要启动前台Service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs before the rest of setup, so the service enters the foreground as early as
            // possible on Android 8.0 and later.
            startForegroundNotification()
        }
        serviceRunning = true
        presenter = ListenSpeakAnswerPresenter(this)
        presenter?.setToken(ListenSpeakService::class.java.name)
        registerCallback(presenter, this)
        // 初始化定时任务
        scheduler = ScheduledThreadPoolExecutor(1)
        // First poll after 100 ms, then every 10 s on the single scheduler thread, so two PollTask
        // runs never overlap.
        pollFuture = scheduler?.scheduleAtFixedRate(PollTask(), 100, 10000L, TimeUnit.MILLISECONDS)
    }

    override fun initView() {
    }

    override fun handleIntent(intent: Intent?) {
        // Missing extras keep the current values, so an intent without them leaves userId at "0"
        // or at the earlier value.
        userId = intent?.getStringExtra("userId") ?: userId
        sessionCode = intent?.getStringExtra("deviceToken") ?: sessionCode
    }

    // The scored answer data, saved again as the local record by the presenter, goes to the server.
    override fun onLoadData(data: String) {
        onUploadSuccess(data)
    }

    override fun onUploadSuccess(data: String) {
        // evalRecord is the record loaded by the last poll; if it is null, the answer type sent is
        // null.
        presenter?.submitListenAnswer(userId, evalRecord?.answerType, sessionCode, data)
    }

    /**
     * Ends the chain: clears the flag so the next poll can load another record, and deletes the
     * local record whose answerCode was read in startEvaluation.
     */
    override fun onSubmitComplete() {
        evaluating = false
        LocalDataCleaner(App.getInstance()).deleteAnswerDbByCode(audioPath)
    }

    /**
     * Only the flag is released; the local record is not deleted, so a later poll can pick it up
     * again.
     */
    override fun onUploadError(errorType: Int) {
        evaluating = false
    }

    override fun onSubmitSuccess() {
        evaluating = false
        LocalDataCleaner(App.getInstance()).deleteAnswerDbByCode(audioPath)
    }

    /**
     * As with upload errors, the record stays in the store for a later poll.
     */
    override fun onSubmitError(errorType: Int) {
        evaluating = false
    }

    /**
     * 开启前台服务代码（8.0才需要）
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun startForegroundNotification() {
        notificationManager =
            applicationContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        synchronized(Companion.javaClass) {
            // IMPORTANCE_HIGH applies only when the channel is first created; creating it again
            // with the same ID keeps the existing importance.
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager?.createNotificationChannel(channel)
            val notification = Notification.Builder(this, channelId).setSmallIcon(R.mipmap.icon_app).build()
            notification.tickerText = "正在运行"
            startForeground(notificationId, notification)
        }
    }

    /**
     * 加载评测数据
     */
    fun loadEvalResult() {
        // 如果有网络 读取数据库内容
        evalRecord = AnswerRecordDao(App.getInstance()).findAnswerRecord(userId, null, null, null, null, null)
        // answerInfo holds the URL-encoded paper JSON and wrongCount carries a status. A record is
        // evaluated only when its answerCode is null or empty, the info is present and the status
        // is 100. A null record fails this check and releases the flag.
        val info = evalRecord?.answerInfo
        val status = evalRecord?.wrongCount
        audioPath = evalRecord?.answerCode
        if (audioPath.isNullOrEmpty()
            && !info.isNullOrEmpty() && status == 100
        ) {
            val dataJson = TextFormatUtil.urlDecode(info)
            // Decoding or parsing failures propagate to PollTask, which catches them and clears
            // the flag.
            paperData = JsonUtils.fromJson(dataJson, QuestionPagerModel::class.java)
            startEvaluation()
        } else {
            evaluating = false
        }
    }

    /**
     * 处理评分结果后重新读取待评测数据
     */
    fun submitAnswer(
        mTopicCode: String?,
        mQuestionCode: String?,
        result: String?
    ) {
        // Matches a reading-aloud or oral-expression topic by topicCode and a question in it by
        // questionCode. Every answer of that question gets the same ScoreDetail, parsed from the
        // "result" object of the engine's JSON.
        paperData?.sections?.forEach { mSections ->
            mSections.slides?.forEach { mSlides ->
                mSlides.groupList?.forEach { mGroupList ->
                    mGroupList.topicList?.forEach { mTopic ->
                        if ((mTopic.type == TTypeEntry.readingaloud.name ||
                                    mTopic.type == TTypeEntry.oralexpression.name) && mTopic.topicCode == mTopicCode
                        ) {
                            mTopic.questionList?.forEach { mQuestion ->
                                if (mQuestionCode == mQuestion.questionCode) {
                                    // result is parsed again for each answer; a missing "result"
                                    // key throws JSONException, which onResult catches.
                                    mQuestion?.answers?.forEach { it.scoreDetail = JsonUtils.fromJson(JSONObject(result).getJSONObject("result").toString(), ScoreDetail::class.java) }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Writes the scored paper back in the same URL-encoded form that loadEvalResult reads, so
        // a later read sees the stored scores and startEvaluation skips answers that are already
        // scored.
        evalRecord?.answerInfo = TextFormatUtil.urlEncode(JsonUtils.toJson(paperData))

        LocalRecordStore(App.getInstance()).saveAnswer(evalRecord!!)
        // Moves on to the next unscored answer or, when none remain, to building and submitting
        // the result.
        startEvaluation()
    }


    /**
     * 标记评测中并读取朗读和口头表达题目的数据
     */
    fun startEvaluation(): Boolean {
        // Stays true across the whole chain; only the submit and error callbacks or caught
        // exceptions clear it.
        evaluating = true
        paperData?.sections?.forEach {
            it.slides?.forEach { mSlides ->
                mSlides.groupList?.forEach { mGroupList ->
                    mGroupList.topicList?.forEach { mTopic ->
                        if (mTopic.type == TTypeEntry.readingaloud.name ||
                            mTopic.type == TTypeEntry.oralexpression.name
                        ) {
                            // 题目代码
                            val topicCode = mTopic.topicCode
                            mTopic.questionList?.forEach { mQuestion ->
                                // 问题代码
                                val questionCode = mQuestion.questionCode
                                // 分值
                                val allScore = mQuestion.score
                                mQuestion?.answers?.forEach { mAnswers ->
                                    val scoreDetail = mAnswers.scoreDetail
                                    // 用户回答
                                    val userContent = mAnswers.userContent
                                    // 关键字
                                    val keyword = mAnswers?.keyWord

                                    // 参考答案
                                    mAnswers.referenceAnswer?.forEach { mReferenceAnswer ->
                                        // 参考答案
                                        val referenceText = mReferenceAnswer?.originalText
                                        // 参考答案音频文件地址
                                        val referenceUrl = mReferenceAnswer?.url
                                        // An answer goes to the engine only if it has no score
                                        // yet, has a non-empty user recording path and has at
                                        // least one reference answer. Because the check sits
                                        // inside the reference loop, an answer without references
                                        // is never scored.
                                        if (scoreDetail == null && !userContent.isNullOrEmpty()) {
                                            doEngine(topicCode, questionCode, referenceText, keyword, userContent, allScore)
                                            // Returns from startEvaluation itself, not just from
                                            // the lambda, since forEach is inline, so only one
                                            // answer is in the engine at a time. Example: with
                                            // answer A scored and answer B unscored, B is started
                                            // here, and the result data is built only after B's
                                            // result comes back through submitAnswer.
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no answer is left to score.
        audioPath = evalRecord?.answerCode
        val bookCode = evalRecord?.bookCode
        val bookType = evalRecord?.bookType
        val bookCate = evalRecord?.bookCate
        val workId = evalRecord?.workId
        val answerType = evalRecord?.answerType
        val version = evalRecord?.version
        // Every recording is scored: the answer data is built from the scored paper and submitted (onLoadData).
        presenter?.organizationResultData(paperData, userId, sessionCode, audioPath, bookCode, bookCate?.toIntOrNull(),
            bookType?.toIntOrNull(), workId, answerType?.toIntOrNull(), version)
        // Always true; both callers shown ignore the value.
        return true
    }

    /**
     * 执行评测
     */
    fun doEngine(
        topicCode: String?,
        questionCode: String?,
        refText: String?,
        keywords: String?,
        audioUrl: String?,
        allScore: String?
    ) {
        // 初始化评测请求参数
        val builder = AIEngineCommon.Builder(this)
        // allScore must be a non-null integer string, e.g. "10" gives rank 10. null throws
        // NullPointerException and "10.5" throws NumberFormatException; the poll and the result
        // callback catch it and release the flag.
        builder.setAudioPath(audioUrl)
            .setCoreType(CoreType.en_pred_exam).setUserId(userId)
            .setRank(allScore!!.toInt()).setRefText(refText)
            .setKeyWord(keywords)
            .setAttachAudioUrl(true).setRecordEnable(false)
            .setExt_word_details(true)
            .setOnAIEngineListener(object : OnAIEngineListener {
                // This callback object captures the topicCode and questionCode of this call, so
                // each result is stored for the question that started it.
                override fun onResult(result: EvalResult?) {
                    val resultText = result?.text()
                    val resultTotal = JSONObject(resultText)
                    val resultObj = resultTotal.getJSONObject("result")
                    val total = resultObj.getInt("overall")

                    logDebug {
                        "" + resultText
                    }

                    // Any exception while storing, saving or starting the next answer ends the
                    // chain by clearing the flag.
                    try {
                        submitAnswer(topicCode, questionCode, resultText)
                    } catch (e: Exception) {
                        evaluating = false
                    }
                }

                override fun onError(
                    errorCode: Int,
                    error: String?
                ) {
                    // Codes 60010 and 60014 restart the engine only while the network is up, and
                    // with no network the flag is released. Every other code destroys the engine
                    // and releases the flag.
                    if (errorCode == 60010 || errorCode == 60014) {
                        // 网络可用时重启评测
                        if (NetworkUtils.isNetworkAvailable()) {
                            // The flag stays set, so polls remain blocked while the engine
                            // restarts.
                            aiEngine?.restart()
                        } else {
                            evaluating = false
                        }
                    } else if (errorCode == 900011) {
                        aiEngine?.destroy()
                        evaluating = false
                    } else {
                        aiEngine?.destroy()
                        evaluating = false
                    }
                }
            })

        // 设置初始化参数
        aiEngine = AIEngineCommon.getInstance()
        // The shared engine is kept in aiEngine so the error callback and onDestroy can restart or
        // destroy it; the builder is set before start.
        aiEngine?.setBuilder(builder)
        // 启动评测
        aiEngine?.start()
    }

    override fun onDestroy() {
        // Clears the running flags first, then destroys the engine. It cancels the poll without
        // interrupting a tick that is running, and then shuts the scheduler down, which interrupts
        // any task still running.
        serviceRunning = false
        evaluating = false
        if (aiEngine != null) aiEngine?.destroy()
        pollFuture?.cancel(false)
        scheduler?.shutdownNow()
        super.onDestroy()
    }

    companion object {
        /**
         * Process-wide flag, set in initData and cleared in onDestroy; ismRunning lets other code
         * set it directly.
         */
        private var serviceRunning = false

        fun isRunning(): Boolean {
            return serviceRunning
        }

        fun ismRunning(mRunning: Boolean) {
            serviceRunning = mRunning
        }
    }
}
