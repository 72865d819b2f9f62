/*
 * Wraps Gson to convert between JSON text and objects, lists and maps. Exceptions are caught and
 * turned into null, an empty string or a partial list rather than thrown.
 */
package com.landaren.platform.utilities

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

@PublishedApi
internal object JsonHelper {

    /**
     * Created on first use by fromJSON or toJSONString; toList and toMaps each build their own
     * Gson instead.
     */
    private val gson : Gson by lazy {
        Gson()
    }

    fun <T> fromJSON(jsonString: String?, clazz: Class<T>?): T? {
        return try {
            gson.fromJson<T>(jsonString, clazz)
        }catch (e : Exception){
            e.printStackTrace()
            null
        }
    }

    fun toJSONString(any: Any?): String {
        if (any == null) return ""
        return try {
            gson.toJson(any)
        } catch (e: Exception) {
            ""
        }
    }

    fun <T> toList(jsonString: String?, clazz: Class<T>?): List<T> {
        val list : ArrayList<T> = ArrayList()
        try {
            // Input that is not a JSON array throws here, so the result is empty. An element that
            // fails later keeps the elements added before it.
            val array: JsonArray = JsonParser.parseString(jsonString).asJsonArray
            for (elem in array) {
                list.add( Gson().fromJson(elem, clazz))
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
        return list
    }

    fun <T : Any> toMaps(jsonString: String?): Map<String, T>? {
        return try {
            Gson().fromJson<Map<String, T>>(jsonString, object : TypeToken<Map<String, T>>() {}.type)
        } catch (e: Exception) {
            null
        }
    }
}
