package app.config.speaktest.view

import app.mvp.view.View2

/**
 * View of ListenSpeakAnswerPresenter: the answer data it built, and the outcome of submitting it.
 */
interface SpeakAnswerView : View2 {
    fun onLoadData(data: String)

    fun onSubmitSuccess()

    fun onSubmitError(errorType: Int)
}
