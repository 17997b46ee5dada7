/*
 * Plays the audio of one question, one group at a time, on a screen that also offers seeking, a
 * speed toggle, a drawer listing the groups and a switch between a spinning centre image and a
 * text list. Data arrives through callbacks in a chain: showAudioData stores the parsed AudioData
 * in the PracticeViewModel and starts stitching, onSaveResult asks for the topic list, and
 * showTopicAudioList stores that list and plays the entry at currentIndex. The fields player,
 * stopped, currentIndex, textShown and resumeOnFocusGain are shared by the click handlers, the
 * progress ticker, the phone receiver and the audio focus listener. playAudio builds a fresh
 * AudioPlayer, and onPlaybackReady, pausePlayer and stopPlayback move between the playing, paused
 * and released states.
 */
package com.wh.tlbfb.qv.question

import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Checkable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.roundview.RoundTextView
import com.gardavio.eng100.base.common.PhoneReceiver
import com.gardavio.eng100.base.view.TouchListView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.question.presenter.ParseAudioJsonPresenter
import com.wh.tlbfb.qv.question.presenter.QuestionAudioPlayerPresenter
import com.wh.tlbfb.qv.question.presenter.StitchingAudioPresenter
import com.wh.tlbfb.qv.ui.base.BaseController

import app.util.AppUtils
import app.util.AudioFocusUtils
import app.util.TextFormatUtil
import app.util.ToastUtil
import app.ui.listener2.PlayableTask
import app.util2.lastClickTime
import app.util2.setOnClickAction
import app.util2.setOnItemClickAction
import app.util2.setOnSeekBarStopAction
import app.exam.model.AudioData
import app.exam.model.AudioGroup
import app.quiz.adapter.TopicAudioAdapter
import app.quiz.adapter.TopicAudioTitleAdapter
import app.quiz.callback.AudioDataView
import app.quiz.callback.SuccessView
import app.quiz.callback.TopicAudioView
import app.quiz.viewmodel.PracticeViewModel
import app.common.util.rx.ObservableTask

import kotlin.jvm.JvmField

import java.io.File
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.listener.OnCompletionListener
import com.gyf.immersionbar.ImmersionBar
import com.devbrackets.android.exomedia.AudioPlayer

/**
 * Reached through this route path; the class serves as the view for all three presenters through
 * the AudioDataView, SuccessView and TopicAudioView callbacks.
 */
@Route(path = "/question/audioplayer")
class QuestionAudioPlayerController : BaseController(), AudioDataView,
    SuccessView, TopicAudioView {
    override fun getLayoutId(): Int = R.layout.controller_question_audio_player


    /**
     * Injected under the key "bookCode" and passed to AppUtils to build both the question
     * directory and the storage directory that audio paths start from.
     */
    @JvmField
    @Autowired(name = "bookCode")
    var bookCode: String? = null

    /**
     * Injected under the key "qPCode", not "questionCode"; it selects the question for
     * readAudioJson, stitchingAudio and the audio directory.
     */
    @JvmField
    @Autowired(name = "qPCode")
    var questionCode: String? = null

    /**
     * Injected under the key "qPTitle" and shown as the toolbar title in initData.
     */
    @JvmField
    @Autowired(name = "qPTitle")
    var questionTitle: String? = null

    private val audioManager: AudioManager? = null
    var toolbarLayout: ConstraintLayout? = null
    var middleLayout: LinearLayout? = null
    var textListView: TouchListView? = null
    var containerLayout: LinearLayout? = null
    var seekBar: AppCompatSeekBar? = null
    var startTimeView: TextView? = null
    var endTimeView: TextView? = null
    var singleCycleButton: RoundTextView? = null
    var beforeButton: ImageButton? = null
    var playButton: ImageButton? = null
    var nextButton: ImageButton? = null
    var speedButton: RoundTextView? = null
    var clickHintView: TextView? = null
    var centerImage: ImageView? = null
    var topicAdapter: TopicAudioTitleAdapter? = null
    var rotateAnimation: RotateAnimation? = null
    /**
     * Null after stopPlayback until the next playAudio call, so every handler checks it before
     * use; a null player with stopped set means the play button has to build a new player.
     */
    var player: AudioPlayer? = null

    /**
     * 刷新播放进度
     */
    var ticker: ProgressTicker? = null
    /**
     * Index into the topic list. Entry 0 is played from its showText plus ".mp3" in the question
     * directory, and any other entry from the url of its first audio item in the storage
     * directory.
     */
    private var currentIndex = 0
    private var phoneReceiver: PhoneReceiver? = null
    private var topicViewModel: PracticeViewModel? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    /**
     * Set only when an audio focus loss pauses active playback, and cleared when playback starts,
     * so a focus gain never restarts audio that the user paused.
     */
    private var resumeOnFocusGain = false
    /**
     * Before/next move by this many milliseconds. Before only seeks when the result stays above 0,
     * so from getCurrentPosition() = 3000 the target would be -2000 and the tap does nothing.
     */
    private var seekStepMillis = 5000 // 前进/后退的快进步长，默认 5 秒
    /**
     * 播放速度
     */
    private var playbackSpeed = 1.0f // 默认播放速度为 1.0（正常速度）


    /**
     * 加载音频文件夹
     */
    private var audioDirectory: String? = null

    /**
     * 暂停后便是停止状态
     */
    private var stopped = false

    /**
     * 是否快速播放
     */
    private var fastSpeed = false
    /**
     * 显示录制的文本列表
     */
    private var textShown = false

    /**
     * Kept in a field so onDestroy can remove the same instance that initData added.
     */
    private var drawerStateListener: DrawerStateListener? = null
    private var parseAudioPresenter: ParseAudioJsonPresenter? = null
    private var stitchingAudioPresenter: StitchingAudioPresenter? = null
    private var questionAudioPresenter: QuestionAudioPlayerPresenter? = null

    /**
     * 播放音频的路径
     */
    private var audioBasePath: String? = null

    /**
     * Each presenter is attached with this controller as its view, so its results come back
     * through the callback overrides below.
     */
    override fun initPresenters() {
        parseAudioPresenter = ParseAudioJsonPresenter(mContext)
        stitchingAudioPresenter = StitchingAudioPresenter(mContext)
        questionAudioPresenter = QuestionAudioPlayerPresenter(mContext)
        attachPresenter(parseAudioPresenter, this)
        attachPresenter(stitchingAudioPresenter, this)
        attachPresenter(questionAudioPresenter, this)
    }

    /**
     * Starts the loading chain; everything that follows depends on readAudioJson answering through
     * showAudioData.
     */
    override fun onRequestFinished() {
        audioDirectory = AppUtils.getStorageDirPath(bookCode)
        //请求数据
        parseAudioPresenter?.readAudioJson(userId, questionCode)
    }

    /**
     * The AudioData goes into the ViewModel before stitching starts, because onSaveResult and
     * populateTextList read it back from there and not from a field.
     */
    override fun showAudioData(audioData: AudioData) {
        topicViewModel =
            ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        topicViewModel?.audioData = audioData
        stitchingAudioPresenter?.stitchingAudio(audioData, bookCode, questionCode)
    }

    /**
     * The success flag is not checked; the stored AudioData is always handed to getTopicAudioList,
     * and a null ViewModel value is passed on as null.
     */
    override fun onSaveResult(success: Boolean) {
        topicViewModel =
            ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        val audioData = topicViewModel?.audioData
        questionAudioPresenter?.getTopicAudioList(audioData)
    }


    override fun onResult(errorMessage: String?) {
        ToastUtil.showToast(errorMessage)
    }

    /**
     * Binds the views, styles the transparent toolbar, installs every listener, registers the
     * phone receiver and then requests audio focus. The focus listener is created before that
     * request, because requestAudioFocus passes the field as it stands at the moment of the call.
     */
    override fun initData() {
        middleLayout = findViewById<LinearLayout>(R.id.llAudioMiddle)
        textListView = findViewById<TouchListView>(R.id.audioTextList)
        containerLayout = findViewById<LinearLayout>(R.id.llAudioContainer)
        seekBar = findViewById<AppCompatSeekBar>(R.id.playerSeekbar)
        startTimeView = findViewById<TextView>(R.id.tvStartTime)
        endTimeView = findViewById<TextView>(R.id.tvEndTime)
        singleCycleButton = findViewById<RoundTextView>(R.id.btn_audio_single_cycle)
        beforeButton = findViewById<ImageButton>(R.id.btn_audio_before)
        playButton = findViewById<ImageButton>(R.id.btn_audio_play)
        nextButton = findViewById<ImageButton>(R.id.btn_audio_next)
        speedButton = findViewById<RoundTextView>(R.id.tvActionSpeed)
        clickHintView = findViewById<TextView>(R.id.tvClickText)
        centerImage = findViewById<ImageView>(R.id.imageCenter)
        val toolbar = findViewById<ConstraintLayout>(R.id.toolbar)
        val title = findViewById<TextView>(R.id.toolbarTitle)
        toolbarLayout = findViewById<ConstraintLayout>(R.id.cons_toolbar_Back)
        val toolbarImageBack = findViewById<AppCompatImageView>(R.id.toolbarImageBack)
        val toolbarViewLine = findViewById<View>(R.id.view_toolbar_line)

        // 设置标题
        title.text = questionTitle


        title.setTextColor(AppUtils.getColor(R.color.white))
        // Uses the base class statusBar; the title bar is laid under a transparent status bar with
        // light text to match the white title and back icon.
        val statusBar = statusBar
        statusBar?.titleBar(R.id.toolbar)?.transparentStatusBar()?.statusBarDarkFont(false)?.init()
        toolbarImageBack.setImageResource(R.drawable.vector_drawable_white_back)
        toolbarViewLine.setBackgroundColor(AppUtils.getColor(R.color.translate))
        toolbar.setBackgroundColor(AppUtils.getColor(R.color.translate))

        // The cast requires that the container sits in a RelativeLayout; any other parent type
        // throws here. The bottom margin is set to the action bar height.
        val layoutParams = containerLayout?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.bottomMargin = ImmersionBar.getActionBarHeight(mContext)
        // When a navigation bar exists, extra bottom padding of dimension x20 keeps the controls
        // clear of it; otherwise the padding is reset to zero.
        if (ImmersionBar.hasNavigationBar(mContext)) {
            containerLayout?.setPadding(0, 0, 0, AppUtils.getDimensionPixelSize(R.dimen.x20))
        } else {
            containerLayout?.setPadding(0, 0, 0, 0)
        }
        containerLayout?.requestLayout()

        // Starts with the same icon that pausePlayer and onPlaybackCompleted set, because nothing
        // plays until data has loaded.
        playButton?.setImageResource(R.drawable.vector_audio_stop)

        val drawlayout = findViewById<DrawerLayout>(R.id.drawlayout)
        // A scrim colour of 0 leaves the content under the open drawer undimmed.
        drawlayout.setScrimColor(0) // 取消展开时下面的阴影

        // 获取背景
        questionAudioPresenter?.getAudioPlayerDrawable()

        // 为每个按钮设置防重复点击的监听
        val audioListener: (View) -> Unit = { view ->
            view.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                val lastTime = view.lastClickTime
                // Taps closer than 300 ms to the last accepted tap are ignored, unless the view is
                // Checkable. For example, taps at 1000 and 1200 ms: the second one gives 200,
                // which is not above 300, so it is dropped and lastClickTime stays at 1000.
                if ((currentTimeMillis - lastTime > 300L) || view is Checkable) {
                    view.lastClickTime = currentTimeMillis
                    if (view === beforeButton) {
                        if (player != null) {
                            val newSeekPosition = player!!.getCurrentPosition() - seekStepMillis
                            if (newSeekPosition > 0) {
                                player!!.seekTo(player!!.getCurrentPosition() - seekStepMillis)
                            }
                        }
                    } else if (view === nextButton) {
                        if (player != null) {
                            // Forward only seeks when the target stays below getDuration().
                            val newSeekPosition = player?.getCurrentPosition()!! + seekStepMillis
                            // For example, with a duration of 60000 and a position of 57000, the
                            // target 62000 is not below 60000, so the tap does nothing.
                            if (newSeekPosition < player!!.getDuration()) {
                                player?.seekTo(player!!.getCurrentPosition() + seekStepMillis)
                            }
                        }
                    } else if (view === playButton) {
                        // stopped is true both when the player is paused and when it has been
                        // released. A paused player resumes through onPlaybackReady; a released
                        // one is rebuilt from topicAudioList[currentIndex], which requires that
                        // showTopicAudioList has already stored the list.
                        if (stopped) {
                            if (player == null) {
                                topicViewModel =
                                    ViewModelProviders.of(this@QuestionAudioPlayerController).get(
                                        PracticeViewModel::class.java
                                    )
                                val topicAudioList = topicViewModel?.topicAudioList
                                val topicAudioBean = topicAudioList!![currentIndex]
                                val showText = topicAudioBean.showText
                                if (currentIndex == 0) {
                                    val audioUrl = topicAudioBean.showText + ".mp3"
                                    playAudio(audioUrl)
                                } else {
                                    val audioBean = topicAudioBean.audioList!![0]
                                    playAudio(audioBean.url!!)
                                }
                            } else {
                                onPlaybackReady()
                            }
                        } else {
                            pausePlayer()
                        }
                    } else if (view === singleCycleButton) {
                        // Before the drawer opens, populateTopicDrawer refreshes the selected row
                        // and the playing state. The drawer listener refreshes them again in
                        // onDrawerOpened.
                        val drawlayout = findViewById<DrawerLayout>(R.id.drawlayout)
                        if (drawlayout.isDrawerOpen(GravityCompat.START)) { // 关闭
                            findViewById<DrawerLayout>(R.id.drawlayout).closeDrawers()
                        } else { // 打开
                            populateTopicDrawer()
                            findViewById<DrawerLayout>(R.id.drawlayout).openDrawer(GravityCompat.START)
                        }
                    } else if (view === clickHintView) {
                        // The hint text and the middle layout below run the same toggle, switching
                        // between the text list and the centre image.
                        if (textShown) { // 关闭
                            applyIdleView()
                        } else {
                            showTextList()
                        }
                    } else if (view === middleLayout) {
                        if (textShown) { // 关闭
                            applyIdleView()
                        } else {
                            showTextList()
                        }
                    }
                }
            }
        }

        // audioListener puts the debounced handler on the view it receives. All six views are
        // asserted non-null here, so each of them has to exist in the layout.
        ObservableTask.setOnClickListeners(
            audioListener,
            *arrayOf(
                beforeButton!!,
                nextButton!!,
                playButton!!,
                singleCycleButton!!,
                clickHintView!!,
                middleLayout!!
            )
        )

        toolbarLayout?.let {
            it.setOnClickAction {
                onBackPressed()
            }
        }

        // This only changes playbackSpeed. The ticker applies it to the player on every run, so a
        // change made during playback takes effect within about 200 ms, and a paused player picks
        // it up when it resumes.
        speedButton?.let {
            it.setOnClickAction {
                if (fastSpeed) {
                    // 当前是快速播放状态，恢复到正常速度
                    fastSpeed = false
                    playbackSpeed = 1.0f
                    speedButton!!.setText("标速")
                } else {
                    // 当前是正常播放状态，设置为快速播放
                    fastSpeed = true
                    playbackSpeed = 1.2f // 设置快速播放的速度，比如设为 1.2
                    speedButton!!.setText("快速")
                }
            }
        }


        // Touching the text list runs the same toggle as the hint, and returning true marks the
        // touch as handled.
        textListView!!.setOnTouchVisibleListener(object : TouchListView.OnTouchVisibleListener {
            // 当View被触摸到时调用
            override fun onTouch(event: MotionEvent): Boolean {
                if (textShown) { // 关闭
                    applyIdleView()
                } else {
                    showTextList()
                }
                return true
            }
        })

        drawerStateListener = DrawerStateListener()

        val layout = findViewById<DrawerLayout>(R.id.drawlayout)
        layout.addDrawerListener(drawerStateListener!!)

        registerPhoneReceiver()

        // Assigned before requestAudioFocus() below, which passes this listener. Full or transient
        // loss pauses, gain resumes only playback that a loss paused, and a duckable loss leaves
        // playback unchanged.
        audioFocusListener = AudioManager.OnAudioFocusChangeListener { i ->
            when (i) {
                AudioManager.AUDIOFOCUS_GAIN -> if (resumeOnFocusGain) {
                    resumeOnFocusGain = false
                    onPlaybackReady()
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    // The OR keeps a resume that is already pending. For example, a transient loss
                    // during playback sets the flag and pauses, so stopped becomes true; if a full
                    // loss follows, true || false stays true, and the next gain still resumes
                    // playback.
                    resumeOnFocusGain = resumeOnFocusGain || !stopped
                    pausePlayer()
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    resumeOnFocusGain = resumeOnFocusGain || !stopped
                    pausePlayer()
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {}
            }
        }

        requestAudioFocus()
    }

    /**
     * If the topic list is still null, nothing happens. The first call builds the adapter on a
     * copy of the list and installs the row click; later calls only update the selected row and
     * the playing flag, then redraw.
     */
    fun populateTopicDrawer() {
        // 试图 ViewModel 中读取
        topicViewModel = ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        val topicAudioList = topicViewModel?.topicAudioList
        if (topicAudioList != null) {
            if (topicAdapter == null) {
                topicAdapter = TopicAudioTitleAdapter(topicAudioList.toMutableList())
                topicAdapter?.setSelectedIndex(currentIndex)
                topicAdapter?.setPlaying(!stopped)
                val adapterView = findViewById<ListView>(R.id.topicTitleListView)
                adapterView.setAdapter(topicAdapter)

                // A row click makes that row current and marks it as playing before playAudio has
                // even checked that the file exists; the index-0 rule for paths is the same as in
                // showTopicAudioList.
                findViewById<ListView>(R.id.topicTitleListView).setOnItemClickAction { view: View, position: Int ->
                    val topicAudioBean = topicAudioList[position]

                    currentIndex = position
                    topicAdapter?.setSelectedIndex(currentIndex)
                    topicAdapter?.setPlaying(true)
                    topicAdapter?.notifyDataSetChanged()
                    if (currentIndex == 0) {
                        val mp3Url = topicAudioBean.showText + ".mp3"
                        playAudio(mp3Url)
                    } else {
                        val audioBean = topicAudioBean.audioList!![0]
                        playAudio(audioBean.url!!)
                    }
                }
            } else {
                topicAdapter?.setSelectedIndex(currentIndex)
                topicAdapter?.setPlaying(!stopped)
                topicAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Called once the presenter has built the groups. It stores them in the ViewModel for the play
     * button and the drawer, then plays the entry at currentIndex. The list needs more than
     * currentIndex entries, or the lookup throws.
     */
    override fun showTopicAudioList(topicAudioList: List<AudioGroup>) {
        // 保存到VIewModel
        topicViewModel =
            ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        topicViewModel?.topicAudioList = topicAudioList
        val topicAudioBean = topicAudioList[currentIndex]
        if (currentIndex == 0) {
            val mp3Url = topicAudioBean.showText + ".mp3"
            playAudio(mp3Url)
        } else {
            val audioBean = topicAudioBean.audioList!![0]
            playAudio(audioBean.url!!)
        }
        populateTopicDrawer()
    }

    /**
     * A null container is skipped; otherwise the presenter's drawable becomes the whole screen's
     * background.
     */
    override fun showDrawable(drawable: Drawable) {
        val view = findViewById<View>(R.id.rlAudioContainer)
        if (view != null) {
            view.setBackgroundDrawable(drawable)
        }
    }

    override fun onAudioFinished() {
        // 无需处理
    }

    /**
     * Removes the callbacks of any previous ticker before replacing it, so two tickers never run
     * together. Calling onFinish on the new ticker posts its run to AppUtils.handler.
     */
    fun startTicker() {
        ticker?.reset()
        this.ticker = ProgressTicker()
        ticker?.onFinish()
    }

    /**
     * Removes the pending callbacks and drops the ticker; stopPlayback and pausePlayer both rely
     * on this to stop the 200 ms updates.
     */
    fun stopTicker() {
        ticker?.reset()
        ticker = null
    }

    /**
     * Polls the player every 200 ms. It reads the position on the handler's thread and posts a
     * ProgressUpdater to the UI thread, which moves the seek bar and time labels.
     */
    inner class ProgressTicker : PlayableTask {
        override fun onFinish() {
            AppUtils.handler.post(this)
        }

        override fun run() {
            // The next run is posted before the checks below, so the removeCallbacks in the
            // stopped branch cancels the run that was just posted and ends the loop.
            AppUtils.handler.postDelayed(this, 200L)
            val currentPlayer = player
            if (currentPlayer != null) {
                if (!stopped) {
                    // 在UI线程中更新 Seekbar 和时间
                    val progressTime = currentPlayer.getCurrentPosition()
                    // Setting the speed again on every tick is what makes changes from the speed
                    // button reach the player.
                    if (player != null) player!!.setPlaybackSpeed(playbackSpeed)
                    runOnUiThread(ProgressUpdater(progressTime))
                } else {
                    AppUtils.handler.removeCallbacks(this)
                }
            }
        }

        override fun reset() {
            AppUtils.handler.removeCallbacks(this)
        }

        /**
         * Holds the position as read on that tick, not at the time it runs on the UI thread. A
         * negative position is handled as the end of playback and calls onPlaybackCompleted.
         */
        inner class ProgressUpdater(private val progressTime: Long) : Runnable {
            override fun run() {
                // 更新 Seekbar
                seekBar?.setProgress(progressTime.toInt())
                // 更新时间
                refreshProgress()
                if (progressTime < 0) {
                    onPlaybackCompleted()
                }
            }
        }
    }

    /**
     * Only opening the drawer does anything: populateTopicDrawer runs so the highlighted row
     * matches currentIndex. The other three callbacks are left empty.
     */
    inner class DrawerStateListener : DrawerLayout.DrawerListener {
        override fun onDrawerOpened(drawerView: View) {
            populateTopicDrawer()
        }

        override fun onDrawerClosed(drawerView: View) {
        }

        override fun onDrawerStateChanged(newState: Int) {
        }

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        }
    }

    /**
     * Keeps the player and its position, so the play button or a focus gain can resume through
     * onPlaybackReady. Audio focus is not given up here.
     */
    private fun pausePlayer() {
        player?.pause()
        stopped = true
        playButton?.setImageResource(R.drawable.vector_audio_stop)
        stopTicker()
        stopRotateAnimation()
    }

    /**
     * The null check means the receiver is registered at most once. A call start pauses playback,
     * and a call end goes through onPlaybackReady, which does nothing while there is no player.
     */
    private fun registerPhoneReceiver() {
        if (phoneReceiver == null) {
            val iF = IntentFilter()
            iF.addAction("android.intent.action.PHONE_STATE")
            iF.addAction("android.intent.action.NEW_OUTGOING_CALL")
            phoneReceiver = PhoneReceiver(object : PhoneReceiver.PhoneCallListener {
                override fun onCallStarted() {
                    pausePlayer()
                }

                override fun onCallEnded() {
                    onPlaybackReady()
                }
            })

            registerReceiver(phoneReceiver, iF)
        }
    }

    /**
     * Releases any current player first, then creates a new one. The directory is chosen by
     * currentIndex: the question directory for index 0, the storage directory for any other index.
     */
    private fun playAudio(audioFileName: String) {
        if (player != null) {
            stopPlayback()
        }
        player = AudioPlayer(mContext)

        audioBasePath =
            AppUtils.getSubjectItemDir(bookCode, questionCode) + audioFileName
        val audioFullPart: String? = if (currentIndex == 0) {
            // 第一项取题目目录，其余取存储目录
            AppUtils.getSubjectItemDir(bookCode, questionCode) + audioFileName
        } else {
            AppUtils.getStorageDirPath(bookCode) + audioFileName
        }


        // The existence check comes before any view change or focus request, so a missing file
        // leaves the screen as it was, apart from the released player.
        val audioFile = File(audioFullPart)
        if (!audioFile.exists()) {
            // A missing file releases the new player and is reported to the user.
            stopPlayback()
            ToastUtil.showToast("音频不存在！")
            return
        }

        // 恢复默认视图
        applyIdleView()
        requestAudioFocus()
        //设置音频源
        player!!.setDataSource(Uri.fromFile(audioFile))
        //开始准备
        player!!.prepareAsync()

        // 准备完成，开始播放
        player!!.setOnPreparedListener(object : OnPreparedListener {
            override fun onPrepared() {
                refreshProgress()
                onPlaybackReady()
            }
        })

        // Reinstalled on each playAudio call. When the user lets go of the seek bar, its progress
        // is used as milliseconds, which matches the max taken from getDuration.
        seekBar?.let {
            it.setOnSeekBarStopAction {
                if (player != null) {
                    player!!.seekTo(
                        seekBar!!.getProgress().toLong()
                    )
                }
            }
        }

        // 播放完成，停止播放
        player!!.setOnCompletionListener(object : OnCompletionListener {
            override fun onCompletion() {
                onPlaybackCompleted()
            }
        })
    }

    /**
     * Also called by stopPlayback and onDestroy, so focus is given up both when a track ends and
     * when the screen closes.
     */
    private fun abandonAudioFocus() {
        AudioFocusUtils.abandonAudioFocus()
    }

    /**
     * Called from initData, playAudio and onPlaybackReady, so a resume asks for focus again after
     * another app has held it.
     */
    private fun requestAudioFocus() {
        AudioFocusUtils.requestAudioFocus(mContext, audioFocusListener)
    }

    /**
     * Does nothing without a player. Every call, including a resume after a pause, resets the seek
     * bar max from getDuration() and progress to 0; the next tick sets the progress again. The centre image
     * only spins while the text list is hidden.
     */
    private fun onPlaybackReady() {
        if (player != null) {
            requestAudioFocus()
            player!!.start()
            stopped = false
            // Starting by any path cancels a pending focus resume, so a later AUDIOFOCUS_GAIN does
            // not call start a second time.
            resumeOnFocusGain = false
            seekBar?.setMax(player!!.getDuration().toInt())
            seekBar?.setProgress(0)
            playButton?.setImageResource(R.drawable.vector_audio_start) // 播放中提示停止
            startTicker()
            // 未显示文本时旋转中心图片
            if (!textShown) startRotateAnimation()
        }
    }

    /**
     * Releases the player through stopPlayback, so the next tap on play rebuilds the track at
     * currentIndex from the start. The drawer row is then marked as not playing, because stopped
     * is now true.
     */
    private fun onPlaybackCompleted() {
        player?.stopPlayback()
        stopped = true
        seekBar?.setMax(0)
        seekBar?.setProgress(0)
        playButton?.setImageResource(R.drawable.vector_audio_stop)
        startTimeView?.text = "0:00"
        stopPlayback()
        topicAdapter?.setPlaying(!stopped)
        topicAdapter?.notifyDataSetChanged()
    }

    /**
     * The ticker and the animation are stopped before the player is released. On a later call the
     * player is already null, so the player calls are skipped while the flags and focus are reset
     * again.
     */
    fun stopPlayback() {
        stopTicker()
        stopRotateAnimation()
        abandonAudioFocus()
        stopped = true
        player?.reset()
        player?.release()
        player = null
    }

    /**
     * getDuration() is shown in endTimeView and getCurrentPosition() in startTimeView, both through formatMinSecShort.
     */
    private fun refreshProgress() {
        if (player != null) {
            // Despite their names, currentDuration holds the total length and endTime holds the
            // current position.
            val currentDuration = player!!.getDuration().toLong()

            val endTime = player!!.getCurrentPosition()
            val currentDurationStr = TextFormatUtil.formatMinSecShort(currentDuration)
            val endTimeStr = TextFormatUtil.formatMinSecShort(endTime)
            // 设置UI
            endTimeView?.text = currentDurationStr
            startTimeView?.text = endTimeStr
        }
    }

    // 隐藏文本列表，显示中心图片
    private fun applyIdleView() {
        //修改状态
        textShown = false
        clickHintView?.visibility = View.VISIBLE
        textListView?.visibility = View.INVISIBLE // 原文
        // Spinning restarts only when isPlaying() is true and playback is not stopped.
        if (player != null && player!!.isPlaying() && !stopped) {
            startRotateAnimation()
        }
        centerImage?.visibility = View.VISIBLE
    }

    /**
     * The hint becomes GONE here. The adapter is built again on every call, so the highlighted
     * group follows the current currentIndex. The spin stops while the list covers the image.
     */
    private fun showTextList() {
        textShown = true
        clickHintView?.visibility = View.GONE
        textListView?.visibility = View.VISIBLE // 显示文本
        populateTextList()
        stopRotateAnimation()
        centerImage?.visibility = View.INVISIBLE
    }

    /**
     * Creates a new animation on each call, turning about the view's centre (pivot 0.5, 0.5) at
     * 5000 ms per turn, that is 72 degrees per second, and repeating without end until
     * stopRotateAnimation runs.
     */
    private fun startRotateAnimation() {
        rotateAnimation =
            RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )

        rotateAnimation?.duration = 5000
        rotateAnimation?.fillAfter = true // 动画结束后保持最终状态
        rotateAnimation?.repeatMode = Animation.RESTART
        rotateAnimation?.interpolator = LinearInterpolator()
        rotateAnimation?.repeatCount = Animation.INFINITE
        centerImage?.setAnimation(rotateAnimation)
        rotateAnimation?.start()
    }

    /**
     * If no animation has ever been started, nothing is cleared.
     */
    private fun stopRotateAnimation() {
        if (rotateAnimation != null) {
            rotateAnimation?.cancel()
            centerImage?.clearAnimation()
        }
    }

    /**
     * Passes the whole group list and currentIndex to the adapter; if no AudioData is stored yet,
     * the list keeps its previous adapter.
     */
    private fun populateTextList() {
        topicViewModel = ViewModelProviders.of(this).get(PracticeViewModel::class.java)
        val list = topicViewModel?.audioData?.audioGroupList
        if (list != null) {
            val adapter = TopicAudioAdapter(list, currentIndex)
            textListView?.setAdapter(adapter)
        }
    }

    /**
     * Releases the player and focus, unregisters the phone receiver once and removes the drawer
     * listener, all before the base class tears down.
     */
    override fun onDestroy() {
        stopPlayback()
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver)
            phoneReceiver = null
        }
        abandonAudioFocus()

        val layout = findViewById<DrawerLayout>(R.id.drawlayout)
        if (layout != null) {
            layout.removeDrawerListener(drawerStateListener!!)
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
