/*
 * Playback lifecycle commands that an audio player implementation must support.
 */
package app.ui.listener2

/**
 * 音频播放控制接口
 */
interface AudioController {
    fun playAudio()
    fun stopAudio()
    fun pauseAudio()
    fun resumeAudio()
    fun release()
}
