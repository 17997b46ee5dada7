package app.feature.speak.test.contract.view

import app.config.speaktest.view.SpeakAnswerView

/**
 * Callbacks of the background scoring service: the scored answer data, and the outcome of
 * submitting it. Its presenter (ListenSpeakAnswerPresenter) reports through SpeakAnswerView.
 */
interface SpeakListener : SpeakAnswerView {
    fun onUploadSuccess(data: String)

    fun onUploadError(errorType: Int)

    fun onSubmitComplete()
}
