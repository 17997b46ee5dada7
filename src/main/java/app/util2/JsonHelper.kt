package app.util2

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * 获取 Double 值（自动处理 null 和 JsonNull）
 */
fun JsonObject.getDouble(url: String): Double? = get(url)?.takeIf { !it.isJsonNull }?.asDouble?:0.0

/**
 * 获取 String 值（自动处理 null 和 JsonNull）
 */
fun JsonObject.getString(url: String): String? = get(url)?.takeIf { !it.isJsonNull }?.asString?:""

/**
 * 获取 Boolean 值（自动处理 null 和 JsonNull）
 */
fun JsonObject.getBoolean(url: String): Boolean? = get(url)?.takeIf { !it.isJsonNull }?.asBoolean



/**
 * 获取 Int 值（自动处理 null 和 JsonNull）
 */
fun JsonObject.getInt(url: String): Int? = get(url)?.takeIf { !it.isJsonNull }?.asInt?:0

/**
 * 获取数组（自动处理 null 和 JsonNull）
 */
fun JsonObject.getJsonArray(url: String): JsonArray? = get(url)?.takeIf { !it.isJsonNull }?.takeIf { it.isJsonArray }?.asJsonArray


/**
 * 获取对象（自动处理 null 和 JsonNull）
 */
fun JsonObject.getJsonObject(url: String): JsonObject? = get(url)?.takeIf { !it.isJsonNull }?.takeIf { it.isJsonObject }?.asJsonObject
