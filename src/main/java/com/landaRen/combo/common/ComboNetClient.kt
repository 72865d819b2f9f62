/*
 * Builds and runs HTTP calls to the combo servers on one shared OkHttp client with a 10-second
 * connect timeout. A request is made from a URL id or a raw URL and adjusted through
 * withRequestConfig and withClientConfig. It is then either enqueued, with the outcome posted to
 * the main thread through a ComboResponseCallback, or run on the calling thread by executeCall.
 * Both paths unwrap the retcode/message/data envelope in read.
 */
package com.landaren.combo.common

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.torvinor.framework.utils.ComboLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Calls the combo servers. A request is named by its URL id in the current environment's
 * settings (ConfigCenter), shaped by a request config (queries, headers, body) and an optional
 * client config (timeouts), and answered through a ComboResponseCallback.
 */
class ComboNetClient private constructor(private val client: OkHttpClient) {

    /**
     * The URL is looked up in ConfigCenter each time this is called; it is not cached.
     */
    fun requestWithUrlId(urlId: String): ComboRequest =
        ComboRequest(client, ConfigCenter.currentConfig().url(urlId))

    fun requestUrl(url: String): ComboRequest = ComboRequest(client, url)

    class ComboRequest internal constructor(private var client: OkHttpClient, url: String) {
        private val builder = OkHttpRequestBuilder(url)

        // newBuilder keeps the shared client's pool and settings, and the result replaces the
        // client for this request only, so the shared instance is untouched.
        fun withClientConfig(config: (OkHttpClient.Builder) -> Any?): ComboRequest {
            val clientBuilder = client.newBuilder()
            config(clientBuilder)
            client = clientBuilder.build()
            return this
        }

        fun withRequestConfig(config: (OkHttpRequestBuilder) -> Any?): ComboRequest {
            config(builder)
            return this
        }

        fun <T> enqueue(callback: ComboResponseCallback<T>) {
            client.newCall(builder.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    ComboLog.w("request ${call.request().url} failed", e)
                    // Posted so that every callback method, success or failure, runs on the main
                    // thread; the code is always NETWORK_ERROR here.
                    mainHandler.post { callback.onFailure(ComboResponseCallback.NETWORK_ERROR, e) }
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body can be read only once, so it is read and closed on the OkHttp
                    // thread; only the parsed Answer crosses to the main thread.
                    val answer = response.use { read(it) }
                    mainHandler.post { deliver(answer, callback) }
                }
            })
        }

        /** Runs the call on this thread; the answer's data (as String: its JSON text), or null when the call failed. */
        fun <T> executeCall(clazz: Class<T>): BaseResponse<T>? {
            return try {
                val answer = client.newCall(builder.build()).execute().use { read(it) }
                // For a String target, non-primitive data is kept as its JSON text: data {"a":1}
                // gives "{\"a\":1}". Anything else is decoded by Gson.
                val data = answer.data?.let { if (clazz == String::class.java && !it.isJsonPrimitive) clazz.cast(it.toString()) else com.google.gson.Gson().fromJson(it, clazz) }
                BaseResponse(answer.retcode, answer.message, data)
            } catch (e: Exception) {
                ComboLog.w("request failed", e)
                null
            }
        }

        private fun read(response: Response): Answer {
            // A non-2xx status keeps its HTTP code as the retcode (for example 500) and its reason
            // phrase as the message, so deliver reports it through onFailure.
            if (!response.isSuccessful) return Answer(response.code, response.message, null)
            return try {
                val json = JsonParser.parseString(response.body?.string() ?: "").asJsonObject
                // A missing retcode becomes PARSE_ERROR, and a missing or JSON-null message
                // becomes "". The data stays as the raw element, for the callback or executeCall
                // to decode.
                Answer(
                    json.get("retcode")?.asInt ?: ComboResponseCallback.PARSE_ERROR,
                    json.get("message")?.takeIf { !it.isJsonNull }?.asString ?: "",
                    json.get("data")
                )
            } catch (e: Exception) {
                Answer(ComboResponseCallback.PARSE_ERROR, e.message ?: "unreadable answer", null)
            }
        }

        private fun <T> deliver(answer: Answer, callback: ComboResponseCallback<T>) {
            // Any nonzero retcode, whether it came from the server, an HTTP status or PARSE_ERROR,
            // goes to onFailure with the message wrapped in an Exception.
            if (answer.retcode != 0) {
                callback.onFailure(answer.retcode, Exception(answer.message))
                return
            }
            // A decoding error in parse becomes onFailure(PARSE_ERROR), so onSuccess only ever
            // gets data that decoded.
            val data = try {
                callback.parse(answer.data)
            } catch (e: Exception) {
                callback.onFailure(ComboResponseCallback.PARSE_ERROR, e)
                return
            }
            callback.onSuccess(data)
        }
    }

    private class Answer(val retcode: Int, val message: String, val data: JsonElement?)

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
        private val instance by lazy {
            ComboNetClient(OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build())
        }

        fun default(): ComboNetClient = instance

        fun default_(): ComboNetClient = instance

        /** The id of the running login or pay flow, sent with each call so the server can join them. */
        private var lifecycleId = ""

        /**
         * A null id clears it to "", and fullCommonHeader then sends an empty x-rpc-lifecycle_id.
         */
        fun setLifecycleId(id: String?) {
            lifecycleId = id ?: ""
        }

        /** Adds the headers every combo server call carries: client, device, game and language. */
        fun fullCommonHeader(builder: OkHttpRequestBuilder): OkHttpRequestBuilder = builder.headers(
            "x-rpc-lifecycle_id" to lifecycleId,
            "x-rpc-client_type" to SDKInfo.clientType.toString(),
            "x-rpc-device_id" to SDKInfo.deviceId(),
            "x-rpc-game_biz" to SDKInfo.gameBiz(),
            "x-rpc-language" to SDKInfo.callerInfo.language,
            "x-rpc-combo_version" to SDKInfo.comboVersion,
            "x-rpc-channel_id" to SDKInfo.channelId.toString()
        )
    }
}
