/*
 * Gson maps a JSON object with lowercase keys onto five non-null numbers: clip and snr as Double,
 * the rest as Int.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Info(
    @SerializedName("clip")      val clip: Double,
    @SerializedName("snr")       val snr: Double,
    @SerializedName("speechdur") val speechdur: Int,
    @SerializedName("tipId")     val tipId: Int,
    @SerializedName("volume")    val volume: Int
)
