/*
 * Smaller Gson-mapped audio record holding only a repeat count, text and url.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class AudioBean(
    @SerializedName("RepeatNum") val repeatNum: Int?,
    @SerializedName("Text") val text: String?,
    @SerializedName("Url") val url: String?
)
