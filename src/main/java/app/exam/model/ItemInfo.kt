/*
 * Gson fills one char and hits pair from JSON; both fields are declared non-null.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class ItemInfo(
    @SerializedName("char") val char: String,
    @SerializedName("hits") val hits: Int
)
