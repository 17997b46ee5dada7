/*
 * Gson maps one slide's capitalized JSON keys onto a required ValueState, nullable strings and
 * nested Audio and Group lists; the JSON key Text lands in the property title, not a property
 * named text.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName
import com.wh.tlbfb.qv.data.ValueState

data class Slide(
    @SerializedName("State")      val state: ValueState,
    @SerializedName("SlideType")  val slideType: String?,
    @SerializedName("Text")       val title: String?,
    @SerializedName("BeginText")  val beginText: String?,
    @SerializedName("BeginAudio") val beginAudio: String?,
    @SerializedName("Audios")     val audios: List<Audio>?,
    @SerializedName("GroupList")  val groupList: List<Group>?
)
