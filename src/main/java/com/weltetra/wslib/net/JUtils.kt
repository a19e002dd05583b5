package com.weltetra.wslib.net

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Type

object JUtils {
    private val gson: Gson by lazy { GsonBuilder().disableHtmlEscaping().create() }

    fun GSON(): Gson = gson

    fun <T> parse(json: String?, clazz: Class<T>, vararg path: String): T? =
        parse<T>(json, clazz as Type, *path)

    /**
     * Walks [path] through nested objects, e.g. path "location", "lat" reads {"location":{"lat":1}},
     * and converts what it finds to [type]. For String a JSON text is returned as it is and a JSON
     * string unquoted. A missing key, a null or anything unparsable gives null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(json: String?, type: Type, vararg path: String): T? {
        if (json.isNullOrEmpty()) return null
        return try {
            var element = JsonParser.parseString(json)
            for (key in path) {
                if (!element.isJsonObject) return null
                element = element.asJsonObject.get(key) ?: return null
            }
            when {
                element.isJsonNull -> null
                type == String::class.java ->
                    (if (element.isJsonPrimitive) element.asString else element.toString()) as T
                else -> gson.fromJson<T>(element, type)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The number under [key], or -1 when the key is absent or holds no number.
     */
    fun getJNum(json: JSONObject, key: String): Int {
        if (!json.has(key)) return -1
        return json.optInt(key, -1)
    }

    fun getJJsonArr(json: JSONObject, key: String): JSONArray? = json.optJSONArray(key)

    /**
     * "12" gives 12, "12.8" gives 12; anything else 0.
     */
    fun toNumber(text: String): Int =
        text.trim().toIntOrNull() ?: text.trim().toDoubleOrNull()?.toInt() ?: 0
}
