package app.paper.util

import app.util2.getBoolean
import app.util2.getInt
import app.util2.getJsonArray
import app.util2.getJsonObject
import app.util2.getString
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Reads one member of a paper JSON object; a missing or null member gives the defaults of the
 * JsonObject helpers in app.util2.
 */
object JsonHelper {
    fun getString(obj: JsonObject?, key: String): String? = obj?.getString(key)

    fun getInt(obj: JsonObject?, key: String): Int? = obj?.getInt(key)

    fun getBoolean(obj: JsonObject?, key: String): Boolean? = obj?.getBoolean(key)

    fun getArray(obj: JsonObject?, key: String): JsonArray? = obj?.getJsonArray(key)

    fun getObject(obj: JsonObject?, key: String): JsonObject? = obj?.getJsonObject(key)
}
