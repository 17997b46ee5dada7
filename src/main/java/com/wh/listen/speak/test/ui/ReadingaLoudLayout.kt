package com.wh.listen.speak.test.ui

import android.content.Context
import android.graphics.Typeface
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.dialog.ViewClicks
import app.util.AudioUtils
import com.gardavio.eng100.base.view.VoiceLayoutView
import com.wh.tlbfb.qv.R
import com.wh.tlbfb.qv.ui.base.BaseQuestionView
import java.io.File
import kotlin.properties.Delegates

class ReadingaLoudLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseQuestionView(context, attrs, defStyleAttr) {
    var viewContainer: LinearLayout? = null

    var tvTopicTitle: TextView? = null

    var tvOriginal: TextView? = null

    var llTopicQuestionContainer: LinearLayout? = null

    var voiceSelfView: VoiceLayoutView? = null

    var rlRecord: RelativeLayout? = null
    var player: MediaPlayer? = null
    var play = false
    var userContent: String = ""

    // Turning the record display back on reloads the saved recordings of every answer
    var isShowRecord: Boolean by Delegates.observable(true) {
        _property, _old, newVal ->
        if (newVal) {
            questionViewEntry?.run {
                questionEntries?.forEach {
                    it.answerEntries?.forEach {
                        setRecord(it?.userContent!!)
                    }
                }
            }
        }
    }


    override fun initContext(context: Context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.layout_readinga_loud, this, false) as LinearLayout?
        tvTopicTitle = viewContainer?.findViewById(R.id.tvTopicTitle)
        tvOriginal = viewContainer?.findViewById(R.id.tvOriginal)
        llTopicQuestionContainer = viewContainer?.findViewById(R.id.llTopicQuestionContainer)
        voiceSelfView = viewContainer?.findViewById(R.id.voiceSelfView)
        rlRecord = viewContainer?.findViewById(R.id.rlRecord)
        val typeface: Typeface = Typeface.createFromAsset(context.assets, "font/LinLibertine_R.ttf")
        tvOriginal?.typeface = typeface

        ViewClicks.throttleClicks(object : app.ui.dialog.ViewClicks.ClickListener<View> {
            override fun onClick(t: View?) {
                togglePlay()
            }
        }, voiceSelfView)
        rlRecord?.setVisibility(View.GONE)
    }

    fun togglePlay() {
        try {
            if (play) {
                play = false
                player?.stop()
                voiceSelfView?.stopAnimation()
            } else {
                releasePlayer()
                player = MediaPlayer()
                player?.setOnPreparedListener {
                    play = true
                    voiceSelfView?.startAnimation()
                    it?.start()
                }
                player?.setOnCompletionListener {
                    play = false
                    it?.stop()
                    voiceSelfView?.stopAnimation()
                }
                player?.setDataSource(userContent)
                player?.prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun releasePlayer() {
        voiceSelfView?.stopAnimation()
        if (player != null) {
            play = false
            player?.stop()
            player?.reset()
            player?.release()
            player = null
        }
    }

    fun clearRecording() {
        userContent = ""
        rlRecord?.setVisibility(View.GONE)
        releasePlayer()
    }

    override fun initAttributes(attrs: AttributeSet) {}

    override fun initView() {
        if (TextUtils.isEmpty(questionViewEntry?.topicTitle)) {
            tvTopicTitle?.setVisibility(View.GONE)
        } else {
            tvTopicTitle?.setVisibility(View.VISIBLE)
            tvTopicTitle?.text = questionViewEntry?.topicTitle
        }
        questionViewEntry?.run {
            questionEntries?.forEach {
                tvOriginal?.text = java.lang.StringBuilder()
                        .append("\t\t")
                        .append(it.questionText?.replace("$$$", "\n\t\t"))
                        .toString()
                it.answerEntries?.forEach {
                    setRecord(it?.userContent!!)
                }
            }
        }
        addView(viewContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

    }

    override fun onDetachedFromWindow() {
        releasePlayer()
        super.onDetachedFromWindow()
    }

    fun setRecord(userContent: String) {
        if (!isShowRecord) return
        if (!TextUtils.isEmpty(userContent)) {
            voiceSelfView?.setVoice("")
            this.userContent = userContent
            rlRecord?.setVisibility(View.VISIBLE)
            val file = File(userContent)
            if (file.isFile && file.exists()) {
                rlRecord?.setVisibility(View.VISIBLE)
                val duration = AudioUtils.getAudioDuration(userContent)
                voiceSelfView?.setVoiceTime(duration)
            } else {
                rlRecord?.setVisibility(View.GONE)
            }
        } else {
            rlRecord?.setVisibility(View.GONE)
        }
    }

    override fun setViewEnabled(viewEnable: Boolean) {}

    override fun onShowAnswersChanged(isShowAnswers: Boolean) {}
}
