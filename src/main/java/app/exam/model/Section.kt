/*
 * Describes one section with opening and closing text and audio, a score kept as a string, and its
 * slides, all nullable.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Section(
    @field:SerializedName("DescriptText") val descriptText: String?,
    @field:SerializedName("BeginText") val beginText: String?,
    @field:SerializedName("BeginAudio") val beginAudio: String?,
    @field:SerializedName("EndText") val endText: String?,
    @field:SerializedName("EndAudio") val endAudio: String?,
    @field:SerializedName("Score") val score: String?,
    @field:SerializedName("Slides") val slides: List<Slide>?
)
