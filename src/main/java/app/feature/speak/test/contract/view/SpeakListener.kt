package app.feature.speak.test.contract.view

import app.mvp.view.View2

/**
 * Callbacks of the background scoring service: the scored answer data, and the outcome of
 * submitting it.
 */
interface SpeakListener : View2 {
    fun onUploadSuccess(data: String)

    fun onUploadError(errorType: Int)

    fun onSubmitComplete()

    fun onSubmitSuccess()

    fun onSubmitError(errorType: Int)
}
