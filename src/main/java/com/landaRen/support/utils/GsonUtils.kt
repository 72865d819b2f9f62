/*
 * The readers funnel into four catch blocks: fromJson and parseObject call toBean, and parseArray
 * calls toList. toString and toJSONString make the same call. Gson itself gives null for a null or
 * empty json string.
 */
package com.landaRen.support.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** JSON to and from objects with one Gson; bad input gives null rather than an exception. */
object GsonUtils {
    /**
     * A Gson instance can be shared across threads, so one serves every call.
     */
    private val gson = Gson()

    @JvmStatic
    fun toString(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun toJSONString(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun <T> toBean(json: String?, clazz: Class<T>): T? =
        try { gson.fromJson(json, clazz) } catch (e: Exception) { null }

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? = toBean(json, clazz)

    @JvmStatic
    fun <T> parseObject(json: String?, clazz: Class<T>): T? = toBean(json, clazz)

    @JvmStatic
    fun <T> toList(json: String?, clazz: Class<T>): List<T>? = try {
        // The List<clazz> type is built at runtime because T is erased here.
        gson.fromJson<List<T>>(json, TypeToken.getParameterized(List::class.java, clazz).type)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun <T> parseArray(json: String?, clazz: Class<T>): List<T>? = toList(json, clazz)

    @JvmStatic
    fun <T> toMaps(json: String?): Map<String, T>? = try {
        // Gson is given Map<String, Any?> whatever T is. Values therefore come back in its untyped
        // forms, e.g. 3 as 3.0.
        gson.fromJson<Map<String, T>>(json, object : TypeToken<Map<String, Any?>>() {}.type)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun toMap(json: String?): Map<String, String>? = try {
        // A nested object or array as a value makes Gson throw, so the whole result is null.
        gson.fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
    } catch (e: Exception) {
        null
    }
}
