/*
 * Shows a graded review of one oral-expression answer. initContext inflates the layout and looks
 * up its child views, and initView then fills them from questionViewEntry and attaches the
 * inflated tree to this view. The scores, a five-star rating, the option rows and one row per
 * reference answer all come from the first question and its first answer. The learner's recording
 * and each reference clip play through playAudio, which shares one MediaPlayer, the playing flag
 * and the last reference icon in playStatusImage. stopPlayback releases that player and also runs
 * when the view is detached.
 */
package com.wh.tlbfb.qv.ui

import android.content.Context
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.config.ApiUrls
import app.util.AudioUtils
import app.util.NumberFormatter
import app.util.TextFormatUtil
import app.util2.setOnClick
import com.wh.tlbfb.qv.utils.ViewAnimHelper
import com.flyco.roundview.RoundFrameLayout
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.gardavio.eng100.base.view.VoiceLayoutView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.ui.base.BaseQuestionView

class OralExpressionReviewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {
    private var rootView: View? = null
    private var topicTitle: TextView? = null
    private var originalText: TextView? = null
    private var allScore: TextView? = null
    private var score: TextView? = null
    private var overallScore: TextView? = null
    private var wordCount: TextView? = null
    private var fluencyScore: TextView? = null
    private var pronunciationScore: TextView? = null
    private var selfRecordView: VoiceLayoutView? = null
    private var referenceContainer: LinearLayout? = null
    private var optionsContainer: LinearLayout? = null
    private var ratingBar: SimpleRatingBar? = null
    private var questionTitle: TextView? = null
    /**
     * True only from a player's prepared callback until completion or a stop. While a clip is
     * still preparing it stays false, so a tap then starts over instead of stopping.
     */
    private var playing = false
    /**
     * Icon of the reference clip started last. It is reset to the stop drawable on the next stop
     * or start, and it becomes null once a self recording starts.
     */
    private var playStatusImage: ImageView? = null
    /**
     * At most one player exists. It is released and replaced on every new start and by
     * stopPlayback, but it is kept unreleased after a clip completes.
     */
    var player: MediaPlayer? = null
    override fun initContext(context: Context) {
        // Inflated without attaching. initView adds it to this view at its end, so findCachedView
        // cannot find these children before then.
        rootView =
            LayoutInflater.from(context).inflate(R.layout.layout_oralexpression_review, this, false)
        topicTitle = rootView?.findViewById(R.id.tvTopicTitle)
        questionTitle = rootView?.findViewById(R.id.tvQuestionTitle)
        allScore = rootView?.findViewById(R.id.tvAllScore)
        score = rootView?.findViewById(R.id.tvScore)
        overallScore = rootView?.findViewById(R.id.tvOverall)
        wordCount = rootView?.findViewById(R.id.tvCnt)
        fluencyScore = rootView?.findViewById(R.id.tvFluency)
        pronunciationScore = rootView?.findViewById(R.id.tvPron)
        ratingBar = rootView?.findViewById(R.id.rattingView)
        originalText = rootView?.findViewById(R.id.tvOriginal)
        selfRecordView = rootView?.findViewById(R.id.playSelfRecord)
        referenceContainer = rootView?.findViewById(R.id.llRefereceContainer)
        optionsContainer = rootView?.findViewById(R.id.llOptions)
    }

    override fun initView() {

        // A null entry or null lists leave the derived values null, and the safe calls below then
        // fall back to "0", zero stars and no rows.
        val questionViewEntry = questionViewEntry;
        questionViewEntry?.type
        topicTitle?.setText("口头表达")
        //暂时取第一题
        val questionEntry = questionViewEntry?.questionEntries?.get(0)
        val answerEntry = questionEntry?.answerEntries?.get(0)
        val optionEntries = questionEntry?.optionEntries
        val userContent = answerEntry?.userContent
        val scoreDetail = answerEntry?.scoreDetail
        val qscore = questionEntry?.score;
        val userMark = questionEntry?.userMark;
        val details = scoreDetail?.details
        val multiDim = details?.multiDim
        val userAnswerAudio = ApiUrls.withBaseUrl(userContent)

        // Scores arrive as strings. A null or empty one shows "0"; otherwise NumberFormatter
        // formats the string. The overall line repeats the user's mark.
        allScore?.text = if (qscore.isNullOrEmpty()) "0" else NumberFormatter.formatDecimalString(qscore)
        score?.text = if (userMark.isNullOrEmpty()) "0" else NumberFormatter.formatDecimalString(userMark)
        overallScore?.text = if (userMark.isNullOrEmpty()) "0" else NumberFormatter.formatDecimalString(userMark)
        // Each dimension is shown only when scoreDetail reports that field, but the value itself
        // is read from multiDim.
        wordCount?.text = if (scoreDetail?.integrity != null) NumberFormatter.formatDecimalString(multiDim?.cnt?.toString()) else "0"
        fluencyScore?.text = if (scoreDetail?.fluency != null) NumberFormatter.formatDecimalString(multiDim?.flu?.toString()) else "0"
        pronunciationScore?.text = if (scoreDetail?.pron != null) NumberFormatter.formatDecimalString(multiDim?.pron?.toString()) else "0"

        // Fixed at five stars, which matches the factor the rating below is scaled by.
        ratingBar?.numberOfStars = 5
        ratingBar?.isIndicator = false
        ratingBar?.isClickable = false
        // TextUtils.isEmpty is also true for null, so both strings are present before the non-null
        // assertions run. If either is missing, the bar shows no stars.
        if (!TextUtils.isEmpty(qscore) && !TextUtils.isEmpty(userMark)) {
                // The user's mark is divided by the score: mark "7.5" of score "10" gives 0.75,
                // scaled by the five stars before ViewAnimHelper.roundToInt.
                val rating =
                    userMark?.toFloat()!! / qscore?.toFloat()!!
                ratingBar?.rating = ViewAnimHelper.roundToInt(rating * 5).toFloat()
        } else {
            ratingBar?.rating = 0f
        }
        questionTitle?.setText(questionEntry?.questionText)

        // One row per option. The row's tag carries the option's flag, and its label appends a
        // dot, so flag "A" shows "A.".
        optionEntries?.let {
            it.forEach{
                val tvRefereceLayout = LayoutInflater.from(context).inflate(R.layout.item_text_option, optionsContainer, false)
                tvRefereceLayout.apply {
                    val tvOptionFlag = findViewById<TextView>(R.id.tvOptionFlag);
                    val tvOption = findViewById<TextView>(R.id.tvOption);
                    tag = it.flag
                    tvOptionFlag.text = it.flag+"."
                    tvOption.text = it.content
                }
                optionsContainer?.addView(tvRefereceLayout)
            }
        }

        val referenceAnswers = answerEntry?.referenceAnswers
        // One row per reference answer. The Chinese heading gets a 1-based ordinal from
        // TextFormatUtil only when there are several answers; for example, the second of three
        // uses toChineseNumber(2).
        referenceAnswers?.let {
            it.forEachIndexed{ index, referenceAnswer ->
                val position = index+1
                val itemTvRefereceLayout = LayoutInflater.from(context).inflate(R.layout.item_review_referece, referenceContainer, false)
                val originalText = referenceAnswer?.originalText
                val url = referenceAnswer?.url
                val refereceUrl = ApiUrls.withBaseUrl(url)

                val tvReferece = itemTvRefereceLayout?.findViewById<TextView>(R.id.tvReferece)
                val tvRefereceTitle = itemTvRefereceLayout?.findViewById<TextView>(R.id.tvRefereceTitle)
                val tvReferecePartTitle = itemTvRefereceLayout?.findViewById<TextView>(R.id.tvReferecePartTitle)
                val playRefereceLayout = itemTvRefereceLayout?.findViewById<RoundFrameLayout>(R.id.playRefereceLayout)
                val imagePlaystatus = itemTvRefereceLayout?.findViewById<ImageView>(R.id.imagePlaystatus)

                if (it.size == 1) {
                    tvReferecePartTitle?.text = "参考答案"
                } else if (it.size > 1) {
                    tvReferecePartTitle?.text = "参考答案" + TextFormatUtil.toChineseNumber(position)
                }
                tvReferece?.text = originalText
                // The play button appears only when the answer has a url. The full URL is stored
                // in the button's tag, so the listener reads it from the clicked view rather than
                // capturing it.
                if (!url.isNullOrEmpty()){
                    playRefereceLayout?.visibility = VISIBLE
                    playRefereceLayout?.tag = refereceUrl
                    playRefereceLayout?.setOnClickListener {
                        val layout = it as RoundFrameLayout
                        val audioPath = layout.tag.toString()
                        // Every ImageView child of the button is passed to playAudio as the icon
                        // to toggle for this clip.
                        for (i in 0 until layout.childCount) {
                            val child = layout.getChildAt(i)
                            if (child is ImageView) {
                                playAudio(audioPath, false, child)
                            }
                        }
                    }
                }else{
                    playRefereceLayout?.visibility = GONE
                }
                referenceContainer?.addView(itemTvRefereceLayout, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ))
            }


        }
        // A negative duration from AudioUtils hides the self-record view; otherwise its time label
        // is set to that duration.
        val audioDuration = AudioUtils.getAudioDuration(userAnswerAudio)
        if (audioDuration >= 0) {
            selfRecordView?.visibility = VISIBLE
            selfRecordView?.setVoiceTime(audioDuration)
        } else {
            selfRecordView?.visibility = GONE
        }

        // The listener is attached even when the view is hidden. It plays the learner's own
        // recording with no reference icon.
        selfRecordView?.let {
            it.setOnClick {
                playAudio(userAnswerAudio, true, null)
            }
        }
        // Attaching here, after all rows are built, puts the whole inflated layout into this
        // view's hierarchy.
        addView(rootView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ))
    }

    fun isPlaying(): Boolean {
        return playing
    }

    /**
     * Toggles playback. If a clip is playing, any tap only stops it and resets the icons, so
     * starting another clip takes a second tap. Otherwise the icons are reset, the previous player
     * is stopped and released, and a new player prepares audioPath asynchronously. Its prepared
     * listener marks playing, starts the self-record animation or switches the tapped icon to the
     * play drawable, remembers that icon and starts. Completion clears playing and restores the
     * icon, but it leaves the player for the next start or for stopPlayback to release. Exceptions
     * from the player, such as a bad data source, are printed and swallowed.
     */
    fun playAudio(audioPath: String, isSelfRecord: Boolean, imageView: ImageView?) {
        try {
            if (playing) {
                playing = false
                player?.stop()
                if (isSelfRecord) {
                    selfRecordView?.stopAnimation()
                } else {
                    imageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
                }
                playStatusImage?.setImageResource(R.drawable.ic_resource_green_stop_state)
            } else {
                if (isSelfRecord) {
                    selfRecordView?.stopAnimation()
                } else {
                    imageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
                }
                playStatusImage?.setImageResource(R.drawable.ic_resource_green_stop_state)
                //如果就得在播放，先停止再释放资源再创建新的对象并播放
                if (player != null) {
                    playing = false
                    player?.stop()
                    player?.reset()
                    player?.release()
                    player = null
                }
                player = MediaPlayer()
                player?.setOnPreparedListener {
                    setPlay(true)
                    if (isSelfRecord) {
                        playStatusImage?.setImageResource(R.drawable.ic_resource_green_stop_state)
                        selfRecordView?.startAnimation()
                    } else {
                        playStatusImage?.setImageResource(R.drawable.ic_resource_green_stop_state)
                        imageView?.setImageResource(R.drawable.ic_resource_green_play_state)
                    }
                    // Remembered so a later stop or start can reset this icon. For a self
                    // recording imageView is null, so no icon is tracked.
                    playStatusImage = imageView
                    it?.start()
                }
                player?.setOnCompletionListener {
                    setPlay(false)
                    it?.stop()
                    if (isSelfRecord) {
                        selfRecordView?.stopAnimation()
                    } else {
                        imageView?.setImageResource(R.drawable.ic_resource_green_stop_state)
                    }
                }
                // prepareAsync returns at once, and playback begins only in the prepared listener
                // above.
                player?.setDataSource(audioPath)
                player?.prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These hooks do nothing in this review view: it keeps no enabled state, reads no custom
     * attributes and ignores the show-answers toggle.
     */
    override fun setViewEnabled(viewEnable: Boolean) {
    }


    override fun initAttributes(attrs: AttributeSet) {
    }

    override fun onShowAnswersChanged(isShowAnswers: Boolean) {
    }


    /**
     * Releasing on detach keeps a clip from playing on after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        stopPlayback()
        super.onDetachedFromWindow()
    }


    /**
     * Stop any current playback (self-record or reference audio).
     */
    fun stopPlayback() {
        // The self-record animation and the last reference icon are reset even when no player
        // exists; release happens only for an existing player.
        selfRecordView?.stopAnimation()
        playStatusImage?.setImageResource(R.drawable.ic_resource_green_stop_state)
        if (player != null) {
            playing = false
            player?.stop()
            player?.reset()
            player?.release()
            player = null
        }
    }

    /**
     * Called from the player callbacks, it writes the flag that playAudio and isPlaying read.
     */
    fun setPlay(playing: Boolean) {
        this.playing = playing
    }


    /**
     * Created lazily by findCachedView and emptied by clearViewCache.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun findCachedView(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A lookup that finds nothing stores null, which reads back as a miss, so such ids are
        // searched again on every call.
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!!.put(i, view)
        }
        return view
    }
}
