/*
 * Drives an audio panel that plays local audio files through PLMediaPlayer and can step through a
 * list of QuestionExecuteOrder items, where type 0 plays an item's audio and type 1 runs a
 * countdown in one-second steps. setCurrentExecute loads the list and calls advanceExecute, which
 * picks the next item and hands it to runCurrentExecute. From there, playAudio prepares
 * asynchronously, the prepared callback starts playback in resumeAudio, and the completion
 * callback returns to advanceExecute, as does the end of a countdown. While audio plays, an
 * AudioLoop reposted on the main handler copies the player position into the progress bar.
 * Phone-call and audio-focus events pause and resume through pauseForCall and resumeForCall, which
 * use quitExecute and resumePauseExecute to hold back any advance until the call ends.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Checkable
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import com.pili.pldroid.player.PLMediaPlayer
import com.pili.pldroid.player.PLOnCompletionListener
import com.pili.pldroid.player.PLOnPreparedListener
import com.gardavio.eng100.base.common.PhoneReceiver
import com.gardavio.eng100.base.view.VoicePlayingView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.ui.base.BaseComponentLayout
import java.io.File
import kotlin.properties.Delegates
import app.util.AudioFocusUtils
import app.util.ToastUtil
import com.wh.tlbfb.qv.utils.formatElapsed
import com.wh.tlbfb.qv.utils.isAppInBackground
import app.ui.listener2.AudioController
import app.ui.listener2.PlayableTask
import com.wh.tlbfb.qv.utils.getLastClickTime
import com.wh.tlbfb.qv.utils.onSingleClick
import com.wh.tlbfb.qv.utils.setLastClickTime
import app.exam.model.QuestionExecuteOrder
import com.wh.tlbfb.qv.utils.mainHandler
import com.wh.tlbfb.qv.utils.runOnMainThread

class AudioPlayerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseComponentLayout(context, attrs, defStyleAttr), AudioController {
    private var progressBar: ProgressBar? = null
    private var controlButton: ImageButton? = null
    private var mediaPlayer: PLMediaPlayer? = null
    private var audioLoop: AudioLoop? = null
    /**
     * Set true by start() in resumeAudio and false by pauseAudio or release; the click handler
     * uses it to choose between pausing and resuming.
     */
    private var playing = false // 是否正在播放
    /**
     * Raised only around a transient focus loss so that pauseAudio keeps the audio focus instead
     * of abandoning it, which keeps the later focus gain deliverable to the listener.
     */
    private var holdFocus = false
    var eventListener: PlaybackListener? = null
    var onQuestionExecuteListener: QuestionExecuteListener? = null
    private var phoneReceiver: PhoneReceiver? = null
    private var currentExecute: QuestionExecuteOrder? = null
    var voicePlayView: VoicePlayingView? = null
    var tvPromptContent: TextView? = null
    var tvCountdown: TextView? = null
    /**
     * Index of the next item to take from currentExecuteList; it is incremented after that item
     * has been started, so it runs one ahead of currentExecute.
     */
    var currentExecuteIndex = 0
    var timerTask: TimerTask? = null
    /**
     * Path of the local file for the next playAudio call; release() empties it, so a later call
     * falls back to the listener's path unless it is set again.
     */
    var audioUrl: String? = ""
    var actionEnable = true
    /**
     * Interval in milliseconds between AudioLoop progress updates.
     */
    var delayMillis: Long = 10
    /**
     * Holds the same order objects that were passed in, so the repeatNum decrements made while
     * playing also change the caller's objects.
     */
    private val currentExecuteList = mutableListOf<QuestionExecuteOrder>()

    // 设为 true 时若已有音频地址则直接播放
    var isDirectly: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (newValue) {
            if (!audioUrl.isNullOrEmpty()) {
                playAudio()
            }
        }
    }

    /**
     * True while a call or focus loss has paused an item; advanceExecute then only records the
     * request in resumePauseExecute, and resumeForCall replays it.
     */
    var quitExecute: Boolean = false
    var resumePauseExecute: Boolean = false

    override fun initAttributes(attrs: AttributeSet) {
    }

    /**
     * Replaces the order list and starts over from its first item; the old progress loop and
     * player are stopped first so they don't carry on into the new sequence.
     */
    fun setCurrentExecute(currentExecuteList: List<QuestionExecuteOrder>) {
        this.currentExecuteList.clear()
        this.currentExecuteList.addAll(currentExecuteList)
        currentExecuteIndex = 0
        currentExecute = null
        stopAudioLoop()
        release()
        advanceExecute()
    }

    /**
     * The prompt, countdown and voice views start hidden and are shown later by runCurrentExecute;
     * the phone receiver is registered here so calls can pause playback from the start.
     */
    override fun initContext(context: Context) {
        registerPhoneReceiver()
        val view =
            LayoutInflater.from(context).inflate(R.layout.audio_control_view, this, false)

        progressBar = view.findViewById(R.id.audioProgressBar)
        controlButton = view.findViewById(R.id.imageButton)

        voicePlayView = view.findViewById(R.id.voicePlayView)
        tvPromptContent = view.findViewById(R.id.tvPromptContent)
        tvCountdown = view.findViewById(R.id.tvCountdown)
        voicePlayView?.visibility = GONE
        tvPromptContent?.visibility = GONE
        tvCountdown?.visibility = GONE

        // The skip button starts hidden; when shown and tapped, it seeks the current player to
        // three seconds before its end, so the normal completion callback follows once playback
        // continues.
        view.findViewById<Button>(R.id.tvActionClick)?.apply {
            onSingleClick {
                mediaPlayer?.apply {
                    val targetMs = duration - 1000 * 3 // 跳转到结束前3秒
                    mediaPlayer?.seekTo(targetMs)
                }
            }
            visibility = View.GONE
        }

        controlButton?.setImageResource(R.drawable.ic_stop_state)
        controlButton?.let { button ->
            button.setOnClickListener(
                object : View.OnClickListener {
                    // A tap pauses while playing, resumes when a player already exists, and
                    // otherwise builds a new one from audioUrl; nothing happens while actionEnable
                    // is false.
                    override fun onClick(view: View) {
                        val currentTimeMillis = System.currentTimeMillis()
                        // 忽略 300 毫秒内的重复点击
                        if (currentTimeMillis - getLastClickTime(button) > 300 || button is Checkable) {
                            setLastClickTime(button, currentTimeMillis)
                            if (actionEnable) {
                                if (playing) {
                                    pauseAudio()
                                } else {
                                    if (mediaPlayer != null) {
                                        resumeAudio()
                                    } else {
                                        playAudio()
                                    }
                                }
                            }
                        }
                    }
                }
            )
        }


        addView(view)
    }

    override fun setViewEnabled(viewEnable: Boolean) {
        controlButton?.isEnabled = viewEnable
    }

    /**
     * The null check keeps repeated calls to one receiver; calls that start or end while the app
     * is in the background are ignored.
     */
    private fun registerPhoneReceiver() {
        if (phoneReceiver == null) {
            val filter =
                IntentFilter().apply {
                    addAction("android.intent.action.PHONE_STATE")
                    addAction("android.intent.action.NEW_OUTGOING_CALL")
                }
            phoneReceiver = PhoneReceiver(object : PhoneReceiver.PhoneCallListener {
                override fun onCallStarted() {
                    if (!isAppInBackground(context)) {
                        pauseForCall()
                    }
                }

                override fun onCallEnded() {
                    if (!isAppInBackground(context)) {
                        resumeForCall()
                    }
                }
            })
            context.registerReceiver(phoneReceiver, filter)
        }
    }

    override fun initView() {}

    /**
     * Frees the player, which also empties audioUrl and resets the bar, and then reports
     * onPlaybackStopped; the completion callback relies on this before advancing.
     */
    override fun stopAudio() {
        controlButton?.setImageResource(R.drawable.ic_stop_state)
        mediaPlayer?.stop()
        stopAudioLoop()
        release()
        eventListener?.onPlaybackStopped()
    }

    /**
     * Requests focus, then starts the existing player or, when there is none, restarts the current
     * order through runCurrentExecute. Focus gain and loss go through resumeForCall and
     * pauseForCall, so they share the call-pause bookkeeping.
     */
    override fun resumeAudio() {
        AudioFocusUtils.requestAudioFocus(context) {
            when (it) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    resumeForCall()
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    pauseForCall()
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    holdFocus = true
                    pauseForCall()
                    holdFocus = false
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {}
                else -> {}
            }
        }
        mediaPlayer?.apply {
            start()
            playing = true
            // ProgressBar.min exists only from API 26, so older versions keep their default
            // minimum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                progressBar?.min = 0
            }
            // The bar's max is the track length in milliseconds, which matches the currentPosition
            // values that AudioLoop writes into progress.
            progressBar?.max = duration.toInt() // 动态获取时长
            controlButton?.setImageResource(R.drawable.ic_play_state)
            startAudioLoop()
        } ?: run {
            currentExecute?.apply {
                runCurrentExecute()
            }
        }
    }

    /**
     * A second call only resets the bar and button, because focus is abandoned and playing cleared
     * only while a player is still held.
     */
    override fun release() {
        audioUrl = ""
        progressBar?.apply {
            max = 0
            progress = 0
        }
        controlButton?.setImageResource(R.drawable.ic_stop_state) // 释放时重置按钮
        mediaPlayer?.apply {
            // Errors from the native release are printed and swallowed so the reference is still
            // cleared below.
            try {
                release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            AudioFocusUtils.abandonAudioFocus()
            mediaPlayer = null
            playing = false
        }
    }

    /**
     * Removes any earlier loop from the handler before posting the new one at once, so a single
     * progress loop runs at a time.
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

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Handler callbacks for the progress loop and the countdown are removed before the player is
     * released and the receiver unregistered.
     */
    override fun onDetachedFromWindow() {
        stopAudioLoop()
        timerTask?.let { mainHandler().removeCallbacks(it) }
        timerTask = null
        release()
        phoneReceiver?.let {
            context.unregisterReceiver(it)
            phoneReceiver = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * Replaces any previous player, resolves the file path and prepares asynchronously; playback
     * actually starts in onPrepared through resumeAudio.
     */
    override fun playAudio() {
        stopAudioLoop()
        mediaPlayer?.release()
        mediaPlayer = PLMediaPlayer(context)
        // 判断audioUrl文件是否存在
        var file = File(audioUrl);
        // When the stored path is missing, the listener's path is tried. An empty path releases
        // the new player and returns without a toast.
        if (!file.exists()) {
            audioUrl = eventListener?.getAudioPath();
            if (audioUrl.isNullOrEmpty()) { release(); return }
            file = File(audioUrl)
            // If neither source gives an existing file, the user gets a toast and the fresh player
            // is released.
            if (!file.exists()) {
                ToastUtil.showToast("音频文件不存在！")
                // 释放音频资源并重置状态
                release()
                return
            }
        }
        mediaPlayer?.setDataSource(file.path)
        mediaPlayer?.prepareAsync()
        mediaPlayer?.setOnPreparedListener(
            object : PLOnPreparedListener {
                override fun onPrepared(preparedTime: Int) {
                    resumeAudio()
                }
            }
        )
        mediaPlayer?.setOnCompletionListener(
            object : PLOnCompletionListener {
                // stopAudio runs before advanceExecute so the finished player is freed before the
                // next item creates its own; listeners see onPlaybackStopped before
                // onPlaybackCompleted.
                override fun onCompletion() {
                    stopAudio()
                    currentExecute?.apply {
                        advanceExecute()
                    }
                    eventListener?.onPlaybackCompleted()
                }
            }
        )
    }

    /**
     * The player keeps its position for resumeAudio, and focus is abandoned unless a transient
     * loss has set holdFocus.
     */
    override fun pauseAudio() {
        controlButton?.setImageResource(R.drawable.ic_stop_state)
        mediaPlayer?.apply {
            pause()
            playing = false
        }
        if (!holdFocus) AudioFocusUtils.abandonAudioFocus()
        stopAudioLoop()
    }

    /**
     * Each run first reposts itself delayMillis later, so it keeps ticking until reset removes it,
     * and it reads the position only while playing is true.
     */
    inner class AudioLoop : PlayableTask {
        override fun reset() {
            mainHandler().removeCallbacks(this)
        }

        override fun onFinish() {
            mainHandler().post(this) // 启动定时循环
        }

        override fun run() {
            mainHandler().postDelayed(this, delayMillis)
            mediaPlayer?.let { player ->
                if (playing) {
                    val currentPosition = player.currentPosition // 获取当前位置

                    runOnMainThread {
                        // With an order active, isShowProgress true mirrors the position into the
                        // bar and countdown text, false pins both at zero, and null changes
                        // nothing; without an order only the bar moves.
                        currentExecute?.apply {
                            if (isShowProgress == true)
                            {
                                progressBar?.progress = currentPosition.toInt() // 更新进度条
                                tvCountdown?.apply {
                                    text = currentPosition.formatElapsed()
                                }
                            }
                            else if (isShowProgress == false)
                            {
                                progressBar?.progress = 0
                                tvCountdown?.apply {
                                    text = "00:00"
                                }
                            }
                        }?:run {
                            progressBar?.progress = currentPosition.toInt() // 更新进度条
                        }

                    }
                }
            }
        }
    }

    /**
     * Type 0 shows the prompt and voice animation and plays the order's audio; type 1 shows its
     * text and a countdown of time seconds. Other types start nothing that later calls
     * advanceExecute.
     */
    fun runCurrentExecute()
    {
        when (currentExecute?.type) {
            0 -> {
                // 播放音频
                val isShowProgress = currentExecute?.isShowProgress
                audioUrl = currentExecute?.audioUrl
                voicePlayView?.apply {
                    visibility = View.VISIBLE
                    start()
                }
                tvPromptContent?.apply {
                    visibility = View.VISIBLE
                    text = currentExecute?.playText
                }
                // isShowProgress must be non-null for type 0 orders, or this throws.
                if (isShowProgress!!) {
                    tvCountdown?.apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    tvCountdown?.apply {
                        visibility = View.GONE
                    }
                }

                // repeatNum is decremented before each play, and advanceExecute replays while it
                // is still above 0. For example, repeatNum 2 plays twice (2→1, then 1→0), while 0
                // or 1 plays once.
                currentExecute?.repeatNum = currentExecute?.repeatNum!! - 1

                playAudio()

            }

            1 -> {
                // 暂停
                val time = currentExecute?.time

                tvPromptContent?.apply {
                    visibility = View.VISIBLE
                    text = currentExecute?.text
                }
                voicePlayView?.apply {
                    visibility = View.VISIBLE
                }
                tvCountdown?.apply {
                    visibility = View.VISIBLE
                }
                voicePlayView?.stop()
                // time is in seconds; for example, 5 becomes a 5000 ms countdown.
                timerTask = TimerTask((time!! * 1000).toLong())
                timerTask?.startCountdown()
            }
        }
    }
    /**
     * Moves one step: it replays the current audio order while repeats remain, otherwise it takes
     * the item at currentExecuteIndex; when all items are used it reports onExecuteFinished, and
     * an empty list shows the ended state.
     */
    fun advanceExecute() {
        // During a call the step is only recorded, and resumeForCall performs it once the call
        // ends.
        if (quitExecute) {
            resumePauseExecute = true
            return
        }
        if (currentExecuteList.size > 0) {
            controlButton?.visibility = View.GONE
            // Past the last item with no repeats left, the finish is reported and no state is touched.
            if (currentExecuteList.size <= currentExecuteIndex && !(currentExecute?.type == 0 && (currentExecute?.repeatNum ?: 0) > 0)) {
                onQuestionExecuteListener?.onExecuteFinished()
                return
            } else {
                if (currentExecute?.type == 0 && currentExecute?.repeatNum?.compareTo(0)!! > 0) {
                    runCurrentExecute()
                } else {
                    // With two items, index 0 starts item 0 and becomes 1, and index 1 starts item
                    // 1 and becomes 2; the next call finds 2 <= 2 and finishes.
                    currentExecute = currentExecuteList[currentExecuteIndex]
                    runCurrentExecute()
                    currentExecuteIndex++
                }
            }
        } else {
            voicePlayView?.apply {
                visibility = View.VISIBLE
                stop()
            }
            tvCountdown?.apply {
                visibility = View.GONE
            }
            tvPromptContent?.apply {
                visibility = View.VISIBLE
                text = "已结束"
            }
            controlButton?.visibility = View.GONE
        }
    }

    /**
     * Pauses whatever the current order is doing and sets quitExecute so any advanceExecute call
     * in the meantime is deferred; without an order it just pauses the player.
     */
    fun pauseForCall() {
        currentExecute?.apply {
            if (type == 0) {
                pauseAudio()
            } else if (type == 1) {
                timerTask?.pauseCountdown()
            }
            quitExecute = true;
        } ?: run {
            pauseAudio()
        }
    }

    /**
     * quitExecute is cleared first so a deferred advance can run; if one was recorded it replaces
     * the resume, otherwise the paused audio or countdown continues.
     */
    fun resumeForCall() {
        currentExecute?.apply {
            quitExecute = false;
            if (resumePauseExecute) {
                resumePauseExecute = false
                advanceExecute()
                return@apply
            }
            if (type == 0) {
                resumeAudio()
            } else if (type == 1) {
                timerTask?.resumeCountdown()
            }
        } ?: run {
            resumeAudio()
        }
    }

    /**
     * getAudioPath supplies a fallback file path when audioUrl does not exist, onPlaybackStopped
     * follows every stopAudio, and onPlaybackCompleted follows a natural end of playback.
     */
    interface PlaybackListener {
        fun getAudioPath(): String

        fun onPlaybackStopped()

        fun onPlaybackCompleted()
    }

    /**
     * Called when advanceExecute finds no item left to run and no repeats pending.
     */
    interface QuestionExecuteListener {
        fun onExecuteFinished()
    }

    /**
     * Counts down from millisInFuture in 1000 ms steps on the main handler and calls
     * advanceExecute when it reaches exactly 0; the bar starts full and drains with
     * remainingMillis.
     */
    inner class TimerTask(millisInFuture: Long) : Runnable {
        var remainingMillis: Long = millisInFuture

        init {
            tvCountdown?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE
            progressBar?.max = millisInFuture.toInt()
            progressBar?.progress = remainingMillis.toInt()
        }


        /**
         * Acts only at exactly 0, and clears timerTask before advancing so the next order starts
         * with no leftover countdown.
         */
        fun onCountdownEnd() {
            if (remainingMillis == 0L) {
                // 倒计时结束时停止并重置
                progressBar?.apply {
                    progress = 0
                }
                tvCountdown?.apply {
                    text = "00:00"
                }
                timerTask = null
                mainHandler().removeCallbacks(this)
                advanceExecute()
            }
        }

        /**
         * Removing the posted callback freezes remainingMillis until resumeCountdown posts it
         * again.
         */
        fun pauseCountdown() {
            if (remainingMillis > 0) {
                mainHandler().removeCallbacks(this)
            }
        }

        /**
         * A pause can land after the last step has brought remainingMillis to 0 but before the run
         * that ends the countdown, so resuming then advances directly instead of posting.
         */
        fun resumeCountdown() {
            if (remainingMillis == 0L) {
                timerTask = null
                advanceExecute()
            } else {
                mainHandler().post(this)
            }
        }

        fun startCountdown() {
            mainHandler().post(this)
        }

        /**
         * For 3000 ms, the bar shows 3000, 2000 and 1000 at 0, 1 and 2 seconds, and the run at 3
         * seconds ends it; the start value must be a multiple of 1000 for the exact-zero check to
         * be met.
         */
        override fun run() {
            // 这里的代码将在主线程中执行，可以安全地更新 UI
            runOnMainThread {

                if (remainingMillis != 0L) {
                    // 更新 UI 显示剩余时间。
                    val formattedTime = remainingMillis.formatElapsed() // 将毫秒转换为格式化后的字符串
                    tvCountdown?.apply {
                        text = formattedTime
                    }
                    // 更新 UI
                    progressBar?.progress = remainingMillis.toInt()
                    remainingMillis -= 1000

                    // 继续运行任务
                    mainHandler().postDelayed(this, 1000)
                } else {
                    onCountdownEnd()
                }
            }
        }
    }
}
