/*
 * Both public overloads only build a RequestBody, form fields or UTF-8 JSON, and pass it to the
 * private postSync. That method sends the request on the one shared client and reads the whole
 * body. A connection failure, a timeout or any other exception ends in the catch and gives "". So
 * an empty string stands for a failed call as well as for an answer without a body.
 */
package com.landaRen.support.http

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/** Plain POSTs made on the calling thread; the answer's body, or "" when there is none. */
object OkhttpHelper {
    /**
     * One client serves every call. Connecting and reading each time out after 10 seconds, which
     * lands in the catch below.
     */
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()

    /** A form POST. */
    @JvmStatic
    fun postSync(url: String, form: Map<String, String>, headers: Map<String, String>?): String =
        postSync(url, FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build(), headers)

    /** A JSON POST. */
    @JvmStatic
    fun postSync(url: String, json: String, headers: Map<String, String>?): String =
        postSync(url, json.toRequestBody("application/json; charset=utf-8".toMediaType()), headers)

    private fun postSync(url: String, body: RequestBody, headers: Map<String, String>?): String = try {
        // header() replaces any earlier value under the same name. A null map adds no headers.
        val request = Request.Builder().url(url).post(body).apply { headers?.forEach { (k, v) -> header(k, v) } }.build()
        // use closes the response, which frees its connection. An answer with a non-2xx status
        // does not throw here, so its body is returned like any other.
        client.newCall(request).execute().use { it.body?.string() ?: "" }
    } catch (e: Exception) {
        ""
    }
}
