/*
 * Converts between objects and JSON with Gson, returning a fallback value instead of throwing on
 * failure. getGson, toJson2 and fromJson2 share one lazily built Gson from GsonFactory.
 * fromJsonList and fromJsonMap create a new Gson on every call.
 */
package app.util2

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

object JsonHelper {

    /**
     * lazy defaults to synchronized mode, so concurrent first calls still build a single instance.
     */
    private val gsonLazy by lazy(GsonFactory)

    fun getGson(): Gson = gsonLazy

    /**
     * 将对象转换为Gson格式字符串(失败返回空字符串)
     */
    fun toJson2(any: Any?): String =
        try {
            // A null input and a serialization exception both return an empty string, so callers
            // cannot tell them apart.
            if (any == null) "" else getGson().toJson(any)
        } catch (ignore: Exception) {
            ""
        }

    /**
     * 将JSON字符串转化为List<T>对象
     */
    fun <T> fromJsonList(jsonString: String?, clazz: Class<T>?): List<T> {
        val l = ArrayList<T>()
        try {
            // A null or non-array string throws here and yields an empty list. If a later element
            // fails, the elements already added are still returned.
            val arr = JsonParser.parseString(jsonString).asJsonArray
            for (jsonElementTmp in arr) {
                val qu = Gson().fromJson(jsonElementTmp, clazz)
                l.add(qu)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return l
    }

    /**
     * 将JSON字符串转换为Map(失败返回null)
     */
    fun <T> fromJsonMap(jsonString: String?): Map<String, T>? {
        try {
            return Gson().fromJson<Map<String, T>>(jsonString, TypeToken.getParameterized(Map::class.java, String::class.java, Any::class.java).type)
        } catch (ignore: Exception) {
        }
        // Any parse exception ends up here as null.
        return null
    }

    /**
     * 将JSON字符串转化为对象(失败返回null)
     */
    fun <T> fromJson2(jsonString: String, clazz: Class<T>): T? {
        return try {
            // Any exception thrown while parsing is printed and turned into null.
            getGson().fromJson(jsonString, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
