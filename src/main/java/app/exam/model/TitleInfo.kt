/*
 * Pairs a nullable title text with a nullable list of Audio entries.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class TitleInfo(
    @SerializedName("TitleText") val text: String?,
    @SerializedName("Audio") val audios: List<Audio>?
)
