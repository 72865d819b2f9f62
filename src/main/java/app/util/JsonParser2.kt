package app.util

import java.lang.reflect.Type

/*序列化和反序列化
 */
interface JsonParser2 {

    /**
     * 反序列化
     */
    fun <T> fromJson(json: String, clazz: Class<T>): T

    /**
     * 反序列化
     */
    fun <T> fromJson(json: String, typeOfT: Type): T

    /**
     * 序列化
     */
    fun toJson(src: Any): String
}
