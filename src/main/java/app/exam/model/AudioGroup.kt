/*
 * Maps one audio group's "AudioList", "ShowText" and "Type" JSON keys; each may be null.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class AudioGroup(
    @SerializedName("AudioList") val audioList: List<AudioBean>?,
    @SerializedName("ShowText") val showText: String?,
    @SerializedName("Type") val type: String?
)
