/*
 * Shows an oral-expression question: it inflates a layout, fills the topic title, question text
 * and option rows from questionViewEntry, and shows the learner's recorded answer with a
 * tap-to-play control. initContext binds the child views that initView then fills and attaches, so
 * it must run first. setRecord stores the recording path in userContent, and togglePlayback feeds
 * that path to a MediaPlayer. releasePlayer frees the player on reset and on detach, and
 * isShowRecord gates setRecord.
 */
package com.wh.listen.speak.test.ui

import android.content.Context
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.AudioUtils
import app.ui.dialog.ViewClicks
import com.gardavio.eng100.base.view.VoiceLayoutView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import java.io.File
import kotlin.properties.Delegates

class OralExpressionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {

    var viewContainer: LinearLayout? = null
    var tvTopicTitle: TextView? = null
    var tvQuestionTitle: TextView? = null
    var llTopicQuestionContainer: RelativeLayout? = null
    var llOption: LinearLayout? = null
    var voiceSelfView: VoiceLayoutView? = null
    var rlRecord: RelativeLayout? = null
    /**
     * Holds at most one player: togglePlayback replaces it, and releasePlayer frees it and sets it
     * back to null.
     */
    var player: MediaPlayer? = null
    /**
     * True only from the moment preparation finishes until a stop or completion; it chooses which
     * branch togglePlayback takes.
     */
    var isPlay: Boolean = false
    /**
     * The recording path written by setRecord and used as the player's data source; empty means no
     * recording.
     */
    var userContent: String = ""

    override fun initContext(context: Context) {
        // Inflated with attachToRoot false so that initView can attach it only after filling it.
        viewContainer = LayoutInflater.from(context)
            .inflate(R.layout.layout_oral_expression, this, false) as LinearLayout
        tvTopicTitle = viewContainer?.findViewById(R.id.tvTopicTitle)
        tvQuestionTitle = viewContainer?.findViewById(R.id.tvQuestionTitle)
        llTopicQuestionContainer =
            viewContainer?.findViewById(R.id.llTopicQuestionContainer) as RelativeLayout?
        llOption = viewContainer?.findViewById(R.id.llOption)
        rlRecord = viewContainer?.findViewById(R.id.rlRecord)
        voiceSelfView = viewContainer?.findViewById(R.id.voiceSelfView)
        // Taps on the voice view pass through ViewClicks throttling before they toggle playback.
        ViewClicks.throttleClicks(object : ViewClicks.ClickListener<View> {
            override fun onClick(view: View?) {
                togglePlayback()
            }
        }, voiceSelfView)
        // Stays hidden until setRecord finds a recording file.
        rlRecord?.visibility = View.GONE
    }

    override fun initView() {
        val topicTitle = questionViewEntry?.topicTitle
        if (TextUtils.isEmpty(topicTitle)) {
            tvTopicTitle?.visibility = View.GONE
        } else {
            tvTopicTitle?.visibility = View.VISIBLE
            tvTopicTitle?.text = topicTitle
        }
        // Every stem writes the same title view, so only the last stem's text remains, while the
        // option rows of all stems are appended to llOption.
        questionViewEntry?.questionEntries?.forEach { questionStem ->
            val questionTitle = questionStem.questionText
            tvQuestionTitle?.text = questionTitle
            questionStem.optionEntries?.forEach { option ->
                val optionView = LayoutInflater.from(context)
                    .inflate(R.layout.item_text_option, llOption, false)

                val tvOptionFlag = optionView.findViewById<TextView>(R.id.tvOptionFlag)
                val tvOption = optionView.findViewById<TextView>(R.id.tvOption)

                optionView?.tag = option?.flag
                tvOptionFlag.text = "${option.flag}."
                tvOption.text = option.content

                llOption?.addView(optionView)
            }

            // Each answer goes through setRecord, so the last non-empty answer path ends up in
            // userContent.
            questionStem.answerEntries?.forEach {
                val url = it?.userContent
                setRecord(url!!)
            }
        }

        addView(
            viewContainer,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    // Stops the recording if it is playing, otherwise plays it from a fresh player.
    fun togglePlayback() {
        try {
            // Stopping keeps the player object, and the next tap tears it down and builds a fresh
            // one.
            if (isPlay) {
                isPlay = false
                player?.stop()
                voiceSelfView?.stopAnimation()
            } else {
                // The old player is fully released before a new one is created, so only one
                // instance holds the audio.
                if (player != null) {
                    isPlay = false
                    player?.stop()
                    player?.reset()
                    player?.release()
                    player = null
                }
                player = MediaPlayer()
                // The play state and the animation switch on only once prepareAsync completes, not
                // at the moment of the tap.
                player?.setOnPreparedListener {
                    isPlay = true
                    voiceSelfView?.startAnimation()
                    it?.start()
                }
                player?.setOnCompletionListener {
                    isPlay = false
                    it?.stop()
                    voiceSelfView?.stopAnimation()
                }
                player?.setDataSource(userContent)
                player?.prepareAsync()
            }
        } catch (e: Exception) {
            // Exceptions, for example from setDataSource, are only printed, and the tap then has
            // no visible effect.
            e.printStackTrace()
        }
    }

    fun releasePlayer() {
        // When no player exists, this call only stops the animation.
        voiceSelfView?.stopAnimation()
        if (player != null) {
            isPlay = false
            player?.stop()
            player?.reset()
            player?.release()
            player = null
        }
    }

    fun reset() {
        // Clears the path, so playback has nothing to load until setRecord runs again.
        userContent = ""
        rlRecord?.visibility = View.GONE
        releasePlayer()
    }

    override fun initAttributes(attrs: AttributeSet) {}
    override fun onShowAnswersChanged(isShowAnswers: Boolean) {}

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Frees the player when the view leaves the window, so audio does not keep playing.
        releasePlayer()
    }

    override fun setViewEnabled(viewEnable: Boolean) {}

    // region oralTest

    // Switching this on shows the recorded answers again.
    var isShowRecord by Delegates.observable(true) { property, oldValue, newValue ->
        if (newValue) {
            // Only a switch to true re-runs setRecord; switching to false leaves the record row
            // unchanged.
            questionViewEntry?.questionEntries?.forEach { questionStem ->
                questionStem.answerEntries?.forEach {
                    val url = it?.userContent
                    setRecord(url!!)
                }
            }
        }
    }

    fun setRecord(userContent: String) {
        // While the flag is false, nothing changes, not even userContent.
        if (isShowRecord) {
            if (!TextUtils.isEmpty(userContent)) {
                voiceSelfView?.setVoice("")
                // The path is stored before the file check, so a missing file leaves userContent
                // set even though the row is hidden.
                this.userContent = userContent
                rlRecord?.visibility = View.VISIBLE

                val file = File(userContent)
                if (file.isFile && file.exists()) {
                    rlRecord?.visibility = View.VISIBLE
                    // The duration is read from the stored file and shown on the voice view.
                    val audioDuration = AudioUtils.getAudioDuration(this.userContent)
                    voiceSelfView?.setVoiceTime(audioDuration)
                } else {
                    rlRecord?.visibility = View.GONE
                }
            } else {
                rlRecord?.visibility = View.GONE
            }
        }
    }

    //endregion
}
