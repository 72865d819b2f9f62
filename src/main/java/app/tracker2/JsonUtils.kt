/*
 * Gson helpers that turn JSON text into lists, maps or typed objects and turn objects back into
 * JSON. When parsing fails, they log the input through TrackLog and return an empty collection or
 * null instead of throwing. One shared Gson instance serves every call.
 */
package app.tracker2

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.JvmStatic

object JsonUtils {
    /**
     * PublishedApi lets the public inline functions reach this internal field from call sites
     * outside the module.
     */
    @JvmStatic
    @PublishedApi
    internal val gson = Gson()

    @JvmStatic
    inline fun <reified T> castToList(jsonString: String): List<T> {
        return try {
            // The anonymous TypeToken subclass captures the reified element type for Gson. A null
            // result, as for empty input, becomes an empty list.
            val listType = object : TypeToken<List<T>>() {}.type
            gson.fromJson<List<T>>(jsonString, listType) ?: listOf()
        } catch (e: Exception) {
            TrackLog.error("exception when castToList with $jsonString")
            listOf()
        }
    }

    @JvmStatic
    inline fun <reified T, reified R> castToMap(jsonString: String): Map<T, R> {
        return try {
            val mapType = object : TypeToken<Map<T, R>>() {}.type
            gson.fromJson<Map<T, R>>(jsonString, mapType) ?: mapOf()
        } catch (e: Exception) {
            TrackLog.error("exception when castToMap with $jsonString")
            mapOf()
        }
    }

    @JvmStatic
    inline fun <reified T : Any> castToType(jsonString: String): T? {
        return try {
            gson.fromJson<T>(jsonString, T::class.java)
        } catch (e: Exception) {
            TrackLog.error("exception when cast type with $jsonString")
            null
        }
    }

    @JvmStatic
    fun toJsonString(target: Any?): String {
        return try {
            gson.toJson(target)
        } catch (e: Exception) {
            ""
        } ?: ""
    }
}
