/*
 * Gson maps the capitalized JSON keys Flag, Type and Sort onto nullable strings, so Sort stays
 * text.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Sign(
    @SerializedName("Flag") val flag: String?,
    @SerializedName("Type") val type: String?,
    @SerializedName("Sort") val sort: String?
)
