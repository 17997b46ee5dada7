/*
 * Runnable task that can also be finished and reset for reuse.
 */
package app.ui.listener2

interface PlayableTask : Runnable {

    fun onFinish()

    fun reset()
}
