/*
 * View callbacks for string results, typed errors, and loading start and finish.
 */
package app.ui.callback

import app.mvp.view.View2

interface ResultCallback : View2 {
    fun onDataReceived(data: String)
    fun onLoadFailed(errorType: Int)
    fun onShowError(errorType: Int)
    fun onLoading()
    fun onFinished()
}
