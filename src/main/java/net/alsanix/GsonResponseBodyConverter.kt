package net.alsanix

import app.error.ApiException
import app.util4.AppUtils
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Reads a server answer of the form {"retcode":0,"message":"","data":...} into the declared type.
 * A retcode other than 0 is thrown as ApiException(retcode, message), which the Rx error handlers
 * (ApiErrorHandler) turn into their error codes.
 */
class GsonResponseBodyConverter<T>(private val typeToken: TypeToken<T>) : Converter<ResponseBody, T> {
    override fun convert(value: ResponseBody): T {
        val text = value.use { it.string() }
        val json = JsonParser.parseString(text)
        if (json.isJsonObject) {
            val obj = json.asJsonObject
            val retcode = obj.get("retcode")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
            if (retcode != 0) {
                val message = obj.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
                throw ApiException(retcode, message)
            }
        }
        return AppUtils.getGson().fromJson(json, typeToken.type)
    }
}
