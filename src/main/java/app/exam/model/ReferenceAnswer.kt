/*
 * Maps a reference answer's "Url" and "OriginalText" JSON keys, both nullable.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class ReferenceAnswer(
    @SerializedName("Url") val url: String?,
    @SerializedName("OriginalText") val originalText: String?
)
