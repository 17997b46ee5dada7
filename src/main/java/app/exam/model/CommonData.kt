/*
 * Wraps the list of common data beans found under the Table key.
 */
package app.exam.model

import com.google.gson.annotations.SerializedName
import com.wh.tlbfb.qv.data.CommonDataBean

data class CommonData(
    @SerializedName("Table")
    val table: List<CommonDataBean>?
)
