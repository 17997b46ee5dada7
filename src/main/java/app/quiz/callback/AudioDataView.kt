package app.quiz.callback

import app.exam.model.AudioData
import app.ui.base.mvp.StringCallback2

/**
 * Callback delivering AudioData and an audio-finished notice to a view.
 */
interface AudioDataView : StringCallback2 {

    fun showAudioData(audioData: AudioData)

    fun onAudioFinished()
}
