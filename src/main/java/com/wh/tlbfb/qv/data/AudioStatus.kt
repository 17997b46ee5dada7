package com.wh.tlbfb.qv.data

/**
 * Playback status handed to app.ui.listener2.AudioProgressListener. No caller names a status yet.
 */
enum class AudioStatus
