/*
 * Holds the fluency metrics, parsed by Gson, with snake_case keys such as "max_bt_wrds" mapped to
 * camelCase properties.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName

data class Fluency(
    @SerializedName("max_bt_wrds") val maxBtWrds: Int,
    @SerializedName("num_pause") val numPause: Int,
    @SerializedName("num_repeat") val numRepeat: Int,
    @SerializedName("score") val score: Double,
    @SerializedName("speed") val speed: Int
)
