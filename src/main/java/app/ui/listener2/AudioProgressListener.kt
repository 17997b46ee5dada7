/*
 * Receives audio status changes and progress as duration and current position.
 */
package app.ui.listener2

import com.wh.tlbfb.qv.data.AudioStatus

/**
 * Audio status update
 */
interface AudioProgressListener {

    fun onAudioStatusChanged(status: AudioStatus)
    fun onProgress(duration: Long, current: Long)
}
