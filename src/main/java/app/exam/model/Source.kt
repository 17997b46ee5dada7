/*
 * Maps a JSON object with capitalised keys, such as Year and ShowText, onto camel-case nullable
 * String properties.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Source(
    @SerializedName("Year") val year: String?,
    @SerializedName("Area") val area: String?,
    @SerializedName("Paper") val paper: String?,
    @SerializedName("QuestionTypeText") val questionTypeText: String?,
    @SerializedName("ShowText") val showText: String?
)
