/*
 * Shows the review of a read-aloud imitation answer: the total and earned scores, the integrity,
 * fluency and pronunciation sub-scores, a five-star rating, the reference text coloured by score,
 * and buttons to hear the user's own recording or the reference audio. initContext inflates the
 * layout and caches its child views in the fields. initView then fills them from
 * questionViewEntry, so initContext has to run first. Both play buttons go through playAudio,
 * which shares one MediaPlayer and the isPlaying flag, and releasePlayer frees that player when
 * the view leaves the window.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.media.MediaPlayer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.flyco.roundview.RoundFrameLayout
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.gardavio.eng100.base.view.VoiceLayoutView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import app.config.ApiUrls
import app.util.AppUtils
import app.util.AudioUtils
import app.util.NumberFormatter
import app.util2.setOnClick
import com.wh.tlbfb.qv.utils.ViewAnimHelper
import app.exam.model.QuestionEntry

/**
 * 回顾+模仿朗读题布局
 */
class ReadingaLoudReviewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseQuestionView(context, attrs, defStyleAttr) {

    private var rootView: View? = null
    private var tvTopicTitle: TextView? = null
    ///总分
    private var tvAllScore: TextView? = null
    ///评分
    private var tvScore: TextView? = null
    ///综合评分
    private var tvOverall: TextView? = null
    ///完整度
    private var tvIntegrity: TextView? = null
    ///流利度
    private var tvFluency: TextView? = null
    ///发音评分
    private var tvPron: TextView? = null
    /**
     * Five-star bar that initView fills from the ratio of userMark to the question score.
     */
    private var ratingView: SimpleRatingBar? = null

    ///原文
    private var tvOriginalTxt: TextView? = null
    /// 收听自己的录音
    private var playSelfRecord: VoiceLayoutView? = null
    /// 收听标准答案
    private var playAnswerLayout: RoundFrameLayout? = null
    ///答案音频状态
    private var imagePlaystatus: ImageView? = null

    /**
     * 是否正在播放
     */
    private var isPlaying: Boolean = false

    /**
     * 播放器
     */
    var player: MediaPlayer? = null


    override fun onShowAnswersChanged(isShowAnswers: Boolean) {

    }

    override fun setViewEnabled(viewEnable: Boolean) {

    }

    override fun initAttributes(attrs: AttributeSet) {}

    override fun initContext(context: Context) {
        // attachToRoot is false, so the inflated tree is not yet a child of this view; initView
        // adds it with addView as its last step.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_readingaloud_review, this, false)
        tvTopicTitle = rootView?.findViewById<TextView>(R.id.tvTopicTitle)
        ///总分
        tvAllScore = rootView?.findViewById<TextView>(R.id.tvAllScore)
        ///评分
        tvScore = rootView?.findViewById<TextView>(R.id.tvScore)
        ///综合评分
        tvOverall = rootView?.findViewById<TextView>(R.id.tvOverall)
        ///完整度
        tvIntegrity = rootView?.findViewById<TextView>(R.id.tvIntegrity)
        ///流利度
        tvFluency = rootView?.findViewById<TextView>(R.id.tvFluency)
        ///发音评分
        tvPron = rootView?.findViewById<TextView>(R.id.tvPron)

        ratingView = rootView?.findViewById<SimpleRatingBar>(R.id.rattingView)

        ///原文
        tvOriginalTxt = rootView?.findViewById<TextView>(R.id.tvOriginal)

        playSelfRecord = rootView?.findViewById<VoiceLayoutView>(R.id.playSelfRecord)
        playAnswerLayout = rootView?.findViewById<RoundFrameLayout>(R.id.playAnswerLayout)
        imagePlaystatus = rootView?.findViewById<ImageView>(R.id.imagePlaystatus)
    }


    override fun initView() {
        var type = questionViewEntry?.type
        tvTopicTitle?.setText("模仿朗读")
        // Only the first question entry and its first answer are read; a null list leaves every
        // derived value null, so the scores fall back to "0".
        var questionEntries = questionViewEntry?.questionEntries
        var questionEntry: QuestionEntry? = null
        if (questionEntries != null) {
            questionEntry = questionEntries[0]
        }
        var answerEntries = questionEntry?.answerEntries
        var answer = answerEntries?.get(0)
        ///录音地址
        var audio = answer?.userContent
        var referenceAnswers = answer?.referenceAnswers
        ///分数明细
        var scoreDetail = answer?.scoreDetail
        ///题目总分
        var refScore = questionEntry?.score
        ///用户单题得分
        var userMark = questionEntry?.userMark
        ///评分
        tvAllScore?.setText(if (!refScore.isNullOrEmpty()) NumberFormatter.formatDecimalString(refScore) else "0")
        // The earned score shows the same userMark value as tvOverall below; a null or empty
        // string shows "0" instead of going through the formatter.
        tvScore?.setText(if (!userMark.isNullOrEmpty()) NumberFormatter.formatDecimalString(userMark) else "0")

        tvOverall?.setText(if (!userMark.isNullOrEmpty()) NumberFormatter.formatDecimalString(userMark) else "0")
        // Sub-scores come from scoreDetail and go through formatTwoDecimals; a missing value shows
        // "0".
        tvIntegrity?.setText(if (scoreDetail?.integrity != null) NumberFormatter.formatTwoDecimals(scoreDetail?.integrity!!) else "0")
        tvFluency?.setText(if (scoreDetail?.fluency != null) NumberFormatter.formatTwoDecimals(scoreDetail?.fluency!!) else "0")
        tvPron?.setText(if (scoreDetail?.pron != null) NumberFormatter.formatTwoDecimals(scoreDetail?.pron!!) else "0")

        ratingView?.setNumberOfStars(5)
        ratingView?.setIndicator(false)
        ratingView?.isClickable =false
        // The rating needs both score strings; if either is null or empty, the bar shows zero
        // stars.
        if (refScore.isNullOrEmpty() || userMark.isNullOrEmpty()) {
            ratingView?.setRating(0f)
        } else {
            // For example, userMark "7.8" and refScore "10" give 7.8 / 10 * 100 = 78, a percentage
            // that is scaled to the five stars before setRating. A score string that is not numeric
            // throws here.
            var marks = userMark?.toFloat()
            var starScore =   marks?.div(refScore!!.toFloat())?.times(100)?.let { ViewAnimHelper.roundToInt(it) }
            // Continuing the example, the rounded percentage 78 becomes 78 * 5 / 100 = 3.9 stars.
            ratingView?.setRating(starScore!!.toFloat() * 5 / 100)
        }

        var originalText = referenceAnswers?.firstOrNull()?.originalText

        var detailsList = scoreDetail?.detailsList
        var spString = SpannableString(originalText ?: "")
        // Any failure inside this block drops all colouring and shows the plain original text
        // instead. Such a failure can be a null detailsList, a null index or score, a value of
        // another type in the casts, or a span outside the text.
        try {
            detailsList!!.forEach { detail ->
                val beginIndex = detail?.beginindex as Int
                val endIndex = detail?.endindex as Int
                val score = detail?.score as Double

                var color = AppUtils.getColor(R.color.color_red_ff5959)

                // Each detail is coloured by its score: 3 or more uses the main app colour, from 2
                // up to 3 yellow, and below 2 red. For example, a score of 2.5 is yellow.
                if (score >= 3) {
                    color = AppUtils.getColor(R.color.app_main_color)
                } else if (score >= 2) {
                    color = AppUtils.getColor(R.color.yellow_bg_color_ff9c00)
                }
                // endIndex is treated as inclusive, so 1 is added for the exclusive span end. For
                // example, begin 0 and end 4 colour five characters.
                spString.setSpan(ForegroundColorSpan(color), beginIndex, endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvOriginalTxt?.setText(spString)
        } catch (e: Exception) {
            e.printStackTrace()
            kotlin.run {
                tvOriginalTxt?.setText(originalText)
            }
        }
        //标准答案音频
        var answerAudioUrl = referenceAnswers?.firstOrNull()?.url
        val refereceUrl = ApiUrls.withBaseUrl(answerAudioUrl)
        var userAnswer = ApiUrls.withBaseUrl(audio)

        ///收听自己的原音
        var audioDuration = AudioUtils.getAudioDuration(userAnswer)
        // The own-recording button depends on the user's audio URL being present.
        if (audioDuration >= 0 && !audio.isNullOrEmpty()) {
            // The duration from AudioUtils is shown as the button's voice time.
            playSelfRecord?.visibility = VISIBLE
            playSelfRecord?.setVoiceTime(audioDuration)
        } else {
            playSelfRecord?.visibility = GONE
        }
        playAnswerLayout?.let {
            it.setOnClick {
                // The reference audio passes false, so its playback shows the play icon rather
                // than the recording animation.
                playAudio(refereceUrl!!, false)
            }
        }
        //播放音频
        playSelfRecord?.let {
            it.setOnClick {
                // The user's recording passes true, so its playback runs the recording button's
                // animation.
                playAudio(userAnswer!!, true)
            }
        }
        addView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * 判断是否正在播放
     */
    fun isPlaying(): Boolean {
        return isPlaying
    }

    /**
     * 开始播放
     * @param audioPath
     */
    fun playAudio(audioPath: String, isAnimationShow: Boolean) {
        try {


            // Acts as a toggle shared by both buttons: while anything is playing, a tap on either
            // one stops it instead of starting the other source.
            if (isPlaying()) {
                setPlay(false)
                // The stopped player is kept here and is released by the next start or by
                // releasePlayer.
                player?.stop()
                playSelfRecord?.stopAnimation()
                imagePlaystatus?.setImageResource(R.drawable.ic_resource_green_stop_state)

            } else {
                // isPlaying turns true only once preparation finishes, so a tap while a clip is
                // still preparing also lands here and discards that player before starting afresh.
                player?.stop()
                player?.release()
                player = null
                // 先停止动画
                playSelfRecord?.stopAnimation()
                imagePlaystatus?.setImageResource(R.drawable.ic_resource_green_stop_state)
                //获取原生创建Player对象
                player = MediaPlayer()
                player?.setOnPreparedListener { mp ->
                    //进行相关准备工作完毕，可以播放音频
                    setPlay(true)
                    // Chooses the indicator: the recording animation for the user's audio, the
                    // play icon for the reference audio.
                    if (isAnimationShow) {
                        playSelfRecord?.startAnimation()
                    } else {
                        imagePlaystatus?.setImageResource(R.drawable.ic_resource_green_play_state)
                    }

                    mp?.start()

                }

                // Returns the flag and both indicators to the stopped state, so the next tap
                // starts playback again.
                player?.setOnCompletionListener { mp ->

                    // 音频播放完毕
                    setPlay(false)
                    mp?.stop()
                    playSelfRecord?.stopAnimation()
                    imagePlaystatus?.setImageResource(R.drawable.ic_resource_green_stop_state)
                }


                //设置音频数据类型
                player?.setDataSource(audioPath)
                //异步缓冲 防止阻塞线程
                player?.prepareAsync()
            }
        } catch (e: Exception) {
            // Errors such as a bad data source are only logged; isPlaying stays false and the
            // indicators stay in the stopped state.
            e.printStackTrace()
        }
    }

    override fun onDetachedFromWindow() {
        // The player is released before the view is detached, so audio does not keep playing after
        // the view leaves the window.
        releasePlayer()
        super.onDetachedFromWindow()
    }

    /**
     * 释放播放资源
     */
    fun releasePlayer() {
        // The indicators are reset even when there is no player.
        imagePlaystatus?.setImageResource(R.drawable.ic_resource_green_stop_state)
        playSelfRecord?.stopAnimation()
        if (player != null) {
            setPlay(false)
            player?.stop()
            // reset returns the player to its idle state before release. The field is then
            // cleared, so the next playAudio builds a new player.
            player?.reset()
            player?.release()
            player = null
        }
    }

    fun setPlay(play: Boolean) {
        isPlaying = play
    }
}
