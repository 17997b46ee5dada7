package com.wh.tlbfb.qv.data

/**
 * Kind of an audio entry of a paper ("Type" of an audio or an audio group): the common (section)
 * audio, a topic's audio, or a recording.
 */
enum class AudioType(val type: String) {
    Common("0"), Topic("1"), Record("2")
}
