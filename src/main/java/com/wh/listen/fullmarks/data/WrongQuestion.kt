/*
 * Gson fills these properties from the lowercase JSON keys; every one is nullable, so any key
 * missing from the JSON leaves its property null.
 */
package com.wh.listen.fullmarks.data

import com.google.gson.annotations.SerializedName

data class WrongQuestion(
        @SerializedName("errordata")
        val errordata: List<ErrorData>?,
        @SerializedName("lastreducetime")
        val lastreducetime: String?,
        @SerializedName("reduce")
        val reduce: Int?,
        @SerializedName("remain")
        val remain: Int?,
        @SerializedName("todayreduce")
        val todayreduce: Int?
)
