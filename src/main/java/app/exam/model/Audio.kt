/*
 * Describes one audio item read from JSON by Gson, with each capitalized JSON key mapped onto a
 * camel-case property through SerializedName.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves that field null; url alone is
 * a var and can be reassigned after parsing, while the rest stay fixed.
 */
data class Audio(
    @SerializedName("FCode") val fCode: String?,
    @SerializedName("Type") val type: String?,
    @SerializedName("Url") var url: String?,
    @SerializedName("BeforeTime") val beforeTime: String?,
    @SerializedName("AfterTime") val afterTime: String?,
    @SerializedName("BeforeText") val beforeText: String?,
    @SerializedName("AfterText") val afterText: String?,
    @SerializedName("PauseText") val pauseText: String?,
    @SerializedName("PlayText") val playText: String?,
    @SerializedName("OriginalText") val originalText: String?,
    @SerializedName("Words") val words: String?,
    @SerializedName("RepeatNum") val repeatNum: Int?,
    @SerializedName("RecordTime") val recordTime: String?,
    @SerializedName("IntervalTime") val intervalTime: Int?,
    @SerializedName("ShowProgress") val showProgress: Boolean?
)
