package app.util2

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * 获取 Double 值（自动处理 null 和 JsonNull）
 */
fun JsonObject.getDouble(key: String): Double? = get(key)?.takeIf { !it.isJsonNull }?.asDouble?:0.0

/**
 * 获取 String 值（自动处理 null 和 JsonNull）
 */
fun JsonObject.getString(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString?:""

/**
 * 获取 Boolean 值（自动处理 null 和 JsonNull）
 */
fun JsonObject.getBoolean(key: String): Boolean? = get(key)?.takeIf { !it.isJsonNull }?.asBoolean



/**
 * 获取 Int 值（自动处理 null 和 JsonNull）
 */
fun JsonObject.getInt(key: String): Int? = get(key)?.takeIf { !it.isJsonNull }?.asInt?:0

/**
 * 获取数组（自动处理 null 和 JsonNull）
 */
fun JsonObject.getJsonArray(key: String): JsonArray? = get(key)?.takeIf { !it.isJsonNull }?.takeIf { it.isJsonArray }?.asJsonArray


/**
 * 获取对象（自动处理 null 和 JsonNull）
 */
fun JsonObject.getJsonObject(key: String): JsonObject? = get(key)?.takeIf { !it.isJsonNull }?.takeIf { it.isJsonObject }?.asJsonObject
