/*
 * Shows a play/pause audio bar above a question pager page and reports play-state changes to a
 * PlayListener, holding no player of its own. The bar is inflated in onViewCreated, attached to
 * the controller layout in onPreQuestionsCreated, and reset to paused with zero progress whenever
 * the page becomes visible or invisible. isPlaying and isLoading are the shared state:
 * startPlayback, pausePlayback, the click listener and setLoading read or flip them and pick the
 * button icon from them, while callers feed duration and position through setMaxProgress and
 * setProgress.
 */
package app.config.fullmarks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.exam.model.Audio
import app.exam.model.Group
import app.exam.model.Topic
import app.ui.base.QuestionPagerFragment
import app.util2.lastClickTime
import app.util.AppUtils
import app.util.DateUtil
import com.wh.listen.fullmarks.R

class AudioControllerFragment : QuestionPagerFragment() {
    /**
     * Inflated with no parent in onViewCreated and only added to a layout later by
     * onPreQuestionsCreated.
     */
    private var controllerView: View? = null
    private var playButton: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var currentTimeText: TextView? = null
    private var durationText: TextView? = null
    /**
     * True while the button shows vector_play_start; flipped by startPlayback, pausePlayback and
     * the click listener, and read by setLoading to pick the icon when loading ends.
     */
    private var isPlaying: Boolean = false
    private var listener: PlayListener? = null

    private var isLoading: Boolean = false
    /**
     * Kept so setLoading(false) can cancel the spinning started by startLoadingAnimation.
     */
    private var animation: RotateAnimation? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controllerView = LayoutInflater.from(context).inflate(R.layout.common_audio_controller, null)
        playButton = controllerView?.findViewById(R.id.imageAudioPlay)
        progressBar = controllerView?.findViewById(R.id.audioProgressBar)
        currentTimeText = controllerView?.findViewById(R.id.tvCurrentProgress)
        durationText = controllerView?.findViewById(R.id.tvDuration)
    }

    override fun onPreQuestionsCreated(llController: LinearLayout) {
        super.onPreQuestionsCreated(llController)
        // The check keeps repeated calls from adding the same bar twice, which would throw because
        // the view would already have a parent.
        if (llController.indexOfChild(controllerView!!) == -1) {
            // -1 is MATCH_PARENT, so the bar spans the full width at the x40 dimension height.
            val layoutParams = FrameLayout.LayoutParams(-1, AppUtils.getDimensionPixelSize(R.dimen.x40))
            llController.addView(controllerView, layoutParams)
        }
        currentTimeText?.text = "0"
        durationText?.text = "0s"
        // Each call sets a new listener with a 300 ms throttle, replacing the earlier one.
        playButton?.setOnClickListener(PlayToggleClickListener(playButton!!, 300, this))
    }

    override fun onPostQuestionAdded(llController: LinearLayout) {
        super.onPostQuestionAdded(llController)
    }

    override fun onVisible() {
        super.onVisible()
        // Entering the page always starts paused at zero; pausePlayback notifies the listener only
        // if it was playing.
        pausePlayback()
        setProgress(0)
    }

    /**
     * Returns the url of the first audio item that has original text, or null if none.
     */
    fun findPlayableUrl(): String? {
        // A null group list ends the search at once, while null topic or audio lists are skipped,
        // so the first audio with non-empty original text in group, topic, audio order wins.
        for (audioGroup: Group in slide?.groupList ?: return null) {
            for (audioTopic: Topic in audioGroup.topicList ?: continue) {
                for (audioItem: Audio in audioTopic.audios ?: continue) {
                    if (!audioItem.originalText.isNullOrEmpty()) {
                        return audioItem.url
                    }
                }
            }
        }
        return null
    }

    private fun startLoadingAnimation() {
        // Spins the button around its centre once every 800 ms, linearly and without end, until
        // setLoading(false) cancels it.
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).also { it ->
            this.animation = it
            it.duration = 800
            it.fillAfter = true
            it.repeatMode = Animation.RESTART
            it.interpolator = LinearInterpolator()
            it.repeatCount = Animation.INFINITE
        }
        playButton?.setAnimation(rotate)
        rotate.start()
    }

    fun showPauseIcon() {
        playButton?.setImageResource(R.drawable.vector_play_pause)
    }

    fun getActionListener(): PlayListener? {
        return listener
    }

    fun pausePlayback() {
        // Notifies only on a real change, so repeated pauses send one callback; loading is cleared
        // either way.
        if (isPlaying) {
            isPlaying = false
            playButton?.setImageResource(R.drawable.vector_play_pause)
            listener?.onPlayStateChanged(currentPosition, isPlaying)
        }
        setLoading(false)
    }

    fun setLoading(loading: Boolean) {
        // Returning on an unchanged flag keeps a second setLoading(true) from restarting the
        // animation.
        if (loading == isLoading) {
            return
        }
        isLoading = loading

        if (loading) {
            playButton?.setImageResource(R.drawable.vector_audio_reload)
            startLoadingAnimation()
        } else {
            animation?.cancel()
            // When loading ends the icon is restored from isPlaying: playing shows
            // vector_play_start, paused shows vector_play_pause.
            if (isPlaying) {
                playButton?.setImageResource(R.drawable.vector_play_start)
            } else {
                playButton?.setImageResource(R.drawable.vector_play_pause)
            }
        }
    }

    fun setMaxProgress(max: Int) {
        progressBar?.max = max
        // Only the duration text gets an s suffix; setProgress shows the bare formatted value.
        durationText?.text = "${DateUtil.formatSecondsRounded(max.toLong())}s"
    }

    fun setProgress(progress: Int) {
        progressBar?.progress = progress
        currentTimeText?.text = "${DateUtil.formatSecondsRounded(progress.toLong())}"

    }

    fun startPlayback() {
        // Unlike pausePlayback, this leaves the loading state alone.
        if (!isPlaying) {
            isPlaying = true
            playButton?.setImageResource(R.drawable.vector_play_start)
            listener?.onPlayStateChanged(currentPosition, isPlaying)
        }
    }

    fun showPlayIcon() {
        playButton?.setImageResource(R.drawable.vector_play_start)
    }

    fun setOnActionPlayListener(listener: PlayListener?) {
        this.listener = listener
    }


    override fun onInvisible() {
        super.onInvisible()
        pausePlayback()
        setProgress(0)
        // Unlike onVisible, leaving the page also reports the position being left through
        // onTrackChanged.
        listener?.onTrackChanged(currentPosition)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Back presses are not consumed by this fragment.
     */
    override fun isBackHandled(): Boolean {
        return false
    }

    /**
     * Toggles the play state; clicks within [interval] ms of the last one are ignored.
     */
    class PlayToggleClickListener(
        private val clickView: View,
        private val interval: Long,
        private val fragment: AudioControllerFragment
    ) :
        View.OnClickListener {
        override fun onClick(v: View) {
            val currentTime = System.currentTimeMillis()
            // A click counts only if more than interval ms passed since the view's stored
            // lastClickTime, e.g. with 300 ms a click at 1200 after one at 1000 is ignored and one
            // at 1400 is taken; Checkable views skip the wait.
            if (currentTime - clickView.lastClickTime > interval || clickView is Checkable) {
                clickView.lastClickTime = currentTime
                // The clicked view must be an ImageView or this cast throws.
                val iv = clickView as ImageView
                // Flips the fragment's state directly, bypassing startPlayback and pausePlayback
                // and leaving loading untouched, then reports the new state.
                if (!fragment.isPlaying) {
                    fragment.isPlaying = true
                    iv.setImageResource(R.drawable.vector_play_start)
                } else {
                    fragment.isPlaying = false
                    iv.setImageResource(R.drawable.vector_play_pause)

                }
                fragment.getActionListener()?.onPlayStateChanged(fragment.currentPosition, fragment.isPlaying)
            }
        }
    }

    /**
     * onPlayStateChanged comes from startPlayback, pausePlayback and button clicks; onTrackChanged
     * comes only from onInvisible.
     */
    interface PlayListener {
        /**
         * @param isPlay true 播放，false 暂停
         */
        fun onPlayStateChanged(currentPosition: Int, isPlay: Boolean)
        fun onTrackChanged(currentPosition: Int)
    }
}
