package com.landaren.combo.utils

import com.google.gson.Gson
import org.json.JSONObject
import java.lang.reflect.Type

/** JSON text to and from objects, with Gson; what cannot be read comes back as null. */
object JSONHelper {
    private val gson = Gson()

    fun toJSONString(obj: Any?): String = gson.toJson(obj)

    fun obj2JSONObject(obj: Any?): JSONObject = JSONObject(toJSONString(obj))

    fun <T> fromJSON(json: String, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: Exception) {
        null
    }

    fun fromJSON(json: String, type: Type): Any? = try {
        gson.fromJson<Any>(json, type)
    } catch (e: Exception) {
        null
    }
}
