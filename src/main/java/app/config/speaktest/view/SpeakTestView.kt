package app.config.speaktest.view

/**
 * The submit page's view: the submit outcome of SpeakAnswerView, plus the upload outcome.
 */
interface SpeakTestView : SpeakAnswerView {
    fun onUploadSuccess()

    fun onUploadError(errorType: Int)
}
