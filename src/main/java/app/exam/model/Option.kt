/*
 * Holds option fields that Gson reads from the JSON keys Flag, Sort, MineType, Content and
 * Analysis, each nullable.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Option(

    @SerializedName("Flag")
    val flag: String?,

    @SerializedName("Sort")
    val sort: String?,

    @SerializedName("MineType")
    val mineType: String?,

    @SerializedName("Content")
    val content: String?,

    @SerializedName("Analysis")
    val analysis: String?

)
