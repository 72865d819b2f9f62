// Stand-in for the outside device-fingerprint SDK's network engine: runs each call on a background
// thread through OkHttp, turns the body into the result with the caller's converter and hands it to
// the callback.
package com.landaren.platform.sdk.devicefp

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class NetEngine private constructor() {
    interface Callback<T> {
        fun onSuccess(response: T)
        fun onFailure(exception: Exception)
    }

    open class SimpleCallback<T> : Callback<T> {
        override fun onSuccess(response: T) {}
        override fun onFailure(exception: Exception) {}
    }

    interface Converter<Req, Resp> {
        fun parseResponse(response: String): Resp
        fun serializeRequest(request: Req): String
    }

    @Volatile
    var env: Env = Env.RELEASE
        private set

    private val client = OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "devicefp_net") }

    fun setEnv(env: Env) {
        this.env = env
    }

    fun <Req, Resp> get(url: String, request: Req, callback: Callback<Resp>, converter: Converter<Req, Resp>) {
        call(Request.Builder().url(url).get().build(), callback, converter)
    }

    fun <Req, Resp> post(url: String, request: Req, callback: Callback<Resp>, converter: Converter<Req, Resp>) {
        val body = converter.serializeRequest(request).toRequestBody("application/json".toMediaType())
        call(Request.Builder().url(url).post(body).build(), callback, converter)
    }

    private fun <Req, Resp> call(request: Request, callback: Callback<Resp>, converter: Converter<Req, Resp>) {
        executor.execute {
            try {
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("http ${response.code}")
                    callback.onSuccess(converter.parseResponse(response.body?.string() ?: ""))
                }
            } catch (e: Exception) {
                callback.onFailure(e)
            }
        }
    }

    companion object {
        @JvmStatic
        val instance = NetEngine()
    }
}
