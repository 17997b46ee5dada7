/*
 * Holds the audio groups that Gson parses from the "AudioGroupList" key.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class AudioData(
    @SerializedName("AudioGroupList") val audioGroupList: List<AudioGroup>?
)
