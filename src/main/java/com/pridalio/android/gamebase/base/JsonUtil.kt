package com.pridalio.android.gamebase.base

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON to and from objects by their field names.
 */
object JsonUtil {
    private val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(JSONObject::class.java, RawJsonAdapter())
        .registerTypeHierarchyAdapter(JSONArray::class.java, RawJsonAdapter())
        .registerTypeHierarchyAdapter(GamebaseException::class.java, RawJsonAdapter())
        .create()

    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    @JvmStatic
    fun toJSONString(value: Any): String = gson.toJson(value)

    /** A JSON object as a map; numbers are read as Double. No JSON is a JSONException. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    @Throws(org.json.JSONException::class)
    fun toMap(json: String?): Map<String, Any> =
        gson.fromJson(json ?: throw org.json.JSONException("No JSON."), Map::class.java) as Map<String, Any>

    /** Writes org.json values and SDK errors as the JSON their text holds. */
    private class RawJsonAdapter : com.google.gson.JsonSerializer<Any> {
        override fun serialize(src: Any, type: java.lang.reflect.Type, context: com.google.gson.JsonSerializationContext) =
            com.google.gson.JsonParser.parseString(src.toString())
    }
}
