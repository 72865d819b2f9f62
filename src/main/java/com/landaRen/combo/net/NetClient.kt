package com.landaren.combo.net

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import okhttp3.OkHttpClient
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * A plain HTTP client for servers that answer in their own format: the body comes back as text,
 * or as an object read from it, without the combo response envelope. Calls run on the caller's
 * thread.
 */
class NetClient private constructor(private val client: OkHttpClient) {

    fun url(url: String): NetRequest = NetRequest(client, url)

    class NetRequest internal constructor(private val client: OkHttpClient, url: String) {
        private val builder = OkHttpRequestBuilder(url)

        fun withRequestConfig(config: (OkHttpRequestBuilder) -> Any?): NetRequest {
            config(builder)
            return this
        }

        /** A failed call gives code -1 and a null body rather than throwing. */
        @Suppress("UNCHECKED_CAST")
        fun <T> execute(clazz: Class<T>): NetResponse<T> = try {
            client.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string()
                val body = when {
                    text == null -> null
                    clazz == String::class.java -> text as T
                    else -> Gson().fromJson(text, clazz)
                }
                NetResponse(response.code, body)
            }
        } catch (e: IOException) {
            NetResponse(-1, null)
        } catch (e: JsonParseException) {
            NetResponse(-1, null)
        }
    }

    class NetResponse<T>(val code: Int, val body: T?)

    class Builder {
        fun build(): NetClient = NetClient(
            OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .build()
        )
    }
}
