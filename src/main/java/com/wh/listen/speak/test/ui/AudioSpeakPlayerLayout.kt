/*
 * A custom Android view that runs a listening-and-speaking sequence of QuestionExecuteOrder steps.
 * Type 0 plays audio through PLMediaPlayer, type 1 shows text under a countdown, and type 2
 * records through AIRecord under a countdown. executeNext walks the list, loadCurrentItem
 * dispatches by type, and each step calls executeNext again when it ends: on audio completion, on
 * the timer reaching zero, or on the recorder's end callback. Pausing sets isQuitExecute so that
 * executeNext defers instead of advancing. Phone calls and audio-focus changes pause and resume
 * the current item. showRecordController sets up a separate tap-to-record control that shares the
 * same recorder, timer and progress views.
 */
package com.wh.listen.speak.test.ui

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.exam.model.QuestionExecuteOrder
import app.recorder.RecordCallback
import app.util.ActivityStateUtils
import app.util.AppUtils
import app.util.AudioFocusUtils
import app.util.DateUtil
import app.util.FileUtils
import app.util.ToastUtil
import app.util2.lastClickTime
import app.util2.setOnClick
import app.ui.listener2.AudioController
import app.ui.listener2.PlayableTask
import com.pili.pldroid.player.PLMediaPlayer
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.gardavio.eng100.base.common.PhoneReceiver
import com.gardavio.eng100.base.view.VoicePlayingView
import com.gardavio.eng100.base.view.VoiceSpeakView
import com.wh.chvoxlib.AIRecord
import com.wh.listen.speak.test.R
import com.gardavio.eng100.ixritix.constant.AnswerTypeEntry
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import java.io.File
import java.util.ArrayList
import kotlin.properties.Delegates

/**
 * 听说分离播放控件
 */
class AudioSpeakPlayerLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0

) : BaseComponentLayout(context, attrs, defStyleAttr), AudioController {
    /**
     * Created only in playAudio and set back to null in release. While it is non-null, resumeAudio
     * restarts this player instead of loading the current item again.
     */
    private var mediaPlayer: PLMediaPlayer? = null
    private var audioLoop: AudioLoop? = null
    /**
     * Set true only after start() in resumeAudio, and false on pause or release. AudioLoop samples
     * the position only while this is true, and the button click uses it to choose between pausing
     * and resuming.
     */
    private var isPlaying = false
    /**
     * True only while a transient focus loss is being handled, so that pauseAudio keeps the audio
     * focus.
     */
    private var holdFocus = false
    /**
     * While true, executeNext does not advance; it only sets isResumePauseExecute, and
     * resumeCurrentItem acts on that flag later.
     */
    var isQuitExecute = false
    var isResumePauseExecute = false
    //录音直达
    var isDirectly: Boolean by Delegates.observable(false) { _, _, newValue -> if (newValue && audioUrl.isNullOrEmpty().not()) playAudio() }
    /**
     * Gates the play/pause button's click handler only.
     */
    var isActionEnable = true
    /**
     * Polling interval of AudioLoop in milliseconds.
     */
    var delayMillis = 10L
    /**
     * Private copy of the sequence, refilled by setCurrentExecute.
     */
    private var currentExecuteList = ArrayList<QuestionExecuteOrder>()
    /**
     * Index of the next item to take. It is incremented after the item loads, so while item k runs
     * it holds k+1.
     */
    var currentExecuteIndex = 0
    /**
     * Recording length in seconds, used only by the recorder set up in showRecordController.
     */
    private var countdownSeconds = 0
    var timerTask: TimerTask? = null
    var rlPracticeRecord: RelativeLayout? = null
    var tvPromptRecord: TextView? = null
    var ucode: String? = ""
    /**
     * Holds the AIRecord.getInstance() object after a builder is attached. release and onEndRecord
     * set it to null.
     */
    var record: AIRecord? = null

    /**
     * Path that playAudio reads when it creates a player. loadCurrentItem sets it, playAudio may
     * replace it with the listener's path, and release clears it.
     */
    var audioUrl: String? = ""

    var eventListener: PlaybackListener? = null
    var onQuestionExecuteListener: QuestionExecuteListener? = null
    var onRecordEventListener: RecordEventListener? = null
    /**
     * Registered in initContext and unregistered in onDetachedFromWindow.
     */
    private var phoneReceiver: PhoneReceiver? = null
    /**
     * When null, pause and resume act only on the audio player; otherwise they dispatch on the
     * item's type.
     */
    private var currentItem: QuestionExecuteOrder? = null

    //播放动画
    var voicePlayView: VoicePlayingView? = null

    //播放内容
    var tvPromptContent: TextView? = null //播放内容
    var tvCountdown: TextView? = null
    var voiceSpeakView: VoiceSpeakView? = null
    var voiceSpeakLayout: VoiceSpeakView? = null
    var rlAudioPlayer: RelativeLayout? = null
    private var progressBar: ProgressBar? = null
    private var imageButton: ImageButton? = null

    /**
     * The null check keeps the receiver from being registered twice. Call events that arrive while
     * the app is in the background are ignored.
     */
    private fun registerPhoneReceiver() {
        if (phoneReceiver == null) {
            val filter = IntentFilter()
            filter.addAction("android.intent.action.PHONE_STATE")
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL")
            phoneReceiver = PhoneReceiver(object : PhoneReceiver.PhoneCallListener {
                override fun onCallStarted() {
                    if (ActivityStateUtils.isAppInBackground(context).not()) {
                        pauseCurrentItem()
                    }
                }

                override fun onCallEnded() {
                    if (ActivityStateUtils.isAppInBackground(context).not()) {
                        resumeCurrentItem()
                    }
                }
            })
            context.registerReceiver(phoneReceiver, filter)
        }
    }

    /**
     * For a recording, isQuitExecute is set before stopRecord. The recorder's end callback then
     * runs executeNext, which only marks a deferred step instead of moving on.
     */
    fun pauseCurrentItem() {
        if (currentItem != null) {
            if (currentItem!!.type == 0) { //播放音频
                pauseAudio()
            } else if (currentItem!!.type == 1) { //播放文字
                timerTask?.pauseCountdown()
            } else if (currentItem!!.type == 2) { //录音
                isQuitExecute = true
                cancelTimerTask()
                record?.stopRecord()
            }
            isQuitExecute = true
        } else {
            // With no sequence item, only the audio player is paused.
            pauseAudio()
        }
    }

    /**
     * Reads time, code and rootPath from currentItem; the record path comes from
     * onRecordEventListener. The old file is deleted first, so a restart overwrites it. The
     * countdown begins in onStartRecord rather than here, so it measures actual recording time.
     */
    fun startRecording() {
        val code = currentItem?.code
        val rootPath = currentItem?.rootPath
        val time = currentItem?.time
        tvPromptContent?.visibility = View.VISIBLE
        tvPromptContent?.text = currentItem?.text
        voicePlayView?.visibility = View.GONE
        voiceSpeakView?.canClick = false
        voicePlayView?.stop()
        val file = File(onRecordEventListener?.buildRecordPath(rootPath, code))
        FileUtils.deleteFile(file.path)
        val builder = AIRecord.Builder(context)
        builder.setAudioPath(file.path)
        builder.setAudioType("mp3")
        builder.setOnAIRecordListener(object : RecordCallback {
            override fun onStartRecord() {
                AppUtils.runOnUiThread {
                    onRecordEventListener?.onStartRecord()
                    voiceSpeakView?.visibility = VISIBLE
                    voiceSpeakView?.startSpeaking()
                    // time is in seconds: a time of 5 gives a 5000 ms countdown.
                    timerTask = TimerTask((time!! * 1000).toLong())
                    timerTask?.startCountdown()
                }
            }

            override fun onEndRecord(recordFile: String) {
                AppUtils.runOnUiThread {
                    voiceSpeakView?.visibility = View.GONE
                    voiceSpeakView?.stopSpeaking()
                    // Acts only if the count already reached zero; in that case it clears
                    // timerTask. For type 2 it does not advance, so the next line is the single
                    // place a recording moves the sequence on.
                    timerTask?.onCountdownFinished()
                    record = null
                    onRecordEventListener?.onEndRecord(recordFile)
                    executeNext()
                }
            }

            override fun onRecording(buffer: ByteArray?, recordTime: Double) {
            }
        })
        // The builder must be attached before startRecord, because it carries the path, format and
        // callbacks.
        record = AIRecord.getInstance()
        record?.setBuilder(builder)
        record?.startRecord()
    }

    fun stopRecording() {
        record?.stopRecord()
    }

    /**
     * Only removes pending ticks; timerTask is kept, so resumeCountdown can post it again.
     */
    fun cancelTimerTask() {
        timerTask?.let { AppUtils.handler.removeCallbacks(it) }
    }

    /**
     * Clears the pause. If a step was deferred meanwhile, it runs now, except that a recording item
     * always starts over from scratch. Otherwise the item resumes.
     */
    fun resumeCurrentItem() {
        if (currentItem != null) {
            isQuitExecute = false
            if (isResumePauseExecute && currentItem!!.type != 2) {
                isResumePauseExecute = false
                executeNext()
            } else {
                if (currentItem!!.type == 0) { //播放音频
                    resumeAudio()
                } else if (currentItem!!.type == 1) { //播放文字
                    timerTask?.resumeCountdown()
                } else if (currentItem!!.type == 2) { //录音
                    // The deferred flag is dropped because startRecording deletes and rewrites the
                    // same file from the beginning.
                    isResumePauseExecute = false
                    startRecording()
                }
            }
        } else {
            resumeAudio()
        }
    }

    /**
     * 重置录音
     */
    fun resetRecordView() {
        // Hides the tap-to-record panel and stops any recording in progress.
        rlPracticeRecord?.visibility = GONE
        tvPromptRecord?.text = ""
        record?.stopRecord()
    }

    /**
     * Used when a tap starts a recording: focus is requested, but later focus changes are ignored.
     */
    private object NoOpFocusListener : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            // 不处理焦点变化
        }
    }

    /**
     * 订正参数设置
     */
    fun showRecordController(isResetRecord: Boolean, c: String?, time: Int) {
        countdownSeconds = time
        rlPracticeRecord?.visibility = VISIBLE
        tvPromptRecord?.text = "点击开始录音"
        if (isResetRecord) {
            tvPromptRecord?.text = "点击重新录音"
        }
        val file = File(c)
        voiceSpeakLayout?.canClick = true
        voiceSpeakLayout?.setOnVoiceSpeakViewClickListener(object :
            VoiceSpeakView.OnVoiceSpeakViewClickListener {
            override fun onClick(isPlaying: Boolean) {
                if (isPlaying) {
                    this@AudioSpeakPlayerLayout.record?.stopRecord()
                } else {
                    // Any earlier take is deleted so the new recording starts from an empty file.
                    if (file.exists()) {
                        FileUtils.deleteFile(c)
                    }
                    AudioFocusUtils.requestAudioFocus(
                        context, NoOpFocusListener
                    )
                    this@AudioSpeakPlayerLayout.record?.startRecord()
                }

            }
        })

        val builder = AIRecord.Builder(context)
        builder.setAudioPath(c)
        builder.setAudioType("mp3")
        builder.setOnAIRecordListener(object : RecordCallback {
            override fun onStartRecord() {
                AppUtils.runOnUiThread {
                    // Each take creates a fresh, full countdown, for example 30 s gives 30000 ms.
                    timerTask = TimerTask((countdownSeconds * 1000).toLong())
                    timerTask?.startCountdown()
                    voiceSpeakLayout?.startSpeaking()
                    onRecordEventListener?.onStartRecord()
                }
            }

            override fun onEndRecord(recordFile: String?) {
                AppUtils.runOnUiThread {
                    voiceSpeakLayout?.stopSpeaking()
                    // The countdown is paused rather than finished, so ending a take early does
                    // not call executeNext.
                    timerTask?.pauseCountdown()
                    onRecordEventListener?.onEndRecord(recordFile!!)
                }
            }

            override fun onRecording(buffer: ByteArray?, recordTime: Double) {}
        })
        record = AIRecord.getInstance()
        record?.setBuilder(builder)
    }

    /**
     * Only TEST hides and disables the button. An answerType that matches none of the three leaves
     * the button as it is.
     */
    fun applyAnswerTypeControls(answerType: Int) {
        if (answerType == AnswerTypeEntry.PRACTICE.type) {//练习
            imageButton?.isEnabled = true
            imageButton?.visibility = VISIBLE
        } else if (answerType == AnswerTypeEntry.TEST.type) {//测试
            imageButton?.isEnabled = false
            imageButton?.visibility = INVISIBLE
        } else if (answerType == AnswerTypeEntry.REVIEW.type) {//查看
            imageButton?.isEnabled = true
            imageButton?.visibility = VISIBLE
        }
    }

    /**
     * Same mode rules as applyAnswerTypeControls, but the button is made INVISIBLE in all three
     * modes.
     */
    fun applyAnswerTypeControlsHidden(answerType: Int) {
        if (answerType == AnswerTypeEntry.PRACTICE.type) {//练习
            imageButton?.isEnabled = true
            imageButton?.visibility = INVISIBLE
        } else if (answerType == AnswerTypeEntry.TEST.type) {//测试
            imageButton?.isEnabled = false
            imageButton?.visibility = INVISIBLE
        } else if (answerType == AnswerTypeEntry.REVIEW.type) {//查看
            imageButton?.isEnabled = true
            imageButton?.visibility = INVISIBLE
        }
    }

    /**
     * Example: the list is [audio with repeatNum 2, text]. The first call loads the audio
     * (repeatNum 1) and sets the index to 1. On completion, repeatNum 1 > 0, so the audio reloads
     * (repeatNum 0). The next call loads the text and sets the index to 2. When the timer ends, 2
     * >= size 2, so onExecuteQuestion fires.
     */
    fun executeNext() {
        if (isQuitExecute) {
            isResumePauseExecute = true
            return
        }
        if (currentExecuteList.size > 0) {
            // The manual play button is hidden while a sequence drives playback.
            imageButton?.visibility = View.GONE
            if (currentItem != null) {
                if (currentItem?.type == 0) { //播放音频
                    if (currentItem!!.repeatNum!! > 0) { //重复播放
                        loadCurrentItem()
                        return
                    }
                }
            }
            // currentItem keeps the last item, so each further call notifies the listener again.
            if (currentExecuteList.size <= currentExecuteIndex) {
                onQuestionExecuteListener?.onExecuteQuestion()
                return
            }
            currentItem = currentExecuteList[currentExecuteIndex]
            loadCurrentItem()
            currentExecuteIndex++
        } else {
            // An empty list goes straight to the finished display.
            showFinished()
        }
    }

    /**
     * The old loop's callbacks are removed first, so only one polling runnable is ever posted.
     * onFinish posts the first run.
     */
    fun startAudioLoop() {
        audioLoop?.reset()
        audioLoop = AudioLoop()
        audioLoop?.onFinish()
    }

    fun stopAudioLoop() {
        audioLoop?.reset()
        audioLoop = null
    }

    fun releaseRecord() {
        record?.stopRecord()
    }

    /**
     * Called once the index has passed the end of the list.
     */
    interface QuestionExecuteListener {
        fun onExecuteQuestion()
    }

    /**
     * buildRecordPath supplies the file path for each type-2 recording; the other two methods
     * receive the recorder's start and end events.
     */
    interface RecordEventListener {
        fun buildRecordPath(rootPath: String?, code: String?): String
        fun onStartRecord()
        fun onEndRecord(recordFile: String)
    }

    /**
     * getAudioPath is the fallback source when the file at audioUrl does not exist.
     */
    interface PlaybackListener {
        fun onPlaybackFinished()
        fun onPlaybackStopped()
        fun getAudioPath(): String
    }

    /**
     * Countdown in milliseconds, ticking once per second on AppUtils.handler. The progress bar
     * starts full (max = progress = total) and drains. With 3000 it shows 3000, 2000, 1000, then
     * finishes on the tick that sees 0.
     */
    inner class TimerTask(var millisLeft: Long) : Runnable {
        /**
         * Construction only shows the views and fills the bar; ticking starts with startCountdown.
         */
        init {
            tvCountdown?.visibility = View.VISIBLE
            progressBar?.visibility = VISIBLE
            progressBar?.max = millisLeft.toInt()
            progressBar?.progress = millisLeft.toInt()
        }

        /**
         * Acts only once the count has reached exactly zero. It stops any recording, clears
         * timerTask and advances the sequence; a recording advances once its file is written.
         */
        fun onCountdownFinished() {
            if (millisLeft == 0L) {
                record?.stopRecord()
                tvPromptRecord?.text = "点击重新录音"
                progressBar?.progress = 0
                tvCountdown?.text = "00:00"
                timerTask = null
                AppUtils.handler.removeCallbacks(this)
                // A recording advances through its onEndRecord callback instead, after stopRecord
                // above.
                if (currentItem?.type != 2) executeNext()
            }
        }

        /**
         * Removing the posted tick freezes millisLeft at the next value to be shown.
         */
        fun pauseCountdown() {
            if (millisLeft > 0) {
                AppUtils.handler.removeCallbacks(this)
                tvPromptRecord?.text = "点击重新录音"
            }
        }

        /**
         * A count already at zero advances the sequence directly instead of posting a tick.
         */
        fun resumeCountdown() {
            if (millisLeft == 0L) {
                timerTask = null
                executeNext()
            } else {
                AppUtils.handler.post(this)
            }
        }

        fun startCountdown() {
            AppUtils.handler.post(this)
        }

        /**
         * Each tick shows millisLeft, subtracts 1000 and posts again one second later. Reaching
         * exactly 0 needs a start value that is a whole number of seconds, which every caller
         * builds from seconds times 1000.
         */
        override fun run() {
            AppUtils.runOnUiThread {
                if (millisLeft != 0L) {
                    val timeString = DateUtil.formatElapsed(millisLeft)
                    tvCountdown?.text = timeString
                    if (rlPracticeRecord != null && rlPracticeRecord?.visibility == VISIBLE) {
                        // The span starts at index 4, just past the four-character prefix, and
                        // covers the digits: with 12000 ms left, s is "12" and chars 4 to 6 are
                        // colored.
                        var s = (millisLeft / 1000).toString()
                        var a = "录音剩余" + s + "秒,点击结束"
                        var builder = SpannableString(a)
                        var bigSizeSpan = ForegroundColorSpan(AppUtils.getColor(R.color.app_main_20cb89))
                        builder.setSpan(bigSizeSpan, 4, 4 + s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        tvPromptRecord?.text = builder
                    }
                    progressBar?.progress = millisLeft.toInt()
                    millisLeft -= 1000
                    AppUtils.handler.postDelayed(this, 1000)
                } else {
                    onCountdownFinished()
                }
            }
        }
    }

    /**
     * Polls the player's position every delayMillis. It reschedules itself before checking, so it
     * keeps polling while paused until reset. The bar's max is the duration set in resumeAudio.
     */
    inner class AudioLoop : PlayableTask {
        override fun onFinish() {
            AppUtils.handler.post(this)
        }

        override fun run() {
            AppUtils.handler.postDelayed(this, delayMillis)
            if (mediaPlayer != null && isPlaying) {
                val currentProgress = mediaPlayer!!.currentPosition
                AppUtils.runOnUiThread {
                    if (currentItem != null) {
                        val showProgress = currentItem?.isShowProgress
                        // A null isShowProgress leaves the bar and the text unchanged.
                        if (showProgress != null) {
                            if (showProgress) {
                                progressBar?.progress = currentProgress.toInt()
                                tvCountdown?.text = DateUtil.formatElapsed(currentProgress)
                            } else {
                                progressBar?.progress = 0
                                tvCountdown?.text = "00:00"
                            }
                        }
                    } else {
                        // Without a sequence item, the progress bar alone follows the playback
                        // position.
                        progressBar?.progress = currentProgress.toInt()
                    }
                }
            }
        }

        override fun reset() {
            AppUtils.handler.removeCallbacks(this)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    ///////////////////////////////////////////播放控制/////////////////////////////////////////////////////////////////////////////

    override fun stopAudio() {
        // release drops the player, so the next playAudio builds a new one.
        imageButton?.setImageResource(R.drawable.ic_stop_state)
        mediaPlayer?.stop()
        stopAudioLoop()
        release()
        eventListener?.onPlaybackStopped()
    }

    /**
     * The list is copied and the index reset to 0, so a later change to the caller's list has no
     * effect.
     */
    fun setCurrentExecute(currentExecuteList: List<QuestionExecuteOrder>) {
        this.currentExecuteList.clear()
        this.currentExecuteList.addAll(currentExecuteList)
        currentExecuteIndex = 0
        executeNext()
    }

    /**
     * Dispatches on type: 0 plays audio, 1 shows text with a countdown, 2 records. A null
     * currentItem does nothing.
     */
    fun loadCurrentItem() {
        if (currentItem != null) {
            if (currentItem!!.type == 0) { //播放音频
                val showProgress = currentItem!!.isShowProgress
                audioUrl = currentItem?.audioUrl
                voicePlayView?.visibility = VISIBLE
                voicePlayView?.start()
                tvPromptContent?.visibility = View.VISIBLE
                tvPromptContent?.text = currentItem?.playText
                if (showProgress!!) {
                    tvCountdown?.visibility = View.VISIBLE
                } else {
                    tvCountdown?.visibility = View.GONE
                }
                // repeatNum is decremented before each play, so repeatNum 2 plays twice: 2→1
                // plays, then 1→0 plays, and executeNext moves on at 0.
                currentItem!!.repeatNum = currentItem!!.repeatNum!! - 1
                // Replays get a fresh player, because the completion handler's stopAudio released
                // the previous one.
                playAudio()
            } else if (currentItem!!.type == 1) { //播放文字
                val time = currentItem?.time
                tvPromptContent?.visibility = View.VISIBLE
                tvPromptContent?.text = currentItem?.text
                voiceSpeakView?.visibility = View.GONE
                voiceSpeakView?.stopSpeaking()
                voicePlayView?.visibility = View.VISIBLE
                voicePlayView?.stop()
                tvCountdown?.visibility = View.VISIBLE
                // A two-second text step replaces the item text with a fixed label.
                if (time == 2) {
                    tvPromptContent?.text = "第二遍"
                }
                timerTask = TimerTask((time!! * 1000).toLong())
                timerTask?.startCountdown()
            } else if (currentItem!!.type == 2) { //录音
                startRecording()
            }
        }
    }

    /**
     * Resets the views to the ended state; it does not touch the player or the recorder.
     */
    fun showFinished() {
        voicePlayView?.visibility = View.VISIBLE
        voicePlayView?.stop()
        voiceSpeakView?.visibility = View.GONE
        voiceSpeakView?.stopSpeaking()
        tvCountdown?.visibility = View.GONE
        tvPromptContent?.visibility = View.VISIBLE
        tvPromptContent?.text = "已结束"
        imageButton?.visibility = View.GONE
    }

    override fun initAttributes(attrs: AttributeSet) {}
    override fun initView() {}
    /**
     * Registers the call receiver, inflates the layout without attaching it, keeps the child
     * views, hides most of them, wires the button, and then adds the view.
     */
    override fun initContext(context: Context) {
        registerPhoneReceiver()
        val view = LayoutInflater.from(context).inflate(R.layout.audio_speak_control_view, this, false).apply {
            progressBar = findViewById(R.id.audioProgressBar)
            imageButton = findViewById(R.id.imageButton)
            voicePlayView = findViewById(R.id.voicePlayView)
            tvPromptContent = findViewById(R.id.tvPromptContent)
            tvCountdown = findViewById(R.id.tvCountdown)
            voiceSpeakView = findViewById(R.id.voiceSpeakView)
            voiceSpeakLayout = findViewById(R.id.voiceSpeakLayout)
            rlAudioPlayer = findViewById(R.id.rlAudioPlayer)
            rlPracticeRecord = findViewById(R.id.rlPracticeRecord)
            tvPromptRecord = findViewById(R.id.tvPromptRecord)
        }
        voicePlayView?.visibility = View.GONE
        tvPromptContent?.visibility = View.GONE
        tvCountdown?.visibility = View.GONE
        voiceSpeakView?.visibility = View.GONE
        voiceSpeakView?.stopSpeaking()
        rlPracticeRecord?.visibility = View.GONE
        val tvActionClick = view.findViewById<Button>(R.id.tvActionClick)
        tvActionClick?.setOnClick {
            // Jumps to three seconds before the end of the current audio; the button itself is
            // hidden just below.
            if (mediaPlayer != null) mediaPlayer?.seekTo(mediaPlayer!!.duration - 3000)
        }
        tvActionClick?.visibility = View.GONE
        imageButton?.setImageResource(R.drawable.ic_stop_state)
        imageButton?.let { button ->
            button.setOnClickListener {
                // 300 毫秒内的重复点击不响应
                val currentTimeMillis = System.currentTimeMillis()
                // Clicks within 300 ms of the last one are ignored unless the button is Checkable.
                if (currentTimeMillis - button.lastClickTime > 300L || button is Checkable) {
                    button.lastClickTime = currentTimeMillis
                    if (isActionEnable) {
                        // Playing pauses, a paused player resumes, and with no player a new one is
                        // created.
                        if (isPlaying) pauseAudio()
                        else if (mediaPlayer != null) resumeAudio()
                        else playAudio()
                    }
                }
            }
        }
        addView(view)
    }

    override fun setViewEnabled(viewEnable: Boolean) {
        imageButton?.isEnabled = viewEnable
    }

    /**
     * The polling and countdown callbacks are removed before release, so no posted runnable
     * touches a released player or recorder.
     */
    override fun onDetachedFromWindow() {
        stopAudioLoop()
        cancelTimerTask()
        release()
        stopRecording()
        phoneReceiver?.let {
            context.unregisterReceiver(it)
            phoneReceiver = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * Requests focus on every call, with a listener that maps focus gain and loss onto resume and
     * pause of the current item.
     */
    override fun resumeAudio() {
        AudioFocusUtils.requestAudioFocus(context) { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    //获得焦点后恢复
                    resumeCurrentItem()
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    pauseCurrentItem()
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // The focus is kept, so its gain comes back and resumes the item.
                    holdFocus = true
                    pauseCurrentItem()
                    holdFocus = false
                }
            }
        }
        // With no player but a current item, the item is loaded again, as happens after stopAudio.
        // With neither, nothing plays.
        if (mediaPlayer != null) {
            mediaPlayer?.start()
            isPlaying = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                progressBar?.min = 0
            }
            // The bar is rescaled to the duration in ms, matching the positions that AudioLoop
            // writes.
            progressBar?.max = mediaPlayer!!.duration.toInt()
            imageButton?.setImageResource(R.drawable.ic_play_state)
            startAudioLoop()
        } else if (currentItem != null) {
            loadCurrentItem()
        }
    }

    /**
     * Failures in stop or release are only logged; the player is dropped either way. Focus is
     * abandoned only when a player existed.
     */
    override fun release() {
        audioUrl = ""
        progressBar?.max = 0
        progressBar?.progress = 0
        imageButton?.setImageResource(R.drawable.ic_stop_state)
        if (mediaPlayer != null) {
            try {
                mediaPlayer?.stop()
                mediaPlayer?.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            AudioFocusUtils.abandonAudioFocus()
            mediaPlayer = null
            isPlaying = false
        }
        record?.stopRecord()
        record = null
    }

    /**
     * The player is kept, so resumeAudio can continue from the same position.
     */
    override fun pauseAudio() {
        imageButton?.setImageResource(R.drawable.ic_stop_state)
        if (mediaPlayer != null) {
            mediaPlayer?.pause()
            isPlaying = false
        }
        if (!holdFocus) AudioFocusUtils.abandonAudioFocus()
        stopAudioLoop()
    }

    /**
     * Builds a player, falls back on eventListener's path when the file at audioUrl is missing,
     * and prepares asynchronously. Preparation calls resumeAudio to start; completion releases the
     * player, advances any sequence and notifies the listener.
     */
    override fun playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = PLMediaPlayer(context)
            var audioFile = File(audioUrl)
            if (audioFile.exists().not()) {
                audioUrl = eventListener?.getAudioPath()
                // A null or empty fallback path abandons the new player without a message.
                if (audioUrl.isNullOrEmpty()) {
                    mediaPlayer?.release()
                    mediaPlayer = null
                    return
                }
                audioFile = File(audioUrl)
                // A fallback that names a missing file shows a toast and releases everything.
                if (audioFile.exists().not()) {
                    ToastUtil.showToast("音频文件不存在！")
                    release()
                    return
                }
            }
            mediaPlayer?.setDataSource(audioFile.path)
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setOnPreparedListener(PLOnPreparedListener { resumeAudio() })
            mediaPlayer?.setOnCompletionListener(PLOnCompletionListener {

                stopAudio()
                if (currentItem != null) executeNext()
                eventListener?.onPlaybackFinished()
            })
        } else {
            resumeAudio()
        }
    }

}
